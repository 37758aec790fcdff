/*
 * Checks that Tester.main prints a file whose name ends in a space and not its twin without one,
 * creating both files and capturing System.out while main runs.
 */
package com.evvabex.json;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class TesterTest {
	@Test
	void listsTheFilesWhoseNamesEndInASpace() throws Exception {
		// on Linux one folder of that name, in the working directory
		Path workshop = Paths.get("C:\\SteamLibrary\\steamapps\\workshop\\content\\742500");
		Path broken = workshop.resolve("puzzle ");
		Path fine = workshop.resolve("puzzle");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			Files.createDirectories(workshop);
			Files.createFile(broken);
			Files.createFile(fine);
			System.setOut(new PrintStream(printed, true));
			Tester.main(new String[0]);
		} finally {
			System.setOut(out);
			// Files go first, as deleting a folder that still holds entries throws.
			Files.deleteIfExists(broken);
			Files.deleteIfExists(fine);
			Files.deleteIfExists(workshop);
		}
		assertTrue(printed.toString().contains(broken + System.lineSeparator() + "reg file: true"));
		// The line separator keeps this from matching the broken path, where a space follows
		// "puzzle" instead.
		assertFalse(printed.toString().contains(fine + System.lineSeparator()));
	}
}
