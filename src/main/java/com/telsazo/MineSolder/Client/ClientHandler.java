/*
 * Receives JSON messages from a client and acts on one player's soldiers: listing them, spawning
 * or resting them, toggling pickup, renaming, changing state, allotting points, rerolling an
 * attribute for an item, adding life for an item and opening inventories. handler tests each known
 * key in turn against the same object, so one message can run several actions, but a failed check
 * in any branch returns and skips every later key. Soldiers come from plugin.solderManager and
 * limits from Settings.I. Tips, details and lists go out through sendData, which wraps them under
 * a "Soldier" key and sends them through MessageHub only while that plugin is enabled.
 */
package com.telsazo.MineSolder.Client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telsazo.MessageHub.Message.AbstractClientMessageHandler;
import com.telsazo.MessageHub.MessageHub;
import com.telsazo.MineSolder.Config.Settings;
import com.telsazo.MineSolder.Data.Solder.Solder;
import com.telsazo.MineSolder.Data.Solder.SolderAllot;
import com.telsazo.MineSolder.Data.Solder.SolderAttribute;
import com.telsazo.MineSolder.Data.Solder.SolderState;
import com.telsazo.MineSolder.Dialogue.SolderGUI;
import com.telsazo.MineSolder.SolderPlugin;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Extends the MessageHub client handler base; handler is the callback for messages on the
 * sub-channel passed to the constructor.
 */
public class ClientHandler extends AbstractClientMessageHandler {

    /**
     * Kept for access to solderManager and rd; some branches reach the same manager through
     * SolderPlugin.instance instead.
     */
    private SolderPlugin plugin;

    /**
     * subChannel is handed to the base class; SolderPlugin passes "Soldier", the same key sendData
     * wraps replies in.
     */
    public ClientHandler(SolderPlugin plugin, String subChannel){
        super(plugin, subChannel);
        this.plugin = plugin;
    }

