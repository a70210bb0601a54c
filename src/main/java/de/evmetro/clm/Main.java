/*
 * Replaces the server's join and quit broadcasts with templates from the plugin config, greets
 * each joining player privately, and offers a /clm command to preview and edit those templates.
 * The config is the only shared state: onEnable writes the default file, the set subcommands
 * change values in memory and then persist them through reloadPlugin, and the event handlers read
 * the current values on every event. Placeholders {displayname} and {player} are filled in with
 * plain String.replace, and {onlineplayers} only in the private greetings; '&' color codes are
 * translated last.
 */
package de.evmetro.clm;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class is both the plugin and its own event listener, which is why onEnable registers this
 * for both roles.
 */
public class Main extends JavaPlugin implements Listener {

	@Override
	public void onEnable() {
		System.out.println("[CustomLogInMessage] enabled.");
		// Writes the bundled default config only when no config file exists yet, so every key read
		// later has a value on a fresh install.
		this.saveDefaultConfig();
		// Without this registration onPlayerJoin and onPlayerQuit would never be called.
		getServer().getPluginManager().registerEvents(this, this);
	}

	@Override
	public void onDisable() {
		System.out.println("[CustomLogInMessage] disabled.");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// The permission gate wraps every subcommand. Every path in this method returns true, so
		// the server never prints the command's usage text.
		if (sender.hasPermission("clm.admin")) {
			if (cmd.getLabel().equalsIgnoreCase("clm")) {
				// Players get the full subcommand set with replies in chat; the console may only
				// reload or see help, and both test subcommands are refused there because they
				// need a player to fill the placeholders.
				if (sender instanceof Player) {
					Player p = (Player) sender;
					if (args.length == 0) {
						showHelpPlayer(p);
						return true;
					} else if (args[0].equalsIgnoreCase("reload")) {
						p.sendMessage(ChatColor.YELLOW + "[CustomLogInMessage] " + ChatColor.AQUA + "Reloaded Plugin.");
						reloadConfig();
						return true;
					} else if (args[0].equalsIgnoreCase("testfirstjoin")) {
						String onlineplayers = "";
						String message = getConfig().getString("first-join-message");
						message = message.replace("{displayname}", p.getDisplayName());
						message = message.replace("{player}", p.getName());
						// Each display name is followed by a newline, so with two players online,
						// A and B, the placeholder becomes "A\nB\n" and each name shows on its own
						// chat line.
						for (Player player : Bukkit.getServer().getOnlinePlayers()) {
							onlineplayers = onlineplayers + player.getDisplayName() + "\n";
						}
						message = message.replace("{onlineplayers}", onlineplayers);
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
						return true;
					} else if (args[0].equalsIgnoreCase("testpublicmessage")) {
						// The preview goes only to the sender and only while the broadcast is
						// enabled; when disabled nothing is sent and control reaches the final
						// return.
						if (getConfig().getBoolean("enable-public-message") == true) {
							String publicmessage = getConfig().getString("public-message");
							publicmessage = publicmessage.replace("{displayname}", p.getDisplayName());
							publicmessage = publicmessage.replace("{player}", p.getName());

							p.sendMessage(ChatColor.translateAlternateColorCodes('&', publicmessage));
						}
					} else if (args[0].equalsIgnoreCase("setmessage")) {
						// The remaining arguments are joined with a space after each word, so
						// "/clm setmessage Hi &a{player}" stores "Hi &a{player} " including the
						// trailing space.
						if (args.length >= 2) {
							String msg = "";
							for (int i = 1; i < args.length; i++) {
								msg = msg + args[i] + " ";
							}
							// set() changes only the in-memory config; reloadPlugin then writes it
							// to disk before reading it back.
							getConfig().set("message", msg);
							p.sendMessage(ChatColor.YELLOW + "[CustomLogInMessage] " + ChatColor.AQUA + "Message was set to '"
									+ msg + "'.");
							reloadPlugin();
							return true;
						} else {
							// With no message text the help is shown instead, and the method
							// returns true at its end. A player's unknown subcommand matches no
							// branch and gets no reply at all.
							showHelpPlayer(p);
						}
					} else if (args[0].equalsIgnoreCase("setfirstjoinmessage")) {
						if (args.length >= 2) {
							String msg = "";
							for (int i = 1; i < args.length; i++) {
								msg = msg + args[i] + " ";
							}
							getConfig().set("first-join-message", msg);
							p.sendMessage(ChatColor.YELLOW + "[CustomLogInMessage] " + ChatColor.AQUA
									+ "First-Join-Message was set to '" + msg + "'.");
							reloadPlugin();
							return true;
						} else {
							showHelpPlayer(p);
						}
					} else if (args[0].equalsIgnoreCase("setpublicmessage")) {
						if (args.length >= 2) {
							String msg = "";
							for (int i = 1; i < args.length; i++) {
								msg = msg + args[i] + " ";
							}
							getConfig().set("public-message", msg);
							p.sendMessage(ChatColor.YELLOW + "[CustomLogInMessage] " + ChatColor.AQUA
									+ "Public-Message was set to '" + msg + "'.");
							reloadPlugin();
							return true;
						} else {
							showHelpPlayer(p);
						}
					} else if (args[0].equalsIgnoreCase("setjoinmessage")) {
						if (args.length >= 2) {
							String msg = "";
							for (int i = 1; i < args.length; i++) {
								msg = msg + args[i] + " ";
							}
							getConfig().set("join-message", msg);
							p.sendMessage(ChatColor.YELLOW + "[CustomLogInMessage] " + ChatColor.AQUA
									+ "Join-Message was set to '" + msg + "'.");
							reloadPlugin();
							return true;
						} else {
							showHelpPlayer(p);
						}
					} else if (args[0].equalsIgnoreCase("setleavemessage")) {
						if (args.length >= 2) {
							String msg = "";
							for (int i = 1; i < args.length; i++) {
								msg = msg + args[i] + " ";
							}
							getConfig().set("leave-message", msg);
							p.sendMessage(ChatColor.YELLOW + "[CustomLogInMessage] " + ChatColor.AQUA
									+ "Leave-Message was set to '" + msg + "'.");
							reloadPlugin();
							return true;
						} else {
							showHelpPlayer(p);
						}
					}
				} else if (args.length == 0) {
					showHelp();
					return true;
				} else if (args[0].equalsIgnoreCase("reload")) {
					// The console line is printed with System.out, so the ChatColor codes appear
					// in it as raw characters.
					System.out.println(ChatColor.YELLOW + "[CustomLogInMessage] " + ChatColor.AQUA + "Reloaded Plugin.");
					reloadConfig();
					return true;
				} else if (args[0].equalsIgnoreCase("testfirstjoin")) {

					System.out.println("This Command can only be used by In-Game Players !");
				} else if (args[0].equalsIgnoreCase("testpublicmessage")) {
					System.out.println("This Command can only be used by In-Game Players !");
				} else {
					// Any other console subcommand, including the set commands, only prints the
					// help.
					showHelp();
				}
			}
		} else {
			sender.sendMessage(ChatColor.RED + "You don't have the permission to do that.");
			return true;
		}

		return true;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		String onlineplayers = "";
		// The greeting depends on hasPlayedBefore: returning players get "message", and newcomers
		// get the optional public broadcast followed by "first-join-message".
		if (p.hasPlayedBefore()) {
			String message = getConfig().getString("message");
			message = message.replace("{displayname}", p.getDisplayName());
			message = message.replace("{player}", p.getName());
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				onlineplayers = onlineplayers + player.getDisplayName() + "\n";
			}
			message = message.replace("{onlineplayers}", onlineplayers);
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
		} else {
			if (getConfig().getBoolean("enable-public-message") == true) {
				// The public message is rebuilt from the config for each online player, but every
				// recipient gets the same text because only the joining player's names are
				// substituted.
				for (Player player : Bukkit.getServer().getOnlinePlayers()) {

					String publicmessage = getConfig().getString("public-message");
					publicmessage = publicmessage.replace("{displayname}", p.getDisplayName());
					publicmessage = publicmessage.replace("{player}", p.getName());

					player.sendMessage(ChatColor.translateAlternateColorCodes('&', publicmessage));
				}
			}
			String message = getConfig().getString("first-join-message");
			message = message.replace("{displayname}", p.getDisplayName());
			message = message.replace("{player}", p.getName());
			// The online list is built at the time of the join event, in the same
			// newline-separated form as the test subcommand.
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				onlineplayers = onlineplayers + player.getDisplayName() + "\n";
			}
			message = message.replace("{onlineplayers}", onlineplayers);
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
		}

		// The join broadcast is set for every join, new or returning, and supports only
		// {displayname} and {player}.
		String joinmessage = getConfig().getString("join-message");
		joinmessage = joinmessage.replace("{displayname}", p.getDisplayName());
		joinmessage = joinmessage.replace("{player}", p.getName());

		// Setting the event's join message replaces the server's own broadcast instead of adding a
		// second line.
		e.setJoinMessage(ChatColor.translateAlternateColorCodes('&', joinmessage));
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();

		// The quit broadcast follows the same pattern as the join broadcast, with the same two
		// placeholders.
		String leavemessage = getConfig().getString("leave-message");
		leavemessage = leavemessage.replace("{displayname}", p.getDisplayName());
		leavemessage = leavemessage.replace("{player}", p.getName());

		e.setQuitMessage(ChatColor.translateAlternateColorCodes('&', leavemessage));
	}

	/**
	 * The save comes before the reload, so values changed with getConfig().set() are written to
	 * disk and then read back. In the other order, reloadConfig() would discard them. The reload
	 * subcommand calls reloadConfig() alone, so edits made to the file on disk are read as they are.
	 */
	public void reloadPlugin() {
		this.saveConfig();
		this.reloadConfig();
	}

	/**
	 * Console help shows the same entries as showHelpPlayer, so a change to one list needs the
	 * same change in the other.
	 */
	public void showHelp() {
		System.out.println(ChatColor.WHITE + "-------" + ChatColor.AQUA + " CustomLogInMessage-Help " + ChatColor.WHITE + "-------");
		System.out.println(ChatColor.AQUA + "/clm reload" + ChatColor.WHITE + ": Reloads the plugin");
		System.out.println(ChatColor.AQUA + "/clm testfirstjoin" + ChatColor.WHITE + ": Test your first-join-message.");
		System.out.println(ChatColor.AQUA + "/clm testpublicmessage" + ChatColor.WHITE + ": You will see the public message.");
		System.out.println(ChatColor.AQUA + "/clm setmessage <message>" + ChatColor.WHITE + ": Set the Message.");
		System.out.println(ChatColor.AQUA + "/clm setfirstjoinmessage <message>" + ChatColor.WHITE
				+ ": Set the first join message.");
		System.out.println(ChatColor.AQUA + "/clm setjoinmessage <message>" + ChatColor.WHITE + ": Set the Join message.");
		System.out.println(ChatColor.AQUA + "/clm setleavemessage <message>" + ChatColor.WHITE + ": Set the Leave message.");
		System.out.println(
				ChatColor.AQUA + "/clm setpublicmessage <message>" + ChatColor.WHITE + ": Set the public message.");
	}

	/**
	 * Sends the help one line per message to the player, with the same colors as the console
	 * version.
	 */
	public void showHelpPlayer(Player p) {
		p.sendMessage(
				ChatColor.WHITE + "-------" + ChatColor.AQUA + " CustomLogInMessage-Help " + ChatColor.WHITE + "-------");
		p.sendMessage(ChatColor.AQUA + "/clm reload" + ChatColor.WHITE + ": Reloads the plugin");
		p.sendMessage(ChatColor.AQUA + "/clm testfirstjoin" + ChatColor.WHITE + ": Test your first-join-message.");
		p.sendMessage(ChatColor.AQUA + "/clm testpublicmessage" + ChatColor.WHITE + ": You will see the public message.");
		p.sendMessage(ChatColor.AQUA + "/clm setmessage <message>" + ChatColor.WHITE + ": Set the Message.");
		p.sendMessage(ChatColor.AQUA + "/clm setfirstjoinmessage <message>" + ChatColor.WHITE
				+ ": Set the first join message.");
		p.sendMessage(ChatColor.AQUA + "/clm setjoinmessage <message>" + ChatColor.WHITE + ": Set the Join message.");
		p.sendMessage(ChatColor.AQUA + "/clm setleavemessage <message>" + ChatColor.WHITE + ": Set the Leave message.");
		p.sendMessage(
				ChatColor.AQUA + "/clm setpublicmessage <message>" + ChatColor.WHITE + ": Set the public message.");
	}
}
