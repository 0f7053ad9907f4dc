// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/** Writes item stacks with Java serialization (the stand-in's ItemStack is Serializable). */
public class BukkitObjectOutputStream extends ObjectOutputStream {
    public BukkitObjectOutputStream(OutputStream out) throws IOException { super(out); }
}
