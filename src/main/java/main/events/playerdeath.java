/*
 * Adds one to the dying player's death count in the database, through the sql_minecraft instance
 * passed to the constructor.
 */
package main.events;

import main.sql.sql_minecraft;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class playerdeath implements Listener {
	
	private sql_minecraft sql;
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event) {
		sql.putdeath(event.getEntity());
	}
	
	public playerdeath(sql_minecraft connection) {
		sql = connection;
	}
	
}
