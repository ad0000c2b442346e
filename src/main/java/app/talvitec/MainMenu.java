package app.talvitec;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Menu del MIDlet.
 */


public class MainMenu extends List implements CommandListener
{
	/**
	 * Map size in tiles, read from config lines 3 and 4 in loadConfig. MapCanvas uses them to
	 * build tile file names and to find the map's far edge.
	 */
	public static int mapRowCount,mapColCount;
	
	/**
	 * Start position in pixels, stored as tile index times 128. Item 0 of the menu opens the map
	 * here.
	 */
	private int startY,startX;
	
	
	/**
	 * Lineas leidas del fichero de configuracion.
	 */
	private String[] configLines=new String[4];
	
	/**
	 * Referencia a la lista
	 */
	
	static Displayable menuScreen=null;
	
	/**
	 * Iconos del menu.
	 */
	
	Image searchIcon;
	Image listIcon;
	Image pdiIcon;
	Image infoIcon;
	Image exitIcon;
	
	/**
	 * Constructor.
	 */
	
	public MainMenu()
	{
		// IMPLICIT means picking an item fires the list's SELECT_COMMAND, which commandAction
		// handles as a SCREEN command.
		super("Opciones", List.IMPLICIT);

		try { buildMenu(); }
		
		catch (Exception x) { x.printStackTrace(); }
		
		// Screens reached from the menu come back to this instance through menuScreen instead of
		// building a new menu.
		menuScreen=this;
	}
	
	/**
	 * Construir la UI para el formulario.
	 */
	
	private void buildMenu() throws Exception 
	{
		//Leer configuracion del MIDlet.
		
		loadConfig();
		
		//Carga los iconos de menu
		
		try {
				searchIcon=Image.createImage("/res/search.png");
				listIcon=Image.createImage("/res/list.png");
				pdiIcon=Image.createImage("/res/pdi.png");
				infoIcon=Image.createImage("/res/info.png");
				exitIcon=Image.createImage("/res/exit.png");
		}
		catch (IOException x) { System.err.println("No puedo leer los ficheros .png");}
		
		//Construccion del menu, item a item
		
		append("<"+configLines[0]+">",null);
		append("Buscar", searchIcon);
		append("Lista de calles", listIcon);
		append("Lista de PDI", pdiIcon);
		append("Acerca de...",infoIcon);
		append("Salir", exitIcon);
		
		
		//El menu se comporta como su propio CommandListener
		
		setCommandListener(this);
	}
	
	/**
	 * Manejador de la ejecucion de los Command Listeners, el metodo
	 * es invocado desde el hilo de eventos del Display mediante los Commands,
	 * digase cuando se elige una opcion, se muestra un alert, etc.
	 */
	
	public void commandAction(Command com, Displayable dis) 
	{
		if (com.getCommandType()==Command.SCREEN) 
		{
			int selected=getSelectedIndex();
			
			// Items are matched from the end of the list, so the five fixed entries must stay last
			// and in this order. Only the config title at index 0 falls through to the map branch.
			if (selected==size()-1) //Ultimo elemento
			{
				MapMidlet.quit();
			}
			else if (selected==size()-2) //Penultimo elemento
			{
				SplashScreen about=new SplashScreen();
				Display.getDisplay(MapMidlet.instance).setCurrent(about);
			}
			else if (selected==size()-3) //Lista de PDI
			{
				DirectoryListScreen lista=new DirectoryListScreen(true);
				Display.getDisplay(MapMidlet.instance).setCurrent(lista);
			}
			else if (selected==size()-4) //Lista de calles
			{
				DirectoryListScreen lista=new DirectoryListScreen(false);
				Display.getDisplay(MapMidlet.instance).setCurrent(lista);
			}
			else if (selected==size()-5) //Buscar
			{
				SearchForm sf=new SearchForm();
				Display.getDisplay(MapMidlet.instance).setCurrent(sf);
			}
			else if (selected<=size()-6)
			{
				// Opens the map at the position read from config line 2, with the options bar
				// hidden.
				MapCanvas mc=new MapCanvas(startY,startX,false);
				Display.getDisplay(MapMidlet.instance).setCurrent(mc);
			}
		}
	}
	
	/**
	 * Leer configuracion.
	 */
	
	private void loadConfig()
	{
		int i;			//Iterador i
		int lineCount=0;	//Numero de lineas leidas
		
		//Buffer de lectura temporal
		
		StringBuffer buffer=new StringBuffer();
		
		try {
				//Flujo de entrada al fichero
				
						InputStream isCFG=this.getClass().getResourceAsStream("/callejero/config.txt");
				
				i=0;
				
				// Reads single bytes as chars and splits on '\n'. Line n of the file goes into
				// configLines[n].
				while ( (i = isCFG.read()) != -1) 
				{
					if (i=='\n')
					{
						lineCount++;
						buffer.delete(0,buffer.length());
					}
					else 
					{
						buffer.append((char)i);
						// The slot is rewritten on every char, so a last line with no trailing
						// newline is still kept.
						configLines[lineCount]=buffer.toString();
					}
					
					// Stops after four lines, because configLines only has room for four.
					if (lineCount>=4) {break;}
				}
				isCFG.close();
				
				//Quitar los \n y \r
				
				configLines[0]=configLines[0].trim();
				// trim() also strips a '\r' left over from CRLF line endings.
				configLines[1]=configLines[1].trim();
				configLines[2]=configLines[2].trim();
				configLines[3]=configLines[3].trim();
				
				//Obtener las coordenadas iniciales parseando valores de configuracion
				
				startY=Integer.parseInt(configLines[1].substring((configLines[1].lastIndexOf('=')+1),(configLines[1].lastIndexOf('=')+3)));
				startX=Integer.parseInt(configLines[1].substring((configLines[1].lastIndexOf('=')+4)));
				
				// Tiles are 128 px square, so 3 and 7 become 384 and 896.
				startY=startY*128;
				startX=startX*128;
				
				mapRowCount=Integer.parseInt(configLines[2].substring((configLines[2].lastIndexOf('=')+1)));
				mapColCount=Integer.parseInt(configLines[3].substring((configLines[3].lastIndexOf('=')+1)));
		}
		catch (Exception e) { System.err.println("Error de lectura."); }
	}
}
