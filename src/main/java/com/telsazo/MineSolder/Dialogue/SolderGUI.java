package com.telsazo.MineSolder.Dialogue;

import com.telsazo.MineSolder.Data.Solder.Solder;
import com.telsazo.MineSolder.SolderPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class SolderGUI implements Listener {

	/**
	 * 打开中的英灵背包
	 */
	private static Map<Inventory, Solder> openInvs = new HashMap<>();

	/**
	 * 打开时英灵背包的物品数: what the soldier picks up after that stays in its inventory
	 */
	private static Map<Inventory, Integer> openSizes = new HashMap<>();

	/**
	 * 英灵详情: the client shows it as it does for getDetail
	 */
	public void openPerSolderGUI(Player p, Solder solder, boolean canModify) {
		SolderPlugin.clientHandler.sendDetail(p, solder, canModify);
	}

	/**
	 * 英灵背包: a chest with the soldier's carried items; what is in it when it closes, and what
	 * the soldier picked up meanwhile, becomes the soldier's inventory again.
	 */
	public static void openPerSolderInv(Player p, Solder solder) {
		int slots = Math.max(solder.getMaxInventorySlot(), solder.getInventory().size());
		Inventory inv = Bukkit.createInventory(null, Math.max(1, (slots + 8) / 9) * 9, "§b§l英灵" + solder.getSolderName() + "的背包");
		for (int i = 0; i < solder.getInventory().size(); i++) {
			inv.setItem(i, solder.getInventory().get(i));
		}
		openInvs.put(inv, solder);
		openSizes.put(inv, solder.getInventory().size());
		p.openInventory(inv);
	}

	@EventHandler
	public void onClose(InventoryCloseEvent e) {
		Solder solder = openInvs.remove(e.getInventory());
		if (solder == null) {
			return;
		}
		List<ItemStack> list = new ArrayList<>();
		for (ItemStack item : e.getInventory().getContents()) {
			if (item != null) {
				list.add(item);
			}
		}
		list.addAll(solder.getInventory().subList(openSizes.remove(e.getInventory()), solder.getInventory().size()));
		solder.setInventory(list);
	}
}
