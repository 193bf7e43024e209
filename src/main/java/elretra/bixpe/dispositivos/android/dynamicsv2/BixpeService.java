package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Timer;

////////////////////////////////////////////////////////////////////////
// Clase principal de bixpeDYN. Con esta clase se realiza todo 
// el control de la aplicación.
// En esta clase se define el arranque de la aplicación
// tanto para el caso en el que el usuario ha registrado el móvil como
// cuando no. Se arranca el servicio de localización para que 
// el móvil obtenga posiciones.
////////////////////////////////////////////////////////////////////////
public class BixpeService extends Service 
{
	///////////////////////////////////////////////////////////////////
	// Declaración de variables
	///////////////////////////////////////////////////////////////////
	private static final String TAG                      = BixpeService.class.getSimpleName();
	private static final String PACKAGE_NAME             = "elretra.bixpe.dispositivos.android.dynamicsv2";
	/**
	 * Any start intent carrying this boolean extra as true stops location, releases everything
	 * through Parar and stops this service, instead of sending a message.
	 */
	public static final String EXTRA_NOTIFICATION_STOP_SERVICE = PACKAGE_NAME + ".stop_bixpedynservice";
	
	private IdleBroadcastReceiver receiver;
	private IntentFilter intentfilter;
	
	// *** Para la conexión con el Service que controla la locazación. Este servicio trabaja en background
	private Intent m_intentServicioLocation = null;
	/**
	 * Refreshed on every ArrancarServicioLocalizacion call. When true, the location service is
	 * only bound, not started again.
	 */
	boolean       m_EstabaServicioLocationArrancado = false; // indica si el servicio de localizacion estaba arrancado o no
	
	private ServiceConnection mServiceConnectionLocation;	

	private BixpeService     m_BixpeService = null;	
	public Configuracion     m_Configuracion;	

	private LectorNivelBateria m_lectorNivelBateria; 		 
	private LectorNivelGSM     m_lectorNivelGSM;		 
	
	private final IBinder m_Binder = new LocalBinder(); // Este es el binder que envíamos al cliente cuando uno se conecta
	
	// **** Para la conexión con el servicio de localización
	private boolean mBoundLocation = false; 
	
	// ****
	private boolean m_Arrancado = false;

	// **** Servicio de localización
	private LocationUpdatesService mServiceLocation = null;
	
	// ****
	private Timer m_timerEnvio, m_timerComprobaciones;
	private TareaEnvio m_tareaEnvio;
	private TareaComprobaciones m_tareaComprobaciones;	
		
	// **** WakeLock
	PowerManager.WakeLock m_wakeLock;

	PowerManager m_powerManager;
	
	////////////////////////////////////////////////////////////////////////
	// Variables globales
	////////////////////////////////////////////////////////////////////////
	public CVariablesGlobales VariablesGlobales;
		
	///////////////////////////////////////////////////////////////////
	// Inicialización del service
	///////////////////////////////////////////////////////////////////
	@Override
	public void onCreate()
	{
		// VariablesGlobales must be set before Arrancar, because Arrancar reads
		// VariablesGlobales.DB and VariablesGlobales.Estado.
		super.onCreate(); // ***
				
		m_BixpeService = this;

		VariablesGlobales = CVariablesGlobales.getInstanceWithInit(this);		
		
		// *** Arrancar
		Arrancar();		
			
		// *** Para establecer la notificación anclada
		Notification notification = new Notification();

        // From API 26 the notification needs a channel, built in startMyOwnForeground. Older
        // versions accept a bare Notification flagged as foreground. Either way, startForeground
        // runs in onCreate, which is what a startForegroundService caller requires.
        if (Build.VERSION.SDK_INT >= 26) 
        {
            startMyOwnForeground();
        }
        else
        {
        	notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(NOTIFICATION_ID, notification);
        }		
	}
	
