/*
 * Stand-in for the Steam client, in the stubs build only (these machines have no Steam client).
 * It shadows steamworks4j's SteamAPI: there is no native library to load, and the results of the
 * queries SteamUGC sends reach their callbacks in runCallbacks(), as Steam's do.
 */
package com.codedisaster.steamworks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SteamAPI {
	private static final Queue<Runnable> pendingCallbacks = new ConcurrentLinkedQueue<>();

	public static boolean loadLibraries(SteamLibraryLoader libraryLoader) {
		return true;
	}

	/**
	 * Steam starts a game that it did not launch only when steam_appid.txt is in the working
	 * directory.
	 */
	public static boolean init() throws SteamException {
		return Files.exists(Path.of("steam_appid.txt"));
	}

	/**
	 * Delivers the results of the queries sent since the last call.
	 */
	public static void runCallbacks() {
		for(int i = pendingCallbacks.size(); i > 0; i--) {
			pendingCallbacks.poll().run();
		}
	}

	public static void shutdown() {
		pendingCallbacks.clear();
	}

	static void postCallback(Runnable callback) {
		pendingCallbacks.add(callback);
	}
}
