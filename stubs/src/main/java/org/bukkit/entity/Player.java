// Stand-in for the Bukkit API: an online player, whose messages are printed as "[NAME] message".
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final boolean playedBefore;
	private boolean op;

	public Player(String name, boolean playedBefore) {
		this.name = name;
		this.playedBefore = playedBefore;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public boolean hasPlayedBefore() {
		return playedBefore;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	// Operators have the permissions whose plugin.yml default is op, others have none.
	@Override
	public boolean hasPermission(String name) {
		return op;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
