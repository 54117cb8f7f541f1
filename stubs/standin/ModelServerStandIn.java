// Model server stand-in: an OpenAI-compatible chat API on 127.0.0.1 that answers with a floor and four walls read from the request.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModelServerStandIn {
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)x(\\d+)");
    private static final Pattern BLOCK = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 11434;
        String apiKey = args.length > 1 ? args[1] : "";
        List<String> models = args.length > 2 ? Arrays.asList(args).subList(2, args.length) : List.of("standin-builder");
        start(port, apiKey, models);
        System.out.println("Model server stand-in on http://127.0.0.1:" + port + "/v1, models " + models
            + (apiKey.isEmpty() ? ", any key" : ", key " + apiKey));
    }

    public static HttpServer start(int port, String apiKey, List<String> models) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/models", exchange -> {
            if (!authorized(exchange, apiKey)) return;
            // Each entry carries only id, while the OpenAI models list also gives object, created
            // and owned_by for each model and object "list" at the top.
            JsonArray data = new JsonArray();
            for (String id : models) {
                JsonObject model = new JsonObject();
                model.addProperty("id", id);
                data.add(model);
            }
            JsonObject body = new JsonObject();
            body.add("data", data);
            reply(exchange, 200, body);
        });
        server.createContext("/v1/chat/completions", exchange -> {
            if (!authorized(exchange, apiKey)) return;
            // Fields other than model and messages, such as stream, temperature or max_tokens, are
            // ignored, so a streaming request still gets one JSON body instead of the server-sent
            // events the OpenAI API sends.
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String model = request.get("model").getAsString();
            if (!models.contains(model)) {
                reply(exchange, 404, error("The model '" + model + "' does not exist"));
                return;
            }
            String prompt = "";
            for (JsonElement message : request.getAsJsonArray("messages")) {
                if (message.getAsJsonObject().get("role").getAsString().equals("user")) prompt = message.getAsJsonObject().get("content").getAsString();
            }
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            build(prompt, message);
            JsonObject choice = new JsonObject();
            choice.add("message", message);
            JsonArray choices = new JsonArray();
            choices.add(choice);
            // The reply carries only model and choices; the OpenAI API also sends id, object,
            // created and usage, and gives each choice an index and finish_reason.
            JsonObject body = new JsonObject();
            body.addProperty("model", model);
            body.add("choices", choices);
            reply(exchange, 200, body);
        });
        server.start();
        return server;
    }

    private static void build(String prompt, JsonObject message) {
        Matcher size = SIZE.matcher(prompt);
        boolean sized = size.find();
        int sizeX = sized ? Integer.parseInt(size.group(1)) : 3;
        int sizeY = sized ? Integer.parseInt(size.group(2)) : 3;
        int sizeZ = sized ? Integer.parseInt(size.group(3)) : 3;
        Matcher blockMatch = BLOCK.matcher(prompt);
        boolean named = blockMatch.find();
        String block = named ? blockMatch.group() : "minecraft:stone";
        JsonArray blocks = new JsonArray();
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int x = 0; x < sizeX; x++) {
                    if (y > 0 && x > 0 && z > 0 && x < sizeX - 1 && z < sizeZ - 1) continue;
                    JsonObject entry = new JsonObject();
                    entry.addProperty("x", x);
                    entry.addProperty("y", y);
                    entry.addProperty("z", z);
                    entry.addProperty("block", block);
                    blocks.add(entry);
                }
            }
        }
        JsonObject sizeJson = new JsonObject();
        sizeJson.addProperty("x", sizeX);
        sizeJson.addProperty("y", sizeY);
        sizeJson.addProperty("z", sizeZ);
        JsonObject structure = new JsonObject();
        structure.add("size", sizeJson);
        structure.add("blocks", blocks);
        String dimensions = sizeX + "x" + sizeY + "x" + sizeZ;
        message.addProperty("content", "A " + dimensions + " floor with four walls of " + block + ", open on top.\n\n```json\n" + structure + "\n```");
        message.addProperty("reasoning_content", "Read from the request: size " + (sized ? dimensions : "none, so 3x3x3")
            + ", block " + (named ? block : "none, so minecraft:stone") + ".");
    }

    private static boolean authorized(HttpExchange exchange, String apiKey) throws IOException {
        if (apiKey.isEmpty() || ("Bearer " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) return true;
        reply(exchange, 401, error("Invalid API key"));
        return false;
    }

    private static JsonObject error(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("message", text);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
