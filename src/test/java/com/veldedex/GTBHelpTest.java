/*
 * Runs the help plug-in end to end: start makes a StandInServer over this test's temporary folder,
 * which loads and enables the plug-in, and each test types /help lines as a player, then checks
 * the text gathered in seen and the YAML in the data folder. Tests that call write before start
 * replace the default entries and words, and ask marks Alex as a returning player.
 */
package com.veldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Each job of the plug-in, started by the stand-in server on a temporary plugins folder.
 */
public class GTBHelpTest {
	
	/**
	 * Basic opens /help admin with link and fails, while ignore, add and reload also need
	 * advanced, as the admin tests expect.
	 */
	private static final String BASIC = "help.admin.basic", ADVANCED = "help.admin.advanced";
	
	/**
	 * A new empty folder for each test, so files that one test writes never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	/**
	 * Gathers the messages sent to players and the lines StandInServer prints for dispatched
	 * commands.
	 */
	private ByteArrayOutputStream seen = new ByteArrayOutputStream();
	private StandInServer server;
	
	/**
	 * Matches the folder StandInServer makes from the plug-in name in plugin.yml.
	 */
	private File data() {
		return new File(tmp.getRoot(), "GTBHelp");
	}
	
	private void start() throws Exception {
		server = new StandInServer(tmp.getRoot(), new PrintStream(seen, true, "UTF-8"));
	}
	
	/**
	 * Writes entries.yml and words.yml: each entry is "title=link link", with the description lines
	 * one, two and three, and every link is a key word.
	 */
	private void write(String ignore, String... entries) throws IOException {
		// keys gathers every entry's links, repeats included: write("", "Iron=stone iron") gives
		// entry 0 titled Iron with links [stone, iron], and nine entries linking stone list it
		// nine times in Key.
		String e = "Entries:\n", keys = "";
		for (int i = 0; i < entries.length; i++) {
			String[] t = entries[i].split("=");
			String links = t[1].replace(" ", ", ");
			// Entries are numbered from 0 in argument order, the indices that viewE and link()
			// use, and each description line becomes a page.
			e += "  " + i + ":\n    title: " + t[0] + "\n    description: [one, two, three]\n    links: [" + links + "]\n";
			keys += links + ", ";
		}
		// write may run before start, when the data folder doesn't exist yet.
		data().mkdirs();
		Files.writeString(new File(data(), "entries.yml").toPath(), e);
		Files.writeString(new File(data(), "words.yml").toPath(), "Words:\n  Key: [" + keys + "]\n  Ignore: [" + ignore + "]\n");
	}
	
	/** What the player sees after typing the line, with the commands dispatched meanwhile. */
	private String type(String name, String line, String... permissions) throws Exception {
		seen.reset();
		// A fresh Player holding exactly these permissions; with none given, every permission
		// check fails.
		server.type(server.new Player(name, Arrays.asList(permissions)), line);
		return seen.toString("UTF-8");
	}
	
	/** As type, for the player Alex, who has had the first /help already. */
	private String ask(String line, String... permissions) throws Exception {
		// The players/Alex file makes the plug-in skip the first-time reply, as
		// newPlayerSeesEntryZeroOnceThenSearches shows for Newcomer.
		new File(data(), "players").mkdirs();
		new File(data(), "players/Alex").createNewFile();
		return type("Alex", line, permissions);
	}
	
	private List<String> saved(String file, String path) {
		// Read fresh from disk, so it checks what the plug-in saved; a missing path gives an empty
		// list.
		return YamlConfiguration.loadConfiguration(new File(data(), file)).getStringList(path);
	}
	
	private static String link(String title, int index) {
		// link("Server rules", 2) is a result line that runs /help viewE 2 1, page 1 of entry 2.
		return "{text:\"" + title + "\",color:dark_aqua,clickEvent:{action:run_command,value:\"/help viewE " + index + " 1\"}}";
	}
	
