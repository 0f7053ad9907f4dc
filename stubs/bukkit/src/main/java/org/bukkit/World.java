// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.entity.Entity;

/** The one world of the stand-in server: it holds the entities and moves navigating mobs each tick. */
public class World {
    private final String name;
    private final boolean pvp = true;
    private final List<CraftEntity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public boolean getPVP() { return pvp; }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public void addEntity(CraftEntity e) { entities.add(e); }

    public void removeEntity(CraftEntity e) { entities.remove(e); }

    public void tick() {
        for (CraftEntity e : new ArrayList<>(entities)) {
            e.tick();
        }
    }
}