    @Override
    public void handler(Player p, JsonObject json) {
        // Replies with {"allSoldier": {"list": [...], "max": n}}, where each entry is a flat
        // summary and max is the carry limit solderManager gives for this player.
        if (json.has("getAllSoldier")) {
            List<Solder> solders = plugin.solderManager.getAllSolder(p);
            JsonArray array = new JsonArray();
            for (Solder solder : solders) {
                JsonObject sj = new JsonObject();
                sj.addProperty("uuid", solder.getUuid().toString());//uuid
                sj.addProperty("name", solder.getSolderName());//名称
                sj.addProperty("dead", solder.isDead());//是否死亡
                // spawned is true while an active mob exists, the same test setFight uses to
                // choose between spawning and resting.
                sj.addProperty("spawned", solder.getActiveMob()!=null);//是否已经出战
                sj.addProperty("state", solder.getState().toString());//战斗状态
                sj.addProperty("health", solder.getHealth());//生命值
                sj.addProperty("maxHealth", solder.getMaxHealth());//最大生命值
                array.add(sj);
            }
            JsonObject lj = new JsonObject();
            lj.add("list", array);
            lj.addProperty("max", SolderPlugin.instance.solderManager.getMaxCarrySolderNum(p));
            JsonObject send = new JsonObject();
            send.add("allSoldier", lj);
            sendData(p, send);
        }

        // Spawns the soldier when it has no active mob and rests it otherwise.
        if (json.has("setFight")) {
            JsonObject j1 = json.get("setFight").getAsJsonObject();
            String uuid = j1.get("uuid").getAsString();
            boolean fight = j1.get("fight").getAsBoolean();
            List<Solder> list = plugin.solderManager.getAllSolder(p);
            Solder solder = null;
            // Matches the UUID text case-insensitively over the player's own list, so only
            // soldiers owned by p can be found.
            for (Solder s : list) {
                if (s.getUuid().toString().equalsIgnoreCase(uuid)) {
                    solder = s;
                    break;
                }
            }
            if (solder == null) {
                sendTip(p, "该英灵不存在!", true);
                return;
            }
            if (solder.getActiveMob() == null) {//刷出该英灵
                // Spawn checks run in order: the fight cap counts soldiers already active for p,
                // then life must be above 0, then the soldier must not be dead; the first failing
                // check sends its tip and ends the message. Example: with maxFightSolder 2 and two
                // active, a third request is refused before life is looked at.
                if (SolderPlugin.instance.solderManager.getActiveSolder(p).size() >= Settings.I.maxFightSolder) {
                    sendTip(p, "已经达到最大出战数量:" + Settings.I.maxFightSolder, true);
                    return;
                }
                if (solder.getLife() <= 0) {
                    sendTip(p, "英灵寿命已经为0", true);
                    return;
                }
                if (solder.isDead()) {
                    sendTip(p, "英灵" + solder.getSolderName() + "已经死亡,请先复活!", false);
                    return;
                }
                solder.spawn();//召唤
                sendTip(p, "英灵" + solder.getSolderName() + "已经出战!", false);
            } else {
                // Rests the soldier by destroying its active mob, which makes the next setFight
                // spawn it again.
                solder.destroy(false);
                sendTip(p, "英灵" + solder.getSolderName() + "已经休息", false);
            }
        }
        // Flips the pickup flag; the request carries only the UUID, so sending it twice restores
        // the first setting.
        if (json.has("setPickup")) {
            JsonObject j1 = json.get("setPickup").getAsJsonObject();
            String uuid = j1.get("uuid").getAsString();
            Solder solder = plugin.solderManager.getSolderByUUID(p, uuid);
            if (solder == null) {
                sendTip(p, "该英灵不存在!", true);
                return;
            }
            if (solder.isPickupItem()) {
                solder.setPickupItem(false);
                sendTip(p, "自动拾取已关闭", true);
            } else {
                solder.setPickupItem(true);
                sendTip(p, "自动拾取已开启", true);
            }
        }
        // Looks the soldier up by UUID through the manager and answers with the full detail
        // message.
        if (json.has("getDetail")) {
            JsonObject j1 = json.get("getDetail").getAsJsonObject();
            String uuid = j1.get("uuid").getAsString();
            Solder solder = plugin.solderManager.getSolderByUUID(p, uuid);
            if (solder == null) {
                sendTip(p, "该英灵不存在!", true);
                return;
            }
            sendDetail(p, solder, true);
        }
        // Names of 2 to 6 characters are accepted; anything else returns with no tip and no reply.
        // Length counts UTF-16 chars.
        if (json.has("rename")) {
            JsonObject j1 = json.get("rename").getAsJsonObject();
            String uuid = j1.get("uuid").getAsString();
            Solder solder = plugin.solderManager.getSolderByUUID(p, uuid);
            if (solder == null) {
                sendTip(p, "该英灵不存在!", true);
                return;
            }
            String name = j1.get("name").getAsString();
            if (name.length() < 2 || name.length() > 6) {
                return;
            }
            solder.setSolderName(name);
            sendDetail(p, solder, true);
        }
        if (json.has("changeState")) {
            JsonObject j1 = json.get("changeState").getAsJsonObject();
            String uuid = j1.get("uuid").getAsString();
            Solder solder = plugin.solderManager.getSolderByUUID(p, uuid);
            if (solder == null) {
                sendTip(p, "该英灵不存在!", true);
                return;
            }
            // valueOf needs the exact enum constant name; any other text throws
            // IllegalArgumentException and the state is left unchanged.
            SolderState ss = SolderState.valueOf(j1.get("state").getAsString());
            solder.setState(ss);
            sendDetail(p, solder, true);
        }
        if (json.has("changeAllot")) {
            JsonObject j1 = json.get("changeAllot").getAsJsonObject();
            String uuid = j1.get("uuid").getAsString();
            Solder solder = plugin.solderManager.getSolderByUUID(p, uuid);
            if (solder == null) {
                sendTip(p, "该英灵不存在!", true);
                return;
            }
            JsonObject j2 = j1.get("allot").getAsJsonObject();
            // The client sends the full new allot rather than a change, so isLegalAllot compares
            // it with the current one.
            SolderAllot nsa = new SolderAllot(j2);
            // The new allot replaces the old one only when isLegalAllot returns true.
            if (!isLegalAllot(solder, nsa)) {
                sendTip(p, "不合法的属性!", true);
                return;
            }
            solder.setAllot(nsa);
            sendDetail(p, solder, true);
        }

        if (json.has("changeAttribute")) {//消耗
            JsonObject j1 = json.get("changeAttribute").getAsJsonObject();
            String uuid = j1.get("uuid").getAsString();
            Solder solder = plugin.solderManager.getSolderByUUID(p, uuid);
            if (solder == null) {
                sendTip(p, "该英灵不存在!", true);
                return;
            }
            // Slots run 0 to 6, the seven cases of getAttributeString; out-of-range slots return
            // silently.
            int slot = j1.get("slot").getAsInt();
            if (slot < 0 || slot > 6) {
                return;
            }
            // Rerolls are refused while the soldier is spawned and once the slot's fraction has
            // reached 1, both before any item is taken.
            if (solder.getActiveMob() != null) {
                sendTip(p, "请先收回英灵!", true);
                return;
            }
            if (solder.getAttribute().getIndexAttributePoint(slot) >= 1) {
                sendTip(p, "该资质已达上限!", true);
                return;
            }
            SolderAttribute sa = solder.getAttribute();
            // The reroll item is consumed only after every refusal check, so a failed precondition
            // never costs an item.
            if (!costAttributeItem(p)) {
                sendTip(p, "你背包内没有炼骨符!", true);
                return;
            }
            // The point is stored as a fraction of the slot maximum; current is the absolute
            // value. Example: fraction 0.5 with max 100 gives current 50.
            float cp = sa.getIndexAttributePoint(slot);
            int max = sa.getIndexAttributeMax(slot);
            double current = cp * max;
            double raw = current;
            // solderAttributeChangeRange is a percent of the current value. Example: current 50
            // and range 20 give rm 10, so r falls in [0, 10); when current is 0, Math.max keeps
            // the bound at 1 and r stays below 1.
            double rm = current * (Settings.I.solderAttributeChangeRange / 100.0);
            double r = plugin.rd.nextInt(Math.max(1, (int) rm)) + plugin.rd.nextDouble();
            // One roll in five turns into a loss of a fifth of r. For example, r = 8 becomes -1.6.
            if (plugin.rd.nextInt(5) == 0) {//20%
                r = -r * 0.2;
            }
            // The result is clamped to [0, max] before being stored back as a fraction. Example:
            // current 95, max 100 and r 8 give 100, fraction 1.0, after which the slot counts as
            // full.
            if (current + r < 0) {
                current = 0;
            } else if (current + r > max) {
                current = max;
            } else {
                current = current + r;
            }
            sa.setIndexAttributePoint(slot, (float) (current / max));
            JsonObject r1 = new JsonObject();
            r1.addProperty("uuid", solder.getUuid().toString());
            r1.addProperty("soldierName", solder.getSolderName());
            r1.addProperty("attName", getAttributeString(slot));
            // raw and now are truncated to int for the client, so a gain below 1 can show the same
            // number on both sides.
            r1.addProperty("raw", (int) raw);
            r1.addProperty("now", (int) (sa.getIndexAttributePoint(slot) * sa.getIndexAttributeMax(slot)));
            JsonObject r2 = new JsonObject();
            r2.add("changeAttribute", r1);
            sendData(p, r2);
        }

        if (json.has("addLife")) {//消耗
            JsonObject j1 = json.get("addLife").getAsJsonObject();
            String uuid = j1.get("uuid").getAsString();
            Solder solder = plugin.solderManager.getSolderByUUID(p, uuid);
            if (solder == null) {
                sendTip(p, "该英灵不存在!", true);
                return;
            }
            // Only the starting life is checked against the cap and the sum is stored as is; life
            // 95 with cap 100 and perItemAddLife 10 ends at 105.
            if (solder.getLife() >= Settings.I.maxSolderLife) {
                sendTip(p, "已达最大寿命", true);
                return;
            }
            // The item is consumed only after the cap check passes.
            if (!costLifeItem(p)) {
                sendTip(p, "你背包里没有增寿丹!", true);
                return;
            }
            solder.setLife(solder.getLife() + Settings.I.perItemAddLife);
            sendDetail(p, solder, true);
            sendTip(p, "已经增加寿命§b§l" + Settings.I.perItemAddLife, true);
        }
        // Opens the server-side GUI for this soldier through SolderGUI instead of sending a client
        // message.
        if (json.has("openInv")) {
            JsonObject j1 = json.get("openInv").getAsJsonObject();
            String uuid = j1.get("uuid").getAsString();
            Solder solder = plugin.solderManager.getSolderByUUID(p, uuid);
            if (solder == null) {
                sendTip(p, "该英灵不存在!", true);
                return;
            }
            SolderGUI.openPerSolderInv(p, solder);
        }
        if (json.has("showArmor")) {
            JsonObject j1 = json.get("showArmor").getAsJsonObject();
            String uuid = j1.get("uuid").getAsString();
            Solder solder = plugin.solderManager.getSolderByUUID(p, uuid);
            if (solder == null) {
                sendTip(p, "该英灵不存在!", true);
                return;
            }
            JsonObject j2 = new JsonObject();
            j2.addProperty("uuid", solder.getUuid().toString());
            j2.addProperty("soldierName", solder.getSolderName());
            // entityId is -1 while the soldier has no active mob, otherwise the Bukkit entity id
            // of that mob, as in sendDetail.
            j2.addProperty("entityId", solder.getActiveMob()==null?-1:solder.getActiveMob().getEntity().getBukkitEntity().getEntityId());
            MessageHub.openClientCustomInventory(p, 0, "英灵装备", solder.getEquipment(), j2);
        }
        if(json.has("showOther")){
            JsonObject j1 = json.get("showOther").getAsJsonObject();
            String uuid = j1.get("uuid").getAsString();
            Solder solder = plugin.solderManager.getSolderByUUID(p, uuid);
            if (solder == null) {
                sendTip(p, "该英灵不存在!", true);
                return;
            }
            JsonObject j2 = new JsonObject();
            j2.addProperty("uuid", solder.getUuid().toString());
            j2.addProperty("soldierName", solder.getSolderName());
            MessageHub.openClientCustomInventory(p, 1, "其他选项", null, j2);
        }
        if(json.has("showLearnSkill")){
            JsonObject j1 = json.get("showLearnSkill").getAsJsonObject();
            String uuid = j1.get("uuid").getAsString();
            Solder solder = plugin.solderManager.getSolderByUUID(p, uuid);
            if (solder == null) {
                sendTip(p, "该英灵不存在!", true);
                return;
            }
            JsonObject j2 = new JsonObject();
            j2.addProperty("uuid", solder.getUuid().toString());
            j2.addProperty("soldierName", solder.getSolderName());
            MessageHub.openClientCustomInventory(p, 4, "技能书学习", null, j2);
        }
    }

