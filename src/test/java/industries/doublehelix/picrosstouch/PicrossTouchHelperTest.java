/*
 * Builds the helper window over a temporary home, a two-puzzle workshop store and a registry
 * export of saves, then checks the puzzle list and the three tab images for the first puzzle. The
 * store paths and user.home are system properties that stay set for the rest of the JVM.
 */
package industries.doublehelix.picrosstouch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window on the registry and Steam client stand-ins (the stubs profile), under a display.
 */
class PicrossTouchHelperTest {
	@TempDir
	Path dir;

	/** A REG_BINARY value in .reg text: the cells with a comma after each, and a trailing \0. */
	private static String binary(String name, String cells) {
		// Each character becomes two hex digits and a comma, so "1," gives 31,2c, and the final 00
		// adds the terminator.
		StringBuilder b = new StringBuilder("\"" + name + "\"=hex:");
		for(char c : cells.toCharArray()) {
			b.append(String.format("%02x,", (int) c));
		}
		return b.append("00\n").toString();
	}

	private static <T extends Component> List<T> find(Container container, Class<T> type, List<T> found) {
		for(Component c : container.getComponents()) {
			if(type.isInstance(c)) {
				found.add(type.cast(c));
			} else if(c instanceof Container) {
				find((Container) c, type, found);
			}
		}
		return found;
	}

	@Test
	void choosingAPuzzleFillsItsThreeTabs() throws Exception {
		Files.createDirectories(dir.resolve(".local/share/Steam/steamapps"));
		System.setProperty("user.home", dir.toString());
		Path workshop = dir.resolve("workshop.properties");
		Files.writeString(workshop, "7.title=Seven\n7.metadata=5," + WorkshopDataTest.metadata(5) + "\n8.title=Ten\n8.metadata=" + WorkshopDataTest.metadata(10) + "\n");
		System.setProperty("stub.workshop", workshop.toString());
		// the first cell is filled in the solution, the second is not but is saved as 1
		String save = "1,1," + WorkshopDataTest.metadata(5).substring(4);
		// The save above swaps the solution's first two cells, "1,0,", for "1,1," through
		// substring(4), keeping all 25.
		Path registry = dir.resolve("saves.reg");
		// Item 9 has a save but no store entry, 7_h4 is a dword and other_h5 has no number; the
		// list below still expects just items 7 and 8.
		Files.writeString(registry, "Windows Registry Editor Version 5.00\n\n[HKEY_CURRENT_USER\\SOFTWARE\\examplestudio\\Picross Touch]\n"
				+ binary("7_h1", save) + binary("8_h2", WorkshopDataTest.metadata(10)) + binary("9_h3", save)
				+ "\"7_h4\"=dword:00000001\n" + binary("other_h5", "1,"));
		System.setProperty("stub.registry", registry.toString());

		PicrossTouchHelper[] window = new PicrossTouchHelper[1];
		// The one-element array carries the window out of the lambda that builds it on the event
		// thread.
		SwingUtilities.invokeAndWait(() -> window[0] = new PicrossTouchHelper());
		try {
			JComboBox<?> puzzles = find(window[0], JComboBox.class, new ArrayList<>()).get(0);
			assertEquals(List.of("Seven (5*5)", "Ten (10*10)"), List.of(puzzles.getItemAt(0).toString(), puzzles.getItemAt(1).toString()));
			assertEquals(2, puzzles.getItemCount());
			SwingUtilities.invokeAndWait(() -> puzzles.setSelectedIndex(0));

			// Each tab image is the five-cell grid scaled by 1.5 and truncated to int.
			int side = (int) (ImageBuilder.getGridLengthFromPixelLength(5) * 1.5f);
			List<BufferedImage> tabs = new ArrayList<>();
			for(JScrollPane pane : find(find(window[0], JTabbedPane.class, new ArrayList<>()).get(0), JScrollPane.class, new ArrayList<>())) {
				BufferedImage image = (BufferedImage) ((ImageIcon) ((JLabel) pane.getViewport().getView()).getIcon()).getImage();
				assertEquals(side, image.getWidth());
				assertEquals(side, image.getHeight());
				tabs.add(image);
			}
			assertEquals(3, tabs.size());
			// the middle of cell (0, 1) in the mistakes tab
			int y = (int) ((ImageBuilder.getGridLengthFromPixelLength(2) - 5) * 1.5f);
			assertEquals(CellType.ERRORENOUS_MARKED_AS_FILLED.getColor().getRGB(), tabs.get(1).getRGB(7, y));
			assertEquals(CellType.MARKED_AS_FILLED.getColor().getRGB(), tabs.get(0).getRGB(7, y));
		} finally {
			SwingUtilities.invokeAndWait(window[0]::dispose);
		}
	}
}
