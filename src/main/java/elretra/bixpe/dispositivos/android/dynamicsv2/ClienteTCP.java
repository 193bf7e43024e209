/*
 * Sends this device's queued messages and photo files to the configured server over HTTP, and
 * turns each server reply into remote commands that rewrite shared settings. The usual path is
 * EnviarInformacion → Enviar → EnviarLinea for each queued message → ProcesarRespuesta →
 * ProcesarComandosRemotos, followed by MandarPrimerFicheroPendiente → EnviarFicheroHTTP for
 * pending photos. Other requests go out through the same POST format: templates, reverse
 * geocoding, contract signing and status, device name, and configuration. All state is shared
 * through the Configuracion and CVariablesGlobales singletons (DB, BService, FechaUltimoEnvio,
 * DescargandoPlantillas), so whatever a reply changes is visible to the rest of the app.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ClienteTCP
{
	/**
	 * Set to true only while EnviarInformacion runs Enviar, so that an overlapping call skips the
	 * send instead of running a second drain.
	 */
	public boolean		m_EnviandoInformacion=false;
	/**
	 * Both singletons are shared with the rest of the app, so remote commands that change these
	 * objects affect every other reader right away.
	 */
	Configuracion		m_Configuracion = Configuracion.getInstance();
	CVariablesGlobales	VariablesGlobales = CVariablesGlobales.getInstance();
	/**
	 * Counts calls to EnviarInformacion since the last completed send; once it passes 5, the busy
	 * flag is cleared.
	 */
	public int m_numIntentosEnvio;

	public ClienteTCP()
	{
	}

    /**
     * Returns the text between "Variable=" and the next ';' in Response, e.g.
     * "A=1;SEGUNDOSGPS=30;" with "SEGUNDOSGPS" gives "30". Matching is by first plain-substring
     * occurrence. An empty result means missing, unterminated or "KEY=;" alike, and callers treat
     * all three as absent.
     */
    private String ObtenerValor(String Variable,String Response)
	{
		String sVariable = Variable + "=";
		int posInicial = Response.indexOf(sVariable);
		if (posInicial == -1) return "";

		int posFinal = Response.indexOf(";",posInicial);
		if (posFinal == -1) return "";

		int posValor = posInicial + sVariable.length();

		String Valor = Response.substring(posValor, posFinal);

		return Valor;
	}

    /**
     * Checks each known key on its own, so one reply may carry any mix of commands. Settings
     * change in memory first and are saved once near the end; database actions run as soon as
     * their key is found. A non-numeric value for a numeric key throws, and the exception reaches
     * the caller. Returns CORRECTO unless the text is empty.
     */
    private int ProcesarComandosRemotos(String Response)
    {
    	int Resultado = Constantes.ERROR_NODEFINIDO;
    	if (Response.length()==0) return Constantes.ERROR_CONTENIDO_VACIO;

    	// Three flags defer the save, the locator restart and the send-timer restart until every
    	// key has been read.
    	boolean Guardar = false;
    	boolean ReiniciarLocalizador=false;
		boolean cambioSegundosEnvio=false;

    	// Sets only ReiniciarLocalizador, not Guardar. The new value is written to the database
    	// only if another key in the same reply sets Guardar.
    	String temp = ObtenerValor("SEGUNDOSGPS",Response);
		if (temp.length() > 0)
		{
			m_Configuracion.SegundosGPS = Integer.parseInt(temp);
			ReiniciarLocalizador=true;
		}

		// Besides saving, this flag restarts the send timer after the save so the new interval
		// takes effect.
		temp = ObtenerValor("SEGUNDOSENVIO",Response);
		if (temp.length() > 0)
		{
			m_Configuracion.SegundosEnvio = Integer.parseInt(temp);
			Guardar=true;
			cambioSegundosEnvio=true;
		}

		temp = ObtenerValor("ID",Response);
		if (temp.length() > 0)
		{
			m_Configuracion.SetIdBixpe(temp,VariablesGlobales.BService.getApplicationContext());
			Guardar=true;
		}

		temp = ObtenerValor("PASSWORD",Response);
		if (temp.length() > 0)
		{
			m_Configuracion.Password = temp;
			Guardar=true;
		}

		temp = ObtenerValor("URL",Response);
		if (temp.length() > 0)
		{
			m_Configuracion.Url = temp;
			Guardar=true;
		}

		temp = ObtenerValor("URLENVIOFICHEROS",Response);
		if (temp.length() > 0)
		{
			m_Configuracion.UrlEnvioFicheros = temp;
			Guardar=true;
		}

		temp = ObtenerValor("PRECISIONGPS",Response);
		if (temp.length() > 0)
		{
			m_Configuracion.PrecisionGPS = Integer.parseInt(temp);
			Guardar=true;
		}

		temp = ObtenerValor("POSIBLECERRAR",Response);
		if (temp.length() > 0)
		{
			// For this and the other flag keys, "1" in any case means true and any other non-empty
			// value means false.
			m_Configuracion.PosibleCerrar = temp.equalsIgnoreCase("1");
			Guardar=true;
		}

		temp = ObtenerValor("PANTALLASINDATOS",Response);
		if (temp.length() > 0)
		{
			m_Configuracion.PantallaSinDatos = temp.equalsIgnoreCase("1");
			Guardar=true;
		}

		temp = ObtenerValor("RESTRINGIRHORARIO",Response);
    	if (temp.length() > 0)
		{
			m_Configuracion.RestringirHorario = temp.equalsIgnoreCase("1");
			Guardar=true;
		}

		temp = ObtenerValor("HORAINICIO",Response);
    	if (temp.length() > 0)
		{
			m_Configuracion.HoraInicio = temp;
			Guardar=true;
		}

		temp = ObtenerValor("HORAFIN",Response);
    	if (temp.length() > 0)
		{
			m_Configuracion.HoraFin = temp;
			Guardar=true;
		}

		temp = ObtenerValor("LOG",Response);
    	if (temp.length() > 0)
		{
			m_Configuracion.Log = temp.equalsIgnoreCase("1");
			Guardar=true;
		}

		temp = ObtenerValor("ACTIVARGPSREMOTO",Response);
    	if (temp.length() > 0)
		{
			m_Configuracion.ActivarGPSRemotamente = temp.equalsIgnoreCase("1");
			Guardar=true;
		}

		temp = ObtenerValor("NUMMINUTOSAJUSTE",Response);
    	if (temp.length() > 0)
		{
			m_Configuracion.NumMinutosAjuste = Integer.parseInt(temp);
			Guardar=true;
		}

		// An unrecognised method name leaves MetodoLocalizacion unchanged but still triggers the
		// save.
		temp = ObtenerValor("METODOLOCALIZACION",Response);
    	if (temp.length() > 0)
		{
			if (temp.equalsIgnoreCase("GPS"))
				m_Configuracion.MetodoLocalizacion = EMetodoLocalizacion.SOLO_GPS;
			else if (temp.equalsIgnoreCase("NETWORK"))
				m_Configuracion.MetodoLocalizacion = EMetodoLocalizacion.SOLO_CELDA;
			else if (temp.equalsIgnoreCase("AMBOS"))
				m_Configuracion.MetodoLocalizacion = EMetodoLocalizacion.AMBOS;

			Guardar=true;
		}

		temp = ObtenerValor("NUMVALIDASGPSANTESFIJAR",Response);
    	if (temp.length() > 0)
		{
			m_Configuracion.NumeroValidasGPSAntesFijar = Integer.parseInt(temp);
			Guardar=true;
		}

    	temp = ObtenerValor("PRECISIONCELDA",Response);
    	if (temp.length() > 0)
    	{
    		m_Configuracion.PrecisionCelda = Integer.parseInt(temp);
    		Guardar=true;
    	}

		temp = ObtenerValor("MOSTRARSOLOPANTALLAESTADO",Response);
    	if (temp.length() > 0)
		{
			m_Configuracion.MostrarSoloPantallaEstado = temp.equalsIgnoreCase("1");
			Guardar=true;
		}

		temp = ObtenerValor("ACTIVARWIFI",Response);
    	if (temp.length() > 0)
		{
			m_Configuracion.ActivarWifiAutomaticamente = temp.equalsIgnoreCase("1");
			Guardar=true;
		}

		temp = ObtenerValor("MOSTRARBOTONCONFIGURAR",Response);
    	if (temp.length() > 0)
		{
			m_Configuracion.MostrarBotonConfigurar = temp.equalsIgnoreCase("1");
			Guardar=true;
		}

    	// The database actions from here to DESACTIVAR do not set Guardar; they act on stored
    	// data, not on configuration.
    	temp = ObtenerValor("REENVIARFICHEROSERRONEOS",Response);
    	if (temp.length() > 0)
    	{
    		if (temp.equalsIgnoreCase("1")) VariablesGlobales.DB.ReenviarFicherosErroneos();
    	}

    	temp = ObtenerValor("ANULARFICHERO",Response);
    	if (temp.length() > 0)
    	{
    		VariablesGlobales.DB.AnularFichero(temp);
    	}

    	temp = ObtenerValor("ENVIARBBDDSERVER",Response);
    	if (temp.length() > 0)
    	{
    		EnviarBBDDAServer();
    	}

    	temp = ObtenerValor("COPIAR_BD_SD", Response);
    	if (temp.length() > 0)
    	{
    		backupDatabase();
    	}

    	temp = ObtenerValor("BORRARXMENSAJESPENDIENTES",Response);
    	if (temp.length() > 0)
    	{
    		// Unlike the other numeric keys, a bad count here is swallowed, so the rest of the
    		// reply is still processed.
    		try
    		{
    			VariablesGlobales.DB.BorrarXMensajesPendientes(Integer.parseInt(temp));
    		}
    		catch (Exception Ex) {}
    	}

    	temp = ObtenerValor("REENVIARMENSAJESPENDIENTES",Response);
    	if (temp.length() > 0)
    	{
    		VariablesGlobales.DB.ReenviarMensajesPendientes();
    	}

    	boolean Salir = false;
    	// Deactivation happens only when the value equals the current password. It clears the ID
    	// and password, and the app then exits below.
    	temp = ObtenerValor("DESACTIVAR",Response);
		if ( (temp.length() > 0) && (temp.equals(m_Configuracion.Password)) )
		{
			m_Configuracion.SetIdBixpe("",VariablesGlobales.BService.getApplicationContext());
			m_Configuracion.Password="";
			Salir = true;
			Guardar = true;
		}

    	temp = ObtenerValor("LOCALIZAR",Response);
		if (temp.length() > 0) {
			// LOCALIZAR is also written to a separate "LOCALIZACION" preferences file under
			// "ACTIVADA", in addition to the configuration.
			VariablesGlobales.BService.getSharedPreferences("LOCALIZACION", Context.MODE_PRIVATE).edit().putString("ACTIVADA", temp).commit();
			m_Configuracion.LocalizarDispositivo = temp.equals("1");
			Guardar = true;
			ReiniciarLocalizador = true;
		}

		temp = ObtenerValor("NOMBRE_DISPOSITIVO",Response);
		if (temp.length() > 0) {

			// The device name goes to the default shared preferences only, so it does not trigger
			// a configuration save.
			SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(VariablesGlobales.BService.getApplicationContext());
			SharedPreferences.Editor editor = sh.edit();
			editor.putString("NOMBRE_DISPOSITIVO",temp);
			editor.commit();
		}

		temp = ObtenerValor("BORRAR_VALOR_TABLA",Response);
		if (temp.length() > 0){
			// Expects "table|id", e.g. "T|12" marks row 12 of table T as processed. A value with
			// no '|' throws on the second nextToken, and a non-numeric id throws in parseInt.
			StringTokenizer tk = new StringTokenizer(temp, "|");
			String table = tk.nextToken();
			String idEntry = tk.nextToken();
			VariablesGlobales.DB.ValorTabla_MarcarProcesado(table, Integer.parseInt(idEntry));
		}


		// A single save covers every changed setting, and it also clears PrimeraVez.
		if (Guardar)
		{
    		m_Configuracion.PrimeraVez = false;
    		VariablesGlobales.DB.GrabarConfiguracion();
    	}

		// Runs after the save, so the stored configuration already holds the new GPS values.
		if (ReiniciarLocalizador)
		{
			VariablesGlobales.BService.ReiniciarLocalizacion();
		}

		if(cambioSegundosEnvio && VariablesGlobales.BService!=null){
			VariablesGlobales.BService.IniciarRelojEnvio();
		}

		// After deactivation the service is closed and the process ends, so the caller never
		// receives a result.
		if (Salir)
		{
			if (VariablesGlobales.BService!=null)
			{
				VariablesGlobales.BService.CerrarServicio();
			}

			System.exit(0);
		}

		Resultado = Constantes.CORRECTO;
    	return Resultado;
    }

    /**
     * Reads the whole database file into memory and posts it through EnviarFicheroHTTP under a
     * name with a date suffix. The length is cast to int and read in a single call. All errors are
     * printed or swallowed.
     */
    private void EnviarBBDDAServer() {

    	try {
	    	String DATABASEPATH="/data/data/" + CVariablesGlobales.PAQUETE + "/databases/bixpeDynamics.db";
        	File f = new File(DATABASEPATH);
        	int size = (int)f.length();
        	byte[] bArray = new byte[size];
        	try
        	{
        	    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
        	    bis.read(bArray, 0, bArray.length);
        	    bis.close();

        	    // A successful upload also raises the sent-images counter, because
        	    // EnviarFicheroHTTP does that for every file.
        	    EnviarFicheroHTTP("bixpeDynamics.db_" + Utiles.ObtenerFechaEnCadena(new Date()),bArray);
        	}
        	catch(FileNotFoundException ex)
        	{
            	ex.printStackTrace();
        	}
        	catch(IOException ex)
        	{
            	ex.printStackTrace();
        	}
    	} catch (Exception Ex) {}
	}

	/**
	 * Copies the app database to the root of external storage as debug_<device name>.sqlite, or
	 * debug_<package>.sqlite if the name lookup throws. Nothing happens when storage is not
	 * writable or the database does not exist, and errors are only logged.
	 */
	private void backupDatabase() {

		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			String PACKAGE_NAME = CVariablesGlobales.PAQUETE;
			if (sd.canWrite()) {
				// The path is resolved under Environment.getDataDirectory(); File collapses the
				// doubled separators.
				String currentDBPath = String.format("//data//%s//databases//%s", PACKAGE_NAME, "bixpeDynamics.db");
				String backupDBPath=null;
				try {
					backupDBPath = String.format("debug_%s.sqlite", Utiles.ObtenerNombreDispositivo(VariablesGlobales.BService.getApplicationContext()));
				} catch (Exception e) {
					backupDBPath = String.format("debug_%s.sqlite", PACKAGE_NAME );
				}

				File dataDB = new File(data,currentDBPath);

				File backupDB = new File(sd,backupDBPath);

				if (dataDB.exists()) {
					// Try-with-resources closes both channels even when the transfer throws.
					// transferFrom copies src.size() bytes starting at position 0.
					try (FileChannel src = new FileInputStream(dataDB).getChannel();
							FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
						dst.transferFrom(src, 0, src.size());
					}
				}
			}
		} catch (Exception e) {

			Utiles.GrabarLog("Error copiando la base de datos: " + e.getMessage());
		}
	}

	/**
	 * Steps run in order, and later steps overwrite Resultado: the installation-response text,
	 * then the NOMBRE_DISPOSITIVO or CONTRATO check, then any attached remote command. E.g. a
	 * CONTRATO reply with Resultado true gives RESPUESTA_TRUE, but an attached command replaces
	 * that with the command's result. Any exception, including one thrown by a command, yields
	 * ERROR_NODEFINIDO.
	 */
	private int ProcesarRespuesta(HttpResponse resp)
	{
		int Resultado = Constantes.CORRECTO;
		try{
			BixpeResponse r = new BixpeResponse(resp);
			if (r.Operacion.equals("OBTENERINSTALACIONAUTORIZADA_RESPONSE"))
			{
				Resultado = ProcesarComandosRemotos(r.Texto);
			}

			if (r.Operacion.contains("NOMBRE_DISPOSITIVO")){
				// A null ComandoRemoto throws here, and the catch turns that into
				// ERROR_NODEFINIDO.
				Resultado = ProcesarComandosRemotos(r.ComandoRemoto.Texto);
			}
			else if (r.Operacion.contains("CONTRATO"))
			{
				if (r.Resultado)
				{
					Resultado=Constantes.RESPUESTA_TRUE;
				}
				else {
					Resultado=Constantes.RESPUESTA_FALSE;
				}
			}

			if (r.ComandoRemoto!=null)
			{
				Resultado = ProcesarComandosRemotos(r.ComandoRemoto.Texto);

				// The server is told a command was applied only when it processed fully. That
				// sends a nested request through EnviarLinea, whose reply is processed in turn.
				if(Resultado == Constantes.CORRECTO) {
					ConfirmarComandoRemoto(r.ComandoRemoto.Id);
				}
			}

		}
		catch (Exception Ex)
		{
			Resultado = Constantes.ERROR_NODEFINIDO;
			Utiles.GrabarLog("Excepcion procesando respuesta. ex: " + Ex.getMessage());
		}

		return Resultado;
		}

	/**
	 * Builds an address from the CALLE, POBLACION, PROVINCIA, CP and PAIS keys of the reply text,
	 * each passed through Utiles.Decode. Returns null when the server reports failure or parsing
	 * throws.
	 */
	private Direccion ProcesarRespuestaIGeocoding(HttpResponse resp)
	{
		Direccion d=null;
		try{
			BixpeResponse r = new BixpeResponse(resp);
			if (r.Resultado)
			{
				d = new Direccion();
				d.Calle = Utiles.Decode(ObtenerValor("CALLE",r.Texto));
				d.Poblacion = Utiles.Decode(ObtenerValor("POBLACION",r.Texto));
				d.Provincia = Utiles.Decode(ObtenerValor("PROVINCIA",r.Texto));
				d.CP = Utiles.Decode(ObtenerValor("CP",r.Texto));
				d.Pais = Utiles.Decode(ObtenerValor("PAIS",r.Texto));
			}
		}
		catch (Exception Ex)
		{
			Utiles.GrabarLog("Excepcion procesando respuesta igeocoding. ex: " + Ex.getMessage());
		}

		return d;
		}

	/**
	 * Posts the bytes as the raw request body, with the file name, device ID and MD5 in headers.
	 * Success needs both HTTP 200 and a body containing "IMPORTACION OK". Any exception before the
	 * reply is read returns false.
	 */
	private boolean EnviarFicheroHTTP(String Fichero, byte[] bArray)
	{
		boolean Ok = false;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;

		try
		{
		  	int serverResponseCode = 0;

			// The header value is the byte count as decimal text, e.g. 2048 bytes gives "2048".
			Integer EnteroSize = bArray.length;
			String Size = EnteroSize.toString();
			String url = m_Configuracion.UrlEnvioFicheros;

			String Md5 =Utiles.CalcularMD5(bArray);
			// An empty checksum stops the upload before any connection is opened.
			if (Md5.length() <= 0) return false;

			URL urlc = new URL(url);
			conn = (HttpURLConnection) urlc.openConnection();

			conn.setDoInput(true); // Allow Inputs
			conn.setDoOutput(true); // Allow Outputs
			conn.setUseCaches(false); // Don't use a Cached Copy
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// The same content type is sent for every upload, including the database dump.
			conn.setRequestProperty("Content-Type", "image/jpeg");

			conn.setRequestProperty("Content-Length", Size);

			conn.setRequestProperty("Fichero",Fichero);
			conn.setRequestProperty("IdDispositivo",m_Configuracion.Id());
			conn.setRequestProperty("Sistema","DYNAMICS");
			conn.setRequestProperty("MD5",Md5);

			dos = new DataOutputStream( conn.getOutputStream() );
			dos.write(bArray);

			dos.flush();

			serverResponseCode = conn.getResponseCode();
			if (serverResponseCode==200)
				Ok=true;
			else
				Ok=false;
		}
		catch (Exception ex)
		{
			return false;
		}

		try{
			String respuesta = "";
			if (Ok)
			{
				DataInputStream is = new DataInputStream(conn.getInputStream());
				int ch;

		   		// Each byte is appended as one char, so the body is read as single-byte text.
		   		while ((ch = is.read()) != -1)
			   		respuesta = respuesta + (char)ch;

				if (respuesta.indexOf("IMPORTACION OK") >= 0)
					Ok = true;
				else
					Ok = false;
			}

			try
			{
				// Successful uploads raise the sent-images counter; a failure there does not
				// change the returned result.
				if (Ok)
				{
					Utiles.GrabarLog("Incrementando numero imagenes enviadas.Fichero: " + Fichero);
					VariablesGlobales.DB.IncrementarNumeroImagenesEnviadas();
				}
			}
			catch (Exception Ex) {}
		}catch (Exception ex)
		{
			return Ok;
		}

		try{
			dos.close();
		}catch (Exception ex)
		{
		}

		return Ok;
	}

	/**
	 * Posts one JSON line as form field Datos with the device ID, using 10-second connect and read
	 * timeouts. A 200 reply is handed to ProcesarRespuesta, so the result may come from remote
	 * commands. Other statuses give ERROR_SERVIDOR, no connectivity gives ERROR_NOHAYINTERNET, and
	 * exceptions keep ERROR_NODEFINIDO.
	 */
	public int EnviarLinea(String Linea)
	{
		int Resultado=Constantes.ERROR_NODEFINIDO;
		Log.i("BIXPETCP","Enviando linea a server");
		try
		{
			if (!Utiles.HayInternet()) Resultado=Constantes.ERROR_NOHAYINTERNET;
			else
			{
				String xDatos = "";
				HttpClient httpclient;
				HttpResponse response;
				String MyUrl = m_Configuracion.Url;
				// The line is percent-encoded here, and UrlEncodedFormEntity encodes it again when
				// the form body is built.
				xDatos = URLEncoder.encode(Linea,"UTF-8");
				// An empty encoded line sends nothing and leaves ERROR_NODEFINIDO.
				if (xDatos.length() > 0)
				{
					HttpPost httppost = new HttpPost(MyUrl);

					//Timeout
					HttpParams httpParameters = new BasicHttpParams();
					int timeoutConnection = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

					httpclient = new DefaultHttpClient(httpParameters);

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

					// Content-Type travels as a form field, not as an HTTP header.
					nameValuePairs.add(new BasicNameValuePair("Content-Type", "text/json"));
				    nameValuePairs.add(new BasicNameValuePair("Datos", xDatos));
				    nameValuePairs.add(new BasicNameValuePair("IdDispositivo", m_Configuracion.Id()));
				    nameValuePairs.add(new BasicNameValuePair("Sistema","DYNAMICS"));
				    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					response = httpclient.execute(httppost);

					if (response.getStatusLine().getStatusCode() == 200)
					{
						// The existing Date is updated in place, so anything holding that
						// reference sees the new time.
						if (VariablesGlobales.FechaUltimoEnvio == null)
							VariablesGlobales.FechaUltimoEnvio = new Date();
						else
							VariablesGlobales.FechaUltimoEnvio.setTime(System.currentTimeMillis());

						Utiles.GrabarLog("Dato enviado OK." );
						Resultado = ProcesarRespuesta(response);
						Utiles.GrabarLog("Procesando respuesta" );
					}
					else
					{
						Utiles.GrabarLog("Dato no enviado. Codigo: " + String.valueOf(response.getStatusLine().getStatusCode()));
						Resultado = Constantes.ERROR_SERVIDOR;
					}
				}
			}
		}
		catch (Exception e)
		{
			Utiles.GrabarLog("Ex enviar linea:" + e.getMessage());
		}

		return Resultado;
	}

	/**
	 * Runs on a new thread and discards the result; any commands in the reply are still applied
	 * through EnviarLinea.
	 */
	public void Enviar_ObtenerNombreDispositivo(){

		final String jsonLine = Utiles.ObtenerCabeceraJSON(Constantes.OPERACION_OBTENER_NOMBRE_DISPOSITIVO, "", false) +
				Utiles.ObtenerFinRootJSON();

		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					EnviarLinea(jsonLine);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();

	}

	public int ConfirmarComandoRemoto(int Id)
	{
		// The command Id travels as the header parameter, e.g. Id 7 becomes "7".
		String jsonLine = Utiles.ObtenerCabeceraJSON(Constantes.OPERACION_CONFIRMAR_COMANDO, String.valueOf(Id), false);
		jsonLine += Utiles.ObtenerFinRootJSON();

		return EnviarLinea(jsonLine);
	}

	public int SolicitarConfiguracion(String IdUsuario)
	{
		String jsonLine = Utiles.ObtenerCabeceraJSON(Constantes.OPERACION_OBTENERINSTALACIONESAUTORIZADA, IdUsuario, false);
		jsonLine += Utiles.ObtenerFinRootJSON();

		return EnviarLinea(jsonLine);
	}

	public int SolicitarConfiguracionPorPassword(String Password,String NombreTelefono,String NumeroTelefono)
	{
		// Parameters are joined into the JSON text by concatenation, with no escaping.
		String parametros = "{\"Password\":\"" + Password + "\",\"NombreTelefono\":\"" + NombreTelefono + "\",\"NumeroTelefono\":\"" + NumeroTelefono + "\"}";

		String jsonLine = Utiles.ObtenerCabeceraJSON(Constantes.OPERACION_OBTENERINSTALACIONESAUTORIZADAPASSWORD, parametros, false);
		jsonLine += Utiles.ObtenerFinRootJSON();
		return EnviarLinea(jsonLine);
	}

	/**
	 * Downloads the templates, joins the reply into one line, parses it, stores the raw text and
	 * records the date. DescargandoPlantillas stays true during the download and is cleared on
	 * every path. A parse that returns false leaves ERROR_NODEFINIDO.
	 */
	public int CargarPlantillas()
	{
		String Error = "";
		Log.i("BIXPETCP","Cargando plantillas");

		int Resultado=Constantes.ERROR_NODEFINIDO;
		if (!Utiles.HayInternet()) Resultado=Constantes.ERROR_NOHAYINTERNET;
		else
		{
			// An empty device ID means the device is not registered, so no request is made.
			if (m_Configuracion.Id().length()==0) Resultado=Constantes.ERROR_DISPOSITIVONOREGISTRADO;
			else
			{
				try
				{
					String xDatos = "";
					HttpClient httpclient;
					HttpResponse response;
					String MyUrl = m_Configuracion.Url;

					VariablesGlobales.DescargandoPlantillas = true;

					String jsonLine = Utiles.ObtenerCabeceraJSON(Constantes.OPERACION_OBTENERPLANTILLAS, "", false);
					jsonLine += Utiles.ObtenerFinRootJSON();

					xDatos = URLEncoder.encode(jsonLine,"UTF-8");
					if (xDatos.length() > 0) {

						HttpPost httppost = new HttpPost(MyUrl);

						//Timeout
						HttpParams httpParameters = new BasicHttpParams();
						int timeoutConnection = 10000;
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
						int timeoutSocket = 10000;
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

						httpclient = new DefaultHttpClient(httpParameters);

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								2);

						nameValuePairs.add(new BasicNameValuePair(
								"Content-Type", "text/json"));
						nameValuePairs.add(new BasicNameValuePair("Datos",
								xDatos));
						nameValuePairs.add(new BasicNameValuePair("IdDispositivo", m_Configuracion.Id()));
						nameValuePairs.add(new BasicNameValuePair("Sistema","DYNAMICS"));
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

						response = httpclient.execute(httppost);

						if (response.getStatusLine().getStatusCode() == 200) {

							// The reader's buffer size is 8 chars; each line read gets a "\n"
							// appended.
							BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8);
							StringBuilder builder = new StringBuilder();
							for (String line = null; (line = reader.readLine()) != null;) {
								builder.append(line + "\n");
							}

							Utiles.GrabarLog("response de carga de plantillas es correcto");

							//JSON
							ParserPlantillasJSON parser = new ParserPlantillasJSON(VariablesGlobales.BService);
							// Removing every "\n" and "\r" joins the reply into a single line
							// before parsing and storage.
							String Datos = builder.toString().replace("\n", "");
							Datos = Datos.replace("\r", "");
							if (parser.parse(Datos))
							{
								VariablesGlobales.DB.GrabarPlantillasDescargadas(Datos);
								Utiles.GrabarLog("plantillas parseadas");
								Resultado = Constantes.CORRECTO;
								GuardarFechaDescargaPlantillas(VariablesGlobales.BService);
							}
						}
					}
				}
				catch (Exception ex)
				{
					Error="";
					if (ex.getMessage()!=null) Error = ex.getMessage();
					Log.i("Ex descargar plantillas",Error);
					Utiles.GrabarLog("Excepcion parsear plantilla. Ex:" + Error);
					Resultado=Constantes.ERROR_NODEFINIDO;
				}
			}
		}
		VariablesGlobales.DescargandoPlantillas = false;
		return Resultado;
	}
	/**
	 * Stores the current time, formatted "dd/MM/yyyy HH:mm", under FechaUltDescargaPlantillas in
	 * the private "SHARE" preferences.
	 */
	public static void GuardarFechaDescargaPlantillas(Context ctx)
	{
		SharedPreferences sp = ctx.getSharedPreferences("SHARE",Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed = sp.edit();
    	long t = System.currentTimeMillis();
    	Date d = new Date(t);
    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        ed.putString("FechaUltDescargaPlantillas",sdf.format(d));
    	ed.commit();
	}


	/**
	 * Asks the server to reverse-geocode the coordinates. Returns null when there is no
	 * connectivity, the device is unregistered, the status is not 200, or an exception occurs.
	 */
	public Direccion ObtenerIGeocoding(double latitud,double longitud)
	{

		Log.i("BIXPETCP","Obteniendo geocoding");

		if (!Utiles.HayInternet() || m_Configuracion.Id().length()==0) return null;
		else
		{
			try
			{
				String MyUrl = m_Configuracion.Url;

				// Coordinates are sent as decimal strings, e.g. 40.5 becomes "40.5".
				String parametros = "{\"Parametros\":{\"Latitud\":\"" + String.valueOf(latitud) + "\",\"Longitud\":\"" + String.valueOf(longitud) + "\"}}";

				String jsonLine = Utiles.ObtenerCabeceraJSON(Constantes.OPERACION_IGEOCODING, parametros, false);
				jsonLine += Utiles.ObtenerFinRootJSON();

				String xDatos = URLEncoder.encode(jsonLine,"UTF-8");

				HttpPost httppost = new HttpPost(MyUrl);

				//Timeout
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpClient httpclient = new DefaultHttpClient(httpParameters);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);

				nameValuePairs.add(new BasicNameValuePair(
						"Content-Type", "text/json"));
				nameValuePairs.add(new BasicNameValuePair("Datos",
						xDatos));
				nameValuePairs.add(new BasicNameValuePair("IdDispositivo", m_Configuracion.Id()));
				nameValuePairs.add(new BasicNameValuePair("Sistema", "DYNAMICS"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == 200) {

					Utiles.GrabarLog("response de igeocoding es correcto");
					return ProcesarRespuestaIGeocoding(response);
				}
			}
			catch (Exception ex)
			{
				Log.i("Ex obtener igeocoding",String.valueOf(ex.getMessage()));
				Utiles.GrabarLog("Excepcion obtener direccion igeocoding. Ex:" + ex.getMessage());
			}
		}

		return null;
	}

	/**
	 * Sends pending photos from the database until it returns null, hands back an ID already seen
	 * in this call, or the count reaches 15 on WiFi or 4 otherwise. Failed files keep their row
	 * for a later call.
	 */
	public void MandarPrimerFicheroPendiente(Context ctx)
	{
		if ( (VariablesGlobales==null) || (VariablesGlobales.DB==null)) return;

		List<String> IdFicherosProcesados = new ArrayList<String>();

		int Contador = 0;
		boolean Salir = false;
		while (!Salir)
		{
			String s[] = VariablesGlobales.DB.ObtenerSiguienteFichero();
			if (s==null) {break;}
			if (s.length >= 2)
			{
				Contador=Contador+1;
				String IdFichero = s[0];
				String FicheroLowRes = s[1];

				File dirFotos = Utiles.ObtenerDirFotos(ctx);
				String filename = dirFotos.getAbsolutePath() + File.separator + FicheroLowRes;
				// Failed files remain pending, so when the same ID comes back the loop stops
				// instead of retrying it.
				if (IdFicherosProcesados.contains(IdFichero))
				{
					Salir=true;
					break;
				}

				IdFicherosProcesados.add(IdFichero);
				if (Utiles.FileExists(filename))
				{
					// When decodeSampledBitmapFromFile returns true, the "rs_" copy is sent,
					// falling back to the original if reading the copy gives null.
					String highresfile = dirFotos.getAbsolutePath() + File.separator + "rs_" + FicheroLowRes;

					byte[] bArray = null;
					if (Utiles.decodeSampledBitmapFromFile(filename, highresfile))
					{
						bArray = Utiles.readFile(highresfile);
						if (bArray == null) {  bArray = Utiles.readFile(filename); }
					}
					else
						bArray = Utiles.readFile(filename);


					if (bArray!=null)
					{
						Utiles.GrabarLog("Enviando fichero: " + FicheroLowRes);

						// On success both local files and the pending row are removed; on failure
						// all three stay.
						if (EnviarFicheroHTTP(FicheroLowRes,bArray))
						{
							Utiles.GrabarLog("Borrando fichero: " + FicheroLowRes);
							Utiles.BorrarFicheroTransmitido(filename);
							Utiles.BorrarFicheroTransmitido(highresfile);
							VariablesGlobales.DB.BorrarFicheroPendiente(IdFichero);
						}
						else
						{
							Utiles.GrabarLog("Incrementando numero envios (Fallo envio): " + FicheroLowRes);
						}
					}
					else
					{
						Utiles.GrabarLog("Incrementando numero envios (datos es null): " + FicheroLowRes);
					}
				}
				else
				{
					Utiles.GrabarLog("(Fallo foto no existe): " + FicheroLowRes);
				}
			}

			// The limit is checked after each pass. E.g. off WiFi, four distinct files give
			// Contador 4 and the loop ends.
			if (Utiles.ConectadoPorWifi(VariablesGlobales.BService))
			{
				if (Contador >= 15) Salir = true;
			}
			else
			{
				if (Contador >= 4) Salir = true;
			}

		}

	}

	/**
	 * Drains queued messages in order and stops at the first failure, so unsent messages keep
	 * their place; pending photos are then sent. Without a device ID, PrimeraVez is set and saved
	 * instead. Always returns false.
	 */
	public boolean Enviar(Context ctx) {
		String sLinea = "";

		try {
			if (Utiles.HayInternet()) {
				Utiles.GrabarLog("Entrando en metodo Enviar");

				if (!(m_Configuracion.Id().length() == 0)) {
					//Obtenemos el primer mensaje pendiente de envio
					String s[] = VariablesGlobales.DB.ObtenerSiguienteMensaje();

					boolean Salir = false;

					while (!Salir && (s != null)) {
						sLinea = (s[1]);
						// Escaped double quotes (\") in the stored text are replaced with single
						// quotes before sending.
						sLinea = sLinea.replace("\\\"", "'");

						Utiles.GrabarLog("Enviando linea:" + sLinea);

						int r = EnviarLinea(sLinea);

						if (r == Constantes.CORRECTO) {
							Utiles.GrabarLog("Linea enviada correctamente.");
							// s[0] is the message ID, s[1] the text and s[2] the type; form-type
							// messages also raise the sent-forms counter.
							if ( (s[2]).equals(String.valueOf(Constantes.TIPO_MENSAJE_FORMULARIO))) {
								VariablesGlobales.DB.IncrementarNumeroFormulariosEnviados();

							}//if

							// A message is deleted only after a CORRECTO result, so a failed one
							// is retried on the next call.
							VariablesGlobales.DB.BorrarMensaje(s[0]);

							Utiles.GrabarLog("Borrada Linea");

							//Obtener siguiente mensaje
							s = VariablesGlobales.DB.ObtenerSiguienteMensaje();
						} else {
							Utiles.GrabarLog("Error enviar linea");
							//A la proxima intentamos la siguiente linea
							Salir = true;
						}
					}//while

					MandarPrimerFicheroPendiente(ctx);

				}//if hay id
				else
				{
					m_Configuracion.PrimeraVez = true;

					if (VariablesGlobales.DB!=null) {
						VariablesGlobales.DB.GrabarConfiguracion();
					}
				}

			} else {
				Utiles.GrabarLog("Sin conexion a internet");
			}
		} catch (Exception ex) {
			Utiles.GrabarLog("Excepcion enviar linea. Ex: "
					+ ex.getMessage());
		}

		return false;
		}

	/**
	 * Skips the send while a previous one is marked as running. After more than 5 skipped calls
	 * the flag is cleared, e.g. calls 1 to 6 while busy bring the counter to 6, the flag resets,
	 * and call 7 sends. A completed send resets the counter to 0.
	 */
	public void EnviarInformacion(Context ctx)
	{
		try
		{
			m_numIntentosEnvio++;
			if (!m_EnviandoInformacion)
			{
				m_EnviandoInformacion=true;

				Enviar(ctx);

				m_EnviandoInformacion=false;
				m_numIntentosEnvio=0;
			}
			if (m_numIntentosEnvio > 5)
			{
				m_EnviandoInformacion=false;
				m_numIntentosEnvio=0;
			}
		} catch (Exception Ex) {
			Utiles.GrabarLog("Excepcion enviar informacion: " + Ex.getMessage());
			// After an exception the flag is cleared but the counter keeps its value.
			m_EnviandoInformacion=false;
		}
	}

	/**
	 * Subproduct "3" is sent when device location is on, "4" otherwise. The request runs on a new
	 * thread and its result is discarded.
	 */
	public void FirmarCondicionesIdTipoContrato3()
	{
		String IdSubproducto="4";

		if (m_Configuracion.LocalizarDispositivo) IdSubproducto="3";

		String parametros = "{\"IdSubproducto\":\"" + IdSubproducto + "\"}";
		final String jsonLine = Utiles.ObtenerCabeceraJSON(Constantes.OPERACION_FIRMAR_CONTRATO_DISPOSITIVO, parametros, false) + Utiles.ObtenerFinRootJSON();

		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					EnviarLinea(jsonLine);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Sends the request synchronously and is true only when the result is RESPUESTA_TRUE, which
	 * ProcesarRespuesta sets for CONTRATO operations unless an attached command replaces it.
	 */
	public boolean EstadoFirmaCondicionesIdTipoContrato3()
	{
		String IdSubproducto="4";

		if (m_Configuracion.LocalizarDispositivo) IdSubproducto="3";

		String parametros = "{\"IdSubproducto\":\"" + IdSubproducto + "\"}";
		final String jsonLine = Utiles.ObtenerCabeceraJSON(Constantes.OPERACION_ESTADO_FIRMA_CONTRATO_DISPOSITIVO, parametros, false) + Utiles.ObtenerFinRootJSON();

		return (EnviarLinea(jsonLine)==Constantes.RESPUESTA_TRUE);
	}

}
