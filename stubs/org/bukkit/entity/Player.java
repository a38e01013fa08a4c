// Stand-in for the Bukkit server API.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

import server.StandInServer;

public class Player implements Entity, CommandSender {
    private final StandInServer server;
    private final String name;
    public InetSocketAddress address;
    public boolean op, dead;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int ticksLived;

    public Player(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    public String getName() { return name; }
    /**
     * Derived from the name bytes alone, so it differs from the UUID a server gives the same
     * player.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }
    public InetSocketAddress getAddress() { return address; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public void teleport(Location to) { location = to; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public boolean isDead() { return dead; }
    public int getTicksLived() { return ticksLived; }
    public void setTicksLived(int value) { ticksLived = value; }
    /**
     * Does nothing here; on a server saveData writes the player's data to disk.
     */
    public void saveData() { }
    public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
    // every permission defaults to op
    public boolean hasPermission(String permission) { return op; }
    public boolean isOp() { return op; }

    public void kickPlayer(String message) {
        System.out.println(name + " kicked: " + message);
        server.quit(name);
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void respawn() {
            dead = false;
            location = getWorld().getSpawnLocation();
        }
    }
}
