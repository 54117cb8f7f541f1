// Stand-in for Minecraft's TextFieldWidget (intermediary class_342).
package net.minecraft;

import java.util.function.Consumer;

public class class_342 {
    public class_2561 placeholder = class_2561.method_43473();
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> listener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
    }

    /**
     * Longer text already set is kept; Minecraft cuts it to the new limit.
     */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (listener != null) listener.accept(this.text);
    }

    public String method_1882() {
        return text;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }
}