	///////////////////////////////////////////////////////////////////
	// Definición del método que se llamará cuando se arranque el Service
	///////////////////////////////////////////////////////////////////
	@Override
	public int onStartCommand(Intent p_Intent, int flags, int startId)
	{
		boolean l_FromNotification;

		// With START_STICKY the system can restart the service with a null intent, so a null
		// intent counts as a normal start, not a stop request.
		l_FromNotification = (p_Intent != null ? p_Intent.getBooleanExtra(EXTRA_NOTIFICATION_STOP_SERVICE, false) :
													false);

		if (l_FromNotification) 
		{
			Log.e(TAG, "Service started from EXTRA_NOTIFICATION_STOP_SERVICE");

			// *** Pararlo todo
			PararLocalizacion();
			Parar();						
			this.stopSelf();
		}
		else
		{
			if (p_Intent == null)
				Log.e(TAG, "BIXPE Service started - INTENT IS NULL");
				
			if (p_Intent != null)
			{
				// Mensaje a enviar recibido en el intent
				String l_EnviarMAC = p_Intent.getStringExtra("MensajeAenviar");
				
				if ((l_EnviarMAC != null) && (!l_EnviarMAC.isEmpty()))
				{
					// Only an ERROR_NOHAYINTERNET result stores the message in the DB for later.
					// Any other failure code is not stored.
					if (VariablesGlobales.Estado.Enviar(l_EnviarMAC) == Constantes.ERROR_NOHAYINTERNET)
					{
						String l_CadenaEnviarEvento = VariablesGlobales.Estado.FormarCadenaEnvio(l_EnviarMAC);					
						m_BixpeService.VariablesGlobales.DB.GrabarMensaje(l_CadenaEnviarEvento,Constantes.TIPO_MENSAJE_POSICION);
					}
				}
			}									
		}		

		// ***********
	    try
	    {
	        // The filter is rebuilt on every start, but the receiver is registered only once.
	        // Parar sets receiver back to null, so the next start registers it again.
	        intentfilter = new IntentFilter();
	        intentfilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
	        if (receiver == null)
	        {
	        	receiver = new IdleBroadcastReceiver();
	        	registerReceiver(receiver, intentfilter);
	        }
	    }
		catch(Exception ex)
	    {
	    	Log.e("onStartCommand", ex.getMessage());
	    }
		// ***********			

		return Service.START_STICKY;		 
	}
	
	///////////////////////////////////////////////////////////////////
	// Definición del método que se llamará cuando se cierre el Service
	///////////////////////////////////////////////////////////////////
	@Override
	public void onDestroy()
	{
		Utiles.GrabarLog("Parando servicio Bixpe - Ondestroy");
		
		// Releases the receivers, timers, DB and wake lock. The location service is only unbound
		// here, not told to stop.
		Parar();		
	}    
	
	///////////////////////////////////////////////////////////////////
	// CierreServicio
	///////////////////////////////////////////////////////////////////
	public void CerrarServicio()
	{
		Utiles.GrabarLog("Parando servicio Bixpe - Cerrar Servicio");

		// *** 
		Parar();
		
		this.stopSelf();		
	}
	
    ///////////////////////////////////////////////////////////////////
    // Bind
	///////////////////////////////////////////////////////////////////
	@Override
	public IBinder onBind(Intent l_Intent)
	{
		// m_Configuracion is null after Parar, so a bind in that state tries a full restart before
		// handing out the binder.
		if (m_Configuracion == null)
		{
			Parar();
			Arrancar();
		}
		
		return m_Binder;
	}
	
