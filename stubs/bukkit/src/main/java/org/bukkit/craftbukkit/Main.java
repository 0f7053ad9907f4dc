// Stand-in for CraftBukkit (not the real server): the stand-in server's console, its start.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BiConsumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftMonster;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Reads one step a line from standard input and prints what players are told, what their clients
 * receive and what opens. The server folder is the working directory; 20 ticks run a second.
 */
public class Main {
    private final CraftServer server;
    private final boolean realTime;

    public Main(CraftServer server, boolean realTime) {
        this.server = server;
        this.realTime = realTime;
        verb("join", "join <player> [level]", a -> server.join(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0));
        verb("quit", "quit <player>", a -> server.quit(player(a[1])));
        verb("perm", "perm <player> <permission>", a -> player(a[1]).addPermission(a[2]));
        verb("close", "close <player>", a -> player(a[1]).closeInventory());
        verb("rightclick", "rightclick <player> <entityId>",
                a -> call(new PlayerInteractEntityEvent(player(a[1]), entity(a[2]))));
        verb("use", "use <player> <invSlot>", a -> {
            CraftPlayer p = player(a[1]);
            p.getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
            call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR));
        });
        verb("put", "put <player> <invSlot> <openSlot>", a -> {
            CraftPlayer p = player(a[1]);
            int from = Integer.parseInt(a[2]);
            int to = Integer.parseInt(a[3]);
            ItemStack moved = p.getInventory().getItem(from);
            p.getInventory().setItem(from, open(p).getItem(to));
            open(p).setItem(to, moved);
        });
        verb("take", "take <player> <openSlot>", a -> {
            CraftPlayer p = player(a[1]);
            ItemStack item = open(p).getItem(Integer.parseInt(a[2]));
            open(p).setItem(Integer.parseInt(a[2]), null);
            if (item != null) {
                p.getInventory().addItem(item);
            }
        });
        verb("drop", "drop <player> <invSlot>", a -> {
            CraftPlayer p = player(a[1]);
            ItemStack item = p.getInventory().getItem(Integer.parseInt(a[2]));
            p.getInventory().setItem(Integer.parseInt(a[2]), null);
            server.print("[world] dropped " + new CraftItem(item, p.getLocation()));
        });
        verb("move", "move <player> <x> <y> <z>", a -> {
            CraftPlayer p = player(a[1]);
            Location to = new Location(server.getWorld(), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            if (!call(new PlayerMoveEvent(p, p.getLocation(), to)).isCancelled()) {
                p.teleport(to);
            }
        });
        verb("spawn", "spawn <TYPE> <x> <y> <z>", a -> server.print("[world] spawned " + new CraftMonster(EntityType.valueOf(a[1]),
                new Location(server.getWorld(), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])))));
        verb("hit", "hit <attacker> <victim> [damage] [arrow]", a -> {
            CraftLivingEntity attacker = (CraftLivingEntity) entity(a[1]);
            CraftLivingEntity victim = (CraftLivingEntity) entity(a[2]);
            boolean arrow = a.length > 4 && a[4].equals("arrow");
            // The arrow is made at the attacker's spot only for the event and is removed straight
            // after it, never flying.
            Entity damager = arrow ? new CraftArrow(attacker) : attacker;
            EntityDamageByEntityEvent e = call(new EntityDamageByEntityEvent(damager, victim,
                    arrow ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, a.length > 3 ? Double.parseDouble(a[3]) : 1));
            if (arrow) {
                damager.remove();
            }
            hurt(victim, e);
        });
        verb("fall", "fall <entity> <damage>", a -> {
            CraftLivingEntity victim = (CraftLivingEntity) entity(a[1]);
            hurt(victim, call(new EntityDamageEvent(victim, DamageCause.FALL, Double.parseDouble(a[2]))));
        });
        verb("inv", "inv <player>", a -> {
            CraftPlayer p = player(a[1]);
            print(p.getName() + " inventory", p.getInventory());
            if (p.getOpenInventory() != null) {
                print(p.getName() + " open " + p.getOpenInventory().getTitle(), p.getOpenInventory());
            }
        });
        verb("list", "list", a -> server.getWorld().getEntities().forEach(e -> server.print("[world] " + e)));
        server.addVerb("chat", "chat <player> <text>", (a, line) -> {
            CraftPlayer p = player(a[1]);
            String text = line.split(" +", 3)[2];
            if (!call(new AsyncPlayerChatEvent(p, text)).isCancelled()) {
                // Prints the text as typed, even if a listener changed the event's message, and
                // the event was called on this thread under the server lock; the real server
                // broadcasts the event's own message and format and fires it off the main thread.
                server.print("[chat] <" + p.getName() + "> " + text);
            }
        });
        server.addVerb("cmd", "cmd <player> <command line>", (a, line) -> {
            CraftPlayer p = player(a[1]);
            if (!server.dispatchCommand(p, line.split(" +", 3)[2])) {
                p.sendMessage("Unknown command.");
            }
        });
        server.addVerb("give", "give <player> <MATERIAL> [amount] [lore|lore|...]", (a, line) -> {
            ItemStack item = new ItemStack(Material.valueOf(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
            if (a.length > 4) {
                ItemMeta meta = item.getItemMeta();
                meta.setLore(Arrays.asList(line.split(" +", 5)[4].split("\\|")));
                item.setItemMeta(meta);
            }
            player(a[1]).getInventory().addItem(item);
        });
    }

    private void verb(String name, String usage, java.util.function.Consumer<String[]> run) {
        server.addVerb(name, usage, (a, line) -> run.accept(a));
    }

    private <T extends org.bukkit.event.Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private void hurt(CraftLivingEntity victim, EntityDamageEvent e) {
        if (e.isCancelled()) {
            server.print("[world] hit on " + victim.getEntityId() + " cancelled");
            return;
        }
        victim.damage(e.getDamage());
        server.print("[world] " + victim.getEntityId() + " took " + e.getDamage() + (victim.isDead() ? ", dead" : ", " + victim));
    }

    private void print(String title, Inventory inv) {
        server.print("[" + title + "]");
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) {
                server.print("  " + i + ": " + inv.getItem(i));
            }
        }
    }

    private CraftPlayer player(String name) {
        return server.consolePlayer(name);
    }

    private Inventory open(CraftPlayer p) {
        if (p.getOpenInventory() == null) {
            throw new IllegalArgumentException(p.getName() + " has nothing open");
        }
        return p.getOpenInventory();
    }

    /** A player by name or any entity by id. */
    private Entity entity(String key) {
        if (server.getPlayer(key) != null) {
            return server.getPlayer(key);
        }
        int id = Integer.parseInt(key);
        return server.getWorld().getEntities().stream().filter(e -> e.getEntityId() == id).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entity " + key));
    }

    /** Runs one console line; returns false after "stop". */
    public boolean exec(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        String[] a = line.split(" +");
        if (a[0].equals("stop")) {
            return false;
        }
        if (a[0].equals("wait")) {
            int ticks = Integer.parseInt(a[1]);
            if (!realTime) {
                for (int i = 0; i < ticks; i++) {
                    server.tick();
                }
                return true;
            }
            long until = server.getScheduler().getCurrentTick() + ticks;
            while (server.getScheduler().getCurrentTick() < until) {
                sleep();
            }
            return true;
        }
        BiConsumer<String[], String> run = server.getVerbs().get(a[0]);
        if (run == null) {
            server.print("[console] unknown verb " + a[0] + "; verbs: wait, stop, " + String.join(", ", server.getVerbs().keySet()));
            return true;
        }
        synchronized (server) {
            try {
                run.accept(a, line);
            } catch (IllegalArgumentException | IndexOutOfBoundsException | ClassCastException e) {
                server.print("[console] " + (e.getMessage() == null ? "" : e.getMessage() + "; ") + "usage: " + server.getUsages().get(a[0]));
            }
        }
        return true;
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The arguments are ignored, unlike CraftBukkit's launcher, which parses command-line options;
     * the server folder is always the working directory.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        CraftServer server = CraftServer.start(new File("."));
        Main console = new Main(server, true);
        Thread ticker = new Thread(() -> {
            while (true) {
                // A fixed 50 ms sleep before each tick, so ticks fall behind 20 a second as tick
                // work adds up, unlike the real server, which paces its ticks by the clock.
                sleep();
                synchronized (server) {
                    server.tick();
                }
            }
        }, "Server thread");
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.exec(line)) {
            // one step a line
        }
        synchronized (server) {
            server.stop();
        }
        System.exit(0);
    }
}
