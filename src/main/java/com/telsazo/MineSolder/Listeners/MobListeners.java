/*
 * Bukkit listeners that apply Solder rules to mob combat. Solder entities take no fall damage, and
 * a Solder's death is reported to its owner. Every damage-by-entity event tags the victim with the
 * last Solder that hit it, and the death handler reads that tag to give that Solder experience.
 * The lowest-priority damage handler replaces vanilla damage with the Solder's attack and defense
 * stats, and it cancels hits between a Solder and its owner in both directions.
 */
package com.telsazo.MineSolder.Listeners;

import com.telsazo.MineSolder.Config.Settings;
import com.telsazo.MineSolder.Data.Solder.Solder;
import com.telsazo.MineSolder.SolderPlugin;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * 监听控制类
 * 处理怪物攻击和死亡
 */
public class MobListeners implements Listener {
    /**
     * Plugin instance whose solderManager maps living entities to Solder objects; every handler
     * looks Solders up through it.
     */
    SolderPlugin inst;

    public MobListeners(SolderPlugin main) {
        this.inst = main;
    }

    /**
     * 英灵免疫摔落伤害
     */
    @EventHandler
    public void damage(EntityDamageEvent e){
        // Only fall damage is affected, and only for entities the manager knows as Solders; any
        // other cause or entity keeps its damage.
        if(e.getCause() != EntityDamageEvent.DamageCause.FALL){
            return;
        }
        if(!(e.getEntity() instanceof LivingEntity)){
            return;
        }
        LivingEntity le = (LivingEntity) e.getEntity();
        Solder solder = inst.solderManager.getSolder(le);
        if(solder == null){
            return;
        }
        e.setCancelled(true);
    }

    /**
     * 怪物死亡时
     */
    @EventHandler
    public void death(EntityDeathEvent e){
        LivingEntity le = e.getEntity();
        Solder solder = inst.solderManager.getSolder(le);
        // A dying Solder records its death and tells its owner the life cost from Settings and the
        // life left afterwards.
        if(solder != null){
            solder.death();
            solder.sendOwnerMsg("§c[系统]§a你的英灵§e§l"
                    + solder.getSolderName()
                    + "§a已经阵亡,消耗寿命§c§l"
                    + Settings.I.perDeathCostLife
                    + "§a剩余§b§l"+solder.getLife());
        }
        // The tag names the last Solder to hit this entity, so that Solder gets the experience,
        // even when the dying entity is itself a Solder.
        if(le.hasMetadata("damageBySolder")){
            solder = (Solder) le.getMetadata("damageBySolder").get(0).value();
            solder.addExp(le);
        }
    }

    /**
     * 攻击被标记为英灵对象处理
     */
    @EventHandler
    public void damageBySolder(EntityDamageByEntityEvent e){
        if(!(e.getEntity() instanceof LivingEntity)||!(e.getDamager() instanceof LivingEntity)){
            return;
        }
        LivingEntity da = (LivingEntity) e.getDamager();
        LivingEntity en = (LivingEntity) e.getEntity();
        // The tag is cleared on every hit between living entities and set again only when the
        // attacker is a Solder, so a later hit by anything else leaves the kill unrewarded.
        if(en.hasMetadata("damageBySolder")){
            en.removeMetadata("damageBySolder",inst);
        }
        Solder solder = inst.solderManager.getSolder(da);
        if (solder == null) { return;}
        en.setMetadata("damageBySolder",new FixedMetadataValue(inst,solder));
    }

    /**
     * 攻击处理
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void damage(EntityDamageByEntityEvent e){
        if(!(e.getEntity() instanceof LivingEntity)||!(e.getDamager() instanceof LivingEntity)){
            return;
        }
        LivingEntity da = (LivingEntity) e.getDamager();
        LivingEntity en = (LivingEntity) e.getEntity();
        // A Solder's hit deals its physical attack instead of the vanilla damage, except on its
        // own owner, where the event is cancelled.
        if(inst.solderManager.getSolder(da) != null){
            Solder sd = inst.solderManager.getSolder(da);
            if (en instanceof Player) {
                Player p = (Player) en;
                if (sd.isOwner(p)) {
                    e.setCancelled(true);
                    return;
                }
            }
            e.setDamage(sd.getPAttack());
        }

        if (inst.solderManager.getSolder(en) != null) {
            Solder se = inst.solderManager.getSolder(en);
            if (da instanceof Player) {
                Player p = (Player) da;
                if (se.isOwner(p)) {
                    e.setCancelled(true);
                    return;
                }
            }
            se.castSkill(false);
            // Defense is subtracted after any attack override, so a Solder with attack 12 hitting
            // a Solder with defense 5 deals 7; damage at or below defense becomes 0 and the hit is
            // cancelled.
            double damage = (e.getDamage() - se.getPDefense());
            if (damage <= 0) {
                damage = 0f;
            }
            if (damage == 0) {
                e.setCancelled(true);
                return;
            }
            // The Solder's own health drops by the damage, and the entity goes back to its health
            // before the hit, so the event takes the damage off once (and kills it at 0).
            double health = se.getHealth();
            se.setHealth(health - damage);
            en.setHealth(health);
            e.setDamage(damage);
        }
    }
}
