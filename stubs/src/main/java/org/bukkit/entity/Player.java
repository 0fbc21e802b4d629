// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	final String name;
	final boolean op;
	final Set<String> permissions;
	// The message kickPlayer threw the player out with, or null.
	public String kicked;

	public Player(String name, boolean op, String... permissions) {
		this.name = name;
		this.op = op;
		this.permissions = Set.of(permissions);
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	// An op holds every permission, as on a server where the permission is not declared.
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public void kickPlayer(String message) {
		kicked = message;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
