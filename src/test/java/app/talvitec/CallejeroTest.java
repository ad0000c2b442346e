/*
 * Drives the map MIDlet in a headless MicroEmulator the way a user would, through key presses and
 * command actions, then checks the current screen, the static map position and the painted pixels.
 * Before each test, start launches the MIDlet, attaches a repaint listener that copies every W by
 * H frame into frames, and waits for the splash canvas. Each input helper ends with flush, so
 * assertions see settled state. assertChessboard checks that the map drawing matches
 * MapCanvas.posX/posY, with tiles of 128 pixels that alternate between two colours.
 */
package app.talvitec;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Scanner;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Los trabajos de ../shared/jobs.md: el MIDlet arranca en MicroEmulator sin pantalla y se maneja
 * con teclas y comandos, como lo haria un usuario. Cada repintado del emulador queda en frames.
 */
public class CallejeroTest
{
	/**
	 * BEIGE and VERDE are the two tile colours as 0xRRGGBB without alpha; W and H are the emulated
	 * screen size, used both to copy frames and to index pixels.
	 */
	private static final int BEIGE=0xece8dc, VERDE=0xd6e4d6, W=176, H=220;

	private DisplayAccess da;

	/**
	 * One int[W*H] per repaint, in order; screen() reads the newest, and a test may clear it to
	 * look only at the repaints that follow. It is filled from the emulator's repaint thread,
	 * which a synchronized Vector tolerates.
	 */
	private final Vector frames=new Vector();

