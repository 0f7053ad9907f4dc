/*
 * Drives the client's Soldier sub-channel on a running test server. Each test gives a fresh player
 * a soldier with newSolder, then sends JSON requests through run or client. It checks the reply
 * text, the soldier's fields and the player's items. The server starts once for the class, so
 * distinct player names keep tests apart.
 */
package com.telsazo.MineSolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telsazo.MineSolder.Data.Solder.Solder;
import com.telsazo.MineSolder.Data.Solder.SolderState;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J5-J17: what a client asks on the "Soldier" sub-channel. */
class ClientRequestTest extends ServerFixture {

	@BeforeAll
	static void up() throws Exception {
		startServer(true);
	}

	/**
	 * With no permission the list reports max 3; granting minesolder.carry.5 raises the reported
	 * max to 5.
	 */
	@Test
	void getAllSoldierListsTheSoldiersAndTheCarryLimitOfThePermission() {
		Solder solder = newSolder("Bea");
		String out = run("client Bea Soldier {\"getAllSoldier\":{}}");
		// A new soldier is named after its template, guard, is alive, has no mob and starts in the
		// friendly state.
		assertTrue(out.contains("{\"uuid\":\"" + solder.getUuid() + "\",\"name\":\"guard\",\"dead\":false,\"spawned\":false,\"state\":\"friendly\""), out);
		assertTrue(out.contains("\"max\":3}"), out);
		assertTrue(run("perm Bea minesolder.carry.5", "client Bea Soldier {\"getAllSoldier\":{}}").contains("\"max\":5}"));
	}

	/**
	 * Names with $ and a backslash are special in regex replacement text, so these renames check
	 * that the name reaches the mob's custom name literally, at spawn and while it is out.
	 */
	@Test
	void setFightSpawnsTheSoldierAndRecallsIt() {
		Solder solder = newSolder("Cid");
		client("Cid", "rename", solder, ",\"name\":\"a$b\"");
		client("Cid", "setFight", solder, ",\"fight\":true");
		spawned(solder);
		Entity mob = solder.getActiveMob().getLivingEntity();
		assertEquals("§ba$b §7Lv.§e1 §8[Cid]", mob.getCustomName());
		// Exactly one entity carries that name, so spawning made a single mob.
		assertEquals(1, server.getWorld().getEntities().stream().filter(e -> mob.getCustomName().equals(e.getCustomName())).count());
		client("Cid", "rename", solder, ",\"name\":\"c\\\\d\"");
		assertEquals("§bc\\d §7Lv.§e1 §8[Cid]", mob.getCustomName());
		assertTrue(client("Cid", "setFight", solder, ",\"fight\":false").contains("已经休息"));
		assertNull(solder.getActiveMob());
		assertTrue(mob.isDead());
	}

	/**
	 * Two soldiers already out reach the limit of 2, so third is refused; recalling second then
	 * frees a place, so the later refusals come from life and death, not the limit.
	 */
	@Test
	void setFightRefusesAnUnknownSoldierTheFightLimitNoLifeAndTheDead() {
		spawned(newSolder("Dan"));
		Solder second = spawned(newSolder("Dan"));
		Solder third = newSolder("Dan");
		assertTrue(client("Dan", "setFight", third, ",\"fight\":true").contains("已经达到最大出战数量:2"));
		client("Dan", "setFight", second, ",\"fight\":false");
		third.setLife(0);
		assertTrue(client("Dan", "setFight", third, ",\"fight\":true").contains("英灵寿命已经为0"));
		third.setLife(10);
		third.setDead(true);
		assertTrue(client("Dan", "setFight", third, ",\"fight\":true").contains("已经死亡,请先复活!"));
		// An unknown uuid is answered with the not-found message rather than an error.
		assertTrue(run("client Dan Soldier {\"setFight\":{\"uuid\":\"nobody\",\"fight\":true}}").contains("该英灵不存在!"));
		assertNull(third.getActiveMob());
	}

	@Test
	void setPickupFlipsThePickupFlag() {
		Solder solder = newSolder("Eli");
		// Each setPickup request flips the flag, so two requests return it to off.
		assertTrue(client("Eli", "setPickup", solder, "").contains("自动拾取已开启"));
		assertTrue(solder.isPickupItem());
		assertTrue(client("Eli", "setPickup", solder, "").contains("自动拾取已关闭"));
		assertTrue(!solder.isPickupItem());
	}

