/*
 * Stores a device service's data in a local SQLite file: its configuration, a queue of outgoing
 * messages, pending forms with their subforms, pending files to upload, the last downloaded
 * templates, sent counters and a service keep-alive row. It also creates, fills and queries data
 * tables described by Tabla objects, each with an added procesado flag. Configuration and
 * form-deletion methods reach into the BixpeService given to EstablecerBixpeService, so that call
 * has to come first. Messages and files are polled one at a time: each pickup raises an attempt
 * counter, rows reaching 50 attempts stop being returned until the matching Reenviar method resets
 * them, and the caller deletes a row once it has been sent.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schema version is fixed at 1 and onUpgrade does nothing, so CrearBBDD only runs when the
 * database file is first created.
 */
public class BixpeDB extends SQLiteOpenHelper {
	
	/**
	 * These table names are concatenated straight into SQL text by every method below.
	 */
	private static final String TABLA_CONFIGURACION = "Configuracion";
	private static final String TABLA_MENSAJES_PENDIENTES = "MensajesPendientes";	
	private static final String TABLA_FORMULARIOS_PENDIENTES = "FormulariosPendientes";	
	private static final String TABLA_ESTADO_SERVICIO = "EstadoServicio";
	private static final String TABLA_ESTADISTICAS = "Estadisticas";
	private static final String TABLA_FICHEROS_PENDIENTES = "FicherosPendientes";
	private static final String TABLA_PLANTILLAS_DESCARGADAS = "PlantillasDescargadas";
		
	/**
	 * Null until EstablecerBixpeService; GrabarConfiguracion, LeerConfiguracion and
	 * BorrarFormularioPendiente read or replace its m_Configuracion and VariablesGlobales.
	 */
	private BixpeService m_BixpeService=null;
	
	public BixpeDB(Context context) {
		// No cursor factory, so queries return the default SQLiteCursor that
		// ObtenerPlantillasDescargadas casts to.
		super(context, "bixpeDynamics.db", null, 1);
	}
	
	public void EstablecerBixpeService(BixpeService BixpeService)
	{
		
		m_BixpeService=BixpeService;
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {		
		// The framework calls this once, when the file does not exist yet, inside its own
		// transaction.
		this.CrearBBDD(db);	
	}
	
	public void Cerrar()
	{
		this.close();
	}
	
	/**
	 * Every table is dropped before it is created, so calling this on an open database wipes all
	 * stored data. It seeds exactly one row in EstadoServicio and one in Estadisticas; the readers
	 * and updaters of those two tables rely on that single row being present.
	 */
	public void CrearBBDD(SQLiteDatabase db)
	{
		
		//******  CONFIGURACION *****************************
		db.execSQL("DROP TABLE IF EXISTS " + TABLA_CONFIGURACION);
		
		// Booleans are stored as integers 0/1. LeerConfiguracion reads the columns by position in
		// its own list, not in this declaration order.
		db.execSQL("create table " + TABLA_CONFIGURACION + "( " +
				"id_configuracion integer primary key, " +
				"Url text, " +
				"Url_Envio_Ficheros text, " +
				"id_dispositivo text, " +
				"password text, " +
				"segundos_gps integer,  " +
				"segundos_envio integer, " +
				"posible_cerrar integer,  " +
				"precision_gps integer, " + 
				"restringir_horario integer, " +
				"hora_inicio string, " +
				"hora_fin string,  " +
				"pantalla_sin_datos integer,  " +
				"log integer,  " +
				"activar_gps_remoto integer,  " +
				"num_minutos_ajuste integer,  " +
				"metodo_localizacion integer,  " +
				"num_validasGPS_antes_fijar integer,  " +
				"precision_celda integer,  " +
				"mostrar_solo_pantalla_estado integer,  " +
				"activar_wifi_automaticamente integer,  " +
				"mostrar_boton_configurar integer,  " +
				"enviar_continuo_wifi integer)");
		
		// ******* MENSAJES PENDIENTES DE ENVIO *********
		db.execSQL("DROP TABLE IF EXISTS " + TABLA_MENSAJES_PENDIENTES);
		
		// num_intentos counts how many times ObtenerSiguienteMensaje has handed the row out; the
		// autoincrement id keeps insertion order among rows with equal counts.
		db.execSQL("create table " + TABLA_MENSAJES_PENDIENTES + "( " +
        		"id_mensaje integer primary key autoincrement , " +
				"mensaje text,  " + 
				"num_intentos integer, " +
				"id_tipo_mensaje integer)");
		
		// ******* ESTADO DEL SERVICIO *********
		db.execSQL("DROP TABLE IF EXISTS " + TABLA_ESTADO_SERVICIO);
		
		// Single-row table: the updates below have no WHERE clause and rely on there being only
		// this one row.
		db.execSQL("create table " + TABLA_ESTADO_SERVICIO + "( " +
				"ultima_fecha integer,  " +
				"mantener_abierto integer)");
		
		// Starts with the creation time in milliseconds and mantener_abierto = 1, so
		// ObtenerMantenerAbiertoServicio returns true until changed.
		db.execSQL("insert into " + TABLA_ESTADO_SERVICIO + "(ultima_fecha,mantener_abierto) values (" + Long.toString(System.currentTimeMillis()) + ",1)");
		
		
		// ******* FORMULARIOS PENDIENTES DE ENVIO *********
		db.execSQL("DROP TABLE IF EXISTS " + TABLA_FORMULARIOS_PENDIENTES);

		// Subforms point at their parent through id_formulario_padre; fecha is filled by SQLite
		// datetime(), which yields UTC text.
		db.execSQL("create table " + TABLA_FORMULARIOS_PENDIENTES + "( " +
        		"id_formulario integer primary key autoincrement, " +
				"fecha datetime, " +
				"id_plantilla text,  " + 
				"contenido text, " +
				"id_formulario_padre integer)");
		
		// ****** ESTADISTICAS
		db.execSQL("DROP TABLE IF EXISTS " + TABLA_ESTADISTICAS);

		db.execSQL("create table " + TABLA_ESTADISTICAS + "( " +
				"numFormulariosEnviados integer,  " +
				"numImagenesEnviadas integer)");		
		
		// Counters start at zero; the Incrementar methods update this row in place.
		db.execSQL("INSERT INTO " + TABLA_ESTADISTICAS + "(numFormulariosEnviados,numImagenesEnviadas) values (0,0)");
		
		// ******* FICHEROS PENDIENTES DE ENVIO *********
		db.execSQL("DROP TABLE IF EXISTS " + TABLA_FICHEROS_PENDIENTES);
		
		// fecha_ultimo_intento stays NULL until the first pickup, which is what puts new files
		// first in ObtenerSiguienteFichero.
		db.execSQL("create table " + TABLA_FICHEROS_PENDIENTES + "( " +
        		"id_fichero integer primary key autoincrement , " +
				"fichero text,  " + 
				"num_intentos integer, " +
				"fecha_ultimo_intento datetime)");
		
		//******  PLANTILLAS DESCARGADAS *****************************
		db.execSQL("DROP TABLE IF EXISTS " + TABLA_PLANTILLAS_DESCARGADAS);
		
		// GrabarPlantillasDescargadas keeps this table at one row by clearing it before every
		// insert.
		db.execSQL("create table " + TABLA_PLANTILLAS_DESCARGADAS + "( " +
        		"id_plantilla integer primary key autoincrement , " +
				"contenido text )");
		
	}
	
	/**
	 * With the table empty, LeerConfiguracion falls back to Configuracion.getInstance() without
	 * reading any values.
	 */
	public void BorrarConfiguracion()
	{
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("DELETE FROM "+ TABLA_CONFIGURACION);
		
	}
	
	/**
	 * Stores the current epoch time in milliseconds as a liveness mark; a failure is only logged
	 * and never reaches the caller.
	 */
	public void ActualizarAliveEstadoServicio(){
		
		long tiempoActual = System.currentTimeMillis();	
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			
			db.execSQL("update " + TABLA_ESTADO_SERVICIO + " set ultima_fecha = " + Long.toString(tiempoActual));					
			
		}
		catch(Exception ex)
		{
			Utiles.GrabarLog("Error update TABLA_ESTADO_SERVICIO set ultima_fecha = " + Long.toString(tiempoActual));
		}
		
	}

