package app.talvitec;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Marchamo de la aplicacion.
 */

public class SplashCanvas extends Canvas
{
	/**
	 * Variables de ancho y alto.
	 */
	
	public static int w,h;
	
	/**
	 * Imagen splash.png
	 */
	
    Image splash;
	
	public SplashCanvas()
	{
		try { initSplash(); }
		
		catch (Exception x) { x.printStackTrace(); }
	}
	
	
	private void initSplash() 
		throws Exception 
	{
		//No se muestra la barra superior
		
		setFullScreenMode(true);

		//Carga las imagen del Splash para poder mostrar el marchamo de la app.
		
		try {
				splash=Image.createImage("/res/splash.png");
				
		}
		catch (IOException x) { System.err.println("No puedo leer los ficheros .png");}
	}
	
	/**
	 * Manejador de eventos: detectar cuando se pulsa una tecla. 
	 */
	
	protected void keyPressed(int keyCode)
	{
		// Any key leaves the splash. Each press builds a new MainMenu, which also resets
		// menuScreen.
		MainMenu mm=new MainMenu();
		Display.getDisplay(MapMidlet.instance).setCurrent(mm);
	}
	
	/**
	 * Dibujar el splashscreen
	 */
	
	protected void paint(Graphics g)
	{
		// w and h are static because MapCanvas reads them later as the screen size.
		w=getWidth();
		h=getHeight();
		
		//Rellenar el canvas con color negro
		
		g.setColor(0,0,0);
		g.fillRect(0,0,w,h);
		g.setColor(255,255,255);
		// The top band is white and the image is centered on the screen, so it straddles the white
		// and black areas.
		g.fillRect(0,0,w,(h/2)+38);
		g.drawImage(splash,w/2,(h/2),Graphics.HCENTER|Graphics.VCENTER);
	}
}
