/*
 * Hooks player joins into the plugin: building the listener registers it with the server's plugin
 * manager, and each later join has the plugin set up that player's entry by name.
 */
package io.github.Jalbedor.commandTokens;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class commandTokensListeners implements Listener {
	private final commandTokens plugin;

	public commandTokensListeners(commandTokens plugin){
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	//sets up a joining player in the players config
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event){
		plugin.initPlayerConfig(event.getPlayer().getName());
	}
}
