/*
 * Handles two player commands. solderdebug turns a player's name on or off in a private set that
 * hasDebug reads. soldername finds one soldier for the sender by the uuid argument. It then stores
 * that soldier in PlayerListeners.changeNameMap under the player's name, so the rename can finish
 * later.
 */
package com.telsazo.MineSolder.Commands;

import com.telsazo.MineSolder.Data.Solder.Solder;
import com.telsazo.MineSolder.Listeners.PlayerListeners;
import com.telsazo.MineSolder.SolderPlugin;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.inventivetalent.pluginannotations.command.Command;

public class OnCommand {

	/**
	 * Private, so only debug changes it; a name stays in the set until the same name toggles it
	 * off.
	 */
	private static Set<String> debugPlayers = new HashSet<>();

	public static boolean hasDebug(String playerName) {
		return debugPlayers.contains(playerName);
	}

	/**
	 * /solderdebug: 开关调试信息 for the sender
	 */
	@Command(name = "solderdebug")
	public void debug(Player p, String[] args) {
		// remove returns true only when the name was present, so one call both tests and clears
		// the flag; add below runs only for an absent name.
		if (debugPlayers.remove(p.getName())) {
			p.sendMessage("§c[系统]§a调试模式已关闭");
			return;
		}
		debugPlayers.add(p.getName());
		p.sendMessage("§c[系统]§a调试模式已开启");
	}

	/**
	 * /soldername <uuid>: 聊天改名, PlayerListeners.chat takes the next chat line as the new name
	 */
	@Command(name = "soldername")
	public void rename(Player p, String[] args) {
		if (args.length < 1) {
			p.sendMessage("§c[系统]§a用法: /soldername <英灵uuid>");
			return;
		}
		// A null result ends the command before the pending-rename map is touched.
		Solder solder = SolderPlugin.instance.solderManager.getSolderByUUID(p, args[0]);
		if (solder == null) {
			p.sendMessage("§c[系统]§a该英灵不存在!");
			return;
		}
		// A second /soldername before chatting replaces the pending soldier, because put
		// overwrites the entry for the same player name.
		PlayerListeners.changeNameMap.put(p.getName(), solder);
		p.sendMessage("§c[系统]§a请在聊天栏输入英灵§e§l" + solder.getSolderName() + "§a的新名字");
	}
}