	@Test
	public void enableWritesDefaultFilesAndShowsEntryZeroByTitle() throws Exception {
		start();
		for (String f : new String[] {"entries.yml", "words.yml", "fails.yml"}) {
			assertTrue(f, new File(data(), f).isFile());
		}
		String out = ask("/help welcome");
		assertTrue(out.contains("§2 Welcome §a"));
		assertTrue(out.contains("Welcome! Type /help and your question"));
	}
	
	@Test
	public void helpAloneGivesHint() throws Exception {
		start();
		assertTrue(ask("/help").contains("To get help, type /help <question>"));
	}
	
	@Test
	public void newPlayerSeesEntryZeroOnceThenSearches() throws Exception {
		start();
		// Newcomer has no players file, so the first question turns global chat off and gets the
		// welcome text; the second gets search results.
		String first = type("Newcomer", "/help how do I use help?");
		assertTrue(first.contains("[dispatched as Newcomer] global off"));
		assertTrue(first.contains("Welcome! Type /help"));
		assertTrue(new File(data(), "players/Newcomer").isFile());
		String second = type("Newcomer", "/help how do I use help?");
		assertFalse(second.contains("Welcome! Type /help"));
		assertTrue(second.contains(link("Using help", 1)));
	}
	
	@Test
	public void titleShowsFirstPageAndKeepsQuestion() throws Exception {
		start();
		// Server rules fits on one page, so there is no Next, while Using help opens in any case
		// and has a page 2.
		assertFalse(ask("/help server rules").contains("Next"));
		String out = ask("/help using HELP");
		assertTrue(out.contains("§2 Using help §a"));
		assertTrue(out.contains("Ask in a few words"));
		assertFalse(out.contains("When you quit"));
		assertTrue(out.contains("value:\"/help quit\""));
		assertTrue(out.contains("{text:\"Next\",color:dark_aqua,clickEvent:{action:run_command,value:\"/help viewE 1 2\"}}"));
		// The question that opened the entry stays pending, so no saves it with its case kept,
		// whereas no-match questions are saved lowercased.
		ask("/help result no");
		assertEquals(Arrays.asList("using HELP"), saved("fails.yml", "Fails"));
	}
	
	@Test
	public void searchListsMatchingTitlesAsClickableLines() throws Exception {
		start();
		String out = ask("/help where are the rules");
		assertTrue(out.contains("[dispatched as Alex] global off"));
		assertTrue(out.contains("[dispatched as CONSOLE] tellraw Alex " + link("Server rules", 2)));
	}
	
	@Test
	public void searchOrdersByMatchedLinksAndShowsAtMostEight() throws Exception {
		String[] entries = new String[10];
		// Iron matches two question words and each Stone entry one, so Iron comes first; of ten
		// hits only eight show, Iron and Stone 0 to 6, so Stone 7 is cut.
		for (int i = 0; i < 9; i++) entries[i] = "Stone " + i + "=stone";
		entries[9] = "Iron=stone iron";
		write("", entries);
		start();
		String out = ask("/help stone and iron");
		assertTrue(out.indexOf(link("Iron", 9)) < out.indexOf(link("Stone 0", 0)));
		assertEquals(8, out.split("value:\"/help viewE").length - 1);
		assertFalse(out.contains("Stone 7"));
	}
	
	@Test
	public void ignoredWordAloneDropsEntryButNotWithAnotherWord() throws Exception {
		start();
		// help is ignored by default: Welcome, matched by it alone, is dropped, Using help is
		// matched by another word, and 'need help' finds nothing.
		String out = ask("/help how do I use help?");
		assertTrue(out.contains(link("Using help", 1)));
		assertFalse(out.contains(link("Welcome", 0)));
		assertTrue(ask("/help need help").contains("No matching help articles found."));
	}
	
	@Test
	public void trailingPunctuationIsStripped() throws Exception {
		start();
		assertTrue(ask("/help any rules?!.").contains(link("Server rules", 2)));
	}
	
	@Test
	public void noMatchStoresQuestionOnceAndShortIsRefused() throws Exception {
		start();
		assertTrue(ask("/help where is the shop").contains("No matching help articles found."));
		// Differing only in case, the repeat isn't stored again.
		ask("/help Where is the shop");
		assertEquals(Arrays.asList("where is the shop"), saved("fails.yml", "Fails"));
		assertTrue(ask("/help abc").contains("Your question is too short"));
	}
	
