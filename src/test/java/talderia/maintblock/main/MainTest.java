/*
 * Checks a maintenance-blocking plugin end to end. Each test enables Main in a temporary folder
 * through the stub server, issues /maint subcommands, and logs fresh players in through the
 * server's event dispatch. Replies are captured by overriding sendMessage, kicks are read from
 * each Player's kicked field, and saved state is checked by reading config.yml back from disk.
 * Every test calls enable(dir) first, because config(), edit() and run() all depend on it.
 */
package talderia.maintblock.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Enables Main as the stand-in server does, in a fresh data folder, and drives it with events and commands.
class MainTest {
	@TempDir
	File dir;
	Server server = new Server();
	Main main;
	/**
	 * Collects replies to senders made by player(); as() clears it before each command.
	 */
	List<String> got = new ArrayList<>();

	void enable(File folder) throws Exception {
		main = (Main) server.enable(folder);
	}

	Player player(String name, boolean op, String... permissions) {
		return new Player(name, op, permissions) {
			public void sendMessage(String message) {
				got.add(message);
			}
		};
	}

	String as(Player sender, String line) {
		got.clear();
		// An empty line has to become zero args, because "".split(" ") yields one empty string.
		main.onCommand(sender, new Command("maint"), "maint", line.isEmpty() ? new String[0] : line.split(" "));
		return String.join("\n", got);
	}

	String run(String line) {
		// The sender is not an op, so its rights come only from maintblock.master.
		return as(player("Admin", false, "maintblock.master"), line);
	}

	String config() throws Exception {
		// This always reads dir's copy, whichever folder was last enabled.
		return Files.readString(new File(dir, "config.yml").toPath());
	}

	void edit(String from, String to) throws Exception {
		// This is a plain text replace, so if from is absent the file is rewritten unchanged and
		// only a later assertion shows that the edit missed.
		Files.writeString(new File(dir, "config.yml").toPath(), config().replace(from, to));
	}

	// Logs in and joins; gives the kick message, or null when the player got in.
	String join(Player player, String address) throws Exception {
		server.getPluginManager().callEvent(new PlayerLoginEvent(player, InetAddress.getByName(address)));
		PlayerJoinEvent event = new PlayerJoinEvent(player, "joined");
		server.getPluginManager().callEvent(event);
		// A kicked player must also lose the join message, and a player who got in must keep it.
		assertEquals(player.kicked == null, event.getJoinMessage() != null);
		// Each call builds a new Player whose kicked starts as null, so a non-null result comes
		// from this login.
		return player.kicked;
	}

	String join(Player player) throws Exception {
		return join(player, "127.0.0.2");
	}

