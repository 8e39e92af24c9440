package me.belrezo.gamepointsapi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.belrezo.gamepointsapi.events.PointsChangeEvent;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs GamePointsAPI on the stand-in server in a new folder for each test. */
abstract class ServerTest {

	static final String PREFIX = "[Alex] §7[§eGamePoints§7] ";

	@TempDir
	File dir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	StandInServer server;

	/** Runs console lines, first starting a server in dir that loads the plugin, and returns what it printed. */
	String run(String... lines) throws Exception {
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

	/** Stops the server; the next run starts a new one on the same folder. */
	void restart() {
		server.stop();
		server = null;
	}

	File config() {
		return new File(dir, "plugins/GamePointsAPI/config.yml");
	}

	void writeConfig(String yaml) throws Exception {
		config().getParentFile().mkdirs();
		Files.write(config().toPath(), yaml.getBytes(StandardCharsets.UTF_8));
	}

	String uuid(String name) {
		return server.getOfflinePlayer(name).getUniqueId().toString();
	}

	/** What a PointsChangeEvent listener of another plugin sees, as "NAME old new". */
	List<String> listen() {
		List<String> events = new ArrayList<>();
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void onChange(PointsChangeEvent e) {
				events.add(e.getPlayer().getName() + " " + e.getOldPoints() + " " + e.getNewPoints());
			}
		}, new Plugin() {
		});
		return events;
	}

	@AfterEach
	void stop() {
		if(server != null) {
			server.stop();
		}
	}

}