	@Test
	public void viewEShowsPagesAndUsage() throws Exception {
		write("", "Wood=wood");
		start();
		// Wood has three pages of one line each: page 2 shows 'two' and links to pages 1 and 3,
		// and page 3, the last, links back and to quit.
		String middle = ask("/help viewE 0 2");
		assertTrue(middle.contains("§2 Page 2 §a"));
		assertTrue(middle.contains("\ntwo\n"));
		assertTrue(middle.contains("value:\"/help viewE 0 1\"") && middle.contains("value:\"/help viewE 0 3\""));
		String last = ask("/help viewE 0 3");
		assertTrue(last.contains("value:\"/help viewE 0 2\"") && last.contains("value:\"/help quit\""));
		assertTrue(ask("/help viewE one 2").contains("Usage: /help viewE <entry number> <page number>"));
	}
	
	@Test
	public void viewEFallsBackToEntryZeroAndFirstPage() throws Exception {
		write("", "Wood=wood", "Stone=stone");
		start();
		// Out-of-range numbers fall back: entry 7 of two shows entry 0, and Stone's page 4 or 0
		// shows its first page, headed by the title.
		assertTrue(ask("/help viewE 7 1").contains("§2 Wood §a"));
		assertTrue(ask("/help viewE 1 4").contains("§2 Stone §a"));
		assertTrue(ask("/help viewE 1 0").contains("§2 Stone §a"));
	}
	
	@Test
	public void quitAsksWhetherAnswered() throws Exception {
		start();
		String out = ask("/help quit");
		assertTrue(out.contains("Was Your Question Answered?"));
		assertTrue(out.contains("value:\"/help result no\"") && out.contains("value:\"/help result yes\""));
	}
	
	@Test
	public void resultNoStoresPendingQuestionOnceAndYesDropsIt() throws Exception {
		start();
		// yes dispatches global on and drops the pending question, so the next no saves nothing;
		// Alexander's question isn't Alex's, so Alex's no saves nothing; two rounds of the same
		// question store it once.
		ask("/help any rules");
		assertTrue(ask("/help result yes").contains("[dispatched as Alex] global on"));
		ask("/help result no");
		assertEquals(Arrays.asList(), saved("fails.yml", "Fails"));
		new File(data(), "players/Alexander").createNewFile();
		type("Alexander", "/help rules of the server");
		ask("/help result no");
		assertEquals(Arrays.asList(), saved("fails.yml", "Fails"));
		for (int i = 0; i < 2; i++) {
			ask("/help any rules");
			ask("/help result no");
		}
		assertEquals(Arrays.asList("any rules"), saved("fails.yml", "Fails"));
		assertTrue(ask("/help result maybe").contains("This command should not be typed manually."));
	}
	
	@Test
	public void listShowsSixteenTitlesAPageWithinBounds() throws Exception {
		String[] entries = new String[17];
		// Seventeen titles at sixteen a page: page 1 ends at Entry 15, page 2 holds only Entry 16,
		// and pages 0 and 3 are out of bounds.
		for (int i = 0; i < 17; i++) entries[i] = "Entry " + i + "=word";
		write("", entries);
		start();
		List<String> first = Arrays.asList(ask("/help list").split("\n"));
		assertTrue(first.contains("Entry 15") && !first.contains("Entry 16"));
		List<String> second = Arrays.asList(ask("/help list 2").split("\n"));
		assertTrue(second.contains("Entry 16") && !second.contains("Entry 15"));
		assertTrue(ask("/help list 0").contains("Page number out of bounds"));
		assertTrue(ask("/help list 3").contains("Page number out of bounds"));
	}
	
	@Test
	public void adminNeedsBasicPermission() throws Exception {
		start();
		assertTrue(ask("/help admin", ADVANCED).contains("You don't have permission to use /help admin"));
		assertTrue(ask("/help admin", BASIC).contains("/help admin link <word> <entry-title>"));
	}
	
