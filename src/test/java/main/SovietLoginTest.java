/*
 * Runs the plugin end to end inside a StandInServer against a local MySQL database named
 * soviet_test. Each test feeds console lines such as join, say, move, hit and quit, then checks
 * captured output, player state and rows read back with plain SQL. begin drops the database,
 * writes a config naming it, sends System.out into a buffer and starts a fresh server; end sends
 * stop. run empties that buffer first, so each check sees only what its own steps printed.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.sql.*;

import main.events.playermove;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.junit.jupiter.api.*;

import server.StandInServer;

class SovietLoginTest {
    static final Path CONFIG = Path.of("plugins/SovietLogin/config.yml");
    static final String JOIN = "join Bob 10.0.0.1", REGISTER = "say Bob /register secret1 secret1";
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    StandInServer server;

    @BeforeEach
    void begin() throws Exception {
        // The helper's URL carries createDatabaseIfNotExist=true, so the database exists when this
        // DROP runs and each test starts from an empty one.
        sql("DROP DATABASE soviet_test");
        Files.createDirectories(CONFIG.getParent());
        // Only the database name is written; the first test checks that a start fills in the other
        // keys.
        Files.writeString(CONFIG, "SQL:\n  DATABASENAME: soviet_test\n");
        System.setOut(new PrintStream(out, true));
        server = new StandInServer();
    }

    @AfterEach
    void end() {
        server.run("stop");
    }

    static String sql(String query) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1/soviet_test?createDatabaseIfNotExist=true", "root", "");
                Statement statement = connection.createStatement()) {
            ResultSet result = statement.execute(query) ? statement.getResultSet() : null;
            return result != null && result.next() ? result.getString(1) : null;
        }
    }

    /**
     * All lines run before any ticks; at 20 ticks a second, 20 ticks stand for one second of
     * server time.
     */
    String run(int ticks, String... lines) {
        out.reset();
        for (String line : lines)
            server.run(line);
        for (int i = 0; i < ticks; i++)
            server.tick();
        return out.toString();
    }

    void expect(String shown, String... lines) {
        String printed = run(0, lines);
        assertTrue(printed.contains(shown), printed);
    }

    Player bob() {
        return server.players.get("Bob");
    }

    @Test
    void startWritesConfigAndTablesAndMarksPlayersOffline() throws Exception {
        run(0, JOIN, REGISTER);
        // The first server gets no stop, so Bob's row still says online when this new start runs.
        server = new StandInServer();
        assertEquals("0", sql("SELECT online FROM players"));
        String config = Files.readString(CONFIG);
        assertTrue(config.startsWith("# REMEMBER TO REMOVE ''") && config.contains("SPAWN_COMMAND_ON: true"), config);
    }

    @Test
    void joinFreezesAndRemindsUntilTheKick() {
        assertTrue(run(1, JOIN).contains("Register !"));
        assertEquals(GameMode.SPECTATOR, bob().getGameMode());
        assertSame(bob().getWorld().getSpawnLocation(), bob().getLocation());
        // 29 * 20 = 580 ticks is 29 seconds with no kick; the next 20 ticks reach 30 seconds,
        // where the kick is expected.
        assertFalse(run(29 * 20).contains("kicked"));
        assertTrue(run(20).contains("Bob kicked: \u00a74Log in took too long!"));
    }

    @Test
    void loginFromTheSameIpIsAutomaticUntilItExpires() throws Exception {
        run(0, JOIN, REGISTER, "quit Bob", JOIN, "say Bob /login secret1", "move Bob 5 5 5", "quit Bob");
        expect("Logged successfully!", JOIN);
        assertEquals(GameMode.SURVIVAL, bob().getGameMode());
        assertEquals(5, bob().getLocation().getX());
        assertEquals("1", sql("SELECT online FROM players"));
        assertFalse(run(0, "quit Bob", "join Bob 10.0.0.2").contains("Logged"));
        // Moving lastlogin three days back must end the automatic login even from the first
        // address.
        sql("UPDATE players SET lastlogin = NOW() - INTERVAL 3 DAY");
        assertFalse(run(0, "quit Bob", JOIN).contains("Logged"));
    }

    @Test
    void registerChecksThePasswordsAndStoresAHash() throws Exception {
        expect("Type your password!", JOIN, "say Bob /register");
        expect("You can not register!", "say Bob /register short short");
        expect("You can not register!", "say Bob /register secret1 secret2");
        expect("Registered successfully!", REGISTER);
        assertEquals(GameMode.SURVIVAL, bob().getGameMode());
        // The row is found only if the stored password does not contain the plain text, and
        // registering is expected to mark Bob online.
        assertEquals("1", sql("SELECT online FROM players WHERE password NOT LIKE '%secret1%'"));
        expect("Can not register, player exist!", REGISTER);
    }

    @Test
    void loginChecksThePasswordAndPutsThePlayerBack() throws Exception {
        run(0, JOIN, REGISTER, "move Bob 5 5 5", "quit Bob");
        assertTrue(run(1, JOIN).contains("Log in!"));
        expect("Type your password!", "say Bob /login");
        expect("Wrong password!", "say Bob /login short");
        expect("Wrong password!", "say Bob /l secret2");
        expect("Logged successfully!", "say Bob /l secret1");
        assertEquals(5, bob().getLocation().getX());
        expect("You are logged in!", "say Bob /login secret1");
        assertEquals("10.0.0.1", sql("SELECT ip FROM players WHERE lastlogin > NOW() - INTERVAL 1 MINUTE"));
    }

    @Test
    void changepwdNeedsTheCurrentPassword() {
        expect("Type your password <current> <new>", JOIN, REGISTER, "say Bob /changepwd secret1");
        expect("Wrong current password!", "say Bob /changepwd secret2 secret3");
        // A new password that is too short gets the same message even though the current one is
        // right.
        expect("Wrong current password!", "say Bob /changepwd secret1 short");
        expect("Password changed successfully!", "say Bob /changepwd secret1 secret3");
        // Rejoining from another address keeps automatic login out of the way, so the old password
        // must fail.
        expect("Wrong password!", "quit Bob", "join Bob 10.0.0.2", "say Bob /login secret1");
        expect("Logged successfully!", "say Bob /login secret3");
    }

    @Test
    void commandsAreBlockedBeforeLogin() {
        // op makes hasPermission true for Bob, so only the missing login can block /spawn, and no
        // countdown line may appear.
        String printed = run(1, JOIN, "op Bob", "say Bob /spawn");
        assertTrue(printed.contains("You can not use that command, log in!") && !printed.contains("Left,"), printed);
    }

    @Test
    void chatIsBlockedBeforeLoginAndStoredAfter() throws Exception {
        String printed = run(0, JOIN, "say Bob hello");
        assertTrue(printed.contains("You can not sendmessage") && !printed.contains("<Bob>"), printed);
        expect("<Bob> hi there", REGISTER, "say Bob hi there");
        // GROUP_CONCAT folds all recent rows into one string, so equality also proves the hello
        // sent before login was not stored.
        assertEquals("Bob " + bob().getUniqueId() + " hi there", sql("SELECT GROUP_CONCAT(CONCAT_WS(' ', name, uuid, message)) FROM messages WHERE time > NOW() - INTERVAL 1 MINUTE"));
    }

    @Test
    void movesAreCancelledUntilLogin() {
        run(0, JOIN, "move Bob 5 5 5");
        assertEquals(0, bob().getLocation().getX());
        run(0, REGISTER, "move Bob 5 5 5");
        assertEquals(5, bob().getLocation().getX());
        run(0, "quit Bob", JOIN, "say Bob /login secret1", "quit Bob", JOIN, "join Ann 10.0.0.2", "move Ann 5 5 5");
        assertEquals(0, server.players.get("Ann").getLocation().getX());
        // However many joins happen, exactly one playermove listener must be registered.
        assertEquals(1, HandlerList.handlers.stream().filter(handler -> handler.getKey() instanceof playermove).count());
    }

    @Test
    void sameIpPvpIsBlockedOnlyWhenConfigured() throws Exception {
        expect("Ann was hit by Bob", JOIN, "join Ann 10.0.0.1", "hit Bob Ann", "stop");
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("SAME_IP: false", "SAME_IP: true"));
        server = new StandInServer();
        String printed = run(0, JOIN, "join Ann 10.0.0.1", "join Cid 10.0.0.2", "hit Bob Ann", "hit Bob Cid");
        assertTrue(printed.contains("[Bob] \u00a74You can not attack player with same IP") && !printed.contains("Ann was hit") && printed.contains("Cid was hit by Bob"), printed);
    }

    @Test
    void deathsAreCountedAndTheDeadRespawnOnJoin() throws Exception {
        run(0, JOIN, REGISTER, "die Bob", "die Bob", "quit Bob", JOIN);
        assertEquals("2", sql("SELECT deaths FROM players"));
        assertFalse(bob().isDead());
    }

    @Test
    void quitStoresPlaytimeOrPutsTheFrozenBack() throws Exception {
        // 7199 ticks at 20 a second are just under 360 seconds, about 0.1 hour, the play time
        // expected in the row.
        run(7199, JOIN, REGISTER, "move Bob 5 5 5");
        // The quit straight after the rejoin must leave Bob at x 5, not at the spawn, and mark him
        // offline.
        run(0, "quit Bob", JOIN, "quit Bob");
        assertEquals(5, bob().getLocation().getX());
        assertEquals("0.1 0", sql("SELECT CONCAT_WS(' ', playtime, online) FROM players"));
    }

    @Test
    void setspawnNeedsPermission() {
        expect("No permission", JOIN, REGISTER, "move Bob 5 5 5", "say Bob /setspawn");
        expect("Spawn set up!", "op Bob", "say Bob /setspawn");
        assertEquals(5, bob().getWorld().getSpawnLocation().getX());
    }

    @Test
    void spawnCountsDownUnlessThePlayerMoves() {
        expect("No permission", JOIN, REGISTER, "move Bob 5 5 5", "say Bob /spawn");
        // 10 * 20 + 1 ticks let the whole countdown run; splitting on Left, counts its lines, ten
        // expected, and Bob ends at the spawn's x 0.
        assertEquals(10, run(10 * 20 + 1, "op Bob", "say Bob /spawn").split("Left,").length - 1);
        assertEquals(0, bob().getLocation().getX());
        run(1, "move Bob 5 5 5", "say Bob /spawn");
        assertTrue(run(10 * 20, "move Bob 6 6 6").contains("Spawn teleport canceled!"));
        assertEquals(6, bob().getLocation().getX());
    }

    @Test
    void sovietReloadReadsTheConfigAgain() throws Exception {
        run(0, JOIN, REGISTER);
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("Spawn set up!", "Spawn moved!"));
        expect("No permission", "say Bob /SovietReload");
        // Before the reload the old message still shows, even though the file already holds the
        // new one.
        expect("Spawn set up!", "op Bob", "say Bob /setspawn");
        expect("Spawn moved!", "say Bob /SovietReload", "say Bob /setspawn");
    }

    @Test
    void consoleCommandsAreRefused() {
        expect("You can use that command in console!", "/spawn");
    }

    @Test
    void stopMarksEveryoneOffline() throws Exception {
        run(0, JOIN, REGISTER, "stop");
        assertEquals("0", sql("SELECT online FROM players"));
    }
}
