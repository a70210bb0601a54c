/*
 * Runs the plug-in end to end in the stub Server by feeding it console lines and checking the text
 * it prints. Standard output goes to a buffer before each test and is restored after it. run()
 * clears the buffer first, so each call returns only what its own lines printed. Each test gets a
 * fresh temporary plugins folder, and restartWith() writes config.yml before building a new
 * server, so that enable reads that file. A player's messages print as "[NAME] message", and
 * console messages print without a prefix.
 */
package de.evmetro.clm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives Main through the stand-in server, as typed at its console. */
class MainTest {
	/**
	 * Kept so restoreOut can put the real stream back after each test redirects it.
	 */
	private static final PrintStream STDOUT = System.out;
	private static final String HELP = "§f-------§b CustomLogInMessage-Help";
	/**
	 * Ends in a newline because the console's sendMessage uses println with no name prefix.
	 */
	private static final String ONLY_PLAYERS = "This Command can only be used by In-Game Players !\n";
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	@TempDir
	File plugins;
	private Server server;

	@BeforeEach
	void enable() throws Exception {
		System.setOut(new PrintStream(out, true, UTF_8));
		server = new Server(plugins);
		// Loading enables the plug-in, so the enable line is already in the buffer when a test
		// starts.
		server.load();
	}

	@AfterEach
	void restoreOut() {
		System.setOut(STDOUT);
	}

	private String run(String... lines) {
		// Clearing first drops the enable line and earlier output, so the result holds only the
		// messages caused by these lines.
		out.reset();
		for (String line : lines) {
			server.run(line);
		}
		return out.toString(UTF_8);
	}

	private Path config() {
		return plugins.toPath().resolve("CustomLogInMessage/config.yml");
	}

	private void restartWith(String config) throws Exception {
		Files.writeString(config(), config);
		server = new Server(plugins);
		server.load();
	}

	@Test
	void enableWritesTheBundledConfigOnlyWhenMissingAndDisablePrints() throws Exception {
		// The buffer still holds everything printed since enable, because run() has not been
		// called yet.
		assertTrue(out.toString(UTF_8).startsWith("[CustomLogInMessage] enabled.\n"));
		assertTrue(Files.readString(config()).contains("enable-public-message: true"));
		// Enabling again while config.yml exists must leave it exactly as written.
		restartWith("message: mine\n");
		assertEquals("message: mine\n", Files.readString(config()));
		assertEquals("[CustomLogInMessage] disabled.\n", run("stop"));
	}

	@Test
	void returningPlayerIsSentMessageWithPlayersOnline() {
		run("join Ann", "quit Ann", "join Bob");
		// Ann has played before, so she gets the returning message. The online list follows join
		// order, Bob then Ann, because the server keeps players in a LinkedHashMap.
		assertTrue(run("join Ann").startsWith("[Ann] §aWelcome back, Ann! Online now:§f Bob\nAnn\n\n"));
	}

	@Test
	void firstTimePlayerIsGreetedAndAnnouncedToEveryone() {
		run("join Bob");
		String output = run("join Ann");
		// The public message goes to Bob and Ann, and then Ann alone gets the first-join welcome.
		assertTrue(output.startsWith("[Bob] §eAnn joined for the first time, say hello!\n"
				+ "[Ann] §eAnn joined for the first time, say hello!\n"
				+ "[Ann] §6Welcome, Ann, to the server! Online now:§f Bob\nAnn\n\n"), output);
	}

	@Test
	void disabledPublicMessageIsSentToNobody() throws Exception {
		restartWith("first-join-message: hi\nenable-public-message: false\npublic-message: PUBLIC\njoin-message: j\n");
		run("op Bob", "join Bob");
		// With enable-public-message false, neither a first join nor the test subcommand may send
		// PUBLIC.
		assertFalse(run("join Ann", "Bob /clm testpublicmessage").contains("PUBLIC"));
	}

	@Test
	void joinLineIsReplacedForEveryJoin() {
		// On the first join and on a rejoin, the replaced join line comes last, because the server
		// broadcasts it after the event handlers run.
		assertTrue(run("join Ann").endsWith("[Ann] §a+ Ann\n"));
		assertTrue(run("quit Ann", "join Ann").endsWith("[Ann] §a+ Ann\n"));
	}

