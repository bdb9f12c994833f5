/* Stand-in for the Bukkit API: the base class of a plug-in, which the stand-in server sets up. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private static final Map<Class<?>, JavaPlugin> PLUGINS = new HashMap<>();

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private String name;
    private File dataFolder;
    private URLClassLoader loader;
    private boolean enabled;
    private FileConfiguration config;

    public final void init(String name, File dataFolder, URLClassLoader loader, Collection<String> commandNames) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.loader = loader;
        commandNames.forEach(command -> commands.put(command, new PluginCommand()));
        PLUGINS.put(getClass(), this);
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        // Gives null for a class never initialised, where Bukkit throws.
        return clazz.cast(PLUGINS.get(clazz));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    @Override
    public void reloadConfig() {
        // Only the data folder's file is read; Bukkit also sets the jar's config.yml as the
        // defaults.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Copies a file of the plug-in's jar into the data folder; an existing one is replaced only when asked. */
    public void saveResource(String resourcePath, boolean replace) {
        URL resource = loader.findResource(resourcePath);
        if (resource == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        }
        File out = new File(dataFolder, resourcePath);
        if (out.exists() && !replace) {
            getLogger().warning("Could not save " + out + " because it already exists.");
            return;
        }
        out.getParentFile().mkdirs();
        try (InputStream in = resource.openStream()) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + out, e);
        }
    }
}
