/*
 * Keeps one YAML file in the plug-in's data folder along with a cached copy of it.
 * saveDefaultConfig copies the packed default only where no file exists, getConfig loads on first
 * use, reloadConfig rereads the disk and saveConfig writes the cache back.
 */
package com.veldedex;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One YAML file in the plugin's data folder, with its default packed in the jar under the same name.
 */
public class Config {
	
	private JavaPlugin plugin;
	private String fileName;
	private File file;
	private FileConfiguration config;
	
	public Config(JavaPlugin plugin, String fileName){
		this.plugin = plugin;
		this.fileName = fileName;
		this.file = new File(plugin.getDataFolder(), fileName);
	}
	
	/**
	 * Writes the default file from the jar when the data folder doesn't have it.
	 */
	public void saveDefaultConfig() {
		if (!file.exists()) {
			plugin.saveResource(fileName, false);
		}
	}
	
	/**
	 * The file's contents, loaded from disk the first time they are asked for.
	 */
	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}
	
	public void saveConfig() {
		try {
			// Going through getConfig loads the file first when nothing is cached yet.
			getConfig().save(file);
		} catch (IOException e) {
			// A failed write is only logged, and callers aren't told.
			plugin.getServer().getLogger().severe("Could not save " + file + ": " + e.getMessage());
		}
	}
	
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(file);
	}
	
}
