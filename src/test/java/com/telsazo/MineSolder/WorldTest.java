/*
 * Drives soldiers through whole in-world situations by typing console lines and checking both the
 * printed output and the plugin's objects. The situations are right-click detail, renaming through
 * chat, the debug formula trace, following the owner, damage rules, threat under each state, kills
 * and death, item pickup, and respawn and cleanup. One server is started for the class and is
 * shared by every test, so each test uses its own player names, and the soldier data and players
 * from earlier tests stay. Entities are found by the id that the spawn line prints, and threat is
 * read from the soldier's MythicMobs threat table.
 */
package com.telsazo.MineSolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telsazo.MineSolder.Commands.OnCommand;
import com.telsazo.MineSolder.Config.Settings;
import com.telsazo.MineSolder.Data.Solder.Solder;

import io.lumine.xikage.mythicmobs.adapters.AbstractLocation;
import io.lumine.xikage.mythicmobs.adapters.bukkit.BukkitAdapter;
import io.lumine.xikage.mythicmobs.mobs.ActiveMob;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J22-J30: what happens in the world around a soldier. */
class WorldTest extends ServerFixture {

	@BeforeAll
	static void up() throws Exception {
		// With templates, guard.yml exists, so the guard egg that newSolder hands out makes a
		// GuardZombie soldier with the threat table and the Fireball and Stoneskin skills.
		startServer(true);
	}

	private static LivingEntity mob(Solder solder) {
		return solder.getActiveMob().getLivingEntity();
	}

	private static LivingEntity zombie(int x) {
		return spawn("ZOMBIE", x);
	}

	private static LivingEntity spawn(String type, int x) {
		String out = run("spawn " + type + " " + x + " 64 0");
		// The regex keeps the digits between "spawned " and the next space, so output holding
		// "spawned 42 " gives 42. If nothing matches, the whole output is left and parseInt
		// throws.
		int id = Integer.parseInt(out.replaceAll("(?s).*spawned (\\d+) .*", "$1"));
		// get() throws NoSuchElementException when no entity in the world has that id.
		return (LivingEntity) server.getWorld().getEntities().stream().filter(e -> e.getEntityId() == id).findFirst().get();
	}

	private static double threat(Solder solder, Entity e) {
		// The Bukkit entity is adapted to a MythicMobs entity because the threat table is keyed by
		// those.
		return solder.getActiveMob().getThreatTable().getThreat(BukkitAdapter.adapt(e));
	}

	@Test
	void rightClickingYourOwnSoldierWithAnEmptyHandShowsItsDetail() {
		Solder solder = spawned(newSolder("Uma"));
		run("join Vic 10");
		// Only the owner with an empty hand sees the detail. Another player does not, and neither
		// does the owner once given a stone.
		assertTrue(run("rightclick Uma " + mob(solder).getEntityId()).contains("\"canModify\":false"));
		assertFalse(run("rightclick Vic " + mob(solder).getEntityId()).contains("soldierData"));
		run("give Uma STONE 1");
		assertFalse(run("rightclick Uma " + mob(solder).getEntityId()).contains("soldierData"));
	}

	@Test
	void theRenameCommandLetsTheNextChatLineNameTheSoldier() {
		Solder solder = newSolder("Wes");
		assertTrue(run("cmd Wes soldername " + solder.getUuid()).contains("的新名字"));
		String out = run("chat Wes abcdefgh");
		// Eight characters is over the limit of 6, so the line is refused and still goes out as
		// normal chat.
		assertTrue(out.contains("长度不能超过§e§l6") && out.contains("[chat] <Wes> abcdefgh"), out);
		// The accepted line is swallowed, with no [chat] line. It is stored as "cRex", so "&" is
		// dropped but the letter after it stays.
		assertFalse(run("chat Wes &cRex").contains("[chat]"));
		assertEquals("cRex", solder.getSolderName());
		// After one accepted name, chat is normal again.
		assertTrue(run("chat Wes hello").contains("[chat] <Wes> hello"));
	}

	@Test
	void theDebugCommandTogglesTheFormulaTrace() {
		Solder solder = newSolder("Xia");
		run("cmd Xia solderdebug");
		assertTrue(OnCommand.hasDebug("Xia"));
		assertTrue(client("Xia", "getDetail", solder, "").contains("§a[debug]health="));
		// Settings.I is shared by the whole server, so the formula is put back in finally.
		// Otherwise later tests would compute with "<point> * 2".
		String calc = Settings.I.attributeCalc;
		Settings.I.attributeCalc = "<point> * 2";
		try {
			String out = client("Xia", "getDetail", solder, "");
			// A new soldier's health point is 0 here, so the trace reads 0 * 2 and gives 0.0.
			assertTrue(out.contains("§a[debug]health=0 * 2>>>0.0") && out.contains("soldierData"), out);
		} finally {
			Settings.I.attributeCalc = calc;
		}
		assertTrue(run("cmd Xia solderdebug").contains("调试模式已关闭"));
		assertFalse(client("Xia", "getDetail", solder, "").contains("[debug]"));
	}

