package app.talvitec;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet principal del callejero.
 */

public class MapMidlet extends MIDlet
{
	/**
	 * Esta instancia necesita ser static public porque
	 * se accede desde otros contextos.
	 */

	public static MapMidlet instance;
	
	/**
	 * Hasta el primer arranque automaticamente, se muestra la cabecera
	 * con marchamo de la aplicacion.
	 */
	
	private SplashCanvas splashCanvas=new SplashCanvas();
	
	/**
	 * Constructor.
	 */
	
	public MapMidlet()
	{
		// Screens use this static instance to reach the Display and to call quit.
		instance=this;
	}
	
	/**
	 * Arrancar MIDlet, se muestra el splashscreen.
	 */
	
	public void startApp()
	{
		Display.getDisplay(this).setCurrent(splashCanvas);
	}
	
	/**
	 * Pausar MIDlet.
	 */
	
	public void pauseApp()
	{
		//No hacer nada.
	}
	
	/**
	 * Destruir MIDlet.
	 */
	
	public void destroyApp(boolean unconditional)
	{
		//No hacer nada.
	}
	
	/**
	 * Cerrar la aplicacion.
	 */
	
	public static void quit()
	{
		// destroyApp does nothing, so notifyDestroyed is what actually ends the MIDlet.
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance=null;
	}
}
