// Stand-in for Vault's Permission service: answers from the nodes granted on the stand-in server's console.
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;

public class Permission {
	private final Map<String, Set<String>> nodes = new HashMap<>();

	public void playerAdd(String player, String node) {
		nodes.computeIfAbsent(player, name -> new HashSet<>()).add(node.toLowerCase());
	}

	public boolean has(CommandSender sender, String node) {
		return nodes.getOrDefault(sender.getName(), Set.of()).contains(node.toLowerCase());
	}
}