	@Before
	public void start() throws Exception
	{
		Headless.main(new String[] {"--usesystemclassloader", "app.talvitec.MapMidlet"});
		da=MIDletBridge.getMIDletAccess().getDisplayAccess();
		// The display context is a private field, so it is read by reflection to reach the display
		// component that accepts repaint listeners.
		Field context=J2SEDeviceDisplay.class.getDeclaredField("context");
		context.setAccessible(true);
		((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent()
				.addDisplayRepaintListener(new DisplayRepaintListener() {
					public void repaintInvoked(MutableImage frame)
					{
						// Takes a snapshot of the pixels as they are at this repaint, read row by
						// row with stride W.
						int[] copy=new int[W*H];
						frame.getRGB(copy, 0, W, 0, 0, W, H);
						frames.addElement(copy);
					}
				});
		// Setup returns only once the splash canvas is current, so every test starts from the same
		// screen.
		waitFor(SplashCanvas.class);
	}

	private Displayable waitFor(Class type) throws Exception
	{
		// Polls up to 100 times at 50 ms, about 5 seconds; if the type never appears, the
		// assertion message shows the screen that is current instead.
		for (int i=0;i<100 && !type.isInstance(da.getCurrent());i++) Thread.sleep(50);
		flush();
		assertTrue("pantalla actual: "+da.getCurrent(), type.isInstance(da.getCurrent()));
		return da.getCurrent();
	}

	/** Espera a que el hilo de eventos haya atendido todo lo enviado hasta ahora. */
	private void flush() throws Exception
	{
		final CountDownLatch done=new CountDownLatch(1);
		// callSerially runs after the events already queued, so the latch counting down shows that
		// earlier input was handled; serviceRepaints then forces any pending paint into frames.
		da.getDisplay().callSerially(new Runnable() { public void run() { done.countDown(); } });
		assertTrue(done.await(5, TimeUnit.SECONDS));
		da.serviceRepaints();
	}

	private void key(int keyCode) throws Exception
	{
		da.keyPressed(keyCode);
		flush();
	}

	private int[] screen()
	{
		return (int[]) frames.lastElement();
	}

	private int pixel(int[] frame, int x, int y)
	{
		// Index is y*W+x, so pixel (0,1) is element 176; the mask drops alpha so results compare
		// with plain RGB constants.
		return frame[y*W+x] & 0xffffff;
	}

	/** Comando de la pantalla con ese tipo (Displayable.getCommands no es publico). */
	private Command command(Displayable d, int type) throws Exception
	{
		// Reached by reflection; the first command of the given type wins, and AssertionError is
		// thrown if none has it.
		Method m=Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands=(Vector) m.invoke(d);
		for (int i=0;i<commands.size();i++)
		{
			Command c=(Command) commands.elementAt(i);
			if (c.getCommandType()==type) return c;
		}
		throw new AssertionError("sin comando de tipo "+type);
	}

	/** Lanza el comando como el usuario y devuelve la pantalla que sigue. */
	private Displayable fire(Command c, Displayable d) throws Exception
	{
		Displayable before=da.getCurrent();
		da.commandAction(c, d);
		// Waits up to about 5 seconds for the current screen to change; a command that keeps the
		// same screen returns it after that wait.
		for (int i=0;i<100 && da.getCurrent()==before;i++) Thread.sleep(50);
		flush();
		return da.getCurrent();
	}

	private Displayable choose(List list, int index) throws Exception
	{
		list.setSelectedIndex(index, true);
		return fire(List.SELECT_COMMAND, list);
	}

	private MainMenu menu() throws Exception
	{
		key(Canvas.KEY_NUM1);
		return (MainMenu) waitFor(MainMenu.class);
	}

	private MapCanvas openMap() throws Exception
	{
		// Menu item 0 is the title entry, which opens the map.
		MapCanvas map=(MapCanvas) choose(menu(), 0);
		assertChessboard(H);
		return map;
	}

	/** Cada pixel de la pantalla (hasta y=bottom) muestra la tile que toca a posX/posY. */
	private void assertChessboard(int bottom)
	{
		int[] img=screen();
		for (int y=0;y<bottom;y+=9)
		{
			for (int x=0;x<W;x+=9)
			{
				// With posX=256 and posY=384, pixel (0,0) gives 384/128+256/128 = 3+2 = 5, which
				// is odd, so VERDE is expected; sampling every 9 pixels keeps the check cheap.
				int tile=(MapCanvas.posY+y)/128+(MapCanvas.posX+x)/128;
				assertEquals("pixel "+x+","+y, tile%2==0 ? BEIGE : VERDE, pixel(img, x, y));
			}
		}
	}

	private Displayable search(SearchForm form, boolean dir, boolean pdi, String text) throws Exception
	{
		((ChoiceGroup) form.get(0)).setSelectedFlags(new boolean[] {dir, pdi});
		((TextField) form.get(1)).setString(text);
		return fire(command(form, Command.OK), form);
	}

	private String[] strings(List list)
	{
		String[] s=new String[list.size()];
		for (int i=0;i<s.length;i++) s[i]=list.getString(i);
		return s;
	}

	/** Nombres de un fichero del callejero, sin el codigo de tile. */
	private String[] names(String file) throws Exception
	{
		InputStream in=getClass().getResourceAsStream(file);
		// The \A delimiter makes the whole stream one token; it is then split on newlines, so
		// every line must be at least 6 characters long.
		String[] lines=new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next().split("\n");
		// Drops the last six characters of each line, the tile code, leaving only the name shown
		// in the list.
		for (int i=0;i<lines.length;i++) lines[i]=lines[i].substring(0, lines[i].length()-6);
		return lines;
	}

	@Test
	public void startShowsSplashFullScreen() throws Exception
	{
		assertTrue(da.isFullScreenMode());
		da.repaint();
		flush();
		assertEquals(0x285aa0, pixel(screen(), W/2, H/2));
		assertEquals(W, SplashCanvas.w);
		assertEquals(H, SplashCanvas.h);
	}

	@Test
	public void keyOnSplashShowsMenuWithConfigTitle() throws Exception
	{
		MainMenu menu=menu();
		assertEquals("Opciones", menu.getTitle());
		assertArrayEquals(new String[] {"<Villaejemplo>", "Buscar", "Lista de calles", "Lista de PDI",
				"Acerca de...", "Salir"}, strings(menu));
		for (int i=1;i<menu.size();i++) assertNotNull(menu.getString(i), menu.getImage(i));
	}

	@Test
	public void titleOpensMapAtStartTileAfterLoadingOnce() throws Exception
	{
		MainMenu menu=menu();
		frames.removeAllElements();
		choose(menu, 0);
		// The map opens at tile row 3, column 2.
		assertEquals(3*128, MapCanvas.posY);
		assertEquals(2*128, MapCanvas.posX);
		// "Cargando..." en rojo sobre blanco: solo en el primer repintado del mapa.
		int loading=-1, count=0;
		for (int i=0;i<frames.size();i++)
		{
			int[] frame=(int[]) frames.elementAt(i);
			for (int p=0;p<frame.length;p++)
			{
				// The break counts each frame once, however many red pixels it holds.
				if ((frame[p] & 0xffffff)==0xff0000) { loading=i; count++; break; }
			}
		}
		assertEquals(1, count);
		assertEquals(0xffffff, pixel((int[]) frames.elementAt(loading), 0, 0));
		// The loading frame must not be the last, so the map has been painted over it afterwards.
		assertTrue(loading<frames.size()-1);
		assertChessboard(H);
	}

	@Test
	public void keysMoveByTileAndArrowsByEightPixels() throws Exception
	{
		MapCanvas map=openMap();
		int[] keys={Canvas.KEY_NUM6, Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM2};
		int[] dx={128, 0, -128, 0}, dy={0, 128, 0, -128};
		for (int i=0;i<keys.length;i++)
		{
			int x=MapCanvas.posX, y=MapCanvas.posY;
			key(keys[i]);
			assertEquals(x+dx[i], MapCanvas.posX);
			assertEquals(y+dy[i], MapCanvas.posY);
			assertChessboard(H);
		}
		// Flechas de 8 px hasta cruzar el borde de una tile, tambien mantenidas pulsadas.
		for (int i=0;i<17;i++)
		{
			key(map.getKeyCode(Canvas.LEFT));
			da.keyRepeated(map.getKeyCode(Canvas.UP));
			flush();
			assertChessboard(H);
		}
		// 17 steps of 8 are 136 pixels, enough to cross one 128-pixel boundary: 256-136 = 120 and
		// 384-136 = 248.
		assertEquals(2*128-17*8, MapCanvas.posX);
		assertEquals(3*128-17*8, MapCanvas.posY);
	}

	@Test
	public void moveStopsAtMapEdges() throws Exception
	{
		openMap();
		for (int i=0;i<8;i++) { key(Canvas.KEY_NUM6); key(Canvas.KEY_NUM8); }
		// The map is 8 tiles of 128, which is 1024 pixels, so movement is clamped to 1024-176 =
		// 848 across and 1024-220 = 804 down; at the other edge the clamp is 0.
		assertEquals(8*128-W, MapCanvas.posX);
		assertEquals(8*128-H, MapCanvas.posY);
		assertChessboard(H);
		for (int i=0;i<8;i++) { key(Canvas.KEY_NUM4); key(Canvas.KEY_NUM2); }
		assertEquals(0, MapCanvas.posX);
		assertEquals(0, MapCanvas.posY);
		assertChessboard(H);
	}

	@Test
	public void mapBarLeadsToSearchAndBackOrToMenu() throws Exception
	{
		MapCanvas map=openMap();
		key(Canvas.KEY_NUM6);
		key(Canvas.KEY_STAR);
		assertSame(map, da.getCurrent());
		// FIRE shows a white bar over the bottom 22 rows, leaving the chessboard above it; the
		// first KEY_NUM5 hides the bar and the second shows it again.
		key(map.getKeyCode(Canvas.FIRE));
		assertEquals(0xffffff, pixel(screen(), W/2, H-10));
		assertChessboard(H-22);
		key(Canvas.KEY_NUM5);
		assertChessboard(H);
		key(Canvas.KEY_NUM5);

		int x=MapCanvas.posX, y=MapCanvas.posY;
		// Key code -6 opens the search form from the map.
		key(-6);
		SearchForm form=(SearchForm) waitFor(SearchForm.class);
		da.commandAction(command(form, Command.BACK), form);
		MapCanvas back=(MapCanvas) waitFor(MapCanvas.class);
		// BACK builds a new MapCanvas, yet the position is kept because posX and posY are static.
		assertNotSame(map, back);
		assertEquals(x, MapCanvas.posX);
		assertEquals(y, MapCanvas.posY);
		assertEquals(0xffffff, pixel(screen(), W/2, H-10));
		key(Canvas.KEY_POUND);
		assertSame(MainMenu.menuScreen, waitFor(MainMenu.class));
	}

	@Test
	public void searchFindsStreetsThenPointsIgnoringCase() throws Exception
	{
		SearchForm form=(SearchForm) choose(menu(), 1);
		List results=(List) search(form, true, true, "MAYOR");
		assertEquals("4 resultados", results.getTitle());
		assertArrayEquals(new String[] {"Calle Mayor", "Plaza Mayor", "Mercado Mayor", "Iglesia Mayor"},
				strings(results));
	}

	@Test
	public void searchChecksOptionsLengthAndMisses() throws Exception
	{
		MainMenu menu=menu();
		SearchForm form=(SearchForm) choose(menu, 1);
		// No option checked gives ERROR, a two-letter text gives WARNING and a text with no match
		// gives ALARM; none of these adds items to the form.
		assertEquals(AlertType.ERROR, ((Alert) search(form, false, false, "mayor")).getType());
		assertEquals(AlertType.WARNING, ((Alert) search(form, true, false, "ma")).getType());
		assertEquals(AlertType.ALARM, ((Alert) search(form, true, true, "zzz")).getType());
		assertEquals(2, form.size());
		da.commandAction(command(form, Command.BACK), form);
		assertSame(menu, waitFor(MainMenu.class));
		// The same form instance still works after going back to the menu, and only points of
		// interest are searched.
		List results=(List) search(form, false, true, "mayor");
		assertArrayEquals(new String[] {"Mercado Mayor", "Iglesia Mayor"}, strings(results));
	}

	@Test
	public void resultOpensMapAndBackOpensEmptySearch() throws Exception
	{
		SearchForm form=(SearchForm) choose(menu(), 1);
		List results=(List) search(form, true, true, "estacion");
		da.commandAction(command(results, Command.BACK), results);
		SearchForm again=(SearchForm) waitFor(SearchForm.class);
		// BACK from the results gives a new form with an empty text field, not the one used
		// before.
		assertNotSame(form, again);
		assertEquals("", ((TextField) again.get(1)).getString());

		results=(List) search(again, true, true, "estacion");
		assertEquals("Estacion de Autobuses", results.getString(1));
		assertTrue(choose(results, 1) instanceof MapCanvas);
		assertEquals(5*128, MapCanvas.posY);
		assertEquals(6*128, MapCanvas.posX);
	}

	private void listOpensMapAtEntry(int menuItem, String file, int entry, int row, int col) throws Exception
	{
		MainMenu menu=menu();
		DirectoryListScreen list=(DirectoryListScreen) choose(menu, menuItem);
		// The list must show the file's names in file order.
		assertArrayEquals(names(file), strings(list));
		da.commandAction(command(list, Command.BACK), list);
		assertSame(menu, waitFor(MainMenu.class));

		list=(DirectoryListScreen) choose(menu, menuItem);
		assertTrue(choose(list, entry) instanceof MapCanvas);
		assertEquals(row*128, MapCanvas.posY);
		assertEquals(col*128, MapCanvas.posX);
		assertChessboard(H);
	}

	@Test
	public void streetListOpensMapAtStreet() throws Exception
	{
		listOpensMapAtEntry(2, "/callejero/dir.txt", 3, 1, 4);
	}

	@Test
	public void pdiListOpensMapAtPoint() throws Exception
	{
		listOpensMapAtEntry(3, "/callejero/pdi.txt", 3, 2, 4);
	}

	@Test
	public void aboutShowsCreditsAndKeyReturnsToMenu() throws Exception
	{
		MainMenu menu=menu();
		assertTrue(choose(menu, 4) instanceof SplashScreen);
		assertTrue(da.isFullScreenMode());
		assertEquals(0x000066, pixel(screen(), 0, 0));
		assertEquals(0x000066, pixel(screen(), W-1, H-1));
		key(Canvas.KEY_NUM0);
		assertSame(menu, waitFor(MainMenu.class));
	}

	@Test
	public void exitDestroysMidlet() throws Exception
	{
		MainMenu menu=menu();
		// Item 5 is Salir; selecting it must clear MapMidlet.instance.
		menu.setSelectedIndex(5, true);
		da.commandAction(List.SELECT_COMMAND, menu);
		assertNull(MapMidlet.instance);
	}
}