    /**
     * Scans the player's slots in order and takes one item from the first stack whose first lore
     * line contains addLifeNeedItemLore; returns false, taking nothing, when no stack matches.
     * Lore lines after the first are not checked.
     */
    private boolean costLifeItem(Player p) {
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null && inv.getItem(i).getType() != Material.AIR) {
                ItemStack item = inv.getItem(i);
                if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
                    ItemMeta meta = item.getItemMeta();
                    if (meta.getLore().get(0).contains(Settings.I.addLifeNeedItemLore)) {
                        // A stack of one is removed rather than set to amount 0.
                        if (item.getAmount() > 1) {
                            item.setAmount(item.getAmount() - 1);
                        } else {
                            inv.removeItem(item);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan as costLifeItem, matching solderAttributeChangeItemLore instead.
     */
    private boolean costAttributeItem(Player p) {
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null && inv.getItem(i).getType() != Material.AIR) {
                ItemStack item = inv.getItem(i);
                if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
                    ItemMeta meta = item.getItemMeta();
                    if (meta.getLore().get(0).contains(Settings.I.solderAttributeChangeItemLore)) {
                        if (item.getAmount() > 1) {
                            item.setAmount(item.getAmount() - 1);
                        } else {
                            inv.removeItem(item);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps a changeAttribute slot to the label sent as attName; slot 0 and any value outside 1 to
     * 6 fall to the default label.
     */
    private String getAttributeString(int index) {
        switch (index) {
            case 1:
                return "魔法上限";
            case 2:
                return "物理攻击";
            case 3:
                return "魔法攻击";
            case 4:
                return "物理防御";
            case 5:
                return "魔法防御";
            case 6:
                return "成长值";
            default:
                return "生命上限";
        }
    }

    /**
     * Sends {"soldierData": {"entityId", "data", "canModify"}} for one soldier; data holds stats,
     * equipment, non-null skills, attribute, state, allot and the free points from getCanAllot.
     * Every handler branch passes canModify true.
     */
    public void sendDetail(Player p, Solder solder, boolean canModify) {
        JsonObject js = new JsonObject();
        int eid = -1;
        if (solder.getActiveMob() != null) {
            eid = solder.getActiveMob().getEntity().getBukkitEntity().getEntityId();
        }
        js.addProperty("entityId", eid);

        JsonObject data = new JsonObject();
        data.addProperty("uuid", solder.getUuid().toString());
        data.addProperty("name", solder.getSolderName());
        data.addProperty("mobName", solder.getMobName());
        data.addProperty("mythicMob", solder.getMythicMob());
        data.addProperty("life", solder.getLife());
        data.addProperty("level", solder.getLevel());
        data.addProperty("needPlayerLevel", solder.getNeedPlayerLevel());
        data.addProperty("needExp", solder.getLevelUpNeedExp());
        data.addProperty("exp", solder.getExp());
        data.addProperty("health", solder.getHealth());
        data.addProperty("maxHealth", solder.getMaxHealth());
        data.addProperty("magic", solder.getMagic());
        data.addProperty("maxMagic", solder.getMaxMagic());
        data.addProperty("pAttack", solder.getPAttack());
        data.addProperty("mAttack", solder.getMAttack());
        data.addProperty("pDefense", solder.getPDefense());
        data.addProperty("mDefense", solder.getMDefense());
        data.addProperty("speed", solder.getSpeed());
        data.add("equipment", solder.getEquipmentJson());
        JsonArray skill = new JsonArray();
        // Null skill slots are skipped, so the array holds only filled slots and positions can
        // shift.
        for (int i = 0; i < solder.getSkills().length; i++) {
            if (solder.getSkills()[i] != null) {
                skill.add(solder.getSkills()[i].toJson());
            }
        }
        data.add("skill", skill);
        data.add("attribute", solder.getAttribute().toJson());
        data.addProperty("state", solder.getState().toString());
        SolderAllot sa = solder.getAllot();
        data.add("allot", sa.toJson());
        data.addProperty("canAllot", getCanAllot(solder));
        data.addProperty("attackOtherPlayer", solder.isAttackOtherPlayer());
        data.addProperty("pickupItem", solder.isPickupItem());
        data.addProperty("dead", solder.isDead());
        data.addProperty("invisible", solder.isInvisible());
        data.addProperty("autoSpawn", solder.isAutoSpawn());
        //end data


        js.add("data", data);
        js.addProperty("canModify", canModify);
        JsonObject send = new JsonObject();
        send.add("soldierData", js);
        sendData(p, send);
    }

    /**
     * A proposed allot passes only if isPositive holds, the increase over the current total is
     * within getCanAllot, and isLessThan against the current allot is false. Example: current
     * total 20, proposal 25 and 4 free points give an increase of 5, which is refused.
     */
    private boolean isLegalAllot(Solder solder, SolderAllot b) {
        if (!b.isPositive()) {
            return false;
        }
        SolderAllot a = solder.getAllot();
        int can = b.getAllAllot() - a.getAllAllot();
        if (can > getCanAllot(solder)) {
            return false;
        }
        if (b.isLessThan(a)) {
            return false;
        }
        return true;
    }

    /**
     * Free points are level × perLevelSolderPoint minus the current total less 6 per level after
     * the first, floored at 0. Example: level 3, 5 per level, total 20 gives 15 − (20 − 12) = 7.
     */
    private int getCanAllot(Solder solder) {
        SolderAllot sa = solder.getAllot();
        int allPoint = solder.getLevel() * Settings.I.perLevelSolderPoint;
        int allot = sa.getAllAllot();
        int canAllot = allPoint - (allot - (solder.getLevel() - 1) * 6);
        if (canAllot < 0) {
            canAllot = 0;
        }
        return canAllot;
    }

    /**
     * returnGui is sent to the client with the tip text.
     */
    public void sendTip(Player p, String tip, boolean returnGui) {
        JsonObject job = new JsonObject();
        job.addProperty("tip", tip);
        job.addProperty("returnGui", returnGui);
        sendData(p, job);
    }
    public void sendData(Player p, JsonObject job){
        // When MessageHub is not enabled nothing is sent and no error is raised.
        if(!Bukkit.getPluginManager().isPluginEnabled("MessageHub")){
            return;
        }
        JsonObject json = new JsonObject();
        json.add("Soldier", job);
        MessageHub.sendClientMessage(p, json);
    }
}
