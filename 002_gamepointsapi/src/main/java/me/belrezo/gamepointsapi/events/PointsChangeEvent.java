/*
 * Carries a player's balance before and after an add or remove; GamePointsAPI fires it before the
 * new value is written.
 */
package me.belrezo.gamepointsapi.events;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PointsChangeEvent extends Event {
	/**
	 * Bukkit registers listeners through this one shared list, returned by both getHandlers and
	 * the static getHandlerList.
	 */
	private static final HandlerList handlers = new HandlerList();

	private final OfflinePlayer player;
	private final int oldPoints;
	private final int newPoints;

	public PointsChangeEvent(OfflinePlayer player, int oldPoints, int newPoints) {
		this.player = player;
		this.oldPoints = oldPoints;
		this.newPoints = newPoints;
	}

	public OfflinePlayer getPlayer() {
		return this.player;
	}

	public int getOldPoints() { return this.oldPoints; }

	public int getNewPoints() { return this.newPoints; }

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
