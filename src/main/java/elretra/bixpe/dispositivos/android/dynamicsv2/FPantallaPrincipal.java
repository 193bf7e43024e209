/*
 * Main screen Activity that starts and binds the background service, then shows the menu or sends
 * the user to registration. The bound service reference is the shared state here: it is set only
 * by the connection callback, and most actions go through it. onCreate posts the service start one
 * second later. When the connection arrives it loads templates if needed, checks the signed terms
 * and builds the buttons, and while the screen is visible a repeating runnable refreshes the
 * counters from the service database. Shared preferences store when the terms were last requested
 * and whether location permission was asked. The exit paths clear the database's keep-open flag
 * and ask the service to stop.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class FPantallaPrincipal extends Activity {

	/**
	 * Null until onServiceConnected runs, which is at least one second after onCreate plus the
	 * bind time, and reset to null on disconnect, so screen code checks it before use.
	 */
	public BixpeService m_BixpeService;
	private static final String TAG = "FPantallaPrincipal";
	private Intent iPantallaListado, iPantallaEstado;
	/**
	 * The three screen request codes are matched in onActivityResult, separately from the terms
	 * request codes 101 and 102.
	 */
	private static int PANTALLA_LISTADO = 0;
	private static int PANTALLA_REGISTRO = 1;
	private static int PANTALLA_ESTADO = 2;
	/**
	 * Self-reference so anonymous listeners and the inner AsyncTask can pass the Activity as a
	 * Context.
	 */
	public FPantallaPrincipal m_FPantallaPrincipal;
    /**
     * Refreshed in ArrancarServicio and onStop; it decides whether the service must be started and
     * whether onStop unbinds.
     */
    boolean m_EstabaServicioArrancado = false;
	private Intent m_intentServicio;
	final int TermsOfUseRequestCode = 101;
	final int TermsOfUseUpdateRequestCode = 102;
    private static int PERMISSION_FINE_LOCATION_ID = 1;
	private Handler m_HandlerArrancarServicio, m_HandlerActualizarPantalla;
	private Runnable m_ArranqueServicio, m_ActualizarPantalla;
	private ServiceConnection m_Connection;
	/**
	 * Set at the end of CheckAppPermission, so CrearPantalla, which runs on every onStart,
	 * triggers the permission flow once per Activity instance.
	 */
	private boolean m_askedPermission = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fpantallaprincipal);
		this.setTitle(getResources().getString(R.string.app_name) + " (" + CVariablesGlobales.VERSION + ")");
		m_FPantallaPrincipal = this;
		if (m_BixpeService != null) {
			m_BixpeService = null;
		}

		// Runs ArrancarServicio with start allowed, so the service is started only if it is not
		// already running and then bound.
		m_ArranqueServicio = new Runnable() {
			public void run() {
				ArrancarServicio(true);
			}
		};

		m_HandlerArrancarServicio = new Handler();
		// The 1000 ms delay lets the layout appear before the service is started and bound.
		m_HandlerArrancarServicio.postDelayed(m_ArranqueServicio, 1000);

		// Reschedules itself every SEGUNDOS_ACTUALIZACION_PANTALLA_PRINCIPAL seconds; the seconds
		// are converted to milliseconds for postDelayed.
		m_ActualizarPantalla = new Runnable() {
			public void run() {
				Log.i(TAG + " :", "actualizando textos pantalla...");
				ActualizarTextosEstado();
				m_HandlerActualizarPantalla.postDelayed(m_ActualizarPantalla,
						Constantes.SEGUNDOS_ACTUALIZACION_PANTALLA_PRINCIPAL * 1000);
			}
		};

		// Only created here; onResume makes the first post, and onStop removes the pending
		// runnable to end the loop.
		m_HandlerActualizarPantalla = new Handler();
	}

    /**
     * Runs only when the user is registered and at least 24 hours have passed since the last terms
     * request. The remote signature check runs on a background thread, and the dialog goes back
     * through runOnUiThread because dialogs need the main thread.
     */
    private void  ComprobarFirmado(){
        if (m_BixpeService.VariablesGlobales.Registrado) {
            if (HayQueComprobarCondiciones()) {
                AsyncTask.execute(new Runnable() {             public void run() {
                    boolean firmado =  m_BixpeService.EstadoFirmaCondicionesIdTipoContrato3();
                    if (!firmado) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                MostrarMensajeNuevasCondiciones();
                            }
                        });
                    }
                        }
                    });
                }
            }
        }

    /**
     * Non-cancelable dialog whose only button opens TermsOfUseActivity with TipoCondicion 2 and
     * accept buttons shown. The answer comes back in onActivityResult under TermsOfUseRequestCode.
     */
    private void MostrarMensajeNuevasCondiciones() {
        String textoAceptar = getString(R.string.continuar);
        String title = getString(R.string.Hancambiado);
        AlertDialog alertDialog = new AlertDialog.Builder(m_FPantallaPrincipal)
                .setTitle(title)
                .setCancelable(false)
                .setIcon(R.drawable.ic_sign_info)
                .setPositiveButton(textoAceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent i = new Intent(m_FPantallaPrincipal, TermsOfUseActivity.class);
                        i.putExtra("TipoCondicion", 2);
                        i.putExtra("BotonesAceptarVisibles", true);
                        startActivityForResult(i, TermsOfUseRequestCode);
                    }
                }).show();
    }

	/**
	 * The nested checks make this a silent no-op until the service, its globals and the database
	 * all exist, because the timer can fire before binding completes.
	 */
	private void ActualizarTextosEstado() {
		if(m_BixpeService != null)
		{
			if(m_BixpeService.VariablesGlobales != null)
			{
				if(m_BixpeService.VariablesGlobales.DB != null)
				{
					TextView LabelNombreDispositivo = (TextView) findViewById(R.id.LabelNombreDispositivo);
					LabelNombreDispositivo.setText(Utiles.ObtenerNombreDispositivo(this));
					TextView LabelFormulariosEnviados = (TextView) findViewById(R.id.LabelFormulariosEnviados);
					
					// One statistics read supplies both the sent-forms and sent-images counts; the
					// pending-files count comes from a separate query.
					Estadistica estadistica = m_BixpeService.VariablesGlobales.DB.ObtenerEstadistica();
					LabelFormulariosEnviados.setText(String.valueOf((estadistica.NumeroFormulariosEnviados)));
	
					TextView LabelImagenesEnviadas = (TextView) findViewById(R.id.LabelImagenesEnviadas);
					LabelImagenesEnviadas.setText(String.valueOf(estadistica.NumeroImagenesEnviadas));
	
					TextView LabelImagenesPendientes = (TextView) findViewById(R.id.LabelImagenesPendientes);
					LabelImagenesPendientes.setText(String.valueOf(m_BixpeService.VariablesGlobales.DB.ObtenerNumeroFicherosPendientes()));
	
				}
			}
		}
	}

	/**
	 * The privacy link is made clickable even without a service. With no service it returns before
	 * any button is wired, and onServiceConnected or a later onStart calls it again.
	 */
	public void CrearPantalla() {
		TextView txtPrivafy = (TextView) findViewById(R.id.linkPrivacyPolicy);
        txtPrivafy.setMovementMethod(LinkMovementMethod.getInstance());

		if ((m_BixpeService != null)) {
			ActualizarTextosEstado();
            // Asked once per Activity instance; see m_askedPermission.
            if (!m_askedPermission)
                CheckAppPermission();

		} else {
			return;
		}

		Button btnPlantillas = (Button) findViewById(R.id.btnMenuPrincipalPlantillas);
		if (btnPlantillas != null)
			btnPlantillas.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The subtemplate photo list is reset before every attempt to open the
					// listing.
					m_BixpeService.VariablesGlobales.ListaFicherosFotosSubplantillas = new ArrayList<String>();

					// Compruebo si las plantillas están cargadas o en proceso de carga
					if (m_BixpeService.VariablesGlobales.PlantillasCargadas) {
						// Three outcomes: open the listing when templates are loaded, warn while a
						// download runs, otherwise report that none are loaded.
						iPantallaListado = new Intent().setClass(getApplicationContext(), FListadoPlantillas.class);
						startActivityForResult(iPantallaListado, PANTALLA_LISTADO);
					} else if (m_BixpeService.VariablesGlobales.DescargandoPlantillas) {
						Toast.makeText(getApplicationContext(), getString(R.string.EstoyDescargandoPlantillas),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.PlantillasNoCargadas),
								Toast.LENGTH_LONG).show();
					}
				}
			});

		Button btnRecargarPlantillas = (Button) findViewById(R.id.btnMenuPrincipalRecargarPlantillas);
		if (btnRecargarPlantillas != null)
			btnRecargarPlantillas.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), getString(R.string.DescargandoPlantillas),
							Toast.LENGTH_LONG).show();
					// The "true" argument makes doInBackground skip the local cache and download
					// from the server.
					new AsynTaskCargaPlantillas().execute("true");
				}
			});

		Button btnEstado = (Button) findViewById(R.id.btnMenuPrincipalEstado);
		if (btnEstado != null)
			btnEstado.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					CargarPantallaEstado(v.getContext());
				}
			});
		
		Button btnSalir = (Button) findViewById(R.id.btnSalir);
		if (btnSalir != null)
			btnSalir.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Cerrar();
				}
			});
	}

	private void CargarPantallaEstado(Context contexto) {
		iPantallaEstado = new Intent().setClass(contexto, FEstado.class);
		// Its result comes back as PANTALLA_ESTADO, which leads to the keep-open check in
		// onActivityResult.
		startActivityForResult(iPantallaEstado, PANTALLA_ESTADO);
	}

	/**
	 * Listens for device idle mode changes. Entering idle sends an event text and releases the
	 * service wake lock; leaving idle sends the other event and takes the wake lock again. In both
	 * cases startService is then called on the service.
	 */
	private void ArrancarIDLEReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
		registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					if (manager.isDeviceIdleMode()) {
						m_BixpeService.VariablesGlobales.Estado.Enviar("EVENTO: MODO DOZE ACTIVADO");
						Log.i("DOZE CHANGES TO ON", "null");
						if(m_BixpeService != null)
						{
							m_BixpeService.DesactivarWakeLock();
						}
					} else {
						m_BixpeService.VariablesGlobales.Estado.Enviar("EVENTO: MODO DOZE DESACTIVADO");
						Log.i("DOZE CHANGES TO OFF", "null");
						if(m_BixpeService != null)
						{
							m_BixpeService.ActivarWakeLock();
						}
					}
					context.startService(new Intent(context, BixpeService.class));
				}
			}
	        , filter);

	}

    private void ArrancarServicio(boolean pArrancar)
	{
		// The connection is built first because bindService below needs it; the callback runs on
		// the main thread once binding succeeds.
		m_Connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {

				m_BixpeService = ((BixpeService.LocalBinder) service).getService();
				// Nothing is done while the app is shutting down. Otherwise the database keep-open
				// flag is set to 1, so ComprobarSiTerminarAplicacion will not end the app.
				if (!m_BixpeService.VariablesGlobales.TerminandoAplicacion) {
					m_BixpeService.VariablesGlobales.DB.CambiarEstadoMantenerAbiertoServicio(1);

					if (m_BixpeService.VariablesGlobales.Registrado) {
						// Templates are loaded from the local cache (false) only when the list is
						// null or empty.
						if ((m_BixpeService.VariablesGlobales.Plantillas == null)
								|| (m_BixpeService.VariablesGlobales.Plantillas.size() == 0)) {
							CargarPlantillas(false);
						}

                        ComprobarFirmado();

						// The screen is built only for registered users; unregistered users get a
						// registration screen instead.
						CrearPantalla();
					} 
					else
					{
						// The registration screen depends on a build constant: the error screen
						// for the IMEI type, the password screen otherwise. Both return as
						// PANTALLA_REGISTRO.
						if(Constantes.TIPO_REGISTRO_APLICAR == TipoRegistro.IMEI)
						{
							Intent intento = new Intent().setClass(getApplicationContext(), FErrorRegistro.class);
							startActivityForResult(intento, PANTALLA_REGISTRO);
						}
						else
						{
							Intent intento = new Intent().setClass(getApplicationContext(), FRegistroPassword.class);
							startActivityForResult(intento, PANTALLA_REGISTRO);
						}
					}
				}
			}

			public void onServiceDisconnected(ComponentName arg0) {
				m_BixpeService = null;
			}
		};

		// ServicioRunning
		m_EstabaServicioArrancado = Utiles.IsServiceRunning(getApplicationContext());
		m_intentServicio = null;
		m_intentServicio = new Intent(this, BixpeService.class);

		if (pArrancar) {
			if (!m_EstabaServicioArrancado) {
                // From API 26 a service started from the background must be started as a
                // foreground service, so startForegroundService is used there.
                if (Build.VERSION.SDK_INT < 26) {
                    startService(m_intentServicio);
                } else {
                    startForegroundService(m_intentServicio);
                }
			}

		}
		// Binding happens even when the service was already running; BIND_AUTO_CREATE creates it
		// if it is absent.
		bindService(m_intentServicio, m_Connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * When the configuration forbids closing and device location is on, the task only goes to the
	 * background, so the Activity and service stay alive. Otherwise the user confirms before
	 * TerminarAplicacion runs. With no configuration instance it simply finishes.
	 */
	private void Cerrar() {
		Configuracion configuracion = Configuracion.getInstance();
		if (configuracion != null) {
            if ((!configuracion.PosibleCerrar) && (configuracion.LocalizarDispositivo)) {
                moveTaskToBack(true);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.MensajeSalir))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Si), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                TerminarAplicacion();
                            }
                        })
                        .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
		} 
		else 
		{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The back key follows the same exit rules as the exit button.
	 */
	public void onBackPressed() {
		Cerrar();
	}

	/**
	 * Sets the global termination flag first, so onServiceConnected and onStart stop doing work.
	 * Then it clears keep-open, stops location and sends the service a stop intent. Any exception
	 * is only logged, and the Activity finishes in every case.
	 */
	private void TerminarAplicacion() {
		CVariablesGlobales variablesGlobales = CVariablesGlobales.getInstance();
		try {
			variablesGlobales.TerminandoAplicacion = true;

			if ((m_BixpeService != null)) {
				if (variablesGlobales.DB != null)
					variablesGlobales.DB.CambiarEstadoMantenerAbiertoServicio(0);
				variablesGlobales.BService.PararLocalizacion();

				if ((variablesGlobales.DB != null)) {
                    variablesGlobales.DB.CambiarEstadoMantenerAbiertoServicio(0);
                    Context contexto = variablesGlobales.BService.getApplicationContext();
                    Intent intent = new Intent(contexto, BixpeService.class);
                    // The stop request is an intent carrying EXTRA_NOTIFICATION_STOP_SERVICE,
                    // delivered with startService; the service's own handling of that extra
                    // performs the stop.
                    intent.putExtra(BixpeService.EXTRA_NOTIFICATION_STOP_SERVICE, true);
                    contexto.startService(intent);

				}
			}

		} catch (Exception e) {
			Log.e("Bixpe", "ex:" + e.getMessage());
		}

		finish();
	}

	/**
	 * false reads the cached templates first, and true always downloads again.
	 */
	private void CargarPlantillas(boolean pRecarga) {
		new AsynTaskCargaPlantillas().execute(String.valueOf(pRecarga));
	}

    @Override
    protected  void  onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==  PANTALLA_REGISTRO){
            // A registered user gets a fresh template download and the service's startup tasks for
            // registered users; an unregistered user ends the app.
            if (m_BixpeService.VariablesGlobales.Registrado) {
                CargarPlantillas(true);
                m_BixpeService.RealizarTareasArranqueRegistrado();
            }
            else { TerminarAplicacion(); }
        }
        else if ((requestCode == PANTALLA_LISTADO) || (requestCode == PANTALLA_ESTADO)){
            // After the listing or status screen, the app ends if the database no longer asks to
            // keep the service open.
            ComprobarSiTerminarAplicacion();
        }
        else if (requestCode == TermsOfUseRequestCode) {
            if(resultCode == Activity.RESULT_OK){
                // Result "2" leads to signing. It saves the current time and signs in the
                // background, but only when the configuration has a non-empty Id. Any other OK
                // result, or a cancel, moves the timestamp 48 hours back and ends the app.
                String result=data.getStringExtra("result");
                if (result.equals("2"))
                {
                    // Si no hay ID de configuracion abortamos
                    if ( (m_BixpeService.m_Configuracion != null) &&
                         (m_BixpeService.m_Configuracion.Id().length()>0) ){
                         GrabarFechaUltimaPeticionCondiciones();
                         AsyncTask.execute(new Runnable() {             public void run() { m_BixpeService.FirmarCondicionesIdTipoContrato3(); }                    });
                    }
                }
                else {
                    // Sin firmar: la ultima peticion se graba 48 horas antes para volver a preguntar
                    GrabarFechaUltimaPeticionCondiciones48antes();
                    TerminarAplicacion();
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // Sin firmar: la ultima peticion se graba 48 horas antes para volver a preguntar
                GrabarFechaUltimaPeticionCondiciones48antes();
                TerminarAplicacion();
            }
        }
    }


	/**
	 * Ends the app only when the service, globals and database all exist and the stored keep-open
	 * flag is false; in every other case it does nothing.
	 */
	private void ComprobarSiTerminarAplicacion()
	{
		if ((m_BixpeService != null)) {
			if ((m_BixpeService.VariablesGlobales != null)) {
				if ((m_BixpeService.VariablesGlobales.DB != null)) {
					if (!m_BixpeService.VariablesGlobales.DB.ObtenerMantenerAbiertoServicio()) {
						TerminarAplicacion();
					}
				}
			}
		}
	}

	/**
	 * Loads templates off the main thread; it reads the service through the outer Activity's
	 * field.
	 */
	private class AsynTaskCargaPlantillas extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// onPreExecute already runs on the UI thread; the toast only tells the user a download
			// started.
			m_FPantallaPrincipal.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(m_FPantallaPrincipal, getResources().getString(R.string.DescargandoPlantillas),
							Toast.LENGTH_LONG).show();
				}
			});

		}

		@Override
		protected String doInBackground(String... parametros) {
			// "true" forces a server download. Any other value parses the JSON cached in the
			// database, and an empty cache falls back to the server.
			if (parametros[0].equalsIgnoreCase("true")) {
				m_BixpeService.VariablesGlobales.ClienteTCP.CargarPlantillas();
			} else {
				// Carga Local
				String plantillasDescargadas = m_BixpeService.VariablesGlobales.DB.ObtenerPlantillasDescargadas();
				if (plantillasDescargadas.length() != 0) {
					// The flag stays true during the parse, so the templates button shows the
					// downloading toast instead of opening a half-built list.
					m_BixpeService.VariablesGlobales.DescargandoPlantillas = true;
					ParserPlantillasJSON parser = new ParserPlantillasJSON(m_BixpeService);
					parser.parse(plantillasDescargadas);
					m_BixpeService.VariablesGlobales.DescargandoPlantillas = false;
				} else {
					m_BixpeService.VariablesGlobales.ClienteTCP.CargarPlantillas();
				}
			}

			return "Ejecutado";
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String resultado) {
		}
	}

	@Override
	protected void onRestart() {
		// Coming back from the background runs the keep-open check, so an app flagged to close
		// ends here.
		super.onRestart();
		Log.i(TAG + " :", "onRestart executes ...");
		ComprobarSiTerminarAplicacion();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG + " :", "onStart executes ...");
		// On the first start the service is not bound yet, so CrearPantalla is then called from
		// onServiceConnected; later starts rebuild the screen here.
		if ((m_BixpeService != null) && (m_BixpeService.VariablesGlobales != null)
				&& !m_BixpeService.VariablesGlobales.TerminandoAplicacion) { CrearPantalla(); }
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG + " :", "onResume executes ...");
		if (m_HandlerActualizarPantalla != null) {
            if (m_ActualizarPantalla != null) {
                // Removing first keeps exactly one refresh loop, and post without delay refreshes
                // the counters right away on resume.
                m_HandlerActualizarPantalla.removeCallbacks(m_ActualizarPantalla);
            }
            m_HandlerActualizarPantalla.post(m_ActualizarPantalla);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG + " :", "onPause executes ...");
	}

	@Override
	protected void onStop() {
		try {
			// The check is repeated here because the service may have stopped since binding;
			// unbinding happens only while it is running.
			m_EstabaServicioArrancado = Utiles.IsServiceRunning(getApplicationContext());
            Log.i(TAG + " :", "Slider onStop - service running: " + m_EstabaServicioArrancado);
            if (m_EstabaServicioArrancado) {
                unbindService(m_Connection);
                Log.e(TAG + " :", "Slider onStop - unbind");
            }
		} catch (Exception e) {
			Log.e(TAG + " :", "Slider onDestroy: " + e.getMessage());
		}
		super.onStop();
		Log.i(TAG + " :", "onStop executes ...");
		// Stops the counter refresh while the screen is not visible; onResume starts it again.
		if ((m_HandlerActualizarPantalla != null)) { m_HandlerActualizarPantalla.removeCallbacks(m_ActualizarPantalla); }
	}

	/**
	 * True when at least 86,400,000 ms (24 h) have passed since the saved time. With no saved
	 * value the default is 0, so the difference is the full epoch time and the result is true.
	 * After signing, the value is now and stays false for a day. After a refusal the value is 48 h
	 * back, so the next check is already true.
	 */
	private boolean HayQueComprobarCondiciones()
	{
		SharedPreferences sp = m_FPantallaPrincipal.getSharedPreferences("BIXPE_DYNS", 0);
		long tiempoactual = System.currentTimeMillis();
		long tiempoultimapeticion = sp.getLong("FechaUltimaPeticionCondiciones", 0);
		if (tiempoultimapeticion > -1)
		{
			long diferencia = tiempoactual - tiempoultimapeticion; // diferencia en milisegundos entre ahora y ultima peticion
			if (diferencia >= 86400000L)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Read by the API 29 branch of CheckAppPermission to tell the first request from later ones.
	 */
	private boolean SeHaPedidoPermisoLocalizacion()
	{
		SharedPreferences sp = m_FPantallaPrincipal.getSharedPreferences("BIXPE_DYNS", 0);
		return sp.getBoolean("PedidoPermisoLocalizacion", false);
	}

	private void GrabarSeHaPedidoPermisoLocalizacion()
	{
		SharedPreferences sp = m_FPantallaPrincipal.getSharedPreferences("BIXPE_DYNS", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("PedidoPermisoLocalizacion", true);
		// commit writes synchronously, so the flag is stored before the permission screen opens.
		editor.commit();
	}


	private void GrabarFechaUltimaPeticionCondiciones()
	{
		SharedPreferences sp = m_FPantallaPrincipal.getSharedPreferences("BIXPE_DYNS", 0);
		SharedPreferences.Editor editor;
		editor = sp.edit();
		// Saving the current time holds off the next terms check for 24 hours.
		editor.putLong("FechaUltimaPeticionCondiciones", System.currentTimeMillis());
		editor.commit();
	}

	private void GrabarFechaUltimaPeticionCondiciones48antes()
	{
		SharedPreferences sp = m_FPantallaPrincipal.getSharedPreferences("BIXPE_DYNS", 0);
		SharedPreferences.Editor editor;
		editor = sp.edit();
		// 1000*60*60*48 = 172,800,000 ms, which fits in an int before it is subtracted from the
		// long time. The stored value is therefore already past the 24 h threshold.
		editor.putLong("FechaUltimaPeticionCondiciones", System.currentTimeMillis()-(1000*60*60*48));
		editor.commit();
	}

    /**
     * Opens the location permission screen with startActivity, so no result returns to this
     * Activity.
     */
    private void CheckAppPermissionAPI30plus() {
        Intent intento = new Intent(getApplicationContext(), FPermisosLocalizacion.class);
        startActivity(intento);

    }

    /**
     * Does nothing when fine location is already allowed. Above API 29 it opens the permission
     * screen. On exactly 29, the first time records the request and opens the screen; later it
     * shows either a rationale dialog or a dialog pointing to the app settings. Below 29 it opens
     * the screen. Exceptions are swallowed, and the asked flag is always set.
     */
    private void CheckAppPermission()
    {
        if (!Permisos.AllowedFineLocation(m_FPantallaPrincipal)) {
            try {
                if (android.os.Build.VERSION.SDK_INT > 29) {
                    CheckAppPermissionAPI30plus();
                }
                else if (android.os.Build.VERSION.SDK_INT >= 29) {
                    if (!SeHaPedidoPermisoLocalizacion())
                    {
                        GrabarSeHaPedidoPermisoLocalizacion();
                        CheckAppPermissionAPI30plus();
                    }
                    else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.AppNecesitaLocalizacionTitulo)
                                    .setMessage(R.string.AppNecesitaLocalizacionTexto)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.PermitirAcceso,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                                            PERMISSION_FINE_LOCATION_ID);
                                                }
                                            })
                                    .setNegativeButton(R.string.Cancelar, null)
                                    .show();
                        }
                        else {
                            // When no rationale is due, the dialog can only point the user to the
                            // app's settings page.
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.FuncionalidadLimitadaTitulo)
                                    .setMessage(R.string.FuncionalidadLimitadaTexto)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.IrAajustes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intento = new Intent();
                                            intento.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // A package: URI with this app's package name opens
                                            // its own details page in settings.
                                            Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                                            intento.setData(uri);
                                            startActivity(intento);
                                        }
                                    })
                                    .setNegativeButton(R.string.Cancelar, null)
                                    .show();
                        }
                    }
                else {
                    CheckAppPermissionAPI30plus();
                }
        }
            catch (Exception e) {}
        }
        m_askedPermission = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
    }

}