	/**
	 * Any integer is written as given, but ObtenerMantenerAbiertoServicio treats only 1 as true.
	 */
	public void CambiarEstadoMantenerAbiertoServicio(int numMantenerAbierto){

		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			db.execSQL("update " + TABLA_ESTADO_SERVICIO + " set mantener_abierto = " + Integer.toString(numMantenerAbierto));

		}
		catch(Exception ex)
		{
			Utiles.GrabarLog("Error update TABLA_ESTADO_SERVICIO set mantener_Abierto =  = " + Integer.toString(numMantenerAbierto));
		}

	}

	/**
	 * Requires the seeded row; on an empty table getInt on the cursor throws. A stored 2 or 0 both
	 * yield false.
	 */
	public boolean ObtenerMantenerAbiertoServicio(){

		SQLiteDatabase db = this.getReadableDatabase();

		String[] regDyna = {"mantener_abierto"};

		Cursor c = db.query(TABLA_ESTADO_SERVICIO, regDyna, null, null, null, null, null);
		c.moveToFirst();

		int iResultado = c.getInt(0);

		c.close();

		return (iResultado==1);

	}

	/**
	 * Returns the millisecond timestamp written by CrearBBDD or ActualizarAliveEstadoServicio; it
	 * needs the seeded row just like ObtenerMantenerAbiertoServicio.
	 */
	public long ObtenerUltimaFechaServidor(){
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String[] regDyna = {"ultima_fecha"};
			
		Cursor c = db.query(TABLA_ESTADO_SERVICIO, regDyna, null, null, null, null, null);
		c.moveToFirst();
		
		long fecha = 0;
		fecha = c.getLong(0);
		
		c.close();
			
		return fecha;
		
	}
	
	/**
	 * Replaces the configuration row with id 1 by deleting and then inserting, as two separate
	 * statements. Booleans become literal 1/0 and numbers are inlined, while the six text values
	 * are bound to the ? placeholders. The delete and the insert are not wrapped in a transaction,
	 * so a failing insert leaves the table empty.
	 */
	public void GrabarConfiguracion()
	{				
				
		BorrarConfiguracion();
		
		SQLiteDatabase db = this.getWritableDatabase();
			
		// Fails with an exception when m_BixpeService or its m_Configuracion is null.
		String posibleCerrar = (m_BixpeService.m_Configuracion.PosibleCerrar)?"1":"0";		
		String restringirHorario = (m_BixpeService.m_Configuracion.RestringirHorario)?"1":"0";
		String log = (m_BixpeService.m_Configuracion.Log)?"1":"0";
		String gpsRemoto = (m_BixpeService.m_Configuracion.ActivarGPSRemotamente)?"1":"0";
		String cajaEstado = (m_BixpeService.m_Configuracion.MostrarSoloPantallaEstado)?"1":"0";
		String Wifi = (m_BixpeService.m_Configuracion.ActivarWifiAutomaticamente)?"1":"0";
		String mostrarConfigurar = (m_BixpeService.m_Configuracion.MostrarBotonConfigurar)?"1":"0";		
		String pantallaSinDatos = (m_BixpeService.m_Configuracion.PantallaSinDatos)?"1":"0";	
		String envioContinuo = (m_BixpeService.m_Configuracion.EnviarContinuoWifi)?"1":"0";
		
		// Bound values fill the placeholders from left to right: Url, UrlEnvioFicheros, Id(),
		// Password, then HoraInicio and HoraFin, which are the two ? placed after
		// restringir_horario. MetodoLocalizacion is stored by ordinal, so reordering the
		// EMetodoLocalizacion constants changes what existing rows mean.
		db.execSQL("insert into " + TABLA_CONFIGURACION + 
				" (id_configuracion,url,Url_Envio_Ficheros,id_dispositivo,password,segundos_gps,segundos_envio,posible_cerrar,precision_gps," + 
				"restringir_horario,hora_inicio,hora_fin,pantalla_sin_datos,log,activar_gps_remoto,num_minutos_ajuste,metodo_localizacion,num_validasGPS_antes_fijar,precision_celda,mostrar_solo_pantalla_estado," +
				"activar_wifi_automaticamente,mostrar_boton_configurar,enviar_continuo_wifi) values (1,?,?,?,?," + 
				Integer.toString(m_BixpeService.m_Configuracion.SegundosGPS) + "," + 
				Integer.toString(m_BixpeService.m_Configuracion.SegundosEnvio) + "," + 
				posibleCerrar + "," +
				Integer.toString(m_BixpeService.m_Configuracion.PrecisionGPS) + "," +
				restringirHorario + ",?,?," +
				pantallaSinDatos + "," +
				log + "," +
				gpsRemoto + "," +
				Integer.toString(m_BixpeService.m_Configuracion.NumMinutosAjuste) + "," + 
				Integer.toString(m_BixpeService.m_Configuracion.MetodoLocalizacion.ordinal()) + 
				", " +
				Integer.toString(m_BixpeService.m_Configuracion.NumeroValidasGPSAntesFijar) + 
				", " +
				Integer.toString(m_BixpeService.m_Configuracion.PrecisionCelda) + 
				", " + cajaEstado +
				"," + Wifi +
				"," + mostrarConfigurar +
				"," + envioContinuo +")", new Object[] { m_BixpeService.m_Configuracion.Url, m_BixpeService.m_Configuracion.UrlEnvioFicheros,
				m_BixpeService.m_Configuracion.Id(), m_BixpeService.m_Configuracion.Password,
				m_BixpeService.m_Configuracion.HoraInicio, m_BixpeService.m_Configuracion.HoraFin });
	}
	
	/**
	 * Rebuilds m_Configuracion from the row with id 1. When there is no row, or when any step
	 * throws, the service keeps a plain Configuracion.getInstance() with nothing read into it.
	 * Saved http: URLs are upgraded to https: and written back.
	 */
	public void LeerConfiguracion()
	{
		try
		{
			
			SQLiteDatabase db = this.getReadableDatabase();
					
			// The getters below depend on this order: index 0 is id_configuracion, 1 url, 2
			// url_envio_ficheros, 3 id_dispositivo, 4 password and so on. Inserting a column here
			// shifts every later index.
			String[] camposConfig = {"id_configuracion", "url", "url_envio_ficheros", "id_dispositivo", "password", 
					 "segundos_gps", "segundos_envio", "posible_cerrar",  
					 "precision_gps", "restringir_horario", "hora_inicio", 
					 "hora_fin", "pantalla_sin_datos", "log", "activar_gps_remoto", 
					 "num_minutos_ajuste", "metodo_localizacion","num_validasGPS_antes_fijar","precision_celda","mostrar_solo_pantalla_estado",
					 "activar_wifi_automaticamente", "mostrar_boton_configurar","enviar_continuo_wifi"};
															
			Cursor c = db.query(TABLA_CONFIGURACION, camposConfig, "id_configuracion=1", null, null, null, null);
			c.moveToFirst();
	
			if (!c.isAfterLast())
			{				
				
				m_BixpeService.m_Configuracion=null;
				m_BixpeService.m_Configuracion=Configuracion.getInstance();

				String posibleCerrar = "";
				String restringirHorario = "";
				String log = "";
				String gpsRemoto= "";
				String pantallaSinDatos="";
				String cajaEstado="";
				String activarWifi="";
				String mostrarBotonConfigurar="";
				String enviarContinuoWifi="";
				
				// Pre-increment means the first read uses index 1, so id_configuracion at index 0
				// is skipped.
				int indiceConfig=0;
				
				m_BixpeService.m_Configuracion.Url=c.getString(++indiceConfig);
				m_BixpeService.m_Configuracion.UrlEnvioFicheros=c.getString(++indiceConfig);
				m_BixpeService.m_Configuracion.SetIdBixpe(c.getString(++indiceConfig),m_BixpeService.getApplicationContext());
				m_BixpeService.m_Configuracion.Password=c.getString(++indiceConfig);
				
				m_BixpeService.m_Configuracion.SegundosGPS=c.getInt(++indiceConfig);
				m_BixpeService.m_Configuracion.SegundosEnvio=c.getInt(++indiceConfig);
							
				// An integer column read with getString gives "1" or "0"; anything other than "1"
				// maps to false. A NULL here makes equals throw, and the outer catch then falls
				// back to the default configuration.
				posibleCerrar=c.getString(++indiceConfig);				
				if (posibleCerrar.equals("1"))
					m_BixpeService.m_Configuracion.PosibleCerrar=true;
				else
					m_BixpeService.m_Configuracion.PosibleCerrar=false;				
							
				m_BixpeService.m_Configuracion.PrecisionGPS=c.getInt(++indiceConfig);
				
				restringirHorario = c.getString(++indiceConfig);				
				if (restringirHorario.equals("1"))
					m_BixpeService.m_Configuracion.RestringirHorario=true;
				else
					m_BixpeService.m_Configuracion.RestringirHorario=false;
					
				m_BixpeService.m_Configuracion.HoraInicio=c.getString(++indiceConfig);				
				m_BixpeService.m_Configuracion.HoraFin=c.getString(++indiceConfig);
				
				pantallaSinDatos = c.getString(++indiceConfig);				
				if (pantallaSinDatos.equals("1"))
					m_BixpeService.m_Configuracion.PantallaSinDatos=true;
				else
					m_BixpeService.m_Configuracion.PantallaSinDatos=false;					

				log = c.getString(++indiceConfig);
				if (log.equals("1"))
					m_BixpeService.m_Configuracion.Log=true;
				else
					m_BixpeService.m_Configuracion.Log=false;
				
				gpsRemoto = c.getString(++indiceConfig);
				if (gpsRemoto.equals("1"))
					m_BixpeService.m_Configuracion.ActivarGPSRemotamente=true;
				else
					m_BixpeService.m_Configuracion.ActivarGPSRemotamente=false;
				
				m_BixpeService.m_Configuracion.NumMinutosAjuste=c.getInt(++indiceConfig);					
				// The stored ordinal indexes values(). A number outside the enum's range throws
				// and ends in the catch fallback.
				m_BixpeService.m_Configuracion.MetodoLocalizacion=EMetodoLocalizacion.values()[c.getInt(++indiceConfig)];
				m_BixpeService.m_Configuracion.NumeroValidasGPSAntesFijar = c.getInt(++indiceConfig);
				m_BixpeService.m_Configuracion.PrecisionCelda = c.getInt(++indiceConfig);
				cajaEstado = c.getString(++indiceConfig);
				if (cajaEstado.equals("1"))
					m_BixpeService.m_Configuracion.MostrarSoloPantallaEstado=true;
				else
					m_BixpeService.m_Configuracion.MostrarSoloPantallaEstado=false;

				activarWifi = c.getString(++indiceConfig);
				if (activarWifi.equals("1"))
					m_BixpeService.m_Configuracion.ActivarWifiAutomaticamente=true;
				else
					m_BixpeService.m_Configuracion.ActivarWifiAutomaticamente=false;
				
				mostrarBotonConfigurar = c.getString(++indiceConfig);
				if (mostrarBotonConfigurar.equals("1"))
					m_BixpeService.m_Configuracion.MostrarBotonConfigurar=true;
				else
					m_BixpeService.m_Configuracion.MostrarBotonConfigurar=false;
				
				enviarContinuoWifi = c.getString(++indiceConfig);
				m_BixpeService.m_Configuracion.EnviarContinuoWifi=enviarContinuoWifi.equals("1");

				// A saved row exists, so this is not a first run.
				m_BixpeService.m_Configuracion.PrimeraVez=false;
				// Not stored in this table: it comes from the private shared preferences file
				// "LOCALIZACION", key "ACTIVADA", with a default of "0".
				m_BixpeService.m_Configuracion.LocalizarDispositivo = m_BixpeService.getSharedPreferences("LOCALIZACION", Context.MODE_PRIVATE).getString("ACTIVADA", "0").equals("1");

				boolean grabarConfig=false;

				if (m_BixpeService.m_Configuracion.Url.startsWith("http:")){
					m_BixpeService.m_Configuracion.Url = m_BixpeService.m_Configuracion.Url.replace("http:", "https:");
					grabarConfig=true;
				}

				if (m_BixpeService.m_Configuracion.UrlEnvioFicheros.startsWith("http:")){
					m_BixpeService.m_Configuracion.UrlEnvioFicheros = m_BixpeService.m_Configuracion.UrlEnvioFicheros.replace("http:", "https:");
					grabarConfig=true;
				}

				// Runs only when an URL changed, so on later reads the row is not rewritten again.
				if (grabarConfig)
					GrabarConfiguracion();
				
			}
			else
				m_BixpeService.m_Configuracion=Configuracion.getInstance();				
			
			c.close();
	
		}
		catch(Exception ex)
		{
			// Any failure while reading leaves the service with an unfilled configuration instead
			// of propagating.
			m_BixpeService.m_Configuracion=Configuracion.getInstance();
		}
    }
	
	/**
	 * Single quotes are doubled so the text stays a valid SQL literal, for example it's becomes
	 * 'it''s'; every new message starts at 0 attempts.
	 */
	public void GrabarMensaje(String mensaje, int tipoMensaje)
	{
		
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL("insert into " + TABLA_MENSAJES_PENDIENTES + "(mensaje,num_intentos,id_tipo_mensaje) values ('" + mensaje.replace("'","''") + "',0," + String.valueOf(tipoMensaje) + ")");
		
	}
	
	/**
	 * Returns {id, mensaje, tipo} as strings, or null when no row has fewer than 50 attempts. The
	 * attempt count is raised before the message is returned, so every pickup counts even if
	 * sending never happens. Ordering by attempts then id puts fresh messages ahead of retried
	 * ones: with A (id 1, 3 attempts) and B (id 2, 0 attempts), B comes first.
	 */
	public String[] ObtenerSiguienteMensaje(){
		
		SQLiteDatabase db = this.getReadableDatabase();

		String[] cadenasMensaje = new String[3];
		
		// One string holding three comma-separated names still produces a three-column SELECT,
		// giving cursor indexes 0 to 2.
		String[] campos = {"id_mensaje,mensaje,id_tipo_mensaje"};

		Cursor c = db.query(TABLA_MENSAJES_PENDIENTES, campos, "num_intentos < 50", null, null, null, "num_intentos, id_mensaje", "1");
		c.moveToFirst();
		
		if(!c.isAfterLast())
		{
			IncrementarNumeroIntentos(c.getString(0));
			
			cadenasMensaje[0] = c.getString(0);
			cadenasMensaje[1] = c.getString(1);
			cadenasMensaje[2] = c.getString(2);
		}
		else
			cadenasMensaje = null;
		
		c.close();
		
		return cadenasMensaje;
	}
	
	/**
	 * idMensaje is inserted into the SQL unquoted, so it is expected to be the numeric id returned
	 * by ObtenerSiguienteMensaje.
	 */
	public void IncrementarNumeroIntentos(String idMensaje)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("update " + TABLA_MENSAJES_PENDIENTES + " set num_intentos = num_intentos + 1 where id_mensaje = " + idMensaje);
		
	}
	
	/**
	 * Called by the sender after a successful send; with no matching id nothing is deleted.
	 */
	public void BorrarMensaje(String idMensaje)
	{		
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("delete from " + TABLA_MENSAJES_PENDIENTES + " where id_mensaje=" + idMensaje);		
	}
	
	/**
	 * Before the row is deleted, every "Fichero" listed under the form's "Fotos" and "Trazos"
	 * arrays is removed from the matching global lists. Each array has its own try, so a missing
	 * "Fotos" key does not stop "Trazos" from being processed.
	 */
	public void BorrarFormularioPendiente(int idFormulario)
	{
		
		SQLiteDatabase db = this.getWritableDatabase();
		//Si el formulario pendiente contiene imagenes
		//las borramos de la lista de ficheros pendientes de eliminar
		String contenidoFormulario = ObtenerFormularioPendiente(idFormulario);
		// An empty string means no row exists, so there is nothing to parse.
		if (!contenidoFormulario.isEmpty()){
			
			JSONObject formulario;
			try {
				formulario = new JSONObject(contenidoFormulario);
				
				try{
					JSONArray fotosJSON = formulario.getJSONArray("Fotos");
					
					if (fotosJSON!=null){
						int len = fotosJSON.length();
					    for (int i=0;i<len;i++){ 
					    	
					    	JSONObject foto = fotosJSON.getJSONObject(i);
					    	String nombreFichero = foto.getString("Fichero");
					    	m_BixpeService.VariablesGlobales.ListaFicherosFotosSubplantillas.remove(nombreFichero);
					    	
					    }
					}
				}catch(Exception ex){					
				}
				
				try{
					JSONArray trazosJSON = formulario.getJSONArray("Trazos");					
					if (trazosJSON!=null){
						int len = trazosJSON.length();
					    for (int i=0;i<len;i++){ 
					    	
					    	JSONObject trazo = trazosJSON.getJSONObject(i);
					    	String nombreFichero = trazo.getString("Fichero");
					    	m_BixpeService.VariablesGlobales.ListaFicherosTrazosSubplantillas.remove(nombreFichero);
					    	
					    }
					}
				}catch(Exception ex){					
				}
			} catch (JSONException e1) {				
				// Invalid JSON only prints the stack trace; the row is still deleted below.
				e1.printStackTrace();
			}			
		}
		
		// The quoted id still matches because the column's integer affinity converts the text
		// before comparing.
		db.execSQL("delete from " + TABLA_FORMULARIOS_PENDIENTES + " where id_formulario='" + idFormulario + "'");		
	}
	
	/**
	 * An idFormulario of 0 inserts a new row; any other value updates that row's date, content and
	 * parent, leaving id_plantilla unchanged. Only contenido is bound; idPlantilla is inlined
	 * inside quotes. The method returns the id that is now in use: the given id on update, or
	 * last_insert_rowid after an insert.
	 */
	public int GrabarFormularioPendiente(int idFormulario, String idPlantilla,String contenido,int idFormularioPadre)	{		
		SQLiteDatabase db = this.getWritableDatabase();
		String sql="";	
		if (idFormulario==0)
			sql = "insert into " + TABLA_FORMULARIOS_PENDIENTES + " (fecha, id_plantilla,contenido,id_formulario_padre) values (datetime(), '" + idPlantilla + "',?," + String.valueOf(idFormularioPadre) + ")";
		else
			sql="update " + TABLA_FORMULARIOS_PENDIENTES + " set fecha = datetime(), contenido = ?,id_formulario_padre = " + String.valueOf(idFormularioPadre) + " where id_formulario = " + String.valueOf(idFormulario);		
		
		db.execSQL(sql, new Object[] { contenido });
		
		if (idFormulario==0)
		{
			Cursor cu = this.getReadableDatabase().rawQuery("SELECT last_insert_rowid()", null);
		    cu.moveToFirst();
		    idFormulario = cu.getInt(0);
		    cu.close();
		}
		
		return idFormulario;		
	}
	
	/**
	 * Joins the content of every matching subform with commas but no brackets: rows {"a":1} and
	 * {"b":2} give {"a":1},{"b":2}, and no rows gives "". There is no ORDER BY, so the order is
	 * whatever SQLite returns.
	 */
	public String ObtenerSubFormulariosPendientesPorPlantilla(int idPadre,String idPlantilla)	{	
		
		SQLiteDatabase db = this.getReadableDatabase();
					
		String[] camposMensaje = {"contenido"};
				
		Cursor c = db.query(TABLA_FORMULARIOS_PENDIENTES, camposMensaje, "id_formulario_padre = " + String.valueOf(idPadre) + " and id_plantilla='" + idPlantilla + "'", null, null, null, null, null);
		c.moveToFirst();
		
		String contenidos="";
		int i=0;
		while(!c.isAfterLast())
		{			
			if (i>0)
				contenidos+=",";
			contenidos+=c.getString(0);			
			i++;
			c.moveToNext();
		}		
		
		c.close();
		
		return contenidos;
	}
	
	/**
	 * Returns "" when the id does not exist; BorrarFormularioPendiente relies on this.
	 */
	public String ObtenerFormularioPendiente(int idFormulario)	{		
		
		SQLiteDatabase db = this.getReadableDatabase();
					
		String[] camposMensaje = {"contenido"};
				
		Cursor c = db.query(TABLA_FORMULARIOS_PENDIENTES, camposMensaje, "id_formulario = " + String.valueOf(idFormulario), null, null, null, null, null);
		c.moveToFirst();
		
		String contenidos="";
		if(!c.isAfterLast())
		{
			contenidos=c.getString(0);			
		}
		
		c.close();
		
		return contenidos;
	}
	
	/**
	 * Each row has two columns: the id in ValorInt and the content in ValorString. Both are set
	 * directly rather than through AgnadirValor.
	 */
	public Tabla ObtenerSubFormulariosPendientesPorPlantillaPrimerasColumnas(int idPadre,String idPlantilla){
		
		
		Tabla resultado=new Tabla();
		resultado.Filas=new Vector<TablaFila>();
			
		SQLiteDatabase db = this.getReadableDatabase();
			
		String[] camposMensaje = {"id_formulario", "contenido"};
				
		Cursor c = db.query(TABLA_FORMULARIOS_PENDIENTES, camposMensaje, "id_formulario_padre = " + String.valueOf(idPadre) + " and id_plantilla='" + idPlantilla + "'", null, null, null, null, null);
		c.moveToFirst();
		
		while(!c.isAfterLast())
		{			
				
			TablaFila nuevaFila=new TablaFila();
			
			nuevaFila.Columnas=new Vector<TablaColumna>();
			
			TablaColumna CampoId=new TablaColumna();
			CampoId.ValorInt = c.getInt(0);
			nuevaFila.Columnas.add(CampoId);
			
			TablaColumna CampoContenido=new TablaColumna();
			CampoContenido.ValorString = c.getString(1);			
			nuevaFila.Columnas.add(CampoContenido);
			
			resultado.Filas.add(nuevaFila);
			
			c.moveToNext();
		}
		
		c.close();
		
		return resultado;
		
		
	}
	
	/**
	 * Deletes the cuantos lowest ids whatever their attempt count; 0 deletes nothing.
	 */
	public void BorrarXMensajesPendientes(int cuantos)	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("delete from " + TABLA_MENSAJES_PENDIENTES + " where id_mensaje in (select id_mensaje from " + TABLA_MENSAJES_PENDIENTES + " order by id_mensaje LIMIT " + String.valueOf(cuantos) + ");");		
	}
		
	/**
	 * Also revives messages that had reached the 50-attempt limit.
	 */
	public void ReenviarMensajesPendientes()	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL(" update " + TABLA_MENSAJES_PENDIENTES + " set num_intentos=0");		
	}
	
	/**
	 * For tables built by GrabarTabla: "Procesado" matches the "procesado" column because SQLite
	 * identifiers ignore case, while _DynamicsId has to be one of the defined columns. Errors are
	 * logged together with the SQL.
	 */
	public void ValorTabla_MarcarProcesado(String nombreTabla,int IdValor)
	{
		
		String sql="";	
		try {

			SQLiteDatabase db = this.getWritableDatabase();

			sql = "update " + nombreTabla + " set Procesado = 1 Where _DynamicsId=" + IdValor;

			db.execSQL(sql);
		}
		catch(Exception ex)
		{
			Utiles.GrabarLog("Error " + sql);
		}
		
	}
	
	public void ValorTabla_Borrar(String nombreTabla,int IdValor)
	{
		
		String sql="";	
		try {

			SQLiteDatabase db = this.getWritableDatabase();

			sql = "delete from " + nombreTabla + " Where _DynamicsId=" + IdValor;

			db.execSQL(sql);
		}
		catch(Exception ex)
		{
			Utiles.GrabarLog("Error " + sql);
		}
		
	}	
	
	/**
	 * Drops the table and creates it again from DefinicionColumnas, then inserts the rows one
	 * statement at a time. This method opens no transaction;
	 * ComenzarTransaccion/TerminarTransaccion can wrap it.
	 */
	public void GrabarTabla(Tabla tabla)
	{
		String sql;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		//Borrar la tabla si ya existe:
		db.execSQL("DROP TABLE IF EXISTS " + tabla.Nombre);
		
		//Construir la instruccion de creacion de la tabla
		sql="CREATE TABLE " + tabla.Nombre + "(";
			
		for (int i=0;i<tabla.DefinicionColumnas.size();i++)
		{
			// The type is upper-cased, so "String", "string" and "STRING" all map to varchar
			// (400). For example, the columns Id INT and Nombre STRING give CREATE TABLE T(Id
			// int,Nombre varchar (400),procesado int).
			String tipo=tabla.DefinicionColumnas.get(i).Tipo.toUpperCase();
			if (tipo.equals("STRING"))
				sql+= tabla.DefinicionColumnas.get(i).Nombre +" varchar (400)";	
			else if (tipo.equals("INT"))
				sql+= tabla.DefinicionColumnas.get(i).Nombre +" int";
				
			sql+=",";
		 }
		
		sql+="procesado int"; //Agregar columna para marcar si es procesado
		
		//Crear la tabla
		sql+=")";		
		db.execSQL(sql);
		
		//Insertar los datos:
		
		for (int i=0;i<tabla.Filas.size();i++){
			
			// Values are positional with no column list, so each row has to carry one value per
			// defined column in the same order, plus the final 0 for procesado.
			sql="insert into " + tabla.Nombre + " values (";
			
			//Añadir un campo:
			for (int j=0;j<tabla.Filas.get(i).Columnas.size();j++){				
				
				// Unlike the definition types, these checks are case-sensitive: exactly "String"
				// or "int". Single quotes become spaces, so O'Neil is stored as O Neil.
				if (tabla.Filas.get(i).Columnas.get(j).Tipo.equals("String"))
					sql+= "'" + tabla.Filas.get(i).Columnas.get(j).ValorString.replace('\'',' ') + "'";	
				else if (tabla.Filas.get(i).Columnas.get(j).Tipo.equals("int"))
					sql+= String.valueOf(tabla.Filas.get(i).Columnas.get(j).ValorInt);	
				sql+=",";
				
			}				
			sql+="0";						
			sql+=");";			
			db.execSQL(sql);			
		}				
		
	}
	
	/**
	 * Returns null for a null table name. Only cursor column 1 is read, so campos is expected to
	 * name a single column; each row is {_DynamicsId, value}.
	 */
	public Tabla ObtenerListadoNoProcesados(String nombreTabla,String campos)
	{
		if (nombreTabla!=null)
		{			
			SQLiteDatabase db = this.getReadableDatabase();
			
			Tabla resultado = new Tabla();
			
			resultado.Filas=new Vector<TablaFila>();
					
			Cursor c=db.rawQuery("SELECT _DynamicsId," + campos + " FROM " + nombreTabla + " WHERE procesado = 0", null);								
			c.moveToFirst();
			
			
			while(!c.isAfterLast())
			{
				
				TablaFila nuevaFila=new TablaFila();
				
				nuevaFila.Columnas=new Vector<TablaColumna>();
				
				TablaColumna campoId=new TablaColumna();
				campoId.AgnadirValor(c.getInt(0));
				
				TablaColumna campo=new TablaColumna();
				campo.AgnadirValor(c.getString(1));
								
				nuevaFila.Columnas.add(campoId);
				nuevaFila.Columnas.add(campo);
				
				c.moveToNext();
				
				resultado.Filas.add(nuevaFila);
					
			}			
			c.close();
			
			return resultado;
			
		}
		else
		{
			return null;			
		}
	}
	
	/**
	 * Builds SELECT _DynamicsId, campos, then the filter column if one is given, then any language
	 * columns, and orders by campos. For example, campos "Nombre", filter Pais = "ES" and
	 * languages {"Nombre_en"} give SELECT _DynamicsId,Nombre, Pais, Nombre_en FROM T where
	 * Pais='ES' order by Nombre. campoFiltro must not be null; an empty valorFiltro still selects
	 * the filter column but does not filter.
	 */
	public Tabla ObtenerValores(String nombreTabla,String campos,String campoFiltro,String valorFiltro,String[] campoIdiomas)
	{
		SQLiteDatabase db = this.getReadableDatabase();		
			
		Tabla resultado = new Tabla();
			
		resultado.Filas=new Vector<TablaFila>();
		
		String sql = "SELECT _DynamicsId," + campos;
		
		if (campoFiltro.length()>0)
			sql += ", " + campoFiltro;
		
		//Si se desdoblan registros por idiomas
		//añadir los campos de idioma
		if (campoIdiomas!=null){		
			for (String campoIdioma : campoIdiomas) {
				sql += ", " + campoIdioma;
			}
		}
		
		sql += " FROM " + nombreTabla;
		
		if (campoFiltro.length()>0 && valorFiltro.length()>0)
			sql += " where " + campoFiltro + "='" + valorFiltro + "'";
		
		sql += " order by " + campos;
		
		Cursor c=db.rawQuery(sql, null);								
		c.moveToFirst();
		
		while(!c.isAfterLast())
		{
			
			TablaFila nuevaFila=new TablaFila();
			
			nuevaFila.Columnas=new Vector<TablaColumna>();
			
			TablaColumna campoId=new TablaColumna();
			campoId.AgnadirValor(c.getInt(0));
											
			nuevaFila.Columnas.add(campoId);
			
			// Every column after the id is read as a string, so the row width follows whatever the
			// SELECT produced.
			for (int indice = 1; indice < c.getColumnCount(); indice++) {
				TablaColumna campo = new TablaColumna();
				campo.AgnadirValor(c.getString(indice));
				nuevaFila.Columnas.add(campo);
			}
			
			
			
			c.moveToNext();
			
			resultado.Filas.add(nuevaFila);
				
		}
		c.close();
		
		return resultado;
		
	}
	
	/**
	 * When the id is found, one row is returned with every column as a string and all definitions
	 * typed "String". When it is not found, Filas is empty and DefinicionColumnas is left unset.
	 */
	public Tabla ObtenerRegistroPorId(String nombreTabla,int id)
	{
		SQLiteDatabase db = this.getReadableDatabase();		
			
		Tabla resultado = new Tabla();
			
		resultado.Filas=new Vector<TablaFila>();
		
		String sql = "SELECT * FROM " + nombreTabla + " WHERE _DynamicsId=" + String.valueOf(id);
		
		Cursor c=db.rawQuery(sql, null);
	
		c.moveToFirst();
		
		if(!c.isAfterLast())
		{
			String[] columnNames = c.getColumnNames();
			resultado.DefinicionColumnas = new Vector<TablaDefinicionColumna>();
			
			//Rellenar la definicion de columnas
			for (String var : columnNames) {				
				TablaDefinicionColumna objTablaDefinicionColumna = new TablaDefinicionColumna();
				objTablaDefinicionColumna.Nombre =var;
				objTablaDefinicionColumna.Tipo="String";
				resultado.DefinicionColumnas.add(objTablaDefinicionColumna);
			}
			
			TablaFila nuevaFila=new TablaFila();
			
			nuevaFila.Columnas=new Vector<TablaColumna>();
			
			for (int indice = 0; indice < c.getColumnCount(); indice++) {
				TablaColumna campo = new TablaColumna();
				campo.AgnadirValor(c.getString(indice));
				nuevaFila.Columnas.add(campo);
			}			
			
			resultado.Filas.add(nuevaFila);				
		}
		c.close();
		
		return resultado;
		
	}
	
	/**
	 * Updates the single Estadisticas row; without that row nothing is counted.
	 */
	public void IncrementarNumeroFormulariosEnviados()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("UPDATE " + TABLA_ESTADISTICAS + " SET numFormulariosEnviados = numFormulariosEnviados + 1");
	}
	
	public void IncrementarNumeroImagenesEnviadas()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("UPDATE " + TABLA_ESTADISTICAS + " SET numImagenesEnviadas = numImagenesEnviadas + 1");
	}
	
	/**
	 * Returns a new Estadistica with its default values if the row is missing.
	 */
	public Estadistica ObtenerEstadistica(){
		
		Estadistica estadistica = new Estadistica();
		
		SQLiteDatabase db = this.getReadableDatabase();
					
		String[] camposMensaje = {"numFormulariosEnviados", "numImagenesEnviadas"};
				
		Cursor c = db.query(TABLA_ESTADISTICAS, camposMensaje, null, null, null, null, null, null);
		c.moveToFirst();
		
		if(!c.isAfterLast())
		{
			estadistica.NumeroFormulariosEnviados = c.getInt(0);
			estadistica.NumeroImagenesEnviadas = c.getInt(1);
		}
		
		c.close();
		
		return estadistica;		
		
	}
	
	/**
	 * Writes '1' or '0' as text; the integer affinity of the column stores it as 1 or 0, which
	 * LeerConfiguracion reads back as "1" or "0".
	 */
	public void ActualizarEnvioContinuoWifi(boolean value){
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		String envioContinuo = (value)?"1":"0";
		db.execSQL("UPDATE " + TABLA_CONFIGURACION + " SET enviar_continuo_wifi = '" + envioContinuo  + "'");
		
	}
	
	/**
	 * Adds a file only if no row with the same name exists, so repeated calls keep one entry. The
	 * count and the insert are separate statements.
	 */
	public void GrabarFichero(String nombreFichero){
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		//Comprobar si el fichero ya esta grabado:
		Cursor c = db.rawQuery("select count(*) from " + TABLA_FICHEROS_PENDIENTES + " where fichero='" + nombreFichero + "'", null);								
		c.moveToFirst();		
		int cuantos=0;
		if(!c.isAfterLast())
			cuantos=c.getInt(0);
		c.close();
		
		if (cuantos==0){		
		
			SQLiteDatabase dbEscritura = this.getWritableDatabase();		
			dbEscritura.execSQL("insert into " + TABLA_FICHEROS_PENDIENTES + "(fichero,num_intentos,fecha_ultimo_intento) values ('" + nombreFichero + "',0, null)");
		
		}
		
	}
	
	/**
	 * The new entry starts again with zero attempts; a failure to remove the old name is ignored.
	 */
	public void RenombrarFichero(String nombreFicheroAntiguo,String nombreFicheroNuevo){
		
		//Renombrar el fichero en la lista de ficheros de envio al servidor:
		try
		{
			AnularFichero(nombreFicheroAntiguo);
		}
		catch(Exception ex){
			
		}
		
		//Grabar el nuevo nombre:
		GrabarFichero(nombreFicheroNuevo);
		
	}
	
	/**
	 * Sorting by fecha_ultimo_intento puts NULLs first in SQLite, so files never tried come before
	 * retried ones, and after that the least recently tried file comes first. Returns {id, name}
	 * or null; the pickup raises attempts and stamps the time.
	 */
	public String[] ObtenerSiguienteFichero(){
		
		SQLiteDatabase db = this.getReadableDatabase();

		String[] datosFichero = null;
		
		String[] campos = {"id_fichero,fichero"};

		Cursor c = db.query(TABLA_FICHEROS_PENDIENTES, campos, "num_intentos < 50", null, null, null, "fecha_ultimo_intento ", "1");
		c.moveToFirst();
		
		if(!c.isAfterLast())
		{
			
			datosFichero= new String[2];			
			datosFichero[0] = c.getString(0);
			datosFichero[1] = c.getString(1);						
			IncrementarNumeroIntentosFichero(datosFichero[0]);
		}
		
		c.close();
		
		return datosFichero;
		
	}
	
	/**
	 * Clearing the table first keeps exactly one content row; the autoincrement id keeps growing
	 * across saves.
	 */
	public void GrabarPlantillasDescargadas(String contenido){
		
		SQLiteDatabase db = this.getWritableDatabase();		
		//Borrar todo
		db.execSQL("delete from " + TABLA_PLANTILLAS_DESCARGADAS);
		//Insertar el contenido
		ContentValues cv = new ContentValues();
			
		cv.put("contenido",contenido);
			
		db.insert(TABLA_PLANTILLAS_DESCARGADAS, null, cv);
		
	}
	
	/**
	 * Returns the stored template content, or "" when there is no row or reading fails. The
	 * explicit-size CursorWindow constructor exists only from API 28, hence the version check;
	 * older versions read with the default window.
	 */
	public String ObtenerPlantillasDescargadas(){
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String contenido = "";
			
		String[] campos = {"contenido"};

		Cursor c = db.query(TABLA_PLANTILLAS_DESCARGADAS, campos, null, null, null, null, null, "1");		
				
		if (Build.VERSION.SDK_INT>=28){
			
			//Ventana de cursor ampliada para que quepa todo el contenido de las plantillas

			final CursorWindow window = new CursorWindow("CursorPlantillas", 20000000);
			// The cast holds because the helper uses the default cursor factory.
			SQLiteCursor sqliteCursor=(SQLiteCursor)c;			
			sqliteCursor.setFillWindowForwardOnly(true);		
				
			try{
				sqliteCursor.setWindow(window);			
				if (sqliteCursor.getCount()>0)
					sqliteCursor.moveToFirst();			
				if(!sqliteCursor.isAfterLast()){			
						try{
							contenido = sqliteCursor.getString(0);											
						}
						catch(Exception ex){					
						}					
				}
			}
			catch (Exception ex)
			{
				Log.e("ObtenerPlantillasDes",ex.getMessage());
			}
			finally{
				sqliteCursor.close();
			}
			
		}
		else
		{
		 
			try{
				if (c.getCount()>0)
				c.moveToFirst();			
				if(!c.isAfterLast()){			
						try{
							contenido = c.getString(0);											
						}
						catch(Exception ex){					
						}					
				}													
			}
			catch (Exception ex)
			{
				Log.e("ObtenerPlantillasDes",ex.getMessage());
			}
			
		}
		
		c.close();
		
		return contenido;
		
	}
	
	/**
	 * Stamps the attempt with SQLite datetime() in UTC, which feeds the ordering in
	 * ObtenerSiguienteFichero.
	 */
	public void IncrementarNumeroIntentosFichero(String idFichero)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("update " + TABLA_FICHEROS_PENDIENTES + " set num_intentos = num_intentos + 1," + 
		"fecha_ultimo_intento = datetime() " +
		"where id_fichero = " + idFichero);
		
	}
	
	public void BorrarFicheroPendiente(String idFichero)
	{		
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("delete from " + TABLA_FICHEROS_PENDIENTES + " where id_fichero=" + idFichero);		
	}
	
	/**
	 * Counts files at or above the 50-attempt limit; together with ObtenerNumeroFicherosPendientes
	 * it covers every row.
	 */
	public int ObtenerNumeroFicherosErroneos(){
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor c = db.rawQuery("select count(*) from " + TABLA_FICHEROS_PENDIENTES + " where num_intentos >= 50", null);								
		c.moveToFirst();		
		int cuantos = c.getInt(0);
		c.close();
					
		return cuantos;
	}
	
	public int ObtenerNumeroFicherosPendientes(){
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor c = db.rawQuery("select count(*) from " + TABLA_FICHEROS_PENDIENTES + " where num_intentos < 50", null);								
		c.moveToFirst();		
		int cuantos = c.getInt(0);
		c.close();
					
		return cuantos;
		
	}
	
	/**
	 * Resets every file, pending ones included, so all of them compete again from zero.
	 */
	public void ReenviarFicherosErroneos(){
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("update " + TABLA_FICHEROS_PENDIENTES + " set num_intentos = 0");		
		
	}
	
	/**
	 * Removes every row with this exact name.
	 */
	public void AnularFichero(String nombreFichero){
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("delete from " + TABLA_FICHEROS_PENDIENTES + " where fichero = '" + nombreFichero + "'");
		
	}
	
	/**
	 * Raw BEGIN, COMMIT and ROLLBACK on the writable connection; each begin has to be followed by
	 * exactly one TerminarTransaccion or AnularTransaccion.
	 */
	public void ComenzarTransaccion(){
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("BEGIN TRANSACTION");
		
	}
	
	public void TerminarTransaccion(){
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("COMMIT TRANSACTION");
		
	}
	
	public void AnularTransaccion(){
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("ROLLBACK TRANSACTION");
		
	}

	/**
	 * Does nothing, which only matters once the version passed to the constructor is raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
	}
	
}
