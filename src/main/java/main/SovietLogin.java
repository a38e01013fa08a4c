/*
 * Bukkit plugin that holds each joining player in a waiting state until they log in or register
 * against a SQL store. On join the player's name goes into the frozen list and a return location
 * into a parallel list, and a once-per-second task reminds them to log in and kicks them when the
 * countdown ends. /login, /register and automatic IP login take the player out of both lists,
 * teleport them back and mark them online. The file also blocks other commands while waiting,
 * handles config defaults and reload, and provides /setspawn and a delayed /spawn teleport that is
 * cancelled by movement.
 */
package main;

import java.sql.SQLException;
import java.util.ArrayList;

import main.events.ipblock;
import main.events.playerchatevent;
import main.events.playerdeath;
import main.events.playermove;
import main.sql.sql_minecraft;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class SovietLogin extends JavaPlugin implements Listener {


    /**
     * Its connection settings are filled from the config in onEnable before mysqlSetup runs, and
     * the same instance is passed to the chat and death listeners.
     */
    sql_minecraft sql = new sql_minecraft();
    /**
     * frozen and lastknowloc run in parallel: entry i of lastknowloc is the return location for
     * the name at entry i of frozen. Both are appended in onPlayerJoin and removed at the same
     * index, so every change to one must be matched in the other.
     */
    private ArrayList<String> frozen = new ArrayList<String>();
    private ArrayList<Location> lastknowloc = new ArrayList<Location>();
    /**
     * The listener gets this same list object, so names added or removed here are visible to it
     * without re-creating it.
     */
    private playermove move = new playermove(frozen);

    @Override
    public void onEnable() {
        // Registers this class's own handlers for join, quit and command preprocessing; the other
        // listeners are registered below depending on config.
        Bukkit.getPluginManager().registerEvents(this, this);
        // defaults must run before loadConfig, because copyDefaults only writes the defaults that
        // have already been added.
        defaults();
        loadConfig();
        /*
        Database init
         */
        sql.database = getConfig().getString("SQL.DATABASENAME");
        sql.host = getConfig().getString("SQL.HOST");
        sql.username = getConfig().getString("SQL.USERNAME");
        sql.password = getConfig().getString("SQL.PASSWORD");
        sql.collate = getConfig().getString("DATABASECONFIG.COLLATE");
        sql.character = getConfig().getString("DATABASECONFIG.CHARACTER");
        sql.port = getConfig().getInt("SQL.PORT");
        // The connection must be set up before createdatabase and setonline run their queries.
        sql.mysqlSetup();
        sql.createdatabase();
        //set players to offline
        sql.setonline(0, "*");
        /*
        Events
         */
        if (getConfig().getBoolean("CONFIGURATION.PLAYER_IS_UNABLE_TO_MOVE_UNTIL_LOGIN_IN"))
            Bukkit.getPluginManager().registerEvents(move, this);
        // The PvP block for same-IP players is only registered when enabled, and it receives its
        // message text once, at enable time.
        if (getConfig().getBoolean("CONFIGURATION.BLOCK_PVP_FOR_PLAYERS_WITH_SAME_IP"))
            Bukkit.getPluginManager().registerEvents(new ipblock(getConfig().getString("MESSAGE.PVPSAMEIPMESSAGE")), this);
        // The chat listener is always registered and shares the frozen list and sql instance.
        Bukkit.getPluginManager().registerEvents(new playerchatevent(true, frozen, sql, this), this);
        Bukkit.getPluginManager().registerEvents(new playerdeath(sql), this);
    }

    @Override
    public void onDisable() {
        try {
            // Players are marked offline and the connection closed only while it is still open.
            if (!sql.getConnection().isClosed()) {
                sql.setonline(0, "*");
                sql.closeConnection();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        Bukkit.getLogger().info("[SovietLogin] has been stopped!");
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        // Resetting ticks lived makes the value read in onPlayerQuit count only this session.
        // There it is divided by 72000, the ticks in one hour at 20 ticks per second, so 36000
        // ticks record 0.5.
        player.setTicksLived(1);
        player.saveData();
        World world = player.getWorld();
        Location loc = world.getSpawnLocation();

        // For a dead player the world spawn is stored as the return location instead of the death
        // position, then the player is respawned.
        if (player.isDead()) {
            lastknowloc.add(world.getSpawnLocation());
            player.spigot().respawn();
        } else {
            lastknowloc.add(player.getLocation());
        }

        // Added after the location so both lists grow in the same order and the indices stay
        // aligned.
        frozen.add(player.getName());

        if (player.getGameMode() == GameMode.SPECTATOR) {
            player.setGameMode(GameMode.SURVIVAL);
        }
        // if PLAYER_IS_UNABLE_TO_MOVE_UNTIL_LOGIN_IN = true spawn player
        if (getConfig().getBoolean("CONFIGURATION.PLAYER_IS_UNABLE_TO_MOVE_UNTIL_LOGIN_IN")) {
            player.setGameMode(GameMode.SPECTATOR);
            player.teleport(loc);
        }
        final int seconds = getConfig().getInt("DELAY.WAITFORPLAYERTOLOGIN_IN_SECONDS");
        final String loginmessage = getConfig().getString("MESSAGE.LOGINREPETMESSAGE");
        final String kickmessage = getConfig().getString("MESSAGE.KICKMESSAGE");
        final String registermessage = getConfig().getString("MESSAGE.REGISTERREPEATMESSAGE");
        //make automatic login
        if (sql.check_ip(player, getConfig().getInt("LOGIN.LOGIN_EXPIRE_IN_DAYS")) && getConfig().getBoolean("LOGIN.LOGIN_WITH_IP")) {

            player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.LOGINSUCCES")));
            player.setGameMode(GameMode.SURVIVAL);
            // The index is read before either list is changed, because removing the name first
            // would lose the position of the matching location.
            int index = frozen.indexOf(player.getName());
            player.teleport(lastknowloc.get(index));
            lastknowloc.remove(index);
            frozen.remove(player.getName());
            sql.setonline(1, player.getUniqueId().toString());


        }
        // Unregistering first means the movement listener stays registered only once while at
        // least one player is frozen.
        if (!frozen.isEmpty() && getConfig().getBoolean("CONFIGURATION.PLAYER_IS_UNABLE_TO_MOVE_UNTIL_LOGIN_IN")) {
            HandlerList.unregisterAll(move);
            Bukkit.getPluginManager().registerEvents(move, this);
        }

        // Read once at join, so the reminder keeps choosing between the login and register message
        // on this value for the whole countdown.
        final boolean player_exist = sql.playerexist(player);


        // Runs first with no delay and then every 20 ticks. With seconds = 30 the countdown goes
        // 30 down to 1 with a reminder each run, and the run at 0 kicks a still-frozen player
        // about 30 seconds after joining.
        new BukkitRunnable() {
            int countdown = seconds;
            boolean repetmessage = true;

            public void run() {
                // cancel only stops future runs, so the flag is cleared to keep this final run
                // from sending a reminder.
                if (!frozen.contains(player.getName())) {
                    repetmessage = false;
                    this.cancel();
                }
                if (countdown <= 0 && frozen.contains(player.getName())) {
                    player.kickPlayer(ChatColor.translateAlternateColorCodes('&', kickmessage));
                    repetmessage = false;
                    this.cancel();
                }
                if (player_exist && repetmessage)
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', loginmessage));
                else if (repetmessage)
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', registermessage));
                countdown--;
            }
        }.runTaskTimer(this, 0, 20);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player player = e.getPlayer();

        int index = frozen.indexOf(player.getName());
        // A player still frozen is sent back to their stored location before saveData below, so
        // the saved position is not the spawn they were held at.
        if (index != -1) {
            player.teleport(lastknowloc.get(index));
            lastknowloc.remove(index);
            frozen.remove(player.getName());
        } else {
            // Playtime is stored only for players who had logged in, in hours.
            float tick = player.getTicksLived();
            sql.putplaytime(player, tick / 72000);
        }
        sql.setonline(0, player.getUniqueId().toString());
        player.saveData();
        // The movement listener is dropped once nobody is waiting, matching the registration in
        // onPlayerJoin.
        if (frozen.isEmpty() && getConfig().getBoolean("CONFIGURATION.PLAYER_IS_UNABLE_TO_MOVE_UNTIL_LOGIN_IN"))
            HandlerList.unregisterAll(move);
    }

    /**
     * HIGHEST runs after lower-priority handlers, so this cancellation takes effect over them.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player p = e.getPlayer();
        if (frozen.contains(p.getName())) {
            // Frozen players may only send messages starting with /login or /register, or exactly
            // /l or /l followed by arguments. For example, /list is blocked because it is neither
            // /l nor begins with "/l ".
            if ((!e.getMessage().startsWith("/login")) && (!(e.getMessage().equals("/l") || e.getMessage().startsWith("/l "))) && (!e.getMessage().startsWith("/register"))) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.CMDSBLOCED")));
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Returning false makes Bukkit show the command's usage text.
        if (!(sender instanceof Player)) {
            System.out.println("You can use that command in console!");
            return false;
        }
        Player player = (Player) sender;
        if (cmd.getName().equalsIgnoreCase("register")) {
            if (args.length < 2) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.REGISTERPASSWORDNULL")));
                return true;
            }
            // Both entries must match and be longer than five characters: abcdef passes, abcde
            // fails.
            if (args[0].length() <= 5 || args[1].length() <= 5 || !args[0].equals(args[1]) || args[0].isEmpty() || args[1].isEmpty()) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.REGISTERFAILD")));
            } else if (sql.playerexist(player) || !args[0].equals(args[1])) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.PLAYEREXIST")));
                // Returning false here also makes Bukkit print the command's usage line after the
                // message.
                return false;
            } else {
                // On success the same exit steps as login run: survival mode, teleport to the
                // stored location, both lists trimmed at the same index and the player marked
                // online.
                if (sql.registerplayer(player, args[0])) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.REGISTERSUCCES")));
                    player.setGameMode(GameMode.SURVIVAL);
                    int index = frozen.indexOf(player.getName());
                    player.teleport(lastknowloc.get(index));
                    lastknowloc.remove(index);
                    frozen.remove(player.getName());
                    sql.setonline(1, player.getUniqueId().toString());
                    return true;
                } else {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.REGISTERFAILD")));
                }

            }

        }
        if (cmd.getName().equalsIgnoreCase("login") || (cmd.getName().equalsIgnoreCase("l"))) {
            if (args.length < 1) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.LOGIPASSWORDNNULL")));
                return true;
            }
            // Only players still in the frozen list can log in; others are told they are already
            // logged in.
            if (!frozen.contains(player.getName())) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.PLAYERLOGGED")));
                return true;
            }
            // Passwords of five characters or fewer are rejected without querying the database.
            if (args[0].length() <= 5 || args[0].isEmpty()) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.LOGINFAILD")));

            } else {
                if (sql.loginplayer(player, args[0])) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.LOGINSUCCES")));
                    player.setGameMode(GameMode.SURVIVAL);
                    int index = frozen.indexOf(player.getName());
                    player.teleport(lastknowloc.get(index));
                    lastknowloc.remove(index);
                    frozen.remove(player.getName());
                    sql.setonline(1, player.getUniqueId().toString());
                    // insert_ip is called only after a password login, not after register or the
                    // automatic IP login at join.
                    sql.insert_ip(player);
                    return true;
                } else {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.LOGINFAILD")));
                }
            }

        }
        if (cmd.getName().equalsIgnoreCase("changepwd")) {
            if (args.length < 2) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.CHANEGPWDPASSWORDNULL")));
                return true;
            }
            // The new password must exceed five characters and the current one be at least five.
            // Because of short-circuiting, changepwd is only called when both length checks pass:
            // current abcde with new abcdef goes to the database.
            if (args[1].length() > 5 && args[0].length() >= 5 && sql.changepwd(player, args[0], args[1])) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.CHANGEPWDSUCCES")));
                return true;
            } else {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.CHANGEPWDFAILD")));
            }
        }
        if (cmd.getName().equalsIgnoreCase("SovietReload")) {
            // Reload is gated by the SovietLogin.spawn permission or op status; after reloading it
            // falls through to the final return true.
            if (player.hasPermission("SovietLogin.spawn") || player.isOp())
                reloadConfig();
            else {
                player.sendMessage(ChatColor.RED + "No permission");
                return true;
            }
        }
        // Changing the world spawn also changes where joining players are held, since onPlayerJoin
        // teleports them to getSpawnLocation.
        if (cmd.getName().equalsIgnoreCase("setspawn") && getConfig().getBoolean("CONFIGURATION.SETSPAWN_COMMAND_ON")) {
            if (player.hasPermission("SovietLogin.setspawn") || player.isOp()) {

                Location locat = player.getLocation();
                World world = locat.getWorld();
                world.setSpawnLocation(locat);
                world.save();
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MESSAGE.SPAWNSETUP")));
                return true;
            } else {
                player.sendMessage(ChatColor.RED + "No permission");
                return true;
            }
        }
        // The countdown length comes from DELAY.SPAWN_TELEPORT_COUNTDOWN and is read when the
        // command is issued.
        if (cmd.getName().equalsIgnoreCase("spawn") && getConfig().getBoolean("CONFIGURATION.SPAWN_COMMAND_ON")) {
            if (player.hasPermission("SovietLogin.spawn") || player.isOp()) {
                tospawn(player, getConfig().getInt("DELAY.SPAWN_TELEPORT_COUNTDOWN"));
            } else {
                player.sendMessage(ChatColor.RED + "No permission");
            }
        }
        // Every handled path that has not already returned reports success, so Bukkit prints no
        // usage text.
        return true;
    }

    public void loadConfig() {
        // copyDefaults plus saveConfig writes any default key missing from the file into it,
        // keeping existing values.
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    public void defaults() {
        // addDefault values only apply where the saved config lacks the key; values already in the
        // file win.
        getConfig().options().header("REMEMBER TO REMOVE ''");
        getConfig().options().copyHeader();
        getConfig().addDefault("SQL.HOST", "localhost");
        getConfig().addDefault("SQL.DATABASENAME", "SovietLogin");
        getConfig().addDefault("SQL.PORT", 3306);
        getConfig().addDefault("SQL.PASSWORD", "");
        getConfig().addDefault("SQL.USERNAME", "root");
        getConfig().addDefault("DATABASECONFIG.CHARACTER", "utf8");
        getConfig().addDefault("DATABASECONFIG.COLLATE", "utf8_general_ci");
        getConfig().addDefault("MESSAGE.REGISTERFAILD", "&4You can not register!");
        getConfig().addDefault("MESSAGE.LOGINREPETMESSAGE", "&eLog in!");
        getConfig().addDefault("MESSAGE.REGISTERREPEATMESSAGE", "&eRegister !");
        getConfig().addDefault("MESSAGE.LOGINSUCCES", "&aLogged successfully!");
        getConfig().addDefault("MESSAGE.LOGINFAILD", "&4Wrong password!");
        getConfig().addDefault("MESSAGE.REGISTERSUCCES", "&aRegistered successfully!");
        getConfig().addDefault("MESSAGE.CHANGEPWDSUCCES", "&aPassword changed successfully!");
        getConfig().addDefault("MESSAGE.CHANGEPWDFAILD", "&4Wrong current password!");
        getConfig().addDefault("MESSAGE.PLAYEREXIST", "&4Can not register, player exist!");
        getConfig().addDefault("MESSAGE.KICKMESSAGE", "&4Log in took too long!");
        getConfig().addDefault("MESSAGE.PVPSAMEIPMESSAGE", "&4You can not attack player with same IP");
        getConfig().addDefault("MESSAGE.CMDSBLOCED", "&4You can not use that command, log in!");
        getConfig().addDefault("MESSAGE.LOGIPASSWORDNNULL", "&4Type your password!");
        getConfig().addDefault("MESSAGE.REGISTERPASSWORDNULL", "&4Type your password!");
        getConfig().addDefault("MESSAGE.CHANEGPWDPASSWORDNULL", "&4Type your password <current> <new>");
        getConfig().addDefault("MESSAGE.MESSAGE_CANCELED_WHILE_LOGIN", "&4You can not sendmessage");
        getConfig().addDefault("MESSAGE.SPAWNSETUP", "&aSpawn set up!");
        getConfig().addDefault("MESSAGE.PLAYERLOGGED", "&4You are logged in!");
        getConfig().addDefault("MESSAGE.SPAWN_TELEPORT_REPEAT_MESSAGE", "&aLeft,&4%time% &ato teleport! Do not move!");
        getConfig().addDefault("MESSAGE.SPAWN_TELEPORT_CANCEL", "&4Spawn teleport canceled!");
        // Both delays are in seconds, since each countdown task ticks once every 20 game ticks.
        getConfig().addDefault("DELAY.WAITFORPLAYERTOLOGIN_IN_SECONDS", 30);
        getConfig().addDefault("DELAY.SPAWN_TELEPORT_COUNTDOWN", 10);
        getConfig().addDefault("LOGIN.LOGIN_WITH_IP", true);
        // Passed to check_ip at join as the number of days an earlier IP login still counts.
        getConfig().addDefault("LOGIN.LOGIN_EXPIRE_IN_DAYS", 2);
        getConfig().addDefault("CONFIGURATION.PLAYER_IS_UNABLE_TO_MOVE_UNTIL_LOGIN_IN", true);
        getConfig().addDefault("CONFIGURATION.BLOCK_PVP_FOR_PLAYERS_WITH_SAME_IP", false);
        getConfig().addDefault("CONFIGURATION.SETSPAWN_COMMAND_ON", true);
        getConfig().addDefault("CONFIGURATION.SPAWN_COMMAND_ON", true);
        saveConfig();
    }

    /**
     * Compares the player's exact x, y and z with those captured here on every run; turning the
     * head does not change them, but any step does and cancels the teleport. With time = 10,
     * messages show 10 down to 1 once per second and the teleport happens on the eleventh run,
     * about 10 seconds later.
     */
    public void tospawn(final Player player, final int time) {
        final double x = player.getLocation().getX();
        final double y = player.getLocation().getY();
        final double z = player.getLocation().getZ();
        final String repetmessage = getConfig().getString("MESSAGE.SPAWN_TELEPORT_REPEAT_MESSAGE");
        final String moveMessage = getConfig().getString("MESSAGE.SPAWN_TELEPORT_CANCEL");

        new BukkitRunnable() {
            int countdown = time;

            public void run() {
                if (x == player.getLocation().getX()
                        && y == player.getLocation().getY()
                        && z == player.getLocation().getZ()) {
                    if (countdown >= 1)
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', repetmessage.replace("%time%", Integer.toString(countdown))));
                    if (countdown <= 0) {
                        player.teleport(player.getWorld().getSpawnLocation());
                        this.cancel();
                    }
                } else {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', moveMessage));
                    this.cancel();
                }
                // Runs after a cancel too, but a cancelled task is not run again, so the extra
                // decrement has no effect.
                countdown--;
            }
        }.runTaskTimer(this, 0, 20);
    }
}
