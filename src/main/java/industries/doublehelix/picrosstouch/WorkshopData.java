/*
 * Turns a workshop item's metadata string into a square grid of filled and empty cells, or wraps a
 * grid supplied directly, and renders that grid as a solution image through ImageBuilder. Parsing
 * checks the string's length against accepted sizes, strips an optional prefix and all commas,
 * then fills puzzleData[x][y] so that each run of sideLength characters shares one x.
 */
package industries.doublehelix.picrosstouch;

import java.awt.image.BufferedImage;

public class WorkshopData {
	private long workshopID = 0;
	private String title = "";
	private int sideLength = 0;
	private boolean[][] puzzleData = null;

	/**
	 * ID and title are set before parsing so that the error log can name an item whose metadata is
	 * rejected.
	 */
	public WorkshopData(long id, String title, String data) throws Exception {
		this.workshopID = id;
		this.title = title;
		loadDataFromWorkshopString(data);
	}
	
	/**
	 * The array is stored as given, and getPuzzleData returns the same reference.
	 */
	public WorkshopData(Long id, String title, int sideLength, boolean[][] puzzleData) {
		this.workshopID = id;
		this.title = title;
		this.sideLength = sideLength;
		this.puzzleData = puzzleData;
	}

	private void loadDataFromWorkshopString(String data) throws Exception {
		String realLevelData = null;
		// Accepted metadata lengths; two or three extra characters mean a prefix
		// up to the first comma that gets cut off.
		final int[] validPuzzleLengthsInStr = new int[] { 50, 200, 450, 800, 1250, 1800, 2450 };
		// A null string counts as length 0, which matches no size and so throws below.
		int dataLength = data == null ? 0 : data.length( );
		// Each accepted length is 2·n² for n from 5 to 35 in steps of 5; for example, 200 = 2·10².
		for (int validPuzzleLengthInStr : validPuzzleLengthsInStr) {
			if (dataLength == validPuzzleLengthInStr) {
				realLevelData = data;
				break;
			} else if (dataLength == validPuzzleLengthInStr + 2 || dataLength == validPuzzleLengthInStr + 3) {
				// For a 202- or 203-character string, everything up to and including the first
				// comma is dropped.
				realLevelData = data.substring(data.indexOf(",") + 1);
				break;
			}
		}
		if (realLevelData == null) {
			System.err.println("Failed puzzle: " + this.workshopID + " with title " + this.title + " and metadata length " + dataLength);
			throw new Exception("Level data does not seem to be of a level of an accepted size or it's a pre-workshop-metadata-level");
		}

		realLevelData = realLevelData.replace(",", "");

		// If 100 characters remain after the commas are removed, sideLength is 10.
		this.sideLength = (int) Math.sqrt(realLevelData.length());
		this.puzzleData = new boolean[this.sideLength][this.sideLength];
		for (int i = 0; i < realLevelData.length(); i++) {
			char c = realLevelData.charAt(i);
			// With sideLength 10, index 23 lands at x 2, y 3; only '1' marks a cell as filled, and
			// any other character leaves it empty.
			int y = i % sideLength;
			int x = i / sideLength;
			this.puzzleData[x][y] = c == '1';
		}
	}
	
	public BufferedImage getSolutionImage(float zoom) {
		return ImageBuilder.createPixelImage(this.transformPuzzleDataToCellData(), zoom);
	}

	public BufferedImage getSolutionImageGrid() {
		return ImageBuilder.createGridImage(this.transformPuzzleDataToCellData());
	}

    @Override
	public String toString() {
		return title + " (" + sideLength + "*" + sideLength + ")";
	}

    public long getWorkshopID() {
		return workshopID;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Width and height are the same value because the grid is always square.
	 */
	public int getWidth() {
		return sideLength;
	}

	public int getHeight() {
		return sideLength;
	}

	public boolean[][] getPuzzleData() {
		return this.puzzleData;
	}

	/**
	 * Filled cells become MARKED_AS_FILLED and all others EMPTY, keeping the same [x][y] layout as
	 * puzzleData.
	 */
	private CellType[][] transformPuzzleDataToCellData() {
		CellType[][] cellTypes = new CellType[sideLength][sideLength];
		for (int x = 0; x < sideLength; x++) {
			for (int y = 0; y < sideLength; y++) {
				cellTypes[x][y] = puzzleData[x][y] ? CellType.MARKED_AS_FILLED : CellType.EMPTY;
			}
		}
		return cellTypes;
	}
}
