// Stand-in for MessageHub (not the real plugin): client JSON by sub-channel, printed replies, custom inventories.
package com.telsazo.MessageHub.Message;

import com.google.gson.JsonObject;
import com.telsazo.MessageHub.MessageHub;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Receives the JSON that clients send on one sub-channel, once registered. */
public abstract class AbstractClientMessageHandler {
    private final Plugin plugin;
    private final String subChannel;

    public AbstractClientMessageHandler(Plugin plugin, String subChannel) {
        this.plugin = plugin;
        this.subChannel = subChannel;
    }

    public Plugin getPlugin() { return plugin; }

    public String getSubChannel() { return subChannel; }

    public void regsiter() { MessageHub.register(this); }

    public abstract void handler(Player p, JsonObject json);
}
