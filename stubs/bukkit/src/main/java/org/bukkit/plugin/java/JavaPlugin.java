// Stand-in for the Bukkit 1.12 API (not the real library): only what the plugins here call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.Plugin;

/** A plugin's main class; the server names it from its plugin.yml before enabling it. */
public abstract class JavaPlugin implements Plugin {
    private String name;
    private boolean enabled;
    private Logger logger;

    public final void initialize(String name) {
        this.name = name;
        this.logger = Logger.getLogger(name);
        if (logger.getHandlers().length == 0) {
            // a server's console shows what its plugins log
            logger.setUseParentHandlers(false);
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) { CraftServer.get().print("[" + name + "] " + record.getLevel() + ": " + record.getMessage()); }

                @Override
                public void flush() {}

                @Override
                public void close() {}
            });
        }
    }

    @Override
    public String getName() { return name; }

    @Override
    public File getDataFolder() { return new File(CraftServer.get().getRoot(), "plugins" + File.separator + name); }

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public boolean isEnabled() { return enabled; }

    public final void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void onEnable() {}

    public void onDisable() {}

    public InputStream getResource(String path) { return getClass().getClassLoader().getResourceAsStream(path); }

    /** Copies a resource of the plugin's jar into its data folder, unless it is there and replace is false. */
    public void saveResource(String path, boolean replace) {
        File out = new File(getDataFolder(), path);
        if (out.exists() && !replace) {
            return;
        }
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out + ": " + e);
        }
    }
}
