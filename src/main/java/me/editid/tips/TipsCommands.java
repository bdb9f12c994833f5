/*
 * Handles the /tips command, choosing a subcommand by the first argument, case-insensitively. help
 * lists the subcommands the sender may use, reload re-reads the config and restarts the tip timer,
 * show sends one tip to the calling player, showall sends one tip to everyone online, and toggle
 * flips the caller's opt-out entry. Each action except help first checks its own permission node
 * and replies through Tips.format. Any path returns true, including unknown subcommands, which get
 * no reply.
 */
package me.editid.tips;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.entity.Player;

public class TipsCommands implements CommandExecutor {

    /**
     * The plugin instance, used for config access, reloading and the opt-out list.
     */
    private final Tips plugin;

    public TipsCommands(Tips plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the sender gets /tips help.
        if (args.length == 0) {
            // An empty argument list is handled by calling this method again with "help".
            return onCommand(sender, command, label, new String[] {"help"});
        }

        // The showall and reload lines appear only to senders holding those permissions; show and
        // toggle are always listed.
        if(args[0].equalsIgnoreCase("help")) {
            sender.sendMessage(Tips.format("Show a specific tip: &c/tips show [id]", false, true));
            if(sender.hasPermission("tips.showall")) {
                sender.sendMessage(Tips.format("Show all players a specific tip: &c/tips showall [id]", false, true));
            }
            if(sender.hasPermission("tips.reload")) {
                sender.sendMessage(Tips.format("Reload the plugin: &c/tips reload", false, true));
            }
            sender.sendMessage(Tips.format("Toggle receiving tips: &c/tips toggle", false, true));
            return true;
        }

        if(args[0].equalsIgnoreCase("reload")) {

            if(!sender.hasPermission("tips.reload")) {
                String formatted = Tips.format("You do not have permission to use this command!", true, false);
                sender.sendMessage(formatted);
                return true;
            }

            // reloadPlugin also reloads the config before rescheduling, so the file is read twice;
            // the timer is restarted with the new interval and delay.
            plugin.reloadConfig();
            plugin.reloadPlugin();

            String formatted = Tips.format("Plugin reloaded!", false, true);
            sender.sendMessage(formatted);
            return true;
        }

        if(args[0].equalsIgnoreCase("show")) {

            if(!sender.hasPermission("tips.show")) {
                String formatted = Tips.format("You do not have permission to use this command!", true, false);
                sender.sendMessage(formatted);
                return true;
            }

            Configuration config = plugin.getConfig();

            try {
                // The tip id is used directly as a path under "messages"; with no id given,
                // args[1] throws and the catch below answers "not a valid message".
                String value = config.getString("messages."+args[1]);

                if(value == null) {
                    String formatted = Tips.format("That is not a valid message!", true, false);
                    sender.sendMessage(formatted);
                    return true;
                }

                // The id is validated before the player check, so a console sender with a bad id
                // is told the id is invalid.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(Tips.format("This command can only be used by players.", true, false));
                    return true;
                }
                Player player = (Player) sender;

                // send formatted, parsed with PlaceholderAPI if it is installed
                String formatted = Tips.format(value, false, true);

                if (Tips.isPlaceholderAPIEnabled()) {
                    // Use PlaceholderAPI to apply placeholders and send message
                    player.sendMessage(PlaceholderAPI.setPlaceholders(player, formatted));
                } else {
                    // Send message without PlaceholderAPI
                    player.sendMessage(formatted);
                }

            } catch(ArrayIndexOutOfBoundsException e) {
                String formatted = Tips.format("That is not a valid message!", true, false);
                sender.sendMessage(formatted);
            }

            return true;
        }

        if(args[0].equalsIgnoreCase("showall")) {

            if(!sender.hasPermission("tips.showall")) {
                String formatted = Tips.format("You do not have permission to use this command!", true, false);
                sender.sendMessage(formatted);
                return true;
            }

            Configuration config = plugin.getConfig();

            try {
                String value = config.getString("messages."+args[1]);

                if(value == null) {
                    String formatted = Tips.format("That is not a valid message!", true, false);
                    sender.sendMessage(formatted);
                    return true;
                }

                // Formatted once for all recipients; placeholders are then filled in separately
                // for each player.
                String formatted = Tips.format(value, false, true); 

                // Sent to every online player, whether or not they are on the no_tips list.
                for(Player pl : Bukkit.getServer().getOnlinePlayers()) {

                if (Tips.isPlaceholderAPIEnabled()) {
                    // Use PlaceholderAPI to apply placeholders and send message
                    pl.sendMessage(PlaceholderAPI.setPlaceholders(pl, formatted));
                } else {
                    // Send message without PlaceholderAPI
                    pl.sendMessage(formatted);
                }
            }

            } catch(ArrayIndexOutOfBoundsException e) {
                String formatted = Tips.format("That is not a valid message!", true, false);
                sender.sendMessage(formatted);
            }

            return true;
        }

        if(args[0].equalsIgnoreCase("toggle")) {
            // Check if the sender has permission to use this command
            if (!sender.hasPermission("tips.toggle")) {
                String formatted = Tips.format("You do not have permission to use this command!", true, false);
                sender.sendMessage(formatted);
                return true;
            }
    
            // Check if sender is a player
            if (sender instanceof Player) {
                Player player = (Player) sender;
                // Toggle player's preference
                boolean currentSetting = plugin.isPlayerInList(player);
                String newSetting = currentSetting ? "on (You will receive tips)" : "off (You will not receive tips)";
                if (currentSetting) {
                    plugin.removePlayerFromList(player);
                } else {
                    plugin.addPlayerToList(player);
                }
                String formatted = Tips.format("Tips preference toggled: " + newSetting, false, true);
                sender.sendMessage(formatted);
            } else {
                String formatted = Tips.format("This command can only be used by players.", true, false);
                sender.sendMessage(formatted);
            }
    
        }

        // Returning true keeps the server from printing the command's usage text, including for
        // unrecognised subcommands.
        return true;
    }
}
