/*
 * Keeps an integer point balance for each player in the plugin's config file and exposes static
 * methods that other code can call to read and change it. onEnable stores the instance that every
 * static method reads, so those methods work only after this plugin is enabled. Each change reads
 * the current value, writes the new one under the player's UUID string and saves the config to
 * disk at once. A join listener gives first-time players the configured DefaultPoints, and the
 * gamepoints command lets a sender add, remove, set or view a balance by player name.
 */
package me.Belrezo.GamePointsAPI;

import org.bukkit.Bukkit;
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
	 * Set in onEnable; every static method reads and writes the config through it.
	 */
	private static GamePointsAPI instance;
	String prefix = "§7[§5GamePoints§7] ";
	
	@Override
	public void onEnable() {
		instance = this;
		// check writes the default only when the key is missing, so a DefaultPoints value edited
		// by an admin is kept across restarts.
		check("DefaultPoints", 0);
		getServer().getPluginManager().registerEvents(this, this);
	}
	
	/**
	 * Adds the key with the given value and saves only if the path is absent; an existing value is
	 * left untouched.
	 */
	private void check(String path, Object value){
		if(!getConfig().contains(path)){
			 getConfig().set(path, value);
			 saveConfig();
		 }
	}
	
	
	public static Integer getPoints(Player p){
		// A player with no entry reads as 0 rather than DefaultPoints; the default is applied only
		// when onJoin stores it.
		if(!instance.getConfig().contains(getUUID(p))){
			return 0;
		}else{
			return instance.getConfig().getInt(getUUID(p));
		}
	}
	
	public static void addPoints(Player p, Integer amount){
		// Read-modify-write: a balance of 10 plus 5 stores 15, and the result is saved right away.
		instance.getConfig().set(getUUID(p), getPoints(p) + amount);
		instance.saveConfig();
	}
	
	public static void removePoints(Player p, Integer amount){
		// The difference is stored as computed, so 3 minus 5 stores -2.
		instance.getConfig().set(getUUID(p), getPoints(p) - amount);
		instance.saveConfig();
	}
	
	public static void setPoints(Player p, Integer amount){
		instance.getConfig().set(getUUID(p), amount);
		instance.saveConfig();
	}
	
	/**
	 * These OfflinePlayer overloads do the same as the Player ones above; the command handler uses
	 * them because it looks players up by name.
	 */
	public static Integer getPoints(OfflinePlayer p){
		if(!instance.getConfig().contains(getUUID(p))){
			return 0;
		}else{
			return instance.getConfig().getInt(getUUID(p));
		}
	}
	
	public static void addPoints(OfflinePlayer p, Integer amount){
		instance.getConfig().set(getUUID(p), getPoints(p) + amount);
		instance.saveConfig();
	}
	
	public static void removePoints(OfflinePlayer p, Integer amount){
		instance.getConfig().set(getUUID(p), getPoints(p) - amount);
		instance.saveConfig();
	}
	
	public static void setPoints(OfflinePlayer p, Integer amount){
		instance.getConfig().set(getUUID(p), amount);
		instance.saveConfig();
	}
	
	
	// Points are stored in the config under the player's UUID
	private static String getUUID(Player p){
		return p.getUniqueId().toString();
	}
	
	private static String getUUID(OfflinePlayer p){
		return p.getUniqueId().toString();
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e){
		Player p = e.getPlayer();
		// Only a player with no stored balance is seeded, so rejoining never resets a balance.
		if(!getConfig().contains(getUUID(p))){
		    getConfig().set(getUUID(p), getConfig().getInt("DefaultPoints"));
		    saveConfig();
		}
	}
	
	public boolean onCommand(CommandSender p, Command cmd, String label, String[] args){
		if(cmd.getName().equalsIgnoreCase("gamepoints")){
			if(args.length == 0){
				p.sendMessage("§4*****§7[§5GamePoints§7]§4*****");
				p.sendMessage("§aDeveloper: §eExampleDev");
				p.sendMessage("§aVersion: §e" + getDescription().getVersion());
				p.sendMessage("§aHelp Page §e/gp help");
				return true;
			}
			// Help does not return, so control falls through the else-if chain below, where no
			// branch matches, and ends at the final return.
			if(args[0].equalsIgnoreCase("help")){
				p.sendMessage("§4*****§7[§5GamePoints§7]§4*****");
				p.sendMessage("§a/gp add (Player) (amount)");
				p.sendMessage("§a/gp remove (Player) (amount)");
				p.sendMessage("§a/gp set (Player) (amount)");
				p.sendMessage("§a/gp see (Player)");
				p.sendMessage("§4*********************");
			}
			
			if(args[0].equalsIgnoreCase("add")){
				if(args.length == 3){
					// Looks the name up as an offline player; the same overload then runs whether
					// or not the target is online.
					OfflinePlayer target = Bukkit.getServer().getOfflinePlayer(args[1]);
				    if(target.isOnline()){
				    	// Parses the amount argument as a base-10 integer.
				    	int value = Integer.valueOf(args[2]);
				    	addPoints(target, value);
				    }else{
				    	int value = Integer.valueOf(args[2]);
				    	addPoints(target, value);
				    }
				}else{
					p.sendMessage(prefix + "§c/gamepoints add (Player) (amount)");
				}
			}else if(args[0].equalsIgnoreCase("remove")){
				if(args.length == 3){
					OfflinePlayer target = Bukkit.getServer().getOfflinePlayer(args[1]);
				    if(target.isOnline()){
				    	int value = Integer.valueOf(args[2]);
				    	removePoints(target, value);
				    }else{
				    	int value = Integer.valueOf(args[2]);
				    	removePoints(target, value);
				    }
				}else{
					p.sendMessage(prefix + "§c/gamepoints remove (Player) (amount)");
				}
			}else if(args[0].equalsIgnoreCase("set")){
				if(args.length == 3){
					OfflinePlayer target = Bukkit.getServer().getOfflinePlayer(args[1]);
				    if(target.isOnline()){
				    	int value = Integer.valueOf(args[2]);
				    	setPoints(target, value);
				    }else{
				    	int value = Integer.valueOf(args[2]);
				    	setPoints(target, value);
				    }
				}else{
					p.sendMessage(prefix + "§c/gamepoints set (Player) (amount)");
				}
			}else if(args[0].equalsIgnoreCase("see")){
				// Viewing a balance needs exactly two arguments, the subcommand and the player
				// name.
				if(args.length == 2){
					OfflinePlayer target = Bukkit.getServer().getOfflinePlayer(args[1]);
				    if(target.isOnline()){
				    	p.sendMessage(prefix + target.getName() + " --> " + getPoints(target));
				    }else{
				    	p.sendMessage(prefix + target.getName() + " --> " + getPoints(target));
				    }
				}else{
					p.sendMessage(prefix + "§c/gamepoints see (Player)");
				}
			}
		}
		// Returning true means Bukkit never prints the command's usage message, so this handler
		// sends its own usage lines.
		return true;
	}
	
}
