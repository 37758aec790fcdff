/*
 * Renders a grid of cell states, indexed [x][y], as images. createPixelImage draws one pixel per
 * cell and scales the result. createGridImage draws each cell as a square block, with a thin
 * gridline after each cell and a wider one after every fifth. X_IMAGE and X_IMAGE_ERROR are built
 * once, in the static initializer, from the ASCII pattern and stamped into cells marked empty.
 * calculatePositionOnGrid supplies every block and line offset, and getGridLengthFromPixelLength
 * reuses it to give the image side length for a given cell count.
 */
package industries.doublehelix.picrosstouch;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

public class ImageBuilder {
	private static final String[] X_SYMBOL = new String[] {
			"          ",
			" #      # ",
			"  #    #  ",
			"   #  #   ",
			"    ##    ",
			"    ##    ",
			"   #  #   ",
			"  #    #  ",
			" #      # ",
			"          "
	};
	/**
	 * Both cross images take the pattern's size, 10 by 10.
	 */
	private static final BufferedImage X_IMAGE = new BufferedImage(X_SYMBOL[0].length(), X_SYMBOL.length, BufferedImage.TYPE_INT_RGB);
	private static final BufferedImage X_IMAGE_ERROR = new BufferedImage(X_SYMBOL[0].length(), X_SYMBOL.length, BufferedImage.TYPE_INT_RGB);
	private static final int BLOCK_SIDE_LENGTH;
	private static final int LINE_WIDTH = 1;
	private static final int WIDER_LINE_WIDTH = 2;

	static {
		for(int x = 0; x < X_SYMBOL[0].length(); x++) {
			for(int y = 0; y < X_SYMBOL.length; y++) {
				// '#' pixels get the light-gray marked-empty color on white; the error variant
				// draws them red on pink.
				Color color = X_SYMBOL[y].charAt(x) == '#' ? CellType.MARKED_AS_EMPTY.getColor() : CellType.EMPTY.getColor();
				X_IMAGE.setRGB(x, y, color.getRGB());

				color = X_SYMBOL[y].charAt(x) == '#' ? CellType.ERRORENOUS_MARKED_AS_FILLED.getColor() : CellType.ERRORENOUS_MARKED_AS_EMPTY.getColor();
				X_IMAGE_ERROR.setRGB(x, y, color.getRGB());
			}
		}
		// The block side follows the pattern's row count, so a taller pattern enlarges every grid
		// cell.
		BLOCK_SIDE_LENGTH = X_SYMBOL.length;
	}


	public static BufferedImage createPixelImage(CellType[][] cellTypes, float zoom) {
		int width = cellTypes.length;
		// There must be at least one column, because the height is read from cellTypes[0]; every
		// cell must also be non-null for getColor to work.
		int height = cellTypes[0].length;
		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for(int x = 0; x < width; x++) {
			for(int y = 0; y < height; y++) {
				Color color = cellTypes[x][y].getColor();
				bufferedImage.setRGB(x, y, color.getRGB());
			}
		}

		return zoomImage(bufferedImage, zoom);
	}

