/*
 * Checks the plugin against a real MySQL-compatible database. Before the server starts, each test
 * drops the GamePoints table and writes a config that enables MySQL with DefaultPoints 5. row
 * reads the table over its own connection so stored points can be compared with printed ones.
 */
package me.belrezo.gamepointsapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Needs the MariaDB database and user that .ci/run creates on localhost. */
class MySQLTest extends ServerTest {

	private Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/gamepoints", "gamepoints", "gamepoints");
	}

	@BeforeEach
	void dropTableAndTurnMySQLOn() throws Exception {
		// Dropping the table gives each test no table and no rows; the plugin's enable creates the
		// table again.
		try(Connection c = connect(); PreparedStatement ps = c.prepareStatement("DROP TABLE IF EXISTS GamePoints")) {
			ps.executeUpdate();
		}
		writeConfig("DefaultPoints: 5\nMySQL:\n  enabled: true\n  host: localhost\n  port: 3306\n  database: gamepoints\n  username: gamepoints\n  password: gamepoints\n");
	}

	/** The points in the table's row for that player, or null when there is none. */
	private Integer row(String name) throws Exception {
		try(Connection c = connect(); PreparedStatement ps = c.prepareStatement("SELECT Points FROM GamePoints WHERE UUID = ?")) {
			ps.setString(1, uuid(name));
			try(ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : null;
			}
		}
	}

	@Test
	void enablingCreatesTheTableAndAFirstJoinAddsARow() throws Exception {
		run();
		assertNull(row("Alex"));
		// -1 is what MySQL.getInt returns for a UUID without a row, unlike the 0 seen with config
		// storage.
		assertEquals(-1, GamePointsAPI.getPoints(UUID.randomUUID()));
		run("join Alex", "op Alex");
		assertEquals(5, row("Alex"));
		// Rejoining keeps the 8 that was set instead of writing DefaultPoints again.
		run("Alex /gp set Alex 8", "join Alex");
		assertEquals(8, row("Alex"));
	}

	@Test
	void commandsReadAndWriteTheTableForOnlineAndOfflinePlayers() throws Exception {
		run("join Bob");
		// Bob joins once so that he has a row, and the restart then leaves him offline.
		restart();
		run("join Alex", "op Alex");
		// Alex: 5 + 10 = 15, then 15 - 3 = 12. Bob: 5 + 4 = 9, then 9 - 1 = 8.
		assertEquals(PREFIX + "Alex 15 + 10\n" + PREFIX + "Alex 12 - 3\n" + PREFIX + "Bob 9 + 4\n" + PREFIX + "Bob 8 - 1\n" + PREFIX + "Alex --> 12\n" + PREFIX + "Bob --> 8\n",
				run("Alex /gp add Alex 10", "Alex /gp remove Alex 3", "Alex /gp add Bob 4", "Alex /gp remove Bob 1", "Alex /gp see Alex", "Alex /gp see Bob"));
		assertEquals(Arrays.asList(12, 8), Arrays.asList(row("Alex"), row("Bob")));
		assertEquals(PREFIX + "Alex 1 --> 1\n" + PREFIX + "Bob 2 --> 2\n", run("Alex /gp set Alex 1", "Alex /gp set Bob 2"));
		assertEquals(Arrays.asList(1, 2), Arrays.asList(row("Alex"), row("Bob")));
	}

	@Test
	void addAndRemoveFirePointsChangeEvent() throws Exception {
		run("join Alex", "op Alex");
		List<String> events = listen();
		run("Alex /gp add Alex 5", "Alex /gp remove Alex 2");
		assertEquals(Arrays.asList("Alex 5 10", "Alex 10 8"), events);
	}

	@Test
	void withoutAConnectionPointsStayInConfig() throws Exception {
		// Port 1 makes the connection fail, yet the plugin still answers from config, where with
		// no DefaultPoints Alex goes 0 + 2 = 2.
		writeConfig("MySQL:\n  enabled: true\n  host: localhost\n  port: 1\n");
		assertEquals("Alex joined the game\n§7[§eGamePoints§7] Alex 2 + 2\n", run("join Alex", "/gp add Alex 2"));
	}

}
