package elretra.bixpe.dispositivos.android.dynamicsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.text.InputType;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorBixpe;

public class FormularioTest extends PruebaBixpe
{
	@Test
	public void descargaPlantillas_alRegistrar_alRecargar_ySinServidorDeLaBaseDeDatos() throws Exception
	{
		FPantallaPrincipal principal = Registrar(PASSWORD, "Furgoneta 3");
		Esperar(() -> CVariablesGlobales.getInstance().PlantillasCargadas);
		assertEquals(3, Contar("select count(*) from CLIENTES where procesado = 0"));
		ServidorBixpe.Dispositivo d = Dispositivo();

		Pulsar(principal, R.id.btnMenuPrincipalRecargarPlantillas);
		Esperar(() -> m_Servidor.Mensajes(d.Id, "OBTENERPLANTILLAS").size() == 2);
		Esperar(() -> CVariablesGlobales.getInstance().PlantillasCargadas);

		// Sin servidor: de la copia guardada
		MatarProceso();
		m_Servidor.Parar();
		Lanzar();
		Esperar(() -> CVariablesGlobales.getInstance().PlantillasCargadas);
		assertEquals(4, CVariablesGlobales.getInstance().Plantillas.size());

		// Sin copia ni servidor: el botón avisa de que no están cargadas
		MatarProceso();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(m_App.getDatabasePath("bixpeDynamics.db").getPath(), null, 0);
		db.execSQL("delete from PlantillasDescargadas");
		db.close();
		principal = Lanzar();
		long intento = System.currentTimeMillis() + 1500;
		Esperar(() -> System.currentTimeMillis() > intento && !CVariablesGlobales.getInstance().DescargandoPlantillas);
		Pulsar(principal, R.id.btnMenuPrincipalPlantillas);
		assertEquals(principal.getString(R.string.PlantillasNoCargadas), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listaLasPlantillasYLasTareasPendientes()
	{
		FPantallaPrincipal principal = RegistrarYCargar();
		FListadoPlantillas listado = Listado(principal);
		ListView lista = listado.findViewById(R.id.listview_plantillas);
		assertEquals(3, lista.getAdapter().getCount());
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("Visita", ((TextView) fila.findViewById(R.id.txtview_nombre)).getText().toString());
		assertEquals("Parte de visita a cliente", ((TextView) fila.findViewById(R.id.txtview_explicacion)).getText().toString());

		Elegir(listado, R.id.listview_plantillas, "Entrega");
		FSeleccionRegistroVinculado seleccion = Siguiente(listado, FSeleccionRegistroVinculado.class);
		Elegir(seleccion, R.id.listview_seleccionregistro, "Entregar pedido 7");
		Volver(listado, seleccion);
		FFormulario formulario = Siguiente(listado, FFormulario.class);
		assertTrue(Textos(formulario).contains("Tarea: Entregar pedido 7"));
		((DynamicsEdit) formulario.ControlPorId("Receptor")).SetValor("Ana");
		Pulsar(formulario, R.id.fformulario_btnenviar);
		assertTrue(formulario.isFinishing());

		Elegir(listado, R.id.listview_plantillas, "Entrega");
		seleccion = Siguiente(listado, FSeleccionRegistroVinculado.class);
		ListAdapter tareas = ((ListView) seleccion.findViewById(R.id.listview_seleccionregistro)).getAdapter();
		assertEquals(1, tareas.getCount());
		assertEquals("Entregar pedido 8", ((TablaFila) tareas.getItem(0)).Columnas.get(1).ValorString);
	}

	@Test
	public void cadaControlHaceSuParte() throws Exception
	{
		m_Servidor.Localizar = true;
		FPantallaPrincipal principal = RegistrarYCargar();
		Location bilbao = new Location(LocationManager.GPS_PROVIDER);
		bilbao.setLatitude(43.26);
		bilbao.setLongitude(-2.93);
		bilbao.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) m_App.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(bilbao);
		Esperar(() -> CVariablesGlobales.getInstance().UltimaPosicion != null);

		FFormulario f = AbrirPlantilla(Listado(principal), "Visita");
		assertTrue(Textos(f).contains("Datos de la visita"));
		assertEquals(InputType.TYPE_CLASS_NUMBER, Edit(f, "Cantidad").m_Edit.getInputType() & InputType.TYPE_MASK_CLASS);
		assertTrue((Edit(f, "Precio").m_Edit.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
		assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, Edit(f, "Email").m_Edit.getInputType() & InputType.TYPE_MASK_VARIATION);
		assertTrue((Edit(f, "Observaciones").m_Edit.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
		assertFalse(Edit(f, "Interno").m_Edit.isShown());

		// Lista por proximidad: el cliente más cercano primero; elegirlo rellena su teléfono
		DynamicsCombo cliente = (DynamicsCombo) f.ControlPorId("Cliente");
		assertEquals("Talleres Norte", cliente.m_Combo.getItemAtPosition(1).toString());
		Seleccionar(cliente, 1);
		assertEquals("944000003", Edit(f, "TelefonoCliente").m_Edit.getText().toString());

		// La lista de detalle sigue a su maestra, que rellena también su campo; sin maestra queda sin selección
		Seleccionar((DynamicsCombo) f.ControlPorId("Provincia"), 2);
		DynamicsCombo ciudad = (DynamicsCombo) f.ControlPorId("Ciudad");
		assertEquals(2, ciudad.m_Combo.getCount());
		assertEquals("Dos Hermanas", ciudad.m_Combo.getItemAtPosition(1).toString());
		assertEquals("41", Edit(f, "Interno").m_Edit.getText().toString());
		Seleccionar((DynamicsCombo) f.ControlPorId("Provincia"), 0);
		assertEquals(1, ciudad.m_Combo.getCount());
		Seleccionar((DynamicsCombo) f.ControlPorId("Provincia"), 2);

		DynamicsMasterDetailCombo zona = (DynamicsMasterDetailCombo) f.ControlPorId("Zona");
		zona.m_ComboMaster.setSelection(1);
		Esperar(() -> zona.m_ComboDetail.getCount() == 3);

		DynamicsAutoComplete producto = (DynamicsAutoComplete) f.ControlPorId("Producto");
		ListView desplegable = new ListView(f);
		desplegable.setAdapter(producto.m_Autocomplete.getAdapter());
		producto.m_Autocomplete.getOnItemClickListener().onItemClick(desplegable, null, 2, 2);
		assertEquals("0.10", Edit(f, "PrecioProducto").m_Edit.getText().toString());
		producto.m_Autocomplete.getOnItemClickListener().onItemClick(desplegable, null, 0, 0);
		assertEquals("Sin selección", producto.ObtenerValoresEnString()[0]);

		// Fecha y hora con sus diálogos
		DynamicsFecha fecha = (DynamicsFecha) f.ControlPorId("FechaVisita");
		fecha.m_btnFecha.performClick();
		Esperar(() -> true);
		DatePickerDialog dlgFecha = (DatePickerDialog) ((DialogFragment) f.getSupportFragmentManager().findFragmentByTag("FechaVisita")).getDialog();
		dlgFecha.updateDate(2026, 11, 24);
		dlgFecha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Esperar(() -> true);
		fecha.m_btnHora.performClick();
		Esperar(() -> true);
		TimePickerDialog dlgHora = (TimePickerDialog) ((DialogFragment) f.getSupportFragmentManager().findFragmentByTag("FechaVisita")).getDialog();
		dlgHora.updateTime(9, 5);
		dlgHora.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Esperar(() -> true);
		assertEquals("24/12/2026", fecha.m_btnFecha.getText().toString());
		assertEquals("09:05", fecha.m_btnHora.getText().toString());

		// Suma y producto siguen a sus operandos, también con un cero
		Edit(f, "Cantidad").SetValor("0");
		Edit(f, "Precio").SetValor("2.5");
		assertEquals("2.5", Texto(f, "Total"));
		assertEquals("0", Texto(f, "Importe"));
		Edit(f, "Cantidad").SetValor("4");
		assertEquals("6.5", Texto(f, "Total"));
		assertEquals("10", Texto(f, "Importe"));
	}

	@Test
	public void sinLosCamposObligatoriosNoSeEnvia()
	{
		FFormulario f = AbrirPlantilla(Listado(RegistrarYCargar()), "Visita");
		Pulsar(f, R.id.fformulario_btnenviar);
		String aviso = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertEquals(f.getString(R.string.CamposObligatorios) + "\nNombre", aviso);
		assertEquals(0, Contar("select count(*) from MensajesPendientes where id_tipo_mensaje = " + Constantes.TIPO_MENSAJE_FORMULARIO));
	}

	@Test
	public void enviaElFormularioAlServidor() throws Exception
	{
		FPantallaPrincipal principal = RegistrarYCargar();
		FListadoPlantillas listado = Listado(principal);
		FFormulario f = AbrirPlantilla(listado, "Visita");
		Edit(f, "Nombre").SetValor("Visita de prueba");
		Edit(f, "Cantidad").SetValor("3");
		((DynamicsCheck) f.ControlPorId("Urgente")).SetValor("true");
		Seleccionar((DynamicsCombo) f.ControlPorId("Cliente"), 1);
		Pulsar(f, R.id.fformulario_btnenviar);
		assertEquals(f.getString(R.string.FormularioGrabado), ShadowToast.getTextOfLatestToast());

		ServidorBixpe.Dispositivo d = Dispositivo();
		Esperar(() -> !m_Servidor.Mensajes(d.Id, "FORMULARIO").isEmpty());
		JSONObject formulario = m_Servidor.Mensajes(d.Id, "FORMULARIO").get(0).getJSONObject("Formulario");
		assertEquals("P1", formulario.getJSONObject("Plantilla").getString("Id"));
		JSONObject valores = new JSONObject();
		JSONArray controles = formulario.getJSONArray("Controles");
		for (int i = 0; i < controles.length(); i++)
		{
			JSONObject campo = controles.getJSONObject(i).getJSONObject("Campo");
			valores.put(campo.getString("IdCampo"), Utiles.Decode(campo.getString("Valor")));
		}
		assertEquals("Visita de prueba", valores.getString("Nombre"));
		assertEquals("3", valores.getString("Cantidad"));
		assertEquals("TRUE", valores.getString("Urgente"));
		assertEquals("Bar Luna", valores.getString("Cliente"));

		Esperar(() -> Contar("select count(*) from MensajesPendientes") == 0);
		Volver(listado, f);
		Volver(principal, listado);
		Esperar(() -> Texto(principal, R.id.LabelFormulariosEnviados).equals("1"));
	}

	// *** Ayudas

	static void Seleccionar(DynamicsCombo combo, int posicion)
	{
		combo.m_Combo.setSelection(posicion);
		Esperar(() -> true);
	}

	static String Texto(FFormulario f, String id)
	{
		Object control = f.ControlPorId(id);
		if (control instanceof DynamicsSumatorio) return ((DynamicsSumatorio) control).m_Edit.getText().toString();
		return ((DynamicsMultiplicacion) control).m_Edit.getText().toString();
	}
}
