/*
 * Shows the pending subforms saved under one parent form for one template, and opens FFormulario
 * to edit one of them or to create a new one. The caller must pass NombrePlantilla and
 * IdFormularioPadre as extras. The activity binds to BixpeService and builds the screen in the
 * connection callback. onStart rebuilds it on later starts, and the adapter's data-change
 * notification, raised after a row is deleted, rebuilds it too; each rebuild queries the database
 * again.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

//Pantalla que muestra una lista de los formualrios que se han creado para un subformulario de una plantilla y
//permite la creación de más formualrios par aeste subformulario
public class FListadoSubFormularios extends Activity
{  		
	public FListadoSubFormularios m_FListadoSubFormularios;
	public BixpeService m_BixpeService;
	
	private Intent m_intentServicio;  
	private Intent iPantallaFormulario;  
	
	/**
	 * Never assigned, so forms start with request code 0 and their result is not read.
	 */
	private static int PANTALLA_FORMULARIO;	  
	/**
	 * Parent form id, read from the extras in CrearPantalla and passed on to every form opened
	 * from this screen.
	 */
	public int m_IdFormularioPadre;
	
	private ServiceConnection m_Connection; 
	/**
	 * Observer registered on the adapter of the latest rebuild; each rebuild creates a new adapter
	 * and a new observer.
	 */
	private DataSetObserver m_DatasetDataSetObserver;
	
	//#region Métodos deducidos del ciclode vida de las actividades		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flistadosubformularios);
		
		m_FListadoSubFormularios = this;
		
		ConectarServicio();	
		
	}	
	
	private void ConectarServicio()
	{			
		m_intentServicio = new Intent(this, BixpeService.class);
    	m_Connection = new ServiceConnection()
	  		{
		        public void onServiceConnected(ComponentName className, IBinder binder) 
		        	{		        		
		        	// The screen is built here, because this is the first point where the
		        	// service's database and templates can be reached.
		        	m_BixpeService = ((BixpeService.LocalBinder) binder).getService();
		        	CrearPantalla();
		        	
		        	}
		        public void onServiceDisconnected(ComponentName className) 
		        	{
		        	m_BixpeService = null; 		        	
		        	}
	  		};
	    
	    bindService(m_intentServicio, m_Connection, Context.BIND_AUTO_CREATE);	    
	}
	
	public void MostrarPantallaFormulario(String nombrePlantilla, int idFormulario)
	{
		iPantallaFormulario = new Intent().setClass(getApplicationContext(), FFormulario.class);
		iPantallaFormulario.putExtra("NombrePlantilla", nombrePlantilla);
		// Always opened as a subform of m_IdFormularioPadre; IdFormulario is added only for a
		// positive id, so the 0 passed by the add button means a new form.
		iPantallaFormulario.putExtra("EsSubformulario", true);
		iPantallaFormulario.putExtra("IdFormularioPadre", m_IdFormularioPadre);	        		    
		if(idFormulario > 0) iPantallaFormulario.putExtra("IdFormulario", idFormulario);	        		    
		
	    startActivityForResult(iPantallaFormulario, PANTALLA_FORMULARIO);		
	}
	
	//#region Métodos Públicos ---------------------------------------------------------------------
	public void CrearPantalla()
	{	
		Bundle extras = getIntent().getExtras();
		
		if(m_BixpeService != null)
		{     		
		// Extras are read only once the service is bound, and they must be present: a launch
		// without extras gives a null Bundle here.
		final String nombrePlantilla = extras.getString("NombrePlantilla");
		m_IdFormularioPadre =  extras.getInt("IdFormularioPadre");
		
		this.setTitle(nombrePlantilla);
		
	    //Botón para añadir un nuevo formulario
	    Button btnAgnadir = (Button) findViewById(R.id.btnagnadir); 
	    
	    // The add button is optional in the layout; when it is present, it opens an empty subform
	    // for the same template and parent.
	    if(btnAgnadir != null)
		    btnAgnadir.setOnClickListener(new View.OnClickListener() 
		    {				
				@Override
				public void onClick(View v) 
				{
				MostrarPantallaFormulario(nombrePlantilla, 0);
				}
			});
	    	    
	    //Obtenemos la plantilla
	    final Plantilla Plantilla = Utiles.ObtenerPlantilla(m_BixpeService, nombrePlantilla);
	    
	    // If no template matches the name, the title and button are still set but the list is
	    // neither filled nor hidden.
	    if(Plantilla != null)
	    {
	    // Queries the database on every rebuild, so forms saved or deleted since the last call
	    // appear; the first column of each row carries the form id used by the adapter.
	    Tabla Formularios = m_BixpeService.VariablesGlobales.DB.ObtenerSubFormulariosPendientesPorPlantillaPrimerasColumnas(m_IdFormularioPadre, Plantilla.Id);
	    ListView listViewFormularios  = (ListView) findViewById(R.id.listview_plantillas);
	    
	    // A null table, null rows or zero rows all hide the list, for example after the last
	    // subform is deleted.
	    if(!(Formularios == null || Formularios.Filas == null || Formularios.Filas.size() == 0))	    
	    	{
	    	listViewFormularios.setVisibility(View.VISIBLE);
	    	
	    	final ArrayList<TablaFila> Items =  new ArrayList<TablaFila>(Formularios.Filas);	        

			FListadoSubFormulariosAdapter adapter = new FListadoSubFormulariosAdapter(this, Items, m_BixpeService);	        					
			listViewFormularios.setAdapter(adapter);
			
			// The adapter calls notifyDataSetChanged after deleting a form but keeps its own rows,
			// so this observer redraws the whole screen from a fresh query to make the deleted row
			// disappear.
			adapter.registerDataSetObserver(m_DatasetDataSetObserver = new DataSetObserver() 
		    {
				public void onChanged()
					{
					//Se ha borrado un formualrio.
					CrearPantalla();				
					}		        
			});
			
			// A tap on any text of a row opens that existing subform by its id.
			adapter.setOnFormularioListener(new OnFormularioListener() 
				{
			    @Override
			    public void onFormularioselected(final int idFormulario) 
			    	{	
			    	MostrarPantallaFormulario(nombrePlantilla, idFormulario);
			    	}
				});			
	    	}
	    else
	    	{
	    	//No hay información de subformularios pendientes
	    	listViewFormularios.setVisibility(View.GONE);
	    	}
	     
	    }
	    
		}
		else
			{
			// With no service yet, binding again lets onServiceConnected call this method once the
			// connection exists.
			ConectarServicio();
			}	
	}	
		
	@Override
	protected void onDestroy() 
	{
		// Releases the binding made in ConectarServicio so the service connection is not leaked.
		if(m_Connection != null)
			unbindService(m_Connection);
		
	    super.onDestroy();
	    Log.i("BixpeDyns :", "onDestroy executes ...");
	}
	
	@Override
	public void onBackPressed() 
	{
		finish();		
	}
	
	//#endregion Métodos Públicos ------------------------------------------------------------------
	
	//#region Métodos deducidos del ciclo de vida de una activitad ---------------------------------
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Form results are not used; changes made in the form appear through the rebuild in
		// onStart.
		super.onActivityResult(requestCode, resultCode, data);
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
        	// Skips the rebuild until the service has connected; after that, returning from a form
        	// refreshes the list unless the application is shutting down.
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
