// Stands in for a Bukkit server, which can't be had here. It loads the plug-in that plugin.yml names, as a
// server does, and lets one player type its commands; what the player is sent, and each command the plug-in
// dispatches, is printed. It does the host's part and nothing more.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {

	private final PrintStream out;
	private final Logger logger = Logger.getLogger("Server");
	private final ConsoleCommandSender console = new Console();
	private final Map<String, Map<String, Object>> commands;
	private final JavaPlugin plugin;

	/** Loads the plug-in, gives it the data folder pluginsFolder/<name> and enables it. */
	@SuppressWarnings("unchecked")
	public StandInServer(File pluginsFolder, PrintStream out) throws IOException, ReflectiveOperationException {
		this.out = out;
		Map<String, Object> description;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		commands = (Map<String, Map<String, Object>>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		plugin.onEnable();
	}

	/** Runs a line as the sender types it, such as "/help how do I build?", split on single spaces. */
	public void type(CommandSender sender, String line) {
		String[] words = line.replaceFirst("^/", "").split(" ");
		String label = words[0].toLowerCase();
		if (!commands.containsKey(label)) {
			sender.sendMessage("Unknown command: /" + label);
			return;
		}
		Command command = new Command(label) {};
		// A permission set for the command in plugin.yml is never checked here, whereas Bukkit
		// refuses the sender before onCommand.
		if (!plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(String.valueOf(commands.get(label).get("usage")).replace("<command>", label));
		}
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		// This only prints the line and returns true, and nothing is run, whereas a Bukkit server
		// executes the command and returns false when none is found.
		out.println("[dispatched as " + sender.getName() + "] " + commandLine);
		return true;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public Logger getLogger() {
		return logger;
	}

	/** A player who holds the given permissions and is shown each message as it is sent. */
	public class Player implements CommandSender {

		private final String name;
		private final List<String> permissions;

		public Player(String name, List<String> permissions) {
			this.name = name;
			this.permissions = permissions;
		}

		public void sendMessage(String message) {
			out.println(message);
		}

		public String getName() {
			return name;
		}

		public boolean hasPermission(String permission) {
			return permissions.contains(permission);
		}
	}

	private class Console extends Player implements ConsoleCommandSender {

		Console() {
			super("CONSOLE", null);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	}

	/** Arguments: the player's name, then the permissions that player holds. Reads one command a line. */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("plugins"),
				new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		CommandSender player = server.new Player(args.length > 0 ? args[0] : "Player",
				Arrays.asList(args).subList(Math.min(1, args.length), args.length));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.isBlank()) server.type(player, line);
		}
	}
}
