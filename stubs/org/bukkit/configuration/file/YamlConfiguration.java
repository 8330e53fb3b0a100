// Stands in for the Bukkit API, which no registry here serves: SnakeYAML does the parsing and writing.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	private static Yaml yaml() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options);
	}

	public String saveToString() {
		return root.isEmpty() ? "" : yaml().dump(root);
	}

	public void loadFromString(String contents) {
		Object loaded = yaml().load(contents);
		root = loaded instanceof Map ? section((Map<?, ?>) loaded) : new LinkedHashMap<String, Object>();
	}

	/** Copies a loaded mapping with every key as a string, so that a key such as 0: is read as "0". */
	private static Map<String, Object> section(Map<?, ?> map) {
		Map<String, Object> section = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : map.entrySet()) {
			Object value = e.getValue();
			section.put(String.valueOf(e.getKey()), value instanceof Map ? section((Map<?, ?>) value) : value);
		}
		return section;
	}

	/** Loads the file; a file that can't be read gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		// A missing file is logged here too, whereas Bukkit stays quiet; malformed YAML throws
		// from SnakeYAML here, whereas Bukkit logs it and returns an empty configuration.
		try {
			config.loadFromString(Files.readString(file.toPath()));
		} catch (IOException e) {
			Logger.getLogger("Server").severe("Cannot load " + file + ": " + e);
		}
		return config;
	}
}