	@Test
	public void advancedCommandsNeedAdvancedPermission() throws Exception {
		start();
		// Each is refused with basic alone, and the ignore list on disk stays the default help,
		// server.
		for (String command : new String[] {"ignore word", "add Title", "reload"}) {
			assertTrue(ask("/help admin " + command, BASIC).contains("You don't have permission to do that."));
		}
		assertEquals(Arrays.asList("help", "server"), saved("words.yml", "Words.Ignore"));
	}
	
	@Test
	public void adminFailsShowsAndClears() throws Exception {
		start();
		assertTrue(ask("/help admin fails", BASIC).contains("No fails found"));
		ask("/help where is the shop");
		assertTrue(ask("/help admin fails", BASIC).contains("where is the shop"));
		assertTrue(ask("/help admin fails clear", BASIC).contains("All fails cleared"));
		assertEquals(Arrays.asList(), saved("fails.yml", "Fails"));
	}
	
	@Test
	public void adminLinkSavesWordAndAnswersMistakes() throws Exception {
		start();
		// The word is lowercased and appended to entry 2's links and to Key, so a search finds it;
		// a repeat, a two-letter word, an unknown title or a missing title each get their own
		// message.
		assertTrue(ask("/help admin link Chat Server rules", BASIC).contains("Linked"));
		assertEquals(Arrays.asList("rules", "server", "chat"), saved("entries.yml", "Entries.2.links"));
		assertTrue(saved("words.yml", "Words.Key").contains("chat"));
		assertTrue(ask("/help no chat").contains(link("Server rules", 2)));
		assertTrue(ask("/help admin link chat Server rules", BASIC).contains("That word is already linked."));
		assertTrue(ask("/help admin link ab Server rules", BASIC).contains("less than 3 characters"));
		assertTrue(ask("/help admin link chat Nowhere", BASIC).contains("Entry not found with title"));
		assertTrue(ask("/help admin link chat", BASIC).contains("Usage: /help admin link <word> <entry-title>"));
	}
	
	@Test
	public void adminIgnoreAddsWord() throws Exception {
		start();
		// Saved lowercased after the defaults; 'any rules' then finds nothing, since rules is
		// ignored.
		assertTrue(ask("/help admin ignore Rules", BASIC, ADVANCED).contains("added to the ignore list"));
		assertEquals(Arrays.asList("help", "server", "rules"), saved("words.yml", "Words.Ignore"));
		assertTrue(ask("/help any rules").contains("No matching help articles found."));
	}
	
	@Test
	public void adminAddSavesEntryAtNextIndex() throws Exception {
		start();
		// The defaults fill 0 to 2, so the new entry goes at 3 with description [empty] and links
		// how and trade, the title's words without to and ?.
		assertTrue(ask("/help admin add How to trade?", BASIC, ADVANCED).contains("saved at index §23"));
		assertEquals("How to trade?", YamlConfiguration.loadConfiguration(new File(data(), "entries.yml")).getString("Entries.3.title"));
		assertEquals(Arrays.asList("empty"), saved("entries.yml", "Entries.3.description"));
		assertEquals(Arrays.asList("how", "trade"), saved("entries.yml", "Entries.3.links"));
		assertTrue(saved("words.yml", "Words.Key").containsAll(Arrays.asList("how", "trade")));
		assertTrue(ask("/help trade").contains(link("How to trade?", 3)));
	}
	
	@Test
	public void adminReloadReadsFilesAgain() throws Exception {
		start();
		// Written after start, so the plug-in sees the new files only after reload.
		write("", "Wood=wood");
		Files.writeString(new File(data(), "fails.yml").toPath(), "Fails: [from disk]\n");
		assertTrue(ask("/help admin reload", BASIC, ADVANCED).contains("Configuration reloaded"));
		assertTrue(ask("/help some wood").contains(link("Wood", 0)));
		assertTrue(ask("/help admin fails", BASIC).contains("from disk"));
	}
	
	@Test
	public void unknownAdminCommandShowsUsage() throws Exception {
		start();
		assertTrue(ask("/help admin nope", BASIC, ADVANCED).contains("Usage: /help <question>"));
	}
	
}