	@Test
	void aSoldierWalksAfterItsOwnerAndIsTeleportedPastTwentyBlocks() {
		Solder solder = spawned(newSolder("Yan"));
		run("move Yan 5 64 0", "wait 40");
		assertEquals(-2, mob(solder).getLocation().getX(), 1e-6, "two blocks beside where the owner stood");
		// No ticks run between these moves, so x 40 is where the owner stood after the first move.
		run("move Yan 40 64 0", "move Yan 80 64 0");
		assertEquals(40, mob(solder).getLocation().getX(), 1e-6);
	}

	@Test
	void hitsUseTheSoldiersAttackAndDefenceAndOwnerAndSoldierCannotHurtEachOther() {
		Solder solder = spawned(newSolder("Zed"));
		LivingEntity zombie = zombie(3);
		int sid = mob(solder).getEntityId();
		// The soldier deals its own physical attack, not the 100 on the line.
		assertTrue(run("hit " + sid + " " + zombie.getEntityId() + " 100").contains("took " + solder.getPAttack()));
		run("hit " + zombie.getEntityId() + " " + sid + " 10");
		String out = run("hit " + zombie.getEntityId() + " " + sid + " 10");
		// Stoneskin shows up on the second hit, and the damage taken is 10 minus the soldier's
		// physical defence.
		assertTrue(out.contains("casts Stoneskin") && out.contains("took " + (10 - solder.getPDefense())), out);
		assertTrue(run("hit " + zombie.getEntityId() + " " + sid + " 1").contains("cancelled"));
		assertTrue(run("hit Zed " + sid).contains("cancelled"));
		assertTrue(run("hit " + sid + " Zed").contains("cancelled"));
		assertTrue(run("hit Zed " + sid + " 5 arrow").contains("cancelled"));
		// Fall damage is cancelled for the soldier, while the zombie below takes it in full.
		assertTrue(run("fall " + sid + " 5").contains("cancelled"));
		assertTrue(run("fall " + zombie.getEntityId() + " 5").contains("took 5.0"));
		solder.setOwnerName("Eve");
		run("join Eve 10");
		// Ownership is not decided by the owner's name alone, as the message says.
		assertTrue(run("hit Eve " + sid + " 10").contains("took"), "a player who has the owner's former name is not the owner");
	}

	@Test
	void threatFromTheOwnersFightsDrivesTheSoldierByItsState() {
		Solder solder = spawned(newSolder("Ada"));
		client("Ada", "changeState", solder, ",\"state\":\"ActiveAttack\"");
		LivingEntity hitByOwner = zombie(2);
		LivingEntity hitsOwner = zombie(-2);
		run("hit Ada " + hitByOwner.getEntityId(), "hit " + hitsOwner.getEntityId() + " Ada");
		assertEquals(10, threat(solder, hitByOwner), 1e-6);
		// A mob the owner hits gets 10 threat, and a mob that hits the owner gets 20 and joins the
		// soldier's threat set.
		assertEquals(20, threat(solder, hitsOwner), 1e-6);
		assertTrue(solder.getThreatSet().contains(hitsOwner));
		assertTrue(run("wait 20").contains("casts Fireball"));
		client("Ada", "changeState", solder, ",\"state\":\"PassiveAttack\"");
		run("wait 2");
		// Under PassiveAttack, the mob that hit the owner becomes the target within two ticks.
		assertSame(hitsOwner, ((Creature) mob(solder)).getTarget());
		client("Ada", "changeState", solder, ",\"state\":\"auto\"");
		LivingEntity near = zombie(4);
		run("wait 2");
		// Under auto, a zombie 4 blocks away gains at least 5 threat without any fight.
		assertTrue(threat(solder, near) >= 5);
		client("Ada", "changeState", solder, ",\"state\":\"friendly\"");
		run("wait 2");
		// Friendly empties the threat table and drops the target.
		assertEquals(0, solder.getActiveMob().getThreatTable().size());
		assertNull(((Creature) mob(solder)).getTarget());
	}

