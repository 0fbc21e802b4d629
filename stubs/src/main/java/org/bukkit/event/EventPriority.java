// Stand-in for the Bukkit server API, which can't be had here.
package org.bukkit.event;

// Handlers are called in this order.
public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
