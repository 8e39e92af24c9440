/*
 * Keeps an integer points balance for each player, stored either in a MySQL table through MySQL or
 * as top-level UUID keys in config.yml, and offers it through static getters and mutators and the
 * /gamepoints admin command. onEnable must run first: it sets the static instance and the mysql
 * flag that the static methods branch on, and loadMySQL may turn that flag off again if connecting
 * fails. Add and remove read the current balance, fire a PointsChangeEvent with the old and new
 * values, then write; set writes without firing. A joining player with no entry gets
 * DefaultPoints.
 */
package me.belrezo.gamepointsapi;

import java.util.UUID;

import me.belrezo.gamepointsapi.events.PointsChangeEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class GamePointsAPI extends JavaPlugin implements Listener {

	/**
	 * Set in onEnable so the static methods can reach this plugin's config.
	 */
	private static GamePointsAPI instance;
	/**
	 * True only when config enables MySQL and the connection then succeeds; every static read and
	 * write uses it to choose the storage backend.
	 */
	private static boolean mysql;
	private static MySQL con;
	private String prefix;

	public void onEnable() {
		instance = this;

		// Defaults are written before any value is read, so the getBoolean and getString calls
		// below find their keys even in a fresh config.yml.
		check("DefaultPoints", 0);

		check("MySQL.enabled", false);
		check("MySQL.host",  "host");
		check("MySQL.port",  3306);
		check("MySQL.database",  "database");
		check("MySQL.username", "username");
		check("MySQL.password",  "password");

		check("prefix",  "&7[&eGamePoints&7] ");

		mysql = getConfig().getBoolean("MySQL.enabled");


		// The & colour codes are translated once at enable, and every later message reuses this
		// value.
		prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("prefix"));


		getServer().getPluginManager().registerEvents(this, this);

		// Runs after the flag is read because loadMySQL only connects when it is true.
		loadMySQL();

	}

	public void onDisable() {
		// Closes only when loadMySQL left the flag true, so a failed connection is never closed
		// here.
		if(mysql) {
			try {
				con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	///Checks to make sure an option is in the file. If it isn't it will add it
	private void check(String path, Object value) {
		// Existing values are never overwritten, and each missing key triggers its own saveConfig.
		if(!getConfig().contains(path)) {
			getConfig().set(path, value);
			saveConfig();
		}
	}

	/**
	 * With MySQL the balance comes straight from con.getInt; otherwise a player with no UUID key
	 * reads as 0, not DefaultPoints.
	 */
	public static Integer getPoints(Player p) {
		if(mysql) {

			return con.getInt(p.getUniqueId().toString());
						
		} else {

			if(instance.getConfig().contains(getUUID(p))) {

				return instance.getConfig().getInt(getUUID(p));

			} else {

				return 0;

			}

		}

	}

	public static Integer getPoints(UUID u) {
		if(mysql) {

			return con.getInt(u.toString());

		} else {

			if(instance.getConfig().contains(u.toString())) {

				return instance.getConfig().getInt(u.toString());

			} else {

				return 0;

			}

		}

	}

	public static Integer getPoints(OfflinePlayer p) {
		if(mysql) {

			return con.getInt(p.getUniqueId().toString());

		} else {

			if(instance.getConfig().contains(getUUID(p))) {

				return instance.getConfig().getInt(getUUID(p));

			} else {

				return 0;

			}

		}

	}

	public static void addPoints(Player player, Integer amount) {
		Integer oldPoints = getPoints(player);
		// Int arithmetic wraps on overflow; with 10 points and amount 5 the event carries 10 and
		// 15, and 15 is stored.
		Integer newPoints = oldPoints + amount;
		// The event fires before the write, so listeners still find the old value stored; the
		// event has no cancel state, so they cannot stop the change.
		Bukkit.getPluginManager().callEvent(new PointsChangeEvent(player, oldPoints, newPoints));
		if(mysql) {

			con.updatePlayer(player.getUniqueId().toString(), newPoints);

		} else {

			// The key is the bare UUID string at the top level of config.yml, beside settings such
			// as prefix.
			instance.getConfig().set(getUUID(player), newPoints);
			instance.saveConfig();

		}

	}

	/**
	 * There is no floor, so the balance can go negative: 3 minus 5 stores -2.
	 */
	public static void removePoints(Player player, Integer amount) {
		Integer oldPoints = getPoints(player);
		Integer newPoints = oldPoints - amount;
		Bukkit.getPluginManager().callEvent(new PointsChangeEvent(player, oldPoints, newPoints));
		if(mysql) {

			con.updatePlayer(player.getUniqueId().toString(), newPoints);

		} else {

			instance.getConfig().set(getUUID(player), newPoints);
			instance.saveConfig();

		}

	}

	/**
	 * Unlike add and remove, set fires no PointsChangeEvent.
	 */
	public static void setPoints(Player p, Integer amount) {
		if(mysql) {

			con.updatePlayer(p.getUniqueId().toString(), amount);

		} else {

			instance.getConfig().set(getUUID(p), amount);
			instance.saveConfig();

		}

	}

	/**
	 * The offline overloads mirror the Player ones, and PointsChangeEvent takes an OfflinePlayer,
	 * so both paths fire the same event type.
	 */
	public static void addPoints(OfflinePlayer player, Integer amount) {
		Integer oldPoints = getPoints(player);
		Integer newPoints = oldPoints + amount;
		Bukkit.getPluginManager().callEvent(new PointsChangeEvent(player, oldPoints, newPoints));
		if(mysql) {

			con.updatePlayer(player.getUniqueId().toString(), newPoints);

		} else {

			instance.getConfig().set(getUUID(player), newPoints);
			instance.saveConfig();

		}

	}

	public static void removePoints(OfflinePlayer player, Integer amount) {
		Integer oldPoints = getPoints(player);
		Integer newPoints = oldPoints - amount;
		Bukkit.getPluginManager().callEvent(new PointsChangeEvent(player, oldPoints, newPoints));
		if(mysql) {

			con.updatePlayer(player.getUniqueId().toString(), newPoints);

		} else {

			instance.getConfig().set(getUUID(player), newPoints);
			instance.saveConfig();

		}
	}

	public static void setPoints(OfflinePlayer p, Integer amount) {
		if(mysql) {

			con.updatePlayer(p.getUniqueId().toString(), amount);

		} else {

			instance.getConfig().set(getUUID(p), amount);
			instance.saveConfig();

		}

	}

	private static String getUUID(Player p) {
		return p.getUniqueId().toString();
	}


	private static String getUUID(OfflinePlayer p) {

		return p.getUniqueId().toString();

	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();

		if(mysql) {

			// A result of -1 is treated as no row for this UUID, so the player is inserted with
			// DefaultPoints.
			if(con.getInt(p.getUniqueId().toString()) == -1) {

				con.addPlayer(p.getUniqueId().toString(), getConfig().getInt("DefaultPoints"));

			}

		}

		// This runs whether or not MySQL is active, so config.yml also gets a UUID key holding
		// DefaultPoints on a player's first join.
		if(!getConfig().contains(getUUID(p))) {

			getConfig().set(getUUID(p), getConfig().getInt("DefaultPoints"));
			saveConfig();

		}

	}

	/**
	 * Always returns true, so Bukkit never prints the command's usage text, and an unknown
	 * subcommand prints nothing.
	 */
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender p, Command cmd, String label, String[] args) {

		if(cmd.getName().equalsIgnoreCase("gamepoints")) {

			// The bare command shows plugin info to anyone; every subcommand below needs
			// gamepoints.admin.
			if(args.length == 0) {

				p.sendMessage("§7**********§8[§eGamePoints§8]§7**********");
				p.sendMessage("§aDeveloper: §eExampleDev");
				p.sendMessage("§aVersion: §e" + getDescription().getVersion());
				p.sendMessage("§aHelp Page §e/gp help");
				p.sendMessage("§7*********************************");

			}

			if(args.length >= 1) {

				if(!(p.hasPermission("gamepoints.admin"))) {

					p.sendMessage(prefix + "§cNo permissions!");
					return true;

				}

				// Help is a separate if, so after it the add, remove, set and see chain is still
				// tested and matches none of them.
				if(args[0].equalsIgnoreCase("help")) {

					p.sendMessage("§7**********§8[§eGamePoints§8]§7**********");
					p.sendMessage("§a/gp add (player) (amount)");
					p.sendMessage("§a/gp remove (player) (amount)");
					p.sendMessage("§a/gp set (player) (amount)");
					p.sendMessage("§a/gp see (player)");
					p.sendMessage("§7*********************************");

				}

				if(args[0].equalsIgnoreCase("add")) {

					if(args.length == 3) {

						// getPlayer finds only online players; when it returns null, the name is
						// resolved through getOfflinePlayer and the OfflinePlayer overloads are
						// used.
						Player target = Bukkit.getServer().getPlayer(args[1]);

						if(target != null) {

							int value = Integer.valueOf(args[2]);

							addPoints(target, value);

							// The message shows the total after the change: with 10 points, adding
							// 5 prints "15 + 5".
							p.sendMessage(prefix + target.getName() + " " + getPoints(target) + " + " + value);

						} else {

							OfflinePlayer otarget = Bukkit.getServer().getOfflinePlayer(args[1]);

							int value = Integer.valueOf(args[2]);

							addPoints(otarget, value);

							p.sendMessage(prefix + otarget.getName() + " " + getPoints(otarget) + " + " + value);

						}

					} else {

						p.sendMessage(prefix + "§c/gamepoints add (player) (amount)");

					}

				} else if(args[0].equalsIgnoreCase("remove")) {

					if(args.length == 3) {

						Player target = Bukkit.getServer().getPlayer(args[1]);

						if(target != null) {

							int value = Integer.valueOf(args[2]);

							removePoints(target, value);

							// Prints the new total, as add and set do: with 10 points, removing 3
							// stores 7 and prints "7 - 3".
							p.sendMessage(prefix + target.getName() + " " + getPoints(target) + " - " + value);

						} else {

							OfflinePlayer otarget = Bukkit.getServer().getOfflinePlayer(args[1]);

							int value = Integer.valueOf(args[2]);

							removePoints(otarget, value);

							p.sendMessage(prefix + otarget.getName() + " " + getPoints(otarget) + " - " + value);

						}

					} else {

						p.sendMessage(prefix + "§c/gamepoints remove (player) (amount)");

					}

				} else if(args[0].equalsIgnoreCase("set")) {

					if(args.length == 3) {

						Player target = Bukkit.getServer().getPlayer(args[1]);

						if(target != null) {

							int value = Integer.valueOf(args[2]);

							setPoints(target, value);

							// Here the shown total and the value are the same number, for example
							// "20 --> 20".
							p.sendMessage(prefix + target.getName() + " " + getPoints(target) + " --> " + value);

						} else {

							OfflinePlayer otarget = Bukkit.getServer().getOfflinePlayer(args[1]);

							int value = Integer.valueOf(args[2]);

							setPoints(otarget, value);

							p.sendMessage(prefix + otarget.getName() + " " + getPoints(otarget) + " --> " + value);

						}

					} else {

						p.sendMessage(prefix + "§c/gamepoints set (player) (amount)");

					}

				} else if(args[0].equalsIgnoreCase("see")) {

					if(args.length == 2) {

						Player target = Bukkit.getServer().getPlayer(args[1]);

						if(target != null) {

							p.sendMessage(prefix + target.getName() + " --> " + getPoints(target));

						} else {

							OfflinePlayer otarget = Bukkit.getServer().getOfflinePlayer(args[1]);

							p.sendMessage(prefix + otarget.getName() + " --> " + getPoints(otarget));

						}

					} else {

						p.sendMessage(prefix + "§c/gamepoints see (player)");

					}

				}

			}

		}
		return true;

	}

	/**
	 * connect must precede createTable; an exception from either sets mysql to false, so all later
	 * calls fall back to config.yml.
	 */
	private void loadMySQL() {
		if(mysql) {

			String host = getConfig().getString("MySQL.host");
			int port = getConfig().getInt("MySQL.port");
			String database = getConfig().getString("MySQL.database");
			String user = getConfig().getString("MySQL.username");
			String password = getConfig().getString("MySQL.password");

			try {

				con = new MySQL(host, user, password, database, port);
				con.connect();
				con.createTable();

			} catch (Exception e) {

				e.printStackTrace();
				// Without a connection, points stay in config.yml.
				mysql = false;

			}

		}

	}

}
