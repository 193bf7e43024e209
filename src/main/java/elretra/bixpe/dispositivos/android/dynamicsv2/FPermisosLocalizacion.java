/*
 * Shows a location-permission screen whose buttons depend on the Android version. The screen is
 * built only after the bound BixpeService connects, so the permission result handler can reach the
 * service. On API 30 and up the main button opens this app's system settings page and closes the
 * activity. On older versions it hides three explanatory texts and asks for the permissions at
 * runtime. Whatever the user answers, the activity then closes, and a granted first permission
 * first makes the service restart its location tracking. The binding made in onCreate is released
 * in onDestroy.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FPermisosLocalizacion extends Activity {
    /**
     * Set when the binding connects and cleared on disconnect, so callers must check for null, as
     * the permission result handler does.
     */
    public BixpeService m_BixpeService;
    private ServiceConnection m_Connection;
    private Intent m_intentServicio;
    private Bundle savedInstanceState;
    /**
     * Request code shared by both runtime requests; the result handler ignores any other code.
     */
    private static int PERMISSION_FINE_LOCATION_ID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fpermisos_localizacion);
        // Building the screen waits for onServiceConnected, so the buttons have no listeners until
        // the service binds.
        ConectarServicio();
    }

    private void CrearPantalla() {
        // Asignamos el evento volver
        Button btnIrAjustes = (Button) findViewById(R.id.bPermisosIrAjustes);
        TextView tvLinkTxt = findViewById(R.id.PermisoslinkPrivacyPolicy);
        tvLinkTxt.setMovementMethod(LinkMovementMethod.getInstance());
        Button btnCancelar = (Button) findViewById(R.id.bPermisosCancel);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A partir de Android 11 se mantienen visibles 2, 3, 4 y 5 y se abren los ajustes de la aplicación
        if (Build.VERSION.SDK_INT > 29) {
            btnIrAjustes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                    // The activity finishes right after launching settings, so a permission change
                    // made there never reaches onRequestPermissionsResult.
                    finish();
                }
            });
        }
        // Ocultamos el 3, 4 y 5 en Android 10 y anteriores
        else {
            TextView tvpermisTxt = findViewById(R.id.tvPermissionTxt2);
            tvpermisTxt.setText(R.string.AppNecesitaLocalizacionTexto);
            TextView tvpermisTxtLoc = findViewById(R.id.tvPermissionTxt3);
            TextView tvpermisTxtBa = findViewById(R.id.tvPermissionTxt4);
            TextView tvpermisTxtBg = findViewById(R.id.tvPermissionTxt5);
            tvpermisTxtLoc.setVisibility(View.GONE);
            tvpermisTxtBa.setVisibility(View.GONE);
            tvpermisTxtBg.setVisibility(View.GONE);
            btnIrAjustes.setText(R.string.PermitirAcceso);
            btnIrAjustes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Verificar la versión de Android y solicitar los permisos necesarios
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10+
                        FPermisosLocalizacion.this.requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        }, PERMISSION_FINE_LOCATION_ID);
                    } else { // Android 9 y versiones anteriores
                        FPermisosLocalizacion.this.requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        }, PERMISSION_FINE_LOCATION_ID);
                    }
                }
            });
        }
    }

    private void ConectarServicio() {
        this.m_intentServicio = new Intent(this, BixpeService.class);
        m_Connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                m_BixpeService = ((BixpeService.LocalBinder) service).getService();
                CrearPantalla();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                m_BixpeService = null;
            }
        };

        // BIND_AUTO_CREATE creates the service if needed for this binding.
        bindService(this.m_intentServicio, m_Connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_FINE_LOCATION_ID) {
            // Only the first entry is checked, which is fine location in both request arrays. An
            // empty result array, as when the request is interrupted, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Con el permiso concedido se reinicia la localización del servicio
                if (m_BixpeService != null) {
                    m_BixpeService.ReiniciarLocalizacion();
                }
            }
        }
        // Runs for every request code and outcome, so this screen always closes after a permission
        // dialog.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity, the same as the cancel button.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (m_Connection != null) {
            // Releases the binding made in onCreate.
            unbindService(m_Connection);
        }
        super.onDestroy();
    }
}
