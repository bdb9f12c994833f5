/*
 * Drives the Tips plug-in compiled to target/classes through StandInServer, with each test
 * starting on an empty temporary folder and player Alex joined. Assertions read each sender's
 * received list, which run empties first so that it returns only one command's replies. Config
 * changes go through edit and are then followed by a tips reload or a restart, so the plug-in
 * reads them. Time moves only through server.tick, which makes the timing checks exact.
 */
package me.editid.tips;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInServer.Sender;
import standin.StandInServer.StandInPlayer;

class TipsTest {

    static final String PREFIX = "§8[§aTips§8] ";
    static final String DENIED = PREFIX + "§cYou do not have permission to use this command!";

    @TempDir
    Path root;
    StandInServer server;
    StandInPlayer alex;

    @BeforeEach
    void start() throws Exception {
        start(false);
    }

    /**
     * Builds a new server on the same root, so files left by an earlier server in the test are
     * read again; alex then names the new server's player.
     */
    void start(boolean placeholderAPI) throws Exception {
        server = new StandInServer(root.toFile(), placeholderAPI);
        server.load(new File("target/classes"));
        alex = server.join("Alex");
    }

    /**
     * The regex goes to String.replaceAll, so a $ in the replacement is a group reference, and a
     * pattern that matches nothing leaves the file as it was.
     */
    void edit(String file, String regex, String replacement) throws Exception {
        Path path = root.resolve("plugins/Tips/" + file);
        Files.writeString(path, Files.readString(path).replaceAll(regex, replacement));
    }

    /**
     * Returns the sender's live list, not a copy, so later messages to that sender also appear in
     * it.
     */
    List<String> run(Sender sender, String command) {
        sender.received.clear();
        server.dispatch(sender, command);
        return sender.received;
    }

    @Test
    void enableSavesTheFilesButKeepsAnExistingUserYml() throws Exception {
        assertTrue(Files.isRegularFile(root.resolve("plugins/Tips/config.yml")));
        server.stop();
        edit("user.yml", "\\[]", "[kept]");
        start(false);
        assertEquals("no_tips: [kept]\n", Files.readString(root.resolve("plugins/Tips/user.yml")));
    }

    @Test
    void timedTipReachesEachPlayerWithSoundButNotOneWhoToggledOff() {
        StandInPlayer sam = server.join("Sam");
        run(sam, "tips toggle");
        sam.received.clear();
        // Tick 599 brings nothing, and tick 600 brings the tip line and then its sound; Sam, who
        // toggled off, gets neither.
        server.tick(599);
        assertEquals(List.of(), alex.received);
        server.tick(1);
        // Any of the three tips is accepted, after stripping the prefix and the §f§6 before its
        // number.
        assertTrue(List.of("1: §fType /tips toggle to stop getting tips.", "2: §fType /tips show 2 to see this tip again.",
                "3: §fAsk an op when you need help.").contains(alex.received.get(0).replace(PREFIX + "§f§6", "")));
        assertEquals("sound ENTITY_PLAYER_LEVELUP", alex.received.get(1));
        assertEquals(List.of(), sam.received);
    }

    @Test
    void timedTipHonoursEnableAndSoundNone() throws Exception {
        edit("config.yml", "enable: true", "enable: false");
        run(server.console, "tips reload");
        server.tick(600);
        assertEquals(List.of(), alex.received);
        edit("config.yml", "enable: false", "enable: true");
        edit("config.yml", "ENTITY_PLAYER_LEVELUP", "none");
        run(server.console, "tips reload");
        // Sam joins after the reload, so with sound none his list holds the tip line alone.
        StandInPlayer sam = server.join("Sam");
        server.tick(600);
        assertEquals(1, sam.received.size());
    }

    @Test
    void helpListsWhatTheSenderMayUse() {
        List<String> help = List.of(PREFIX + "§fShow a specific tip: §c/tips show [id]", PREFIX + "§fToggle receiving tips: §c/tips toggle");
        assertEquals(help, run(alex, "tips"));
        alex.op = true;
        assertEquals(List.of(help.get(0), PREFIX + "§fShow all players a specific tip: §c/tips showall [id]",
                PREFIX + "§fReload the plugin: §c/tips reload", help.get(1)), run(alex, "tips help"));
    }

    @Test
    void reloadAppliesTheEditedConfigAndNeedsPermission() throws Exception {
        edit("config.yml", "interval: 30", "interval: 5");
        edit("config.yml", "Ask an op when you need help.", "New tip");
        // Alex is not op, so his attempt is refused and reloads nothing; the console holds every
        // permission.
        assertEquals(List.of(DENIED), run(alex, "tips reload"));
        assertEquals(List.of(PREFIX + "§fPlugin reloaded!"), run(server.console, "tips reload"));
        assertEquals(List.of(PREFIX + "§fNew tip"), run(alex, "tips show 3"));
        alex.received.clear();
        // With interval 5 the tip comes within 100 ticks, as interval 30 gave 600; the tip line
        // and its sound make the two messages.
        server.tick(100);
        assertEquals(2, alex.received.size());
    }

    @Test
    void showAnswersTheSenderAloneOrRefusesABadId() {
        StandInPlayer sam = server.join("Sam");
        assertEquals(List.of(PREFIX + "§fAsk an op when you need help."), run(alex, "tips show 3"));
        assertEquals(List.of(), sam.received);
        assertEquals(List.of(PREFIX + "§cThat is not a valid message!"), run(alex, "tips show 9"));
        assertEquals(List.of(PREFIX + "§cThat is not a valid message!"), run(alex, "tips show"));
    }

    @Test
    void showAllReachesEveryoneAndNeedsPermission() {
        StandInPlayer sam = server.join("Sam");
        assertEquals(List.of(DENIED), run(sam, "tips showall 3"));
        sam.received.clear();
        run(server.console, "tips showall 3");
        assertEquals(List.of(PREFIX + "§fAsk an op when you need help."), sam.received);
        assertEquals(sam.received, alex.received);
    }

    @Test
    void toggleIsKeptAcrossARestartAndIsForPlayersOnly() throws Exception {
        assertEquals(List.of(PREFIX + "§fTips preference toggled: off (You will not receive tips)"), run(alex, "tips toggle"));
        server.stop();
        start(false);
        assertEquals(List.of(PREFIX + "§fTips preference toggled: on (You will receive tips)"), run(alex, "tips toggle"));
        assertEquals(List.of(PREFIX + "§cThis command can only be used by players."), run(server.console, "tips toggle"));
    }

    @Test
    void disableStopsTheTips() {
        server.stop();
        server.tick(1200);
        assertEquals(List.of(), alex.received);
    }

    @Test
    void bStatsStartsOnlyWhenEnabled() throws Exception {
        Path bStats = root.resolve("plugins/bStats/config.yml");
        assertTrue(Files.isRegularFile(bStats));
        server.stop();
        // Deleting the file first lets its absence after the restart show that bStats did not
        // start.
        Files.delete(bStats);
        edit("config.yml", "bstats: true", "bstats: false");
        start(false);
        assertFalse(Files.exists(bStats));
    }

    @Test
    void placeholderAPIFillsInThePlayerName() throws Exception {
        server.stop();
        edit("config.yml", "\"[A-Z].*\"", "Hi %player_name%");
        start(true);
        StandInPlayer sam = server.join("Sam");
        server.tick(600);
        assertEquals(PREFIX + "§f§61: §fHi Sam", sam.received.get(0));
        assertEquals(List.of(PREFIX + "§fHi Alex"), run(alex, "tips show 2"));
    }
}
