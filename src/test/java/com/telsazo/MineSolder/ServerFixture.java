package com.telsazo.MineSolder;

import com.telsazo.MineSolder.Data.Solder.Solder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Material;
import org.junit.jupiter.api.AfterEach;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.Main;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Starts the stand-in server with the plugins once per test class (each class runs in its own JVM) and drives its console. */
public abstract class ServerFixture {
	protected static CraftServer server;
	protected static Main console;
	protected static Path root;

	protected static void startServer(boolean templates) throws Exception {
		root = Files.createTempDirectory("server");
		write("plugins/MythicMobs/Mobs/mobs.yml", "GuardZombie:\n  Type: ZOMBIE\n  Health: 40\n  Options:\n    UseThreatTable: true\n"
				+ "PlainZombie:\n  Type: ZOMBIE\n");
		write("plugins/SkillAPI/skills.yml", "Fireball:\n  type: shot\nStoneskin:\n  type: target\n");
		if (templates) {
			String stats = "physicalAttack: 100\nmagicAttack: 100\nhealth: 100\nmagic: 100\nphysicalDefense: 100\nmagicDefense: 100\n"
					+ "growthValue: 100\nneedPlayerLevel: 5\ninitialHelath: 40\ninitalMagic: 50\ninitalPAttack: 6\ninitalMAttack: 4\n"
					+ "initalPDefense: 3\ninitalMDefense: 3\ninitalSpeed: 2\nlife: 300\n";
			write("plugins/MineSolder/Solder/guard.yml", "mythicMob: GuardZombie\nallowSkill: [Fireball, Stoneskin, Nosuch]\n" + stats);
			write("plugins/MineSolder/Solder/plain.yml", "mythicMob: PlainZombie\nallowSkill: []\n" + stats);
			write("plugins/MineSolder/Solder/lost.yml", "mythicMob: Missing\nallowSkill: []\n" + stats);
			write("plugins/MineSolder/Solder/bare.yml", "mythicMob: GuardZombie\n" + stats);
		}
		server = CraftServer.start(root.toFile());
		console = new Main(server, false);
		sql("DELETE FROM solder");
	}

	@AfterEach
	void freshRandom() {
		SolderPlugin.rd = new Random();
	}

	private static void write(String path, String text) throws Exception {
		File f = root.resolve(path).toFile();
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	private static Connection db() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/minesolder?useSSL=false&allowPublicKeyRetrieval=true",
				"minesolder", "minesolder");
	}

	protected static int sql(String update) throws SQLException {
		try (Connection c = db()) {
			return c.createStatement().executeUpdate(update);
		}
	}

	/** The first column of the first row, or null. */
	protected static String query(String select) throws SQLException {
		try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery(select)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Runs console lines and returns what they printed. */
	protected static String run(String... lines) {
		int from = server.getOutput().size();
		for (String line : lines) {
			console.exec(line);
		}
		return String.join("\n", new ArrayList<>(server.getOutput().subList(from, server.getOutput().size())));
	}

	protected static CraftPlayer player(String name) {
		return server.getPlayer(name);
	}

	protected static List<Solder> solders(String name) {
		return SolderPlugin.instance.solderManager.getAllSolder(player(name));
	}

	/** Sends a client request about the soldier; more adds fields after its uuid. */
	protected static String client(String name, String request, Solder solder, String more) {
		return run("client " + name + " Soldier {\"" + request + "\":{\"uuid\":\"" + solder.getUuid() + "\"" + more + "}}");
	}

	/** Joins (level 10) if needed, and makes a soldier from a spawn egg on screen 2, as a player does. */
	protected static Solder newSolder(String name) {
		if (player(name) == null) {
			run("join " + name + " 10");
		}
		run("give " + name + " MONSTER_EGG 1 §c§l英灵类型:§e§lguard|§7右键生成英灵");
		run("use " + name + " " + slotOf(name, Material.MONSTER_EGG), "click " + name + " 0", "close " + name);
		List<Solder> all = solders(name);
		return all.get(all.size() - 1);
	}

	/** Spawns the soldier through the client's setFight and waits for it to stand in the world. */
	protected static Solder spawned(Solder solder) {
		client(solder.getOwnerName(), "setFight", solder, ",\"fight\":true");
		run("wait 21");
		return solder;
	}

	protected static int slotOf(String name, Material type) {
		for (int i = 0; i < 36; i++) {
			ItemStack item = player(name).getInventory().getItem(i);
			if (item != null && item.getType() == type) {
				return i;
			}
		}
		return -1;
	}

	protected static ItemStack item(Material type, int amount, String... lore) {
		ItemStack item = new ItemStack(type, amount);
		ItemMeta meta = item.getItemMeta();
		meta.setLore(List.of(lore));
		item.setItemMeta(meta);
		return item;
	}

	/** A Random whose nextInt answers are given in turn (the last one repeats) and whose nextDouble is always d. */
	protected static Random rolls(double d, int... ints) {
		return new Random() {
			int i;

			@Override
			public int nextInt(int bound) {
				return Math.min(ints[Math.min(i++, ints.length - 1)], bound - 1);
			}

			@Override
			public double nextDouble() {
				return d;
			}
		};
	}
}
