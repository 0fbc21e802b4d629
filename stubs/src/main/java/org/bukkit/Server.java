// Stand-in for a Bukkit server, which can't be had here: it loads the plugin that plugin.yml names and
// takes console lines. The one that Maven's exec:java starts.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * In Bukkit, Server is an interface that the server software implements. This stub is a concrete
 * class with an enable method and a console loop that Bukkit's interface does not have.
 */
public class Server {
	final Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
	final PluginManager pluginManager = new PluginManager();
	final Map<String, Player> players = new HashMap<>();
	JavaPlugin plugin;

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	// Creates plugin.yml's main class, hands it this server and its data folder, and enables it.
	public JavaPlugin enable(File dataFolder) throws ReflectiveOperationException {
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		plugin.init(this, dataFolder);
		plugin.onEnable();
		return plugin;
	}

	// Runs words[0] with the rest as args when plugin.yml declares that command.
	boolean command(CommandSender sender, String[] words) {
		if (!((Map<?, ?>) description.get("commands")).containsKey(words[0])) {
			return false;
		}
		plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
		return true;
	}

	void join(Player player, String address) throws Exception {
		pluginManager.callEvent(new PlayerLoginEvent(player, InetAddress.getByName(address)));
		PlayerJoinEvent event = new PlayerJoinEvent(player, "§e" + player.getName() + " joined the game");
		pluginManager.callEvent(event);
		players.put(player.getName(), player);
		print(event.getJoinMessage());
		// Bukkit fires a kick event and removes a kicked player itself. This stub has no kick
		// event, so the explicit quit here stands in for that removal.
		if (player.kicked != null) {
			print(player.getName() + " was kicked: " + player.kicked);
			quit(player);
		}
	}

	void quit(Player player) throws ReflectiveOperationException {
		PlayerQuitEvent event = new PlayerQuitEvent(player, "§e" + player.getName() + " left the game");
		pluginManager.callEvent(event);
		players.remove(player.getName());
		print(event.getQuitMessage());
	}

	static void print(String message) {
		if (message != null) {
			System.out.println(message);
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		Server server = new Server();
		server.enable(new File("plugins", (String) server.description.get("name")));
		CommandSender console = new CommandSender() {
			public void sendMessage(String message) {
				System.out.println(message);
			}

			public boolean hasPermission(String permission) {
				return true;
			}
		};
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			String[] words = line.trim().split("\\s+");
			Player player = words.length > 1 ? server.players.get(words[1]) : null;
			if (words[0].equals("join") && words.length > 2) {
				boolean op = words.length > 3 && words[3].equals("op");
				server.join(new Player(words[1], op, Arrays.copyOfRange(words, op ? 4 : 3, words.length)), words[2]);
			} else if (words[0].equals("as") && player != null && words.length > 2) {
				server.command(player, Arrays.copyOfRange(words, 2, words.length));
			} else if (words[0].equals("quit") && player != null) {
				server.quit(player);
			} else if (!server.command(console, words)) {
				System.out.println("Usage: <command> [args...] | join <name> <address> [op] [permission...] | as <name> <command> [args...] | quit <name> | stop");
			}
		}
	}
}
