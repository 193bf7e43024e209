package elretra.bixpe.dispositivos.android.dynamicsv2;

////////////////////////////////////////////////////////////////////////
// Clase que engloba las coordenadas y que nos permite almacenar las ultimas
// Coordenadas almacenadas-
////////////////////////////////////////////////////////////////////////
public class CCoordenada 
{
	// ****
	public double  Latitud;
	public double  Longitud;
	/**
	 * Public fields with no checks. Fijada starts false and both coordinates start at 0.0 until
	 * assigned.
	 */
	public boolean Fijada;
}
