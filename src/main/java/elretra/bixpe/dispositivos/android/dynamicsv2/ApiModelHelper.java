package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;
import android.database.CursorWindow;
import android.os.Build;

/*
 * Manejador de nuevas versiones de API Android.
 */
public final class ApiModelHelper {

  /**
   * Crea un nuevo canal de notificación.
   *
   * @param vId Identificador del canal.
   * @param vName Nombre del canal
   * @param vImportance Importancia de el.
   * @return Canal nuevo creado.
   */
  @TargetApi(Build.VERSION_CODES.O)
  public static NotificationChannel createNotificationChannel(String vId, CharSequence vName,
      int vImportance) {

    // NotificationChannel exists only from API 26; @TargetApi merely silences lint, so callers
    // must check SDK_INT first.
    return new NotificationChannel(vId, vName, vImportance);
  }

  /**
   * Inicia un servicio de modo foreground.
   *
   * @param vService Servicio que se inicia.
   * @param vServiceIntent Intent para instanciarlo.
   * @return Servicio iniciado.
   */
  @TargetApi(Build.VERSION_CODES.O)
  public static ComponentName startForegroundService(BixpeService vService, Intent vServiceIntent) {
    // Context.startForegroundService is API 26+; callers must guard with SDK_INT, as AlarmReceiver
    // does.
    return vService.startForegroundService(vServiceIntent);
  }

  /**
   * Inicia un servicio de modo foreground.
   *
   * @param vService Servicio que se inicia.
   * @param vServiceIntent Intent para instanciarlo.
   * @return Servicio iniciado.
   */
  @TargetApi(Build.VERSION_CODES.O)
  public static ComponentName startForegroundService(FPantallaPrincipal vService,
      Intent vServiceIntent) {
    // Same API 26 requirement as the BixpeService overload.
    return vService.startForegroundService(vServiceIntent);
  }

  /**
   * Crea una nueva ventana de cursor.
   *
   * @param name Nombre de la ventana.
   * @param windowSizeBytes Tamaño en bytes de la ventana.
   * @return Nueva ventana de cursor.
   */
  @TargetApi(Build.VERSION_CODES.P)
  public static CursorWindow createCursorWindow(String name, long windowSizeBytes) {
    // This constructor, which sets the window size, exists only from API 28.
    return new CursorWindow(name, windowSizeBytes);
  }

}
