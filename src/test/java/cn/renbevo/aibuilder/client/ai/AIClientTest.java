/*
 * Runs AIClient against a local HttpServer from ModelServerStandIn and against a small inline
 * server. It checks the model list, the 401 and 404 error texts, and how a reply is split into
 * JSON content and thinking.
 */
package cn.renbevo.aibuilder.client.ai;

import cn.renbevo.aibuilder.client.config.ModelConfig;
import cn.renbevo.aibuilder.client.config.ProviderType;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ModelServerStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AIClientTest {
    private static HttpServer server;
    private static String url;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress below.
        server = ModelServerStandIn.start(0, "secret", List.of("builder-1", "builder-2"));
        // The trailing slash is stripped by send before "/models" or "/chat/completions" is
        // appended, so the paths become "/v1/models" and "/v1/chat/completions".
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void fetchesTheServedModelsAndReportsAWrongKey() throws Exception {
        assertEquals(List.of("builder-1", "builder-2"), AIClient.fetchModels(ProviderType.CUSTOM, url, "secret").get());
        // The CompletionException thrown inside thenApply reaches get() as an ExecutionException
        // whose cause is the IOException carrying httpError's text.
        ExecutionException e = assertThrows(ExecutionException.class, () -> AIClient.fetchModels(ProviderType.CUSTOM, url, "wrong").get());
        assertTrue(e.getCause().getMessage().startsWith("HTTP 401: "), e.getCause().getMessage());
    }

    @Test
    void chatGivesTheJsonAloneWithTheThinkingApart() throws Exception {
        AIClient.ChatResponse response = AIClient.sendChatRequest(new ModelConfig("s", ProviderType.CUSTOM, url, "secret", "builder-2"),
            "system", "a 4x3x5 hut of minecraft:oak_planks").get();
        assertTrue(response.success());
        // Content is the JSON alone, so it parses directly; z is 5, the last number of 4x3x5.
        JsonObject size = JsonParser.parseString(response.content()).getAsJsonObject().getAsJsonObject("size");
        assertEquals(5, size.get("z").getAsInt());
        // The two sentences are the reasoning and the prose around the code block, joined by join
        // with one line break.
        assertEquals("Read from the request: size 4x3x5, block minecraft:oak_planks.\n"
            + "A 4x3x5 floor with four walls of minecraft:oak_planks, open on top.", response.thinking());

        response = AIClient.sendChatRequest(new ModelConfig("s", ProviderType.CUSTOM, url, "secret", "missing"), "system", "a hut").get();
        assertFalse(response.success());
        // httpError takes error.message from the 404 body and prefixes the status.
        assertEquals("HTTP 404: The model 'missing' does not exist", response.content());
    }

    @Test
    void takesThinkBlocksAndBareJson() throws Exception {
        HttpServer reply = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply.createContext("/v1/chat/completions", exchange -> {
            // The content holds a <think> block and bare JSON with no code fence, to test both
            // fallbacks of parseReply.
            byte[] body = "{\"choices\":[{\"message\":{\"content\":\"<think>walls first</think>Here: {\\\"size\\\":{}} done\"}}]}"
                .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        reply.start();
        try {
            // An OLLAMA model with an empty key sends no Authorization header. The URL is given
            // without a trailing slash.
            AIClient.ChatResponse response = AIClient.sendChatRequest(new ModelConfig("r", ProviderType.OLLAMA,
                "http://127.0.0.1:" + reply.getAddress().getPort() + "/v1", "", "r1"), "system", "a hut").get();
            assertEquals("{\"size\":{}}", response.content());
            // Trace: removing the think block leaves "Here: {...} done". With no fence, the JSON
            // runs from the first "{" to the last "}", and the prose "Here: " plus " done" keeps
            // both spaces, since join trims only the ends. The empty reasoning joined with "walls
            // first" gives "walls first", which is then joined to the prose.
            assertEquals("walls first\nHere:  done", response.thinking());
        } finally {
            reply.stop(0);
        }
    }
}
