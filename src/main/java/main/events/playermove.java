/*
 * Cancels every move by a player whose name is in the given list; the list is kept by reference,
 * so names added or removed elsewhere apply at once.
 */
package main.events;

import java.util.ArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class playermove implements Listener {
	
	private ArrayList<String> frozen;
	
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		if(frozen.contains(event.getPlayer().getName()))
			event.setCancelled(true);
	}
	
	public playermove(ArrayList<String> players) {
		frozen = players;
	}
	
}