	public static BufferedImage zoomImage(BufferedImage image, float zoomRatio) {
		int w = image.getWidth();
		int h = image.getHeight();
		// The target size truncates toward zero, e.g. 15 cells at 1.5 give 22 pixels;
		// nearest-neighbor keeps cell edges hard instead of blending colors.
		BufferedImage after = new BufferedImage((int)(w * zoomRatio), (int)(h * zoomRatio), BufferedImage.TYPE_INT_ARGB);
		AffineTransform transform = new AffineTransform();
		transform.scale(zoomRatio, zoomRatio);
		AffineTransformOp scaleOp =
				new AffineTransformOp(transform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		after = scaleOp.filter(image, after);
		return after;
	}

	public static BufferedImage createGridImage(CellType[][] cellTypes) {
		int widthPixel = cellTypes.length;
		int heightPixel = cellTypes[0].length;
		// The side length is the last block's offset plus one block, e.g. 5 cells: 4*10 + 0 + 4 =
		// 44, plus 10 = 54.
		int width = calculatePositionOnGrid(widthPixel - 1, BLOCK_SIDE_LENGTH, LINE_WIDTH, WIDER_LINE_WIDTH) + BLOCK_SIDE_LENGTH;
		int height = calculatePositionOnGrid(heightPixel - 1, BLOCK_SIDE_LENGTH, LINE_WIDTH, WIDER_LINE_WIDTH) + BLOCK_SIDE_LENGTH;
		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = bufferedImage.createGraphics();
		graphics.setPaint(CellType.EMPTY.getColor());
		graphics.fillRect(0, 0, width, height);
		for(int x = 0; x < widthPixel; x++) {
			for(int y = 0; y < heightPixel; y++) {
				CellType type = cellTypes[x][y];
				int targetx = calculatePositionOnGrid(x, BLOCK_SIDE_LENGTH, LINE_WIDTH, WIDER_LINE_WIDTH);
				int targety = calculatePositionOnGrid(y, BLOCK_SIDE_LENGTH, LINE_WIDTH, WIDER_LINE_WIDTH);
				// Only the two marked-empty states get a cross stamp; every other state, including
				// the erroneous filled one, is a solid block in its own color.
				switch (type){
					case MARKED_AS_EMPTY:
						graphics.drawImage(X_IMAGE, targetx, targety, null);
						break;
					case ERRORENOUS_MARKED_AS_EMPTY:
						graphics.drawImage(X_IMAGE_ERROR, targetx, targety, null);
						break;
					default:
						graphics.setPaint(type.getColor());
						graphics.fillRect(targetx, targety, BLOCK_SIDE_LENGTH, BLOCK_SIDE_LENGTH);
				}
			}
		}
		graphics.setPaint(Color.GRAY);
		for(int x = 0; x < widthPixel; x++) {
			// The line sits right after block x, in the gap calculatePositionOnGrid left; after
			// every fifth column that gap is WIDER_LINE_WIDTH wide, so the bold line fits exactly.
			int targetx = calculatePositionOnGrid(x, BLOCK_SIDE_LENGTH, LINE_WIDTH, WIDER_LINE_WIDTH) + BLOCK_SIDE_LENGTH;
			//TODO: don't hardcode divide-by-five
			if((x + 1) % 5 == 0) { // bolder line every 5 pixels
				graphics.fillRect(targetx, 0, WIDER_LINE_WIDTH, height);
			} else {
				graphics.fillRect(targetx, 0, LINE_WIDTH, height);
			}
		}
		for(int y = 0; y < heightPixel; y++) {
			int targety = calculatePositionOnGrid(y, BLOCK_SIDE_LENGTH, LINE_WIDTH, WIDER_LINE_WIDTH) + BLOCK_SIDE_LENGTH;
			if((y + 1) % 5 == 0) {
				graphics.fillRect(0, targety, width, WIDER_LINE_WIDTH);
			} else {
				graphics.fillRect(0, targety, width, LINE_WIDTH);
			}
		}
		graphics.dispose();

		return bufferedImage;
	}

	/**
	 *
	 * @param pixelPosition in pixels
	 * @param blockSideLength in pixels
	 * @param gridlineWidth in pixels
	 * @param wideGridlineWidth in pixels
	 * @return pixel position in picross grid
	 */
	private static int calculatePositionOnGrid(int pixelPosition, int blockSideLength, int gridlineWidth, int wideGridlineWidth) {
		// The offset is the block side times the index, plus one thin line per preceding cell,
		// plus the extra width of each wide line already passed, e.g. index 7: 70 + 1*(2-1) + 7 =
		// 78.
		int targetPosition = pixelPosition * blockSideLength;
		//TODO: don't hardcode divide-by-five
		int wideGridLinesToPosition = pixelPosition / 5;
		targetPosition += wideGridLinesToPosition * (wideGridlineWidth - gridlineWidth);
		targetPosition += pixelPosition * gridlineWidth;
		return targetPosition;
	}

	public static int getGridLengthFromPixelLength(int pixelLength) {
		// Gives the same side length createGridImage computes, e.g. 15 cells: 14*10 + 2 + 14 =
		// 156, plus 10 = 166.
		return calculatePositionOnGrid(pixelLength - 1, BLOCK_SIDE_LENGTH, LINE_WIDTH, WIDER_LINE_WIDTH) + BLOCK_SIDE_LENGTH;
	}
}
