// Stand-in for the Minecraft server: it loads the plugin and runs the console lines of README.md.
package server;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    public final Map<String, Player> players = new HashMap<>(), online = new HashMap<>();
    private final World world = new World();
    private final Map<String, Map<String, Object>> commands;
    private final JavaPlugin plugin;

    public StandInServer() throws ReflectiveOperationException {
        // A server builds these lists once per run; clearing them lets each new instance in one
        // JVM start without earlier listeners and timers.
        HandlerList.handlers.clear();
        BukkitRunnable.tasks.clear();
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.dataFolder = new File("plugins", (String) description.get("name"));
        plugin.onEnable();
    }

    public void tick() {
        BukkitRunnable.tick();
        for (Player player : online.values())
            player.setTicksLived(player.getTicksLived() + 1);
    }

    public void quit(String name) {
        call(new PlayerQuitEvent(online.remove(name)));
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, key -> new Player(this, key, world.getSpawnLocation()));
    }

    private boolean call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    public boolean run(String line) {
        String[] words = line.split(" ", 3);
        Player player = online.get(words.length > 1 ? words[1] : "");
        switch (words[0]) {
            case "join" -> {
                player = player(words[1]);
                player.address = new InetSocketAddress(words[2], 25565);
                online.put(words[1], player);
                call(new PlayerJoinEvent(player));
            }
            case "quit" -> quit(player.getName());
            case "say" -> {
                if (words[2].startsWith("/")) {
                    if (call(new PlayerCommandPreprocessEvent(player, words[2])))
                        command(player, words[2].substring(1));
                } else if (call(new AsyncPlayerChatEvent(player, words[2])))
                    System.out.println("<" + words[1] + "> " + words[2]);
            }
            case "move" -> {
                double[] xyz = Arrays.stream(words[2].split(" ")).mapToDouble(Double::parseDouble).toArray();
                if (call(new PlayerMoveEvent(player)))
                    player.teleport(new Location(world, xyz[0], xyz[1], xyz[2]));
            }
            case "hit" -> {
                if (call(new EntityDamageByEntityEvent(player, online.get(words[2]))))
                    System.out.println(words[2] + " was hit by " + words[1]);
            }
            case "die" -> {
                player.dead = true;
                call(new PlayerDeathEvent(player));
            }
            case "op" -> player(words[1]).op = true;
            case "stop" -> {
                plugin.onDisable();
                return false;
            }
            default -> command(System.out::println, line.substring(1));
        }
        return true;
    }

    private void command(CommandSender sender, String text) {
        String[] args = text.split(" ");
        for (String name : commands.keySet())
            if (name.equalsIgnoreCase(args[0])) {
                if (!plugin.onCommand(sender, new Command(name), args[0], Arrays.copyOfRange(args, 1, args.length)))
                    sender.sendMessage(commands.get(name).get("usage").toString().replace("<command>", args[0]));
                return;
            }
        sender.sendMessage("Unknown command");
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine())
                lines.add(in.nextLine());
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            // A fixed 50 ms sleep plus each round's work makes ticks run somewhat slower than a
            // server's 20 a second.
            Thread.sleep(50);
            server.tick();
            for (String line; (line = lines.poll()) != null; )
                try {
                    if (!server.run(line))
                        System.exit(0);
                } catch (RuntimeException e) {
                    System.out.println("Can not run: " + line);
                }
        }
    }
}
