/*
 * Reacts to close and button-click events from custom inventory screens, telling screens apart by
 * inventory id 0 to 4 and, where a screen needs one, reading a soldier uuid from the event's
 * extend data. Screen 0 equips a soldier when closed. Screen 1 works on an owned soldier (revive,
 * turn into a scroll, release, reset), screen 2 summons one from an egg, screen 3 works with
 * scroll books (summon, show details, merge two) and screen 4 teaches a skill book. Input items
 * are recognized by their lore text, and costItem takes one unit from a matching stack in place.
 * The close handler and the button handler share each screen's slot layout, so whatever a button
 * leaves in an input slot is handed back when the window closes.
 */
package com.telsazo.MineSolder.Listeners;

import com.google.gson.JsonObject;
import com.telsazo.MessageHub.Event.CustomInventoryButtonClickEvent;
import com.telsazo.MessageHub.Event.CustomInventoryCloseEvent;
import com.telsazo.MineSolder.Config.Settings;
import com.telsazo.MineSolder.Data.Mob.MobData;
import com.telsazo.MineSolder.Data.Solder.Solder;
import com.telsazo.MineSolder.Data.Solder.SolderSkill;
import com.telsazo.MineSolder.Data.SolderManager;
import com.telsazo.MineSolder.SolderPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class CustomInventoryListeners implements Listener {

	/**
	 * Runs on every custom inventory close; the id checks are independent ifs, and each id matches
	 * at most one of them.
	 */
	@EventHandler
	public void onClose(CustomInventoryCloseEvent e) {
		// Screen 0 is the equipment screen: its first five slots are applied to the soldier named
		// by the uuid in the extend data.
		if (e.getInventoryId() == 0) {
			Player p = e.getPlayer();
			Inventory inv = e.getRawEvent().getInventory();
			JsonObject job = e.getExtendData();
			String uuid = job.get("uuid").getAsString();
			Solder solder = SolderPlugin.instance.solderManager.getSolderByUUID(p, uuid);
			setEquipment(p, solder, inv);
		}
		// For the other screens, items still in the input slots go back to the player, so closing
		// the window does not lose them. Screen 1 hands back slots 0 to 3.
		if (e.getInventoryId() == 1) {
			Player p = e.getPlayer();
			Inventory inv = e.getRawEvent().getInventory();
			for (int i = 0; i < 4; i++) {
				if (inv.getItem(i) != null) {
					p.getInventory().addItem(inv.getItem(i));
				}
			}
		}
		// Screens 2 and 3 use two input slots, 0 and 1, and screen 4 below uses only slot 0.
		if (e.getInventoryId() == 2 || e.getInventoryId() == 3) {
			Player p = e.getPlayer();
			Inventory inv = e.getRawEvent().getInventory();
			for (int i = 0; i < 2; i++) {
				if (inv.getItem(i) != null) {
					p.getInventory().addItem(inv.getItem(i));
				}
			}
		}
		if (e.getInventoryId() == 4) {
			Player p = e.getPlayer();
			Inventory inv = e.getRawEvent().getInventory();
			for (int i = 0; i < 1; i++) {
				if (inv.getItem(i) != null) {
					p.getInventory().addItem(inv.getItem(i));
				}
			}
		}
	}

	/**
	 * Dispatches on inventory id first and then on button id; every rejected action sends a tip
	 * and returns, leaving the slots as they are.
	 */
	@EventHandler
	public void onButtonClick(CustomInventoryButtonClickEvent e) {
		if (e.getInventoryId() == 1) {
			Player p = e.getPlayer();
			int bid = e.getButtonId();
			Inventory inv = e.getTopInventory();
			Solder solder = SolderPlugin.instance.solderManager.getSolderByUUID(p,
					e.getExtendData().get("uuid").getAsString());
			// A uuid that no longer matches one of the player's soldiers ends the handling
			// silently.
			if (solder == null) {
				return;
			}

			if (bid == 0) {
				if (inv.getItem(0) == null) {
					SolderPlugin.clientHandler.sendTip(p, "请放入复活丹!", true);
					return;
				}
				// Revival needs a dead soldier and a slot-0 item whose first lore line contains
				// the configured revive text; one unit is consumed, then health is restored to the
				// maximum.
				if (solder.isDead()) {
					if (costItem(inv, inv.getItem(0), Settings.I.respawnNeedItemLore)) {
						solder.setHealth(solder.getMaxHealth());
						solder.setDead(false);
						SolderPlugin.clientHandler.sendTip(p, "英灵" + solder.getSolderName() + "已经复活", false);
						p.sendMessage("§c[系统]§a你的英灵§e§l" + solder.getSolderName() + "§a已经满血复活");
					} else {
						SolderPlugin.clientHandler.sendTip(p, "请放入复活丹!", true);
					}
				} else {
					SolderPlugin.clientHandler.sendTip(p, "英灵没有死亡!", true);
				}
			}
			if (bid == 1) {
				if (solder.isDead()) {
					SolderPlugin.clientHandler.sendTip(p, "英灵已经死亡请先复活", true);
					return;
				}
				// Turning a soldier into a scroll is refused at or above the configured maximum
				// scroll level, so with a maximum of 50 a level-50 soldier cannot be drawn.
				if (solder.getLevel() >= Settings.I.maxBookSolderLevel) {
					SolderPlugin.clientHandler.sendTip(p, "英灵等级超过最大绘卷等级§e§l" + Settings.I.maxBookSolderLevel,
							true);
					return;
				}
				if (inv.getItem(1) != null) {
					// The empty branch is the success path: one recipe unit has been charged and
					// the code falls through to build the scroll.
					if (costItem(inv, inv.getItem(1), Settings.I.recoveryBookNeedItemLore)) {

					} else {
						SolderPlugin.clientHandler.sendTip(p, "需要英灵绘卷配方才可以绘制", true);
						return;
					}
				} else {
					SolderPlugin.clientHandler.sendTip(p, "需要英灵绘卷配方才可以绘制", true);
					return;
				}
				ItemStack book = solder.getEmaki();
				if (book == null) {
					SolderPlugin.clientHandler.sendTip(p, "绘卷失败,请联系管理员", true);
					return;
				}
				// The scroll is built from the soldier before removing it, so a missing scroll
				// leaves the soldier owned.
				if (!SolderPlugin.instance.solderManager.removeSolder(p, solder)) {
					SolderPlugin.clientHandler.sendTip(p, "删除英灵失败请联系管理员", true);
					return;
				}
				// If the recipe stack had more than one unit, the rest is moved to the player so
				// slot 1 can hold the new scroll; closing screen 1 later hands slot 1 back, which
				// is how the scroll reaches the player.
				if (inv.getItem(1) != null) {
					p.getInventory().addItem(inv.getItem(1));
				}
				inv.setItem(1, book);
				SolderPlugin.clientHandler.sendTip(p, "绘制绘卷成功!", true);
				p.sendMessage("§c[系统]§a你的英灵§e§l" + solder.getSolderName() + "§a已经被绘制为绘卷");
			}
			if (bid == 2) {
				// Release needs no item: the soldier is removed and the window closed.
				if (!SolderPlugin.instance.solderManager.removeSolder(p, solder)) {
					SolderPlugin.clientHandler.sendTip(p, "删除英灵失败,请联系管理员", true);
					return;
				}
				SolderPlugin.clientHandler.sendTip(p, "已放生英灵§e§l" + solder.getSolderName(), true);
				p.closeInventory();
				p.sendMessage("§c[系统]§a你的英灵§e§l" + solder.getSolderName() + "§a已经被放归大自然");
			}
			if (bid == 3) {
				// Reset is refused while the soldier has an active mob in the world.
				if (solder.getActiveMob() != null) {
					SolderPlugin.clientHandler.sendTip(p, "§英灵正在参战,无法返生.", true);
					return;
				}
				// The null check runs first because costItem reads the item's meta; the reset item
				// is charged before reset() runs.
				if (inv.getItem(3) != null && costItem(inv, inv.getItem(3), Settings.I.resetSolderNeedItemLore)) {
					if (solder.reset()) {
						SolderPlugin.clientHandler.sendTip(p, "返生英灵成功!", true);
						p.closeInventory();
						p.sendMessage("§c[系统]§a你的英灵§e§l" + solder.getSolderName() + "§a已经被返生");
					} else {
						SolderPlugin.clientHandler.sendTip(p, "返生英灵失败,请联系管理员", true);
					}
				} else {
					SolderPlugin.clientHandler.sendTip(p, "请放入反生丹", true);
				}
			}
		}
		// Screen 2 summons a soldier from an egg in slot 0 with an optional growth liquid in slot
		// 1.
		if (e.getInventoryId() == 2) {
			Player p = e.getPlayer();
			Inventory inv = e.getTopInventory();
			ItemStack egg = inv.getItem(0);
			if (egg == null) {
				SolderPlugin.clientHandler.sendTip(p, "请放入英灵生成蛋", true);
				return;
			}
			if (getMobName(egg) == null) {
				SolderPlugin.clientHandler.sendTip(p, "请放入英灵生成蛋", true);
				return;
			}
			String mobName = getMobName(egg);
			MobData md = MobData.getMobDataByMobName(mobName);
			if (md == null) {
				SolderPlugin.clientHandler.sendTip(p, "不存在的英灵类型", true);
				return;
			}
			// The player's experience level must reach the mob type's required level, and the
			// carry limit must not be full.
			if (md.getNeedPlayerLevel() > p.getLevel()) {
				SolderPlugin.clientHandler.sendTip(p, "§需要玩家等级" + md.getNeedPlayerLevel(), true);
				return;
			}
			SolderManager sm = SolderPlugin.instance.solderManager;
			if (sm.getAllSolder(p).size() >= sm.getMaxCarrySolderNum(p)) {
				SolderPlugin.clientHandler.sendTip(p, "已经达到携带最大上限:§e§l" + sm.getMaxCarrySolderNum(p), true);
				return;
			}
			// The growth liquid in slot 1 is optional. If present, it must match the configured
			// lore or the whole summon is refused. It is charged before the soldier is created, and
			// given back when the creation is refused.
			boolean pys = false;
			ItemStack liquid = null;
			if (inv.getItem(1) != null) {
				// 判断培养液
				ItemStack py = inv.getItem(1);
				// The clone is taken before costItem, which can shrink or remove the stack in
				// place, so a refund copy survives.
				liquid = py.clone();
				if (costItem(inv, py, Settings.I.excellentSolderSpawnNeedItemLore)) {
					pys = true;
				} else {
					SolderPlugin.clientHandler.sendTip(p, "请放入正确的培养液物品", true);
					return;
				}
			}
			// 添加新的英灵
			Solder solder = SolderPlugin.instance.solderManager.createNewSolder(p, mobName, pys);
			// The egg is consumed only after creation succeeds, so a refused creation keeps the
			// egg.
			if (solder != null) {
				if (egg.getAmount() > 1) {
					egg.setAmount(egg.getAmount() - 1);
				} else {
					inv.removeItem(egg);
				}
				SolderPlugin.clientHandler.sendTip(p, "成功召唤英灵:§e§l" + solder.getSolderName(), true);
			} else if (pys) {
				// Only one unit was charged, so the refund is one unit. Example: a stack of 3
				// shrinks to 2 in the slot; the clone still says 3 and is set to 1 before being
				// given back.
				liquid.setAmount(1);
				p.getInventory().addItem(liquid);
			}
		}
		// Screen 3 reads slot 0 as the main scroll, required by all three buttons, and slot 1 as
		// the secondary scroll, needed only by the merge button.
		if (e.getInventoryId() == 3) {
			Player p = e.getPlayer();
			Inventory inv = e.getTopInventory();
			ItemStack it1 = inv.getItem(0);
			ItemStack it2 = inv.getItem(1);
			if (it1 == null) {
				SolderPlugin.clientHandler.sendTip(p, "请放入主宠!", true);
				return;
			}
			// Both slots are read as scrolls, and the soldiers are rebuilt from the book meta; an item
			// that is no book counts as a broken scroll.
			BookMeta bm = it1.getItemMeta() instanceof BookMeta ? (BookMeta) it1.getItemMeta() : null;
			Solder zs = bm == null ? null : SolderPlugin.instance.solderManager.getSolder(bm);
			if (zs == null) {
				SolderPlugin.clientHandler.sendTip(p, "主宠绘卷损坏", true);
				return;
			}
			Solder fs = null;
			if (it2 != null) {
				bm = it2.getItemMeta() instanceof BookMeta ? (BookMeta) it2.getItemMeta() : null;
				fs = bm == null ? null : SolderPlugin.instance.solderManager.getSolder(bm);
				if (fs == null) {
					SolderPlugin.clientHandler.sendTip(p, "副宠绘卷损坏", true);
					return;
				}
			}

			int bid = e.getButtonId();
			if (bid == 0) {
				if (zs.getNeedPlayerLevel() > p.getLevel()) {
					SolderPlugin.clientHandler.sendTip(p, "需要玩家等级:" + zs.getNeedPlayerLevel(), true);
					return;
				}
				// addSolder failing is reported as a full carry limit; one scroll unit is taken
				// only after it succeeds.
				if (!SolderPlugin.instance.solderManager.addSolder(p, zs)) {
					SolderPlugin.clientHandler.sendTip(p, "召唤失败,携带数量已满", true);
					return;
				}
				if (it1.getAmount() > 1) {
					it1.setAmount(it1.getAmount() - 1);
				} else {
					inv.removeItem(it1);
				}
				SolderPlugin.clientHandler.sendTip(p, "召唤英灵绘卷成功!", true);
				p.sendMessage("§c[系统]§a你已经成功的通过绘卷召唤了英灵§e§l" + zs.getSolderName());
			}
			// The details button closes the window first and then sends the main scroll's soldier
			// data to the client.
			if (bid == 1) {
				p.closeInventory();
				SolderPlugin.clientHandler.sendDetail(p, zs, false);
			}
			if (bid == 2) {
				if (fs == null) {
					SolderPlugin.clientHandler.sendTip(p, "请放入副宠绘卷", true);
					return;
				}
				// Two scrolls of the same soldier share a uuid and cannot be merged.
				if (zs.getUuid().equals(fs.getUuid())) {
					SolderPlugin.clientHandler.sendTip(p, "不可以化生两个相同的英灵", true);
					return;
				}
				// Both soldiers' non-null skills are pooled, main first, before shuffling.
				List<SolderSkill> skillList = new ArrayList<>();
				for (int i = 0; i < zs.getSkills().length; i++) {
					if (zs.getSkills()[i] != null) {
						skillList.add(zs.getSkills()[i]);
					}
				}
				for (int i = 0; i < fs.getSkills().length; i++) {
					if (fs.getSkills()[i] != null) {
						skillList.add(fs.getSkills()[i]);
					}
				}
				// 打乱技能
				Collections.shuffle(skillList);
				// 遍历技能
				Iterator<SolderSkill> it = skillList.iterator();
				// Only the first maxSolderSkill + 1 shuffled entries are examined. Each one is
				// dropped when nextInt(100) falls in 31..99 (69 of 100 values), and later entries
				// are kept. Example: maxSolderSkill 4 and 8 pooled skills: entries 1-5 each face
				// the roll, entries 6-8 stay; past maxSolderSkill the rest is then cut off.
				int count = 0;
				while (it.hasNext() && count <= Settings.I.maxSolderSkill) {
					it.next();
					if (SolderPlugin.rd.nextInt(100) > 30) {
						it.remove(); // 删除掉了
					}
					count++;
				}
				// After the roll the list is cut to maxSolderSkill entries. Example:
				// maxSolderSkill 4, 8 pooled, 2 of the first 5 dropped, leaves 6, and the first 4
				// are kept.
				skillList = skillList.subList(0, Math.min(skillList.size(), Settings.I.maxSolderSkill));
				// The array always has maxSolderSkill slots; kept skills fill it from index 0, and
				// the rest stay null.
				SolderSkill[] ss = new SolderSkill[Settings.I.maxSolderSkill];
				for (int i = 0; i < skillList.size(); i++) {
					ss[i] = skillList.get(i);
				}
				zs.setSkills(ss);
				if (zs.getEmaki() == null) {
					SolderPlugin.clientHandler.sendTip(p, "化生失败,联系管理员", true);
					p.closeInventory();
					return;
				}
				// Both scroll slots are cleared before the new scroll is given, so closing the
				// screen does not hand the old scrolls back.
				inv.setItem(0, null);
				inv.setItem(1, null);
				p.getInventory().addItem(zs.getEmaki());
				SolderPlugin.clientHandler.sendTip(p, "化生成功", true);
				p.sendMessage("§c[系统]§a化生成功,新的绘卷再你的背包里.新绘卷技能数量已变为§e§l" + skillList.size());
				// Lists each skill the new scroll carries with its level.
				for (SolderSkill s : skillList) {
					p.sendMessage("§b§l" + s.getSkillName() + " §8[§e§l" + s.getLevel() + "§8]");
				}
			}
		}
		// Screen 4 teaches the skill book in slot 0 to the soldier named by the uuid.
		if (e.getInventoryId() == 4) {
			Player p = e.getPlayer();
			Inventory inv = e.getTopInventory();
			Solder solder = SolderPlugin.instance.solderManager.getSolderByUUID(p,
					e.getExtendData().get("uuid").getAsString());
			if (solder == null) {
				SolderPlugin.clientHandler.sendTip(p, "英灵不存在", true);
				return;
			}
			if (inv.getItem(0) == null) {
				SolderPlugin.clientHandler.sendTip(p, "请放入英灵技能书", true);
				return;
			}
			ItemStack item = inv.getItem(0);
			ItemMeta meta = item.getItemMeta();
			if (!meta.hasLore()) {
				SolderPlugin.clientHandler.sendTip(p, "请放入英灵技能书", true);
				return;
			}
			List<String> lore = meta.getLore();
			SolderSkill ss = SolderPlugin.instance.solderManager.getSkillByBook(lore);
			if (ss == null) {
				SolderPlugin.clientHandler.sendTip(p, "请放入英灵技能书", true);
				return;
			}
			// Only an exact match of skill name and level is refused, so the same skill at another
			// level can still be learned.
			for (int i = 0; i < solder.getSkills().length; i++) {
				if (solder.getSkills()[i] != null) {
					if (solder.getSkills()[i].getSkillName().equals(ss.getSkillName())) {
						if (solder.getSkills()[i].getLevel() == ss.getLevel()) {
							SolderPlugin.clientHandler.sendTip(p, "已经学习过这个技能", true);
							return;
						}
					}
				}
			}
			// The book is consumed before learnSkill runs.
			if (inv.getItem(0).getAmount() > 1) {
				inv.getItem(0).setAmount(inv.getItem(0).getAmount() - 1);
			} else {
				inv.removeItem(inv.getItem(0));
			}
			solder.learnSkill(ss);
			SolderPlugin.clientHandler.sendTip(p, "学习技能书成功!", true);
		}
	}

	/**
	 * Returns the mob type from an egg whose lore has exactly two lines and whose first line
	 * starts with the type prefix; replaceAll then strips every occurrence of that prefix, leaving
	 * the type name. Any other shape yields null.
	 */
	private String getMobName(ItemStack item) {
		ItemMeta meta = item.getItemMeta();
		if (!meta.hasLore()) {
			return null;
		}
		List<String> lore = meta.getLore();
		if (lore.size() != 2) {
			return null;
		}
		if (!lore.get(0).startsWith("§c§l英灵类型:§e§l")) {
			return null;
		}
		return lore.get(0).replaceAll("§c§l英灵类型:§e§l", "");
	}

	// 为英灵穿戴装备
	public void setEquipment(Player p, Solder solder, Inventory inv) {
		// Empty and rejected slots stay null in the five-entry array passed to the soldier.
		ItemStack[] items = new ItemStack[5];
		for (int i = 0; i < 5; i++) {
			if (inv.getContents()[i] != null) {
				ItemStack item = inv.getContents()[i];
				switch (i) {
				case 0:// 头盔
					if (item.getTypeId() == 298 || item.getTypeId() == 302 || item.getTypeId() == 306
							|| item.getTypeId() == 310 || item.getTypeId() == 314) {
						if (isSolderArmor(item)) {
							items[i] = item;
						} else {
							p.getInventory().addItem(item);
							p.sendMessage("§c[系统]§a英灵头盔不合法!");
						}
					} else {
						p.getInventory().addItem(item);
						p.sendMessage("§c[系统]§a英灵头盔不合法!");
					}
					break;
				case 1:// 胸甲
					if (item.getTypeId() == 299 || item.getTypeId() == 303 || item.getTypeId() == 307
							|| item.getTypeId() == 311 || item.getTypeId() == 315) {
						if (isSolderArmor(item)) {
							items[i] = item;
						} else {
							p.getInventory().addItem(item);
							p.sendMessage("§c[系统]§a英灵胸甲不合法!");
						}
					} else {
						p.getInventory().addItem(item);
						p.sendMessage("§c[系统]§a英灵胸甲不合法!");
					}
					break;
				case 2:// 裤子
					if (item.getTypeId() == 300 || item.getTypeId() == 304 || item.getTypeId() == 308
							|| item.getTypeId() == 312 || item.getTypeId() == 316) {
						if (isSolderArmor(item)) {
							items[i] = item;
						} else {
							p.getInventory().addItem(item);
							p.sendMessage("§c[系统]§a英灵裤子不合法!");
						}
					} else {
						p.getInventory().addItem(item);
						p.sendMessage("§c[系统]§a英灵裤子不合法!");
					}
					break;
				case 3:// 靴子
					if (item.getTypeId() == 301 || item.getTypeId() == 305 || item.getTypeId() == 309
							|| item.getTypeId() == 313 || item.getTypeId() == 317) {
						if (isSolderArmor(item)) {
							items[i] = item;
						} else {
							p.getInventory().addItem(item);
							p.sendMessage("§c[系统]§a英灵靴子不合法!");
						}
					} else {
						p.getInventory().addItem(item);
						p.sendMessage("§c[系统]§a英灵靴子不合法!");
					}
					break;
				case 4:// 武器
					if ((item.getTypeId() == 267 || item.getTypeId() == 268 || item.getTypeId() == 272
							|| item.getTypeId() == 276 || item.getTypeId() == 283)) {
						if (isSolderArmor(item)) {
							items[i] = item;
						} else {
							p.getInventory().addItem(item);
							p.sendMessage("§c[系统]§a英灵武器不合法!");
						}
					} else {
						p.getInventory().addItem(item);
						p.sendMessage("§c[系统]§a英灵武器不合法!");
					}
					break;

				default:
					break;
				}
			}
		}
		solder.setEquipment(items);
		p.sendMessage("§c[系统]§a英灵装备穿戴完成");
	}

	/**
	 * Looks only at the first lore line; if it contains the given text, one unit is taken from the
	 * stack itself, or the whole stack is removed when it is the last unit. Returns false and
	 * changes nothing otherwise.
	 */
	private boolean costItem(Inventory inv, ItemStack item, String lore) {
		boolean hasItem = false;
		ItemMeta meta = item.getItemMeta();
		if (meta.hasLore()) {
			if (meta.getLore().get(0).contains(lore)) {
				if (item.getAmount() > 1) {
					item.setAmount(item.getAmount() - 1);
				} else {
					inv.removeItem(item);
				}
				hasItem = true;
			}
		}
		return hasItem;
	}

	/**
	 * Same first-line lore test as costItem, against the configured soldier-armor text, but it
	 * consumes nothing.
	 */
	private boolean isSolderArmor(ItemStack item) {
		ItemMeta meta = item.getItemMeta();
		if (!meta.hasLore()) {
			return false;
		}
		if (!meta.getLore().get(0).contains(Settings.I.solderCanArmorItemLore)) {
			return false;
		}
		return true;
	}
}