	@Test
	void getDetailRenameAndChangeStateAnswerWithTheDetail() {
		Solder solder = newSolder("Fay");
		String out = client("Fay", "getDetail", solder, "");
		assertTrue(out.contains("{\"Soldier\":{\"soldierData\":{\"entityId\":-1,\"data\":{\"uuid\":\"" + solder.getUuid()), out);
		// A level-1 soldier with nothing spent shows 5 points to allot, and its owner may modify
		// it.
		assertTrue(out.contains("\"canAllot\":5") && out.contains("\"canModify\":true"), out);
		client("Fay", "rename", solder, ",\"name\":\"a\"");
		// Names of 1 and 7 characters are both refused, so the name is still guard; the
		// 2-character name is accepted.
		client("Fay", "rename", solder, ",\"name\":\"abcdefg\"");
		assertEquals("guard", solder.getSolderName());
		assertTrue(client("Fay", "rename", solder, ",\"name\":\"小强\"").contains("\"name\":\"小强\""));
		assertTrue(client("Fay", "changeState", solder, ",\"state\":\"ActiveAttack\"").contains("\"state\":\"ActiveAttack\""));
		assertEquals(SolderState.ActiveAttack, solder.getState());
	}

	/**
	 * A level-1 soldier has 5 free points: health 6 exceeds them and is refused, while health 5
	 * spends them all. Moving one point from health to physicalAttack is refused, and so is a
	 * negative value.
	 */
	@Test
	void changeAllotTakesOnlyRaisesWithinTheFreePoints() {
		Solder solder = newSolder("Gil");
		String zero = "\"magicAttack\":0,\"magic\":0,\"physicalDefense\":0,\"magicDefense\":0";
		assertTrue(client("Gil", "changeAllot", solder, ",\"allot\":{\"health\":6,\"physicalAttack\":0," + zero + "}").contains("不合法的属性!"));
		client("Gil", "changeAllot", solder, ",\"allot\":{\"health\":5,\"physicalAttack\":0," + zero + "}");
		assertEquals(5, solder.getAllot().getHealth());
		assertTrue(client("Gil", "changeAllot", solder, ",\"allot\":{\"health\":4,\"physicalAttack\":1," + zero + "}").contains("不合法的属性!"));
		assertTrue(client("Gil", "changeAllot", solder, ",\"allot\":{\"health\":5,\"physicalAttack\":-1," + zero + "}").contains("不合法的属性!"));
		solder.levelUp();
		assertTrue(client("Gil", "getDetail", solder, "").contains("\"canAllot\":5"), "level 2: 10 points, 5 spent, the level-up's 6 free");
	}

	/**
	 * Slot 2 starts at 0.99, and one change consumes one of the two items to reach the cap, after
	 * which the same slot is refused. Slot 3 stays at 0 with the other fixed draw and uses the
	 * last item. A spawned soldier is refused until recalled.
	 */
	@Test
	void changeAttributeCostsOneItemAndKeepsThePointBetweenZeroAndOne() {
		Solder solder = newSolder("Hal");
		assertTrue(client("Hal", "changeAttribute", solder, ",\"slot\":2").contains("你背包内没有炼骨符!"));
		run("give Hal PAPER 2 §a炼骨符");
		solder.getAttribute().setIndexAttributePoint(2, 0.99f);
		SolderPlugin.rd = rolls(0.5, 9, 1);
		String out = client("Hal", "changeAttribute", solder, ",\"slot\":2");
		// The point is reported times 100, so 0.99 shows as raw 99 and the rise stops at 100.
		assertTrue(out.contains("\"attName\":\"物理攻击\",\"raw\":99,\"now\":100"), out);
		assertEquals(1, player("Hal").getInventory().getItem(slotOf("Hal", Material.PAPER)).getAmount());
		assertTrue(client("Hal", "changeAttribute", solder, ",\"slot\":2").contains("该资质已达上限!"));
		solder.getAttribute().setIndexAttributePoint(3, 0f);
		SolderPlugin.rd = rolls(0.5, 0, 0);
		assertTrue(client("Hal", "changeAttribute", solder, ",\"slot\":3").contains("\"now\":0"));
		// slotOf gives -1 once both items are used.
		assertEquals(-1, slotOf("Hal", Material.PAPER));
		spawned(solder);
		assertTrue(client("Hal", "changeAttribute", solder, ",\"slot\":3").contains("请先收回英灵!"));
	}

