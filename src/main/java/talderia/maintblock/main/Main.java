/*
 * Runs a Bukkit plugin that holds a server in maintenance mode. On enable it copies the bundled
 * config.yml into the data folder if none exists, loads it, and reads the kick message, block
 * mode, enabled flag and whitelist strictness into fields. Join events check those fields and kick
 * players who fail the active mode. Login and quit events keep a name-to-address map for whitelist
 * checks. The /maint command changes the same fields and writes each change back through
 * saveYamls, and reload re-reads the file and reruns init, so config must be loaded before init or
 * any join check runs.
 */
package talderia.maintblock.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	File configFile;
	FileConfiguration config;
	String message = "§eSorry, %player%, this server is under maintenance.";
	/**
	 * 0 is permissions, 1 is whitelist and 2 is op; any other value matches no case in
	 * onPlayerJoin, so nobody is kicked, and /maint mode reports it as invalid.
	 */
	int blockMode = 0;
	boolean blockEnabled = false;
	/**
	 * When true, whitelist mode admits only listed names or addresses and ignores the bypass and
	 * master permissions; when false, those permissions also admit a player.
	 */
	boolean strict = true;
	Logger console = getLogger();
	/**
	 * Maps player name to the address text recorded at login; it is read by whitelist checks at
	 * join and dropped on quit.
	 */
	HashMap<String, String> ips = new HashMap<String, String>();

	public void onEnable() {
		configFile = new File(getDataFolder(), "config.yml");
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(this, this);
		try {
			// Runs before config is created and copies the default file only when none exists, so
			// an edited config.yml is not overwritten.
			firstRun();
		} catch (Exception e) {
		}

		config = new YamlConfiguration();
		loadYamls();
		init();
	}

	/**
	 * Each setting is assigned only when its key exists with the right type; otherwise a warning
	 * is logged and the field keeps its current value, which on reload is the previous setting
	 * rather than the built-in default.
	 */
	public void init() {
		// Read and define kick message
		if (config.isSet("kick-message") && config.isString("kick-message")) {
			// The stored text uses & and %n%. In memory these become § codes and line breaks.
			message = config.getString("kick-message").replace("&", "§").replace("%n%", "\n");
		} else
			getLogger().warning("Kick message could not be read. Defaulting to built-in message.");
		// read and define block mode
		if (config.isSet("block-mode") && config.isString("block-mode")) {
			// Matched case-insensitively, so "OP" becomes "op" and sets 2; any unrecognised text
			// silently falls back to 0 (permissions).
			switch (config.getString("block-mode").toLowerCase()) {
			case "whitelist":
				blockMode = 1;
				break;
			case "op":
				blockMode = 2;
				break;
			default:
				blockMode = 0;
			}
		} else
			getLogger().warning("Block type could not be read. Defaulting to permissions.");
		// read and define block enabled/disabled
		if(config.isSet("block-enabled") && config.isBoolean("block-enabled")) {
			blockEnabled = config.getBoolean("block-enabled");
		} else
			getLogger().warning("Block state could not be read. Defaulting to disabled.");
		
		if(config.isSet("whitelist-strict") && config.isBoolean("whitelist-strict")) {
			strict = config.getBoolean("whitelist-strict");
		} else
			getLogger().warning("Whitelist strictness could not be read. Defaulting to true.");
		// Console output
		getLogger().info("Configs loaded. Settings:");
		getLogger().info("-block-enabled: "+blockEnabled);
		getLogger().info("-block-mode: "+blockMode);
		getLogger().info("-whitelist-strict: "+strict);
		// Converted back to & so the log shows the stored form instead of raw colour codes.
		getLogger().info("-kick-message: "+message.replace("§", "&"));
	}
	//hides quit messages of non-ops during maintenance and forgets the player's address
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		if(blockEnabled&&!e.getPlayer().isOp()) {
			e.setQuitMessage(null);
		}
		if(ips.containsKey(e.getPlayer().getName())) {
			ips.remove(e.getPlayer().getName());
		}
	}
	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent e) {
		ips.put(e.getPlayer().getName(), e.getRealAddress().getHostAddress());
	}
	/**
	 * HIGHEST runs after lower-priority join handlers, so the join message this handler clears is
	 * not set again by them.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onPlayerJoin(PlayerJoinEvent e) {
		if(blockEnabled) {
			Player p = e.getPlayer();
			switch(blockMode) {
			case 0: if(!p.hasPermission("maintblock.bypass")&&!p.hasPermission("maintblock.master")) {
					kickPlayer(p, e);
				}break;
			case 1: 
				if(strict) {
					// The whitelist is re-read from config on every check, so add and remove take
					// effect on the next join without a reload; the stored address has any slash
					// stripped before it is compared.
					if(!config.getStringList("whitelist").contains(p.getName())&&!config.getStringList("whitelist").contains(ips.get(e.getPlayer().getName()).replace("/", ""))) {
						kickPlayer(p, e);
					}break;
				} else {
					// Any one of bypass permission, master permission, listed name or listed
					// address admits the player.
					if(!p.hasPermission("maintblock.bypass")&&!p.hasPermission("maintblock.master")&&!config.getStringList("whitelist").contains(p.getName())&&!config.getStringList("whitelist").contains(ips.get(e.getPlayer().getName()).replace("/", ""))) {
						kickPlayer(p, e);
					}break;
				}
			case 2: if(!p.isOp()) {
					kickPlayer(p, e);
				}break;
			}
		}
	}
	String helpMenu = "§7======§8[§6MaintBlock Help§8]§7======\n"+
			"§8/maint §etoggle §6| §cToggles maintenance on or off.\n"+
			"§8/maint §emode [mode] §6| §cSets the block mode.\n"+
			"§8/maint §emessage [message] §6| §cSets the kick message.\n"+
			"§8/maint §ewhitelist §6| §cWhitelist control commands.\n"+
			"§8/maint §ereload §6| §cReloads the configs.";
	String wlMenu = "§7======§8[§6Whitelist Help §8]§7======\n"+
			"§8/maint §ewhitelist add {name/ip} §6| §cAdds player or IP to whitelist.\n"+
			"§8/maint §ewhitelist remove {name/ip} §6| §cRemoves player or IP from whitelist.\n"+
			"§8/maint §ewhitelist list [page] §6| Lists entries in the whitelist.\n"+
			"§8/maint §ewhitelist reset §6| §cResets the whitelist.";
	
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("maint")) {
			// Every subcommand, including the bare help menu, needs the master permission.
			if(!sender.hasPermission("maintblock.master")) {
				sender.sendMessage("§cYou do not have permission to do that.");
				return true;
			}
			if(args.length==0) {
				sender.sendMessage(helpMenu);
			}else if(args[0].equalsIgnoreCase("message")) {
				if(args.length!=1) {
					String newMessage = "";
					for(int i = 1; i < args.length; i++) {
						// Arguments are rejoined with single spaces; for example "/maint message
						// &cBack soon %n%bye" stores "&cBack soon %n%bye" and keeps "§cBack soon",
						// a line break and "bye" in memory.
						newMessage += args[i];
						if(i!=(args.length-1)) newMessage+=" ";
					}
					message = newMessage.replace("&", "§").replace("%n%", "\n");
					// The raw & and %n% form is saved so that init converts it the same way after
					// a reload.
					config.set("kick-message", newMessage);
					saveYamls();
					sender.sendMessage("§aMessage set to §r"+message);
					return true;
				}else sender.sendMessage("§cYou must specify a message.");
			}else if(args[0].equalsIgnoreCase("whitelist")) {
				if(args.length!=1) {
					switch(args[1].toLowerCase()) {
					case "place": case "plus": case "add":
						if(args.length<3||args[2]==null) {
							sender.sendMessage("§cYou need to specify a player or IP to add.");
							return true;
						}
						List<String> wl;
						// A missing or non-list key starts a new empty list.
						if(config.isSet("whitelist")&&config.isList("whitelist")) {
							wl = config.getStringList("whitelist");
						}else wl = new ArrayList<String>();
						if(wl!=null) {
							if(!wl.contains(args[2])) {
								wl.add(args[2]);
								config.set("whitelist", wl);
								saveYamls();
								sender.sendMessage("§a"+args[2]+" has been added to the whitelist.");
							}else sender.sendMessage("§cThat player or IP already is whitelisted.");
						}return true;
					case "empty": case "clear": case "reset":
						List<String> empty = new ArrayList<String>();
						config.set("whitelist", empty);
						saveYamls();
						sender.sendMessage("§aWhitelist emptied.");
						return true;
					case "wat":case "print":case "show":case "list":
						List<String> whitelist = config.getStringList("whitelist");
						sender.sendMessage("§aWhitelist:");
						if(args.length==2) {
							for(int i = 0; i < whitelist.size()&&i<10; i++) {
								sender.sendMessage("§e"+whitelist.get(i));
							}
							// The page count is ceil(size/10) and shows as 1 when the list is
							// empty; 23 entries give ceil(2.3) = 3, so "Page 1/3".
							sender.sendMessage("§aPage 1/"+(Math.round(Math.ceil(whitelist.size()/10d))==0?1:Math.round(Math.ceil(whitelist.size()/10d))));
							return true;
						}else{
							try {
								int page = Integer.parseInt(args[2]);
								// Valid pages run from 1 to ceil(size/10), so an empty whitelist
								// has no valid numbered page; page 2 lists indexes 10 to 19.
								if(page>=1&&page<=Math.ceil(whitelist.size()/10d)) {
									sender.sendMessage("§aWhitelist:");
									for(int i = (10*page)-10; i < whitelist.size()&&i<(10*page); i++) {
										sender.sendMessage("§e"+whitelist.get(i));
									}
									sender.sendMessage("§aPage "+page+"/"+Math.round(Math.ceil(whitelist.size()/10d)));
									return true;
								}else {
									sender.sendMessage("§cInvalid page number.");
									return true;
								}
							}catch(NumberFormatException e) {
								sender.sendMessage("§cInvalid page number.");
								return true;
							}
						}
					case "minus": case "delete":case "remove":
						if(args.length<3||args[2]==null) {
							sender.sendMessage("§cYou need to specify a player or IP to remove.");
							return true;
						}
						List<String> wwl = config.getStringList("whitelist");
						if(wwl.contains(args[2])) {
							// Removes the first matching entry; add refuses duplicates, so there
							// is normally only one.
							wwl.remove(args[2]);
							config.set("whitelist", wwl);
							saveYamls();
							sender.sendMessage("§a"+args[2]+" has been removed from the whitelist.");
						}else sender.sendMessage("§cThat player or IP is not in the whitelist.");
						return true;
					default:
						sender.sendMessage(wlMenu);return true;
					}
				}else sender.sendMessage(wlMenu);return true;
			}else if(args[0].equalsIgnoreCase("reload")) {
				loadYamls();
				init();
				sender.sendMessage("§aConfiguration files reloaded.");
				return true;
			}else if(args[0].equalsIgnoreCase("mode")) {
				if(args.length!=1) {
				// Numeric and word aliases are both accepted, but the canonical word is stored
				// because init only maps "op" and "whitelist", and treats anything else as
				// permissions.
				switch(args[1].toLowerCase()) {
				case "2": case "op":
					blockMode = 2;
					config.set("block-mode", "op");
					saveYamls();
					sender.sendMessage("§aBlock mode set to op.");
					return true;
				case "1": case "white":case "whitelist":case "wl":case "list":
					blockMode = 1;
					config.set("block-mode", "whitelist");
					saveYamls();
					sender.sendMessage("§aBlock mode set to whitelist.");
					return true;
				case "0": case "perms":case "permissions":
					blockMode = 0;
					config.set("block-mode", "permissions");
					saveYamls();
					sender.sendMessage("§aBlock mode set to permissions.");
					return true;
				default:
					sender.sendMessage("§cThat is an invalid mode.");
					return true;
				}
				}else{
					switch(blockMode) {
					case 0:
						sender.sendMessage("§eCurrent block mode: permissions");break;
					case 1:
						sender.sendMessage("§eCurrent block mode: whitelist");break;
					case 2:
						sender.sendMessage("§eCurrent block mode: op");break;
					default:
						sender.sendMessage("§eBlock mode is invalid. Try resetting it.");
					}
				}return true;
			}else if(args[0].equalsIgnoreCase("toggle")) {
				// The flipped state is saved, so it survives a restart.
				if(blockEnabled) {
					blockEnabled = false;
					config.set("block-enabled", false);
					saveYamls();
					sender.sendMessage("§aMaintenance mode disabled.");
				} else {
					blockEnabled = true;
					config.set("block-enabled", true);
					saveYamls();
					sender.sendMessage("§aMaintenance mode enabled.");
				}
				return true;
			}else {
				sender.sendMessage("§cUnknown command.");
			}
			return true;
		}return false;
	}
	public void kickPlayer(Player p, PlayerJoinEvent e) {
		// %player% is filled in per kick, while & and %n% were already converted when the message
		// was loaded or set.
		p.kickPlayer(message.replace("%player%", p.getName()));
		// Clearing the join message hides the kicked player's arrival; onPlayerQuit likewise hides
		// non-op quit messages while blocking is on.
		e.setJoinMessage(null);
	}
	public void firstRun() {
	// Creates the data folder on first run so the copy has somewhere to write.
	if (!configFile.exists()) {
		configFile.getParentFile().mkdirs();
		copy(getResource("config.yml"), configFile);
	}
}

	private void copy(InputStream in, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop; the data is copied in chunks
			// of up to 1024 bytes.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void saveYamls() {
		try {
			config.save(configFile);
		} catch (Exception e) {
			getLogger().severe("Could not load YAMLs!");
		}
	}
	public void loadYamls() {
		try {
			// A failed load is only logged, and init then keeps the current field values for any
			// key it cannot read.
			config.load(configFile);
		} catch(Exception e) {
			getLogger().severe("Could not load YAMLs!");
		}
	}
}
