/*
 * Cancels a hit between two players who connect from the same IP address, and sends the attacker
 * the constructor's message once its '&' color codes are translated.
 */
package main.events;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class ipblock implements Listener {
	
	private String message;
	
	@EventHandler
	public void onPlayerHit(EntityDamageByEntityEvent event) {
		if(event.getDamager() instanceof Player damager && event.getEntity() instanceof Player player
				&& damager.getAddress().getAddress().equals(player.getAddress().getAddress())) {
			event.setCancelled(true);
			damager.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
		}
	}
	
	public ipblock(String mes) {
		message = mes;
	}
	
}