	/**
	 * The item is matched by its first lore line: the paper whose name is only in its second line
	 * is refused, while the emerald is accepted.
	 */
	@Test
	void addLifeCostsOneItemUpToTheMaximumLife() {
		Solder solder = newSolder("Ivy");
		run("give Ivy PAPER 1 §7服用增加英灵寿命|§a增寿丹");
		assertTrue(client("Ivy", "addLife", solder, "").contains("你背包里没有增寿丹!"), "only the first lore line counts");
		run("give Ivy EMERALD 2 §a增寿丹|§7服用增加英灵寿命");
		client("Ivy", "addLife", solder, "");
		assertEquals(400, solder.getLife());
		solder.setLife(1000);
		// At life 1000 the request is refused, and the emerald is not taken, so one of the two
		// remains.
		assertTrue(client("Ivy", "addLife", solder, "").contains("已达最大寿命"));
		assertEquals(1, player("Ivy").getInventory().getItem(slotOf("Ivy", Material.EMERALD)).getAmount());
	}

	/**
	 * The chest starts with the soldier's 2 emeralds in slot 0. The player adds a diamond at slot
	 * 1 and takes the emeralds out, so after closing the soldier holds only the diamond and the
	 * player holds the emeralds.
	 */
	@Test
	void openInvKeepsWhatThePlayerLeavesInTheSoldiersChest() {
		Solder solder = newSolder("Jo");
		solder.getInventory().add(new org.bukkit.inventory.ItemStack(Material.EMERALD, 2));
		run("give Jo DIAMOND 1");
		client("Jo", "openInv", solder, "");
		run("put Jo " + slotOf("Jo", Material.DIAMOND) + " 1", "take Jo 0", "close Jo");
		assertEquals("[DIAMOND x1]", solder.getInventory().toString());
		assertEquals(2, player("Jo").getInventory().getItem(slotOf("Jo", Material.EMERALD)).getAmount());
		assertEquals(-1, slotOf("Jo", Material.DIAMOND));
	}

	/**
	 * The diamonds are dropped and picked up by the spawned soldier while its chest is open. They
	 * survive the close because onClose appends items beyond the count recorded at opening.
	 */
	@Test
	void whatTheSoldierPicksUpWhileItsChestIsOpenStaysInItsInventory() {
		Solder solder = spawned(newSolder("Mo"));
		client("Mo", "setPickup", solder, "");
		run("give Mo DIAMOND 2");
		client("Mo", "openInv", solder, "");
		run("drop Mo " + slotOf("Mo", Material.DIAMOND), "wait 40", "close Mo");
		assertEquals("[DIAMOND x2]", solder.getInventory().toString());
	}

	/**
	 * Boots in slot 1 are refused as a chestplate, and the sword without the equipment lore is
	 * refused as a weapon. Both refused items go back to the player, and only the helmet is
	 * equipped.
	 */
	@Test
	void showArmorEquipsValidGearOnCloseAndHandsBackTheRest() {
		Solder solder = newSolder("Kit");
		player("Kit").getInventory().addItem(item(Material.IRON_HELMET, 1, "§7英灵装备"), item(Material.IRON_BOOTS, 1, "§7英灵装备"),
				new org.bukkit.inventory.ItemStack(Material.DIAMOND_SWORD));
		client("Kit", "showArmor", solder, "");
		run("put Kit " + slotOf("Kit", Material.IRON_HELMET) + " 0", "put Kit " + slotOf("Kit", Material.IRON_BOOTS) + " 1",
				"put Kit " + slotOf("Kit", Material.DIAMOND_SWORD) + " 4");
		String out = run("close Kit");
		assertTrue(out.contains("英灵胸甲不合法!") && out.contains("英灵武器不合法!"), out);
		assertEquals(Material.IRON_HELMET, solder.getEquipment()[0].getType());
		assertNull(solder.getEquipment()[1]);
		assertNull(solder.getEquipment()[4]);
		assertTrue(slotOf("Kit", Material.IRON_BOOTS) >= 0 && slotOf("Kit", Material.DIAMOND_SWORD) >= 0);
	}

	/**
	 * showOther opens custom screen 1, and stone left in its slot 2 comes back whole on close.
	 * showLearnSkill opens screen 4 for the same soldier.
	 */
	@Test
	void showOtherAndShowLearnSkillOpenTheirScreensAndClosingHandsBackTheInputs() {
		Solder solder = newSolder("Lu");
		assertTrue(client("Lu", "showOther", solder, "").contains("custom inventory 1 {\"uuid\":\"" + solder.getUuid()));
		run("give Lu STONE 5");
		run("put Lu " + slotOf("Lu", Material.STONE) + " 2", "close Lu");
		assertEquals(5, player("Lu").getInventory().getItem(slotOf("Lu", Material.STONE)).getAmount());
		assertTrue(client("Lu", "showLearnSkill", solder, "").contains("custom inventory 4 {\"uuid\":\"" + solder.getUuid()));
		assertNotNull(player("Lu").getOpenInventory());
	}
}
