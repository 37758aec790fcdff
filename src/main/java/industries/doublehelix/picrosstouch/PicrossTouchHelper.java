/*
 * Shows a Swing window with three views of a chosen in-progress puzzle: the player's current grid,
 * the same grid with wrong marks highlighted, and the full solution. The constructor runs
 * initialize first, which finds the Steam directory, reads saved progress from binary registry
 * values, fetches workshop metadata for those IDs, and drops saves that have no metadata. Any
 * failure, or having nothing in progress, exits the process. The combo box then lists the workshop
 * entries, and each selection fits the matching SaveData to the puzzle's size and puts three
 * zoomed grid images into the tabs.
 */
package industries.doublehelix.picrosstouch;

import com.codedisaster.steamworks.SteamException;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.W32Errors;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.ptr.IntByReference;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class PicrossTouchHelper extends JFrame implements ActionListener {
	private static final String SAVE_REGISTRY_PATH = "SOFTWARE\\examplestudio\\Picross Touch";
	private static final WinReg.HKEY SAVE_REGISTRY_HKEY = WinReg.HKEY_CURRENT_USER;
	/**
	 * Value names must start with digits followed by _h; the digits become the workshop ID, e.g. a
	 * value named 12345_h1 yields 12345.
	 */
	private static final Pattern REG_ENTRY_PATTERN = Pattern.compile("(\\d+)_h.*");
	/**
	 * Both maps are keyed by workshop ID; after initialize, incompleteSaves keeps only the IDs
	 * that also have an entry in workshopMap.
	 */
	private Map<Long, SaveData> incompleteSaves = null;
	private Map<Long, WorkshopData> workshopMap = null;
	private WorkshopData currentPuzzle = null;
	private JComboBox<WorkshopData> puzzleSelectCombobox = null;
	private JScrollPane currentProgressPane = new JScrollPane();
	private JScrollPane errorsPane = new JScrollPane();
	private JScrollPane solutionPane = new JScrollPane();

	public PicrossTouchHelper() {
		initialize();
		Container pane = getContentPane();
		((JPanel)pane).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		JPanel selectBoxPanel = new JPanel();
		selectBoxPanel.setLayout(new BoxLayout(selectBoxPanel, BoxLayout.X_AXIS));
		selectBoxPanel.add(new JLabel("Select the puzzle that gives you issues: "));
		selectBoxPanel.add(Box.createHorizontalStrut(10));
		// TODO: sort
		WorkshopData[] data = workshopMap.values().toArray(new WorkshopData[0]);
		puzzleSelectCombobox = new JComboBox<>(data);
		puzzleSelectCombobox.setMaximumSize(puzzleSelectCombobox.getPreferredSize());
		// No entry is selected at the start, and this is set before the listener is attached, so
		// it fires no event.
		puzzleSelectCombobox.setSelectedIndex(-1);
		puzzleSelectCombobox.addActionListener(this);
		selectBoxPanel.add(puzzleSelectCombobox);
		selectBoxPanel.add(Box.createHorizontalGlue());
		mainPanel.add(selectBoxPanel);
		mainPanel.add(Box.createVerticalStrut(10));
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Current Progress (Spoiler free)", currentProgressPane);
		tabbedPane.addTab("Mistakes marked", errorsPane);
		tabbedPane.addTab("Completed solution", solutionPane);
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setPreferredSize(tabbedPane.getMaximumSize());
		mainPanel.add(tabbedPane);
		add(mainPanel);
		setSize(800, 800);
		setLocationRelativeTo(null);
		setVisible(true);
		setTitle("Xandor little Picross Touch helper");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}

	private void initialize() {
		JFileChooser jfc = new JFileChooser();
		// try to scan for default install paths
		Path steamPath = SteamDirectoryHelper.getSteamInstallPath();
		if(steamPath == null) {
			JOptionPane.showMessageDialog(null, "Couldn't find Steam install dir. Please select it manually.\n" +
					"Default location is C:\\Program Files (x86)\\Steam", "Steam not found", JOptionPane.ERROR_MESSAGE);
			jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			jfc.setDialogTitle("Select steam directory");
			int option = jfc.showOpenDialog(null);
			if(option == JFileChooser.APPROVE_OPTION) {
				steamPath = Paths.get(jfc.getSelectedFile().getAbsolutePath());
				if(!Files.exists(steamPath.resolve("steamapps"))) {
					JOptionPane.showMessageDialog(null, "Doesn't look like a Steam directory (no steamapps), will exit now", "Steam not found", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			} else {
				System.exit(0);
			}
		}
		try {
			this.incompleteSaves = getIncompleteGames();
			// System.exit here and in the catch ends the JVM from inside the constructor, before
			// any window is shown.
			if(this.incompleteSaves.size() == 0) {
				JOptionPane.showMessageDialog(null, "You don't seem to have any puzzles that are in progress. I'm afraid this app is not " +
						"meant for completed ones.\n" +
						"If you have the puzzle currently open, try \"Back\" in-game to save your progress and try again",
						"No in progress games", JOptionPane.INFORMATION_MESSAGE);
				System.exit(0);
			}
			this.workshopMap = getWorkshopItemData(incompleteSaves.keySet());
			// remove saves where we couldn't get workshop metadata
			Set<Long> missingIds = new TreeSet<>(incompleteSaves.keySet());
			missingIds.removeAll(workshopMap.keySet());
			for(Long id : missingIds) {
				System.out.println("removing " + id + " from save set");
				incompleteSaves.remove(id);
			}
		} catch(Exception e) {
			// if there was any exception while reading the data, we want to bail and not continue.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Couldn't load save data or workshop data, will exit: "+e.getMessage(), "Input/Output error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}

	public static void main(String[] args) throws IOException {
		new PicrossTouchHelper();
	}

	/**
	 * Enumerates the save key's values by index until ERROR_NO_MORE_ITEMS, keeping REG_BINARY
	 * values whose names match REG_ENTRY_PATTERN, sorted by workshop ID through the TreeMap. It
	 * throws if the key cannot be opened, on any other enumeration error, or when a kept value is
	 * larger than 64 KB.
	 */
	private static Map<Long, SaveData> getIncompleteGames() throws Exception {
		Map<Long, SaveData> incompleteLevels = new TreeMap<>();
		WinReg.HKEYByReference phkKey = new WinReg.HKEYByReference();
		int result = Advapi32.INSTANCE.RegOpenKeyEx(SAVE_REGISTRY_HKEY, SAVE_REGISTRY_PATH, 0,
				WinNT.KEY_READ | WinNT.KEY_QUERY_VALUE, phkKey);
		if(result != W32Errors.ERROR_SUCCESS) {
			throw new Exception("RegOpenKeyEx failed: "+result);
		}
		WinReg.HKEY hKey = phkKey.getValue();
		try {
			int index = 0;
			while(true) {
				// The length references are in/out: they pass the buffer sizes in and come back
				// holding the sizes actually written, so fresh ones are made on each pass.
				char[] name = new char[16384];
				IntByReference nameLength = new IntByReference();
				byte[] data = new byte[65536];
				IntByReference dataLength = new IntByReference(data.length);
				nameLength.setValue(name.length);
				IntByReference type = new IntByReference();
				result = Advapi32.INSTANCE.RegEnumValue(hKey, index, name, nameLength, null, type, data, dataLength);
				if(result == W32Errors.ERROR_NO_MORE_ITEMS) {
					break;
				}
				String valueName = nameLength.getValue() == 0 ? "(null)" : new String(name, 0, nameLength.getValue());
				// ERROR_MORE_DATA means the data buffer was too small; it passes here and is
				// rejected below only for values this method keeps.
				if(result != W32Errors.ERROR_SUCCESS && result != W32Errors.ERROR_MORE_DATA) {
					throw new Exception("RegEnumValue failed: "+result+" for item "+valueName);
				} // else: we already should have the full name

				if(type.getValue() == WinNT.REG_BINARY) { // we are only interested in binary values
					Matcher matcher = REG_ENTRY_PATTERN.matcher(valueName);
					if(matcher.matches()) {
						if(result == W32Errors.ERROR_MORE_DATA) {
							throw new Exception("RegEnumValue failed: 64KB are not enough for item "+valueName);
						}

						// The data is cut to the reported length so the unused tail of the buffer
						// is not parsed as save text.
						byte[] truncatedValue = Arrays.copyOf(data, dataLength.getValue());
						// A digit run longer than long range throws NumberFormatException, which
						// ends the whole load through initialize's catch.
						Long workshopId = Long.parseLong(matcher.group(1));
						incompleteLevels.put(workshopId, new SaveData(truncatedValue, workshopId));
					}
				}
				index++;
			}
		} finally {
			Advapi32.INSTANCE.RegCloseKey(hKey);
		}
		return incompleteLevels;
	}

	/**
	 * Builds an ID-keyed map from a single metadata request for all IDs. An item whose
	 * WorkshopData constructor throws is logged and left out, so the result can hold fewer IDs
	 * than were asked for.
	 */
	private static Map<Long, WorkshopData> getWorkshopItemData(Set<Long> workshopIds) throws SteamException {
		Map<Long, WorkshopData> data = new TreeMap<>();
		Set<SteamWorkshop.WorkshopItem> workshopData = SteamWorkshop.getMetadata(workshopIds);
		for(SteamWorkshop.WorkshopItem workshopItem : workshopData) {
			try {
				data.put(workshopItem.workshopID(),
						new WorkshopData(workshopItem.workshopID(), workshopItem.title(), workshopItem.metadata()));
			} catch(Exception e) {
				// if we can't parse the puzzle, we just ignore it and move on
				System.err.println("Could not load puzzle data from workshop item " + workshopItem.workshopID());
				e.printStackTrace();
			}
		}
		return data;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A cleared or absent selection gives null, which returns early.
		currentPuzzle = (WorkshopData) puzzleSelectCombobox.getSelectedItem();
		if(currentPuzzle == null) {
			// nothing selected
			return;
		}
		System.out.println("Loading puzzle " + currentPuzzle.getWorkshopID());
		// TODO: initalize 2d and 1d seperately
		SaveData saveData = incompleteSaves.get(currentPuzzle.getWorkshopID());
		saveData.initDimensions(currentPuzzle.getWidth(), currentPuzzle.getHeight());
		BufferedImage progress = saveData.getCurrentProgressImageGrid();
		BufferedImage errors = saveData.getErrorImageGrid(currentPuzzle.getPuzzleData());
		BufferedImage solution = currentPuzzle.getSolutionImageGrid();
		// A zoom of 1.5 with nearest-neighbor scaling turns a 54-pixel grid into 81 pixels.
		progress = ImageBuilder.zoomImage(progress, 1.5f);
		errors = ImageBuilder.zoomImage(errors, 1.5f);
		solution = ImageBuilder.zoomImage(solution, 1.5f);

		currentProgressPane.setViewportView(new JLabel(new ImageIcon(progress)));
		errorsPane.setViewportView(new JLabel(new ImageIcon(errors)));
		solutionPane.setViewportView(new JLabel(new ImageIcon(solution)));
	}
}
