/*
 * Bukkit listeners for the player side of Solders. Player data is loaded and Solders are
 * auto-spawned on join, then destroyed and saved on quit, and active Solders follow their owner
 * whenever the owner's position changes. An empty-hand right-click on one's own Solder opens its
 * GUI, and right-clicking a Solder book or a lore-tagged item opens a client inventory through
 * MessageHub. Combat hits feed the threat tables of the owner's active Solders. Entries in
 * changeNameMap make the chat handler take a player's next chat line as a Solder's new name.
 */
package com.telsazo.MineSolder.Listeners;

import com.google.gson.JsonObject;
import com.telsazo.MessageHub.MessageHub;
import com.telsazo.MineSolder.Config.Settings;
import com.telsazo.MineSolder.Data.Solder.Solder;
import com.telsazo.MineSolder.Dialogue.SolderGUI;
import com.telsazo.MineSolder.SQL.SQLQuery;
import com.telsazo.MineSolder.SolderPlugin;

import io.lumine.xikage.mythicmobs.adapters.bukkit.BukkitAdapter;
import io.lumine.xikage.mythicmobs.mobs.ActiveMob;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerListeners implements Listener{
    SolderPlugin inst;
    /**
     * Keyed by player name, not UUID; an entry stays until a rename succeeds, so a too-long name
     * or a dead Solder leaves it in place for the next chat line.
     */
    public static Map<String,Solder> changeNameMap = new HashMap<>();
    public PlayerListeners(SolderPlugin main){
        this.inst = main;
    }
    /**
     * 玩家上线加载数据
     */
    @EventHandler
    public void join(PlayerJoinEvent e){
        Player p = e.getPlayer();
        // The data load is called before autoSpawn, and quit uses the reverse order, destroying
        // Solders before saving data.
        SQLQuery.getPlayerData(p);
        inst.solderManager.autoSpawn(p);
    }

    /**
     * 玩家点击自己的英灵
     */
    @EventHandler
    public void interact(PlayerInteractEntityEvent e){
        if(!(e.getRightClicked() instanceof LivingEntity)){
            return;
        }
        Player p = e.getPlayer();
        // Only empty-hand clicks count, so right-clicking a Solder while holding an item keeps the
        // normal interaction; the GUI then opens only for the Solder's owner.
        if(p.getInventory().getItemInHand() != null && p.getInventory().getItemInHand().getType() != Material.AIR){
            return;
        }
        LivingEntity le = (LivingEntity) e.getRightClicked();
        Solder solder = inst.solderManager.getSolder(le);
        if(solder == null ){
            return;
        }
        if(!p.getUniqueId().equals(solder.getOwner())){
            return;
        }
        SolderGUI gui = new SolderGUI();
        gui.openPerSolderGUI(p,solder,false);
    }

    /**
     * 玩家关闭游戏
     */
    @EventHandler
    public void quit(PlayerQuitEvent e){
        Player p = e.getPlayer();
        inst.solderManager.destroySolders(p);
        SQLQuery.savePlayerData(p);
    }

    /**
     * 玩家移动
     */
    @EventHandler
    public void move(PlayerMoveEvent e){
        Player p = e.getPlayer();
        List<Solder> list = inst.solderManager.getActiveSolder(p);
        // Players without active Solders are skipped before any location work.
        if (list == null || list.size()==0) {
            return;
        }
        Location from = e.getFrom();
        Location to = e.getTo();
        // Only x, y and z are compared, so turning the head without moving does not trigger
        // followOwner.
        if (to.getX() == from.getX() && to.getY() == from.getY() && to.getZ() == from.getZ()) {
            return;
        }
        for(Solder sd:list){
            sd.followOwner();
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void damage(EntityDamageByEntityEvent e){
        // First case: a player, or an arrow shot by a player, hits a living entity; hitting one's
        // own Solder is cancelled before any threat is added.
        if((e.getDamager() instanceof Player || e.getDamager() instanceof Arrow)
                && e.getEntity() instanceof LivingEntity){
            Player p ;
            if (e.getDamager() instanceof Player){
                p = (Player) e.getDamager();
            }else{
                if(!(((Arrow)e.getDamager()).getShooter() instanceof Player)){
                    return;
                }
                p = (Player) ((Arrow)e.getDamager()).getShooter();
            }
            LivingEntity le = (LivingEntity) e.getEntity();
            if(inst.solderManager.getSolder(le) != null){
                Solder solder = inst.solderManager.getSolder(le);
                if(solder.getOwner().equals(p.getUniqueId())){
                    e.setCancelled(true);
                    return;
                }
            }
        // Each of the attacker's active Solders gains 10 threat toward the entity the owner hit.
        List<Solder> solders = SolderPlugin.instance.solderManager.getActiveSolder(p);
        for(Solder solder : solders){
            ActiveMob.ThreatTable tt = solder.getActiveMob().getThreatTable();
            if(tt != null) {
                tt.threatGain(BukkitAdapter.adapt(le), 10);
            }
        }
    }
        // Second case: a player is hit by a living entity or by an arrow it shot; a player hitting
        // another player runs both cases, so the victim's Solders also gain threat toward the
        // attacker.
        if(e.getEntity() instanceof Player
                && (e.getDamager() instanceof LivingEntity || e.getDamager() instanceof Arrow)){
            Player p = (Player)e.getEntity();
            LivingEntity le;
            if (e.getDamager() instanceof LivingEntity){
                le = (LivingEntity) e.getDamager();
            }else{
                if(!(((Arrow)e.getDamager()).getShooter() instanceof LivingEntity)){
                    return;
                }
                le = (LivingEntity) ((Arrow)e.getDamager()).getShooter();
            }
            List<Solder> solders = SolderPlugin.instance.solderManager.getActiveSolder(p);
            for(Solder solder : solders){
                ActiveMob.ThreatTable tt = solder.getActiveMob().getThreatTable();
                if(tt != null) {
                    // A hit on the owner weighs double the owner's own attacks (20 against 10),
                    // and addPassiveThreat is also given the attacker.
                    tt.threatGain(BukkitAdapter.adapt(le), 20);
                    solder.addPassiveThreat(le);
                }
            }
        }
    }

    /**
     * 玩家右键英灵绘卷或刷怪蛋时打开界面
     */
    @EventHandler
    public void interact(PlayerInteractEvent e){
        Player p = e.getPlayer();
        if(p.getInventory().getItemInHand() == null){
            return;
        }
        // Left clicks and physical actions are ignored.
        if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK){
            ItemStack item = p.getInventory().getItemInHand();
            if(item.getType() == Material.WRITTEN_BOOK){
                BookMeta bm = (BookMeta) item.getItemMeta();
                // A written book opens the inventory only if the manager resolves its BookMeta to
                // a Solder; the click is cancelled so the book does not open as usual.
                Solder solder = SolderPlugin.instance.solderManager.getSolder(bm);
                if(solder == null){
                    return;
                }
                e.setCancelled(true);
                MessageHub.openClientCustomInventory(p,3,"英灵绘卷及化生",null,null);
            }
            // Type id 383 items need exactly two lore lines with the type prefix on the first; the
            // rest of that line is the mob name, so the prefix followed by Zombie gives Zombie.
            if(item.getTypeId()==383){
                ItemMeta meta = item.getItemMeta();
                if(!meta.hasLore()){
                    return;
                }
                List<String> lore = meta.getLore();
                if(lore.size() != 2){
                    return;
                }
                if(!lore.get(0).startsWith("§c§l英灵类型:§e§l")){
                    return;
                }
                String mobName = lore.get(0).replaceAll("§c§l英灵类型:§e§l","");
                //打开制作菜单
                e.setCancelled(true);
                ItemStack[] items = new ItemStack[2];
                // The stack is cloned before the hand is cleared, so the two-slot array sent to
                // the inventory still holds it while the player's hand is empty; the second slot
                // stays null.
                items[0] = item.clone();
                p.getInventory().setItemInMainHand(null);
                JsonObject data = new JsonObject();
                data.addProperty("MobName",mobName);
                MessageHub.openClientCustomInventory(p,2,"生成英灵",items,data);
            }

        }
    }

    @EventHandler
    public void chat(AsyncPlayerChatEvent e){
        Player p  = e.getPlayer();
        if(changeNameMap.containsKey(p.getName())){
            Solder solder = changeNameMap.get(p.getName());
            String msg = e.getMessage();
            // Colour codes written with & are stripped before the length check, so "a&cb" becomes
            // "acb" and counts as 3 characters.
            if(msg.contains("&")){
                msg = msg.replaceAll("&","");
            }
            if(msg.length() > Settings.I.maxSolderNameLeng){
                p.sendMessage("§c[系统]§a英灵名字长度不能超过§e§l"+Settings.I.maxSolderNameLeng);
                return;
            }
            // A dead Solder cannot be renamed; the chat message is not cancelled on these failure
            // paths, so it is still sent as normal chat.
            if (solder.isDead()){
                p.sendMessage("§c[系统]§a英灵已经阵亡,请先复活英灵");
                return;
            }
            p.sendMessage("§c[系统]§a你的英灵§e§l"+solder.getSolderName()+"§a已经改名为§b§l"+msg);
            solder.setSolderName(msg);
            // Only a successful rename hides the chat line and ends the rename mode for that
            // player.
            e.setCancelled(true);
            changeNameMap.remove(p.getName());
        }
    }
}
