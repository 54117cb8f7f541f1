// Stand-in for Fabric API's client chat events: a message is sent only if every listener allows it.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT =
        new Event<>(listeners -> message -> listeners.stream().allMatch(listener -> listener.allowSendChatMessage(message)));

    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }
}
