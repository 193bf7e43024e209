/*
 * Lists the templates held by the bound BixpeService and opens the form screen for the one the
 * user taps. onCreate binds to the service. The connection callback stores the service and builds
 * the list, and onStart rebuilds it whenever the service is already bound and the application is
 * not shutting down. A template with a linked table first goes through
 * FSeleccionRegistroVinculado, whose result returns through onActivityResult and then opens
 * FFormulario with the chosen record id. An inner AsyncTask can download the templates through the
 * service's TCP client and redraw the list when it finishes.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Vector;

//Pantalla cuando no estamos trabajando con sesión cliente servidor o cuando estamos trabajando sin conexión.
//Mostrará la lista de diferentes plantillas con las que prodremos trabajar.
public class FListadoPlantillas extends Activity
{
	/**
	 * Holds this activity, set in onCreate, so the inner AsyncTask can call CrearPantalla and use
	 * the activity as the Toast context.
	 */
	public FListadoPlantillas m_FListadoPlantillas;
	
	public BixpeService m_BixpeService;
	private ServiceConnection m_Connection; 
	private Intent m_intentServicio;
	
	private Intent iPantallaFormulario;
	/**
	 * Never assigned, so it keeps the int default of 0; forms are started with request code 0,
	 * which onActivityResult does not act on.
	 */
	private static int PANTALLA_FORMULARIO;  
	/**
	 * Request code for the linked-record picker; onActivityResult reacts only to this code
	 * combined with RESULT_OK.
	 */
	private static int PANTALLA_SELECCION_REGISTRO_VINCULADO = 1; 
	
	//#region Métodos deducidos del ciclode vida de las actividades		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flistadoplantillas);
 
		setTitle(getResources().getString(R.string.ListadoPlantillas));		
		
		m_FListadoPlantillas = this;
		
		ConectarServicio();
	}		
	
	private void ConectarServicio()
	{
		m_intentServicio = new Intent(this, BixpeService.class);
    	m_Connection = new ServiceConnection()
	  		{
		        public void onServiceConnected(ComponentName className, IBinder binder) 
		        	{		        		
		        	// The binder is cast to the service's LocalBinder to get the instance
		        	// directly. The list is built right after, because this is the first moment
		        	// the template data can be read.
		        	m_BixpeService = ((BixpeService.LocalBinder) binder).getService();
		        	CrearPantalla();
		        	
		        	}
		        public void onServiceDisconnected(ComponentName className) 
		        	{
		        	// Clearing the reference makes onStart skip its rebuild and makes
		        	// CrearPantalla bind again on its next call.
		        	m_BixpeService = null; 		        	
		        	}
	  		};
	    
	    // Binding is asynchronous, so m_BixpeService stays null until onServiceConnected runs
	    // later on the main thread.
	    bindService(m_intentServicio, m_Connection, Context.BIND_AUTO_CREATE);	    
	}
	
	private void MostrarPantallaFormulario(String nombrePlantilla, int idRegistro)
	{
		// Opens a top-level form: EsSubformulario is false and IdFormularioPadre is 0; idRegistro
		// is 0 when no linked record was chosen.
		iPantallaFormulario = new Intent().setClass(getApplicationContext(), FFormulario.class);
		iPantallaFormulario.putExtra("NombrePlantilla", nombrePlantilla);   	        	
		iPantallaFormulario.putExtra("IdRegistroSeleccionado", idRegistro);
		iPantallaFormulario.putExtra("EsSubformulario", false);   
		iPantallaFormulario.putExtra("IdFormularioPadre", 0);
	    
		startActivityForResult(iPantallaFormulario, PANTALLA_FORMULARIO);		
	}
	
	//#region Métodos Públicos ---------------------------------------------------------------------
	public void CrearPantalla()
	{	
		Bundle extras = getIntent().getExtras();    	
		
		// Without a service there is no data, so the else branch binds again and the new
		// connection callback calls back into this method.
		if(m_BixpeService != null)
		{    
			// A null or empty template list leaves the screen untouched: no adapter is set and the
			// ListView keeps what it showed before.
			if(!(m_BixpeService.VariablesGlobales.Plantillas == null || m_BixpeService.VariablesGlobales.Plantillas.size() == 0))
				{
				Vector<Plantilla> plantillas = new Vector<Plantilla>();
				
				// Only templates flagged VisibleListadoPlantillas are shown; for example, 5 loaded
				// templates with 2 not flagged give a 3-row list.
				for(Plantilla plantilla:m_BixpeService.VariablesGlobales.Plantillas)
					if(plantilla.VisibleListadoPlantillas)
						plantillas.add(plantilla);
							
				final ArrayList<Plantilla> Items =  new ArrayList<Plantilla>(plantillas);	        

				FListadoPlantillasAdapter adapter = new FListadoPlantillasAdapter(this, Items);	        

				ListView listViewPlantillas  = (ListView) findViewById(R.id.listview_plantillas);
				listViewPlantillas.setAdapter(adapter);

				listViewPlantillas.setOnItemClickListener(new AdapterView.OnItemClickListener() 
					{
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
						{
						Plantilla plantilla = (Plantilla)((ListView)parent).getItemAtPosition(position) ;							
						
						// A linked record is required only when TablaLinked and
						// TablaLinkedCampoListado are both non-null and non-empty; otherwise the
						// form opens directly with record 0.
						if(plantilla.TablaLinked != null && plantilla.TablaLinked.length() > 0 && plantilla.TablaLinkedCampoListado != null && plantilla.TablaLinkedCampoListado.length() > 0)
							{								
							//El formulario tiene datos vinculados, mostramos pantalla para que elija uno.
							Intent i = new Intent().setClass(getApplicationContext(), FSeleccionRegistroVinculado.class);
					    	i.putExtra("NombrePlantilla", plantilla.Nombre);  
					    	// The picker receives only the template name and must return it as
					    	// NombrePlantilla, together with IdRegistro, so that onActivityResult
					    	// can open the form.
					    	startActivityForResult(i, PANTALLA_SELECCION_REGISTRO_VINCULADO);
							}
						else
							{
							MostrarPantallaFormulario(plantilla.Nombre, 0);
							}					            				               
						}
					}
				);   			
			    
				}			
			}
		else
			{
			ConectarServicio();
			}
	}
	
	
	/**
	 * Optionally starts the service so it runs beyond the binding, then binds with its own
	 * connection. Unless the application is terminating, that connection calls the database's
	 * CambiarEstadoMantenerAbiertoServicio with 1 and downloads templates when none are loaded.
	 */
	private void ArrancarServicio(boolean arrancar)
	{	   	
		m_Connection = new ServiceConnection()
  		{
	        public void onServiceConnected(ComponentName className, IBinder binder) 
	        	{		        		
	        	m_BixpeService = ((BixpeService.LocalBinder) binder).getService();
	        	
	        	if(m_BixpeService.VariablesGlobales.TerminandoAplicacion == false)
	        		{	        		
	        		m_BixpeService.VariablesGlobales.DB.CambiarEstadoMantenerAbiertoServicio(1);		        	    
				    
				    if(m_BixpeService.VariablesGlobales.Plantillas == null || m_BixpeService.VariablesGlobales.Plantillas.size() == 0)	
				    {
				    CargarPlantillas();
				    }
	        		}
	        	}
	        
	        public void onServiceDisconnected(ComponentName className) 
	        	{
	        	m_BixpeService = null; 
	        	}
  		};
  		
		m_intentServicio = null;
  			    
		m_intentServicio = new Intent(this, BixpeService.class);
		
		if(arrancar)
			startService(m_intentServicio);
		
		bindService(m_intentServicio, m_Connection, Context.BIND_AUTO_CREATE);	    
	}
	
	@Override
	protected void onDestroy() 
	{
		// Releases this activity's binding before it is destroyed, so the service connection is
		// not leaked.
		if(m_Connection != null)
			unbindService(m_Connection);
		
	    super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back only finishes the screen; no result is set for the caller.
		finish();		
	}
	
	//#endregion Métodos Públicos ------------------------------------------------------------------	
	
	//#region Miembros privados --------------------------------------------------------------------
	private class AsynTaskCargaPlantillas extends AsyncTask<String, Void, String> 
	{		
		@Override    
		protected void onPostExecute(String result) 
		{    			
		// Runs on the UI thread after the download, so the list is rebuilt from the newly loaded
		// templates; the result string is not read.
		m_FListadoPlantillas.CrearPantalla();
	   	}

		
		@Override
		protected void onPreExecute() 
		{    
			m_FListadoPlantillas.runOnUiThread(new Runnable() 
			{
			    public void run() 
			    {
		    	Toast.makeText(m_FListadoPlantillas, getResources().getString(R.string.DescargandoPlantillas),Toast.LENGTH_LONG).show();    	                	
			    }
			});			
		}

		@Override
	    protected void onProgressUpdate(Void... values) 
	    {    
	    }
		
		@Override
		protected String doInBackground(String...params) 
		{    		
		// Runs on a worker thread so the network download stays off the UI thread; the task is
		// started only from an onServiceConnected callback, so m_BixpeService is bound at that
		// point.
		m_BixpeService.VariablesGlobales.ClienteTCP.CargarPlantillas();
		
		return "Ejecutado";
	    }
	}
	
	private void CargarPlantillas()
	{
		AsynTaskCargaPlantillas tarea;
	    tarea = new AsynTaskCargaPlantillas();
	    
    	// doInBackground ignores the single empty-string parameter.
    	tarea.execute(new String[]{""});
	}

	//#endregion Miembros privados -----------------------------------------------------------------
	
	//#region Métodos deducidos del ciclo de vida de una activitad ---------------------------------
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled picks and results from the form screen, which uses request code 0, fall
		// through without any action.
		if(requestCode == PANTALLA_SELECCION_REGISTRO_VINCULADO && resultCode == Activity.RESULT_OK)
			{		
			// The picker's result must carry IdRegistro and NombrePlantilla; a missing IdRegistro
			// reads as 0 from the Bundle.
			final int idRegistro = data.getExtras().getInt("IdRegistro");
			MostrarPantallaFormulario(data.getExtras().getString("NombrePlantilla"), idRegistro);
			}
	}
    
    @Override
    protected void onRestart() 
    {
        super.onRestart();
        Log.i("FListadoPlantillas :", "onRestart executes ...");
    }

    
    @Override
    protected void onStart() 
    {
        super.onStart();
        
        Log.i("FListadoPlantillas :", "onStart executes ...");
        
        // The service is bound in onCreate
        if (m_BixpeService != null)
        	{
        	// On the first start after onCreate the service is usually not connected yet, so the
        	// connection callback builds the list instead. Later starts, such as returning from a
        	// form, rebuild it here unless the application is shutting down.
        	if(m_BixpeService.VariablesGlobales != null)
	        	{    		
	        	if(m_BixpeService.VariablesGlobales.TerminandoAplicacion == false)
	        		CrearPantalla();        	
	        	}        		
        	}
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        
        Log.i("FListadoPlantillas :", "onResume executes ...");
    }

    
    @Override
    protected void onPause() 
    {
        super.onPause();
        
        Log.i("FListadoPlantillas :", "onPause executes ...");
    }

    @Override
    protected void onStop() 
    {
        super.onStop();
        
        Log.i("FListadoPlantillas :", "onStop executes ...");
    }  
    //#endregion Métodos deducidos del ciclo de vida de una activitad ------------------------------
}
