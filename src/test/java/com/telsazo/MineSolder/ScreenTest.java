/*
 * Exercises the custom screens opened by showOther, showLearnSkill, a spawn egg and a scroll.
 * Items are put into screen slots and buttons are clicked by slot. The tests then check replies,
 * soldier state, database rows and the items handed back. Where an outcome is random,
 * SolderPlugin.rd is set to fixed rolls first.
 */
package com.telsazo.MineSolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telsazo.MineSolder.Config.Settings;
import com.telsazo.MineSolder.Data.Solder.Solder;
import com.telsazo.MineSolder.Data.Solder.SolderSkill;
import com.telsazo.MineSolder.Data.SolderManager;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J18-J21: the custom screens' buttons, and closing them. */
class ScreenTest extends ServerFixture {

	@BeforeAll
	static void up() throws Exception {
		startServer(true);
	}

	private static SolderManager manager() {
		return SolderPlugin.instance.solderManager;
	}

	/**
	 * The six lore lines in the order getSkillByBook reads them: title, skill, level, type,
	 * cooldown, magic.
	 */
	private static List<String> book(String skill, String level, String magic) {
		return List.of("§6§l英灵技能书", "§b技能:" + skill, "§e等级:" + level, "§a类型:主动", "§c冷却:5", "§9魔法:" + magic);
	}

	/** Gives the item and puts it into the slot of the open screen. */
	private static void put(String name, ItemStack item, int slot) {
		player(name).getInventory().addItem(item);
		// The item is located by its material after addItem and moved into the given slot of the
		// open screen.
		run("put " + name + " " + slotOf(name, item.getType()) + " " + slot);
	}

	@Test
	void reviveTakesTheItemOnlyForADeadSoldier() {
		Solder solder = newSolder("Max");
		client("Max", "showOther", solder, "");
		put("Max", item(Material.PAPER, 2, "§a复活丹"), 0);
		assertTrue(run("click Max 0").contains("英灵没有死亡!"));
		solder.setDead(true);
		solder.setHealth(0);
		assertTrue(run("click Max 0").contains("已经满血复活"));
		assertFalse(solder.isDead());
		assertEquals(solder.getMaxHealth(), solder.getHealth(), 1e-6);
		assertEquals(1, player("Max").getOpenInventory().getItem(0).getAmount());
	}

	/**
	 * Quit and join put the soldier's row in the database first. Drawing is refused without the
	 * recipe. With it, the soldier leaves the list and its row is deleted. The written book left
	 * after closing rebuilds to the same level.
	 */
	@Test
	void drawingAScrollNeedsTheRecipeAndTakesTheSoldierOutOfTheDatabase() throws Exception {
		newSolder("Ned");
		run("quit Ned", "join Ned 10");
		Solder solder = solders("Ned").get(0);
		client("Ned", "showOther", solder, "");
		assertTrue(run("click Ned 1").contains("需要英灵绘卷配方才可以绘制"));
		put("Ned", item(Material.PAPER, 1, "§e英灵绘卷配方"), 1);
		assertTrue(run("click Ned 1").contains("绘制绘卷成功!"));
		assertTrue(solders("Ned").isEmpty());
		assertNull(query("SELECT uuid FROM solder WHERE uuid = '" + solder.getUuid() + "'"));
		run("close Ned");
		ItemStack scroll = player("Ned").getInventory().getItem(slotOf("Ned", Material.WRITTEN_BOOK));
		assertEquals(solder.getLevel(), manager().getSolder((BookMeta) scroll.getItemMeta()).getLevel());
	}

	/**
	 * Release removes only the clicked soldier. Reset, with its item in slot 3, returns kept to
	 * level 1 and the template name guard.
	 */
	@Test
	void releaseLetsTheSoldierGoAndResetMakesItNewAgain() {
		Solder kept = newSolder("Oli");
		Solder gone = newSolder("Oli");
		client("Oli", "showOther", gone, "");
		assertTrue(run("click Oli 2").contains("已经被放归大自然"));
		assertEquals(List.of(kept), solders("Oli"));
		kept.levelUp();
		kept.setSolderName("Rex");
		client("Oli", "showOther", kept, "");
		put("Oli", item(Material.PAPER, 1, "§a返生丹"), 3);
		assertTrue(run("click Oli 3").contains("返生英灵成功!"));
		assertEquals(1, kept.getLevel());
		assertEquals("guard", kept.getSolderName());
	}

	/**
	 * An item left in slot 3 of screen 1 goes back to the player on close.
	 */
	@Test
	void closingScreenOneHandsBackTheResetItemInSlotThree() {
		Solder solder = newSolder("Uli");
		client("Uli", "showOther", solder, "");
		put("Uli", item(Material.PAPER, 1, "§a返生丹"), 3);
		run("close Uli");
		assertTrue(slotOf("Uli", Material.PAPER) >= 0);
	}

