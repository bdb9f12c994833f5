/*
 * Stand-in for a Bukkit server: it loads the plug-ins in ./plugins, ticks their tasks 20 times a second
 * and takes console lines on standard input (see README.md). It does what a server does for Tips, no more.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
    }

    private static final Logger LOGGER = Logger.getLogger("Server");

    public final Sender console = new Sender("CONSOLE");
    private final File root;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    /** Each task's next tick and period. */
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private long currentTick;

    public StandInServer(File root, boolean placeholderAPI) {
        this.root = root;
        Bukkit.setServer(this);
        if (placeholderAPI) {
            plugins.put("PlaceholderAPI", new JavaPlugin() { });
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), Arrays.asList(args).contains("--placeholderapi"));
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.console(line.trim());
        }
        server.stop();
        System.exit(0);
    }

    /** Loads a plug-in jar, or a folder laid out as one, as described by its plugin.yml, and enables it. */
    @SuppressWarnings("unchecked")
    public synchronized JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((permission, fields) -> permissionDefaults.put(permission, String.valueOf(fields.getOrDefault("default", "op"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name), loader, ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet());
        plugins.put(name, plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    /** One console line: join NAME, op NAME, NAME /command (typed by that player) or a command of the console. */
    public synchronized void console(String line) {
        String[] words = line.split(" ", 2);
        if (words.length == 2 && words[0].equals("join")) {
            join(words[1]);
        } else if (words.length == 2 && words[0].equals("op") && players.containsKey(words[1])) {
            players.get(words[1]).op = true;
        } else if (words.length == 2 && words[1].startsWith("/") && players.containsKey(words[0])) {
            dispatch(players.get(words[0]), words[1].substring(1));
        } else if (!line.isEmpty()) {
            dispatch(console, line);
        }
    }

    public synchronized StandInPlayer join(String name) {
        LOGGER.info(name + " joined the game");
        return players.computeIfAbsent(name, StandInPlayer::new);
    }

    public synchronized boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        for (JavaPlugin plugin : plugins.values()) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                try {
                    return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                } catch (RuntimeException e) {
                    // The sender gets no message when a command throws, whereas a Bukkit server
                    // tells it an internal error occurred.
                    LOGGER.log(Level.SEVERE, "Could not run /" + commandLine, e);
                    return true;
                }
            }
        }
        sender.sendMessage("Unknown command.");
        return false;
    }

    public synchronized void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
                if (tasks.containsKey(task.getKey()) && task.getValue()[0] <= currentTick) {
                    task.getValue()[0] += task.getValue()[1];
                    try {
                        task.getKey().run();
                    } catch (Throwable e) {
                        LOGGER.log(Level.WARNING, "A task threw an exception", e);
                    }
                }
            }
        }
    }

    public synchronized void stop() {
        // Only onDisable runs: the plug-in's tasks stay in the tasks map, whereas Bukkit cancels a
        // disabled plug-in's tasks.
        plugins.values().forEach(plugin -> plugin.setEnabled(false));
    }

    @Override
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        tasks.put(runnable, new long[] {currentTick + Math.max(delay, 0), Math.max(period, 1)});
        // Tasks are keyed by their Runnable, so scheduling the same one twice replaces its first
        // timer, where Bukkit would keep both.
        return () -> tasks.remove(runnable);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** The console, which holds every permission; players extend it. Each message is printed and kept. */
    public static class Sender implements CommandSender {

        public final List<String> received = new ArrayList<>();
        private final String name;

        Sender(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            received.add(message);
            System.out.println("[" + name + "] " + message);
        }
    }

    /** A player: plugin.yml's permission defaults decide what it may do, and sounds are kept as "sound NAME". */
    public class StandInPlayer extends Sender implements Player {

        public boolean op;
        private final UUID uniqueId;

        StandInPlayer(String name) {
            super(name);
            uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public UUID getUniqueId() {
            return uniqueId;
        }

        @Override
        public Location getLocation() {
            return new Location();
        }

        @Override
        public boolean hasPermission(String name) {
            String permissionDefault = permissionDefaults.getOrDefault(name, "op");
            // A notop default grants nothing here, whereas Bukkit gives such a permission to
            // players who are not op.
            return permissionDefault.equals("true") || permissionDefault.equals("op") && op;
        }

        @Override
        public void playSound(Location location, Sound sound, float volume, float pitch) {
            sendMessage("sound " + sound);
        }
    }
}
