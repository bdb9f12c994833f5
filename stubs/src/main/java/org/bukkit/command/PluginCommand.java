/* Stand-in for the Bukkit API. */
package org.bukkit.command;

public final class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Skips Bukkit's permission and usage handling.
        return executor.onCommand(sender, this, commandLabel, args);
    }
}
