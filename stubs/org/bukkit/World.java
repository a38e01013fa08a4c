// Stand-in for the Bukkit server API: only what the plugin calls.
package org.bukkit;

public class World {
    private Location spawn = new Location(this, 0, 64, 0);

    public Location getSpawnLocation() {
        return spawn;
    }

    public boolean setSpawnLocation(Location location) {
        spawn = location;
        return true;
    }

    // The stand-in's world lives in memory: there is nothing to write.
    public void save() {
    }
}
