/*
 * Handles asynchronous chat by cancelling messages from players whose names are in a shared frozen
 * list, with a configured notice, and otherwise optionally passing each message to an SQL store.
 */
package main.events;

import java.util.ArrayList;

import main.SovietLogin;
import main.sql.sql_minecraft;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class playerchatevent implements Listener {
	
	private boolean sendtosqlmessage = true;
	private ArrayList<String> frozen;
	private sql_minecraft sql;
	private SovietLogin login;
	
	@EventHandler
	public void onPlayerMessage(AsyncPlayerChatEvent event) {
		Player player = event.getPlayer();
		
		// The list is the one the constructor received, so changes made by its owner apply here at
		// once.
		if(frozen.contains(player.getName())) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', login.getConfig().getString("MESSAGE.MESSAGE_CANCELED_WHILE_LOGIN")));
			event.setCancelled(true);
			return;
		}
		
		// Cancelled messages return early, so they are never stored.
		if(sendtosqlmessage)
			sql.putmessage(player.getName(), player.getUniqueId().toString(), event.getMessage());
	}
	
	public playerchatevent(boolean sendtosqlmes, ArrayList<String> players, sql_minecraft connection, SovietLogin soviet) {
		sendtosqlmessage = sendtosqlmes;
		frozen = players;
		sql = connection;
		login = soviet;
	}
	
}
