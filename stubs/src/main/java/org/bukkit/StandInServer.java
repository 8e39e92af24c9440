// Stand-in for a Bukkit server, which no registry here serves: it loads the plugin jars in plugins/,
// lets players join and type commands from console lines, and prints what they are sent.
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Consumer;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager, CommandSender {

	private final File folder;
	private final PrintStream out;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Player> online = new HashMap<>();
	private final Set<String> ops = new HashSet<>();

	/** A server whose plugins keep their data in folder/plugins/NAME and whose console prints to out. */
	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	/** Console lines: join NAME, op NAME, NAME /command args..., /command args... (the console types it), stop. */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		for(File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, StandInServer.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.console(line.trim());
		}
		server.stop();
	}

	public void load(ClassLoader loader) throws Exception {
		PluginDescriptionFile description;
		try(InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		out.println("Enabling " + description.getName() + " v" + description.getVersion());
		plugin.onEnable();
		plugins.add(plugin);
	}

	public void console(String line) {
		String[] words = line.split(" +");
		if(words.length == 2 && words[0].equals("join")) {
			Player player = new StandInPlayer(words[1]);
			online.put(player.getName().toLowerCase(), player);
			out.println(player.getName() + " joined the game");
			callEvent(new PlayerJoinEvent(player));
		} else if(words.length == 2 && words[0].equals("op")) {
			ops.add(words[1].toLowerCase());
		} else if(words.length >= 2 && words[1].startsWith("/")) {
			command(words[0], words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
		} else if(words[0].startsWith("/")) {
			command(null, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
		}
	}

	/**
	 * Unknown commands print nothing here and onCommand's result is ignored, whereas Bukkit
	 * reports unknown commands and sends the usage message when onCommand returns false.
	 */
	private void command(String name, String label, String[] args) {
		CommandSender sender = name == null ? this : getPlayer(name);
		if(sender == null) {
			out.println(name + " is not online");
			return;
		}
		for(JavaPlugin plugin : plugins) {
			String command = plugin.getDescription().getCommand(label);
			if(command != null) {
				try {
					plugin.onCommand(sender, new Command(command), label, args);
				} catch (Exception e) {
					e.printStackTrace(out);
				}
				return;
			}
		}
	}

	public void stop() {
		for(JavaPlugin plugin : plugins) {
			out.println("Disabling " + plugin.getDescription().getName());
			plugin.onDisable();
		}
		plugins.clear();
		HandlerList.unregisterAll();
	}

	/** The console, which has every permission. */
	public void sendMessage(String message) {
		out.println(message);
	}

	public boolean hasPermission(String name) {
		return true;
	}

	public PluginManager getPluginManager() {
		return this;
	}

	/**
	 * Only an exact name, with case ignored, matches here; Bukkit's getPlayer also takes the
	 * closest online name that starts with the given text.
	 */
	public Player getPlayer(String name) {
		return online.get(name.toLowerCase());
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		Player player = getPlayer(name);
		return player != null ? player : new StandInPlayer(name);
	}

	/**
	 * The plugin argument is ignored and non-public handler methods are not found, unlike Bukkit,
	 * which also scans declared methods.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for(Method method : listener.getClass().getMethods()) {
			if(method.isAnnotationPresent(EventHandler.class)) {
				try {
					HandlerList handlers = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
					method.setAccessible(true);
					handlers.register(event -> {
						try {
							method.invoke(listener, event);
						} catch (Exception e) {
							e.printStackTrace(out);
						}
					});
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
	}

	public void callEvent(Event event) {
		for(Consumer<Event> handler : event.getHandlers().getHandlers()) {
			handler.accept(event);
		}
	}

	private class StandInPlayer implements Player {

		private final String name;

		StandInPlayer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}

		public boolean isOnline() {
			return getPlayer(name) == this;
		}

		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		/**
		 * Any permission here goes only to ops; Bukkit also grants permissions whose plugin.yml
		 * default lets non-ops have them.
		 */
		public boolean hasPermission(String permission) {
			return ops.contains(name.toLowerCase());
		}

	}

}