	@Test
	void enableCopiesDefaultConfigOnceAndKeepsBuiltInsForWrongTypes() throws Exception {
		enable(dir);
		// The first enable must copy the bundled config.yml byte for byte.
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), config());
		assertTrue(main.config.isList("whitelist"));
		File other = new File(dir, "other");
		other.mkdir();
		// whitelist-strict is a quoted string rather than a boolean, while op is a valid mode
		// name. The test expects op to be read as 2, strict to stay at its built-in true, and the
		// hand-written file to be left in place.
		Files.writeString(new File(other, "config.yml").toPath(), "whitelist-strict: \"no\"\nblock-mode: op\n");
		enable(other);
		assertEquals(2, main.blockMode);
		assertTrue(main.strict);
		assertTrue(Files.readString(new File(other, "config.yml").toPath()).contains("\"no\""));
	}

	@Test
	void permissionsModeKicksPlayersWithoutPermission() throws Exception {
		enable(dir);
		// The copied config starts in permissions mode, so toggle alone turns on blocking by
		// permission.
		run("toggle");
		assertEquals("§eSorry, Alex, this server is under maintenance.", join(player("Alex", false)));
		assertNull(join(player("Bo", false, "maintblock.bypass")));
		assertNull(join(player("Cy", false, "maintblock.master")));
		run("toggle");
		assertNull(join(player("Dee", false)));
	}

	@Test
	void whitelistModeLetsInNamesAndAddressesAndWhenNotStrictPermissions() throws Exception {
		enable(dir);
		run("toggle");
		run("mode whitelist");
		run("whitelist add Alex");
		run("whitelist add 127.0.0.1");
		assertNull(join(player("Alex", false)));
		// Bo has neither a name entry nor a permission and gets in by address alone.
		assertNull(join(player("Bo", false), "127.0.0.1"));
		// The default config is strict, and strict mode refuses even a bypass holder who is not on
		// the list.
		assertNotNull(join(player("Cy", false, "maintblock.bypass")));
		edit("whitelist-strict: true", "whitelist-strict: false");
		run("reload");
		assertNull(join(player("Cy", false, "maintblock.bypass")));
		// Non-strict mode also admits permission holders but still refuses a player with neither a
		// list entry nor a permission.
		assertNotNull(join(player("Dee", false)));
	}

	@Test
	void opModeLetsInOpsOnly() throws Exception {
		enable(dir);
		run("toggle");
		run("mode op");
		assertNull(join(player("Root", true)));
		// In op mode, holding bypass is not enough.
		assertNotNull(join(player("Alex", false, "maintblock.bypass")));
	}

	@Test
	void quitDuringMaintenanceHidesNonOpsOnly() throws Exception {
		enable(dir);
		run("toggle");
		PlayerQuitEvent alex = new PlayerQuitEvent(player("Alex", false), "left");
		PlayerQuitEvent root = new PlayerQuitEvent(player("Root", true), "left");
		server.getPluginManager().callEvent(alex);
		server.getPluginManager().callEvent(root);
		// A non-op's quit message is removed, while an op's keeps the event's text.
		assertNull(alex.getQuitMessage());
		assertEquals("left", root.getQuitMessage());
	}

	@Test
	void maintGivesHelpRefusesNonMastersAndUnknownSubcommands() throws Exception {
		enable(dir);
		assertEquals(main.helpMenu, run(""));
		assertEquals("§cYou do not have permission to do that.", as(player("Alex", false, "maintblock.bypass"), ""));
		assertEquals("§cUnknown command.", run("nope"));
	}

	@Test
	void toggleSwitchesAndSavesMaintenance() throws Exception {
		enable(dir);
		assertEquals("§aMaintenance mode enabled.", run("toggle"));
		assertTrue(config().contains("block-enabled: true"));
		assertEquals("§aMaintenance mode disabled.", run("toggle"));
		assertTrue(config().contains("block-enabled: false"));
	}

	@Test
	void modeSetsByNameOrNumberAndShowsIt() throws Exception {
		enable(dir);
		assertEquals("§aBlock mode set to op.", run("mode op"));
		assertTrue(config().contains("block-mode: op"));
		run("mode 1");
		assertTrue(config().contains("block-mode: whitelist"));
		assertEquals("§eCurrent block mode: whitelist", run("mode"));
		assertEquals("§cThat is an invalid mode.", run("mode 7"));
		// The invalid mode 7 must leave the 1 set earlier.
		assertEquals(1, main.blockMode);
	}

	@Test
	void messageSetsKickMessageAndSavesRawText() throws Exception {
		enable(dir);
		// &c should turn into §c, %n% into a line break and %player% into the joining name, while
		// the file keeps the raw text.
		run("message &cBack%n%soon, %player%");
		assertTrue(config().contains("&cBack%n%soon, %player%"));
		run("toggle");
		assertEquals("§cBack\nsoon, Alex", join(player("Alex", false)));
		assertEquals("§cYou must specify a message.", run("message"));
	}

	@Test
	void whitelistAddRemoveAndReset() throws Exception {
		enable(dir);
		assertEquals("§aAlex has been added to the whitelist.", run("whitelist add Alex"));
		assertTrue(config().contains("- Alex"));
		assertEquals("§cThat player or IP already is whitelisted.", run("whitelist add Alex"));
		assertEquals("§cYou need to specify a player or IP to add.", run("whitelist add"));
		assertEquals("§cYou need to specify a player or IP to remove.", run("whitelist remove"));
		assertEquals("§cThat player or IP is not in the whitelist.", run("whitelist remove Bo"));
		run("whitelist add Bo");
		run("whitelist remove Alex");
		assertEquals(List.of("Bo"), main.config.getStringList("whitelist"));
		run("whitelist reset");
		assertTrue(config().contains("whitelist: []"));
	}

	@Test
	void whitelistListPagesTenEntries() throws Exception {
		enable(dir);
		for (int i = 0; i < 23; i++) {
			run("whitelist add p" + i);
		}
		run("whitelist list");
		// 23 entries at ten per page: page 1 holds one line ahead of the entries, then p0 to p9 at
		// indexes 1 to 10, then the footer at 11.
		assertEquals(12, got.size());
		assertEquals("§ep9", got.get(10));
		assertEquals("§aPage 1/3", got.get(11));
		run("whitelist list 3");
		assertEquals(List.of("§ep20", "§ep21", "§ep22", "§aPage 3/3"), got.subList(got.size() - 4, got.size()));
		assertFalse(got.contains("§ep19"));
		// endsWith is used because other lines may come before the error.
		assertTrue(run("whitelist list 4").endsWith("§cInvalid page number."));
		assertTrue(run("whitelist list x").endsWith("§cInvalid page number."));
	}

	@Test
	void reloadReadsHandEditsAndKeepsValuesOfWrongType() throws Exception {
		enable(dir);
		run("toggle");
		edit("block-mode: permissions", "block-mode: op");
		// 1 is an integer, not a boolean, so block-enabled must stay true from the toggle above.
		edit("block-enabled: true", "block-enabled: 1");
		assertEquals("§aConfiguration files reloaded.", run("reload"));
		assertEquals("§eCurrent block mode: op", run("mode"));
		assertTrue(main.blockEnabled);
	}
}
