/*
 * Builds a selectable list of named map entries from a bundled text resource, either the street
 * directory or points of interest depending on the constructor flag, and opens a map canvas at the
 * chosen entry. Loading runs once from the constructor: a loader fills the parallel lines and
 * codes arrays and advances lineCount, then loadList copies the labels into the list. Selecting an
 * entry parses its code into two cell numbers and scales them by 128, while the back command
 * returns to the main menu.
 */
package app.talvitec;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class DirectoryListScreen extends List implements CommandListener {
		private int mapX;
		private int mapY;
		// Variables para control de lectura de datos
		private int lastByte = 0;
		/**
		 * Collects the bytes of the line being read; it is emptied at each newline so entries do
		 * not run together.
		 */
		private StringBuffer lineBuffer = new StringBuffer();
		// Arrays de líneas contenidas en el fichero
		private String[] lines = new String[3000];
		/**
		 * Parallel to lines: codes[i] holds the five-character map code cut from the end of the
		 * same file line.
		 */
		private String[] codes = new String[3000];
		// Control de las líneas del fichero
		private int lineCount = 0;
		private int index = 0;
		//0: Listado Direccions, 1: Listado PDI
		private boolean usePdi;

	/**
	 * True reads pdi.txt and false reads dir.txt; an exception from loading is only printed.
	 */
	public DirectoryListScreen(boolean PDI) {
		super("Listado", List.IMPLICIT);
		usePdi = PDI;
		try {
			loadList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadList() throws Exception {
		if (usePdi==true)
			loadPdi();
		else
			loadDirectory();

		// After loading, lineCount equals the number of newline-terminated lines, so decrementing
		// turns it into the last filled index; text after the final newline is not listed, and an
		// empty file gives -1 and no items.
		lineCount--;
		for (int i = 0; i <= lineCount; i++) {
			this.append(lines[i], null);
		}
		this.setCommandListener(this);
		this.addCommand(new Command("Atrás", Command.BACK, 1));
	}

	public void commandAction(Command c, Displayable d) {
		int comType = c.getCommandType();
		if (comType == Command.BACK) {
			Display.getDisplay(MapMidlet.instance).setCurrent(MainMenu.menuScreen);
		}
		// In an IMPLICIT list, choosing an item delivers List.SELECT_COMMAND, whose type is
		// SCREEN, so this branch handles selection.
		if (comType == Command.SCREEN) {
			int index = getSelectedIndex();
			// Each code is 5 characters: the first two give the Y cell, the character at index 2
			// is skipped and the rest give the X cell. For example, "03 07" gives 3 and 7.
			mapY = Integer.parseInt(codes[index].substring(0,2));
			mapX = Integer.parseInt(codes[index].substring(3));
			// Each cell number is multiplied by 128, so code "03 07" yields 384 and 896, and the Y
			// product is passed first.
			mapY = mapY * 128;
			mapX = mapX * 128;
			MapCanvas mc = new MapCanvas(mapY, mapX, false);
			Display.getDisplay(MapMidlet.instance).setCurrent(mc);	
		}
	}

	// Carga los datos del fichero en el array
	private void loadDirectory() {

		try {
			InputStream is = this.getClass().getResourceAsStream(
					"/callejero/dir.txt");
			while ((lastByte = is.read()) != -1) {
				// At a newline the line is trimmed, which also drops a carriage return. Its last
				// five characters become the code, and the label keeps everything before the
				// sixth-last character: "Main St 03 07" gives code "03 07" and label "Main St".
				if (lastByte == '\n') {
					lines[lineCount] = lines[lineCount].trim();
					codes[lineCount] = lines[lineCount].substring(
									lines[lineCount].length() - 5);
					lines[lineCount] = lines[lineCount].substring(0, lines[lineCount]
							.length() - 6);
					lineCount++;
					lineBuffer.delete(0, lineBuffer.length());
				} else {
					// Each byte is taken as one character, and the slot is refreshed after every
					// byte so it already holds the whole line when the newline arrives.
					lineBuffer.append((char) lastByte);
					lines[lineCount] = lineBuffer.toString();
				}

			}
			is.close();
		} catch (Exception e) {
			System.err.println("No existe o error de lectura fichero.");
		}
	}
	
	/**
	 * Uses the same line format and parsing as loadDirectory, writing into the same arrays and
	 * counter.
	 */
	private void loadPdi() {

	try {
		InputStream is = this.getClass().getResourceAsStream("/callejero/pdi.txt");
		
		while ((lastByte = is.read()) != -1) {
			if (lastByte == '\n') {
				lines[lineCount] = lines[lineCount].trim();
				codes[lineCount] = lines[lineCount].substring(
								lines[lineCount].length() - 5);
				lines[lineCount] = lines[lineCount].substring(0, lines[lineCount]
						.length() - 6);
				lineCount++;
				lineBuffer.delete(0, lineBuffer.length());
			} else {
				lineBuffer.append((char) lastByte);
				lines[lineCount] = lineBuffer.toString();
			}

		}
		is.close();
		} catch (Exception e) {
		System.err.println("No existe o error de lectura fichero.");
		}
	}

}