	@Test
	void leaveLineIsReplaced() {
		run("join Bob", "join Ann");
		// The server removes Ann before the broadcast, so only Bob sees the leave line.
		assertEquals("[Bob] §c- Ann\n", run("quit Ann"));
	}

	@Test
	void helpIsShownToPlayerAndConsole() {
		run("op Ann", "join Ann");
		assertTrue(run("Ann /clm").startsWith("[Ann] " + HELP));
		assertTrue(run("clm").startsWith(HELP));
		assertTrue(run("clm setmessage Hi").startsWith(HELP));
	}

	@Test
	void reloadReadsTheConfigAsEditedByHand() throws Exception {
		run("op Ann", "join Ann", "quit Ann");
		// Edited while the server runs; the plug-in sees it only after the reload below.
		Files.writeString(config(), "message: Edited\njoin-message: j\n");
		run("clm reload");
		assertTrue(run("join Ann").startsWith("[Ann] Edited\n"));
		Files.writeString(config(), "message: Again\njoin-message: j\nleave-message: l\n");
		assertEquals("[Ann] §e[CustomLogInMessage] §bReloaded Plugin.\n", run("Ann /clm reload"));
		assertTrue(run("quit Ann", "join Ann").startsWith("[Ann] Again\n"));
		// Reloading must not rewrite the file, so the hand-edited text stays exact.
		assertEquals("message: Again\njoin-message: j\nleave-message: l\n", Files.readString(config()));
	}

	@Test
	void testFirstJoinShowsThePlayerTheFirstJoinMessage() {
		run("op Ann", "join Ann", "join Bob");
		assertEquals("[Ann] §6Welcome, Ann, to the server! Online now:§f Ann\nBob\n\n", run("Ann /clm testfirstjoin"));
	}

	@Test
	void testPublicMessageShowsThePlayerThePublicMessage() {
		run("op Ann", "join Ann");
		assertEquals("[Ann] §eAnn joined for the first time, say hello!\n", run("Ann /clm testpublicmessage"));
	}

	@Test
	void consoleCannotRunThePlayerOnlyTests() {
		assertEquals(ONLY_PLAYERS + ONLY_PLAYERS, run("clm testfirstjoin", "clm testpublicmessage"));
	}

	@Test
	void setMessageIsSavedAndUsedFromTheNextJoin() throws Exception {
		run("op Ann", "join Ann", "join Bob");
		assertEquals("[Ann] §e[CustomLogInMessage] §bJoin-Message was set to 'Hi &aall {player} '.\n",
				run("Ann /clm setjoinmessage Hi &aall {player}"));
		// The saved text keeps its trailing space, &a becomes §a and {player} becomes Bob. Ann
		// sees it before Bob because the broadcast follows join order.
		assertTrue(run("quit Bob", "join Bob").endsWith("[Ann] Hi §aall Bob \n[Bob] Hi §aall Bob \n"));
	}

	@Test
	void eachSetSubcommandSavesItsOwnKeyAndNeedsText() throws Exception {
		run("op Ann", "join Ann");
		for (String key : new String[] { "message", "first-join-message", "join-message", "leave-message",
				"public-message" }) {
			// For example, first-join-message becomes "/clm setfirstjoinmessage new
			// first-join-message".
			run("Ann /clm set" + key.replace("-", "") + " new " + key);
			// The saved value ends in a space, so it is written quoted.
			assertTrue(Files.readString(config()).contains(key + ": 'new " + key + " '"), key);
		}
		// With no text, the subcommand falls back to help.
		assertTrue(run("Ann /clm setleavemessage").startsWith("[Ann] " + HELP));
	}

	@Test
	void playerWithoutClmAdminIsRefused() {
		run("join Ann");
		String refusal = "[Ann] §cYou don't have the permission to do that.\n";
		// A non-op player's hasPermission is false, so the bare command and a set subcommand are
		// both refused.
		assertEquals(refusal + refusal, run("Ann /clm", "Ann /clm setmessage Hi"));
	}
}
