package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.location.Location;

import java.util.Date;
import java.util.TimeZone;

////////////////////////////////////////////////////////////////////////
// Posición del dispositivo con los datos que la acompañan en los
// mensajes de posición. La fecha se guarda en hora GMT.
////////////////////////////////////////////////////////////////////////
public class CPosicion
{
	public double  Latitud;
	public double  Longitud;
	public float   Precision;
	public float   Velocidad;
	public Date    Fecha = Utiles.ObtenerFechaGMT();
	public ETipoPosicion TipoPosicion = ETipoPosicion.GPS;
	public int     EstadoBateria;
	public int     NivelGSM;
	public boolean Manual;
	public boolean DispositivoIdle;
	public boolean Forzada;

	///////////////////////////////////////////////////////////////////
	// Actualiza la posición con una localización. La fecha es la de la
	// localización más los minutos de ajuste de la configuración.
	///////////////////////////////////////////////////////////////////
	public void Actualizar(Location p_Location, int p_NumMinutosAjuste, ETipoPosicion p_TipoPosicion, int p_NivelBateria, int p_NivelGSM,
			boolean p_Manual, long p_Tiempo, boolean p_DispositivoIdle, boolean p_Forzada)
	{
		Latitud = p_Location.getLatitude();
		Longitud = p_Location.getLongitude();
		Precision = p_Location.getAccuracy();
		Velocidad = p_Location.getSpeed();
		TipoPosicion = p_TipoPosicion;
		EstadoBateria = p_NivelBateria;
		NivelGSM = p_NivelGSM;
		Manual = p_Manual;
		DispositivoIdle = p_DispositivoIdle;
		Forzada = p_Forzada;

		long l_Tiempo = p_Tiempo + (p_NumMinutosAjuste * 60L * 1000L);
		Fecha = new Date(l_Tiempo - TimeZone.getDefault().getOffset(l_Tiempo));
	}

	public String toJSON()
	{
		return "{\"Latitud\":\"" + String.valueOf(Latitud) + "\"" +
				",\"Longitud\":\"" + String.valueOf(Longitud) + "\"" +
				",\"Fecha\":\"" + Utiles.ObtenerFechaEnCadena(Fecha, "yyyy/MM/dd HH:mm:ss") + "\"" +
				",\"Tipo\":\"" + TipoPosicion.name() + "\"" +
				",\"Precision\":\"" + String.valueOf(Precision) + "\"" +
				",\"Velocidad\":\"" + String.valueOf(Velocidad) + "\"" +
				",\"NivelBateria\":\"" + String.valueOf(EstadoBateria) + "\"" +
				",\"NivelCobertura\":\"" + String.valueOf(NivelGSM) + "\"" +
				",\"Manual\":\"" + (Manual ? "SI" : "NO") + "\"" +
				",\"Idle\":\"" + (DispositivoIdle ? "SI" : "NO") + "\"" +
				",\"Forzada\":\"" + (Forzada ? "SI" : "NO") + "\"}";
	}
}
