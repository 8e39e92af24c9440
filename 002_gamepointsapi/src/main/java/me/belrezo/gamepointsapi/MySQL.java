/*
 * Keeps players' points in a MySQL table through one JDBC connection. connect must run before any
 * other method and close after them, and createTable must run before the row methods. Every query
 * method catches and prints its exceptions instead of throwing.
 */
package me.belrezo.gamepointsapi;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MySQL {

	private final String host;
	private final String user;
	private final String password;
	private final String database;
	private final int port;
	private Connection connection;

	public MySQL(String host, String user, String password, String database, int port) {
		this.host = host;
		this.user = user;
		this.password = password;
		this.database = database;
		this.port = port;
	}

	public void connect() throws Exception {
		connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, user, password);
	}

	public void close() throws Exception {
		connection.close();
	}

	// Each player's points are one row, keyed by the UUID string.
	public void createTable() {
		try(PreparedStatement ps = connection.prepareStatement("CREATE TABLE IF NOT EXISTS GamePoints (UUID VARCHAR(36) PRIMARY KEY, Points INT NOT NULL)")) {
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	///Returns the stored points, or -1 when the UUID has no row
	public int getInt(String uuid) {
		try(PreparedStatement ps = connection.prepareStatement("SELECT Points FROM GamePoints WHERE UUID = ?")) {
			ps.setString(1, uuid);
			try(ResultSet rs = ps.executeQuery()) {
				if(rs.next()) {
					return rs.getInt("Points");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when the query throws, so -1 covers failures as well as missing rows.
		return -1;
	}

	public void addPlayer(String uuid, int points) {
		// Inserting a UUID that already has a row breaks the primary key, and the error is only
		// printed.
		update("INSERT INTO GamePoints (UUID, Points) VALUES (?, ?)", uuid, points);
	}

	public void updatePlayer(String uuid, int points) {
		// A UUID without a row updates nothing.
		update("UPDATE GamePoints SET Points = ? WHERE UUID = ?", points, uuid);
	}

	/**
	 * Values bind to the ? marks in order starting at index 1, which is why updatePlayer passes
	 * points before uuid.
	 */
	private void update(String sql, Object... values) {
		try(PreparedStatement ps = connection.prepareStatement(sql)) {
			for(int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
