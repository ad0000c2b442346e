package app.talvitec;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Los resultados se muestran tal y como se elegirian
 * los elementos de un menu.
 */

public class ResultsList extends List implements CommandListener
{
	private int startY,startX;
	
	/**
	 * Lista.
	 */
	
	public ResultsList(int resultCount)
	{
		// resultCount must not exceed the entries filled by the last search, at most 20.
		super(resultCount+" resultados",List.IMPLICIT);
		
		// Entries come from the static arrays, so the order matches the order of hits in the
		// search.
		for (int i=0;i<=resultCount-1;i++)
		{
			append(SearchForm.rn[i],null);
		}
		
		//Escuchar eventos
		
		setCommandListener(this);
		
		//Command 'Atras'
		
		addCommand(new Command("Atrás", Command.BACK, 1));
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
			
			//Parsear el codigo con formato "FF CC", y obtener la fila y la
			//columna de la tile en el montaje final.
			
			startY=Integer.parseInt(SearchForm.rc[selected].substring(0,2));
			startX=Integer.parseInt(SearchForm.rc[selected].substring(3));
			
			//Convertirlas a pixels
			
			startY=startY*128;
			startX=startX*128;
			
			//Activar el mapa en el Canvas, sin la barra de opciones.
			
			MapCanvas mc=new MapCanvas(startY,startX,false);
			Display.getDisplay(MapMidlet.instance).setCurrent(mc);
		}
		
		if (com.getCommandType()==Command.BACK)
		{	
			// Goes back to a new, empty search form. The earlier text is not kept.
			SearchForm sf=new SearchForm();
			Display.getDisplay(MapMidlet.instance).setCurrent(sf);
		}
	}
}
