/*
 * One grid row, holding its cells in order as GridColumna entries.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import java.util.Vector;

public class GridFila
{
	public Vector<GridColumna> Columnas;
}
