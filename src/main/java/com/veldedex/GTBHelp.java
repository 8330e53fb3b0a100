/*
 * A Bukkit plugin that answers /help questions from three YAML files: entries, keyword and ignore
 * lists, and unanswered questions, all loaded into lists on enable. onCommand handles the
 * subcommands quit, result, list, viewE and admin first; any other text is treated as a question.
 * A question is matched against entry titles exactly, then scored by how many of its keywords
 * appear in each entry's links. Matches and page buttons are sent as clickable tellraw lines run
 * from the console, and those buttons call viewE and quit again. The shared temp list holds "name
 * question" records added after a search, which /help result consumes; failed questions are
 * persisted to the fails file.
 */
package com.veldedex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class GTBHelp extends JavaPlugin {
	
	public List<Entry> entries;	//The entry data
	public List<String> words; 	//The keys to the entries
	public List<String> ignore;	//List of words to ignore
	public List<String> fails;		//List of unanswered questions
	public List<String> temp;		//Users that have yet to respond to the "Were you helped" question
	/**
	 * Each Config is paired with the FileConfiguration of the same prefix: changes are set on the
	 * F object and then written by calling saveConfig on the C object.
	 */
	public Config entriesC, wordsC, failsC;
	public FileConfiguration entriesF, wordsF, failsF;
	
	/**
	 * Also called by /help admin reload, so it rebuilds every list, and a reload drops all pending
	 * temp records.
	 */
	public void onEnable(){
		//Preparing for feedback
		temp = new ArrayList<String>();
		
		//Setting up the Config objects
		entriesC = new Config(this, "entries.yml");
		wordsC = new Config(this, "words.yml");
		failsC = new Config(this, "fails.yml");
		
		//These statements save default files on servers with no plugin folder
		entriesC.saveDefaultConfig();
		wordsC.saveDefaultConfig();
		failsC.saveDefaultConfig();
		
		//Assigning FileConfig objects;
		entriesF = entriesC.getConfig();
		wordsF = wordsC.getConfig();
		failsF = failsC.getConfig();
		
		//Initializing the entries List
		entries = new ArrayList<Entry>();
		// Entries are read as Entries.0, Entries.1 and so on until the first missing title. A gap
		// therefore stops loading, and each Entry's index equals its list position, which viewE
		// (entries.get(index)) and admin add (pos = entries.size()) rely on.
		boolean end = false;
		String title;
		List<String> description, links;
		int i = 0;
		
		//Reading entries file and storing data
		while (!end){
			title = entriesF.getString("Entries." + i + ".title");
			if (title == null) {
					end = true;
			} else {
				description = entriesF.getStringList("Entries." + i + ".description");
				links = entriesF.getStringList("Entries." + i + ".links");
				entries.add(new Entry(i, title, description, links));
				i++;
			}
		}
		
		//Reading words file
		words = wordsF.getStringList("Words.Key");
		ignore = wordsF.getStringList("Words.Ignore");
		
		//Reading fails file
		fails = failsF.getStringList("Fails");		
	}
	
	
	
	/**
	 * Subcommands are tested before the question search, so a question whose first word is "quit"
	 * or "list" (any case) is handled as that subcommand.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		if(cmd.getName().equalsIgnoreCase("help")) {
			//If the player didn't enter a question
			if(args.length == 0) {
				sender.sendMessage("§7To get help, type /help <question>"); 
				return true;
			}
			// Shows the feedback prompt; its No and Yes buttons run /help result no and /help
			// result yes for this player.
			if (args[0].equalsIgnoreCase("quit")){
				sender.sendMessage("\n \n \n \n \n \n \n \n \n \n \n \n \n \n \n");
				sender.sendMessage("§a§m-------------§a Was Your Question Answered? §m--------------");
				sender.sendMessage("");
				getServer().dispatchCommand(getServer().getConsoleSender(),
						"tellraw " + sender.getName() + " {text:\"                         \",extra:"
								+ "[{text:\"§a[ §3No §a]\",clickEvent:{action:run_command,value:\"/help result no\"}},"
								+ "{text:\"              \"},{text:\"§a[ §3Yes §a]\",clickEvent:"
								+ "{action:run_command,value:\"/help result yes\"}}]}");
				sender.sendMessage("");
				sender.sendMessage("§a§m-----------------------------------------------------");
				
				return true;
				
			}
			
			// Needs exactly two arguments and is case-sensitive; it dispatches "global on" as the
			// player, pairing with the "global off" sent before an entry or result list is shown.
			if (args[0].equals("result") && args.length == 2){
				getServer().dispatchCommand(sender, "global on");
				sender.sendMessage("\n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n");
				sender.sendMessage("§7Help system disabled.");
				
				// Takes the player's latest pending question and files it as a fail unless an
				// equal one exists ignoring case; the temp record is removed in both cases, and
				// nothing happens when the player has no record.
				if (args[1].equals("no")) {
					String match = "";
					int index = -1;
					for (String m : temp) {
						// Each temp record is the player name, a space, then the question. If
						// several records are this player's, the last one wins.
						if (m.startsWith(sender.getName() + " ")) {
							index = temp.indexOf(m);
							match = m.replaceFirst(sender.getName() + " ", "");
						}
					}
					//The following checks to see if the question already exists in our fails file
					if (match.length() > 0) {
						for (String fail : fails) {
							if (fail.equalsIgnoreCase(match)) {
								temp.remove(index);
								return true;
							}
						}
						//If the question fails unique test, new fail is submitted.
						fails.add(match);
						failsF.set("Fails", fails);
						failsC.saveConfig();
						temp.remove(index);
					}
					return true;
				} else if (args[1].equals("yes")){
					// Only removes the player's latest pending record; a yes is not stored
					// anywhere.
					int index = -1;
					for (String m : temp) {
						if (m.startsWith(sender.getName() + " ")) {
							index = temp.indexOf(m);
						}
					}
					if (index != -1) {
						temp.remove(index);
					}
					return true;
				} else {
					sender.sendMessage("§cThis command should not be typed manually.");
					return true;
				}
			}
			//"/help list" or "/help list <page-number>"
			if (args[0].equalsIgnoreCase("list") && (args.length == 1 || (args.length == 2 && args[1].matches("-?\\d+")))){
				sender.sendMessage("\n \n");
				if (args.length == 1) {
					int i = 0;
					sender.sendMessage("§a§m--------------§a Help Entries §m--------------");
					while (i < entries.size() && i < 16) {
						sender.sendMessage(entries.get(i).title);
						i++;
					}
					sender.sendMessage("§a§m---------------------------------------");
					return true;
				} else {
					// Page p starts at index (p - 1) * 16: page 2 shows indices 16 to 31, and page
					// 0 gives -16, which is rejected as out of bounds.
					int page = Integer.valueOf(args[1]), i = (page - 1) * 16;
					if (i < 0 || i >= entries.size()) {
						sender.sendMessage("§cPage number out of bounds");
						return true;
					} else {
						int x = i + 16;
						sender.sendMessage("§a§m--------------§a Help Entries §m--------------");
						while (i < entries.size() && i < x) {
							sender.sendMessage(entries.get(i).title);
							i++;
						}
						sender.sendMessage("§a§m----------------§a Page §2" + page + "§a §m----------------");
						return true;
					}
				}
			}
			//Expect "/help viewE <entry number> <page number>"
			if (args[0].equals("viewE") && args.length == 3){
				int index, page;
				try {
					index = Integer.valueOf(args[1]);
					page = Integer.valueOf(args[2]);
				} catch (NumberFormatException e) {
					sender.sendMessage("§cUsage: /help viewE <entry number> <page number>");
					return true;
				}
				
				
				// An index outside the list falls back to entry 0. A page past the description
				// size falls back to page 1, and a page of 0 or less reaches display, which shows
				// page 1.
				Entry e = index >= 0 && index < entries.size() ? entries.get(index) : entries.get(0);
				if (page <= e.description.size() ) {
					display(e, sender, page);
					return true;
				} else {
					display(e, sender, 1);
					return true;
				}
			}
			
			//Admin stuff:
			if (args[0].equalsIgnoreCase("admin")) {
				
				if (!sender.hasPermission("help.admin.basic")) {
					sender.sendMessage("§cYou don't have permission to use /help admin");
					return true;
				} else if (args.length == 1) {
					sender.sendMessage("§aAvailable Commands:");
					sender.sendMessage("§2/help admin fails [clear]");
					sender.sendMessage("§2/help admin link <word> <entry-title>");
					return true;
				} else if (args[1].equalsIgnoreCase("fails")) {
					if (args.length == 2) {
						if (fails.size() == 0) {
							sender.sendMessage("§7No fails found");
							return true;
						}
						for (String f : fails) {
							sender.sendMessage(f);
						}
						return true;
					} else if (args[2].equalsIgnoreCase("clear")) {
						// Replaces the list with a new empty one and writes it, so the fails file
						// is emptied as well.
						fails = new ArrayList<String>();
						failsF.set("Fails", fails);
						failsC.saveConfig();
						sender.sendMessage("§aAll fails cleared");
						return true;
					} 
				}
				if (args[1].equalsIgnoreCase("link")) {
					
					if (args.length >= 4) {
						
						// The search skips question words of two characters or fewer, so a shorter
						// link could never be matched.
						if (args[2].length() < 3) {
							sender.sendMessage("§cCannot link a word with less than 3 characters");
							return true;
						}
						
						// Arguments from the fourth onward are joined into the title and compared
						// with entry titles ignoring case; the word is stored lowercase.
						String questionTitle = getArgs(args, 3);
						String link = args[2].toLowerCase();
						for (Entry e : entries) {
							if (e.title.equalsIgnoreCase(questionTitle)) {
								for (String l : e.links) {
									if (l.equalsIgnoreCase(link)){
										sender.sendMessage("§cThat word is already linked.");
										return true;
									}
								}
								e.links.add(link);
								// Writes the entry's whole links list under its index, then adds
								// the word to the keyword list and saves that too, since the
								// search only uses words that are in the keyword list.
								entriesF.set("Entries." + e.index + ".links", e.links);
								entriesC.saveConfig();
								addWord(link);
								wordsF.set("Words.Key", words);
								wordsC.saveConfig();
								
								sender.sendMessage("§aLinked \"§2" + link + "§a\" with \"§2" + e.title + "§a\"");
								return true;
							}
						}
						sender.sendMessage("§cEntry not found with title \"§d" + questionTitle + "§c\"");
						return true;
						
					} else {
						sender.sendMessage("§cUsage: /help admin link <word> <entry-title>");
						return true;
					}
				} else if (!sender.hasPermission("help.admin.advanced")) {
					sender.sendMessage("§cYou don't have permission to do that.");
					return true;
				} else if (args[1].equalsIgnoreCase("ignore")) {
					// Ignored words are stored lowercase. The search drops any entry whose only
					// matched link is an ignored word.
					if (args.length == 3){
						for (String s : ignore) {
							if (s.equalsIgnoreCase(args[2])) {
								sender.sendMessage("§cThis word is already ignored.");
								return true;
							}
						}
						ignore.add(args[2].toLowerCase());
						wordsF.set("Words.Ignore", ignore);
						wordsC.saveConfig();
						sender.sendMessage("§a\"§2" + args[2] + "§a\" added to the ignore list.");
						return true;
					} else {
						sender.sendMessage("§cUsage: /help admin ignore <word>");
						return true;
					}
				} else if (args[1].equalsIgnoreCase("add")) {
					if (args.length >= 3) {
						int pos = entries.size();
						String title = getArgs(args, 2);
						
						//The following prevents "?" "." and "!" from causing bugs
						String word = args[args.length - 1];
						String lastChar = word.substring(word.length() - 1, word.length());
						if (lastChar.equals("?")||lastChar.equals(".")||lastChar.equals("!"))
							args[args.length - 1] = word.substring(0, word.length() - 1);
						
						List<String> key = new ArrayList<String>(); 
						
						//Collecting Keywords and adding to words list.
						for (int i = 2; i < args.length; i ++) {
							if (args[i].length() >= 3) key.add(args[i].toLowerCase());
						}
						for (String word2 : key){
							addWord(word2);
						}
						
						entries.add(new Entry(pos, title, Arrays.asList("empty"), key));
						entriesF.set("Entries." + pos + ".title", title);
						entriesF.set("Entries." + pos + ".description", Arrays.asList("empty"));
						entriesF.set("Entries." + pos + ".links", key);
						entriesC.saveConfig();
						wordsF.set("Words.Key", words);
						wordsC.saveConfig();
						
						sender.sendMessage("§a\"§2" + title + "§a\" saved at index §2" + (entries.size()-1));
						return true;
						
					} else {
						sender.sendMessage("Usage: /help admin add <title>");
						return true;
					}
				} else if (args[1].equalsIgnoreCase("reload")) {
					// Reloads each file from disk before onEnable re-reads them into the lists.
					entriesC.reloadConfig();
					wordsC.reloadConfig();
					failsC.reloadConfig();
					onEnable();
					sender.sendMessage("§aConfiguration reloaded");
					return true;
					
				}
			// An unknown admin subcommand returns false, which makes Bukkit show the command's
			// usage text.
			return false;
			}
			
			
			//Prep For Searching Help Database
			
			File path = new File(this.getDataFolder() + "/players/" + sender.getName());
			
			//The following if-statement checks to see if the player is new
			if (!path.exists()) {
				getServer().dispatchCommand(sender, "global off");
				display(entries.get(0), sender, 1);
				// If the players directory is missing, it is created first and the marker file after
				// it, so entry 0 is shown only once.
				try {path.createNewFile();} catch (IOException e){
					new File(this.getDataFolder() + "/players").mkdirs();
					getServer().getLogger().info("Creating new \"players\" directory");
					try {path.createNewFile();} catch (IOException e2){
						getServer().getLogger().warning("Could not create " + path);
					}
				}
				return true;
			}
			
			//Combines all arguments into one for precise entry title matching.
			String data = getArgs(args, 0);
			
			//Message that appears if the player enters something too short.  Helps prevent odd searches.
			if (data.length() < 4) {
				sender.sendMessage("§cYour question is too short, try being more specific.");
				return true;
			}
			
			//First Priority Query: Looks for Entry Title Match.
			for(Entry e : entries) {
				if (data.equalsIgnoreCase(e.title)) {
					getServer().dispatchCommand(sender, "global off");
					display(e, sender, 1);
					temp.add(sender.getName() + " " + data);
					return true;
				}	
			}
			
			//The following prevents "?" "." and "!" from causing bugs
			String word = args[args.length - 1];
			String lastChar = word.substring(word.length() - 1, word.length());
			while (lastChar.equals("?")||lastChar.equals(".")||lastChar.equals("!")) {
				if (word.length() <= 1) {
					break;
				}
				args[args.length - 1] = word.substring(0, word.length() - 1);
				word = args[args.length - 1];
				lastChar = word.substring(word.length() - 1, word.length());
			}
		
			//Creating key from user's question
			List<String> key = new ArrayList<String>();
			for(String s : args){
				if(s.length() > 2){
					for(String w : words){
						if (w.equalsIgnoreCase(s)) {
							if(!key.contains(w)) key.add(w);
							break;
						}
					}	
				}
			}
			
			//Searching entries for a match
			List<Entry> results = new ArrayList<Entry>();
			// count and match live on the shared Entry objects, so they are reset for every
			// search. The first link equal to a key word adds the entry and sets match; each later
			// match adds 1 to count. With links [fly, how, wings] and key [how, fly], match is
			// "fly" and count is 1.
			for(Entry e : entries) {
				e.count = 0;
				e.match = "";
				for(String l : e.links) {
					if (key.size() == 0) break;
					for(String s : key) {
						if(l.equals(s)) {
							if (results.indexOf(e) == -1) {
								results.add(e);
								e.match = s;
								break;
							} else {
								e.count += 1;
								break;
							}
						}
					}
				}
			}
			
			//Sort the results list
			Collections.sort(results);
			
			//Check for and remove matches that are considered to be too common to use.
			List<Entry> discards = new ArrayList<Entry>();
			// Entries are gathered first and removed afterwards, because removing from results
			// inside this loop would throw a ConcurrentModificationException.
			for (Entry e : results) {
				if (e.count == 0) {
					for (String i : ignore) {
						if (i.equals(e.match)) {
							discards.add(e);
							break;
						}
					}
				}
			}
			//Finish removing discards
			for (Entry d : discards) {
				results.remove(results.indexOf(d));
			}
			
			
			//when finished iterating, store the size for easier use
			int resultsSize = results.size();
			
			//Check for no results, if not add to fails file.
			if (resultsSize == 0) {
				// No temp record is added here, so this question never reaches the feedback
				// prompt; it is filed as a fail unless an equal one exists ignoring case.
				sender.sendMessage("§7No matching help articles found.");

				//check fails file, if no match, save fail to fails file.
				for (String f : fails){
					if (f.equalsIgnoreCase(data)) return true;						
				}
				fails.add(data);
				failsF.set("Fails", fails);
				failsC.saveConfig();						
				return true;
			}
			
			
			
			//At this point, matches are evaluated.
			getServer().dispatchCommand(sender, "global off");
			sender.sendMessage("\n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n");
			sender.sendMessage("§a§m-------------------§a Matching Entries §m-------------------");
			// Both branches show at most eight results; each title is a button that runs /help
			// viewE with the entry's index and page 1.
			if (resultsSize < 9) {
				for (Entry r : results ) {
					getServer().dispatchCommand(getServer().getConsoleSender(), "tellraw " + sender.getName() 
							+ " {text:\"" + r.title + "\",color:dark_aqua,clickEvent:"
							+ "{action:run_command,value:\"/help viewE " + r.index +" 1\"}}");
				}
					
			} else {
				for (byte i = 0; i < 8; i ++) {
					Entry r = results.get(i);
						getServer().dispatchCommand(getServer().getConsoleSender(), "tellraw " + sender.getName() 
								+ " {text:\"" + r.title + "\",color:dark_aqua,clickEvent:"
								+ "{action:run_command,value:\"/help viewE " + r.index +" 1\"}}");
						}
			}
			//The following prints out the bottom of the results..
			sender.sendMessage("");
			getServer().dispatchCommand(getServer().getConsoleSender(), "tellraw " + sender.getName() 
					+ " {text:\"§a§m----------§a[ \","
					+ "extra:[{text:\"Quit\",color:dark_aqua,clickEvent:{action:run_command,value:\"/help quit\"}},"
					+ "{text:\"§a ]§m-------------------------------------\"}]}");
			
			// A record is added on every search, so a player can have several; /help result acts
			// on the last one.
			temp.add(sender.getName() + " " + data);
			return true;
		}
		return false;
	}
	
	/**
	 * Joins the arguments from startPos with single spaces: ["How","do","I"] from 1 gives "do I".
	 * It returns "" when startPos is at or beyond the end.
	 */
	public String getArgs(String[] args, int startPos) {
		String data = "";
		for(int i = startPos; i < args.length; i++){
			data += args[i] + " ";
		}
		if (data.length() == 0) return data;
		return data.substring(0, data.length() - 1);
		
	}
	
	/**
	 * The duplicate check is exact and case-sensitive. It returns whether the word was added, and
	 * the caller must still set and save Words.Key.
	 */
	public boolean addWord(String word) {
		for(String w : words) {
			if(w.equals(word)) return false;
		}
		words.add(word);
		return true;
	}
	
	public void display(Entry entry, CommandSender sender, int page) {
		
		sender.sendMessage("\n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n \n");
		if (page < 2) {
			header(entry.title, sender);
			sender.sendMessage(entry.description.get(0));
			
			//border if page is initial page
			if (entry.description.size() < 2) {
				getServer().dispatchCommand(getServer().getConsoleSender(), "tellraw " + sender.getName() 
						+ " {text:\"§a§m----------§a[ \","
						+ "extra:[{text:\"Quit\",color:dark_aqua,clickEvent:{action:run_command,value:\"/help quit\"}},"
						+ "{text:\"§a ]§m-------------------------------------\"}]}");
				
			} else {
				getServer().dispatchCommand(getServer().getConsoleSender(), "tellraw " + sender.getName() 
						+ " {text:\"§a§m----------§a[ \","
						+ "extra:[{text:\"Quit\",color:dark_aqua,clickEvent:{action:run_command,value:\"/help quit\"}},"
						+ "{text:\"§a ]§m---------------------§a[ \"},"
						+ "{text:\"Next\",color:dark_aqua,clickEvent:{action:run_command,value:\"/help viewE "
						+ entry.index + " 2\"}},{text:\"§a ]§m----------\"}]}");
						
			}
		} else {
			header("Page " + page, sender);
			sender.sendMessage(entry.description.get(page - 1));
			//border if page is final page
			if (page == entry.description.size()) {
				getServer().dispatchCommand(getServer().getConsoleSender(), "tellraw " + sender.getName() 
						+ " {text:\"§a§m----------§a[ \","
						+ "extra:[{text:\"Previous\",color:dark_aqua,clickEvent:{action:run_command,value:\"/help viewE "
						+ entry.index + " " + (page - 1) + "\"}},"
						+ "{text:\"§a ]§m-----------------§a[ \"},"
						+ "{text:\"Quit\",color:dark_aqua,clickEvent:{action:run_command,value:\"/help quit\"}},"
						+ "{text:\"§a ]§m----------\"}]}");
				
			} else {
				getServer().dispatchCommand(getServer().getConsoleSender(), "tellraw " + sender.getName() 
						+ " {text:\"§a§m----------§a[ \","
						+ "extra:[{text:\"Previous\",color:dark_aqua,clickEvent:{action:run_command,value:\"/help viewE "
						+ entry.index + " " + (page - 1) + "\"}},"
						+ "{text:\"§a ]§m-----------------§a[ \"},"
						+ "{text:\"Next\",color:dark_aqua,clickEvent:{action:run_command,value:\"/help viewE "
						+ entry.index + " " + (page + 1) + "\"}},{text:\"§a ]§m----------\"}]}");
			}
			
		}
	}
	
	
	public void header(String str, CommandSender sender) {
		String dash = "";
		// Centres the text in a 53-character line: a 13-character title gets (53 - 13) / 2 = 20
		// dashes on each side, and titles of 52 characters or more get none.
		int i = (53 - str.length()) / 2;
		
		for (byte h = 0; h < i; h++) {
			dash += "-";
		}
		sender.sendMessage("§a§m" + dash + "§2 " + str + " §a§m" + dash);
	}
	
}
