/*
 * Locates Steam's install directory for the current operating system, then reads
 * libraryfolders.vdf to map each installed app ID to the library folder that holds it. The game
 * and workshop lookups both start from that map. The first call to either one parses the file and
 * caches the result for the rest of the run, and later calls ignore the Steam path they are given.
 * Game lookups then read the app's manifest to find the name of its install folder.
 */
package industries.doublehelix.picrosstouch;

import com.evvabex.json.VDF;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SteamDirectoryHelper {
	private enum SystemType {
		WINDOWS, LINUX, MAC, OTHER
	}
	
	private static Map<String, Path> libraryPathCache = null;
	/**
	 * Detected once when the class loads; every branch of getSteamInstallPath tests it.
	 */
	private static SystemType systemType = getSystemType();
	
	
	
	public static Path getSteamInstallPath() {
		String home = System.getProperty("user.home");
		// Each branch checks for the steamapps folder and returns its parent, the Steam root; null
		// means no known location exists, and unrecognised systems always get null.
		if (systemType == SystemType.WINDOWS) {
			// Try 64bit and 32bit standard locations.
			Path path = Paths.get("C:\\Program Files (x86)\\Steam\\steamapps");
			if (Files.exists(path)) {
				return path.getParent();
			}
			path = Paths.get("C:\\Program Files\\Steam\\steamapps");
			if (Files.exists(path)) {
				return path.getParent();
			}
			return null;
		} else if (systemType == SystemType.LINUX) {
			Path path = Paths.get(home + "/.local/share/Steam/steamapps");
			if (Files.exists(path)) {
				return path.getParent();
			}
			return null;
		} else if (systemType == SystemType.MAC) {
			Path path = Paths.get(home + "/Library/Application Support/Steam/steamapps");
			if (Files.exists(path)) {
				return path.getParent();
			}
			return null;
		} else {
			return null;
		}
	}

	public static Path findGameInstallPath(Path steamInstallPath, String gameID) throws IOException {
		// A null here means no library folder lists this app ID, so the game counts as not
		// installed.
		Path libraryRootDir = getSteamLibraryPathsByGameID(steamInstallPath).get(gameID);
		// Check if the game is installed.
		if (libraryRootDir == null) {
			return null;
		}
		// Read the install directory from the app manifest.
		Path appManifest = libraryRootDir.resolve("steamapps/appmanifest_" + gameID + ".acf");
		String acfContent = new String(Files.readAllBytes(appManifest), StandardCharsets.UTF_8);
		JSONObject object = VDF.toJSONObject(acfContent, true);
		object = object.getJSONObject("AppState");
		String dirName = object.getString("installdir");
		// The returned folder is not checked for existence.
		return libraryRootDir.resolve("steamapps/common/" + dirName);
	}

	public static Path findWorkshopPath(Path steamInstallPath, String gameID) throws IOException {
		Path libraryRootDir = getSteamLibraryPathsByGameID(steamInstallPath).get(gameID);
		String workshopSubDir = "steamapps/workshop/content/" + gameID;
		if (libraryRootDir == null) {
			// Workshop folder can be in default steam path even if the game is
			// not installed on that machine.
			Path p = steamInstallPath.resolve(workshopSubDir);
			if (Files.exists(p)) {
				return p;
			} else {
				return null;
			}
		}
		// When the game is installed, the workshop path is built inside its library without
		// checking that the folder exists, unlike the fallback above.
		return libraryRootDir.resolve(workshopSubDir);
	}
	
	/**
	 * Returns a map in the form gameID -> library root path by looking into all
	 * the library folders that are defined in libraryfolders.vdf. The result is
	 * cached after the first call.
	 */
	public static synchronized Map<String,Path> getSteamLibraryPathsByGameID(Path steamInstallPath) throws IOException {
		
		// Synchronised so concurrent first calls parse the file only once; after that every caller
		// receives the same map instance.
		if(libraryPathCache != null) {
			return libraryPathCache;
		}		
		Path libraryFoldersFile = steamInstallPath.resolve("steamapps/libraryfolders.vdf");
		String vdfContent = new String(Files.readAllBytes(libraryFoldersFile), StandardCharsets.UTF_8);
		JSONObject object = VDF.toJSONObject(vdfContent, true);
		JSONArray folders = object.getJSONArray("libraryfolders");
		Path libraryRootDir = null;
		// TreeMap keeps app IDs in string order, so "10" sorts before "9".
		libraryPathCache = new TreeMap<String, Path>(); 
		for (int i = 0; i < folders.length(); i++) {
			JSONObject folderEntry = folders.getJSONObject(i);
			libraryRootDir = Paths.get(folderEntry.getString("path"));
			JSONObject apps = folderEntry.getJSONObject("apps");
			Iterator<String> appIds = apps.keys();
			while(appIds.hasNext()) {
				String appId = appIds.next();
				// If an app ID appears under two library folders, the later folder in the array
				// replaces the earlier one.
				libraryPathCache.put(appId, libraryRootDir);
			}
		}
		return libraryPathCache;
	}

	private static SystemType getSystemType() {
		// "win" is tested first; a name matching none of the substrings falls into OTHER.
		String OS = System.getProperty("os.name").toLowerCase();
		if (OS.contains("win")) {
			return SystemType.WINDOWS;
		} else if (OS.contains("mac")) {
			return SystemType.MAC;
		} else if (OS.contains("nix") || OS.contains("nux") || OS.contains("aix")) {
			return SystemType.LINUX;
		} else {
			return SystemType.OTHER;
		}
	}
}
