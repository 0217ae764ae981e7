/*
 * Each test starts the plugin through the Server class over a temporary root, feeds it console
 * lines, and then checks the printed text and the YAML files under plugins/commandTokens. Every
 * start builds a new Server and plugin over the same folder, so whatever one run saves, the next
 * one loads. The plugin field and output buffer hold only the latest run.
 */
package io.github.Jalbedor.commandTokens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//drives the plugin from the test class path through the stand-in server, as its console would
class commandTokensTest {
	@TempDir
	File root;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	commandTokens plugin;

	File file(String name) {
		return new File(root, "plugins/commandTokens/" + name);
	}

	//starts the server and returns what it and the console lines print
	String start(String... lines) throws Exception {
		out.reset();
		Server server = new Server(root, new PrintStream(out, true, StandardCharsets.UTF_8));
		plugin = (commandTokens) server.load(getClass().getClassLoader());
		for (String line : lines) {
			server.console(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	int saved(String path) throws Exception {
		YamlConfiguration players = new YamlConfiguration();
		players.load(file("players.yml"));
		// This reads from disk rather than from the plugin, so it shows only what has been saved;
		// a missing path reads as 0.
		return players.getInt("Players.Steve." + path);
	}

	@Test
	void enableWritesDefaultsAndDisableSavesThem() throws Exception {
		assertTrue(start().contains("[commandTokens] Enabled!"));
		assertTrue(Files.readString(file("tokens.yml").toPath()).contains("give %player diamond 1"));
		for (String name : new String[] { "config.yml", "players.yml", "tokens.yml" }) {
			// With the files gone, the stop below must write all three back from onDisable.
			assertTrue(file(name).delete());
		}
		assertTrue(start("stop").contains("[commandTokens] Disabled!"));
		assertTrue(file("config.yml").exists() && file("players.yml").exists() && file("tokens.yml").exists());
		// This is an unclosed flow sequence, so players.yml fails to parse on the next load.
		Files.writeString(file("players.yml").toPath(), "Players: [");
		assertFalse(start("stop").contains("Enabled!"));
		assertEquals("Players: [", Files.readString(file("players.yml").toPath()));
		assertTrue(Files.readString(file("tokens.yml").toPath()).contains("give %player diamond 1"));
	}

	@Test
	void joinSavesPlayers() throws Exception {
		start();
		assertTrue(file("players.yml").delete());
		// The line goes to the running server rather than through start, so players.yml must be
		// rewritten by the join itself.
		plugin.getServer().console("join Steve");
		assertTrue(file("players.yml").exists());
	}

	@Test
	void helpAndUnknownWords() throws Exception {
		assertTrue(start("join Steve", "Steve /tokens help").contains("/tokens use [name of token]"));
		// The whole output is the enable line, so a join, a bare /tokens and an unknown word with
		// one argument print nothing.
		assertEquals("[commandTokens] Enabled!\n", start("join Steve", "Steve /tokens", "Steve /tokens foo a"));
		// With two arguments after the unknown word, the help list is shown instead.
		assertTrue(start("join Steve", "Steve /tokens foo a b").contains("COMMAND TOKENS COMMANDS"));
	}

	@Test
	void timerGrantsUpToMaxQuantityAndCheckCounts() throws Exception {
		String said = start("join Steve", "Steve /tokens check", "wait 25");
		assertTrue(said.contains("you have no tokens at this time"));
		assertFalse(said.contains("earned a diamond"));
		// This is read with no stop, so the 25 minutes of progress were saved while the clock ran.
		assertEquals(25, saved("diamond.timer"));
		// Each "wait N" advances the scheduler by N × 1200 ticks, so these two lines add 95
		// minutes.
		said = start("join Steve", "wait 5", "wait 90", "Steve /tokens check");
		// With limit -1, split keeps the trailing empty piece, so n matches give n+1 pieces; "x
		// earned a diamond y earned a diamond" gives 3 pieces, counted as 2.
		assertEquals(2, said.split("earned a diamond", -1).length - 1);
		assertTrue(said.contains("you have 2 diamond tokens"));
		assertEquals(2, saved("diamond.quantity"));
	}

	@Test
	void usePermissionsAndNoneLeft() throws Exception {
		// The token is used without the node, then with none earned, then after 30 minutes with
		// one; stop saves the spent count.
		String said = start("join Steve", "Steve /tokens use diamond", "perm Steve commandTokens.diamond",
				"Steve /tokens use diamond", "wait 30", "Steve /tokens use diamond", "stop");
		assertTrue(said.contains("you don't have permission to use this token!"));
		assertTrue(said.contains("you dont have any of these tokens!"));
		assertTrue(said.contains("[server] give Steve diamond 1\n"));
		assertTrue(said.contains("you have used a diamond!"));
		assertEquals(0, saved("diamond.quantity"));
		assertFalse(start("join Bob", "perm Bob commandTokens.*", "Bob /tokens use starter").contains("permission"));
	}

	@Test
	void economyChargesTheCost() throws Exception {
		// A first run writes the default files, so the config can be overwritten before the next
		// start.
		start("stop");
		Files.writeString(file("config.yml").toPath(), "config:\n  useEconomy: true\n  saveInterval: 5\n");
		String said = start("join Steve", "perm Steve commandTokens.*", "wait 30", "money Steve 5",
				"Steve /tokens use diamond", "money Steve 10", "Steve /tokens use diamond", "money Steve 0");
		assertTrue(said.contains("you can't afford this token!\nSteve has 15.0\n"));
		assertTrue(said.contains("the token cost you"));
		// 15.0 minus the charge leaves 5.0, so the diamond token cost 10 here.
		assertTrue(said.endsWith("Steve has 5.0\n"));
	}

	@Test
	void oneUseTokenRunsEachCommandOnceAndIsNotEarnedAgain() throws Exception {
		String said = start("join Steve", "perm Steve commandTokens.*", "wait 5", "Steve /tokens use starter",
				"Steve /tokens use starter", "wait 10", "Steve /tokens check");
		assertTrue(said.contains("[server] give Steve stone_sword 1\n[server] say welcome Steve\n"));
		assertTrue(said.contains("sorry, this token was only good for one use!"));
		// Only one starter is earned across the 15 minutes waited, even after it was used.
		assertEquals(1, said.split("earned a starter", -1).length - 1);
		assertTrue(said.endsWith("you have no tokens at this time\n"));
	}

	@Test
	void publicCallsForOtherPlugins() throws Exception {
		start("join Steve", "wait 5");
		assertTrue(plugin.isPlayerOnline("Steve"));
		assertFalse(plugin.isPlayerOnline("Ste"));
		plugin.cleanPlayerConfig();
		// The earlier output was not reset, so only its end is checked.
		plugin.getServer().console("Steve /tokens check");
		assertTrue(out.toString(StandardCharsets.UTF_8).endsWith("you have no tokens at this time\n"));
	}
}
