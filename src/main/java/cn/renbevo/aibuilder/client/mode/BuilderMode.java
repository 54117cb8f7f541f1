/*
 * Holds a single client-side on/off switch that, while on, takes over chat messages and turns each
 * one into a request for a generated build. toggle flips the switch and reports the new state, and
 * the active model if there is one, in chat. When the switch is on, handleChatMessage sends the
 * message and SchematicHelper.getSystemPrompt through AIClient.sendChatRequest, then returns true
 * to mark the message as intercepted. The reply is handled through client.execute, where the
 * processing flag is cleared and a successful reply goes to SchematicHelper.loadAISchematic under
 * a numbered name. The processing flag allows one outstanding request at a time.
 */
package cn.renbevo.aibuilder.client.mode;

import cn.renbevo.aibuilder.client.ai.AIClient;
import cn.renbevo.aibuilder.client.config.AIModelConfig;
import cn.renbevo.aibuilder.client.config.ModelConfig;
import cn.renbevo.aibuilder.client.schematic.SchematicHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * 建造模式状态管理
 */
@Environment(EnvType.CLIENT)
public class BuilderMode {
    /**
     * Single shared instance reached through getInstance, so the active flag, processing flag and
     * name counter are shared by every caller.
     */
    private static final BuilderMode INSTANCE = new BuilderMode();

    /**
     * Starts off, so messages pass through untouched until toggle is first called.
     */
    private boolean active = false;
    /**
     * Set before a request is sent and cleared inside client.execute on both the success and
     * exception paths, so later messages get the processing notice until the reply has been
     * handled.
     */
    private final AtomicBoolean processing = new AtomicBoolean(false);
    /**
     * Numbers schematic names from 1; getAndIncrement runs only for a successful non-empty reply,
     * so failed requests use no number, while a failed load after that point still does.
     */
    private final AtomicInteger schematicCounter = new AtomicInteger(1);

    public static BuilderMode getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The flag flips before the null check, so the mode still changes when class_310.method_1551()
     * or its field_1724 is null; only the chat feedback is skipped then.
     */
    public void toggle() {
        active = !active;
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return;

        // On entering, the mode notice and two hint lines go out as one component joined by
        // newlines, then a second message reports the active model or the lack of one.
        if (active) {
            // 使用 translatable 动态翻译，跟随客户端语言
            client.field_1724.method_7353(
                    class_2561.method_43471("aibuilder.prefix").method_27692(class_124.field_1060)
                            .method_10852(class_2561.method_43471("aibuilder.mode.entered").method_27692(class_124.field_1060))
                            .method_10852(class_2561.method_43470("\n").method_10852(class_2561.method_43471("aibuilder.mode.entered.hint1").method_27692(class_124.field_1080)))
                            .method_10852(class_2561.method_43470("\n").method_10852(class_2561.method_43471("aibuilder.mode.entered.hint2").method_27692(class_124.field_1080))),
                    false
            );

            // 检查是否有激活的模型
            ModelConfig model = AIModelConfig.getInstance().getActiveModel();
            // A missing model does not stop the mode from turning on; it only warns here, and
            // handleChatMessage refuses requests while getActiveModel still returns null.
            if (model == null) {
                client.field_1724.method_7353(
                        class_2561.method_43471("aibuilder.prefix").method_27692(class_124.field_1061)
                                .method_10852(class_2561.method_43471("aibuilder.mode.no_model").method_27692(class_124.field_1061)),
                        false
                );
            } else {
                // model.toString() is appended as literal, untranslated text after the translated
                // label.
                client.field_1724.method_7353(
                        class_2561.method_43471("aibuilder.prefix").method_27692(class_124.field_1054)
                                .method_10852(class_2561.method_43471("aibuilder.mode.current_model").method_27692(class_124.field_1054))
                                .method_10852(class_2561.method_43470(model.toString()).method_27692(class_124.field_1075)),
                        false
                );
            }
        } else {
            client.field_1724.method_7353(
                    class_2561.method_43471("aibuilder.prefix").method_27692(class_124.field_1054)
                            .method_10852(class_2561.method_43471("aibuilder.mode.exited").method_27692(class_124.field_1054)),
                    false
            );
        }
    }