	/**
	 * Requires m_Configuracion to be non-null. Does nothing when LocalizarDispositivo is false.
	 * Each call creates a new ServiceConnection and binds again.
	 */
	public void ArrancarServicioLocalizacion()
	{
		if (m_Configuracion.LocalizarDispositivo)
		{
			// *** Arrancar el servicio y el bind correspondiente
    		mServiceConnectionLocation = new ServiceConnection()
    		{
    			// En ambito local
    			@Override
    			public void onServiceConnected(ComponentName p_ComponentName, IBinder service)
    			{
    			    LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
    			    
    			    mServiceLocation = binder.getService();
					mBoundLocation = true;    			    
    			    
					// Updates are requested only once the bind has connected, which happens
					// asynchronously after bindService returns.
					mServiceLocation.requestLocationUpdates();
    			}
    			    	  
    			@Override
    			public void onServiceDisconnected(ComponentName p_ComponentName)
    			{
    				mServiceLocation = null;
    				mBoundLocation = false;
    			}
    		};

    		m_EstabaServicioLocationArrancado = Utiles.IsServiceLocationRunning(this.getApplicationContext());

    		m_intentServicioLocation = null;
    		m_intentServicioLocation = new Intent(this, LocationUpdatesService.class);
    		
    		// Si no estaba arrancado se arranca el servicio
    		if (m_EstabaServicioLocationArrancado == false)    			
	        {
    			 // From API 26, background services are started with startForegroundService, so
    			 // LocationUpdatesService must call startForeground itself.
    			 if (Build.VERSION.SDK_INT < 26)
		         {
    				 this.startService(m_intentServicioLocation);
	             }
	             else
	             {
	            	 this.startForegroundService(m_intentServicioLocation);
	             } 	        	            
	        }
    		
    		// Nos conectamos al servicio
    		bindService(m_intentServicioLocation, mServiceConnectionLocation, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Every step is null-checked, so Parar can run repeatedly. An exception skips all later steps,
	 * including releasing the wake lock.
	 */
	public void Parar()
	{
		try
		{
			// ***
			if ((m_BixpeService != null) && (m_BixpeService.m_Configuracion != null)) 
				Utiles.GrabarLog("Cerrando servicio");								

			// ***
			if (receiver != null)
			{
				unregisterReceiver(receiver);
				receiver = null;
			}

			// *** Cerramos la configuración actual. Y se envia mensaje de cierre de aplicación
			if (VariablesGlobales.DB != null)
			{
				// *** Se envia el ultimo evento.
				VariablesGlobales.Estado.Enviar("CERRANDO APLICACION");
				
				// Cerramos la base de datos
				VariablesGlobales.DB.Cerrar();
				// With DB null, a later Parar skips this block, so "CERRANDO APLICACION" is sent
				// at most once per opened DB.
				VariablesGlobales.DB=null;					
			}	
			
			// *** Liberamos el objeto lectorNivelBateria
			if (m_lectorNivelBateria != null) 
			{
				// Unregistered on the same object it was registered on in
				// RealizarTareasArranqueRegistrado.
				if (m_BixpeService != null)
					m_BixpeService.unregisterReceiver(m_lectorNivelBateria);
				
				m_lectorNivelBateria = null;
			}
			
			// *** Liberamos el objeto lectorNivelGSM
			if (m_lectorNivelGSM != null) 
			{
				m_lectorNivelGSM.Parar();
				m_lectorNivelGSM = null;
			}
			
			// *** Cerramos las tareas y timers de comprobaciones y envio
			if (m_tareaComprobaciones != null)
			{
				m_tareaComprobaciones.cancel();
				m_tareaComprobaciones = null;
			}
			
			if (m_tareaEnvio != null) 
			{
				m_tareaEnvio.cancel();
				m_tareaEnvio = null;
			}
			
			if (m_timerEnvio != null)
			{
				m_timerEnvio.cancel();
				m_timerEnvio = null;
			}
			
			if (m_timerComprobaciones != null) 
			{
				m_timerComprobaciones.cancel();
				m_timerComprobaciones = null;
			}				
																				
			// *** Cerramos cliente TCP
			if (VariablesGlobales.ClienteTCP != null)							
				VariablesGlobales.ClienteTCP = null;
			
			// ***
			if (mBoundLocation)
			{
				// unbindService is called only while bound, since unbinding an unbound connection
				// throws.
				if (mServiceConnectionLocation != null)
					unbindService(mServiceConnectionLocation);
				
				mBoundLocation = false;
			}										 
			
			// ***
			VariablesGlobales.UltimaPosicion = null;
			
			// ***
			m_Configuracion = null;
			
			// ***
			DesactivarWakeLock();
			
		} catch (Exception p_Exception)
		{
			Log.e("Bixpe", "ex:"+p_Exception.getMessage());
			if ((m_BixpeService != null) && (m_Configuracion != null)) 
				Utiles.GrabarLog("Excepcion parar: "+p_Exception.getMessage());
		}
	}	

	/**
	 * Requires m_Configuracion to be non-null. An empty Id means the device is not registered, and
	 * then nothing is sent.
	 */
	public void FirmarCondicionesIdTipoContrato3()
	{
		if (m_Configuracion.Id().length() > 0) 
		{
			VariablesGlobales.ClienteTCP.FirmarCondicionesIdTipoContrato3();
		}
	}
	
	public boolean EstadoFirmaCondicionesIdTipoContrato3() 
	{
		// While unregistered this reports the conditions as signed, so callers are not blocked.
		if (m_Configuracion.Id().length() > 0)			
			return VariablesGlobales.ClienteTCP.EstadoFirmaCondicionesIdTipoContrato3();
		else
			return true;
	}	
	
	/**
	 * Registration counts as done only when the configuration Id is non-empty after the request.
	 * The configuration is stored before Registrado is set and before location starts.
	 */
	public void RealizarRegistroPorPassword(String p_Password, String p_NombreTelefono, String p_NumeroTelefono)
	{
		Utiles.GrabarLog("Solicitando configuracion por password");
		
		m_BixpeService.VariablesGlobales.ErrorRegistro = VariablesGlobales.ClienteTCP.SolicitarConfiguracionPorPassword(p_Password, p_NombreTelefono, p_NumeroTelefono);
		
		if (m_Configuracion != null) 
		{
			if (m_Configuracion.Id().length() == 0)
			{
				Utiles.GrabarLog("Id configuracion es 0");
				VariablesGlobales.Registrado = false;
			}
			else
			{
				Utiles.GrabarLog("Id: " + m_Configuracion.Id());
				VariablesGlobales.DB.GrabarConfiguracion();
				VariablesGlobales.Registrado = true;
				VariablesGlobales.Estado.Enviar("DISPOSITIVO REGISTRADO");
				
				if (Utiles.ObtenerNombreDispositivo(m_BixpeService).isEmpty()) 
					VariablesGlobales.ClienteTCP.Enviar_ObtenerNombreDispositivo();				
				
				ArrancarServicioLocalizacion();
			}
		}
	}

	///////////////////////////////////////////////////////////////////
	// Lee la configuración, inicia los relojes y, si está registrado,
	// arranca la localización y las tareas de arranque
	///////////////////////////////////////////////////////////////////
	private void Arrancar()
	{
		// m_Arrancado becomes true only in RealizarTareasArranqueRegistrado. An unregistered start
		// therefore leaves it false, and Arrancar can run again.
		if (m_Arrancado == false) 
		{
			try
			{
				// Leer configuracion
				m_Configuracion = Configuracion.getInstance();
				Utiles.GrabarLog("DB Abierta");
				// Needs the DB opened by CVariablesGlobales.getInstanceWithInit in onCreate.
				VariablesGlobales.DB.LeerConfiguracion();
				Utiles.GrabarLog("Configuracion leida");
				Utiles.GrabarLog("------------------------------------------------------------------------------------------------------------------");
				Utiles.GrabarLog("Arrancando sistema");				
				Utiles.GrabarLog("Activando wake lock");
												
				// *** La aplicación no está registrada para que no se esté accediendo a variables no inicializadas
				VariablesGlobales.Registrado = false;
				
				// *** Primera vez que arranca		
				if (m_Configuracion.PrimeraVez)
				{
					Utiles.GrabarLog("Primera vez. Realizando registro");
					
					// Es la primera vez que arranca y hay que registrar el dispositivo
					VariablesGlobales.Registrado = false;																	
				}
				else
				{
					Utiles.GrabarLog("enviarndo arranque de aplicacion");									
					
					// Registered means exactly that the stored Id is non-empty.
					VariablesGlobales.Registrado = (m_Configuracion.Id().length() > 0 ? true : false);
				}
				
				// ****
				IniciarRelojEnvio();
				
				Utiles.GrabarLog("reloj envio iniciado");
									
				// ****
				IniciarRelojComprobaciones();   																			
	
				Utiles.GrabarLog("reloj comprobaciones iniciado");						
				
				// ****
				if (VariablesGlobales.Registrado)
	    		{
					// *** Arrancar servicio de localizacion
					ArrancarServicioLocalizacion();
					
					// *** 
					RealizarTareasArranqueRegistrado();									
		    		
		    		// *** Pedir nombre dispositivo si no lo tenía
		    		if (Utiles.ObtenerNombreDispositivo(m_BixpeService).isEmpty()) 
		    			VariablesGlobales.ClienteTCP.Enviar_ObtenerNombreDispositivo();		    		
	    		}
				else
				{
					// *** Aplicación no registrada
					VariablesGlobales.Estado.Enviar("APLICACION NO REGISTRADA");
				}
			}
			catch(Exception p_Exception) 
			{
				Log.e(TAG, "Ex:"+p_Exception.getMessage());
			}
		}
	}

	///////////////////////////////////////////////////////////////////
	// Tareas de arranque cuando el dispositivo está registrado
	///////////////////////////////////////////////////////////////////
	public void RealizarTareasArranqueRegistrado()
	{
		try
		{
			// The send runs on its own thread so network access stays off the main thread. If
			// there is no internet, the event is stored as a position-type message.
			new Thread()
			{
				public void run()
				{				
					// *** Estado aplicacion arrancada
					if (VariablesGlobales.Estado.Enviar("APLICACION ARRANCADA") == Constantes.ERROR_NOHAYINTERNET)
					{
						String l_CadenaEnviarEvento = VariablesGlobales.Estado.FormarCadenaEnvio("APLICACION ARRANCADA");					
						m_BixpeService.VariablesGlobales.DB.GrabarMensaje(l_CadenaEnviarEvento,Constantes.TIPO_MENSAJE_POSICION);
					}
				}
			}.start();
			
			// ***
			VariablesGlobales.DB.CambiarEstadoMantenerAbiertoServicio(1); // SIEMPRE ABIERTO EL SERVICIO							
			VariablesGlobales.DB.ActualizarAliveEstadoServicio();
			
			// ActivarWakeLock does nothing while m_powerManager is null, so the wake lock exists
			// only after a registered startup.
			m_powerManager = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        	
			// *** Wakelock para que no se duerma la CPU
			ActivarWakeLock();

			// *** Se lanza escuchador de la bateria
			m_lectorNivelBateria = new LectorNivelBateria(m_BixpeService.VariablesGlobales);		
			this.m_BixpeService.registerReceiver(m_lectorNivelBateria, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			
			// *** Lector nivel GSM
			m_lectorNivelGSM = new LectorNivelGSM(m_BixpeService);
			
			// *** Arrancado true
			m_Arrancado = true;
		}
		catch (Exception p_Exception)
		{									
			Utiles.GrabarLog("Excepcion realizando tareas arranque registrado. Ex:"+p_Exception.getMessage());			
		}	
	}

	///////////////////////////////////////////////////////////////////
	// Declaramos una clase local Binder anidada que se usa para devolver
	// al cliente el presente objeto
	///////////////////////////////////////////////////////////////////
	public class LocalBinder extends Binder
	{
		BixpeService getService()
		{
			Utiles.GrabarLog("Haciendo Binding BixpeService");
			
			// Devolvemos la instancia actual de BixpeService de manera que los clientes pueden llamar a los métodos públicos
			return BixpeService.this;
		}
    }
	
	
	///////////////////////////////////////////////////////////////////
	// Activar wakelock
	///////////////////////////////////////////////////////////////////
	public void ActivarWakeLock()
	{
		// Holds at most one wake lock. Repeated calls do nothing until DesactivarWakeLock clears
		// it.
		if ((m_wakeLock == null) && (m_powerManager != null))
		{
			Utiles.GrabarLog("Activando wakelock");
			// Acquired without a timeout, so the CPU stays awake until DesactivarWakeLock releases
			// it.
			m_wakeLock = m_powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Bixpe:BixpeService");
			m_wakeLock.acquire();			
		}
	}
	
	///////////////////////////////////////////////////////////////////
	// Desactivar wakelock
	///////////////////////////////////////////////////////////////////
	public void DesactivarWakeLock()
	{
		if (m_wakeLock != null)
		{
			Utiles.GrabarLog("Desactivando wakelock");
			m_wakeLock.release();
			m_wakeLock = null;
		}
	}
	
	private void AnularRelojEnvio()
	{
		if (m_tareaEnvio != null) 
		{
			m_tareaEnvio.cancel();
			m_tareaEnvio = null;
		}
		
		if (m_timerEnvio != null)
		{
			m_timerEnvio.cancel();
			m_timerEnvio = null;
		}
	}

	public void IniciarRelojEnvio()
	{
		// Si ya estaba arrancado el reloj lo cerramos
		AnularRelojEnvio();
		m_tareaEnvio = new TareaEnvio();
		m_timerEnvio = new Timer();
		// The period is in seconds times 1000. For example, SegundosEnvio 30 gives a first run at
		// 30000 ms and then every 30000 ms. A value of 0 or less makes Timer.schedule throw, and
		// Arrancar's catch then skips the remaining startup.
		m_timerEnvio.schedule(m_tareaEnvio,m_Configuracion.SegundosEnvio*1000,m_Configuracion.SegundosEnvio*1000);
	}	
	
	public void IniciarRelojComprobaciones()
	{
		if (m_tareaComprobaciones != null) 
			m_tareaComprobaciones.cancel();		
					
		m_tareaComprobaciones = new TareaComprobaciones(this);
		m_timerComprobaciones = new Timer();
		m_timerComprobaciones.schedule(m_tareaComprobaciones, Constantes.NUM_SEGUNDOS_COMPROBACIONES*1000,Constantes.NUM_SEGUNDOS_COMPROBACIONES*1000);
	}	
	
	// Arranca el servicio en primer plano con su canal de notificación
	private void startMyOwnForeground()
	{
		// Solo para versiones mayores de 26!!!!
		if (Build.VERSION.SDK_INT >= 26)
		{
			// Android keeps a channel's importance once it has been created. A different value
			// here changes installed devices only if CHANNEL_ID also changes.
			int importance = NotificationManager.IMPORTANCE_NONE;

			// ****
			String channelName = "BixpeDyn Service";


			// Create a notification channel
			NotificationChannel chan = new NotificationChannel(CHANNEL_ID, channelName, importance);
			chan.setLightColor(Color.BLUE);
			chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager manager = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(chan);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
					CHANNEL_ID);
			Notification notification = notificationBuilder.setOngoing(true)
					.setSmallIcon(R.drawable.notif_icon)
					.setContentTitle(this.getString(R.string.ServicioDescripcion))
					.setPriority(NotificationCompat.PRIORITY_MIN)
					.setCategory(Notification.CATEGORY_SERVICE)
					.build();

			// ****
			startForeground(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * The same ids are used by the notification on both API paths.
	 */
	private static final String CHANNEL_ID = "channel_bixpedyn_service";	
	private static final int NOTIFICATION_ID = 23450;
	
	/**
	 * Entering doze releases the wake lock and leaving doze takes it again. isDeviceIdleMode and
	 * the idle-change broadcast need API 23.
	 */
	public class IdleBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        if (pm.isDeviceIdleMode()) 
	        {
	            // mode is doze mode
	            VariablesGlobales.Estado.Enviar("EVENTO: MODO DOZE ACTIVADO");
	            
	        	Log.i("DOZE CHANGES TO ON","null");
	        	DesactivarWakeLock();
	        } 
	        else 
	        {
	            // mode is not doze mode
	        	VariablesGlobales.Estado.Enviar("EVENTO: MODO DOZE DESACTIVADO");
				Log.i("DOZE CHANGES TO OFF","null");
				// Has no effect before a registered startup, because m_powerManager is still null.
				ActivarWakeLock();
	        }
		}
	}	

	///////////////////////////////////////////////////////////////////
	// Devuelve la última posición leída por el servicio de localización
	///////////////////////////////////////////////////////////////////
	public Location getLastLocation()
	{
		// Returns null when not configured, and whenever an exception occurs. Right after
		// ArrancarServicioLocalizacion the bind has not connected yet, so mServiceLocation is
		// still null, the call throws and null comes back.
		try
		{
			// SERVICIO
			Location location = null;
			
			if (m_Configuracion != null)
			{		
				if (mServiceLocation == null)
				{
					ArrancarServicioLocalizacion();
					location = mServiceLocation.UltimaPosicionLeida();
				}
				else			
					location = mServiceLocation.UltimaPosicionLeida();
			}			
			
			return location;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	///////////////////////////////////////////////////////////////////
	// Para el servicio de localización y se desconecta de él
	///////////////////////////////////////////////////////////////////
	public void PararLocalizacion()
	{
		// The stop is requested through a start intent carrying this extra, and
		// LocationUpdatesService handles it. Unbinding follows, whether or not it was bound.
		Context ctx;
		ctx = m_BixpeService.getApplicationContext();
		Intent intent = new Intent(ctx, LocationUpdatesService.class);
		intent.putExtra("elretra.bixpe.dispositivos.android.localizacion.started_from_notification", true);		
		ctx.startService(intent);
		
		// ***
		try
		{
			// An unbind of a connection that is not bound throws, and is only logged here.
			if (mServiceConnectionLocation != null) unbindService(mServiceConnectionLocation);
		}
		catch (Exception p_Exception)
		{
			Log.e(TAG,"PararLocalizacion: "+p_Exception.getMessage());
		}
		
		// ***
		mBoundLocation = false;
	}	
	
	/**
	 * Each restart creates a fresh ServiceConnection and binds again.
	 */
	public void ReiniciarLocalizacion()
	{
		PararLocalizacion();
		ArrancarServicioLocalizacion();
	}	
}
