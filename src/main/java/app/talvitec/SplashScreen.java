/*
 * Shows a full-screen splash page with title, credits, version and web address, and returns to the
 * main menu on any key press. The constructor switches to full-screen mode and records the drawing
 * size once. Paint then uses a four-line layout for widths of 176 pixels or more and a shorter
 * five-line layout for narrower screens.
 */
package app.talvitec;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SplashScreen extends Canvas {
private int screenWidth,screenHeight;

	public SplashScreen() {
		try {
			init();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	private void init() throws Exception {
		// Full-screen mode is set before the size is stored, and the size comes from SplashCanvas,
		// not from this canvas's own getWidth and getHeight.
		setFullScreenMode(true);
		screenWidth=SplashCanvas.w;
		screenHeight=SplashCanvas.h;
	}

	// Retorno a Menu Principal
	protected void keyPressed(int keyCode) {
		Display.getDisplay(MapMidlet.instance).setCurrent(MainMenu.menuScreen);
	}

	protected void paint(Graphics g) {
		g.setColor(0, 0, 102);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(255, 255, 255);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM));
		// Lines are centred horizontally and placed 25 pixels apart, from 60 above to 15 below the
		// vertical middle; on a 176x208 screen the first line's top is at y 44.
		if (screenWidth >= 176) {
			
		g.drawString("Street Guide 2 (c)2005", screenWidth / 2, screenHeight/2 - 60,
				Graphics.TOP | Graphics.HCENTER);

		g.drawString("by Alex FullScreen MIDP2.0", screenWidth / 2, screenHeight/2 - 35,
				Graphics.TOP | Graphics.HCENTER);

		g.drawString("Versi\u00f3n 2.5.0", screenWidth/ 2, screenHeight/2 - 10, Graphics.TOP
				| Graphics.HCENTER);

		g.drawString("http://www.mapapp.example", screenWidth / 2, screenHeight /2 + 15,
				Graphics.TOP | Graphics.HCENTER);
		} else {
			
			g.drawString("Street Guide 2", screenWidth / 2, screenHeight / 2 - 40,
					Graphics.TOP | Graphics.HCENTER);

			g.drawString("(c)2005 by Alex.", screenWidth / 2, screenHeight / 2 - 25,
					Graphics.TOP | Graphics.HCENTER);

			g.drawString("FullScreen MIDP2.0", screenWidth / 2, screenHeight / 2 -10,
					Graphics.TOP | Graphics.HCENTER);

			g.drawString("Versi\u00f3n 2.5.0", screenWidth / 2, screenHeight / 2 + 5, Graphics.TOP
					| Graphics.HCENTER);
			
			g.drawString("www.mapapp.example", screenWidth / 2, screenHeight / 2 + 20,
					Graphics.TOP | Graphics.HCENTER);
			
		}

	}

}
