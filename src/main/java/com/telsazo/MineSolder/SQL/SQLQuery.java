/*
 * Stores soldiers in one MySQL table and opens a fresh JDBC connection from Settings.I for each
 * call. checkTable creates the table. savePlayerData writes each of a player's soldiers as a row
 * keyed by soldier uuid, with its list index as slot. getPlayerData reads the player's rows back
 * in slot order and hands the rebuilt soldiers to the manager. removeSolderData deletes one row.
 * Item arrays are kept as Base64 text of Bukkit object serialization.
 */
package com.telsazo.MineSolder.SQL;

import com.telsazo.MineSolder.Config.Settings;
import com.telsazo.MineSolder.Data.Solder.Solder;
import com.telsazo.MineSolder.SolderPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * 英灵存档: a row a soldier, with its serialized data, carried items and equipment.
 */
public class SQLQuery {

	private static Connection getConnection() throws SQLException {
		Settings s = Settings.I;
		// Settings.I is read on every call, so replacing it changes the target of the next query.
		return DriverManager.getConnection("jdbc:mysql://" + s.MySQL_IP + ":" + s.MySQL_port + "/" + s.MySQL_database
				+ "?useSSL=false&allowPublicKeyRetrieval=true&characterEncoding=utf8", s.MySQL_user, s.MySQL_password);
	}

	public static void checkTable() {
		try (Connection c = getConnection(); Statement st = c.createStatement()) {
			// uuid is the primary key, so a REPLACE overwrites a soldier's earlier row; the owner
			// index serves the lookup by owner.
			st.executeUpdate("CREATE TABLE IF NOT EXISTS `" + Settings.I.MySQL_Table + "` (uuid VARCHAR(36) NOT NULL PRIMARY KEY,"
					+ " owner VARCHAR(36) NOT NULL, slot INT NOT NULL, data LONGTEXT NOT NULL, inventory LONGTEXT NOT NULL,"
					+ " equipment LONGTEXT NOT NULL, KEY owner (owner)) DEFAULT CHARSET=utf8mb4");
		} catch (SQLException e) {
			SolderPlugin.instance.getLogger().severe("创建数据表失败: " + e.getMessage());
		}
	}

	public static void savePlayerData(Player p) {
		List<Solder> solders = SolderPlugin.instance.solderManager.getAllSolder(p);
		// REPLACE deletes any row with the same uuid and then inserts, while rows of soldiers
		// missing from the list are left as they are.
		try (Connection c = getConnection(); PreparedStatement ps = c.prepareStatement("REPLACE INTO `" + Settings.I.MySQL_Table
				+ "` (uuid, owner, slot, data, inventory, equipment) VALUES (?, ?, ?, ?, ?, ?)")) {
			for (int i = 0; i < solders.size(); i++) {
				Solder solder = solders.get(i);
				ps.setString(1, solder.getUuid().toString());
				ps.setString(2, p.getUniqueId().toString());
				// The list index goes into slot, so ORDER BY slot in getPlayerData restores this
				// order.
				ps.setInt(3, i);
				ps.setString(4, solder.serializer());
				ps.setString(5, toBase64(solder.getInventory().toArray(new ItemStack[0])));
				ps.setString(6, toBase64(solder.getEquipment()));
				ps.addBatch();
			}
			// An empty soldier list gives an empty batch, so nothing is written.
			ps.executeBatch();
		} catch (SQLException | IOException e) {
			SolderPlugin.instance.getLogger().severe("保存玩家" + p.getName() + "的英灵失败: " + e.getMessage());
		}
	}

	public static void getPlayerData(Player p) {
		List<Solder> list = new ArrayList<>();
		try (Connection c = getConnection(); PreparedStatement ps = c.prepareStatement("SELECT data, inventory, equipment FROM `"
				+ Settings.I.MySQL_Table + "` WHERE owner = ? ORDER BY slot")) {
			ps.setString(1, p.getUniqueId().toString());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A null from getSolder is skipped, so one unreadable row does not stop the
					// rest from loading.
					Solder solder = SolderPlugin.instance.solderManager.getSolder(rs.getString(1),
							new ArrayList<>(Arrays.asList(fromBase64(rs.getString(2)))), fromBase64(rs.getString(3)));
					if (solder != null) {
						list.add(solder);
					}
				}
			}
		} catch (SQLException | IOException | ClassNotFoundException e) {
			SolderPlugin.instance.getLogger().severe("读取玩家" + p.getName() + "的英灵失败: " + e.getMessage());
		}
		// Runs after a failure too, so the player gets whatever rows were read before the error,
		// possibly none.
		SolderPlugin.instance.solderManager.setSolders(p, list);
	}

	public static void removeSolderData(Solder solder) {
		try (Connection c = getConnection(); PreparedStatement ps = c.prepareStatement("DELETE FROM `" + Settings.I.MySQL_Table
				+ "` WHERE uuid = ?")) {
			ps.setString(1, solder.getUuid().toString());
			ps.executeUpdate();
		} catch (SQLException e) {
			SolderPlugin.instance.getLogger().severe("删除英灵" + solder.getSolderName() + "失败: " + e.getMessage());
		}
	}

	/**
	 * writeObject stores the whole array with its null entries, so equipment slots keep their
	 * positions through a round trip.
	 */
	private static String toBase64(ItemStack[] items) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (BukkitObjectOutputStream oos = new BukkitObjectOutputStream(out)) {
			oos.writeObject(items);
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/**
	 * Reverses toBase64: decode the Base64 text, then read back the single array object it wrote.
	 */
	private static ItemStack[] fromBase64(String data) throws IOException, ClassNotFoundException {
		try (BukkitObjectInputStream ois = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
			return (ItemStack[]) ois.readObject();
		}
	}
}
