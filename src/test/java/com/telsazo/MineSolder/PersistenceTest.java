/*
 * Checks template loading, and the saving and restoring of soldiers through quit, join and server
 * stop, against the database. @Order fixes the sequence because the third test stops the server,
 * so it has to run last.
 */
package com.telsazo.MineSolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telsazo.MineSolder.Data.Mob.MobData;
import com.telsazo.MineSolder.Data.Solder.Solder;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** J1's templates, J3 join, J4 quit and J2 disable, against the database. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PersistenceTest extends ServerFixture {

	@BeforeAll
	static void up() throws Exception {
		startServer(true);
	}

	/**
	 * Per the test name, a template with an unknown mob or without a threat table is not
	 * registered, and unknown skills are dropped from allowSkill in their order.
	 */
	@Test
	@Order(1)
	void templatesWithUnknownMobOrNoThreatTableAreSkippedAndUnknownSkillsDropped() {
		assertNull(MobData.getMobDataByMobName("lost"));
		assertNull(MobData.getMobDataByMobName("plain"));
		assertEquals(List.of("Fireball", "Stoneskin"), List.of(MobData.getMobDataByMobName("guard").getAllowSkill()));
		assertEquals(0, MobData.getMobDataByMobName("bare").getAllowSkill().length, "a template without allowSkill loads");
	}

	@Test
	@Order(2)
	void quitSavesAndJoinBringsTheSoldierBackWholeAndSpawnsTheOneThatWasOut() {
		Solder solder = spawned(newSolder("Pat"));
		player("Pat").getInventory().addItem(new ItemStack(Material.DIAMOND, 3), item(Material.IRON_HELMET, 1, "§7英灵装备"));
		client("Pat", "openInv", solder, "");
		run("put Pat " + slotOf("Pat", Material.DIAMOND) + " 0", "close Pat");
		client("Pat", "showArmor", solder, "");
		run("put Pat " + slotOf("Pat", Material.IRON_HELMET) + " 0", "close Pat");

		// Quitting recalls the soldier that was out, and the reply says it withdrew.
		assertTrue(run("quit Pat").contains("已经撤退"));
		// The wait gives the restored soldier time to come out again before the checks.
		run("join Pat 10", "wait 21");

		Solder back = solders("Pat").get(0);
		// A different object with the same uuid shows the soldier was rebuilt from the stored row,
		// not kept in memory.
		assertNotSame(solder, back);
		assertEquals(solder.getUuid(), back.getUuid());
		// The 3 diamonds put into the chest and the helmet equipped before quitting come back
		// through the Base64 columns.
		assertEquals("[DIAMOND x3]", back.getInventory().toString());
		assertEquals(item(Material.IRON_HELMET, 1, "§7英灵装备").toString(), back.getEquipment()[0].toString());
		assertNotNull(back.getActiveMob(), "the soldier that was out comes out again");
	}

	@Test
	@Order(3)
	void disableRecallsAndSavesEveryOnlinePlayersSoldiers() throws Exception {
		Solder solder = spawned(newSolder("Quinn"));
		solder.setLevel(4);
		// Stopping the server runs the plugin's disable, which recalls the mob and writes the row.
		server.stop();
		assertNull(solder.getActiveMob());
		String data = query("SELECT data FROM solder WHERE uuid = '" + solder.getUuid() + "'");
		// Only the data column is rebuilt, with no items and five empty equipment slots, enough to
		// read level and autoSpawn.
		Solder saved = SolderPlugin.instance.solderManager.getSolder(data, List.of(), new ItemStack[5]);
		assertEquals(4, saved.getLevel());
		// autoSpawn is true because the soldier was out when the server stopped.
		assertTrue(saved.isAutoSpawn());
	}
}
