package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

////////////////////////////////////////////////////////////////////////
// Servicio de localización. Toma las posiciones de los proveedores de
// Android que indica la configuración, guarda la última y deja en cola
// un mensaje de posición por cada una.
////////////////////////////////////////////////////////////////////////
public class LocationUpdatesService extends Service implements LocationListener
{
	private static final String TAG = LocationUpdatesService.class.getSimpleName();
	private static final String PACKAGE_NAME = "elretra.bixpe.dispositivos.android.localizacion";
	public static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";
	public static final String EXTRA_STARTED_FROM_ALARM = PACKAGE_NAME + ".started_from_alarm";
	private static final String CHANNEL_ID = "channel_bixpedyn_localizacion";
	private static final int NOTIFICATION_ID = 23451;

	private final IBinder m_Binder = new LocalBinder();
	private LocationManager m_LocationManager;
	private Location m_UltimaPosicionLeida = null;

	public class LocalBinder extends Binder
	{
		LocationUpdatesService getService()
		{
			return LocationUpdatesService.this;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		m_LocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent p_Intent, int flags, int startId)
	{
		boolean desdeAlarma = (p_Intent != null) && p_Intent.getBooleanExtra(EXTRA_STARTED_FROM_ALARM, false);

		ArrancarPrimerPlano();

		// *** La alarma solo pide posiciones con la localización activada (comando LOCALIZAR y proveedor)
		if (((p_Intent != null) && p_Intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false))
				|| (desdeAlarma && !getSharedPreferences("LOCALIZACION", Context.MODE_PRIVATE).getString("ACTIVADA", "0").equals("1")))
		{
			// *** Parar la localización, su alarma y el servicio
			removeLocationUpdates();
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(Alarma());
			stopSelf();
			return START_NOT_STICKY;
		}

		if (desdeAlarma)
			requestLocationUpdates();

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent p_Intent)
	{
		return m_Binder;
	}

	@Override
	public void onDestroy()
	{
		removeLocationUpdates();
		super.onDestroy();
	}

	// Notificación del servicio en primer plano
	private void ArrancarPrimerPlano()
	{
		if (Build.VERSION.SDK_INT >= 26)
		{
			NotificationChannel canal = new NotificationChannel(CHANNEL_ID, "BixpeDyn Localizacion", NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(canal);
		}

		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setOngoing(true)
				.setSmallIcon(R.drawable.notif_icon)
				.setContentTitle(getString(R.string.location_updated))
				.build();

		startForeground(NOTIFICATION_ID, notification);
	}

	///////////////////////////////////////////////////////////////////
	// Pide posiciones a los proveedores del método de localización
	///////////////////////////////////////////////////////////////////
	public void requestLocationUpdates()
	{
		Configuracion configuracion = Configuracion.getInstance();
		Estado estado = CVariablesGlobales.getInstance().Estado;

		removeLocationUpdates();

		try
		{
			long intervalo = configuracion.SegundosGPS * 1000L;

			if (configuracion.MetodoLocalizacion != EMetodoLocalizacion.SOLO_CELDA)
			{
				estado.GPSTesteado = true;
				estado.GPSActivado = m_LocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (estado.GPSActivado)
					m_LocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalo, 0, this, Looper.getMainLooper());
			}

			if (configuracion.MetodoLocalizacion != EMetodoLocalizacion.SOLO_GPS)
			{
				estado.NetworkTesteado = true;
				estado.NetworkActivado = m_LocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				if (estado.NetworkActivado)
					m_LocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, intervalo, 0, this, Looper.getMainLooper());
			}

			estado.ModoLocalizacionActivado = estado.GPSActivado || estado.NetworkActivado;

			// *** La alarma vuelve a pedir posiciones aunque el teléfono se duerma
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, Alarma());
		}
		catch (SecurityException ex)
		{
			Log.e(TAG, "Sin permiso de localizacion: " + ex.getMessage());
		}
	}

	private PendingIntent Alarma()
	{
		return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void removeLocationUpdates()
	{
		if (m_LocationManager != null)
			m_LocationManager.removeUpdates(this);
	}

	public Location UltimaPosicionLeida()
	{
		return m_UltimaPosicionLeida;
	}

	///////////////////////////////////////////////////////////////////
	// Nueva posición: se guarda y se deja el mensaje en cola
	///////////////////////////////////////////////////////////////////
	@Override
	public void onLocationChanged(Location p_Location)
	{
		CVariablesGlobales variablesGlobales = CVariablesGlobales.getInstance();
		Configuracion configuracion = Configuracion.getInstance();

		m_UltimaPosicionLeida = p_Location;

		ETipoPosicion tipo = LocationManager.GPS_PROVIDER.equals(p_Location.getProvider()) ? ETipoPosicion.GPS : ETipoPosicion.NETWORK;
		if (tipo == ETipoPosicion.GPS)
			variablesGlobales.Estado.GPSFijado = true;
		else
			variablesGlobales.Estado.NetworkFijado = true;

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		CPosicion posicion = (variablesGlobales.UltimaPosicion != null) ? variablesGlobales.UltimaPosicion : new CPosicion();
		posicion.Actualizar(p_Location, configuracion.NumMinutosAjuste, tipo, variablesGlobales.Estado.NivelBateria,
				variablesGlobales.Estado.NivelGSM, false, p_Location.getTime(), powerManager.isDeviceIdleMode(), false);
		variablesGlobales.UltimaPosicion = posicion;

		if ((configuracion.Id().length() > 0) && (variablesGlobales.DB != null))
		{
			String mensaje = Utiles.ObtenerCabeceraJSON(Constantes.OPERACION_POSICION, "", true) + Utiles.ObtenerFinRootJSON();
			variablesGlobales.DB.GrabarMensaje(mensaje, Constantes.TIPO_MENSAJE_POSICION);
		}
	}

	@Override
	public void onProviderEnabled(String p_Proveedor)
	{
		requestLocationUpdates();
	}

	@Override
	public void onProviderDisabled(String p_Proveedor)
	{
		requestLocationUpdates();
	}

	@Override
	public void onStatusChanged(String p_Proveedor, int p_Estado, Bundle p_Extras)
	{
	}
}
