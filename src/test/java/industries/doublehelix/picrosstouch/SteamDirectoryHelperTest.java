/*
 * Checks that SteamDirectoryHelper finds a game's install and workshop folders in the library
 * whose libraryfolders.vdf entry lists its app id, and gives null for an unlisted id.
 */
package industries.doublehelix.picrosstouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * getSteamLibraryPathsByGameID caches its map for the whole JVM, so every case reads one Steam folder.
 */
class SteamDirectoryHelperTest {
	@TempDir
	static Path steam;
	static Path library;

	@BeforeAll
	static void writeSteamFolder() throws IOException {
		library = steam.resolve("library");
		Files.createDirectories(steam.resolve("steamapps"));
		Files.createDirectories(library.resolve("steamapps"));
		// Entry "0" lists 228980 under a Windows path, "1" lists 742500 under the temp library,
		// and "2" has an empty apps block; the // line checks that comments are skipped.
		Files.writeString(steam.resolve("steamapps/libraryfolders.vdf"), "\"libraryfolders\"\n{\n"
				+ "\t// the Steam folder itself\n"
				+ "\t\"0\"\n\t{\n\t\t\"path\"\t\t\"C:\\\\Program Files (x86)\\\\Steam\"\n"
				+ "\t\t\"apps\"\n\t\t{\n\t\t\t\"228980\"\t\t\"123\"\n\t\t}\n\t}\n"
				+ "\t\"1\"\n\t{\n\t\t\"path\"\t\t\"" + library + "\"\n"
				+ "\t\t\"apps\"\n\t\t{\n\t\t\t\"742500\"\t\t\"456\"\n\t\t}\n\t}\n"
				+ "\t\"2\"\n\t{\n\t\t\"path\"\t\t\"/empty\"\n\t\t\"apps\"\n\t\t{\n\t\t}\n\t}\n}\n");
		// Only the library gets a manifest; its installdir names the folder under
		// steamapps/common.
		Files.writeString(library.resolve("steamapps/appmanifest_742500.acf"),
				"\"AppState\"\n{\n\t\"appid\"\t\t\"742500\"\n\t\"installdir\"\t\t\"Puzzle Game\"\n}\n");
	}

	@Test
	void findsTheLibraryThatListsTheGame() throws IOException {
		assertEquals(library.resolve("steamapps/common/Puzzle Game"), SteamDirectoryHelper.findGameInstallPath(steam, "742500"));
		assertEquals(library.resolve("steamapps/workshop/content/742500"), SteamDirectoryHelper.findWorkshopPath(steam, "742500"));
		// The doubled backslashes in the file read back as single ones, so the path matches one
		// written with a single backslash each.
		assertEquals(Paths.get("C:\\Program Files (x86)\\Steam"), SteamDirectoryHelper.getSteamLibraryPathsByGameID(steam).get("228980"));
	}

	@Test
	void gameNoLibraryListsGivesNull() throws IOException {
		assertNull(SteamDirectoryHelper.findGameInstallPath(steam, "1"));
		assertNull(SteamDirectoryHelper.findWorkshopPath(steam, "1"));
	}
}
