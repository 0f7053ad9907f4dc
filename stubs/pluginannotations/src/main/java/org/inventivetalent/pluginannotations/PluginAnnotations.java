// Stand-in for PluginAnnotations (not the real library): registers @Command methods with the stand-in server.
package org.inventivetalent.pluginannotations;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.Plugin;
import org.inventivetalent.pluginannotations.command.Command;

public enum PluginAnnotations {
    COMMAND;

    /**
     * Each method of handler marked @Command becomes a command of that name. The method takes the
     * sender (a Player or any CommandSender) and the words after the name as a String[].
     */
    public void registerCommands(Plugin plugin, Object handler) {
        for (Method m : handler.getClass().getMethods()) {
            Command command = m.getAnnotation(Command.class);
            if (command == null) {
                continue;
            }
            CraftServer.get().registerCommand(command.name(), (sender, args) -> {
                if (!m.getParameterTypes()[0].isInstance(sender)) {
                    sender.sendMessage("This command is for players.");
                    return;
                }
                try {
                    m.invoke(handler, sender, args);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    plugin.getLogger().severe("Command " + command.name() + " failed: " + e);
                    sender.sendMessage("An internal error occurred while performing this command.");
                }
            });
        }
    }
}
