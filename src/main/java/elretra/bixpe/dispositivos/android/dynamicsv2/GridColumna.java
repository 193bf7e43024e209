/*
 * One grid cell: the control it holds and how many columns it spans.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

public class GridColumna
{
	public DynamicsBase 	Control;
	public int 				ColSpan;
}
