/*
 * Drives the GamePointsAPI plugin, version 1.0, end to end. run loads it into a StandInServer in a
 * fresh temporary folder, types console lines and returns only what those lines printed, because
 * the shared buffer is cleared on each call. Tests check chat output, the points stored in
 * config.yml and the static API. One test stops the server and nulls the field so that the next
 * run enables again on an edited file.
 */
package me.Belrezo.GamePointsAPI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.StandInServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GamePointsAPITest {

	/**
	 * StandInServer puts "[Alex] " before each message sent to Alex; the rest is the plugin's
	 * coloured tag.
	 */
	private static final String PREFIX = "[Alex] §7[§5GamePoints§7] ";

	@TempDir
	File dir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;

	/** Runs console lines, first starting a server in dir that loads the plugin, and returns what it printed. */
	private String run(String... lines) throws Exception {
		// Starting lazily lets a test restart on the same folder just by nulling server.
		if(server == null) {
			server = new StandInServer(dir, new PrintStream(out, true, "UTF-8"));
			server.load(getClass().getClassLoader());
		}
		out.reset();
		for(String line : lines) {
			server.console(line);
		}
		return out.toString("UTF-8");
	}

	private Path config() {
		return dir.toPath().resolve("plugins/GamePointsAPI/config.yml");
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	@Test
	void enablingWritesDefaultPointsAndAFirstJoinGetsThem() throws Exception {
		run("join Alex");
		String alex = server.getOfflinePlayer("Alex").getUniqueId().toString();
		assertEquals("DefaultPoints: 0\n" + alex + ": 0\n", new String(Files.readAllBytes(config()), StandardCharsets.UTF_8));
		server.stop();
		server = null;
		Files.write(config(), ("DefaultPoints: 7\n" + alex + ": 3\n").getBytes(StandardCharsets.UTF_8));
		// Alex keeps his stored 3, while Bob, seen for the first time, gets the edited default 7.
		run("join Alex", "join Bob");
		assertEquals("DefaultPoints: 7\n" + alex + ": 3\n" + server.getOfflinePlayer("Bob").getUniqueId() + ": 7\n", new String(Files.readAllBytes(config()), StandardCharsets.UTF_8));
	}

	@Test
	void infoHelpAndUsageLines() throws Exception {
		assertTrue(run("join Alex", "Alex /gp").contains("[Alex] §aVersion: §e1.0\n"));
		assertTrue(run("Alex /gamepoints help").contains("[Alex] §a/gp see (Player)\n"));
		assertEquals(PREFIX + "§c/gamepoints add (Player) (amount)\n" + PREFIX + "§c/gamepoints remove (Player) (amount)\n" + PREFIX + "§c/gamepoints set (Player) (amount)\n" + PREFIX + "§c/gamepoints see (Player)\n",
				run("Alex /gp add Alex", "Alex /gp remove", "Alex /gp set Alex 1 2", "Alex /gp see"));
	}

	@Test
	void commandsChangeAndShowOnlineAndOfflinePlayers() throws Exception {
		// This version tells the sender nothing on add or remove, so only join lines are left to
		// strip; Bob never joins, so his points change while he is offline.
		assertEquals("", run("join Alex", "Alex /gp add Alex 5", "Alex /gp remove Alex 2", "Alex /gp add Bob 10", "Alex /gp remove Bob 4").replace("Alex joined the game\n", ""));
		// Alex: 0 + 5 - 2 = 3; Bob: 0 + 10 - 4 = 6. The console typed the second line, so it lacks
		// "[Alex] ".
		assertEquals(PREFIX + "Alex --> 3\n§7[§5GamePoints§7] Bob --> 6\n", run("Alex /gp see Alex", "/gp see Bob"));
		assertEquals(PREFIX + "Alex --> 8\n" + PREFIX + "Bob --> 1\n", run("Alex /gp set Alex 8", "Alex /gp set Bob 1", "Alex /gp see Alex", "Alex /gp see Bob"));
	}

	@Test
	void staticApiForPlayer() throws Exception {
		run("join Alex");
		Player alex = server.getPlayer("Alex");
		GamePointsAPI.addPoints(alex, 5);
		GamePointsAPI.removePoints(alex, 2);
		assertEquals(3, GamePointsAPI.getPoints(alex));
		GamePointsAPI.setPoints(alex, 8);
		assertEquals(8, GamePointsAPI.getPoints(alex));
	}

}
