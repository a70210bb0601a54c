// Stand-in for the Minecraft server: loads the plug-in named by plugin.yml and runs console lines:
// join NAME, quit NAME, op NAME, NAME /COMMAND ARGS (a player), COMMAND ARGS (the console), stop.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> online = new LinkedHashMap<>();
	private final Set<String> seen = new HashSet<>();
	private final Set<String> ops = new HashSet<>();
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			System.out.println(message);
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}
	};
	private Map<String, Object> commands;
	private JavaPlugin plugin;

	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Collection<Player> getOnlinePlayers() {
		return online.values();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		server.load();
		Scanner in = new Scanner(System.in);
		boolean running = true;
		while (running && in.hasNextLine()) {
			try {
				running = server.run(in.nextLine());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void load() throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		commands = (Map<String, Object>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File(pluginsFolder, (String) description.get("name")));
		Bukkit.setServer(this);
		plugin.onEnable();
	}

	/** Runs one console line; false after stop. */
	public boolean run(String line) {
		String[] words = line.trim().split("\\s+");
		String name = words.length == 2 ? words[1] : null;
		if (words[0].equals("stop")) {
			plugin.onDisable();
			return false;
		} else if (words[0].equals("op") && name != null) {
			ops.add(name);
			if (online.containsKey(name)) {
				online.get(name).setOp(true);
			}
		} else if (words[0].equals("join") && name != null && !online.containsKey(name)) {
			Player player = new Player(name, !seen.add(name));
			player.setOp(ops.contains(name));
			online.put(name, player);
			PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
			pluginManager.callEvent(event);
			// A null join message is still broadcast here and prints "null" for each player;
			// Bukkit sends nothing when it is null or empty.
			broadcast(event.getJoinMessage());
		} else if (words[0].equals("quit") && online.containsKey(name)) {
			PlayerQuitEvent event = new PlayerQuitEvent(online.get(name), ChatColor.YELLOW + name + " left the game");
			pluginManager.callEvent(event);
			online.remove(name);
			// The same holds for a null quit message.
			broadcast(event.getQuitMessage());
		} else if (words.length > 1 && words[1].startsWith("/")) {
			if (online.containsKey(words[0])) {
				dispatch(online.get(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
			} else {
				System.out.println(words[0] + " is not online.");
			}
		} else if (!words[0].isEmpty()) {
			dispatch(console, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		return true;
	}

	private void dispatch(CommandSender sender, String label, String[] args) {
		// Only names declared in plugin.yml match here. Aliases and a command's declared
		// permission are not handled, unlike Bukkit.
		if (commands.containsKey(label.toLowerCase())) {
			// The returned boolean is dropped; Bukkit shows the command's usage when it is false.
			plugin.onCommand(sender, new Command(label.toLowerCase()), label, args);
		} else {
			sender.sendMessage("Unknown command. Lines: join NAME, quit NAME, op NAME, NAME /COMMAND, COMMAND, stop.");
		}
	}

	private void broadcast(String message) {
		online.values().forEach(player -> player.sendMessage(message));
	}
}
