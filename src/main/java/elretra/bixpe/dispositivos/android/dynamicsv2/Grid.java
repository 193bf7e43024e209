/*
 * Describes a grid of controls as rows of columns, with row and column counts and minimum and
 * maximum widths.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import java.util.Vector;

public class Grid
{
	public int 				NumFilas;
	public int 				NumColumnas;
	public Vector<GridFila> Filas;
	public int 				AnchoMin;
	public int 				AnchoMax;
}
