// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): a position, a facing and the chat it is sent.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_746 {
    public final List<class_2561> messages = new ArrayList<>();
    private final class_2338 pos;
    private final class_2350 facing;

    public class_746(class_2338 pos, class_2350 facing) {
        this.pos = pos;
        this.facing = facing;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
        System.out.println("[chat] " + message.getString());
    }

    public class_2350 method_5735() {
        return facing;
    }

    public class_2338 method_24515() {
        return pos;
    }
}