    /**
     * 处理聊天消息，返回 true 表示消息已被拦截
     */
    public boolean handleChatMessage(String message) {
        // With the mode off this returns false, leaving the message to the normal chat path.
        if (!active) return false;

        class_310 client = class_310.method_1551();
        // Also returns false when there is nowhere to show feedback, so nothing is intercepted in
        // that case.
        if (client == null || client.field_1724 == null) return false;

        // 防止并发请求
        if (processing.get()) {
            client.field_1724.method_7353(
                    class_2561.method_43471("aibuilder.prefix").method_27692(class_124.field_1054)
                            .method_10852(class_2561.method_43471("aibuilder.mode.processing").method_27692(class_124.field_1054)),
                    false
            );
            // A message sent while busy is still consumed: it is neither passed on to chat nor
            // queued for later.
            return true;
        }

        ModelConfig model = AIModelConfig.getInstance().getActiveModel();
        if (model == null) {
            client.field_1724.method_7353(
                    class_2561.method_43471("aibuilder.prefix").method_27692(class_124.field_1061)
                            .method_10852(class_2561.method_43471("aibuilder.mode.configure_first").method_27692(class_124.field_1061)),
                    false
            );
            // Without an active model the message is consumed and only a configure hint is shown;
            // no request is made and processing stays false.
            return true;
        }

        // Set before the request starts, so a message that arrives before the reply sees the busy
        // state.
        processing.set(true);
        // The user's text is passed as an argument of the translatable key, so it is inserted into
        // the translated generating line.
        client.field_1724.method_7353(
                class_2561.method_43471("aibuilder.prefix").method_27692(class_124.field_1060)
                        .method_10852(class_2561.method_43469("aibuilder.mode.generating", message).method_27692(class_124.field_1068)),
                false
        );

        String systemPrompt = SchematicHelper.getSystemPrompt();

        // sendChatRequest returns a future; both callbacks hand their work to client.execute, so
        // the flag change and all chat output run on the client's own executor.
        AIClient.sendChatRequest(model, systemPrompt, message).thenAccept(response -> {
            client.execute(() -> {
                // Cleared before any check, so the flag is released even if field_1724 has become
                // null in the meantime.
                processing.set(false);
                if (client.field_1724 == null) return;

                // 显示思考过程（如果有）
                if (response.thinking() != null && !response.thinking().isEmpty()) {
                    // Thinking text is split on newlines and each non-blank line is sent as its
                    // own indented message; for example, "plan\n\nwalls" gives two lines, and the
                    // empty middle one is skipped.
                    String[] lines = response.thinking().split("\n");
                    client.field_1724.method_7353(
                            class_2561.method_43471("aibuilder.prefix").method_27692(class_124.field_1060)
                                    .method_10852(class_2561.method_43471("aibuilder.mode.thinking_header").method_27692(class_124.field_1063)),
                            false
                    );
                    for (String line : lines) {
                        if (!line.trim().isEmpty()) {
                            client.field_1724.method_7353(
                                    class_2561.method_43470("  ").method_10852(class_2561.method_43470(line).method_27692(class_124.field_1080)),
                                    false
                            );
                        }
                    }
                }

                // A reply counts as a build only if success() is true and content is non-null and
                // non-empty; anything else takes the failure branch.
                if (response.success() && response.content() != null && !response.content().isEmpty()) {
                    // For example, the first successful reply gives "ai_build_1" and the next
                    // gives "ai_build_2"; nothing in this class resets the counter.
                    String schematicName = "ai_build_" + schematicCounter.getAndIncrement();
                    // loadAISchematic parses, writes and places the build, and returns false
                    // instead of throwing when any step fails.
                    boolean loaded = SchematicHelper.loadAISchematic(response.content(), schematicName);
                    if (loaded) {
                        client.field_1724.method_7353(
                                class_2561.method_43471("aibuilder.prefix").method_27692(class_124.field_1060)
                                        .method_10852(class_2561.method_43471("aibuilder.mode.build_done").method_27692(class_124.field_1060))
                                        .method_10852(class_2561.method_43470("\n").method_10852(class_2561.method_43471("aibuilder.mode.build_done.hint").method_27692(class_124.field_1080))),
                                false
                        );
                    } else {
                        client.field_1724.method_7353(
                                class_2561.method_43471("aibuilder.prefix").method_27692(class_124.field_1061)
                                        .method_10852(class_2561.method_43471("aibuilder.mode.load_failed").method_27692(class_124.field_1061)),
                                false
                        );
                    }
                } else {
                    // On failure the content itself is shown as the error detail, for example an
                    // error text with success() false; when content is null, a translated
                    // unknown-error string is used instead.
                    client.field_1724.method_7353(
                            class_2561.method_43471("aibuilder.prefix").method_27692(class_124.field_1061)
                                    .method_10852(class_2561.method_43471("aibuilder.mode.generate_failed").method_27692(class_124.field_1061))
                                    .method_10852(class_2561.method_43470("\n" + (response.content() != null ? response.content() : class_1074.method_4662("aibuilder.mode.unknown_error"))).method_27692(class_124.field_1080)),
                            false
                    );
                }
            });
        }).exceptionally(e -> {
            // Runs when the request future completes exceptionally; it clears processing on the
            // client executor as well, so the mode does not stay locked after an error.
            client.execute(() -> {
                processing.set(false);
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                            class_2561.method_43471("aibuilder.prefix").method_27692(class_124.field_1061)
                                    .method_10852(class_2561.method_43469("aibuilder.mode.request_exception", e.getMessage()).method_27692(class_124.field_1061)),
                            false
                    );
                }
            });
            // Returning null completes the derived future normally; the chain's result is not
            // read.
            return null;
        });

        // Returns as soon as the request is started, before any reply; the outcome is reported
        // only through chat.
        return true;
    }
}
