package app.talvitec;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

/**
 * Formulario para introducir y buscar calles.
 */

public class SearchForm extends Form implements CommandListener 
{
	/**
	 * Comando OK
	 */
	private Command com_ok=new Command("Aceptar", Command.OK, 1);

	/**
	 * BACK goes to the map if the search was opened from it, otherwise to the main menu.
	 */
	private Command com_back=new Command("Atrás", Command.BACK, 1);
	
	/**
	 * Lista con las opciones del formulario.
	 */
	
	private ChoiceGroup cg_opts=null;
	
	/**
	 * Campo de texto para introducir la calle.
	 */
	
	private TextField tf_text=null;

	/**
	 * Alerta en caso de no haber coincidencias.
	 */
	
	private Alert a_noMatch=null;
	
	/**
	 * Alerta en caso de tener menos de 3 caracteres
	 * en el campo de texto.
	 */
	
	private Alert a_tooShort=null;
	
	/**
	 * Alerta en caso de no haber elegido ninguna opcion
	 * en la lista Direcciones/Puntos de interes.
	 */
	
	private Alert a_noOpts=null;
	
	/**
	 * Indicador de progreso para buscar.
	 */
	
	private Gauge i_progress=null;

	/**
	 * Byte leido.
	 */
	
	private int lastByte=0;
	
	/**
	 * Buffer de leido.
	 */
	
	private StringBuffer buffer=new StringBuffer();

	/**
	 * Array con los resultados de la busqueda, como maximo 20.
	 */
	
	public static String[] rn=new String[20];

	/**
	 * Array que contendra los codigos, parseados desde el propio fichero
	 * de texto con el callejero.
	 */
	
	public static String[] rc=new String[20];
	
	/**
	 * Nº de elementos de rn[].
	 */
	
	private int count=0;
	
	/**
	 * Nº de lineas contadas.
	 */
	
	private int line=0;
	
	/**
	 * Variables usadas para la busqueda lineal en el fichero. 
	 */
	
	private int i,j;
	/**
	 * These fields hold scan state that runSearch shares between its two file loops.
	 */
	private boolean b;
	private String s;
	private int l;
	
	/**
	 * Opciones del formulario.
	 */
	
	private String[] options={"Direcciones","PDI"};

	/**
	 * Constructor.
	 */
	
	public SearchForm()
	{
		super("Buscar");
		
		try { buildForm(); }
		
		catch (Exception x) { x.printStackTrace(); }
	}
	
	/**
	 * Construir la UI para el formulario.
	 */
	
	private void buildForm() throws Exception
	{
		//Lista de opciones, seleccion multiple, array de strings
		
		cg_opts=new ChoiceGroup("Opciones", ChoiceGroup.MULTIPLE, options, null); 
		
		//Cuadro de texto para buscar
		
		tf_text=new TextField("Dirección/PDI :", "",30, TextField.ANY);
	
		//Nuevo indicador de progreso
		
		i_progress = new Gauge("\nProcesando...", false, 20, 0);
		
		//Seleccionar las dos opciones al principio
		
		cg_opts.setSelectedIndex(0,true);
		// Both sources start selected. OK is refused if the user clears both.
		cg_opts.setSelectedIndex(1,true);
		
		//Alerta en  caso de que no haya coincidencias para busqueda
		
		a_noMatch=new Alert("");
		a_noMatch.setString("No se encontraron coincidencias.\n  Inténtelo de nuevo.");
		a_noMatch.setType(AlertType.ALARM);
		a_noMatch.setTimeout(Alert.FOREVER); //No salir hasta que no se pulse OK.
		
		//Alerta en caso de que haya menos de 3 caracteres en el campo de texto
		
		a_tooShort=new Alert("");
		a_tooShort.setString("Mínimo 3 caracteres para ejecutar búsqueda.");
		a_tooShort.setType(AlertType.WARNING);
		a_tooShort.setTimeout(Alert.FOREVER);
		
		//Alerta en caso de no haber elegido ninguna opcion de la lista
		
		a_noOpts=new Alert("");
		a_noOpts.setString("Se debe elegir al menos un campo en Opciones.");
		a_noOpts.setType(AlertType.ERROR);
		a_noOpts.setTimeout(Alert.FOREVER);
		
		//La lista del formulario esta formada por los siguientes items: 
		//ChoiceGroup y el TextField
		
		append(cg_opts);
		append(tf_text);
		
		//El formulario escucha su propiedad Commands
		
		setCommandListener(this);
		
		//Apuntar Command OK y Back
		
		addCommand(com_ok);
		addCommand(com_back);
	}
	
	/**
	 * Manejador de la ejecucion de los Command Listeners, el metodo
	 * es invocado desde el hilo de eventos del Display mediante los Commands,
	 * digase cuando se elige una opcion, se muestra un alert, etc.
	 */
	
