/*
 * Static helpers that every test shares, all resting on the one class_310 that method_1551 returns
 * and on the AIModelConfig singleton, so state left by one test is seen by the next unless it
 * resets it. client() fills field_1724 the first time, and the readers chat, buttons, fields and
 * drawn then look at its messages or at the children of field_1755. clearModels, click and
 * runTasksUntil change that state. Tests call them in order: reset, open a screen, click, wait for
 * tasks, then read.
 */
package cn.renbevo.aibuilder;

import cn.renbevo.aibuilder.client.config.AIModelConfig;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_746;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Plays the game's part in tests: the player, the client thread's tasks and clicks on the open screen.
 */
public class TestGame {
    public static class_310 client() {
        class_310 client = class_310.method_1551();
        // Made only when null, so messages gathered earlier survive later calls. The position (0,
        // 64, 0) is what BuilderModeTest measures its placement origin against.
        if (client.field_1724 == null) client.field_1724 = new class_746(new class_2338(0, 64, 0), class_2350.field_11035);
        return client;
    }

    /**
     * Removes row 0 until the list is empty. Each removeModel saves, so config/aibuilder.json is
     * emptied too, and the active index ends at -1: it shifts down while a lower row goes and
     * becomes -1 when its own row is removed.
     */
    public static void clearModels() {
        AIModelConfig config = AIModelConfig.getInstance();
        while (!config.getModels().isEmpty()) config.removeModel(0);
    }

    /**
     * Runs the client's queued tasks until the condition holds, for at most ten seconds.
     */
    public static void runTasksUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is read only after runTasks, so work that a finished future has queued is
        // done before it is checked. The 10 ms sleep is in the update clause, so it runs only
        // between failed rounds.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            client().runTasks();
            if (condition.getAsBoolean()) return;
        }
        // Reached only when ten seconds pass without the condition holding.
        fail("timed out");
    }

    public static String chat() {
        // Messages are joined with line breaks, so endsWith checks the latest message and contains
        // checks any of them.
        return client().field_1724.messages.stream().map(class_2561::getString).collect(Collectors.joining("\n"));
    }

    public static List<String> buttons() {
        // Labels keep the order of the screen's children, which the row and page checks rely on.
        return client().field_1755.method_25396().stream()
            .filter(w -> w instanceof class_4185).map(w -> ((class_4185) w).method_25369().getString()).toList();
    }

    public static List<class_342> fields() {
        return client().field_1755.method_25396().stream().filter(w -> w instanceof class_342).map(w -> (class_342) w).toList();
    }

    public static String drawn() {
        class_332 context = new class_332();
        // Renders the open screen into a fresh class_332 and joins the texts its drawn list
        // gathered, so hints that are drawn but are not widgets can be checked.
        client().field_1755.method_25394(context, 0, 0, 0);
        return context.drawn.stream().map(class_2561::getString).collect(Collectors.joining("\n"));
    }

    /**
     * Clicks the first active button whose label starts with the text.
     */
    public static void click(String label) {
        // A prefix match means "  m9" finds "  m9 [OpenAI]", and the first match wins. When
        // nothing matches, the AssertionError lists every button label.
        client().field_1755.method_25396().stream()
            .filter(w -> w instanceof class_4185 b && b.field_22763 && b.method_25369().getString().startsWith(label))
            .findFirst().map(w -> (class_4185) w).orElseThrow(() -> new AssertionError("no button " + label + " in " + buttons()))
            .method_25306();
    }
}
