package elretra.bixpe.dispositivos.android.dynamicsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorBixpe;

public class RegistroTest extends PruebaBixpe
{
	@Test
	public void registraConContrasenaYVuelveALaPantallaPrincipal()
	{
		FPantallaPrincipal principal = Registrar(PASSWORD, "Furgoneta 3");
		CVariablesGlobales vg = CVariablesGlobales.getInstance();
		String id = Configuracion.getInstance().Id();

		assertTrue(vg.Registrado);
		assertEquals(m_Servidor.Dispositivos.keySet().iterator().next(), id);
		assertEquals(id, m_App.getSharedPreferences("BIXPE_INTERNAL_ID", Context.MODE_PRIVATE).getString("ID", null));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(m_App.getDatabasePath("bixpeDynamics.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select id_dispositivo, url_envio_ficheros from Configuracion", null);
		assertTrue(c.moveToFirst());
		assertEquals(id, c.getString(0));
		assertEquals(m_Servidor.UrlFicheros(), c.getString(1));
		c.close();
		db.close();

		Esperar(() -> vg.PlantillasCargadas);
		Esperar(() -> Texto(principal, R.id.LabelNombreDispositivo).equals("Furgoneta 3"));
		assertEquals("0", Texto(principal, R.id.LabelFormulariosEnviados));
		assertTrue(Dispositivo().CondicionesFirmadas);
		assertNull(shadowOf(principal).getNextStartedActivityForResult());
	}

	@Test
	public void arrancaRegistradoConLaConfiguracionGuardada() throws Exception
	{
		ServidorBixpe.Dispositivo d = RegistrarYTerminar();

		FPantallaPrincipal principal = Lanzar();
		assertTrue(CVariablesGlobales.getInstance().Registrado);
		assertEquals(d.Id, Configuracion.getInstance().Id());
		Esperar(() -> Eventos(d.Id).contains("APLICACION ARRANCADA"));
		assertNull(shadowOf(principal).getNextStartedActivityForResult());
	}

	@Test
	public void sinNombreGuardadoLoPideAlServidorYLoMuestra() throws Exception
	{
		ServidorBixpe.Dispositivo d = RegistrarYTerminar();
		PreferenceManager.getDefaultSharedPreferences(m_App).edit().remove("NOMBRE_DISPOSITIVO").commit();
		d.Nombre = "Camion 9";

		FPantallaPrincipal principal = Lanzar();
		Esperar(() -> Texto(principal, R.id.LabelNombreDispositivo).equals("Camion 9"));
		Esperar(() -> d.Comandos.isEmpty());
		assertEquals(1, m_Servidor.Mensajes(d.Id, "OBTENER_NOMBRE_DISPOSITIVO").size());
		assertFalse(m_Servidor.Mensajes(d.Id, "CONFIRMAR_COMANDO").isEmpty());
	}

	@Test
	public void condicionesSinFirmar_aceptarLasFirma_rechazarCierra() throws Exception
	{
		ServidorBixpe.Dispositivo d = RegistrarYTerminar();
		for (int boton : new int[] { R.id.accept_conditions_bt, R.id.not_accept_conditions_bt })
		{
			d.CondicionesFirmadas = false;
			MatarProceso();
			m_App.getSharedPreferences("BIXPE_DYNS", 0).edit().clear().commit();
			FPantallaPrincipal principal = Lanzar();
			Esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Esperar(() -> true);
			TermsOfUseActivity condiciones = Siguiente(principal, TermsOfUseActivity.class);
			Pulsar(condiciones, boton);
			Volver(principal, condiciones);
			if (boton == R.id.accept_conditions_bt)
				Esperar(() -> d.CondicionesFirmadas);
			else
			{
				assertTrue(principal.isFinishing());
				assertTrue(CVariablesGlobales.getInstance().TerminandoAplicacion);
				assertFalse(d.CondicionesFirmadas);
			}
		}
	}

	@Test
	public void losEventosDeEstadoLleganConSusDatos() throws Exception
	{
		Lanzar();
		Esperar(() -> Eventos("").contains("APLICACION NO REGISTRADA"));
		JSONObject datos = m_Servidor.Mensajes("", "ESTADO").get(0).getJSONObject("DatosEstado");
		assertEquals(CVariablesGlobales.NOMBRE_PRODUCTO, datos.getString("Producto"));
		assertEquals("2.6.1", datos.getString("VersionSoftware"));
		assertEquals("android", datos.getJSONObject("Dispositivo").getString("OS"));
		assertEquals("No testeado", datos.getJSONObject("GPS").getString("Inicializado"));
		assertEquals("NO", datos.getString("LocalizacionActivada"));
	}

	@Test
	public void sinPermisoDeLocalizacionAbreLaPantallaDePermisos()
	{
		shadowOf(m_App).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		FPantallaPrincipal principal = Registrar(PASSWORD, "Furgoneta 3");
		Intent intent = shadowOf(principal).peekNextStartedActivityForResult().intent;
		FPermisosLocalizacion permisos = Siguiente(principal, FPermisosLocalizacion.class);
		Pulsar(permisos, R.id.bPermisosIrAjustes);
		Intent ajustes = shadowOf(permisos).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, ajustes.getAction());
		assertEquals("package:" + CVariablesGlobales.PAQUETE, ajustes.getDataString());
		assertTrue(permisos.isFinishing());

		FPermisosLocalizacion otra = Abrir(FPermisosLocalizacion.class, intent);
		Pulsar(otra, R.id.bPermisosCancel);
		assertTrue(otra.isFinishing());
	}

