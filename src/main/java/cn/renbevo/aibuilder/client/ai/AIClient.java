package cn.renbevo.aibuilder.client.ai;

import cn.renbevo.aibuilder.client.config.ModelConfig;
import cn.renbevo.aibuilder.client.config.ProviderType;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Talks to OpenAI-compatible chat APIs.
 */
public class AIClient {
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * The first fenced code block, whatever its language tag, such as ```json ... ```.
     */
    private static final Pattern CODE_BLOCK = Pattern.compile("```[\\w-]*\\s*(.*?)```", Pattern.DOTALL);
    private static final Pattern THINK_BLOCK = Pattern.compile("<think>(.*?)</think>", Pattern.DOTALL);

    /**
     * On success content is the JSON alone and thinking the reasoning and prose around it; on
     * failure content is the error text.
     */
    public record ChatResponse(boolean success, String content, String thinking) {}

    /**
     * The model ids the provider serves. A non-2xx answer completes exceptionally with
     * "HTTP 401: ..." as the message of the cause.
     */
    public static CompletableFuture<List<String>> fetchModels(ProviderType provider, String baseUrl, String apiKey) {
        return send(provider, baseUrl, apiKey, "/models", null).thenApply(response -> {
            if (response.statusCode() / 100 != 2) {
                throw new CompletionException(new IOException(httpError(response)));
            }
            List<String> ids = new ArrayList<>();
            for (JsonElement model : JsonParser.parseString(response.body()).getAsJsonObject().getAsJsonArray("data")) {
                ids.add(model.getAsJsonObject().get("id").getAsString());
            }
            return ids;
        });
    }

    public static CompletableFuture<ChatResponse> sendChatRequest(ModelConfig config, String systemPrompt, String userMessage) {
        JsonArray messages = new JsonArray();
        messages.add(message("system", systemPrompt));
        messages.add(message("user", userMessage));
        JsonObject body = new JsonObject();
        body.addProperty("model", config.getModel());
        body.add("messages", messages);

        return send(config.getProviderType(), config.getBaseUrl(), config.getApiKey(), "/chat/completions", body.toString())
            .thenApply(response -> {
                if (response.statusCode() / 100 != 2) return new ChatResponse(false, httpError(response), null);
                JsonObject reply = JsonParser.parseString(response.body()).getAsJsonObject()
                    .getAsJsonArray("choices").get(0).getAsJsonObject().getAsJsonObject("message");
                return parseReply(text(reply, "content"),
                    text(reply, "reasoning_content").isEmpty() ? text(reply, "reasoning") : text(reply, "reasoning_content"));
            });
    }

    /**
     * Splits a reply into its JSON and the rest. "Walls first.\n```json\n{...}\n```" gives the JSON
     * "{...}" and the thinking "Walls first."; without a code block the JSON runs from the first
     * "{" to the last "}". A reply with no JSON gives null content.
     */
    private static ChatResponse parseReply(String content, String reasoning) {
        Matcher think = THINK_BLOCK.matcher(content);
        if (think.find()) {
            reasoning = join(reasoning, think.group(1));
            content = content.substring(0, think.start()) + content.substring(think.end());
        }
        String json = null;
        String prose = content;
        Matcher block = CODE_BLOCK.matcher(content);
        int start = content.indexOf('{');
        int end = content.lastIndexOf('}');
        if (block.find()) {
            json = block.group(1).trim();
            prose = content.substring(0, block.start()) + content.substring(block.end());
        } else if (start >= 0 && end > start) {
            json = content.substring(start, end + 1);
            prose = content.substring(0, start) + content.substring(end + 1);
        }
        return new ChatResponse(true, json, join(reasoning, prose));
    }

    /**
     * The stored URL if not blank, else the provider's default; a bad URL fails the future.
     */
    private static CompletableFuture<HttpResponse<String>> send(ProviderType provider, String baseUrl, String apiKey, String path, String body) {
        String base = baseUrl == null || baseUrl.isBlank() ? provider.getDefaultBaseUrl() : baseUrl.trim();
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base.replaceAll("/+$", "") + path));
            if (apiKey != null && !apiKey.isBlank()) request.header("Authorization", "Bearer " + apiKey.trim());
            if (body != null) {
                request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body));
            }
            return HTTP.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IllegalArgumentException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /**
     * "HTTP 404: model not found", from error.message of the body, else the body itself.
     */
    private static String httpError(HttpResponse<String> response) {
        String detail = response.body();
        try {
            detail = JsonParser.parseString(detail).getAsJsonObject().getAsJsonObject("error").get("message").getAsString();
        } catch (Exception e) {
            // Not the usual error object: the body is shown as it is.
        }
        return "HTTP " + response.statusCode() + ": " + detail;
    }

    private static JsonObject message(String role, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", content);
        return message;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * Joins the non-blank parts with a line break.
     */
    private static String join(String first, String second) {
        if (first.isBlank()) return second.trim();
        return second.isBlank() ? first.trim() : first.trim() + "\n" + second.trim();
    }
}
