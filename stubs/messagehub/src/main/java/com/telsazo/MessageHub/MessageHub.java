// Stand-in for MessageHub (not the real plugin): client JSON by sub-channel, printed replies, custom inventories.
package com.telsazo.MessageHub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsazo.MessageHub.Event.CustomInventoryButtonClickEvent;
import com.telsazo.MessageHub.Event.CustomInventoryCloseEvent;
import com.telsazo.MessageHub.Message.AbstractClientMessageHandler;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The client side is the console: "client <player> <subChannel> <json>" is what a client sends, and
 * "click <player> <button>" presses a button of the custom inventory the player has open.
 */
public class MessageHub extends JavaPlugin implements Listener {
    private static final Map<String, AbstractClientMessageHandler> handlers = new HashMap<>();
    private static final Map<Player, Custom> open = new HashMap<>();

    private static final class Custom {
        final int id;
        final Inventory inventory;
        final JsonObject extendData;

        Custom(int id, Inventory inventory, JsonObject extendData) {
            this.id = id;
            this.inventory = inventory;
            this.extendData = extendData;
        }
    }

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, this);
        CraftServer server = CraftServer.get();
        server.addVerb("client", "client <player> <subChannel> <json>",
                (a, line) -> receive(server.consolePlayer(a[1]), a[2], line.split(" +", 4)[3]));
        server.addVerb("click", "click <player> <button>", (a, line) -> click(server.consolePlayer(a[1]), Integer.parseInt(a[2])));
    }

    public static void register(AbstractClientMessageHandler handler) { handlers.put(handler.getSubChannel(), handler); }

    /** What a client sends: the handler of that sub-channel gets the JSON object. */
    public static void receive(Player p, String subChannel, String json) {
        AbstractClientMessageHandler handler = handlers.get(subChannel);
        if (handler == null) {
            CraftServer.get().print("[MessageHub] no handler for sub-channel " + subChannel);
            return;
        }
        JsonObject message = JsonParser.parseString(json).getAsJsonObject();
        try {
            handler.handler(p, message);
        } catch (RuntimeException e) {
            handler.getPlugin().getLogger().severe("Could not handle " + json + " from " + p.getName() + ": " + e);
            e.printStackTrace();
        }
    }

    /** Presses a button of the custom inventory the player has open. */
    public static void click(Player p, int button) {
        Custom c = open.get(p);
        if (c == null) {
            throw new IllegalArgumentException(p.getName() + " has no custom inventory open");
        }
        Bukkit.getPluginManager().callEvent(new CustomInventoryButtonClickEvent(p, c.id, button, c.inventory, c.extendData));
    }

    /** Prints what the player's client receives. */
    public static void sendClientMessage(Player p, JsonObject json) { CraftServer.get().print("[" + p.getName() + " client] " + json); }

    /** Opens a nine-slot inventory holding items (may be null) as the player's open inventory. */
    public static void openClientCustomInventory(Player p, int id, String title, ItemStack[] items, JsonObject extendData) {
        Inventory inv = new Inventory(9, title);
        for (int i = 0; items != null && i < items.length; i++) {
            inv.setItem(i, items[i]);
        }
        p.openInventory(inv);
        open.put(p, new Custom(id, inv, extendData));
        CraftServer.get().print("[" + p.getName() + " client] custom inventory " + id + " " + extendData);
    }

    public static JsonObject itemStackToJson(ItemStack item) {
        JsonObject json = new JsonObject();
        json.addProperty("type", item.getType().name());
        json.addProperty("amount", item.getAmount());
        if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
            JsonArray lore = new JsonArray();
            item.getItemMeta().getLore().forEach(lore::add);
            json.add("lore", lore);
        }
        return json;
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        Custom c = open.get(e.getPlayer());
        if (c != null && c.inventory == e.getInventory()) {
            open.remove(e.getPlayer());
            Bukkit.getPluginManager().callEvent(new CustomInventoryCloseEvent(e.getPlayer(), c.id, c.extendData, e));
        }
    }
}