	// Registra el dispositivo, espera las plantillas y termina la aplicación
	private ServidorBixpe.Dispositivo RegistrarYTerminar() throws Exception
	{
		Registrar(PASSWORD, "Furgoneta 3");
		Esperar(() -> CVariablesGlobales.getInstance().PlantillasCargadas);
		ServidorBixpe.Dispositivo d = Dispositivo();
		MatarProceso();
		d.Mensajes.clear();
		return d;
	}

	private String Eventos(String p_Id)
	{
		String eventos = "";
		for (JSONObject m : m_Servidor.Mensajes(p_Id, "ESTADO"))
			eventos += m.optString("Parametros") + ";";
		return eventos;
	}

	@Test
	public void avisaDeLoQueFaltaOFallaEnElRegistro()
	{
		FRegistroPassword registro = Siguiente(Lanzar(), FRegistroPassword.class);

		Pulsar(registro, R.id.btnRegistroPasswordRegistrar);
		assertEquals(registro.getString(R.string.RegistroPasswordIntroduzcaPassword), ShadowToast.getTextOfLatestToast());

		Escribir(registro, R.id.RegistroPasswordEditPassword, "otra");
		Pulsar(registro, R.id.btnRegistroPasswordRegistrar);
		assertEquals(registro.getString(R.string.RegistroPasswordIntroduzcaNombre), ShadowToast.getTextOfLatestToast());

		Escribir(registro, R.id.RegistroPasswordEditNombre, "Furgoneta 3");
		Pulsar(registro, R.id.btnRegistroPasswordRegistrar);
		assertEquals(registro.getString(R.string.DebeAceptarLasCondiciones), ShadowToast.getTextOfLatestToast());

		// Volver de las condiciones sin aceptarlas no las acepta
		Pulsar(registro, R.id.linkCondicionesDisp);
		TermsOfUseActivity condiciones = Siguiente(registro, TermsOfUseActivity.class);
		Pulsar(condiciones, R.id.back_img_btn);
		assertTrue(condiciones.isFinishing());
		Volver(registro, condiciones);
		Pulsar(registro, R.id.btnRegistroPasswordRegistrar);
		assertEquals(registro.getString(R.string.DebeAceptarLasCondiciones), ShadowToast.getTextOfLatestToast());

		Pulsar(registro, R.id.linkCondicionesDisp);
		condiciones = Siguiente(registro, TermsOfUseActivity.class);
		Pulsar(condiciones, R.id.accept_conditions_bt);
		Volver(registro, condiciones);
		Pulsar(registro, R.id.btnRegistroPasswordRegistrar);
		String error = registro.getString(R.string.NoConfiguracionRegistroPassword);
		Esperar(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(CVariablesGlobales.getInstance().Registrado);
		assertTrue(m_Servidor.Dispositivos.isEmpty());
	}
}
