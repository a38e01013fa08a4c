// Stand-in for the Bukkit server API.
package org.bukkit;

public class World {
    private Location spawn = new Location(this, 0, 64, 0);

    public Location getSpawnLocation() { return spawn; }
    public void setSpawnLocation(Location location) { spawn = location; }
    public void save() { }
}
