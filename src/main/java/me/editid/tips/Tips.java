/*
 * Broadcasts a randomly chosen tip from the "messages" config section to online players on a
 * repeating scheduler timer, and keeps a per-player opt-out list in user.yml. onEnable saves the
 * default config, optionally starts metrics, registers the command handler, loads user.yml and
 * then schedules the timer. Every broadcast goes through format, which adds the configured prefix
 * and colour and translates & colour codes. The opt-out helpers read and rewrite the "no_tips"
 * UUID list and save the file after each change. reloadPlugin re-reads config.yml and replaces the
 * running timer.
 */
package me.editid.tips;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bstats.bukkit.Metrics;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class Tips extends JavaPlugin {

    /**
     * Starts as an empty configuration, so opt-out lookups made before loadUserConfig runs find an
     * empty list rather than failing.
     */
    private FileConfiguration userConfig = new YamlConfiguration();
    /**
     * The timer that is currently scheduled; it is cancelled before being replaced so a reload
     * never leaves two timers sending tips.
     */
    private BukkitRunnable tipsRunnable;

    @Override
    public void onEnable() {
        int pluginId = 21538;

        // Save default config if it doesn't exist
        saveDefaultConfig();

    
        // When the "bstats" key is absent, no metrics are started and nothing is logged; only an
        // explicit true or false produces a log line.
        if (getConfig().get("bstats") != null) {
            if (getConfig().getBoolean("bstats")) {
                new Metrics(this, pluginId);
                getLogger().info("bStats integration found!");
            } else {
                getLogger().info("bStats integration disabled.");
            }
        }
        getLogger().info("Tips plugin has been enabled!");
        // Register main command
        getCommand("tips").setExecutor(new TipsCommands(this));
        // Load user config
        loadUserConfig();
        // Start Tips Runnable
        scheduleTipsRunnable();
    
        // Check if placeholderapi is installed
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // PlaceholderAPI is installed
            getLogger().info("PlaceholderAPI integration found!");
        }
    }

    /**
     * Copies the bundled user.yml into the data folder on first run, without overwriting an
     * existing one, then loads it into userConfig.
     */
    private void loadUserConfig() {
        File userFile = new File(getDataFolder(), "user.yml");
        if (!userFile.exists()) {
            saveResource("user.yml", false);
        }
        userConfig = YamlConfiguration.loadConfiguration(userFile);
    }


    /**
     * Checked on every call rather than cached, so the result follows whether PlaceholderAPI is
     * loaded at that moment.
     */
    public static boolean isPlaceholderAPIEnabled() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    private void saveUserConfig() {
        File userFile = new File(getDataFolder(), "user.yml");
        try {
            userConfig.save(userFile);
        } catch (IOException e) {
            getLogger().warning("Failed to save user configuration file: " + e.getMessage());
        }
    }

    /**
     * Stores the player's UUID string under "no_tips" and writes the file only when the UUID was
     * not already there, so the list never holds duplicates.
     */
    public void addPlayerToList(Player player) {
        String uuid = player.getUniqueId().toString();
        List<String> playerList = userConfig.getStringList("no_tips");
        if (!playerList.contains(uuid)) {
            playerList.add(uuid);
            userConfig.set("no_tips", playerList);
            saveUserConfig();
        }
    }

    /**
     * Reads the list from userConfig on every call; a listed player has opted out of tips.
     */
    public boolean isPlayerInList(Player player) {
        String uuid = player.getUniqueId().toString();
        List<String> playerList = userConfig.getStringList("no_tips");
        return playerList.contains(uuid);
    }

    /**
     * Writes the list back and saves only when the UUID was actually present, so removing an
     * unlisted player does not touch the file.
     */
    public void removePlayerFromList(Player player) {
        String uuid = player.getUniqueId().toString();
        List<String> playerList = userConfig.getStringList("no_tips");
        if (playerList.contains(uuid)) {
            playerList.remove(uuid);
            userConfig.set("no_tips", playerList);
            saveUserConfig();
        }
    }

    /**
     * Called from onEnable and reloadPlugin; the timer reads config.yml on each run, so edits take
     * effect as soon as the config is reloaded.
     */
    private void scheduleTipsRunnable() {
        // Cancel previous runnable if any
        if (tipsRunnable != null) {
            tipsRunnable.cancel();
        }

        // Create new runnable
        tipsRunnable = new BukkitRunnable() {
            @Override
            public void run() {
                ConfigurationSection messagesSection = getConfig().getConfigurationSection("messages");
                List<String> allMessages = new ArrayList<>();

                // Initialize final_message with a default value if messagesSection is null
                String final_message = "";

                // With no "messages" section, or an empty one, the text stays empty but players
                // still get the prefix, colour and sound.
                if(messagesSection != null && !messagesSection.getKeys(false).isEmpty()) {
                    // Loop through all message keys and add them to the allMessages list
                    for (String key : messagesSection.getKeys(false)) {
                        String message = messagesSection.getString(key);
                        allMessages.add(message);
                    }

                    // Each configured message has an equal chance; the list cannot be empty here
                    // because of the key check above.
                    Random random = new Random();
                    String randomMessage = allMessages.get(random.nextInt(allMessages.size()));
                    // The key is found again by matching text, so when two keys hold the same text
                    // the first key in section order is used for {id}.
                    String id = getIdFromMessage(messagesSection, randomMessage);
                    // With message_format "{id}: {message}", id_color "&e", normal_color "&7" and
                    // key "3" holding "Vote daily", the template becomes "&e3: &7Vote daily".
                    String template = getConfig().getString("message_format");
                    template = template.replace("{id}", getConfig().getString("id_color") + id);
                    template = template.replace("{message}", getConfig().getString("normal_color") + randomMessage);

                    final_message = template;

                }

                // Without a "sound" key the level-up sound is used; any other value is looked up
                // by its Sound enum constant name.
                String soundName = getConfig().getString("sound", "ENTITY_PLAYER_LEVELUP");
                boolean playSound = true;

                if("none".equals(soundName)) {
                    playSound = false;
                }

                // Send the message to all players if plugin is enabled
                if(getConfig().getBoolean("enable")) {
                    // Players on the no_tips list get neither the message nor the sound.
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (!isPlayerInList(player)) { // Check if player is not in the no_tips list
                        
                            // Check if PlaceholderAPI is installed
                            if (isPlaceholderAPIEnabled()) {
                                // Use PlaceholderAPI to apply placeholders and send message
                                // Placeholders are resolved before format translates & codes, so
                                // colour codes returned by placeholders are also translated.
                                player.sendMessage(Tips.format(PlaceholderAPI.setPlaceholders(player, final_message), false, true));
                            } else {
                                // Send message without PlaceholderAPI
                                player.sendMessage(Tips.format(final_message, false, true));
                            }
                            if(playSound) {
                                Sound sound = Sound.valueOf(soundName);

                                player.playSound(player.getLocation(), sound, 1, 1);
                            }
                        }
                    }   
                }
                }
            
        };

        // Interval is in seconds and the scheduler counts ticks at 20 per second, so an interval
        // of 60 gives 1200 ticks between runs.
        int interval = getConfig().getInt("interval");
        int ticks = interval * 20;
        int delay = 0;
       
        
        // With send_message_on_reload off, the first tip waits a full interval (1200 ticks in the
        // example above); with it on, the first tip is sent at once.
        if(!getConfig().getBoolean("send_message_on_reload")) {
            delay = ticks;
        } else {
            delay = 0;
        }

        getLogger().info("Tips will be sent every " + interval + " seconds. Delay: " + delay);

        // Schedule the runnable to run every configured interval
        tipsRunnable.runTaskTimer(this, delay, ticks);
    }

    @Override
    public void onDisable() {
        // Plugin shutdown logic
        if (tipsRunnable != null) {
            tipsRunnable.cancel();
        }
        getLogger().info("Tips plugin has been disabled!");
    }

    public void reloadPlugin() {
        reloadConfig();
        scheduleTipsRunnable();
    }

    /**
     * Builds prefix + colour code + message and translates & codes in the whole result, including
     * codes inside the message itself.
     */
    public static String format(String message, boolean error, boolean normal) {
        Configuration config = getPlugin(Tips.class).getConfig();
        String prefix = config.getString("prefix");

        String code = null;

        // When both flags are true, normal wins because its check runs after the error check and
        // overwrites code.
        if(error) {
            code = config.getString("error_color");
        }

        if(normal) {
            code = config.getString("normal_color");
        }

        // Neither flag set falls back to normal_color, so error_color is used only for error=true,
        // normal=false.
        if(!normal && !error) {
            code = config.getString("normal_color");
        }

        // For example, prefix "&8[Tips] ", normal_color "&7" and message "Hi" give "&8[Tips]
        // &7Hi", which is then turned into section-sign colour codes.
        return ChatColor.translateAlternateColorCodes('&', 
            prefix + code + message
        );
    }

    /**
     * Parses every key under "messages" as an integer, so a non-numeric key throws
     * NumberFormatException, and collects "ID: n, Message: text" entries in a local list.
     */
    private void loadConfig() {
        saveDefaultConfig(); // This creates the config if it doesn't exist
        ArrayList<String> messagesList = new ArrayList<>();
        ConfigurationSection messagesSection = getConfig().getConfigurationSection("messages");
        if (messagesSection != null) {
            for (String key : messagesSection.getKeys(false)) {
                int id = Integer.parseInt(key);
                String message = messagesSection.getString(key);
                messagesList.add("ID: " + id + ", Message: " + message);
            }
        }
    }

    /**
     * Linear search returning the first key whose value equals the message text, or null when no
     * key matches.
     */
    private String getIdFromMessage(ConfigurationSection messagesSection, String message) {
        for (String key : messagesSection.getKeys(false)) {
            if (message.equals(messagesSection.getString(key))) {
                return key;
            }
        }
        return null;
    }
}