	/**
	 * The reply carries the refusal with no success tip and no event-handler error; the egg in
	 * slot 0 keeps its count and the growth liquid returns to the player.
	 */
	@Test
	void anEggRefusedForAFullSoldierListIsKeptWithoutASuccessTip() {
		for (int i = 0; i < 3; i++) {
			newSolder("Vin");
		}
		run("perm Vin minesolder.carry.4", "give Vin MONSTER_EGG 1 §c§l英灵类型:§e§lguard|§7右键生成英灵");
		run("use Vin " + slotOf("Vin", Material.MONSTER_EGG));
		put("Vin", item(Material.POTION, 1, "§a培养液"), 1);
		String out = run("click Vin 0");
		assertTrue(out.contains("无法召唤添加") && !out.contains("成功召唤英灵") && !out.contains("Could not pass"), out);
		assertEquals(1, player("Vin").getOpenInventory().getItem(0).getAmount());
		assertTrue(slotOf("Vin", Material.POTION) >= 0, "the growth liquid comes back");
	}

	/**
	 * One of the two eggs and the growth liquid are used, and each of the seven points is at least
	 * 0.3. A wrong item in slot 1 is refused. Closing returns the egg and the slime ball and adds
	 * no second soldier.
	 */
	@Test
	void anEggMakesASoldierAGrowthLiquidMakesItExcellentAndClosingHandsBackTheInputs() {
		run("join Pam 10", "give Pam MONSTER_EGG 2 §c§l英灵类型:§e§lguard|§7右键生成英灵");
		run("use Pam " + slotOf("Pam", Material.MONSTER_EGG));
		put("Pam", item(Material.POTION, 1, "§a培养液"), 1);
		assertTrue(run("click Pam 0").contains("成功召唤英灵"));
		for (int i = 0; i < 7; i++) {
			assertTrue(solders("Pam").get(0).getAttribute().getIndexAttributePoint(i) >= 0.3f);
		}
		assertEquals(1, player("Pam").getOpenInventory().getItem(0).getAmount());
		assertNull(player("Pam").getOpenInventory().getItem(1));
		put("Pam", item(Material.SLIME_BALL, 1, "§a别的"), 1);
		assertTrue(run("click Pam 0").contains("请放入正确的培养液物品"));
		run("close Pam");
		assertEquals(1, solders("Pam").size());
		assertTrue(slotOf("Pam", Material.MONSTER_EGG) >= 0 && slotOf("Pam", Material.SLIME_BALL) >= 0);
	}

	/**
	 * A level-2 soldier is turned into a scroll and removed. Using the book opens screen 3. Button
	 * 1 shows the detail read-only, and button 0 summons a soldier whose uuid is the book's author
	 * and whose level is 2. It also empties slot 0.
	 */
	@Test
	void aScrollOpensScreenThreeShowsItsSoldierAndSummonsIt() {
		Solder solder = newSolder("Quo");
		solder.levelUp();
		ItemStack scroll = solder.getEmaki();
		manager().removeSolder(player("Quo"), solder);
		player("Quo").getInventory().addItem(scroll);
		assertTrue(run("use Quo " + slotOf("Quo", Material.WRITTEN_BOOK)).contains("custom inventory 3"));
		run("put Quo " + slotOf("Quo", Material.WRITTEN_BOOK) + " 0");
		String out = run("click Quo 1");
		assertTrue(out.contains("\"level\":2") && out.contains("\"canModify\":false"), out);
		run("use Quo " + slotOf("Quo", Material.WRITTEN_BOOK), "put Quo " + slotOf("Quo", Material.WRITTEN_BOOK) + " 0");
		assertTrue(run("click Quo 0").contains("召唤英灵绘卷成功!"));
		assertEquals(((BookMeta) scroll.getItemMeta()).getAuthor(), solders("Quo").get(0).getUuid().toString());
		assertEquals(2, solders("Quo").get(0).getLevel());
		assertNull(player("Quo").getOpenInventory().getItem(0));
	}

