package elretra.bixpe.dispositivos.android.dynamicsv2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import androidx.core.content.FileProvider;

import servidor.ServidorBixpe;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

// Ayuda de las pruebas: el servidor sustituto en este proceso y Robolectric haciendo de sistema
// (entrega resultados de pantallas, lista los servicios en marcha, termina el proceso).
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBixpe
{
	static final String PASSWORD = "clave-de-prueba";
	// Servidor dado con -Dbixpe.url (por ejemplo el sustituto arrancado aparte); si no, uno en este proceso
	static final String URL_EXTERNA = System.getProperty("bixpe.url", "");

	protected ServidorBixpe m_Servidor;
	protected Application m_App;
	private final Map<Activity, ActivityController<? extends Activity>> m_Pantallas = new LinkedHashMap<>();
	private final Map<Activity, Integer> m_CodigosPeticion = new LinkedHashMap<>();

	// Un servicio arrancado sigue en marcha aunque nadie esté enlazado a él
	private final Map<Class<?>, ServiceConnection> m_Arrancados = new HashMap<>();

	@Before
	public void Preparar() throws Exception
	{
		m_App = RuntimeEnvironment.getApplication();
		SombraContexto.ARRANQUES.clear();
		HttpsURLConnection.setDefaultSSLSocketFactory(ServidorBixpe.ContextoSSL().getSocketFactory());
		System.setProperty("bixpe.url", URL_EXTERNA);
		if (URL_EXTERNA.isEmpty())
		{
			m_Servidor = new ServidorBixpe(PASSWORD);
			m_Servidor.SegundosEnvio = 1;
			m_Servidor.Arrancar(0);
			System.setProperty("bixpe.url", m_Servidor.Url());
		}
		shadowOf(m_App).setUnbindServiceCallsOnServiceDisconnected(false);
		shadowOf(m_App).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		FinProceso();
	}

	@After
	public void Terminar()
	{
		for (ActivityController<? extends Activity> c : m_Pantallas.values())
			c.pause().stop().destroy();
		CVariablesGlobales vg = CVariablesGlobales.getInstance();
		if (vg.BService != null) vg.BService.Parar();
		if (m_Servidor != null) m_Servidor.Parar();
	}

	// Lo que el sistema pierde al terminar el proceso: las variables estáticas
	static void FinProceso() throws Exception
	{
		Field rutas = FileProvider.class.getDeclaredField("sCache");
		rutas.setAccessible(true);
		((Map<?, ?>) rutas.get(null)).clear();
		for (Class<?> clase : new Class<?>[] { CVariablesGlobales.class, Configuracion.class })
			for (Field campo : clase.getDeclaredFields())
				if (campo.getType() == clase)
				{
					campo.setAccessible(true);
					campo.set(null, null);
				}
	}

	// Lanza la aplicación con el intent lanzador del manifiesto y deja arrancar el servicio
	protected FPantallaPrincipal Lanzar()
	{
		Intent lanzador = m_App.getPackageManager().getLaunchIntentForPackage(CVariablesGlobales.PAQUETE);
		FPantallaPrincipal principal = Abrir(FPantallaPrincipal.class, lanzador);
		Esperar(() -> CVariablesGlobales.getInstance().BService != null);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(m_App, BixpeService.class);
		shadowOf((ActivityManager) m_App.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(info));
		Arrancado(BixpeService.class);
		SombraContexto.ARRANQUES.clear();
		return principal;
	}

	private void Arrancado(Class<?> servicio)
	{
		ServiceConnection conexion = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName nombre, IBinder binder)
			{
			}

			public void onServiceDisconnected(ComponentName nombre)
			{
			}
		};
		if (m_Arrancados.putIfAbsent(servicio, conexion) == null)
			m_App.bindService(new Intent(m_App, servicio), conexion, Context.BIND_AUTO_CREATE);
		Esperar(() -> true);
	}

	// Entrega a los servicios lo que se les ha pedido con startService, como el sistema
	protected void EntregarArranques() throws Exception
	{
		while (!SombraContexto.ARRANQUES.isEmpty())
		{
			Intent pedido = SombraContexto.ARRANQUES.remove(0);
			Class<?> clase = Class.forName(pedido.getComponent().getClassName());
			Arrancado(clase);
			Service servicio = Instancia(clase);
			servicio.onStartCommand(pedido, 0, 1);
			Esperar(() -> true);
			if (shadowOf(servicio).isStoppedBySelf() && m_Arrancados.containsKey(clase))
				m_App.unbindService(m_Arrancados.remove(clase));
		}
	}

	// El servicio en marcha de la clase
	protected Service Instancia(Class<?> clase)
	{
		Service[] servicio = new Service[1];
		ServiceConnection conexion = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName nombre, IBinder binder)
			{
				servicio[0] = (binder instanceof BixpeService.LocalBinder) ? ((BixpeService.LocalBinder) binder).getService()
						: ((LocationUpdatesService.LocalBinder) binder).getService();
			}

			public void onServiceDisconnected(ComponentName nombre)
			{
			}
		};
		m_App.bindService(new Intent(m_App, clase), conexion, 0);
		Esperar(() -> servicio[0] != null);
		m_App.unbindService(conexion);
		return servicio[0];
	}

	protected <T extends Activity> T Abrir(Class<T> clase, Intent intent)
	{
		ActivityController<T> controlador = Robolectric.buildActivity(clase, intent).setup();
		m_Pantallas.put(controlador.get(), controlador);
		Esperar(() -> true);
		return controlador.get();
	}

	// Abre la pantalla que ha pedido p_Origen
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T Siguiente(Activity p_Origen, Class<T> clase)
	{
		ShadowActivity.IntentForResult pedido = shadowOf(p_Origen).getNextStartedActivityForResult();
		assertTrue("Se esperaba " + clase.getSimpleName() + " y se ha pedido " + (pedido == null ? null : pedido.intent),
				pedido != null && pedido.intent.getComponent().getClassName().equals(clase.getName()));
		m_Pantallas.get(p_Origen).pause().stop();
		T pantalla = Abrir(clase, pedido.intent);
		m_CodigosPeticion.put(pantalla, pedido.requestCode);
		return pantalla;
	}

	// Gira el teléfono: el sistema vuelve a crear la pantalla
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T Girar(T p_Pantalla)
	{
		ActivityController<? extends Activity> controlador = m_Pantallas.remove(p_Pantalla).recreate();
		m_Pantallas.put(controlador.get(), controlador);
		Esperar(() -> true);
		return (T) controlador.get();
	}

	// Devuelve a p_Origen el resultado de la pantalla que pidió
	protected void Volver(Activity p_Origen, Activity p_Pantalla)
	{
		ShadowActivity sombra = shadowOf(p_Pantalla);
		m_Pantallas.remove(p_Pantalla).pause().stop().destroy();
		m_Pantallas.get(p_Origen).restart();
		int codigo = m_CodigosPeticion.remove(p_Pantalla);
		if (codigo >= 0)
			shadowOf(p_Origen).callOnActivityResult(codigo, sombra.getResultCode(), sombra.getResultIntent());
		m_Pantallas.get(p_Origen).resume();
		Esperar(() -> true);
	}

	// Espera a que se cumpla la condición atendiendo al hilo principal
	protected static void Esperar(BooleanSupplier condicion)
	{
		long limite = System.currentTimeMillis() + 20000;
		do
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			if (condicion.getAsBoolean()) return;
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
			}
		}
		while (System.currentTimeMillis() < limite);
		assertTrue("La condicion no se ha cumplido a tiempo", false);
	}

	// Termina la aplicación como al acabar el proceso: cierra pantallas y servicio
	protected void MatarProceso() throws Exception
	{
		for (ActivityController<? extends Activity> c : m_Pantallas.values())
			c.pause().stop().destroy();
		m_Pantallas.clear();
		for (ServiceConnection conexion : m_Arrancados.values())
			m_App.unbindService(conexion);
		m_Arrancados.clear();
		Esperar(() -> CVariablesGlobales.getInstance().DB == null);
		shadowOf((ActivityManager) m_App.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of());
		FinProceso();
	}

	protected static void Pulsar(Activity a, int id)
	{
		a.findViewById(id).performClick();
		Esperar(() -> true);
	}

	protected static void Escribir(Activity a, int id, String texto)
	{
		((TextView) a.findViewById(id)).setText(texto);
	}

	protected static String Texto(Activity a, int id)
	{
		View v = a.findViewById(id);
		return ((TextView) v).getText().toString();
	}

	// Registro completo por las pantallas: condiciones aceptadas, contraseña, nombre y teléfono
	protected FPantallaPrincipal Registrar(String p_Password, String p_Nombre)
	{
		FPantallaPrincipal principal = Lanzar();
		FRegistroPassword registro = Siguiente(principal, FRegistroPassword.class);
		Pulsar(registro, R.id.linkCondicionesDisp);
		TermsOfUseActivity condiciones = Siguiente(registro, TermsOfUseActivity.class);
		Pulsar(condiciones, R.id.accept_conditions_bt);
		Volver(registro, condiciones);
		Escribir(registro, R.id.RegistroPasswordEditPassword, p_Password);
		Escribir(registro, R.id.RegistroPasswordEditNombre, p_Nombre);
		Escribir(registro, R.id.RegistroPasswordEditTelefono, "600000000");
		Pulsar(registro, R.id.btnRegistroPasswordRegistrar);
		Esperar(registro::isFinishing);
		Volver(principal, registro);
		SombraContexto.ARRANQUES.clear();
		return principal;
	}

	protected FPantallaPrincipal RegistrarYCargar()
	{
		FPantallaPrincipal principal = Registrar(PASSWORD, "Furgoneta 3");
		Esperar(() -> CVariablesGlobales.getInstance().PlantillasCargadas);
		return principal;
	}

	protected FListadoPlantillas Listado(FPantallaPrincipal principal)
	{
		Pulsar(principal, R.id.btnMenuPrincipalPlantillas);
		return Siguiente(principal, FListadoPlantillas.class);
	}

	protected FFormulario AbrirPlantilla(FListadoPlantillas listado, String plantilla)
	{
		Elegir(listado, R.id.listview_plantillas, plantilla);
		return Siguiente(listado, FFormulario.class);
	}

	// Pulsa la fila de la lista que muestra el texto
	static void Elegir(Activity a, int idLista, String texto)
	{
		ListView lista = a.findViewById(idLista);
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
		{
			View fila = lista.getAdapter().getView(i, null, lista);
			if (ArranqueTest.Textos(fila).contains(texto))
			{
				lista.performItemClick(fila, i, i);
				Esperar(() -> true);
				return;
			}
		}
		assertTrue("No hay fila " + texto, false);
	}

	static DynamicsEdit Edit(FFormulario f, String id)
	{
		return (DynamicsEdit) f.ControlPorId(id);
	}

	static String Textos(Activity a)
	{
		return ArranqueTest.Textos(a.getWindow().getDecorView());
	}

	static int Contar(String sql)
	{
		Cursor c = CVariablesGlobales.getInstance().DB.getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	protected ServidorBixpe.Dispositivo Dispositivo()
	{
		return m_Servidor.Dispositivos.get(Configuracion.getInstance().Id());
	}
}
