package elretra.bixpe.dispositivos.android.dynamicsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import servidor.ServidorBixpe;

public class PartesFormularioTest extends PruebaBixpe
{
	// La aplicación de escáner del teléfono
	@Before
	public void InstalarEscaner()
	{
		ResolveInfo escaner = new ResolveInfo();
		escaner.activityInfo = new ActivityInfo();
		escaner.activityInfo.packageName = "com.google.zxing.client.android";
		escaner.activityInfo.name = "CaptureActivity";
		shadowOf(m_App.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), escaner);
	}

	@Test
	public void codigoDeBarras_rellenaSuCampoAsociado_yLeeLaCedula() throws Exception
	{
		FFormulario f = AbrirPlantilla(Listado(RegistrarYCargar()), "Inspeccion");

		assertFalse(Escanear(f, "Codigo", "EQ-42").hasExtra("SCAN_FORMATS"));
		assertEquals("EQ-42", Edit(f, "Referencia").m_Edit.getText().toString());
		Escanear(f, "CodigoCliente", "Talleres Norte");
		assertEquals("Talleres Norte", ((DynamicsCombo) f.ControlPorId("Cliente")).m_Combo.getSelectedItem().toString());
		Escanear(f, "CodigoProducto", "Tuerca");
		assertEquals("Tuerca", ((DynamicsAutoComplete) f.ControlPorId("Producto")).m_Autocomplete.getText().toString());

		// Cédula de Costa Rica: PDF417 cifrado con la clave pública de la tarjeta
		String claro = "109870123" + String.format("%-26s%-26s%-30s", "PEREZ", "MORA", "ANA") + "F" + "19900115" + "20301231";
		int[] clave = { 0x27, 0x30, 0x04, 0xA0, 0x00, 0x0F, 0x93, 0x12, 0xA0, 0xD1, 0x33, 0xE0, 0x03, 0xD0, 0x00, 0xDF, 0x00 };
		String cifrado = "";
		for (int i = 0; i < claro.length(); i++)
			cifrado += (char) (claro.charAt(i) ^ clave[i % 17]);
		Intent pedido = Escanear(f, "Cedula", cifrado);
		assertEquals("PDF_417", pedido.getStringExtra("SCAN_FORMATS"));
		String sep = System.getProperty("line.separator");
		assertTrue(ArranqueTest.Textos(Vista(f, "Cedula")).contains(
				String.join(sep, "109870123", "ANA", "PEREZ", "MORA", "F", "15-01-1990", "31-12-2030")));
		assertTrue(ArranqueTest.Textos(Vista(f, "Cedula")).contains("Cedula del tecnico"));

		// El escáner que vuelve sin lectura deja la cédula sin valor
		Buscar(Vista(f, "Cedula"), Button.class).performClick();
		shadowOf(f).callOnActivityResult(shadowOf(f).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent());
		assertEquals("", ((DynamicsCodigoBarras) f.ControlPorId("Cedula")).ObtenerValoresEnString()[0]);
	}

	@Test
	public void direccion_sinPosicionAvisa_conPosicionLaPideAlServidor()
	{
		m_Servidor.Localizar = true;
		FFormulario f = AbrirPlantilla(Listado(RegistrarYCargar()), "Inspeccion");
		DynamicsDireccion direccion = (DynamicsDireccion) f.ControlPorId("Direccion");

		direccion.m_btnObtenerDireccion.performClick();
		assertEquals(f.getString(R.string.NoHayPosicion), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf((LocationManager) m_App.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(Posicion(37.39, -5.98));
		Esperar(() -> CVariablesGlobales.getInstance().UltimaPosicion != null);
		direccion.m_btnObtenerDireccion.performClick();
		Esperar(() -> direccion.m_EditPoblacion.getText().toString().equals("Sevilla"));
		assertEquals("Avenida de la Constitución 20", direccion.m_EditCalle.getText().toString());
		assertEquals("41004", direccion.m_EditCP.getText().toString());
		assertEquals("España", direccion.m_EditPais.getText().toString());
	}

	@Test
	public void gps_rojoSinPosicion_verdeYMapaConPosicion_yElEnvioLaLleva() throws Exception
	{
		FFormulario f = AbrirPlantilla(Listado(RegistrarYCargar()), "Inspeccion");
		Pulsar(f, R.id.fformulario_btngps);
		Esperar(() -> f.findViewById(R.id.fformulario_btngps_rojo).getVisibility() == View.VISIBLE);

		shadowOf((LocationManager) m_App.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, Posicion(43.26, -2.93));
		Pulsar(f, R.id.fformulario_btngps_rojo);
		Esperar(() -> f.findViewById(R.id.fformulario_btngps_verde).getVisibility() == View.VISIBLE);
		FMapaPosicion mapa = Siguiente(f, FMapaPosicion.class);
		Pulsar(mapa, R.id.bSavePos);
		Volver(f, mapa);

		JSONObject formulario = Enviar(f);
		JSONObject punto = formulario.getJSONArray("PosicionesGeograficas").getJSONObject(0);
		assertEquals("43.26", punto.getString("Latitud"));
		assertEquals("-2.93", punto.getString("Longitud"));
		assertEquals("lat/lng: (43.26,-2.93)", formulario.getString("Formulario_PosicionManual"));
	}

	@Test
	public void subformularios_anadirCambiarYBorrar_yElPadreLosEnviaConSusFicheros() throws Exception
	{
		FFormulario padre = AbrirPlantilla(Listado(RegistrarYCargar()), "Inspeccion");
		Buscar(Vista(padre, "Lineas"), Button.class).performClick();
		Esperar(() -> true);
		FListadoSubFormularios listado = Siguiente(padre, FListadoSubFormularios.class);

		for (String elemento : new String[] { "Extintor", "Manguera", "Botiquin d'Urgencia" })
		{
			Pulsar(listado, R.id.btnagnadir);
			FFormulario hijo = Siguiente(listado, FFormulario.class);
			Edit(hijo, "Elemento").SetValor(elemento);
			if (elemento.equals("Extintor")) FotoCamara(hijo, null);
			Pulsar(hijo, R.id.fformulario_btnGrabar);
			assertTrue(hijo.isFinishing());
			Volver(listado, hijo);
		}
		assertEquals(3, ((ListView) listado.findViewById(R.id.listview_plantillas)).getAdapter().getCount());

		// Abrir el segundo y cambiarlo
		ListView lista = listado.findViewById(R.id.listview_plantillas);
		lista.getAdapter().getView(1, null, lista).findViewById(R.id.txtview_Columna1).performClick();
		FFormulario hijo = Siguiente(listado, FFormulario.class);
		assertEquals("Manguera", Edit(hijo, "Elemento").m_Edit.getText().toString());
		Edit(hijo, "Elemento").SetValor("Manguera d'Agua");
		Pulsar(hijo, R.id.fformulario_btnGrabar);
		Volver(listado, hijo);

		// Borrar el tercero tras confirmarlo
		lista = listado.findViewById(R.id.listview_plantillas);
		lista.getAdapter().getView(2, null, lista).findViewById(R.id.btnBorrarSubFormulario).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Esperar(() -> true);
		assertEquals(2, ((ListView) listado.findViewById(R.id.listview_plantillas)).getAdapter().getCount());
		Volver(padre, listado);

		JSONObject formulario = Enviar(padre);
		JSONObject lineas = formulario.getJSONArray("SubFormularios").getJSONObject(0);
		JSONArray hijos = lineas.getJSONArray("Formularios");
		assertEquals(2, hijos.length());
		assertEquals("Manguera d'Agua", hijos.getJSONObject(1).getJSONArray("Controles").getJSONObject(0).getJSONObject("Campo").getString("Valor"));
		String foto = hijos.getJSONObject(0).getJSONArray("Fotos").getJSONObject(0).getString("Fichero");
		assertEquals(1, Contar("select count(*) from FicherosPendientes where fichero = '" + foto + "'"));
	}

	@Test
	public void fotos_deLaCamaraYLaGaleriaConDescripcion_vanAlFormularioYALaCola() throws Exception
	{
		FFormulario f = AbrirPlantilla(Listado(RegistrarYCargar()), "Inspeccion");
		FotoCamara(f, "Fachada \"norte\"");
		// Una foto de la cámara cancelada no queda en curso
		Pulsar(f, R.id.fformulario_btncamara);
		shadowOf(f).callOnActivityResult(shadowOf(f).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);

		File imagen = new File(m_App.getCacheDir(), "galeria.jpg");
		try (OutputStream os = new FileOutputStream(imagen))
		{
			os.write(Jpeg());
		}
		Galeria.Fichero = imagen.getAbsolutePath();
		Robolectric.setupContentProvider(Galeria.class, "media");
		Pulsar(f, R.id.fformulario_btngallery);
		ShadowActivity.IntentForResult pedido = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pedido.intent.getAction());
		shadowOf(f).callOnActivityResult(pedido.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Describir("Contador");

		JSONArray fotos = Enviar(f).getJSONArray("Fotos");
		assertEquals(2, fotos.length());
		assertEquals("Fachada 'norte'", fotos.getJSONObject(0).getString("Descripcion"));
		assertEquals("Contador", fotos.getJSONObject(1).getString("Descripcion"));
		for (int i = 0; i < 2; i++)
		{
			String fichero = fotos.getJSONObject(i).getString("Fichero");
			assertTrue(new File(Utiles.ObtenerDirFotos(m_App), fichero).length() > 0);
			assertEquals(1, Contar("select count(*) from FicherosPendientes where fichero = '" + fichero + "'"));
		}
	}

	@Test
	public void firma_dibujarColorFondoLimpiarYGuardar() throws Exception
	{
		FFormulario f = AbrirPlantilla(Listado(RegistrarYCargar()), "Inspeccion");
		Pulsar(f, R.id.fformulario_btnfirmar);
		SignatureViewActivity firma = Siguiente(f, SignatureViewActivity.class);
		SignatureView lienzo = firma.findViewById(R.id.viewFirma);

		Pulsar(firma, R.id.bCambioColor);
		Dialog colores = ShadowDialog.getLatestDialog();
		((ViewGroup) Buscar(colores.getWindow().getDecorView(), Button.class).getParent()).getChildAt(2).performClick();
		assertEquals(Color.RED, lienzo.GetLineColor());
		assertFalse(colores.isShowing());

		Pulsar(firma, R.id.bCamara);
		ShadowActivity.IntentForResult camara = shadowOf(firma).getNextStartedActivityForResult();
		try (OutputStream os = m_App.getContentResolver().openOutputStream(camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))
		{
			os.write(Jpeg());
		}
		shadowOf(firma).callOnActivityResult(camara.requestCode, Activity.RESULT_OK, null);
		assertTrue(new File(Utiles.ObtenerDirCanvas(m_App) + "TMP_CANVAS.JPG").length() > 0);

		// Limpio no hay firma que guardar; con un trazo sí
		Trazo(lienzo);
		Pulsar(firma, R.id.bLimpiarFoto);
		Pulsar(firma, R.id.bLimpiarFirma);
		assertEquals(null, lienzo.getSignaturePNG());
		Trazo(lienzo);
		Pulsar(firma, R.id.bGrabarFirma);
		assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
		Volver(f, firma);
		f = Girar(f);

		String trazo = Enviar(f).getJSONArray("Trazos").getJSONObject(0).getString("Fichero");
		assertTrue(new File(Utiles.ObtenerDirFotos(m_App), trazo).length() > 0);
		assertEquals(1, Contar("select count(*) from FicherosPendientes where fichero = '" + trazo + "'"));
	}

	@Test
	public void subeLosFicherosPendientesComprobandoSuMD5() throws Exception
	{
		FPantallaPrincipal principal = RegistrarYCargar();
		FListadoPlantillas listado = Listado(principal);
		FFormulario f = AbrirPlantilla(listado, "Inspeccion");
		FotoCamara(f, "Fachada");
		String foto = Enviar(f).getJSONArray("Fotos").getJSONObject(0).getString("Fichero");

		ServidorBixpe.Dispositivo d = Dispositivo();
		Esperar(() -> d.Ficheros.containsKey(foto));
		Esperar(() -> Contar("select count(*) from FicherosPendientes") == 0);
		assertFalse(new File(Utiles.ObtenerDirFotos(m_App), foto).exists());
		Volver(listado, f);
		Volver(principal, listado);
		Esperar(() -> Texto(principal, R.id.LabelImagenesEnviadas).equals("1"));
	}

	// *** Ayudas

	// La galería del teléfono: una imagen guardada
	public static class Galeria extends ContentProvider
	{
		static String Fichero;

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columnas, String s, String[] a, String o)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { Fichero });
			return cursor;
		}
		public String getType(Uri uri) { return "image/jpeg"; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	// Pulsa el botón de escanear del control y responde como el escáner
	private Intent Escanear(FFormulario f, String id, String contenido)
	{
		Buscar(Vista(f, id), Button.class).performClick();
		ShadowActivity.IntentForResult pedido = shadowOf(f).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", pedido.intent.getAction());
		Intent resultado = new Intent().putExtra("SCAN_RESULT", contenido).putExtra("SCAN_RESULT_FORMAT", "CODE_128");
		shadowOf(f).callOnActivityResult(pedido.requestCode, Activity.RESULT_OK, resultado);
		Esperar(() -> true);
		return pedido.intent;
	}

	// Hace una foto con la cámara del teléfono, que la escribe en la dirección que se le da
	private void FotoCamara(FFormulario f, String descripcion) throws Exception
	{
		Pulsar(f, R.id.fformulario_btncamara);
		ShadowActivity.IntentForResult pedido = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.intent.getAction());
		try (OutputStream os = m_App.getContentResolver().openOutputStream(pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))
		{
			os.write(Jpeg());
		}
		shadowOf(f).callOnActivityResult(pedido.requestCode, Activity.RESULT_OK, null);
		Esperar(() -> true);
		if (descripcion != null) Describir(descripcion);
	}

	private static void Describir(String descripcion)
	{
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		Buscar(dialogo.getWindow().getDecorView(), EditText.class).setText(descripcion);
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Esperar(() -> true);
	}

	// Envía el formulario y devuelve lo que el servidor ha recibido
	private JSONObject Enviar(FFormulario f) throws Exception
	{
		Pulsar(f, R.id.fformulario_btnenviar);
		ServidorBixpe.Dispositivo d = Dispositivo();
		Esperar(() -> !m_Servidor.Mensajes(d.Id, "FORMULARIO").isEmpty());
		return m_Servidor.Mensajes(d.Id, "FORMULARIO").get(0).getJSONObject("Formulario");
	}

	private static void Trazo(SignatureView lienzo)
	{
		lienzo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lienzo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		lienzo.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 80, 0));
	}

	private static Location Posicion(double latitud, double longitud)
	{
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitud);
		l.setLongitude(longitud);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	static byte[] Jpeg() throws Exception
	{
		BufferedImage imagen = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		imagen.setRGB(10, 10, 0xF39200);
		ByteArrayOutputStream datos = new ByteArrayOutputStream();
		ImageIO.write(imagen, "jpg", datos);
		return datos.toByteArray();
	}

	// La vista del control en la rejilla del formulario
	static View Vista(FFormulario f, String id)
	{
		Object control = f.ControlPorId(id);
		TableLayout rejilla = f.findViewById(R.id.grid_fformulario);
		for (int x = 0; x < rejilla.getChildCount(); x++)
		{
			TableRow fila = (TableRow) rejilla.getChildAt(x);
			for (int y = 0; y < fila.getChildCount(); y++)
				if (fila.getChildAt(y).getTag() == control)
					return fila.getChildAt(y);
		}
		throw new AssertionError("Sin vista para " + id);
	}

	static <T extends View> T Buscar(View vista, Class<T> clase)
	{
		if (clase.isInstance(vista)) return clase.cast(vista);
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
			{
				T encontrada = Buscar(((ViewGroup) vista).getChildAt(i), clase);
				if (encontrada != null) return encontrada;
			}
		return null;
	}
}
