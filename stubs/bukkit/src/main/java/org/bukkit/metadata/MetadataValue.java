// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();
    Plugin getOwningPlugin();
}
