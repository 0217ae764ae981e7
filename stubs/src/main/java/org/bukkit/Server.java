// Stand-in for Bukkit's Server, and the stand-in Minecraft server program itself. It loads each plugin from
// its plugin.yml, registers the stand-in Vault services, and reads console lines: "join NAME",
// "NAME /COMMAND ARGS", "perm NAME NODE", "money NAME AMOUNT", "wait MINUTES", "stop", or a console
// command. The game's own commands are not carried out, only printed as "[server] COMMAND".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File root;
	private final PrintStream out;
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ServicesManager servicesManager = new ServicesManager();
	private final PluginManager pluginManager = new PluginManager();
	private final Permission permission = new Permission();
	private final Economy economy = new Economy();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			out.println(message);
		}
	};

	//plugins keep their data in root/plugins/NAME, and everything said is printed to out
	public Server(File root, PrintStream out) {
		this.root = root;
		this.out = out;
		servicesManager.register(Permission.class, permission);
		servicesManager.register(Economy.class, economy);
		Bukkit.server = this;
	}

	//java -jar server.jar PLUGIN.jar ...
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		for (String jar : args) {
			server.load(new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				if (!server.console(line)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.console("stop");
	}

	//reads plugin.yml from the loader, creates the plugin's main class and enables it
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
			commands.put(command.toLowerCase(), new PluginCommand(command));
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(root, "plugins/" + description.get("name")), loader);
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	//one console line; false once the server has stopped
	public boolean console(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split(" +", 3);
		switch (words[0]) {
		case "":
			break;
		case "join":
			players.put(words[1], new Player(words[1], out));
			pluginManager.callEvent(new PlayerJoinEvent(players.get(words[1])));
			break;
		case "perm":
			permission.playerAdd(words[1], words[2]);
			break;
		case "money":
			out.println(words[1] + " has " + economy.depositPlayer(words[1], Double.parseDouble(words[2])));
			break;
		case "wait":
			scheduler.advance(Long.parseLong(words[1]) * 1200);
			break;
		case "stop":
			for (JavaPlugin plugin : plugins) {
				plugin.onDisable();
			}
			return false;
		default:
			if (players.containsKey(words[0]) && words.length > 1 && words[1].startsWith("/")) {
				dispatchCommand(players.get(words[0]), line.trim().split(" +", 2)[1].substring(1));
			} else {
				dispatchCommand(console, line);
			}
		}
		return true;
	}

	//a plugin's command goes to its executor, any other is printed
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			out.println("[server] " + commandLine.trim());
			return true;
		}
		return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public Player getPlayerExact(String name) {
		return players.get(name);
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