	/**
	 * The pages hold a serialized list of strings instead of a soldier, so using the book must
	 * neither open screen 3 nor raise an event error.
	 */
	@Test
	void aBookWhosePagesHoldAnythingButASoldierIsNoScroll() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new ArrayList<>(List.of("page")));
		}
		ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta bm = (BookMeta) book.getItemMeta();
		bm.setPages(List.of(Base64.getEncoder().encodeToString(bytes.toByteArray())));
		bm.setAuthor(UUID.randomUUID().toString());
		book.setItemMeta(bm);
		run("join Xan 10");
		player("Xan").getInventory().addItem(book);
		String out = run("use Xan " + slotOf("Xan", Material.WRITTEN_BOOK));
		assertFalse(out.contains("custom inventory 3") || out.contains("Could not pass"), out);
	}

	/**
	 * Each scroll carries four skills. Merging them with fixed rolls yields a new scroll with
	 * exactly four, the count reported in the reply.
	 */
	@Test
	void mergingTwoScrollsFullOfSkillsKeepsAtMostMaxSolderSkill() {
		run("join Ria 10");
		ItemStack[] scrolls = new ItemStack[2];
		for (int n = 0; n < 2; n++) {
			Solder solder = newSolder("Ria");
			for (int i = 0; i < 4; i++) {
				solder.getSkills()[i] = new SolderSkill(n == 0 ? "Fireball" : "Stoneskin");
				solder.getSkills()[i].setLevel(i + 1);
			}
			scrolls[n] = solder.getEmaki();
			manager().removeSolder(player("Ria"), solder);
		}
		player("Ria").getInventory().addItem(scrolls);
		run("use Ria 0", "put Ria 0 0", "put Ria 1 1");
		SolderPlugin.rd = rolls(0, 0);
		String out = run("click Ria 2");
		assertTrue(out.contains("化生成功") && out.contains("新绘卷技能数量已变为§e§l4"), out);
		Solder merged = manager().getSolder((BookMeta) player("Ria").getInventory().getItem(0).getItemMeta());
		assertEquals(4, Arrays.stream(merged.getSkills()).filter(Objects::nonNull).count());
	}

	/**
	 * A soldier without skills learns the book's skill even with the high roll. A second click is
	 * refused as already learned, so only one of the two books is used.
	 */
	@Test
	void learningFromABookAddsTheSkillToASoldierWithoutSkillsWhateverTheRoll() {
		Solder solder = newSolder("Sam");
		solder.setSkills(new SolderSkill[4]);
		client("Sam", "showLearnSkill", solder, "");
		put("Sam", item(Material.BOOK, 2, book("Fireball", "1", "10").toArray(new String[0])), 0);
		SolderPlugin.rd = rolls(0.99, 9);
		assertTrue(run("click Sam 0").contains("学习技能书成功!"));
		assertEquals("Fireball", solder.getSkills()[0].getSkillName());
		assertEquals(1, solder.getSkills()[0].getLevel());
		assertTrue(run("click Sam 0").contains("已经学习过这个技能"));
		assertEquals(1, player("Sam").getOpenInventory().getItem(0).getAmount());
	}

	/**
	 * The failed roll makes learning replace an existing skill, so the count stays 2 and slot 1
	 * takes the book's level 3. The formula is set only for this click and restored afterwards.
	 */
	@Test
	void aFailedRollReplacesOneOfTheSkillsTheSoldierHas() {
		Solder solder = newSolder("Tom");
		client("Tom", "showLearnSkill", solder, "");
		put("Tom", item(Material.BOOK, 1, book("Stoneskin", "3", "10").toArray(new String[0])), 0);
		SolderPlugin.rd = rolls(0.99, 9);
		String chance = Settings.I.newSkillByLearnChance;
		Settings.I.newSkillByLearnChance = "10 - <SkillNum>";
		try {
			assertTrue(run("click Tom 0").contains("但遗忘了"), "a chance formula with a whole-number result");
		} finally {
			Settings.I.newSkillByLearnChance = chance;
		}
		assertEquals(2, Arrays.stream(solder.getSkills()).filter(Objects::nonNull).count());
		assertEquals(3, solder.getSkills()[1].getLevel());
	}

	/**
	 * With all four slots full, even the lowest roll replaces a skill, and slot 0 becomes
	 * Fireball.
	 */
	@Test
	void aSoldierWithEverySkillSlotFullReplacesOneWhateverTheRoll() {
		Solder solder = newSolder("Wil");
		for (int i = 0; i < 4; i++) {
			solder.getSkills()[i] = new SolderSkill("Stoneskin");
		}
		client("Wil", "showLearnSkill", solder, "");
		put("Wil", item(Material.BOOK, 1, book("Fireball", "15", "10").toArray(new String[0])), 0);
		SolderPlugin.rd = rolls(0, 0);
		assertTrue(run("click Wil 0").contains("但遗忘了"));
		assertEquals("Fireball", solder.getSkills()[0].getSkillName());
	}

	@Test
	void getSkillByBookReadsTheBookAndRefusesWhatDoesNotMatch() {
		// Level, cooldown and magic come from the book's lines, and active from its type line.
		SolderSkill ss = manager().getSkillByBook(book("Fireball", "3", "12.5"));
		assertEquals(List.of(3, 5, 12.5, true), List.of(ss.getLevel(), ss.getCooldown(), ss.getNeedMagic(), ss.isActive()));
		// Dropping the magic line, naming an unknown skill, or giving magic 0 each make the parse
		// return null.
		assertNull(manager().getSkillByBook(book("Fireball", "3", "12.5").subList(0, 5)));
		assertNull(manager().getSkillByBook(book("Nosuch", "3", "12.5")));
		assertNull(manager().getSkillByBook(book("Fireball", "3", "0")));
	}
}
