// Stand-in for Bukkit's JavaPlugin: a plugin's main class, given its server, data folder and jar by the
// stand-in Server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
	private Server server;
	private File dataFolder;
	private ClassLoader loader;

	//called by the stand-in Server before onEnable
	public final void init(Server server, File dataFolder, ClassLoader loader) {
		this.server = server;
		this.dataFolder = dataFolder;
		this.loader = loader;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public File getDataFolder() {
		return dataFolder;
	}

	//a file packed in the plugin's jar
	public InputStream getResource(String filename) {
		return loader.getResourceAsStream(filename);
	}

	public Server getServer() {
		return server;
	}

	public PluginCommand getCommand(String name) {
		return server.getPluginCommand(name);
	}
}
