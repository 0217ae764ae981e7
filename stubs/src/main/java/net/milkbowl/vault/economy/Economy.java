// Stand-in for Vault's Economy service: keeps each player's balance, which the stand-in server's console
// pays into.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {
	private final Map<String, Double> balances = new HashMap<>();

	public boolean has(String player, double amount) {
		return balances.getOrDefault(player, 0.0) >= amount;
	}

	public double depositPlayer(String player, double amount) {
		return balances.merge(player, amount, Double::sum);
	}

	public void withdrawPlayer(String player, double amount) {
		depositPlayer(player, -amount);
	}
}
