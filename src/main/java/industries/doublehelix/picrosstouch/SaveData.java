/*
 * Holds one puzzle's saved progress, parsed from registry bytes as one character per cell into a
 * flat CellType array. initDimensions must run first: it reshapes the flat array into an [x][y]
 * grid, and every image and error method throws IllegalArgumentException until it has. Error
 * checking compares each mark with a boolean solution grid and replaces wrong marks with the
 * ERRORENOUS states, which ImageBuilder then draws.
 */
package industries.doublehelix.picrosstouch;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;

public class SaveData {
	private long workshopID = 0;
	private CellType[] cellStates;
	private int width;
	private int height;
	private CellType[][] cellStates2d = null;

	public SaveData(byte[] dataFromRegistry, long workshopID) {
		this.workshopID = workshopID;
		// trim strips surrounding characters up to space, NUL included; commas are then removed so
		// each remaining char is one cell, e.g. "1,0,X," gives 1, 0, X.
		String saveData = new String(dataFromRegistry, StandardCharsets.US_ASCII).trim(); // trailing ,\0 added by registry
		saveData = saveData.replace(",", "");
		char[] chars = saveData.toCharArray();
		cellStates = new CellType[chars.length];
		for(int i = 0; i < chars.length; i++) {
			// A character with no matching CellType is stored as null.
			cellStates[i] = CellType.getByCharacter(chars[i]);
		}
	}

	public void initDimensions(int width, int height) {
		if(width * height != cellStates.length) {
			throw new IllegalArgumentException("invalid dimension for " + (width * height) + " cells");
		}
		this.width = width;
		this.height = height;
		cellStates2d = new CellType[width][height];

		for(int i = 0; i < cellStates.length; i++) {
			// The flat order is column-major: index i is column i / height, row i % height; with
			// height 3, i = 4 lands at x 1, y 1.
			int y = i % height;
			int x = i / height;
			cellStates2d[x][y] = cellStates[i];
		}
	}

	public BufferedImage getCurrentProgressImage(float zoom) {
		if(cellStates2d == null) {
			throw new IllegalArgumentException("initialize dimensions first");
		}
		return ImageBuilder.createPixelImage(cellStates2d, zoom);
	}

	public BufferedImage getCurrentProgressImageGrid() {
		if(cellStates2d == null) {
			throw new IllegalArgumentException("initialize dimensions first");
		}
		return ImageBuilder.createGridImage(cellStates2d);
	}

	public BufferedImage getErrorImage(boolean[][] correctSolution, float zoom) {
		if(cellStates2d == null) {
			throw new IllegalArgumentException("initialize dimensions first");
		}
		return ImageBuilder.createPixelImage(getErrorCheckedCellStates(correctSolution), zoom);
	}

	public BufferedImage getErrorImageGrid(boolean[][] correctSolution) {
		if(cellStates2d == null) {
			throw new IllegalArgumentException("initialize dimensions first");
		}
		return ImageBuilder.createGridImage(getErrorCheckedCellStates(correctSolution));
	}

	public long getWorkshopID() {
		return workshopID;
	}

	public CellType[] getCellStates() {
		return cellStates;
	}

	public CellType[][] getCellStates2d() {
		return cellStates2d;
	}

	public CellType[][] getErrorCheckedCellStates(boolean[][] correctSolution) {
		if(cellStates2d == null) {
			throw new IllegalArgumentException("initialize dimensions first");
		}
		CellType[][] markedCellTypes = new CellType[width][height];
		for(int x = 0; x < width; x++) {
			for(int y = 0; y < height; y++) {
				boolean cellShouldBeMarked = correctSolution[x][y];
				// Unmarked and already-erroneous cells are copied unchanged; switching on a null
				// cell throws NullPointerException.
				switch(cellStates2d[x][y]) {
					case MARKED_AS_EMPTY:
						// An X on a cell the solution fills becomes ERRORENOUS_MARKED_AS_EMPTY; a
						// fill mark on a cell the solution leaves empty becomes
						// ERRORENOUS_MARKED_AS_FILLED.
						markedCellTypes[x][y] = cellShouldBeMarked ? CellType.ERRORENOUS_MARKED_AS_EMPTY : CellType.MARKED_AS_EMPTY;
						break;
					case MARKED_AS_FILLED:
						markedCellTypes[x][y] = cellShouldBeMarked ? CellType.MARKED_AS_FILLED : CellType.ERRORENOUS_MARKED_AS_FILLED;
						break;
					default:
						markedCellTypes[x][y] = cellStates2d[x][y];
				}
			}
		}
		return markedCellTypes;
	}
}
