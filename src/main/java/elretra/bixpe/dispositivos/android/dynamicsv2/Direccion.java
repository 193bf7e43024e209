package elretra.bixpe.dispositivos.android.dynamicsv2;

////////////////////////////////////////////////////////////////////////
// Dirección postal obtenida por geocodificación inversa
////////////////////////////////////////////////////////////////////////
public class Direccion
{
	public String Calle;
	public String Poblacion;
	public String Provincia;
	public String CP;
	public String Pais;
}
