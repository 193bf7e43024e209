/*
 * Callbacks for a position search; LectorGPSAsincrono reports through them that the search
 * started, found a coordinate or was cancelled.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

public interface ICallbackObtenerPosicion
{
	public void ComenzandoBusqueda();
	public void ProgresoBusqueda();
	public void BusquedaFinalizada(CCoordenada coordenada);
	public void BusquedaCancelada();
}