	@Test
	void killsGiveExperienceAndLevelsAndADeadSoldierLosesLife() {
		Solder solder = spawned(newSolder("Bo"));
		int sid = mob(solder).getEntityId();
		LivingEntity first = zombie(1);
		while (!first.isDead()) {
			// Hits use the soldier's own attack, so the loop repeats until the zombie dies.
			run("hit " + sid + " " + first.getEntityId());
		}
		assertEquals(50, solder.getExp(), 1e-6);
		LivingEntity second = zombie(1);
		String out = "";
		while (!second.isDead()) {
			out += run("hit " + sid + " " + second.getEntityId());
		}
		assertTrue(out.contains("升级至§e§l2"), out);
		assertEquals(2, solder.getLevel());
		// A 1000-point hit kills the soldier. The message shows 10 life taken from the template's
		// 300, leaving 290.
		assertTrue(run("hit " + zombie(1).getEntityId() + " " + sid + " 1000").contains("已经阵亡,消耗寿命§c§l10§a剩余§b§l290"));
		assertTrue(solder.isDead());
		assertNull(solder.getActiveMob());
	}

	@Test
	void aHitTakesTheReducedDamageOffOnce() {
		Solder solder = spawned(newSolder("Fay"));
		double before = mob(solder).getHealth();
		run("hit " + zombie(3).getEntityId() + " " + mob(solder).getEntityId() + " 10");
		// The hit is applied once: health falls by exactly 10 minus the physical defence. The
		// stored health must then match the entity's.
		assertEquals(before - 10 + solder.getPDefense(), mob(solder).getHealth(), 1e-6);
		assertEquals(solder.getHealth(), mob(solder).getHealth(), 1e-6);
	}

	@Test
	void experiencePastALevelUpIsKept() {
		Solder solder = spawned(newSolder("Gil"));
		solder.setExp(50);
		LivingEntity skeleton = spawn("SKELETON", 1);
		while (!skeleton.isDead()) {
			run("hit " + mob(solder).getEntityId() + " " + skeleton.getEntityId());
		}
		// List.of boxes 2 as Integer and 10.0 as Double, so the types returned by getLevel and
		// getExp must match too. The 10 left over shows the experience past the level threshold is
		// carried into the new level.
		assertEquals(List.of(2, 10.0), List.of(solder.getLevel(), solder.getExp()));
	}

	@Test
	void aSoldierWithPickupOnCollectsItemsNearIt() {
		Solder solder = spawned(newSolder("Cy"));
		client("Cy", "setPickup", solder, "");
		run("give Cy DIAMOND 2");
		run("drop Cy " + slotOf("Cy", Material.DIAMOND), "wait 20");
		assertEquals("[DIAMOND x2]", solder.getInventory().toString());
		// The picked-up stack leaves no Item entity behind in the world.
		assertTrue(server.getWorld().getEntities().stream().noneMatch(e -> e instanceof org.bukkit.entity.Item));
	}

	@Test
	void aVanishedSoldierComesBackAndMobsNoSoldierOwnsAreCleanedUp() {
		Solder solder = spawned(newSolder("Di"));
		LivingEntity old = mob(solder);
		old.remove();
		run("wait 25");
		// Within 25 ticks, a new entity stands in for the removed one.
		assertNotSame(old, mob(solder));
		assertFalse(mob(solder).isDead());
		ActiveMob stray = SolderPlugin.instance.api.getMythicMob("GuardZombie")
				.spawn(new AbstractLocation(BukkitAdapter.adapt(server.getWorld()), 9, 64, 9), 1);
		SolderPlugin.instance.solderManager.addSpawnSet(stray);
		run("wait 600");
		// The stray is a GuardZombie in the spawn set that no soldier owns, and it is removed
		// within 600 ticks, while the soldier's own mob lives on.
		assertTrue(stray.getLivingEntity().isDead());
		assertFalse(mob(solder).isDead());
	}

	@Test
	void aRespawnedSoldierLeavesNoTaskRunningAfterARecall() {
		Solder solder = spawned(newSolder("Hal"));
		client("Hal", "changeState", solder, ",\"state\":\"ActiveAttack\"");
		mob(solder).remove();
		run("wait 25");
		run("hit " + zombie(2).getEntityId() + " " + mob(solder).getEntityId() + " 10");
		client("Hal", "setFight", solder, ",\"fight\":false");
		// This recall follows a respawn and a hit in ActiveAttack. No "exception" in the next 40
		// ticks means no task from the old entity keeps running.
		assertFalse(run("wait 40").contains("exception"));
	}
}
