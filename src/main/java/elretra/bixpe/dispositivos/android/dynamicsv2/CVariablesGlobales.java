package elretra.bixpe.dispositivos.android.dynamicsv2;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////
// Variables globales de la aplicación. Única: la inicializa BixpeService
// al arrancar y la comparten pantallas, tareas y cliente.
////////////////////////////////////////////////////////////////////////
public class CVariablesGlobales
{
	public static final String VERSION         = BuildConfig.VERSION_NAME;
	public static final String NOMBRE_PRODUCTO = "BIXPE DYNAMICS";
	public static final String PAQUETE         = BuildConfig.APPLICATION_ID;

	private static CVariablesGlobales m_VariablesGlobales = null;

	public BixpeService BService;
	public BixpeDB      DB;
	public Estado       Estado;
	public ClienteTCP   ClienteTCP;

	public boolean Registrado = false;
	public boolean TerminandoAplicacion = false;
	public boolean DescargandoPlantillas = false;
	public boolean PlantillasCargadas = false;
	public int     ErrorRegistro = Constantes.CORRECTO;

	public CPosicion UltimaPosicion;
	public Date      FechaUltimoEnvio;

	public Vector<Plantilla>  Plantillas;
	public ArrayList<String>  ListaFicherosFotosSubplantillas = new ArrayList<String>();
	public ArrayList<String>  ListaFicherosTrazosSubplantillas = new ArrayList<String>();
	public String FicheroFirmaEnProceso = "";
	public String FicheroFirmaEnProcesoSubformulario = "";
	public String PrefijoPlantillaPrincipal = "";

	// Posición fijada en el formulario activo
	private CPosicion m_UltimaPosicionEnFormulario;

	private CVariablesGlobales()
	{
	}

	public static synchronized CVariablesGlobales getInstance()
	{
		if (m_VariablesGlobales == null)
			m_VariablesGlobales = new CVariablesGlobales();

		return m_VariablesGlobales;
	}

	///////////////////////////////////////////////////////////////////
	// Enlaza el servicio con la base de datos, el estado y el cliente.
	// Los vuelve a crear si BixpeService.Parar los anuló.
	///////////////////////////////////////////////////////////////////
	public static synchronized CVariablesGlobales getInstanceWithInit(BixpeService p_BixpeService)
	{
		CVariablesGlobales l_VariablesGlobales = getInstance();

		if ((l_VariablesGlobales.BService != p_BixpeService) || (l_VariablesGlobales.Estado == null))
			l_VariablesGlobales.Estado = new Estado(p_BixpeService);

		l_VariablesGlobales.BService = p_BixpeService;
		l_VariablesGlobales.TerminandoAplicacion = false;

		if (l_VariablesGlobales.DB == null)
			l_VariablesGlobales.DB = new BixpeDB(p_BixpeService);
		l_VariablesGlobales.DB.EstablecerBixpeService(p_BixpeService);

		if (l_VariablesGlobales.ClienteTCP == null)
			l_VariablesGlobales.ClienteTCP = new ClienteTCP();

		return l_VariablesGlobales;
	}

	// Posición del formulario activo o, si no la tiene, la última leída
	public CPosicion UltimaPosicionEnFormulario()
	{
		return (m_UltimaPosicionEnFormulario != null) ? m_UltimaPosicionEnFormulario : UltimaPosicion;
	}

	public void UltimaPosicionEnFormulario_Poner(CPosicion p_Posicion)
	{
		m_UltimaPosicionEnFormulario = p_Posicion;
	}

	public void UltimaPosicionEnFormulario_PonerAnull()
	{
		m_UltimaPosicionEnFormulario = null;
	}
}
