package app.talvitec;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Display del mapa.
 */

public class MapCanvas extends Canvas
{
	/**
	 * Array bidimensional para almacenar las tiles del mapa.
	 */
	
	private Image[][] tile=new Image[6][6];
	
	/**
	 * Ultima tile del mapa, usada para calcular las dimensiones totales.
	 */
	
	private Image lastTile;
	
	/**
	 * Coordenadas de la tile actual.
	 */
	
	private int curRow,curCol;
	
	/**
	 * Coordenadas de la tile anterior.
	 */
	
	private int lastRow,lastCol;
	
	/**
	 * La X y la Y desde donde debe dibujar sobre pantalla.
	 */
	
	private int drawX=0,drawY=0;
	
	/**
	 * X e Y reales donde se ubica lo pintado en pantalla.
	 */
	
	public static int posX,posY;
	
	/**
	 * Ancho y alto de pantalla.
	 */
	
	private int w,h;
	
	/**
	 * Numero de tiles por pantalla, este valor depende de
	 * la resolucion de la pantalla.
	 */
	
	private int cw=2,ch=2;
	
	/**
	 * Maximas X e Y.
	 */
	
	private int maxX=0,maxY=0;
	
	/**
	 * Var. generica para iterar bucle.
	 */
	
	private int tileCol,tileRow;
	
	/**
	 * Indice temporal de fila o columna de tile.
	 */
	
	private int target;
	
	/**
	 * Contador sin uso.
	 */
	
	private int start=0;
	
	/**
	 * StringBuffer para recoger la ruta del PNG, reciclable.
	 */
	
	private StringBuffer pathBuffer=new StringBuffer();
	
	/**
	 * Array de strings con las dos partes de la ruta
	 * del fichero .PNG a cargar, siendo 'row' el primer elemento
	 * y 'col' el segundo.
	 */
	
	private String[] pathParts=new String[2];
	
	/**
	 * Booleano que indica si la barra de opciones esta a la vista o no.
	 */
	
	private boolean barvisible=false;
	
	/**
	 * Cadenas con el numero de row o col.
	 */
	
	private String row,col;
	
	/**
	 * Var. generica para iterar bucle.
	 */
	
	private int counter;
	
	/**
	 * Booleano que indica si falta mostrar el mensaje de carga.
	 */
	
	private boolean showLoading=true;
	
	/**
	 * Booleano que chequea si es necesario cargar tiles.
	 */
	
	private boolean cargatiles=true;
	
	/**
	 * Propiedad que indica si se ha llegado a la busqueda
	 * desde este canvas.
	 */
	
	public static boolean cameFromMap=false;
	
	/**
	 * Constructor, si se desea mostrar desde empezar la barra
	 * de opciones se debe lanzar con un 'true'.
	 */
	
	public MapCanvas(int startY,int startX,boolean setBar)
	{
		// Full screen is set first so that the whole display is used for drawing.
		setFullScreenMode(true);
		
		// Screen size comes from SplashCanvas statics, which are only set once the splash has
		// painted.
		w=SplashCanvas.w; //Ancho de pantalla
		h=SplashCanvas.h; //Alto de pantalla
		
		barvisible=setBar;
		
		//Coordenadas X e Y del mapa para comenzar a dibujar
		
		posY=startY;
		posX=startX;
		
		cameFromMap=false;
		
		//Numero de tiles por fila y por columna, varia segun el display
		
		if ( (w>=130) & (w<=257)) cw=3;
		else if ( (w>=258) & (w<=385) ) cw=4;
		else if ( (w>=386) & (w<=513) ) cw=5;
		else if (w>=514) cw=6;
		
		if ( (h>=130) & (h<=257) ) ch=3;
		else if ( (h>=258) & (h<=385) ) ch=4;
		else if ( (h>=386) & (h<=513) ) ch=5;
		else if (h>=514) ch=6;
		
		// Tile names use zero-based, two-digit indices. mapRowCount 12 gives "11", and 5 gives
		// "04".
		row="0"+String.valueOf((MainMenu.mapRowCount-1));
		row=row.substring(row.length()-2);
		col="0"+String.valueOf((MainMenu.mapColCount-1));
		col=col.substring(col.length()-2);
		
		try
		{
			// The last tile can be smaller than 128 px, so its real size fixes the map edge.
			lastTile=Image.createImage("/callejero/mapa/"+row+"_"+col+".png");
		}
		
		catch (IOException x) {}
		
		//Dimensiones generales.
		
		maxX=lastTile.getWidth();
		maxY=lastTile.getHeight();
		
		//Montaje total.
		
		maxX=128*(MainMenu.mapColCount-1)+maxX-w;
		maxY=128*(MainMenu.mapRowCount-1)+maxY-h;
		
		// Clamps a start position that lies past the far edge.
		if (posX>=maxX+1) posX=maxX;
		if (posY>=maxY+1) posY=maxY;
		
		// Tile indices are 1-based. For example posX 300 gives curCol 3 and drawX 256-300=-44.
		curCol=posX/128+1;
		curRow=posY/128+1;
		
		drawX=(curCol*128)-128-posX;
		drawY=(curRow*128)-128-posY;
	}
	
