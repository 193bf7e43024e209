/*
 * Answers queries whose selection string names an operation, returning a one-row cursor with the
 * stored internal ID and a result flag. The ID is read from the BIXPE_INTERNAL_ID preferences on
 * each call. Workday and location operations write string flags into the LOCALIZACION preferences,
 * and PING starts and binds BixpeService. Delete, insert, update and getType do nothing.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;

import java.util.Locale;
import java.util.Objects;

/**
 * Proveedor del identificador interno de Bixpe.
 */
public class BixpeIdProvider extends ContentProvider {

  /**
   * Provider address exposed as CONTENT_URI; query never inspects the Uri it receives.
   */
  private static final String uri = "content://elretra.bixpe.dispositivos.android.dynamicsv2/" + "sincronizacion";
  // The content Uri
  public static final Uri CONTENT_URI = Uri.parse(uri);

  //Servicio de Bixpe que reside en memoria.
  private BixpeService m_BixpeService;

  /**
   * Constructor de la clase.
   */
  public BixpeIdProvider() {}

  @Override
  public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
    // Deleting is not supported, so zero rows are reported.
    return 0;
  }

  @Override
  public String getType(final Uri uri) {
    return null;
  }

  @Override
  public Uri insert(final Uri uri, final ContentValues values) {
    return null;
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(final Uri uri, String[] projection, final String selection,
                      final String[] selectionArgs, final String sortOrder) {
    // The ID is read on every call, so one stored elsewhere shows up at once; requireNonNull
    // throws if no context is attached yet.
    final String strID = Objects.requireNonNull(getContext()).getSharedPreferences("BIXPE_INTERNAL_ID",
        Context.MODE_PRIVATE).getString("ID", null);
    // A missing ID becomes "-1", so before any ID is stored GETID yields the row {"-1", false}.
    String strBixpeId = strID != null ? strID : "-1";

    //Cursor para mandar la sincronización con bixpe
    MatrixCursor matrixCursor = new MatrixCursor(new String[] {"ID", "RESULTADO"});

    //¿Que desean que se haga?
    final String strOperacion = selection != null ? selection.toUpperCase(Locale.US) : "";

    // The selection is upper-cased with Locale.US, so "op=getid" matches too; a null or unknown
    // selection skips every branch and returns an empty cursor that still has both columns.
    if (strOperacion.equals("OP=GETID")) {
      // RESULTADO says whether an ID is stored: a stored "42" gives {"42", true}.
      matrixCursor.addRow(new Object[] {strBixpeId, !strBixpeId.equals("-1")});
    }
    //Hemos sincronizado el Id y lo devolvemos tal cual.
    else if (strOperacion.equals("OP=STARTWORKDAY")) {
      matrixCursor.addRow(new Object[] {strBixpeId, true});

      final SharedPreferences preferences = getContext()
          .getSharedPreferences("LOCALIZACION", Context.MODE_PRIVATE);
      SharedPreferences.Editor editorPreferences = preferences.edit();

      editorPreferences.putString("JORNADA", "1");  //y comenzamos a localizar
      // commit writes synchronously, so the flag is saved before the cursor is returned.
      editorPreferences.commit();

      new BixpeService(); //Nueva instancia

    } else if (strOperacion.equals("OP=ENDWORKDAY")) {
      matrixCursor.addRow(new Object[] {strBixpeId, true});

      final SharedPreferences preferences = getContext()
          .getSharedPreferences("LOCALIZACION", Context.MODE_PRIVATE);
      SharedPreferences.Editor editorPreferences = preferences.edit();

      editorPreferences.putString("JORNADA", "0");  //y dejamos de localizar
      editorPreferences.commit();

      new BixpeService(); //Nueva instancia

    } else if (strOperacion.equals("OP=ACTIVATELOCATION")) {
      matrixCursor.addRow(new Object[] {strBixpeId, true});

      final SharedPreferences preferences = getContext()
          .getSharedPreferences("LOCALIZACION", Context.MODE_PRIVATE);
      SharedPreferences.Editor editorPreferences = preferences.edit();

      // ACTIVADA sits beside JORNADA in the same preferences file, so location and workday switch
      // independently.
      editorPreferences.putString("ACTIVADA", "1");  //la localizacion
      editorPreferences.commit();

      new BixpeService(); //Nueva instancia

    } else if (strOperacion.equals("OP=DEACTIVATELOCATION")) {
      matrixCursor.addRow(new Object[] {strBixpeId, true});

      final SharedPreferences preferences = getContext()
          .getSharedPreferences("LOCALIZACION", Context.MODE_PRIVATE);
      SharedPreferences.Editor editorPreferences = preferences.edit();

      editorPreferences.putString("ACTIVADA", "0");  //la localizacion
      // Unlike the other three flag setters, this branch creates no BixpeService.
      editorPreferences.commit();
    } else if (strOperacion.equals("OP=PING")) {
      matrixCursor.addRow(new Object[] {strBixpeId, true});
      //Conectarse con el servicio principal
      final Intent bindService = new Intent(getContext(), BixpeService.class);

      // The connection only fetches the service through its LocalBinder and then releases the
      // binding; the cursor is returned without waiting for it.
      ServiceConnection svcConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
          final BixpeService.LocalBinder binder = (BixpeService.LocalBinder)service;

          m_BixpeService = binder.getService();
          getContext().unbindService(this);

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
          m_BixpeService = null;
        }
      };

      // Starting before binding keeps the service running after onServiceConnected unbinds, since
      // a started service outlives its bindings.
      getContext().startService(bindService);
      getContext().bindService(bindService, svcConn, Context.BIND_AUTO_CREATE);
    }

    // This is always a cursor, empty when no operation matched, never null.
    return matrixCursor;
  }

  @Override
  public int update(final Uri uri, final ContentValues values, final String selection,
                    final String[] selectionArgs) {
    return 0;
  }
}
