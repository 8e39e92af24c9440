/*
 * Checks version 2.0 of the plugin through ServerTest's run helper. It covers the defaults added
 * to config.yml on enable, a prefix with & codes, op-only subcommands, chat replies for online and
 * offline players, the static API by UUID and the PointsChangeEvent seen by another plugin's
 * listener.
 */
package me.belrezo.gamepointsapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class GamePointsAPITest extends ServerTest {

	@Test
	void enablingWritesMissingKeysAndTranslatesThePrefix() throws Exception {
		writeConfig("DefaultPoints: 4\nprefix: '&aPoints&r '\n");
		run("join Alex", "op Alex");
		// Existing keys keep their order and the raw & prefix, the MySQL section is appended with
		// default values, and Alex's first join stores DefaultPoints 4.
		assertEquals("DefaultPoints: 4\nprefix: '&aPoints&r '\nMySQL:\n  enabled: false\n  host: host\n  port: 3306\n  database: database\n  username: username\n  password: password\n" + uuid("Alex") + ": 4\n",
				new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8));
		assertEquals("[Alex] §aPoints§r Alex --> 4\n", run("Alex /gp see Alex"));
	}

	@Test
	void infoPageIsOpenAndSubcommandsNeedAdmin() throws Exception {
		assertTrue(run("join Alex", "Alex /gp").contains("[Alex] §aVersion: §e2.0\n"));
		String denied = PREFIX + "§cNo permissions!\n";
		// Alex is not op, so each of the five subcommands is refused and the add changes nothing.
		assertEquals(denied + denied + denied + denied + denied, run("Alex /gp help", "Alex /gp add Alex 5", "Alex /gp remove Alex 1", "Alex /gp set Alex 9", "Alex /gp see Alex"));
		assertEquals(0, GamePointsAPI.getPoints(server.getPlayer("Alex")));
	}

	@Test
	void helpAndUsageLines() throws Exception {
		run("join Alex", "op Alex");
		assertTrue(run("Alex /gamepoints help").contains("[Alex] §a/gp see (player)\n"));
		assertEquals(PREFIX + "§c/gamepoints add (player) (amount)\n" + PREFIX + "§c/gamepoints remove (player) (amount)\n" + PREFIX + "§c/gamepoints set (player) (amount)\n" + PREFIX + "§c/gamepoints see (player)\n",
				run("Alex /gp add Alex", "Alex /gp remove", "Alex /gp set Alex 1 2", "Alex /gp see"));
	}

	@Test
	void commandsChangeAndShowOnlineAndOfflinePlayers() throws Exception {
		run("join Alex", "op Alex");
		// Add and remove print the new total, then the amount. Alex: 0 + 10 = 10, then 10 - 3 = 7.
		// Offline Bob: 0 + 4 = 4, then 4 - 1 = 3.
		assertEquals(PREFIX + "Alex 10 + 10\n" + PREFIX + "Alex 7 - 3\n" + PREFIX + "Bob 4 + 4\n" + PREFIX + "Bob 3 - 1\n" + PREFIX + "Alex --> 7\n§7[§eGamePoints§7] Bob --> 3\n",
				run("Alex /gp add Alex 10", "Alex /gp remove Alex 3", "Alex /gp add Bob 4", "Alex /gp remove Bob 1", "Alex /gp see Alex", "/gp see Bob"));
		assertEquals(PREFIX + "Alex 1 --> 1\n" + PREFIX + "Bob 2 --> 2\n", run("Alex /gp set Alex 1", "Alex /gp set Bob 2"));
	}

	@Test
	void staticApiReadsPointsByUuid() throws Exception {
		run("join Alex");
		GamePointsAPI.setPoints(server.getPlayer("Alex"), 8);
		assertEquals(8, GamePointsAPI.getPoints(server.getPlayer("Alex").getUniqueId()));
		// A UUID that was never stored reads as 0 here.
		assertEquals(0, GamePointsAPI.getPoints(UUID.randomUUID()));
	}

	@Test
	void addAndRemoveFirePointsChangeEvent() throws Exception {
		run("join Alex", "op Alex");
		List<String> events = listen();
		run("Alex /gp add Alex 5", "Alex /gp remove Bob 2", "Alex /gp set Alex 9");
		// Only add and remove fire the event, each carrying the points before and after the
		// change. Taking 2 from Bob's 0 reports -2, and set fires nothing.
		assertEquals(Arrays.asList("Alex 0 5", "Bob 0 -2"), events);
	}

}