	/**
	 * Pintar el mapa sobre el display.
	 */
	
	protected void paint(Graphics g)
	{
		if (showLoading!=true) //Si ya se mostro el mensaje de carga
		{
			//Inicializar cargatiles a 'false'.
			
			if (cargatiles==true)
			{
				cargatiles=false;
				
				try 
				{  
					// Loads a full cw by ch grid only on the first real paint. Indices past the
					// last row or column repeat the last tile.
					for (tileCol=0;tileCol<=cw-1;tileCol++)
					{
						for (tileRow=0;tileRow<=ch-1;tileRow++)
						{
							target=curRow+tileRow;
							if (target>=MainMenu.mapRowCount+1) target=MainMenu.mapRowCount;
							row="0"+String.valueOf((target-1));
							row=row.substring(row.length()-2);
							
							target=curCol+tileCol;
							if (target>=MainMenu.mapColCount+1) target=MainMenu.mapColCount;
							col="0"+String.valueOf((target-1));		
							col=col.substring(col.length()-2);
							
							tile[tileRow][tileCol]=Image.createImage("/callejero/mapa/"+row+"_"+col+".png");
						}
					}
			    }
			    
			    catch (IOException x) { System.err.println("No puedo leer los ficheros .png"); }
				
			}
			
			//Se pinta el mapa al tiempo que se actualiza continuamente
			
			for (tileCol=0;tileCol<=cw-1;tileCol++)
			{
				for (tileRow=0;tileRow<=ch-1;tileRow++)
				{
					// Every tile is offset by drawX/drawY, so the view scrolls smoothly within a
					// tile.
					g.drawImage(tile[tileRow][tileCol],drawX+tileCol*128,drawY+tileRow*128,0);
				}
			}
			
			// Scroll methods compare against these values to tell whether a new tile row or column
			// is needed.
			lastRow=curRow;
			lastCol=curCol;
			
			//La barra de opciones de pinta
			
			g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_LARGE));
			
