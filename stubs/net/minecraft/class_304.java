// Stand-in for Minecraft's KeyBinding (intermediary class_304): counts presses until the mod reads them.
package net.minecraft;

public class class_304 {
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
    }

    public synchronized void press() {
        timesPressed++;
    }

    public synchronized boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
