// Stand-in for MessageHub (not the real plugin): client JSON by sub-channel, printed replies, custom inventories.
package com.telsazo.MessageHub.Event;

import com.google.gson.JsonObject;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * Declares no getHandlers or static getHandlerList, which every real Bukkit event class needs
 * before it can be dispatched.
 */
public class CustomInventoryButtonClickEvent extends Event {
    private final Player player;
    private final int inventoryId;
    private final int buttonId;
    private final Inventory topInventory;
    private final JsonObject extendData;

    public CustomInventoryButtonClickEvent(Player player, int inventoryId, int buttonId, Inventory topInventory, JsonObject extendData) {
        this.player = player;
        this.inventoryId = inventoryId;
        this.buttonId = buttonId;
        this.topInventory = topInventory;
        this.extendData = extendData;
    }

    public Player getPlayer() { return player; }
    public int getInventoryId() { return inventoryId; }
    public int getButtonId() { return buttonId; }
    public Inventory getTopInventory() { return topInventory; }
    public JsonObject getExtendData() { return extendData; }
}
