// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	private final Map<String, Object> map;

	public PluginDescriptionFile(InputStream stream) {
		map = new Yaml().load(stream);
	}

	public String getName() {
		return String.valueOf(map.get("name"));
	}

	public String getMain() {
		return String.valueOf(map.get("main"));
	}

	public String getVersion() {
		return String.valueOf(map.get("version"));
	}

	@SuppressWarnings("unchecked")
	public String getCommand(String label) {
		Map<String, Map<String, List<String>>> commands = (Map<String, Map<String, List<String>>>) map.get("commands");
		for(String name : commands.keySet()) {
			// Aliases must be a YAML list here; Bukkit also accepts a single string or no aliases.
			if(name.equalsIgnoreCase(label) || commands.get(name).get("aliases").contains(label.toLowerCase())) {
				return name;
			}
		}
		return null;
	}

}
