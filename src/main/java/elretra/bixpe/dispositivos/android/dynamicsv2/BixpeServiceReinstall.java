/*
 * Starts BixpeService whenever this receiver gets a broadcast. onReceive never looks at the
 * action, so any action the receiver is registered for leads to the same start. Two error-level
 * log lines bracket the call. ArrancarServicio builds an explicit intent and picks startService or
 * startForegroundService by API level, the same way the boot receiver does.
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

///////////////////////////////////////////////////////////////////
// BixpeServiceReinstall : BroadcastReceiver
//
// BroadcastReceiver que arranca el servicio bixpe al recibir el evento.
///////////////////////////////////////////////////////////////////
public class BixpeServiceReinstall extends BroadcastReceiver {
    ///////////////////////////////////////////////////////////////////
    // Declaración de variables
    ///////////////////////////////////////////////////////////////////
    public Intent m_intentServicio = null;

    private CVariablesGlobales m_vg;

    ///////////////////////////////////////////////////////////////////
    // onReceive
    ///////////////////////////////////////////////////////////////////
    @Override
    public void onReceive(Context context, Intent intent) {
        // Logged at error level, so the line shows in logcat even when lower levels are filtered
        // out.
        Log.e("BixpeServiceReinstall", "onReceive: ");
        // Runs on the main thread inside onReceive. Starting the service only queues it, so
        // onReceive returns before BixpeService.onCreate runs.
        ArrancarServicio(context);

        Log.e("BixpeServiceReinstall", "onReceive end: ");
    }

    ///////////////////////////////////////////////////////////////////
    // Arranca el servicio bixpe
    ///////////////////////////////////////////////////////////////////
    private void ArrancarServicio(Context p_Context) {
        Log.i("BixpeServiceReinstall :", "Arrancando servicio ...");

        // *** Conexión con el servicio (no se llega a usar para el bind)
        new ServiceConnection() {
            // En ambito local
            @Override
            public void onServiceConnected(ComponentName p_ComponentName, IBinder service) {
                BixpeService.LocalBinder binder = (BixpeService.LocalBinder) service;

                BixpeService l_BixpeService = binder.getService();

                m_vg = CVariablesGlobales.getInstanceWithInit(l_BixpeService);

                if (!m_vg.TerminandoAplicacion) {
                    // SIEMPRE ABIERTO
                    m_vg.DB.CambiarEstadoMantenerAbiertoServicio(1);
                    Log.i("BixpeServiceReinstall :", "Reiniciando localización ...");
                    m_vg.BService.ReiniciarLocalizacion();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName p_ComponentName) {
                m_vg.BService = null;
            }
        };

        // *** 
        m_intentServicio = null;
        // No extras are added, so in BixpeService.onStartCommand neither the stop extra nor
        // "MensajeAenviar" is present. Only the idle-mode receiver gets registered, and
        // START_STICKY keeps the service restartable.
        m_intentServicio = new Intent(p_Context, BixpeService.class);

        // On API 26 and later a background start must use startForegroundService. BixpeService
        // then meets the startForeground requirement in onCreate through startMyOwnForeground.
        if (Build.VERSION.SDK_INT < 26) {
            p_Context.startService(m_intentServicio);
        } else {
            p_Context.startForegroundService(m_intentServicio);
        }
    }
}
