package elretra.bixpe.dispositivos.android.dynamicsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import servidor.ServidorBixpe;

public class ServicioTest extends PruebaBixpe
{
	@Test
	public void localizacion_segunElMetodo_seEnvia_seParaYLaArrancaLaAlarma() throws Exception
	{
		m_Servidor.Localizar = true;
		shadowOf((LocationManager) m_App.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		RegistrarYCargar();
		CVariablesGlobales vg = CVariablesGlobales.getInstance();
		ServidorBixpe.Dispositivo d = Dispositivo();
		LocationUpdatesService localizacion = (LocationUpdatesService) Instancia(LocationUpdatesService.class);

		Simular(LocationManager.GPS_PROVIDER, 40.41, -3.70);
		assertEquals(40.41, localizacion.UltimaPosicionLeida().getLatitude(), 0);
		assertEquals(ETipoPosicion.GPS, vg.UltimaPosicion.TipoPosicion);
		assertTrue(vg.Estado.GPSTesteado && vg.Estado.GPSActivado && vg.Estado.GPSFijado);
		Esperar(() -> !m_Servidor.Mensajes(d.Id, "POSICION").isEmpty());
		assertEquals("40.41", m_Servidor.Mensajes(d.Id, "POSICION").get(0).getJSONObject("Posicion").getString("Latitud"));
		ShadowAlarmManager alarmas = shadowOf((AlarmManager) m_App.getSystemService(Context.ALARM_SERVICE));
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarmas.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

		// Solo por red: una posición GPS no se toma
		m_Servidor.EncolarComando(d.Id, "METODOLOCALIZACION=NETWORK;SEGUNDOSGPS=30;");
		Simular(LocationManager.GPS_PROVIDER, 40.42, -3.70);
		Esperar(() -> d.Comandos.isEmpty());
		// El reinicio de la localización ya se atendió al enlazarla de nuevo
		SombraContexto.ARRANQUES.clear();
		localizacion = (LocationUpdatesService) Instancia(LocationUpdatesService.class);
		Simular(LocationManager.GPS_PROVIDER, 41.0, -3.70);
		Simular(LocationManager.NETWORK_PROVIDER, 41.5, -3.70);
		assertEquals(41.5, localizacion.UltimaPosicionLeida().getLatitude(), 0);
		assertEquals(ETipoPosicion.NETWORK, vg.UltimaPosicion.TipoPosicion);

		// Sin el proveedor deja de escuchar; cuando vuelve, la alarma pide otra vez las posiciones
		shadowOf((LocationManager) m_App.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Esperar(() -> true);
		shadowOf((LocationManager) m_App.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Simular(LocationManager.NETWORK_PROVIDER, 41.52, -3.70);
		assertEquals(41.5, vg.UltimaPosicion.Latitud, 0);
		Alarma();
		Simular(LocationManager.NETWORK_PROVIDER, 41.55, -3.70);
		assertEquals(41.55, vg.UltimaPosicion.Latitud, 0);

		// LOCALIZAR=0 la para con su alarma; si la alarma llega, no la arranca
		m_Servidor.EncolarComando(d.Id, "LOCALIZAR=0;");
		Simular(LocationManager.NETWORK_PROVIDER, 41.6, -3.70);
		Esperar(() -> d.Comandos.isEmpty());
		EntregarArranques();
		assertNull(alarmas.peekNextScheduledAlarm());
		Alarma();
		Simular(LocationManager.NETWORK_PROVIDER, 42.5, -3.70);
		assertEquals(41.6, vg.UltimaPosicion.Latitud, 0);
	}

	@Test
	public void laLocalizacionActivadaSeGuardaYElProveedorLaCambia() throws Exception
	{
		m_Servidor.Localizar = true;
		RegistrarYCargar();
		ServidorBixpe.Dispositivo d = Dispositivo();
		MatarProceso();
		Lanzar();
		assertTrue(Configuracion.getInstance().LocalizarDispositivo);

		// Desactivada, el ciclo de comprobaciones la para con su alarma; la alarma que llegue no la arranca
		Consultar("OP=DEACTIVATELOCATION");
		Ciclos(new TareaComprobaciones(CVariablesGlobales.getInstance().BService), 1);
		EntregarArranques();
		assertFalse(Configuracion.getInstance().LocalizarDispositivo);
		assertNull(shadowOf((AlarmManager) m_App.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		Alarma();
		Simular(LocationManager.GPS_PROVIDER, 43.5, -3.70);
		assertNull(CVariablesGlobales.getInstance().UltimaPosicion);

		MatarProceso();
		Lanzar();
		assertFalse(Configuracion.getInstance().LocalizarDispositivo);

		// Activada, el ciclo la arranca y la posición llega al servidor
		Consultar("OP=ACTIVATELOCATION");
		Ciclos(new TareaComprobaciones(CVariablesGlobales.getInstance().BService), 1);
		Simular(LocationManager.GPS_PROVIDER, 44.5, -3.70);
		Esperar(() -> !m_Servidor.Mensajes(d.Id, "POSICION").isEmpty());
		assertEquals("44.5", m_Servidor.Mensajes(d.Id, "POSICION").get(0).getJSONObject("Posicion").getString("Latitud"));
	}

	@Test
	public void comandosRemotos_seEjecutanYSeConfirman() throws Exception
	{
		m_Servidor.SegundosEnvio = 600;
		Registrado();
		ServidorBixpe.Dispositivo d = Dispositivo();
		CVariablesGlobales vg = CVariablesGlobales.getInstance();
		vg.DB.GrabarFichero("fallida.jpg");
		vg.DB.GrabarFichero("anulada.jpg");
		vg.DB.getWritableDatabase().execSQL("update FicherosPendientes set num_intentos = 50");
		vg.DB.GrabarMensaje("{\"Operacion\":\"ESTADO\"}", Constantes.TIPO_MENSAJE_POSICION);
		vg.DB.GrabarMensaje("{\"Operacion\":\"ESTADO\"}", Constantes.TIPO_MENSAJE_POSICION);
		vg.DB.getWritableDatabase().execSQL("update MensajesPendientes set num_intentos = 50");
		d.Mensajes.clear();

		for (String comando : new String[] { "SEGUNDOSENVIO=5;", "NOMBRE_DISPOSITIVO=Camion 9;", "REENVIARFICHEROSERRONEOS=1;",
				"ANULARFICHERO=anulada.jpg;", "BORRARXMENSAJESPENDIENTES=1;", "REENVIARMENSAJESPENDIENTES=1;",
				"BORRAR_VALOR_TABLA=TAREAS|7;", "PASSWORD=se'creto;", "DESACTIVAR=otra;" })
			m_Servidor.EncolarComando(d.Id, comando);
		Ping();
		assertTrue(d.Comandos.isEmpty());
		assertEquals(9, m_Servidor.Mensajes(d.Id, "CONFIRMAR_COMANDO").size());

		assertEquals(5, Contar("select segundos_envio from Configuracion"));
		assertEquals("Camion 9", PreferenceManager.getDefaultSharedPreferences(m_App).getString("NOMBRE_DISPOSITIVO", ""));
		assertEquals(1, Contar("select count(*) from FicherosPendientes where fichero = 'fallida.jpg' and num_intentos = 0"));
		assertEquals(0, Contar("select count(*) from FicherosPendientes where fichero = 'anulada.jpg'"));
		assertEquals(1, Contar("select count(*) from MensajesPendientes where num_intentos = 0"));
		assertEquals(1, Contar("select procesado from TAREAS where _DynamicsId = 7"));
		assertEquals(d.Id, Configuracion.getInstance().Id());

		// La configuración guardada sobrevive al reinicio
		MatarProceso();
		d.Mensajes.clear();
		Lanzar();
		assertEquals(5, Configuracion.getInstance().SegundosEnvio);

		// DESACTIVAR con la contraseña buena borra el registro y termina la aplicación.
		// Acabado lo que envía el arranque y sin nada más que enviar, el comando solo va en la respuesta al PING.
		Esperar(() -> !m_Servidor.Mensajes(d.Id, "ESTADO").isEmpty() && !m_Servidor.Mensajes(d.Id, "ESTADO_FIRMA_CONTRATO_DISPOSITIVO").isEmpty());
		CVariablesGlobales.getInstance().DB.getWritableDatabase().execSQL("delete from MensajesPendientes");
		m_Servidor.EncolarComando(d.Id, "DESACTIVAR=se'creto;");
		boolean[] salida = { false };
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission p)
			{
			}

			public void checkExit(int estado)
			{
				salida[0] = true;
				throw new SecurityException("System.exit");
			}
		});
		try
		{
			Ping();
		}
		finally
		{
			d.Comandos.clear();
			System.setSecurityManager(null);
		}
		assertTrue(salida[0]);
		assertEquals("", Configuracion.getInstance().Id());
		assertNull(m_App.getSharedPreferences("BIXPE_INTERNAL_ID", Context.MODE_PRIVATE).getString("ID", null));
		assertNull(CVariablesGlobales.getInstance().DB);
	}

	@Test
	public void pantallaDeEstado() throws Exception
	{
		m_Servidor.Localizar = true;
		m_Servidor.SegundosEnvio = 600;
		FPantallaPrincipal principal = RegistrarYCargar();
		CVariablesGlobales vg = CVariablesGlobales.getInstance();
		ServidorBixpe.Dispositivo d = Dispositivo();
		Simular(LocationManager.GPS_PROVIDER, 40.41, -3.70);
		vg.DB.GrabarFichero("pendiente.jpg");
		vg.DB.GrabarFichero("fallida.jpg");
		vg.DB.getWritableDatabase().execSQL("update FicherosPendientes set num_intentos = 50 where fichero = 'fallida.jpg'");

		Pulsar(principal, R.id.btnMenuPrincipalEstado);
		FEstado estado = Siguiente(principal, FEstado.class);
		String textos = Textos(estado);
		assertTrue(textos, textos.contains(estado.getString(R.string.FechaUltimaPos) + Utiles.ObtenerFechaEnCadena(vg.UltimaPosicion.Fecha, "dd/MM/yyyy HH:mm:ss")));
		assertTrue(textos, textos.contains(estado.getString(R.string.PosicionSi) + " (GPS)"));
		assertTrue(textos, textos.contains(estado.getString(R.string.GPSSi)));
		assertTrue(textos, textos.contains(estado.getString(R.string.NetworkDesactivado)));
		assertTrue(textos, textos.contains(estado.getString(R.string.FechaUltimoEnvio) + Utiles.ObtenerFechaEnCadena(vg.FechaUltimoEnvio, "dd/MM HH:mm")));
		assertTrue(textos, textos.contains(estado.getString(R.string.NumFotosPendientes) + " 1"));
		assertTrue(textos, textos.contains(estado.getString(R.string.NumFotosNoTransmitidas) + " 1"));
		assertTrue(textos, textos.contains(estado.getString(R.string.FechaUltimaDescargaPlantillas) + ": " + m_App.getSharedPreferences("SHARE", 0).getString("FechaUltDescargaPlantillas", "-")));

		CheckBox wifi = estado.findViewById(R.id.checkContinuoWifi);
		wifi.performClick();
		assertEquals(1, Contar("select enviar_continuo_wifi from Configuracion"));
		assertTrue(Configuracion.getInstance().EnviarContinuoWifi);

		Pulsar(estado, R.id.btnReintentarErroneas);
		Confirmar(estado.getString(R.string.TextoConfirmacionReintentoErroneas));
		assertEquals(0, vg.DB.ObtenerNumeroFicherosErroneos());

		Pulsar(estado, R.id.btnTransmitirPendiente);
		Confirmar(estado.getString(R.string.TextoConfirmacionEnviarPendiente));
		Esperar(() -> !m_Servidor.Mensajes(d.Id, "POSICION").isEmpty());

		Pulsar(estado, R.id.bCondiciones);
		TermsOfUseActivity condiciones = Siguiente(estado, TermsOfUseActivity.class);
		assertFalse(condiciones.findViewById(R.id.LL_Botones_Condiciones).isShown());
	}

	@Test
	public void cicloDeComprobaciones_ping_jornada_yCierreDelServicio() throws Exception
	{
		Registrado();
		ServidorBixpe.Dispositivo d = Dispositivo();
		CVariablesGlobales vg = CVariablesGlobales.getInstance();
		BixpeService servicio = vg.BService;
		TareaComprobaciones tarea = new TareaComprobaciones(servicio);
		d.Mensajes.clear();

		Ciclos(tarea, 20);
		assertEquals("PING;", Eventos(d));

		Consultar("OP=STARTWORKDAY");
		Ciclos(tarea, 1);
		Consultar("OP=ENDWORKDAY");
		Ciclos(tarea, 1);
		assertEquals("PING;INICIO DE JORNADA;FIN DE JORNADA;", Eventos(d));

		// Cada arranque del servicio no añade otro aviso del modo doze
		m_App.startService(new Intent(m_App, BixpeService.class));
		m_App.startService(new Intent(m_App, BixpeService.class));
		EntregarArranques();
		m_App.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
		Esperar(() -> true);
		assertEquals(1, m_Servidor.Mensajes(d.Id, "ESTADO").stream().filter(m -> m.optString("Parametros").equals("EVENTO: MODO DOZE DESACTIVADO")).count());

		vg.DB.CambiarEstadoMantenerAbiertoServicio(0);
		Ciclos(tarea, 8);
		assertTrue(shadowOf(servicio).isStoppedBySelf());
		assertNull(vg.DB);

		// Un ciclo ya parado, sin jornada guardada, no tira el reloj
		m_App.getSharedPreferences("LOCALIZACION", 0).edit().remove("JORNADA").commit();
		Ciclos(tarea, 1);
	}

	@Test
	public void proveedorDeIdentificador() throws Exception
	{
		Cursor c = Consultar("OP=GETID");
		assertEquals("-1", c.getString(0));
		assertEquals("false", c.getString(1));

		RegistrarYCargar();
		String id = Configuracion.getInstance().Id();
		c = Consultar("OP=GETID");
		assertEquals(id, c.getString(0));
		assertEquals("true", c.getString(1));

		Consultar("OP=STARTWORKDAY");
		assertEquals("1", m_App.getSharedPreferences("LOCALIZACION", 0).getString("JORNADA", null));
		Consultar("OP=ENDWORKDAY");
		assertEquals("0", m_App.getSharedPreferences("LOCALIZACION", 0).getString("JORNADA", null));
		Consultar("OP=ACTIVATELOCATION");
		assertEquals("1", m_App.getSharedPreferences("LOCALIZACION", 0).getString("ACTIVADA", null));
		Consultar("OP=DEACTIVATELOCATION");
		assertEquals("0", m_App.getSharedPreferences("LOCALIZACION", 0).getString("ACTIVADA", null));

		MatarProceso();
		Consultar("OP=PING");
		Esperar(() -> CVariablesGlobales.getInstance().BService != null);
		assertTrue(CVariablesGlobales.getInstance().Registrado);
	}

	@Test
	public void alArrancarElTelefonoYAlActualizarLaAplicacionElServicioArranca() throws Exception
	{
		RegistrarYCargar();
		for (String accion : new String[] { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED })
		{
			MatarProceso();
			m_App.sendBroadcast(new Intent(accion).setPackage(CVariablesGlobales.PAQUETE));
			Esperar(() -> true);
			EntregarArranques();
			assertNotNull(CVariablesGlobales.getInstance().BService);
			assertTrue(CVariablesGlobales.getInstance().Registrado);
		}
	}

	@Test
	public void nivelesDeBateriaYSenalEnElEstado() throws Exception
	{
		Registrado();
		ServidorBixpe.Dispositivo d = Dispositivo();
		m_App.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
		SignalStrength senal = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build(), new CellSignalStrengthNr());
		shadowOf((TelephonyManager) m_App.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(senal);
		Esperar(() -> true);
		d.Mensajes.clear();

		Ping();
		JSONObject datos = m_Servidor.Mensajes(d.Id, "ESTADO").get(0).getJSONObject("DatosEstado");
		assertEquals("57", datos.getString("NivelBateria"));
		assertTrue(senal.getLevel() > 0);
		assertEquals(String.valueOf(senal.getLevel()), datos.getString("NivelCobertura"));
	}

	@Test
	public void salir_conConfirmacionSiSePuede_oAlFondoSiNo() throws Exception
	{
		m_Servidor.Localizar = true;
		FPantallaPrincipal principal = Registrado();
		ServidorBixpe.Dispositivo d = Dispositivo();

		m_Servidor.EncolarComando(d.Id, "POSIBLECERRAR=0;");
		Ping();
		Pulsar(principal, R.id.btnSalir);
		assertTrue(shadowOf(principal).isTaskMovedToBack());
		assertFalse(principal.isFinishing());

		m_Servidor.EncolarComando(d.Id, "POSIBLECERRAR=1;");
		Ping();
		LocationUpdatesService localizacion = (LocationUpdatesService) Instancia(LocationUpdatesService.class);
		Pulsar(principal, R.id.btnSalir);
		Confirmar(principal.getString(R.string.MensajeSalir));
		assertTrue(principal.isFinishing());
		BixpeService servicio = CVariablesGlobales.getInstance().BService;
		EntregarArranques();
		assertTrue(shadowOf(localizacion).isStoppedBySelf());
		assertTrue(shadowOf(servicio).isStoppedBySelf());
		assertNull(CVariablesGlobales.getInstance().DB);
		assertTrue(Eventos(d).endsWith("CERRANDO APLICACION;"));
	}

	// *** Ayudas

	// Una posición del proveedor, pasado el intervalo que pide el servicio
	private void Simular(String proveedor, double latitud, double longitud)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Configuracion.getInstance().SegundosGPS + 1));
		Location l = new Location(proveedor);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		l.setLatitude(latitud);
		l.setLongitude(longitud);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) m_App.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		Esperar(() -> true);
	}

	// La alarma de la localización, que el sistema entrega a AlarmReceiver
	private void Alarma() throws Exception
	{
		m_App.sendBroadcast(new Intent(m_App, AlarmReceiver.class));
		Esperar(() -> true);
		EntregarArranques();
	}

	private Cursor Consultar(String operacion)
	{
		Cursor c = m_App.getContentResolver().query(BixpeIdProvider.CONTENT_URI, null, operacion, null, null);
		Esperar(() -> true);
		c.moveToFirst();
		return c;
	}

	// El ciclo de comprobaciones del servicio, p_Veces seguidas, cada una a su hora
	private static void Ciclos(TareaComprobaciones tarea, int p_Veces)
	{
		for (int i = 0; i < p_Veces; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constantes.NUM_SEGUNDOS_COMPROBACIONES));
			tarea.run();
		}
		Esperar(() -> true);
	}

	// Registrado, con las plantillas y acabado lo que el registro envía por su cuenta
	private FPantallaPrincipal Registrado()
	{
		FPantallaPrincipal principal = RegistrarYCargar();
		ServidorBixpe.Dispositivo d = Dispositivo();
		Esperar(() -> d.CondicionesFirmadas && m_Servidor.Mensajes(d.Id, "ESTADO").stream()
				.anyMatch(m -> m.optString("Parametros").equals("APLICACION ARRANCADA")));
		// y sin envíos en curso: la respuesta a uno de ellos se llevaría el próximo comando
		Esperar(() -> Thread.getAllStackTraces().values().stream()
				.noneMatch(pila -> Arrays.stream(pila).anyMatch(e -> e.getMethodName().equals("EnviarLinea"))));
		return principal;
	}

	// Un PING del ciclo de comprobaciones: lleva los comandos pendientes
	private void Ping()
	{
		Ciclos(new TareaComprobaciones(CVariablesGlobales.getInstance().BService), 10);
	}

	private static void Confirmar(String mensaje)
	{
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mensaje, shadowOf(dialogo).getMessage().toString());
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Esperar(() -> true);
	}

	private String Eventos(ServidorBixpe.Dispositivo d)
	{
		String eventos = "";
		for (JSONObject m : m_Servidor.Mensajes(d.Id, "ESTADO"))
			if (!m.optString("Parametros").startsWith("EVENTO") && !m.optString("Parametros").equals("APLICACION ARRANCADA"))
				eventos += m.optString("Parametros") + ";";
		return eventos;
	}
}
