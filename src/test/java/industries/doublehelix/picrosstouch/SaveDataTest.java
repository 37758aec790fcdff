/*
 * Checks SaveData against a save of four cells, X, 1, X and 1.
 */
package industries.doublehelix.picrosstouch;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SaveDataTest {
	/** Cells in the registry's form: a comma after each, and a trailing \0. */
	private final SaveData save = new SaveData("X,1,X,1,\0".getBytes(StandardCharsets.US_ASCII), 1L);

	@Test
	void sizeThatDoesNotMatchThrows() {
		// The save holds four cells, so 3 by 1 does not fit.
		assertThrows(IllegalArgumentException.class, () -> save.initDimensions(3, 1));
	}

	@Test
	void mistakesAreMarkedAndCorrectCellsKept() {
		save.initDimensions(2, 2);
		boolean[][] solution = { { true, false }, { false, true } };
		// Read in order, X against true is a missed fill, 1 against false a wrong fill, and X
		// against false and 1 against true stay correct.
		assertArrayEquals(new CellType[][] {
				{ CellType.ERRORENOUS_MARKED_AS_EMPTY, CellType.ERRORENOUS_MARKED_AS_FILLED },
				{ CellType.MARKED_AS_EMPTY, CellType.MARKED_AS_FILLED } }, save.getErrorCheckedCellStates(solution));
	}
}