	public void commandAction(Command com, Displayable dis) 
	{
		if (com.getCommandType()==Command.OK) 
		{
			// Checks run in order: the no-source check comes first, then the minimum of 3
			// characters.
			if (cg_opts.isSelected(0)==false && cg_opts.isSelected(1)==false) 
			{
				//Si ninguna de las dos opciones esta seleccionada
				
				Display.getDisplay(MapMidlet.instance).setCurrent(a_noOpts,this);
			}
			else if (tf_text.size()<3)
			{
				//Si hay menos de 3 caracteres en el textfield
				
				Display.getDisplay(MapMidlet.instance).setCurrent(a_tooShort,this);
			}
			else
			{
				//El textfield ha pasado las pruebas, lanzar busqueda
				
				i_progress.setValue(0);
				
				//i_progress se agrega a la lista del Form. Este pasara a ser el
				//tercer elemento.
				
				append(i_progress);
				
				//Borrar los commands
				
				removeCommand(com_ok);
				removeCommand(com_back);
				
				//La busqueda corre en otro hilo, para que se vea el progreso
				
				new Thread() { public void run() { runSearch(); } }.start();
			}
		}
		if (com.getCommandType()==Command.BACK) 
		{
			if (MapCanvas.cameFromMap)
			{
				MapCanvas mc=new MapCanvas(MapCanvas.posY,MapCanvas.posX,true);
				Display.getDisplay(MapMidlet.instance).setCurrent(mc);
			}
			else Display.getDisplay(MapMidlet.instance).setCurrent(MainMenu.menuScreen);
		}
	}
	
	public void runSearch()
	{
		// The scan uses the text as typed. Matching ignores case through regionMatches(true, ...).
		s=tf_text.getString();
		l=s.length();
		
			try 
			{	
			//Diferentes ficheros con el mismo cometido, y buscar
			//coincidencias caracter a caracter.
			
				if (cg_opts.isSelected(0))
				{
				//Flujo de entrada al fichero
				
						InputStream isDir=this.getClass().getResourceAsStream("/callejero/dir.txt");
				
					// Every line must end with a 5-char code, such as "03 07", with one separator
					// char before it. For example "Calle Mayor 03 07" gives rc "03 07" and rn
					// "Calle Mayor".
					while ((lastByte = isDir.read()) != -1) 
					{
						if (lastByte=='\n')
						{	
							rn[count]=rn[count].trim();
							rc[count]=rn[count].substring(rn[count].length()-5);
							rn[count]=rn[count].substring(0,rn[count].length()-6);
							j=(rn[count].length()-1);
							
							line++;
							
							// Tries the query at every start offset of the name, so it finds
							// substrings. The first hit moves count on, which keeps this slot. A
							// line with no hit is overwritten by the next line.
							for (i=0;i<=j;i++) //Recorrer la cadena completa del fichero
							{
								b=rn[count].regionMatches(true,i,s,0,l); //Match?
								if (b==true)
								{
									count++;
									i_progress.setValue(count);
									break;
								}
							}
							
							buffer.delete(0,buffer.length());	
						}
						else
						{
							//Colocar el byte leido en el buffer
							
							buffer.append((char)lastByte);
							
							rn[count]=buffer.toString();
						}
						// The arrays hold 20 entries, so the scan stops at 20 hits.
						if (count>=20) break;
					}
					isDir.close();
				}
				
				// The second file is scanned only if there is room left. Hits from both files
				// share the same arrays and count.
				if (cg_opts.isSelected(1) && count<=19)
				{
					// Clears any partial line left in the buffer by the first file.
					buffer.delete(0,buffer.length());
					
					//Flujo de entrada al fichero
					
							InputStream isPdi=getClass().getResourceAsStream("/callejero/pdi.txt");
					
						while ((lastByte = isPdi.read()) != -1) 
						{
							if (lastByte=='\n')
							{	
				 		rn[count]=rn[count].trim();
				    		rc[count]=rn[count].substring(rn[count].length()-5);
				    		rn[count]=rn[count].substring(0,rn[count].length()-6);
				    		j=(rn[count].length()-1);
				    		
									line++;
									
									for (i=0;i<=j;i++) //Recorrer la cadena completa del fichero
									{
										b=rn[count].regionMatches(true,i,s,0,l); //Match?
										if (b==true)
										{
											count++;
											i_progress.setValue(count);
											break;
										}
									}
									
									buffer.delete(0,buffer.length());			
							}
							else
							{
								//Colocar el byte leido en el buffer
								
								buffer.append((char)lastByte);
									
								rn[count]=buffer.toString();
							}
							
							if (count>=20) break;
						}
						isPdi.close();
				}
			}
 	   
			catch (Exception e) { System.err.println("No existe o error de lectura fichero calles"); } 
			
			//Terminado el proceso, indicador de progreso completo
			
			i_progress.setValue(20);
			
			// rn and rc are static, and ResultsList reads the first count entries of them right
			// away.
			if (count>=1)
			{
				//Mostrar la lista de resultados.
				
				ResultsList rl=new ResultsList(count);
				Display.getDisplay(MapMidlet.instance).setCurrent(rl);
			}
			else //No hay ningun resultado para mostrar
			{
				// The gauge was appended after the ChoiceGroup and TextField, so it sits at index
				// 2.
				delete(2); //Borra el indicador de progreso, siendo [2] el tercer elemento
				Display.getDisplay(MapMidlet.instance).setCurrent(a_noMatch,this);
				
				//Dar de nuevo los commands ok y back
				
				addCommand(com_ok);
				addCommand(com_back);
			}
	}
}
