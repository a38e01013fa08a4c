/*
 * Keeps one JDBC connection to a MySQL server and records player accounts, online flags,
 * addresses, play time, deaths and chat lines in the players and messages tables. Callers fill the
 * public fields, call mysqlSetup and then createdatabase, and after that every per-player method
 * runs on that same connection. Those methods bind their values through prepare and go through
 * update or check, which turn each outcome into a boolean and only print an SQLException.
 */
package main.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.entity.Player;

public class sql_minecraft {
	
	/**
	 * host, port, username and password must be set before mysqlSetup, and database, character and
	 * collate must be set before createdatabase.
	 */
	public String database, host, username, password, collate, character;
	public int port;
	private Connection connection;
	
	public void mysqlSetup() {
		try {
			// The URL names no database, so the per-player methods find their tables only after
			// createdatabase runs USE. If the first connect fails, connection stays null and later
			// methods throw NullPointerException.
			connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/", username, password);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void createdatabase() {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("CREATE DATABASE IF NOT EXISTS `" + database + "` CHARACTER SET " + character + " COLLATE " + collate);
			statement.executeUpdate("USE `" + database + "`");
			statement.executeUpdate("CREATE TABLE IF NOT EXISTS players (uuid VARCHAR(36) PRIMARY KEY, name VARCHAR(16), password CHAR(64), ip VARCHAR(45), lastlogin DATETIME, online BOOLEAN DEFAULT 0, playtime FLOAT DEFAULT 0, deaths INT DEFAULT 0)");
			statement.executeUpdate("CREATE TABLE IF NOT EXISTS messages (id INT AUTO_INCREMENT PRIMARY KEY, uuid VARCHAR(36), name VARCHAR(16), message TEXT, time DATETIME DEFAULT CURRENT_TIMESTAMP)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public Connection getConnection() {
		return connection;
	}
	
	public void closeConnection() {
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			statement.setObject(i + 1, values[i]);
		return statement;
	}
	
	private boolean update(String sql, Object... values) {
		try (PreparedStatement statement = prepare(sql, values)) {
			// True when at least one row changed. Zero rows, such as a wrong current password in
			// changepwd, give false. So do SQL errors, such as a duplicate uuid in registerplayer.
			return statement.executeUpdate() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean check(String sql, Object... values) {
		try (PreparedStatement statement = prepare(sql, values); ResultSet result = statement.executeQuery()) {
			// No row, a NULL first column or an SQL error all give false; for example, loginplayer
			// for an unregistered uuid finds no row.
			return result.next() && result.getBoolean(1);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static String uuid(Player player) {
		return player.getUniqueId().toString();
	}
	
	// uuid "*" sets every player
	public void setonline(int online, String uuid) {
		update("UPDATE players SET online = ? WHERE uuid = ? OR ? = '*'", online, uuid, uuid);
	}
	
	public boolean playerexist(Player player) {
		return check("SELECT 1 FROM players WHERE uuid = ?", uuid(player));
	}
	
	public boolean registerplayer(Player player, String password) {
		return update("INSERT INTO players (uuid, name, password) VALUES (?, ?, SHA2(?, 256))", uuid(player), player.getName(), password);
	}
	
	public boolean loginplayer(Player player, String password) {
		return check("SELECT password = SHA2(?, 256) FROM players WHERE uuid = ?", password, uuid(player));
	}
	
	public boolean changepwd(Player player, String current, String newpassword) {
		return update("UPDATE players SET password = SHA2(?, 256) WHERE uuid = ? AND password = SHA2(?, 256)", newpassword, uuid(player), current);
	}
	
	public void insert_ip(Player player) {
		update("UPDATE players SET ip = ?, lastlogin = NOW() WHERE uuid = ?", player.getAddress().getAddress().getHostAddress(), uuid(player));
	}
	
	public boolean check_ip(Player player, int days) {
		// With days = 2, a matching address whose lastlogin was stored three days ago fails the
		// time test and gives false; a NULL ip or lastlogin also gives false.
		return check("SELECT ip = ? AND lastlogin > NOW() - INTERVAL ? DAY FROM players WHERE uuid = ?", player.getAddress().getAddress().getHostAddress(), days, uuid(player));
	}
	
	public void putplaytime(Player player, float hours) {
		update("UPDATE players SET playtime = playtime + ? WHERE uuid = ?", hours, uuid(player));
	}
	
	public void putmessage(String name, String uuid, String message) {
		update("INSERT INTO messages (uuid, name, message) VALUES (?, ?, ?)", uuid, name, message);
	}
	
	public void putdeath(Player player) {
		update("UPDATE players SET deaths = deaths + 1 WHERE uuid = ?", uuid(player));
	}
	
}
