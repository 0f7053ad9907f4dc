// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }
    public void setZ(double z) { this.z = z; }

    /**
     * Worlds are not compared in this stub, unlike Bukkit, which throws IllegalArgumentException
     * for locations in different worlds.
     */
    public double distance(Location o) {
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
    }

    @Override
    public Location clone() {
        Location l = new Location(world, x, y, z);
        l.yaw = yaw;
        return l;
    }

    @Override
    public String toString() { return String.format("%.1f,%.1f,%.1f", x, y, z); }
}
