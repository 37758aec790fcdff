/*
 * Checks that WorkshopData reads puzzle metadata, with or without a leading side length, into a
 * square grid indexed [i / side][i % side].
 */
package industries.doublehelix.picrosstouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WorkshopDataTest {
	/** A cell and a comma for each of side * side cells; every seventh cell is filled. */
	static String metadata(int side) {
		StringBuilder b = new StringBuilder();
		for(int i = 0; i < side * side; i++) {
			// For side 5 the filled cells are 0, 7, 14 and 21.
			b.append(i % 7 == 0 ? "1," : "0,");
		}
		return b.toString();
	}

	@Test
	void metadataGivesSideLengthAndFilledCells() throws Exception {
		WorkshopData puzzle = new WorkshopData(1L, "plain", metadata(5));
		assertEquals(5, puzzle.getWidth());
		for(int i = 0; i < 25; i++) {
			assertEquals(i % 7 == 0, puzzle.getPuzzleData()[i / 5][i % 5], "cell " + i);
		}
		WorkshopData prefixed = new WorkshopData(2L, "prefixed", "10," + metadata(10));
		assertEquals(10, prefixed.getHeight());
		// Cell 7, with ten cells per line, lands at [0][7].
		assertTrue(prefixed.getPuzzleData()[0][7]);
		assertEquals("prefixed (10*10)", prefixed.toString());
	}

	@Test
	void otherLengthOrNullThrows() {
		// Dropping the first character leaves a leading comma before only 24 cells.
		assertThrows(Exception.class, () -> new WorkshopData(3L, "short", metadata(5).substring(1)));
		assertThrows(Exception.class, () -> new WorkshopData(4L, "none", null));
	}
}
