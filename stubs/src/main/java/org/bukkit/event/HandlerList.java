// Stand-in for the Bukkit API.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class HandlerList {

	private static final List<HandlerList> all = new ArrayList<>();
	private final List<Consumer<Event>> handlers = new ArrayList<>();

	public HandlerList() {
		all.add(this);
	}

	/**
	 * Handlers here run in registration order, not by EventPriority.
	 */
	public void register(Consumer<Event> handler) {
		handlers.add(handler);
	}

	public List<Consumer<Event>> getHandlers() {
		return handlers;
	}

	public static void unregisterAll() {
		for(HandlerList list : all) {
			list.handlers.clear();
		}
	}

}
