/*
 * A status screen showing how fresh the last position is and its source, the GPS and
 * network-location state, the last send time, the counts of erroneous and pending files, and the
 * last template download date. It also offers controls for continuous sending over Wi-Fi, retrying
 * failed items, sending pending data, terms and app settings. The activity binds to BixpeService.
 * CrearPantalla redraws everything from service state and reattaches the listeners, and it does
 * nothing while unbound or while the app is terminating. It runs from onStart, from a Timer every
 * 10 s started on connection, and from a Handler every 5 s while the activity is resumed. The back
 * key goes through Cerrar, which, depending on configuration, finishes the screen, asks to end the
 * app or moves the task to the background.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class FEstado extends Activity
{
	/**
	 * Null until onServiceConnected; CrearPantalla checks it, but the button handlers and the
	 * AsyncTask dereference it directly.
	 */
	public BixpeService m_BixpeService;
	private Intent m_intentServicio;
	private FEstado m_FEstado;
	
	static final int ACTIVATION_REQUEST = 2;
	
	/**
	 * Created during field initialisation on the main thread, so its posted runnables run on the
	 * UI thread.
	 */
	private Handler m_HandlerRefresco=new Handler();
	/**
	 * Created on each service connection and cancelled in onDestroy.
	 */
	private Timer m_timerRefrescarDatos;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.festado);
		this.setTitle(getResources().getString(R.string.Configuracion));
		m_FEstado=this; 
		
		/*
		 * Creamos el servicio Intent y la conexión del servicio
		 */
		m_intentServicio = new Intent(this, BixpeService.class);
    	m_Connection = new ServiceConnection() 
    	{
    		public void onServiceConnected(ComponentName className, IBinder service) 
    		{
    			m_BixpeService = ((BixpeService.LocalBinder) service).getService();

        		// Pintar la pantalla de estado
            	CrearPantalla();
            	
            	// Timer tasks run on a background thread, so the redraw is posted through
            	// runOnUiThread because views may only be touched on the UI thread.
            	Runnable r = new Runnable() 
            	{
        	         public void run() 
        	         {
        	        	 FEstado.this.CrearPantalla();
        	         }
        	    };

        	    m_timerRefrescarDatos = new Timer();
        	    TimerTask tt = new TimerTask()
        	    {
        	         @Override
        	         public void run() 
        	         {
        	             runOnUiThread(r);
        	         }
        	    };

        	    // The first redraw comes 10 s after connecting, then every 10 s; with a fixed
        	    // rate, runs missed while the process was busy are caught up.
        	    m_timerRefrescarDatos.scheduleAtFixedRate(tt, 10000, 10000);
    		}

    		public void onServiceDisconnected(ComponentName className) 
    		{ 
    			m_BixpeService = null; 
    		}
    	};
    	
    	/*
    	 * Conectamos con el servicio de Bixpe_Service
    	 */
    	bindService(m_intentServicio, m_Connection, Context.BIND_AUTO_CREATE);
	}	
	
	private ServiceConnection m_Connection;
	  
	public final void CrearPantalla()
	{
		// onStart calls this before the binding completes, so that first call is a no-op; the real
		// first draw comes from onServiceConnected.
		if(m_BixpeService!=null && m_BixpeService.VariablesGlobales.TerminandoAplicacion==false)
		{
			View LayoutEstadoLocalizacion = findViewById(R.id.LayoutEstadoLocalizacion);
			
    		if (m_BixpeService.m_Configuracion.PantallaSinDatos == true)
    		{
    			LayoutEstadoLocalizacion.setVisibility(View.GONE);    			
    		}
    		else
    		{
    			LayoutEstadoLocalizacion.setVisibility(View.VISIBLE);
    		}
    		
			// Check box de enviar ubicación, en wifi
    		CheckBox ChkEnviarUbicacionContinuo = (CheckBox)findViewById(R.id.checkContinuoWifi);
	    	// The checkbox is loaded from configuration only when the DB exists; otherwise it
	    	// keeps its current state.
	    	if (m_BixpeService!=null && m_BixpeService.VariablesGlobales!=null && m_BixpeService.VariablesGlobales.DB!=null)
	    	{
	    		ChkEnviarUbicacionContinuo.setChecked(m_BixpeService.m_Configuracion.EnviarContinuoWifi);
	    	}	    	
	    	
	    	// On the first draw the listener is attached after setChecked, so loading does not
	    	// write back. On later redraws the old listener is still attached, but setChecked only
	    	// notifies when the value actually changes.
	    	ChkEnviarUbicacionContinuo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		    {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{				
					if (m_BixpeService!=null && m_BixpeService.VariablesGlobales!=null && m_BixpeService.VariablesGlobales.DB!=null)
			    	{
			    		// Persists the choice in the DB and mirrors it in the in-memory
			    		// configuration so both agree.
			    		m_BixpeService.VariablesGlobales.DB.ActualizarEnvioContinuoWifi(isChecked);
			    		m_BixpeService.m_Configuracion.EnviarContinuoWifi=isChecked;
			    	}	    						
				}				
		    });
	    	
	    	String CadenaFechaPos="";
	    	TextView lblFechaUltimaPosicion=(TextView)findViewById(R.id.festado_textFechaUltimaPosicion);
	    	CPosicion ultimaPosicion = m_BixpeService.VariablesGlobales.UltimaPosicion;
	    	boolean Nueva=false;
	    	String Tipo = "";
	    	
	    	if (ultimaPosicion != null)
	    	{
	    		// A position counts as new while it is younger than three GPS intervals. Example:
	    		// SegundosGPS 30 gives 90; a position 60 s old gives Nueva true, while one 90 s or
	    		// 120 s old gives false, because the comparison is strict.
	    		int intervalo = m_BixpeService.m_Configuracion.SegundosGPS*3;
	    		
	    		if (intervalo > Utiles.ObtenerSegundosDiferencia(Utiles.ObtenerFechaGMT(), m_BixpeService.VariablesGlobales.UltimaPosicion.Fecha))
	    		{
	    			Nueva=true;	    					    		
	    		}
	    		
	    		CadenaFechaPos = getString(R.string.FechaUltimaPos) + Utiles.ObtenerFechaEnCadena(m_BixpeService.VariablesGlobales.UltimaPosicion.Fecha, "dd/MM/yyyy HH:mm:ss");	    		
	    		
	    		// Tipo stays empty for any TipoPosicion other than GPS or NETWORK.
	    		if(m_BixpeService.VariablesGlobales.UltimaPosicion.TipoPosicion==ETipoPosicion.GPS)
            	{
            		Tipo = " (GPS)";
            	}
            	else if(m_BixpeService.VariablesGlobales.UltimaPosicion.TipoPosicion==ETipoPosicion.NETWORK)
            	{
            		Tipo = " (Network)";
            	}
	    	}
	    	else
	    	{
	    		// La posicion es nula
	    		CadenaFechaPos = getString(R.string.FechaUltimaPos) + " --- ";
	    	}
	    	lblFechaUltimaPosicion.setText(CadenaFechaPos);
	    	
	    	TextView lblEstadoPosicion=(TextView)findViewById(R.id.festado_textEstadoPosicion);
        	// Tipo is appended even for a stale position, so the source of the old fix is still
        	// shown.
        	if (Nueva==true)
        	{
        		lblEstadoPosicion.setText(getResources().getString(R.string.PosicionSi) + Tipo);
        	}
        	else
        	{
        		lblEstadoPosicion.setText(getResources().getString(R.string.PosicionNo) + Tipo);
        	}        	
        	
        	TextView lblEstadoGPS=(TextView)findViewById(R.id.festado_textEstadoGPS);
        	// Untested shows "GPS: ---"; when tested, disabled takes priority over the fix state.
        	if (m_BixpeService.VariablesGlobales.Estado.GPSTesteado==true)
    		{
        		if(m_BixpeService.VariablesGlobales.Estado.GPSActivado==false)
    			{
        			lblEstadoGPS.setText(R.string.GPSDesactivado);				
    			}
        		else if (m_BixpeService.VariablesGlobales.Estado.GPSFijado==false)
				{
        			lblEstadoGPS.setText(R.string.GPSNo);
				}
        		else if (m_BixpeService.VariablesGlobales.Estado.GPSFijado==true)
				{
        			lblEstadoGPS.setText(R.string.GPSSi);
				}
    		}
        	else
        	{
        		lblEstadoGPS.setText("GPS: ---");
        	}
        	
        	TextView lblEstadoNetwork=(TextView)findViewById(R.id.festado_textEstadoNetwork);
        	if (m_BixpeService.VariablesGlobales.Estado.NetworkTesteado==true)
    		{
        		if(m_BixpeService.VariablesGlobales.Estado.NetworkActivado==false)
    			{
        			lblEstadoNetwork.setText(R.string.NetworkDesactivado);
    			}        			
    			else if (m_BixpeService.VariablesGlobales.Estado.NetworkFijado==false)
        		{
        			lblEstadoNetwork.setText(R.string.NetworkNo);
        		}
    			else if (m_BixpeService.VariablesGlobales.Estado.NetworkFijado==true)
        		{
        			lblEstadoNetwork.setText(R.string.NetworkSi);
        		}
    		}
        	else
        	{
        		lblEstadoNetwork.setText("Network: ---");
        	}
	    	
	    	// Mostrar información del último envío y de los ficheros pendientes.
	    	if (m_BixpeService != null)
	    	{
	    		if (m_BixpeService.VariablesGlobales != null)
		    	{
	    			if (m_BixpeService.VariablesGlobales.DB != null)
	    			{
	    				TextView lblFechaUltimoEnvio=(TextView)findViewById(R.id.festado_textFechaUltimoEnvio);
	    				String CadenaFecha="";
	    				if (m_BixpeService.VariablesGlobales.FechaUltimoEnvio==null)
		    	    	{
	    					CadenaFecha = getString(R.string.FechaUltimoEnvio) + " --- ";
		    	    	}
		    	    	else
		    	    	{
		    	    		// The short "dd/MM HH:mm" format omits the year and seconds, unlike
		    	    		// the last-position date.
		    	    		CadenaFecha = getString(R.string.FechaUltimoEnvio) + Utiles.ObtenerFechaEnCadena(m_BixpeService.VariablesGlobales.FechaUltimoEnvio, "dd/MM HH:mm");
		    	    	}
		    			
		    			lblFechaUltimoEnvio.setText(CadenaFecha);
		    			
		    			TextView lblFicherosNoOK=(TextView)findViewById(R.id.festado_numfotosnotransmitidas);
		    	    	lblFicherosNoOK.setText(getString(R.string.NumFotosNoTransmitidas) + " " + 
		    	    			String.valueOf(
		    	    					m_BixpeService.VariablesGlobales.DB.ObtenerNumeroFicherosErroneos())
		    	    	);
		    			
		    			TextView lblFicherosPendientes=(TextView)findViewById(R.id.festado_numfotospendientes);
		    			lblFicherosPendientes.setText(getString(R.string.NumFotosPendientes) + " " + 
		    					String.valueOf(m_BixpeService.VariablesGlobales.DB.ObtenerNumeroFicherosPendientes())
				    	);
	    			}	    				    			
		    	}
	    	}	    		    		    	
	    	
	    	TextView lblFechaUltimaDescarga=(TextView)findViewById(R.id.festado_ultimaDescarga);
	    	String CadenaFecha = getString(R.string.FechaUltimaDescargaPlantillas) + ": " +
	    				ObtenerUltimaFechaDescargaPlantillas();
	    	lblFechaUltimaDescarga.setText(CadenaFecha);
	    	
	    	// Asignamos al botón las acciones a realizar cuando se realiza una pulsación
	    	Button btn = (Button)findViewById(R.id.btnReintentarErroneas);
	    	if(btn!=null)
	    	{
	    		btn.setOnClickListener(new View.OnClickListener() 
		    	{        	
		    		public void onClick(View v) 
		    		{
		    			AlertDialog.Builder builderDialog = new AlertDialog.Builder(m_FEstado);
		    			builderDialog.setIcon(android.R.drawable.ic_dialog_alert);
		    			builderDialog.setTitle(getResources().getString(R.string.Confirmacion));
		    			builderDialog.setMessage(getResources().getString(R.string.TextoConfirmacionReintentoErroneas));
		    			builderDialog.setPositiveButton(getResources().getString(R.string.Si), new DialogInterface.OnClickListener() 
		    			{
		    				public void onClick(DialogInterface dialog, int which)
		    				{		    						    					
		    					// Reintentamos enviar todas.
		    					m_BixpeService.VariablesGlobales.DB.ReenviarMensajesPendientes();
		    					// Reintentamos enviar todas.
		    					m_BixpeService.VariablesGlobales.DB.ReenviarFicherosErroneos();		    					
		    				}		    					
		    			});
		    					
		    			builderDialog.setNegativeButton(getResources().getString(R.string.No), null);
		    			
		    			builderDialog.show();
		    		}
		   		});    		
	    	}
	    	
			btn = (Button)findViewById(R.id.btnTransmitirPendiente);
	    	if(btn!=null)
	    	{
	    		btn.setOnClickListener(new View.OnClickListener() 
		    	{        	
		    		public void onClick(View v) 
		    		{
		    			AlertDialog.Builder builderDialog = new AlertDialog.Builder(m_FEstado);
		    			builderDialog.setIcon(android.R.drawable.ic_dialog_alert);
		    			builderDialog.setTitle(getResources().getString(R.string.Confirmacion));
		    			builderDialog.setMessage(getResources().getString(R.string.TextoConfirmacionEnviarPendiente));
		    			builderDialog.setPositiveButton(getResources().getString(R.string.Si), new DialogInterface.OnClickListener() 
		    			{
		    				public void onClick(DialogInterface dialog, int which)
		    				{
		    					// Sending goes through an AsyncTask so EnviarInformacion runs off
		    					// the UI thread; the string argument is not read by
		    					// doInBackground.
		    					new AsynTaskEnviarInformacion().execute(new String[]{""});
	    					}		    					
		    			});
		    					
		    			builderDialog.setNegativeButton(getResources().getString(R.string.No), null);
		    			
		    			builderDialog.show();		    											
		    		}
		   		});    		
	    	}			
	    	
	    	Button bCondiciones=(Button)findViewById(R.id.bCondiciones);
	    	
	    	bCondiciones.setOnClickListener(new View.OnClickListener() 
	    	{
				
				public void onClick(View v) 
				{					
					Intent i=new Intent(FEstado.this.m_FEstado, TermsOfUseActivity.class);
					i.putExtra("TipoCondicion", 2);
					i.putExtra("BotonesAceptarVisibles", false);
					startActivity(i);									
				}
			});
	    	
	    	Button bIrAjustes=(Button)findViewById(R.id.bIrAjustes);
	    	bIrAjustes.setOnClickListener(new View.OnClickListener() 
	    	{
				
				public void onClick(View v) 
				{
					Intent i = new Intent();
					// Opens the system details page for this package, where the user can change
					// its permissions.
					i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					i.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
					startActivity(i);
				}
			});
		}		
	}
	
	private class AsynTaskEnviarInformacion extends AsyncTask<String, Void, String>
	{
		@Override
	    protected void onPreExecute()
	    {
			// onPreExecute already runs on the UI thread, so runOnUiThread runs the toast
			// immediately.
			m_FEstado.runOnUiThread(new Runnable() 
			{
	             public void run() 
	             {	                            	 	                             
                	Toast.makeText(m_FEstado,
            			getResources().getString(R.string.EnviandoInformacion),
            			Toast.LENGTH_LONG).show();                            	 
	             }
	        });
	    }

	    protected String doInBackground(String... params) 
	    {
			// Runs on the AsyncTask worker thread; the returned constant is passed to the empty
			// onPostExecute.
			m_BixpeService.VariablesGlobales.ClienteTCP.EnviarInformacion(getApplicationContext());            		
    		return "Ejecutado";	    	
	    }

	    @Override
	    protected void onPostExecute(String result)
	    {
	    	
	    }

	    @Override
	    protected void onProgressUpdate(Void... values) 
	    {
	    	
	    }
	}
	
	/**
	 * No configuration, or MostrarSoloPantallaEstado false, finishes the screen. With the flag
	 * true, PosibleCerrar chooses between a confirmation dialog and moving the task to the
	 * background.
	 */
	private void Cerrar()
	{
		if (m_BixpeService!=null && m_BixpeService.m_Configuracion!=null)
    	{
	    	if (m_BixpeService.m_Configuracion.MostrarSoloPantallaEstado==true)
	    	{
	    		// Miramos si es posible cerrar la aplicación.
    			if (m_BixpeService.m_Configuracion.PosibleCerrar==true)
    			{	    			
			    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.MensajeSalir))
					       .setCancelable(false)
					       .setPositiveButton(getString(R.string.Si), new DialogInterface.OnClickListener() 
					       {
					    	   public void onClick(DialogInterface dialog, int id) 
							   {
					    		   TerminarAplicacion();					    	   
							   }			                
					   		})
					   		.setNegativeButton(getString(R.string.No), 
					   		new DialogInterface.OnClickListener() 
					   		{
					    	   public void onClick(DialogInterface dialog, int id) 
							   {
					                dialog.cancel();
							   }
					   		});
					AlertDialog alert = builder.create();
					alert.show();
    			}
    			else
    			{
                    // The activity is not destroyed, so it stays bound and the Timer keeps
                    // redrawing in the background.
                    moveTaskToBack(true);
		    	}
    		}
    		else
    		{
    			finish();
    		}
    	}	
    	else
    	{
    		finish();
    	}
	}
	
	@Override
    public void onBackPressed()
    {
    	this.Cerrar();
    }
    
    @Override
    protected void onDestroy()
    {
    	if(m_Connection!=null)
			this.unbindService(m_Connection);
    	
    	// Cancelling the Timer stops the 10 s redraw tasks from posting to a destroyed activity.
    	if (m_timerRefrescarDatos!=null)
    	{
    		m_timerRefrescarDatos.cancel();
    		m_timerRefrescarDatos=null;
    	}
    	
    	super.onDestroy();
    }
    
    private void TerminarAplicacion()
    {
    	try
    	{
			// TerminandoAplicacion makes any later CrearPantalla call do nothing; an exception is
			// logged, and finish still runs.
			m_BixpeService.VariablesGlobales.TerminandoAplicacion=true;
	    	
	    	if(m_BixpeService!=null)
	    	{
	    		if(m_BixpeService.VariablesGlobales.DB!=null)
	    		{
			        // Fijamos el servicio para que se pare.
			        m_BixpeService.VariablesGlobales.DB.CambiarEstadoMantenerAbiertoServicio(0);
	    		}
	    	}    	
    	}
    	catch(Exception ex)
    	{
    		Log.e ("Bixpe", "ex:" + ex.getMessage());
    	}    	
    	
    	finish();
    }
    
	@Override
	protected void onRestart()
	{
		super.onRestart();
		Log.i("FEstado :", "onRestart executes ...");
	}


	@Override
	protected void onStart()
	{
		super.onStart();
		Log.i("FEstado :", "onStart executes ...");
		
		// Pintar la pantalla de estado
    	CrearPantalla();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i("FEstado :", "onResume executes ...");
		// Removing before posting ensures repeated onResume calls never start two 5 s loops.
		m_HandlerRefresco.removeCallbacks(ActualizarDatos);
		m_HandlerRefresco.postDelayed(ActualizarDatos, 5000);
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		Log.i("FEstado :", "onPause executes ...");
		// Only the Handler loop stops on pause; the Timer keeps running until onDestroy.
		m_HandlerRefresco.removeCallbacks(ActualizarDatos);
	}


	@Override
	protected void onStop()
	{
		super.onStop();
		Log.i("FEstado :", "onStop executes ...");
	}
	
	// Esta función obtiene la fecha de última descarga de datos
	private String ObtenerUltimaFechaDescargaPlantillas()
	{
		// Reads the private "SHARE" preferences; "---" is shown when no download date has been
		// stored.
		SharedPreferences pref=this.getSharedPreferences("SHARE", Context.MODE_PRIVATE);			
    	return pref.getString("FechaUltDescargaPlantillas", "---");
	}
	
	private Runnable ActualizarDatos=new Runnable() 
    {
        public void run() 
        {
        	FEstado.this.CrearPantalla();
        	// Removing any pending copy before re-posting keeps exactly one ActualizarDatos
        	// queued.
        	m_HandlerRefresco.removeCallbacks(ActualizarDatos);
        	m_HandlerRefresco.postDelayed(this, 5000);
        }
    };
}
