/*
 * Checks SteamWorkshop.getMetadata against a workshop store the test writes and a steam_appid.txt
 * in the working directory, and checks the library loader on a missing name.
 */
package industries.doublehelix.picrosstouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs with the Steam client stand-in (the stubs profile), whose workshop store the tests write.
 */
class SteamWorkshopTest {
	@TempDir
	Path dir;

	@Test
	void getsTheItemsTheWorkshopHolds() throws Exception {
		Path store = dir.resolve("workshop.properties");
		Files.writeString(store, "11.title=Cat\n11.metadata=1,0,\n22.title=Dog\n22.metadata=0,1,\n");
		System.setProperty("stub.workshop", store.toString());
		// Item 33 is not in the store, so it is left out of the set.
		assertEquals(Set.of(new SteamWorkshop.WorkshopItem(11, "Cat", "1,0,"), new SteamWorkshop.WorkshopItem(22, "Dog", "0,1,")),
				SteamWorkshop.getMetadata(Set.of(11L, 22L, 33L)));
		// No steam_appid.txt may remain in the working directory after the call.
		assertFalse(Files.exists(Path.of("steam_appid.txt")));
	}

	@Test
	void otherAppIdOrUnreadableWorkshopThrows() throws IOException {
		Files.writeString(Path.of("steam_appid.txt"), "123");
		assertThrows(IllegalStateException.class, () -> SteamWorkshop.getMetadata(Set.of(11L)));
		// An existing steam_appid.txt must come through unchanged; the test then deletes it so the
		// next case starts without one.
		assertEquals("123", Files.readString(Path.of("steam_appid.txt")));
		Files.delete(Path.of("steam_appid.txt"));
		// A store file that does not exist makes the query fail, which must also throw.
		System.setProperty("stub.workshop", dir.resolve("missing.properties").toString());
		assertThrows(IllegalStateException.class, () -> SteamWorkshop.getMetadata(Set.of(11L)));
		assertFalse(Files.exists(Path.of("steam_appid.txt")));
	}

	@Test
	void libraryNotOnTheClassPathIsNotLoaded() {
		assertFalse(new MinimalistSteamLibraryLoader().loadLibrary("no_such_library"));
	}
}
