/*
 * Lists the states a puzzle cell can have, each pairing the character used in saved data with the
 * color used to draw it. getByCharacter maps a saved character back to its state and returns null
 * for any unknown character.
 */
package industries.doublehelix.picrosstouch;

import java.awt.Color;

public enum CellType {
	MARKED_AS_EMPTY('X', Color.LIGHT_GRAY),
	MARKED_AS_FILLED('1', Color.BLACK),
	EMPTY('0', Color.WHITE),
	ERRORENOUS_MARKED_AS_EMPTY('Y', Color.PINK),
	ERRORENOUS_MARKED_AS_FILLED('2', Color.RED);

	private char character;
	private Color color;

	CellType(char character, Color color) {
		this.character = character;
		this.color = color;
	}

	public static CellType getByCharacter(char character) {
		for(CellType value : CellType.values()) {
			if(value.character == character) {
				return value;
			}
		}
		return null;
	}

	public Color getColor() {
		return color;
	}

	public char getState() {
		return character;
	}
}
