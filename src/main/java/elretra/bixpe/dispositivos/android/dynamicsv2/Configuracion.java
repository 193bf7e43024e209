package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.content.SharedPreferences;

////////////////////////////////////////////////////////////////////////
// Configuración del dispositivo. Única en la aplicación: la rellena el
// registro y los comandos remotos y la guarda BixpeDB.
////////////////////////////////////////////////////////////////////////
public class Configuracion
{
	// Dirección de registro por defecto; el ajuste bixpe.url la cambia
	public static final String URL_REGISTRO = "https://registro.bixpe.example/Dynamics/Servicio";

	private static Configuracion m_Configuracion = null;

	private String m_Id = "";

	public String  Url = System.getProperty("bixpe.url", URL_REGISTRO);
	public String  UrlEnvioFicheros = "";
	public String  Password = "";
	public int     SegundosGPS = 60;
	public int     SegundosEnvio = 60;
	public boolean PosibleCerrar = true;
	public int     PrecisionGPS = 0;
	public boolean RestringirHorario = false;
	public String  HoraInicio = "";
	public String  HoraFin = "";
	public boolean PantallaSinDatos = false;
	public boolean Log = false;
	public boolean ActivarGPSRemotamente = false;
	public int     NumMinutosAjuste = 0;
	public EMetodoLocalizacion MetodoLocalizacion = EMetodoLocalizacion.AMBOS;
	public int     NumeroValidasGPSAntesFijar = 0;
	public int     PrecisionCelda = 0;
	public boolean MostrarSoloPantallaEstado = false;
	public boolean ActivarWifiAutomaticamente = false;
	public boolean MostrarBotonConfigurar = false;
	public boolean EnviarContinuoWifi = false;
	public boolean LocalizarDispositivo = false;
	public boolean JornadaActiva = false;
	public boolean PrimeraVez = true;

	private Configuracion()
	{
	}

	public static synchronized Configuracion getInstance()
	{
		if (m_Configuracion == null)
			m_Configuracion = new Configuracion();

		return m_Configuracion;
	}

	// Identificador del dispositivo en Bixpe; vacío si no está registrado
	public String Id()
	{
		return m_Id;
	}

	// Guarda el identificador donde lo lee BixpeIdProvider
	public void SetIdBixpe(String p_Id, Context p_Context)
	{
		m_Id = (p_Id == null) ? "" : p_Id;

		SharedPreferences.Editor editor = p_Context.getSharedPreferences("BIXPE_INTERNAL_ID", Context.MODE_PRIVATE).edit();
		if (m_Id.length() > 0)
			editor.putString("ID", m_Id);
		else
			editor.remove("ID");
		editor.commit();
	}
}
