/*
 * Checks the size and line layout of ImageBuilder's grid image and the colours and zoom of its
 * pixel image, on square grids filled with one cell type.
 */
package industries.doublehelix.picrosstouch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ImageBuilderTest {
	private static CellType[][] grid(int side, CellType type) {
		CellType[][] cells = new CellType[side][side];
		for(CellType[] column : cells) {
			Arrays.fill(column, type);
		}
		return cells;
	}

	@Test
	void gridHasAWiderLineAfterEveryFifthCell() {
		assertEquals(ImageBuilder.getGridLengthFromPixelLength(5), ImageBuilder.createGridImage(grid(5, CellType.EMPTY)).getWidth());
		BufferedImage image = ImageBuilder.createGridImage(grid(10, CellType.MARKED_AS_FILLED));
		assertEquals(ImageBuilder.getGridLengthFromPixelLength(10), image.getWidth());
		assertEquals(ImageBuilder.getGridLengthFromPixelLength(10), image.getHeight());
		// cells are 10 pixels wide: a 1 pixel line after the first cell, a 2 pixel line after the fifth
		assertEquals(Color.GRAY.getRGB(), image.getRGB(10, 5));
		assertEquals(Color.BLACK.getRGB(), image.getRGB(11, 5));
		// Five 10-pixel cells and four 1-pixel lines end at x = 53, so 54 and 55 form the wider
		// line and 56 starts the sixth cell.
		assertEquals(Color.GRAY.getRGB(), image.getRGB(54, 5));
		assertEquals(Color.GRAY.getRGB(), image.getRGB(55, 5));
		assertEquals(Color.BLACK.getRGB(), image.getRGB(56, 5));
	}

	@Test
	void pixelImageDrawsEachCellInItsColourAtTheZoom() {
		CellType[][] cells = { { CellType.MARKED_AS_FILLED }, { CellType.ERRORENOUS_MARKED_AS_FILLED } };
		BufferedImage image = ImageBuilder.createPixelImage(cells, 2f);
		assertEquals(4, image.getWidth());
		// A width of 4 from two cells at zoom 2 shows that the first index runs along x; the
		// second cell covers x 2 and 3.
		assertEquals(2, image.getHeight());
		assertEquals(Color.BLACK.getRGB(), image.getRGB(1, 1));
		assertEquals(Color.RED.getRGB(), image.getRGB(2, 0));
	}
}
