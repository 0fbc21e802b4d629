// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
	final InetAddress address;

	public PlayerLoginEvent(Player player, InetAddress address) {
		super(player);
		this.address = address;
	}

	public InetAddress getRealAddress() {
		return address;
	}
}
