// Stand-in for MessageHub (not the real plugin): client JSON by sub-channel, printed replies, custom inventories.
package com.telsazo.MessageHub.Event;

import com.google.gson.JsonObject;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * Like the click event, lacks the getHandlers and static getHandlerList that a real Bukkit event
 * class declares.
 */
public class CustomInventoryCloseEvent extends Event {
    private final Player player;
    private final int inventoryId;
    private final JsonObject extendData;
    private final InventoryCloseEvent rawEvent;

    public CustomInventoryCloseEvent(Player player, int inventoryId, JsonObject extendData, InventoryCloseEvent rawEvent) {
        this.player = player;
        this.inventoryId = inventoryId;
        this.extendData = extendData;
        this.rawEvent = rawEvent;
    }

    public Player getPlayer() { return player; }
    public int getInventoryId() { return inventoryId; }
    public JsonObject getExtendData() { return extendData; }
    public InventoryCloseEvent getRawEvent() { return rawEvent; }
}
