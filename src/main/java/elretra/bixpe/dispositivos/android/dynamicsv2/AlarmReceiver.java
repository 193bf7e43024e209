/*
 * Receives a scheduled broadcast and starts LocationUpdatesService, with an extra that marks the
 * start as coming from the alarm.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Receptor de intent programados.
 */
public class AlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i("***********************", "BroadcastReceiver llamando a servicio");

    Intent service = new Intent(context, LocationUpdatesService.class);

    service.putExtra("elretra.bixpe.dispositivos.android.localizacion.started_from_alarm", true);

    // startForegroundService only exists from API 26, so older versions fall back to startService.
    if (Build.VERSION.SDK_INT < 26)
      context.startService(service);
    else
      context.startForegroundService(service);
  }
}
