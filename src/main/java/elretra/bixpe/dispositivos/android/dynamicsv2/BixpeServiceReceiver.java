/*
 * Starts BixpeService when the boot-completed broadcast arrives and ignores every other action.
 * ArrancarServicio builds an explicit intent for BixpeService and starts it, as a foreground start
 * on API 26 and later. BixpeService.onCreate then runs its own start-up and calls startForeground.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Objects;

///////////////////////////////////////////////////////////////////
// BixpeServiceReceiver : BroadcastReceiver
//
// BroadcastReceiver que se lanzará cada vez que se reinicie el dispositivo.
// Arranca el servicio bixpe.
///////////////////////////////////////////////////////////////////
public class BixpeServiceReceiver extends BroadcastReceiver
{
	///////////////////////////////////////////////////////////////////
	// Declaración de variables
	///////////////////////////////////////////////////////////////////
	static final String ACTION="android.intent.action.BOOT_COMPLETED";

	/**
	 * Holds the most recent intent built by ArrancarServicio and is replaced on each start.
	 */
	public  Intent          m_intentServicio = null;		
	private CVariablesGlobales m_vg;	
				
	///////////////////////////////////////////////////////////////////
	// onReceive
	///////////////////////////////////////////////////////////////////
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// requireNonNull throws NullPointerException if the broadcast carries no action, so such
		// an intent ends onReceive before any comparison is made.
		if (Objects.requireNonNull(intent.getAction()).equals(ACTION))
        {
			ArrancarServicio(context);
        }		
	}
	
	///////////////////////////////////////////////////////////////////
	// Arranca el servicio bixpe
	///////////////////////////////////////////////////////////////////
	private void ArrancarServicio(Context p_Context)
	{
		Log.i("BOOT_COMPLETED :","Arrancando servicio ...");
		
		// *** Conexión con el servicio (no se llega a usar para el bind)
		new ServiceConnection()
		{
			// En ambito local
			@Override
			public void onServiceConnected(ComponentName p_ComponentName, IBinder service)
			{
			    BixpeService.LocalBinder binder = (BixpeService.LocalBinder) service;

			    @SuppressWarnings("unused")
				BixpeService  l_BixpeService = binder.getService();
				
				m_vg = CVariablesGlobales.getInstance();

				if (!m_vg.TerminandoAplicacion) 
				{					
					// SIEMPRE ABIERTO
					m_vg.DB.CambiarEstadoMantenerAbiertoServicio(1);
					Log.i("BOOT_COMPLETE :","Reiniciando localización ...");
					m_vg.BService.ReiniciarLocalizacion();
				}
			}
			    	  
			@Override
			public void onServiceDisconnected(ComponentName p_ComponentName)
			{
				m_vg.BService = null;
			}
		};

		// *** 
		m_intentServicio = null;
		// The explicit intent carries no extras, so in BixpeService.onStartCommand neither the
		// stop branch nor the "MensajeAenviar" branch runs; only the idle-mode receiver is
		// registered and START_STICKY is returned.
		m_intentServicio = new Intent(p_Context, BixpeService.class);
		
		// Below API 26 a plain startService is enough. From 26 on, a receiver in the background
		// must use startForegroundService, and the service must then call startForeground soon,
		// which BixpeService does in onCreate.
		if (Build.VERSION.SDK_INT < 26)
        {
			p_Context.startService(m_intentServicio);
        }
        else
        {
	    	p_Context.startForegroundService(m_intentServicio);	    	
        } 
	}		
}