			if (barvisible)
			{
				g.setColor(0xffffff);
				g.fillRect(0,h-22,w,22);
				g.setColor(0x000000);
				g.fillRect(0,h-22,w,2);
				
				g.drawString("Buscar",2,h-1,Graphics.BOTTOM|Graphics.LEFT);
				g.drawString("Menú",w-2,h-1,Graphics.BOTTOM|Graphics.RIGHT);
			}
		}
		else
		{
			// The first paint shows only the loading text, and repaint() queues the pass that
			// loads the tiles.
			showLoading=false; //El mensaje de carga solo se muestra una vez
			
			//Mostrar el mensaje 'Cargando...' mientras se cargan las tiles
			
			g.setColor(255,255,255);
			g.fillRect(0,0,w,h);
			g.setColor(255,0,0);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE));
			g.drawString("Cargando...",w/2,h/2,Graphics.TOP|Graphics.HCENTER);
			
			//Repintar inmediatamente
			
			repaint();
		}
	}
	
	/**
	 * Manejar los cambios al pulsar teclas.
	 */
	
	protected void keyPressed(int keyCode)
	{
		switch(keyCode)
		{
			case Canvas.KEY_STAR:
			// -6 is handled the same as '*', and -7 the same as '#'. Both act only while the bar
			// is visible.
			case -6:
				if (barvisible)
				{
					// Tells SearchForm to return to the map at the current posX/posY.
					cameFromMap=true;
					SearchForm sf=new SearchForm();
					Display.getDisplay(MapMidlet.instance).setCurrent(sf);
				}
				break;
				
			case Canvas.KEY_POUND:
			case -7:
				if (barvisible) 
				{
					Display.getDisplay(MapMidlet.instance).setCurrent(MainMenu.menuScreen);
				}
				break;
				
			case KEY_NUM2:
				scrollUp(128);
				break;
				
			case KEY_NUM8:
				scrollDown(128);
				break;
				
			case KEY_NUM4:
				scrollLeft(128);
				break;
				
			case KEY_NUM6:
				scrollRight(128);
				break;
				
			case KEY_NUM5:
				barvisible=!barvisible;
				repaint();
				break;
				
			default:
			switch (getGameAction(keyCode))
			{
				case UP:
				scrollUp(8);
				break;
				
				case DOWN:
				scrollDown(8);
				break;
				
				case LEFT:
				scrollLeft(8);
				break;
				
				case RIGHT:
				scrollRight(8);
				break;
				
				case FIRE:
				barvisible=!barvisible;
				repaint();
				break;
			}
		}
	}
	
	/**
	 * Evento keyRepeated, se produce al mantener la pulsacion
	 * en una tecla.
	 */
	
	protected void keyRepeated(int keyCode)
	{
		switch (getGameAction(keyCode))
		{
			case UP:
			scrollUp(8);
			break;
			
			case DOWN:
			scrollDown(8);
			break;
			
			case LEFT:
			scrollLeft(8);
			break;
			
			case RIGHT:
			scrollRight(8);
			break;
		}
	}
	
	/**
	 * Mover el mapa hacia arriba, se cargan las tiles
	 * del Canvas en el momento que sean necesario.
	 */
	
	private void scrollUp(int k)
	{
		if (posY>=1) //Margen superior
		{
			// Values below 0 are clamped to 0, so a scroll step never passes the top edge.
			posY=posY-k;
			
			if (posY<=-1) posY=0;
			
			//Coger tile siguiente, arriba
			
			curRow=posY/128+1;
			drawY=(curRow*128)-128-posY;
			// The tiles shift only when the view crosses into the next tile. A 128 px step always
			// crosses exactly one tile.
			if (lastRow-curRow==1) loadTopRow();
			repaint();
			// serviceRepaints forces the paint now, so held keys scroll without lag.
			serviceRepaints();
		}	
	}
	
	/**
	 * Mover el mapa hacia abajo.
	 */
	
	private void scrollDown(int k)
	{
		if (posY<=maxY-1) //Margen inferior
		{
			posY=posY+k;
			if (posY>=maxY+1) posY=maxY;
			curRow=posY/128+1;
			drawY=(curRow*128)-128-posY;
			if (curRow-lastRow==1) loadBottomRow();
			repaint();
			serviceRepaints();
		}
	}
	
	/**
	 * Mover el mapa hacia la izquierda.
	 */
	
	private void scrollLeft(int k)
	{
		if (posX>=1) //Margen izquierdo
		{
			posX=posX-k;
			if (posX<=-1) posX=0;
			curCol=posX/128+1;
			drawX=(curCol*128)-128-posX;
			if (lastCol-curCol==1) loadLeftColumn();
			repaint();
			serviceRepaints();
		}
	}
	
	/**
	 * Mover el mapa hacia la derecha.
	 */
	
	private void scrollRight(int k)
	{
		if (posX<=maxX-1) //Margen derecho
		{
			posX=posX+k;
			if (posX>=maxX+1) posX=maxX;
			curCol=posX/128+1;
			drawX=(curCol*128)-128-posX;
			if (curCol-lastCol==1) loadRightColumn();
			repaint();
			serviceRepaints();
		}
	}
	
	/**
	 * Este metodo desplaza las tiles del array segun la direccion
	 * en que se mueva el mapa, y carga las nuevas tiles segun
	 * la nueva posicion.
	 */
	
	private void loadTopRow()
	{
		//Desplazar las filas hacia abajo, descartando la ultima
		
		for (tileCol=0;tileCol<=cw-1;tileCol++)
		{
			// Copies from the bottom up so that each row is read before it is overwritten.
			for (tileRow=ch-1;tileRow>=1;tileRow--)
			{
				tile[tileRow][tileCol]=tile[tileRow-1][tileCol];
			}
		}
		
		try 
		{
			for (tileCol=0;tileCol<=cw-1;tileCol++)
			{
				row="0"+String.valueOf((curRow-1));
				row=row.substring(row.length()-2);
			
				col="0"+String.valueOf((curCol+tileCol-1));
				col=col.substring(col.length()-2);
				
				tile[0][tileCol]=Image.createImage("/callejero/mapa/"+row+"_"+col+".png");
			}
		}
		catch (IOException x) { System.err.println("No puedo leer los ficheros .png"); }
	}
	private void loadBottomRow()
	{
		for (tileCol=0;tileCol<=cw-1;tileCol++)
		{
			for (tileRow=0;tileRow<=ch-2;tileRow++)
			{
				tile[tileRow][tileCol]=tile[tileRow+1][tileCol];
			}
		}
		
		try 
		{
			for (tileCol=0;tileCol<=cw-1;tileCol++)
			{
				// Zero-based index of the new bottom row, which is 1-based curRow+ch-1 minus one.
				row="0"+String.valueOf((curRow+ch-2));
				row=row.substring(row.length()-2);
			
				col="0"+String.valueOf((curCol+tileCol-1));
				col=col.substring(col.length()-2);
				
				tile[ch-1][tileCol]=Image.createImage("/callejero/mapa/"+row+"_"+col+".png");
			}
		}
		catch (IOException x) { System.err.println("No puedo leer los ficheros .png"); }
	}
	
	private void loadLeftColumn()
	{
		for (tileCol=cw-1;tileCol>=1;tileCol--)
		{
			for (tileRow=0;tileRow<=ch-1;tileRow++)
			{
				tile[tileRow][tileCol]=tile[tileRow][tileCol-1];
			}
		}
		
		try 
		{
			for (tileRow=0;tileRow<=ch-1;tileRow++)
			{
				row="0"+String.valueOf((curRow+tileRow-1));
				row=row.substring(row.length()-2);
				
				col="0"+String.valueOf((curCol-1));
				col=col.substring(col.length()-2);
				tile[tileRow][0]=Image.createImage("/callejero/mapa/"+row+"_"+col+".png");
			}
		}
		catch (IOException x) { System.err.println("No puedo leer los ficheros .png"); }
	}
	private void loadRightColumn()
	{
		for (tileCol=0;tileCol<=cw-2;tileCol++)
		{
			for (tileRow=0;tileRow<=ch-1;tileRow++)
			{
				tile[tileRow][tileCol]=tile[tileRow][tileCol+1];
			}
		}
		
		try 
		{
			for (tileRow=0;tileRow<=ch-1;tileRow++)
			{
				row="0"+String.valueOf((curRow+tileRow-1));
				row=row.substring(row.length()-2);
				
				// Zero-based column of the new right edge, which is 1-based curCol+cw-1 minus one.
				col="0"+String.valueOf((curCol+cw-2));
				col=col.substring(col.length()-2);
				tile[tileRow][cw-1]=Image.createImage("/callejero/mapa/"+row+"_"+col+".png");
			}
		}
		catch (IOException x) { System.err.println("No puedo leer los ficheros .png"); }
	}
}
