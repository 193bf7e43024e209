/*
 * Shows a data-entry form built from a template, collects photos, signatures, barcode scans and a
 * GPS position for it, and saves or sends the result as JSON. Work starts only once the bound
 * BixpeService connects: onServiceConnected creates the GPS capture, then CrearPantalla builds the
 * grid of controls from a template layout, and CargarFormulario fills that grid from a stored
 * pending form. Photos and signatures arrive through onActivityResult and are kept in
 * m_FotosFormulario and in the service's shared signature strings. ObtenerContenido walks the grid
 * to build one JSON document and renames photos from field values; Grabar stores that document as
 * pending, EnviarFormulario queues it as a message, and LimpiarFormulario resets the form and the
 * shared state. A subform leaves the marking of its photo and signature files to its parent,
 * through lists held in the service's globals.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FFormulario extends FragmentActivity{
	/**
	 * Set when the service connects and reset to null when it disconnects; Grabar,
	 * ObtenerContenido and EnviarFormulario use it without a null check, so they rely on the
	 * connection being up.
	 */
	public BixpeService m_BixpeService;
	private ServiceConnection m_Connection;
	/**
	 * Created on each connection with the id "BtnGPS"; its latitude and longitude go to the map
	 * screen, and a position the user picks on the map overwrites them.
	 */
	DynamicsGPSCapture m_GPSCapture;
	private Intent m_intentServicio;
	/**
	 * Photos taken for this form, each stored as "name:::description"; an entry with no
	 * description ends in ":::". The list is kept across recreation through onSaveInstanceState.
	 */
	private ArrayList<String>   m_FotosFormulario;
	/**
	 * File name reserved for the photo being captured or picked; an empty value tells the gallery
	 * branch of onActivityResult to compute a fresh name.
	 */
	private String m_FotoEnProceso;
	private String m_FotoEnProceso_Descripcion = "";
	
	/**
	 * Reference to this activity for use inside anonymous listeners, and for passing to the GPS
	 * capture and to master-detail combos.
	 */
	FFormulario    m_FFormulario;
	private String m_PrefijoFotosSubFormularioActivo = "";
	/**
	 * -1 until an IdRegistroSeleccionado extra or saved state sets it; it is written into the JSON
	 * and used to mark the linked table record processed for task templates.
	 */
	private int    m_IdRegistroSeleccionado;
		
	/**
	 * Position the user chose on the map screen; PosicionReal holds the GPS fix that was shown on
	 * that map. Both are written into the JSON as text, which gives "null" when unset.
	 */
	private LatLng PosicionManual;
	private LatLng PosicionReal;
	private Intent   iMapa;
	
	/**
	 * Identifier of the pending form row; 0 means the form has not been saved yet, and Grabar
	 * replaces it with the value the database returns.
	 */
	public int     IdFormulario;
	/**
	 * Pending form this one belongs to when it is a subform, 0 otherwise; it is passed to
	 * GrabarFormularioPendiente.
	 */
	public int     IdFormularioPadre;
	/**
	 * Template named by the NombrePlantilla extra; it holds the control list, the layouts and the
	 * option flags that decide which buttons are shown.
	 */
	private Plantilla m_plantillaActiva;
	private boolean m_EsSubFormulario;
	
	/**
	 * Request codes that onActivityResult tells apart; they must differ from each other and from
	 * IntentIntegrator.REQUEST_CODE, which the same method routes to barcode controls.
	 */
	private static final int REQUEST_CODE_FOTO  = 2;
	private static final int REQUEST_CODE_DESCR_FOTO  = 3;
	private static final int REQUEST_CODE_FIRMA = 1;
	private static final int REQUEST_CODE_MAP   = 4;
	private static final int REQUEST_CODE_GALLERYFOTO = 5;
	private static int PERMISSION_EXTERNAL_STORAGE = 2 ;
	/**
	 * Set by CheckAppPermission, so onCreate asks for permission only while this flag is still
	 * false.
	 */
	private boolean m_askedPermission = false;


    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
     	Log.i("BixpeDyns","On create..." );

    	setContentView(R.layout.fformulario);
    	// Asks for storage or image permission before any photo is written to the photo directory.
    	if (!m_askedPermission )
    		CheckAppPermission (); // permission to write files
    	
		// Ids and positions start empty; the restored state below, or the intent extras read in
		// CrearPantalla, can replace them.
		IdFormularioPadre = 0;
		IdFormulario      = 0;
		m_IdRegistroSeleccionado = -1;
    	
		PosicionManual = null;
		PosicionReal   = null;
    	
    	m_intentServicio = new Intent( this, BixpeService.class);
    	// The connection drives the screen build: nothing is drawn until the service is bound,
    	// because building the controls and loading the pending form both use the service and its
    	// database.
    	m_Connection     = new ServiceConnection( )
    	{
			public  void   onServiceConnected( ComponentName className, IBinder localBinder )
			{
				m_BixpeService = ( (BixpeService.LocalBinder) localBinder ).getService();
	    		m_GPSCapture   = new DynamicsGPSCapture( "BtnGPS", m_BixpeService  );
				// CrearPantalla has to run before CargarFormulario, since CargarFormulario finds
				// its controls by walking the grid rows that CrearPantalla adds.
				CrearPantalla();
				CargarFormulario();
			}
		
			public  void  onServiceDisconnected( ComponentName className )
			{
	    		m_BixpeService = null;
			}
    	};
    	
    	m_FFormulario = this;
    	// The list is created only when missing; a list saved in the bundle below replaces it.
    	if(m_FotosFormulario == null) {
    		m_FotosFormulario = new ArrayList<String>();
    	}
    	// Binding is asynchronous, so the restore code below runs before onServiceConnected, and
    	// ids restored here can still be overwritten when CrearPantalla reads the intent extras.
    	bindService( m_intentServicio, m_Connection, Context.BIND_AUTO_CREATE  );
    	
        // These keys match the ones written in onSaveInstanceState. Each key is read only if
        // present, so a bundle without a key keeps the default set above.
        if(savedInstanceState != null) {
        	if( savedInstanceState.containsKey("m_fotoEnProceso")) {
        		m_FotoEnProceso = (String) savedInstanceState.get("m_fotoEnProceso");        		
        	}
        	if( savedInstanceState.containsKey("m_fotoEnProceso_Descripcion")) {
        		m_FotoEnProceso_Descripcion = (String) savedInstanceState.get("m_fotoEnProceso_Descripcion");        		
        	}
        	if( savedInstanceState.containsKey("m_fotosFormulario")) {
        		m_FotosFormulario = savedInstanceState.getStringArrayList("m_fotosFormulario");        		
        	}
        	if( savedInstanceState.containsKey("IdFormulario")) {
        		IdFormulario = savedInstanceState.getInt("IdFormulario");
        	}
        	if( savedInstanceState.containsKey("IdFormularioPadre")) {
        		IdFormularioPadre = savedInstanceState.getInt("IdFormularioPadre");        		
        	}
        	if( savedInstanceState.containsKey("m_EsSubFormulario")) {
        		m_EsSubFormulario = savedInstanceState.getBoolean("m_EsSubFormulario");        		
        	}
        	if( savedInstanceState.containsKey("m_PrefijoFotosSubFormularioActivo")) {
        		m_PrefijoFotosSubFormularioActivo = (String) savedInstanceState.get("m_PrefijoFotosSubFormularioActivo");        		
        	}
        	if( savedInstanceState.containsKey("m_IdRegistroSeleccionado")) {
        		m_IdRegistroSeleccionado = savedInstanceState.getInt("m_IdRegistroSeleccionado");
        	}
        	if( savedInstanceState.containsKey("PosicionManual")) {
        		PosicionManual = savedInstanceState.getParcelable("PosicionManual");
        	}
        	if( savedInstanceState.containsKey("PosicionReal")) {
        		PosicionReal = savedInstanceState.getParcelable("PosicionReal");
        	}
    	}
        else
        {
        	if (m_BixpeService != null)
        		m_BixpeService.VariablesGlobales.UltimaPosicionEnFormulario_PonerAnull();        	
        }
    }

    /** Obtiene un control por su ID
     * @param p_id 
     * 
     * @return el control encontrado o null
     */
    public Object ControlPorId( String p_id )
    {
    	// Searches the template's control list, not the on-screen grid. It returns the first
    	// control whose Id is the same reference as p_id or equal to it, so a null p_id matches
    	// only a control with a null Id.
    	if ( m_plantillaActiva != null )
    	{
	    	for( int i = 0 ; i <  m_plantillaActiva.Controles.size() ; i ++ )
	    	{
	    		if ( m_plantillaActiva.Controles.elementAt( i ).Id == p_id
	    				|| ( p_id != null && p_id.equals( m_plantillaActiva.Controles.elementAt( i ).Id ) ) )
	    		{
	    			return ( m_plantillaActiva.Controles.elementAt( i )  );
	    		}
	    	}
    	}
    	return ( null );
    }
    
    /** Cambia el icono del GPS (BtnGPS) en funcion del valor de p_posicioncorrecta
     * 0-> normal   : no se esta a la espera
     * 1-> amarillo : a la espera
     * 2-> verde    ya se obtuvo la posicion
     * 3-> rojo     posicion incorrecta
     */
    public void  CambiaIconoGPS( final int p_posicioncorrecta )
    {
    	// Posted with runOnUiThread so the visibility changes run on the UI thread, whatever
    	// thread calls this method.
    	runOnUiThread( new Runnable()
    	{
    		  public void run() 
              {
    			  // Without the GPS option none of the four buttons is touched, so they keep the
    			  // visibility set by the layout.
    			  if (m_plantillaActiva != null && m_plantillaActiva.OpcionGPS)
    			  {
    				    Button btn = (Button)findViewById(R.id.fformulario_btngps);
    				    
    					Button btn_am = (Button)findViewById(R.id.fformulario_btngps_amarillo);
    					Button btn_vd = (Button)findViewById(R.id.fformulario_btngps_verde);
    					Button btn_rj = (Button)findViewById(R.id.fformulario_btngps_rojo);
    					
    					// All four buttons are hidden first so that exactly one is shown
    					// afterwards; any code other than 1, 2 or 3 shows the normal button, just
    					// as 0 does.
    					btn.setVisibility(View.GONE);
    					btn_am.setVisibility(View.GONE);
    					btn_vd.setVisibility(View.GONE);
    					btn_rj.setVisibility(View.GONE);
    					
    					if (p_posicioncorrecta == 0)
    					{
    						btn.setVisibility(View.VISIBLE);
    					}
    					else if (p_posicioncorrecta == 1)
    					{
    						btn_am.setVisibility(View.VISIBLE);
    					}
    					else if (p_posicioncorrecta == 2)
    					{
    						btn_vd.setVisibility(View.VISIBLE);
    						
    						// When a fix arrives and the map option is on, the captured
    						// coordinates are kept in PosicionReal and sent to FMapaPosicion
    						// inside a "posicion" bundle. The point the user picks comes back
    						// under REQUEST_CODE_MAP in onActivityResult.
    						if(m_plantillaActiva.OpcionPosicionGPS_MostrarMapa == true)
    						{
    							iMapa = new Intent().setClass(getApplicationContext(), FMapaPosicion.class);
    							LatLng posicion = new LatLng(m_GPSCapture.m_Latitud, m_GPSCapture.m_Longitud);
    							PosicionReal    = new LatLng(m_GPSCapture.m_Latitud, m_GPSCapture.m_Longitud);
    							
    							Bundle bundle = new Bundle();
    							bundle.putParcelable("posicion", posicion);
    							iMapa.putExtra("bundle", bundle);	
    							
    							startActivityForResult(iMapa, REQUEST_CODE_MAP);
    						}
    					}
    					else if (p_posicioncorrecta == 3)
    					{
    						btn_rj.setVisibility(View.VISIBLE);
    					}
    					else
    						btn.setVisibility(View.VISIBLE);
    			  }
	    	}
    	});
    }

        
    /** Establece un valor concreto en un control en concreto
     */
    private void EstablecerValor(String p_tipo,String p_idcampo, int pIdValorCombo,String p_valor)
    {
    	// Walks every row and cell of the grid; each cell's tag holds its control. The type
    	// string, compared ignoring case, selects the control class and which id field to match,
    	// and every matching control is set, not just the first one.
    	TableLayout grid = (TableLayout) findViewById(R.id.grid_fformulario);
    	
    	for( int x = 0; x  < grid.getChildCount(); x++)
    	{
    		TableRow tr = (TableRow)grid.getChildAt(x);
    		
    		for( int y = 0; y < tr.getChildCount(); y++)
    		{
    			Object d = tr.getChildAt(y).getTag();
    			
    			// Cells without a tag are not form controls and are skipped.
    			if (d == null) continue;

    			
    			if (p_tipo.equalsIgnoreCase("edit") && (d instanceof DynamicsEdit))
    			{
    				DynamicsEdit ctrl = (DynamicsEdit)d;
    				
    				if (ctrl.Id.equalsIgnoreCase(p_idcampo) )
    				{
    					ctrl.SetValor(p_valor);
    				}
    			}
    			else if (p_tipo.equalsIgnoreCase("lista_master") && (d instanceof DynamicsMasterDetailCombo))
    			{
    				DynamicsMasterDetailCombo ctrl = (DynamicsMasterDetailCombo)d;
    				
    				if (ctrl.Id.equalsIgnoreCase(p_idcampo) )
    				{
    					// The master selection also receives the activity. List types pass
    					// pIdValorCombo as text, so 12 becomes "12", and they ignore p_valor.
    					ctrl.SetSeleccionadoMaster(String.valueOf(pIdValorCombo), this.m_FFormulario);
    				}
    			}
    			else if (p_tipo.equalsIgnoreCase("lista_detail") && (d instanceof DynamicsMasterDetailCombo))
    			{
    				DynamicsMasterDetailCombo ctrl = (DynamicsMasterDetailCombo)d;
    				
    				// Detail lists are matched on IdDetail rather than Id, because one
    				// master-detail control carries both ids.
    				if (ctrl.IdDetail.equalsIgnoreCase(p_idcampo) )
    				{
    					ctrl.SetSeleccionadoDetail(String.valueOf(pIdValorCombo) );
    				}
    			}
    			else if (p_tipo.equalsIgnoreCase("lista") && (d instanceof DynamicsCombo))
    			{
    				DynamicsCombo ctrl = (DynamicsCombo)d;
    				
    				if (ctrl.Id.equalsIgnoreCase(p_idcampo) )
    				{
    					ctrl.SetSeleccionado(String.valueOf(pIdValorCombo) );
    				}
    			}
    			else if (p_tipo.equalsIgnoreCase("check") && (d instanceof DynamicsCheck))
    			{
    				DynamicsCheck ctrl = (DynamicsCheck)d;
    				
    				if (ctrl.Id.equalsIgnoreCase(p_idcampo) )
    				{
    					ctrl.SetValor(p_valor);
    				}
    			} 
    			else if (p_tipo.equalsIgnoreCase("direccion_calle") && (d instanceof DynamicsDireccion))
    			{
    				DynamicsDireccion ctrl = (DynamicsDireccion)d;
    				
    				if (ctrl.Id.equalsIgnoreCase(p_idcampo) )
    				{
    					ctrl.SetCalle(p_valor);
    				}
    			} 
    			else if (p_tipo.equalsIgnoreCase("direccion_poblacion") && (d instanceof DynamicsDireccion))
    			{
    				DynamicsDireccion ctrl = (DynamicsDireccion)d;
    				
    				// Town values are matched on IdPoblacion, while street values on the same
    				// address control are matched on its Id.
    				if (ctrl.IdPoblacion.equalsIgnoreCase(p_idcampo) )
    				{
    					ctrl.SetPoblacion(p_valor);
    				}
    			}
    			else if (p_tipo.equalsIgnoreCase("sumatorio") && (d instanceof DynamicsSumatorio))
    			{
    				DynamicsSumatorio ctrl = (DynamicsSumatorio)d;
    				
    				if (ctrl.Id.equalsIgnoreCase(p_idcampo) )
    				{
    					ctrl.SetValor(p_valor);
    				}
    			}
    			else if (p_tipo.equalsIgnoreCase("multiplicacion") && (d instanceof DynamicsMultiplicacion))
    			{
    				DynamicsMultiplicacion ctrl = (DynamicsMultiplicacion)d;
    				
    				if (ctrl.Id.equalsIgnoreCase(p_idcampo) )
    				{
    					ctrl.SetValor(p_valor);
    				}
    			}
    		}
    	}
    }
   
    /**
     * Carga los datos de un formulario pendiente
     */    
    private void CargarFormulario()
    {
		// Only a form with a stored id is loaded, and only once the service and its database are
		// available; a new form, with IdFormulario 0, stays empty.
		if ( IdFormulario <= 0 ) return;
		if ( m_BixpeService   == null   ) return;
    	if ( m_BixpeService.VariablesGlobales   == null   ) return;
    	if ( m_BixpeService.VariablesGlobales.DB == null ) return;
    	
    	String strFormulario = m_BixpeService.VariablesGlobales.DB.ObtenerFormularioPendiente( IdFormulario );
    	if ( strFormulario == "" ) return;
    	     	   	
		// Any parse or conversion error ends the loading silently, so earlier controls stay filled
		// and later ones stay untouched.
		try
		{
			// Expects {"Controles":[{"Campo":{"Tipo":…,"IdCampo":…,"IdValor":…,"Valor":…}},…]};
			// each entry is pushed into the grid through EstablecerValor.
			JSONObject jroot = new JSONObject( strFormulario );
			JSONArray  jcontroles = jroot.getJSONArray("Controles");
			
	 		if (jcontroles != null)
	 		{		 			
	 			JSONObject o;
	 			
	 			for(int x=0;x<jcontroles.length();x++)
	 			{ 
	 				o = jcontroles.getJSONObject(x).getJSONObject("Campo");

	 				String tipo        = o.getString("Tipo");
	 				String idcampo     = o.getString("IdCampo");

	 				int idvalor = 0;
	 				
	 				String idsvalor    = "";
	 				if(o.has("IdValor"))
	 					 idsvalor = o.getString("IdValor");
	 					 
	 				// A missing or empty IdValor leaves idvalor at 0; a text such as "7" becomes
	 				// 7, and a non-numeric text throws an exception.
	 				if ( idsvalor.length() > 0 ) idvalor = Integer.valueOf( idsvalor );
	 				
	 			    String pValor = o.getString("Valor");
	 			    
	 			    EstablecerValor(tipo,idcampo,idvalor,pValor);
	 			}
	 		}
		}
		catch (Exception e)
		{
		}
    }
        
    /* Obtiene un layout particular para un formulario basado en el ancho de pantalla
     * 
     */
    private Grid ObtenerLayoutBasadoAncho( Plantilla pPlantilla )
    {
    	Grid donde;
    	    	
    	if (pPlantilla.Layouts.size() == 1) // si solamente hay uno, se usa directamente
    	{
    		donde = pPlantilla.Layouts.elementAt(0);    	  	
    	}
    	else
    	{
	    	// With several layouts, the choice uses the screen width in pixels and takes the first
	    	// layout whose AnchoMin..AnchoMax range holds that width, with both bounds included.
	    	// With layouts 0–600 and 601–1200, a width of 720 picks the second; a width of 1300
	    	// matches neither and falls back to the first. The template must hold at least one
	    	// layout, because both paths can end at elementAt(0).
	    	Display display = getWindowManager().getDefaultDisplay();
	    	Point size = new Point();
	    	display.getSize(size);
	    	int width  = size.x;
	    	
	    	boolean encontrado = false;
	    	int i        = 0;
	    	
	    	donde = null;
	    	    	  
	    	while ((!encontrado) && (i < pPlantilla.Layouts.size()))
	    	{
	    		encontrado =  (pPlantilla.Layouts.elementAt(i).AnchoMin <= width) && (width <= pPlantilla.Layouts.elementAt(i).AnchoMax);     
	
	    		if (encontrado)
	    		{
	    			donde = pPlantilla.Layouts.elementAt(i);
	    		}
	    		else i++;
	   	  	}
	    	
			if(!encontrado)// ninguno encontrado, se escoge el primer layout
				donde = pPlantilla.Layouts.elementAt(0);
    	}
    	
    	return(donde);
	}

    
    

    /** Graba el formulario como pendiente y devuelve su identificador
     * 
     * 
     * @return identificador del formulario grabado, 0 si no es valido
     */
    public   int   Grabar( boolean pValidarObligatorios, boolean pGrabarFicherosAsociados )
    {
    	  // Callers can skip validation. When validation runs and fails, the user sees the
    	  // missing-fields dialog and IdFormulario is reset to 0, which is also the value
    	  // returned.
    	  boolean valido = true;

    	  if ( pValidarObligatorios )
    	     valido = ComprobarCamposObligatorios();
    	
    	  if ( valido )
    	  {    		
    		// The content is built without the message header. The current IdFormulario and
    		// IdFormularioPadre are passed along with the template id, and the id the database
    		// returns replaces IdFormulario, so a later save passes it again.
    		IdFormulario = m_BixpeService.VariablesGlobales.DB.GrabarFormularioPendiente( IdFormulario, m_plantillaActiva.Id, ObtenerContenido( false, pGrabarFicherosAsociados ), IdFormularioPadre );
    	  }
    	  else
    		  IdFormulario = 0;
  		
    	  return ( IdFormulario );
    }
    
    /** Calcula el nombre de la foto
     * 
     * @return
     */
	private String CalcularNombreFoto()
	{
		String name ="";
		
		// The name is the template's photo prefix, then Dyn_Foto_, the time as yyyyMMdd_HHmmss, an
		// underscore, a random number and .jpg, all lowercased. The lowercase matters because
		// ObtenerContenido renames photos by replacing the lowercased prefix.
		long fecha = System.currentTimeMillis();     
	    String sfecha = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(fecha));
	    
	    Random rdm = new Random();
	    // nextInt(1000) yields 0 to 999, so adding 1 gives a number from 1 to 1000.
	    int    rndint = rdm.nextInt(1000) + 1; 	    
	    name = "Dyn_Foto_" + sfecha + "_" + String.valueOf(rndint) + ".jpg";		
	    name = m_plantillaActiva.ObtenerPrefijoFotos() + name;
	    name = name.toLowerCase();
	    
	    return(name);
	}
	
	
    
    /**
     * Crea una pantalla con objetos
     */    
    private void CrearPantalla()
    {
    	// All setup depends on the extras of the launching intent; without them the screen stays
    	// empty.
    	Bundle bundle = getIntent().getExtras();
    	    	
    	if (bundle != null)
    	{
    		// When called with no service, this binds again so that a later onServiceConnected can
    		// build the screen.
    		if ( m_BixpeService== null )
    		{
    			m_intentServicio = new Intent( this, BixpeService.class);
            	bindService( m_intentServicio, m_Connection, Context.BIND_AUTO_CREATE );
    		}    		
	    	
    		String nombrePlantilla   = bundle.getString("NombrePlantilla");
    		// Ids and the subform flag come from the extras and override any values restored in
    		// onCreate.
    		IdFormularioPadre = 0;
    		m_EsSubFormulario = false;
    		if (bundle.containsKey("IdFormularioPadre")) IdFormularioPadre = bundle.getInt("IdFormularioPadre");    		
    		if (bundle.containsKey("IdFormulario"     )) IdFormulario = bundle.getInt("IdFormulario"      );
    		if (bundle.containsKey("EsSubformulario"  )) m_EsSubFormulario = bundle.getBoolean("EsSubformulario");
    		if (bundle.containsKey("IdRegistroSeleccionado")) m_IdRegistroSeleccionado = bundle.getInt("IdRegistroSeleccionado");
    		
	    	if (nombrePlantilla.length() > 0)
	    	{
		    	setTitle(nombrePlantilla);
		
		    	m_plantillaActiva = Utiles.ObtenerPlantilla( m_BixpeService, nombrePlantilla );

		    	// A subform takes the main template's photo prefix from the shared globals, while
		    	// a main form publishes its own prefix there, so a subform opened from a main form
		    	// sees the prefix that form stored.
		    	if(m_EsSubFormulario)
		    		m_plantillaActiva.CamposParaNombreFotosFormularioPadre = m_BixpeService.VariablesGlobales.PrefijoPlantillaPrincipal;
		    	else
		    	if (m_plantillaActiva != null)		    	
		    		m_BixpeService.VariablesGlobales.PrefijoPlantillaPrincipal = m_plantillaActiva.ObtenerPrefijoFotos();

		    	// Each option button is shown only when the template enables its option, but the
		    	// listener is attached in every case.
		    	View b = findViewById(R.id.fformulario_btngallery);
		    	if (m_plantillaActiva.OpcionFoto )	b.setVisibility(View.VISIBLE);
		    	b.setOnClickListener(
				    		new View.OnClickListener() 
				    		{
				    			public void onClick(View v) 
				    			{
				    				// Clearing the pending name makes the gallery branch of
				    				// onActivityResult compute a new one.
				    				m_FotoEnProceso = "";
				    				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				    				startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERYFOTO); 			
				    			}
				    		}
				    	);
				    	
		    	b = findViewById(R.id.fformulario_btncamara);
		    	if (m_plantillaActiva.OpcionFoto )	b.setVisibility(View.VISIBLE);
		    	b.setOnClickListener(
			    		new View.OnClickListener() 
			    		{
			    			public void onClick(View v) 
			    			{
			    				// Permission is checked again before each capture. The photo file
			    				// path is fixed before the camera starts, so onActivityResult can
			    				// record the photo by name.
			    				CheckAppPermission ();
			    				System.gc();

			    				File file = Utiles.ObtenerDirFotos(getApplicationContext());
			    				
			    				m_FotoEnProceso = CalcularNombreFoto();
			    				
			    				m_FotoEnProceso_Descripcion = "";
			    				String tempFichero = file.getAbsolutePath() + File.separator +  m_FotoEnProceso;
			    				
			    				File photo = new File(tempFichero);
			    				
			    				if(Build.VERSION.SDK_INT < 24){
				    				Uri uri = Uri.fromFile(photo);
				    				Intent intentCamare = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				    				intentCamare.putExtra( MediaStore.EXTRA_OUTPUT,uri );
				    				startActivityForResult(intentCamare, REQUEST_CODE_FOTO); 				
			    				}
			    				else {
			    					Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
			    	                        getString(R.string.file_provider_authority),
			    	                        photo);
				    				Intent intentCamare = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				    				intentCamare.putExtra( MediaStore.EXTRA_OUTPUT,photoURI );
				    				startActivityForResult(intentCamare, REQUEST_CODE_FOTO); 				
			    				}
			    			}
			    		}
			    	);

		    	b = findViewById(R.id.fformulario_btnfirmar);
		    	if (m_plantillaActiva.OpcionTrazos )	b.setVisibility(View.VISIBLE);
		    	b.setOnClickListener(
		    		new View.OnClickListener() 
		    		{
		    			public void onClick(View v) 
		    			{
		    				// The signature activity returns its file path as PathFirma, which is
		    				// handled under REQUEST_CODE_FIRMA.
		    				Intent intent = new Intent(v.getContext(), SignatureViewActivity.class);

		    				startActivityForResult(intent, REQUEST_CODE_FIRMA);
		    			}
		    		}
		    	);
		    	
		    	// The normal, green and red GPS buttons all start a new position request; the
		    	// yellow button, shown while waiting, gets no listener here.
		    	b = findViewById(R.id.fformulario_btngps);
		    	if (m_plantillaActiva.OpcionGPS )	b.setVisibility(View.VISIBLE);
		    	
		    	b.setOnClickListener(
		    		new View.OnClickListener() 
		    		{
		    			public void onClick(View v) 
		    			{
		    			    m_GPSCapture.ObtenerPosicion( m_FFormulario);
		    			}
		    		}
		    	);
		    	
		    	b = findViewById(R.id.fformulario_btngps_verde);
		    	b.setOnClickListener(
		    		new View.OnClickListener() 
		    		{
		    			public void onClick(View v) 
		    			{
		    			    m_GPSCapture.ObtenerPosicion( m_FFormulario);
		    			}
		    		}
		    	);
		    	
		    	b = findViewById(R.id.fformulario_btngps_rojo);
		    	b.setOnClickListener(
		    		new View.OnClickListener() 
		    		{
		    			public void onClick(View v) 
		    			{
		    			    m_GPSCapture.ObtenerPosicion( m_FFormulario);
		    			}
		    		}
		    	);    
		    	
		    	b = findViewById(R.id.fformulario_btnGrabar);
		    	// Save is visible only for subforms. A successful save closes the subform, while a
		    	// main form stays open after saving.
		    	if (m_EsSubFormulario)	b.setVisibility(View.VISIBLE);
				b.setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View pView)
						{
							IdFormulario =  Grabar( true, true );
							
							if (m_EsSubFormulario && (IdFormulario > 0))
								m_FFormulario.finish();
						}
					});
	
		    	b = findViewById(R.id.fformulario_btnenviar);
		    	// Send is hidden for subforms, so only a main form queues a message.
		    	if (m_EsSubFormulario)	b.setVisibility(View.GONE);
				b.setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View pView)
						{
							EnviarFormulario();
						}
					});
				
	        	TableLayout grid = (TableLayout) findViewById(R.id.grid_fformulario);
	    		
	    		Grid donde = ObtenerLayoutBasadoAncho( m_plantillaActiva );
	    		
	    		grid.setShrinkAllColumns(true);
	    		// rctrl tracks the first control that is not a label; it gets the focus once the
	    		// grid is built.
	    		DynamicsBase rctrl = null;
	    		
	    		// 1 crea las filas y columnas
	    		for(int x=0;x<donde.Filas.size();x++)
	    		{
	    			GridFila fila = donde.Filas.get(x);
	    			TableRow tr   = new TableRow(this);		
	    			
	    			LayoutParams param = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	    			
	    			for( int y = 0; y < fila.Columnas.size(); y++ )
	    			{
	    				GridColumna col = fila.Columnas.get(y);
					
	    				TableRow.LayoutParams columna = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    				columna.span =  col.ColSpan;
	
	    				if(col.Control != null)
	    				{		
	    					// bprimero stays true until a non-label control is found, so only the
	    					// row holding that first control gets a 50-pixel top padding; leading
	    					// label rows get none.
	    					boolean bprimero = rctrl == null;
    
	    					if (rctrl == null  && ( !(col.Control instanceof DynamicsLabel) ))// si no habia ninguno, se toma el primer control que no es etiqueta
	    						rctrl = col.Control;
	    					
	    					
	    					if (bprimero && ( rctrl != null))	
	    					{							
	            	    		tr.setPadding(0,50,0,0);
	    					}
	    					
	    					if (col.Control instanceof DynamicsLabel)
	    					{
	    						// Labels receive the selected record id from the extras, which is
	    						// 0 when the extra is missing, together with the template.
	    						tr.addView(((DynamicsLabel)col.Control ).GetView(bundle.getInt("IdRegistroSeleccionado"), m_plantillaActiva,this),columna);				
	    					}
	    					else
	    					if (col.Control instanceof DynamicSubPlantilla)
	    					{
	    						tr.addView(((DynamicSubPlantilla)col.Control ).GetView(this),columna);				
	    					}
	    					else
	    					if (col.Control instanceof DynamicsFecha)
	    					{
	    						tr.addView(((DynamicsFecha)col.Control ).GetView(this),columna);				
	    					}
	    					else
	    					if (col.Control instanceof DynamicsSumatorio)
	    					{
	    						tr.addView(((DynamicsSumatorio)col.Control ).GetView(this),columna);				
	    					}
	    					else
	    					if (col.Control instanceof DynamicsMultiplicacion)
	    					{
	    						tr.addView(((DynamicsMultiplicacion)col.Control ).GetView(this),columna);				
	    					}	    					
	    					else
	    					{
	    					  // Other control types use the base GetView; the cast branches above
	    					  // pick each subclass's own GetView overload.
	    					  tr.addView(col.Control.GetView(this),columna);
	    					}
	    				}
	    			}
	    			
	    			grid.addView(tr,param);
	    		}
	    		
	    		if (rctrl != null) rctrl.requestFocus();
	    		
	    		//Establecemos las escuchas
	    		for(int x=0;x<donde.Filas.size();x++)
	    		{
	    			// This second pass runs only after every control's view was created in the
	    			// first pass, so each sum or multiplication control starts listening once the
	    			// whole grid exists.
	    			GridFila fila = donde.Filas.get(x);
	    			TableRow tr   = new TableRow(this);		
	    			
	    			LayoutParams param = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
	    			for( int y = 0; y < fila.Columnas.size(); y++ )
	    			{
	    				GridColumna col = fila.Columnas.get(y);		
					
	    				TableRow.LayoutParams columna = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    				columna.span =  col.ColSpan;	    				
	
	    				if(col.Control != null)
	    				{		
	    					if (col.Control instanceof DynamicsMultiplicacion)
	    					{
	    						((DynamicsMultiplicacion)col.Control ).EscucharControlesAsociados();
	    					}
	    					else
	    					if (col.Control instanceof DynamicsSumatorio)
	    					{
	    						((DynamicsSumatorio)col.Control ).EscucharControlesAsociados();
	    					}
	    				}
	    			}
	    		}		    		

	    		//Establecemos las escuchas 2 para combos y autocompletes
	    		for(int x=0;x<donde.Filas.size();x++)
	    		{
	    			// The third pass, run after the sums, does the same for combos and
	    			// autocompletes and hands them the activity.
	    			GridFila fila = donde.Filas.get(x);
	    			TableRow tr   = new TableRow(this);		
	    			
	    			LayoutParams param = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
	    			for( int y = 0; y < fila.Columnas.size(); y++ )
	    			{
	    				GridColumna col = fila.Columnas.get(y);		
					
	    				TableRow.LayoutParams columna = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    				columna.span =  col.ColSpan;	    				
	
	    				if(col.Control != null)
	    				{		
	    					if (col.Control instanceof DynamicsCombo )
	    					{
	    						((DynamicsCombo)col.Control ).EscucharControlesEnlazadosAlCombo( this );
	    					}
	    					else
	    					if ( col.Control instanceof DynamicsAutoComplete )
	    					{
	    						((DynamicsAutoComplete)col.Control ).EscucharControlesEnlazadosAlAutoComplete( this );
	    					}	    					
	    				}
	    			}
	    		}		    		
	    	}		
    	}
    }

    /*
     *  Captura evento de tecla pulsada
     */
    @Override
	public void onBackPressed() 
    {
        // Leaving asks for confirmation: Si clears the form and the shared capture state and then
        // finishes, while No only closes the dialog. The dialog cannot be dismissed with back.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage( getString( R.string.MensajeSalirFFormulario ) ).setCancelable(false).setPositiveButton(R.string.Si, new DialogInterface.OnClickListener() 
        {
        	public void onClick(final DialogInterface dialog, final int id) 
        	{
        		LimpiarFormulario();
        		FFormulario.this.finish();        		
        	}
        }).setPositiveButton(  getString( R.string.Si ), new DialogInterface.OnClickListener()
        	{
        		public void onClick(final DialogInterface dialog, final int id) 
        		{
        			LimpiarFormulario();
        			FFormulario.this.finish();
        		}
        	}).setNegativeButton(  getString( R.string.No ), new DialogInterface.OnClickListener()
        		{
					public void onClick(final DialogInterface dialog, final int id) 
					{
						dialog.cancel();
					}
        		});       
        final AlertDialog alert = builder.create();
        alert.show();    	
    }

    /** Pregunta la descripcion de la foto
     * 
     */
    private void PedirDescripcionFoto()
    {
        // Setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.DescripcionFoto);

        // Add an EditText item
        final EditText input = new EditText(this);
        // Single-line text limited to 100 characters. The dialog is not cancelable, so the photo
        // is recorded only when the user presses Aceptar.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                m_FotoEnProceso_Descripcion = input.getText().toString();
	          	// The entry joins name and description with ":::", the separator ObtenerContenido
	          	// splits on; clearing both fields frees them for the next photo.
	          	m_FotosFormulario.add( m_FotoEnProceso + ":::" + m_FotoEnProceso_Descripcion);
	          	m_FotoEnProceso             = "";
	          	m_FotoEnProceso_Descripcion = "";
            }
        });
        builder.setCancelable(false);
        // Display dialog
        builder.show();
    }  
    
    /**
     * Recoge el resultado de mapa, codigo de barras, firma, camara y galeria
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent pData) 
    {
    	  super.onActivityResult(requestCode, resultCode, pData);

    	  // A result is ignored unless resultCode is RESULT_OK, and each branch handles one
    	  // request code.
    	  if (resultCode==RESULT_OK && requestCode == REQUEST_CODE_MAP)
    	  {	    		  
    		  if (pData != null) 
    		  {    			  
    			  Bundle bundle  = pData.getExtras();
    			  // The map screen returns the chosen point under "posicion". It replaces the
    			  // captured coordinates, so the GPS JSON reports the manual point.
    			  LatLng posicion = bundle.getParcelable("posicion");
    			  
    				m_GPSCapture.m_Latitud  = posicion.latitude;
	    			m_GPSCapture.m_Longitud = posicion.longitude;   	    				
        			        			
        			// poner la posicion manual establecida por el usuario
        			
        			PosicionManual = new LatLng(posicion.latitude, posicion.longitude);

        			// If a last global position exists, that same object is updated in place;
        			// otherwise a new CPosicion carries the coordinates.
        			CVariablesGlobales globales = CVariablesGlobales.getInstance();
        			if(globales != null){
	        			CPosicion in;
	        			if(globales.UltimaPosicion != null)
	        				in = globales.UltimaPosicion;
	        			else
	        				in = new CPosicion();
	        			
	        			in.Latitud  = posicion.latitude;
	        			in.Longitud = posicion.longitude;
	        			m_BixpeService.VariablesGlobales.UltimaPosicionEnFormulario_Poner(in);     
        			}
    		  }   
    	  }
    	  else
    	  if ( (resultCode == RESULT_OK) && (requestCode == IntentIntegrator.REQUEST_CODE)) 
    		{		    		
    			// The scan result goes only to barcode controls whose Valor equals "scan...".
    			for( int i = 0; i < m_plantillaActiva.Controles.size(); i++ )
    			{
    				if (m_plantillaActiva.Controles.elementAt( i ) instanceof DynamicsCodigoBarras )
    				{
    					DynamicsCodigoBarras ctrl = (DynamicsCodigoBarras)m_plantillaActiva.Controles.elementAt( i );
    					if (ctrl.Valor.equals("scan..."))
    					{
    						ctrl.onActivityResult(requestCode, resultCode, pData);
    					}
    				}
    			}
    		}
    	  else
	      if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE_FIRMA)) 
	      {		    		
	      	// Several signatures build up in one string joined by ":::", so a second signature
	      	// turns "a.png" into "a.png:::b.png". Subforms use their own string, so their
	      	// signatures do not mix with the parent's.
	      	String fichero = pData.getStringExtra("PathFirma");
	      	
	      	if(m_EsSubFormulario)
	      	{
	      		if(m_BixpeService.VariablesGlobales.FicheroFirmaEnProcesoSubformulario.trim().equals(""))
	      			m_BixpeService.VariablesGlobales.FicheroFirmaEnProcesoSubformulario = fichero;
	      		else
	      			m_BixpeService.VariablesGlobales.FicheroFirmaEnProcesoSubformulario+= ":::" + fichero;
	      	}
	      	else
	      	{
	      		if(m_BixpeService.VariablesGlobales.FicheroFirmaEnProceso.trim().equals(""))
	      			m_BixpeService.VariablesGlobales.FicheroFirmaEnProceso = fichero;
	      		else
	      			m_BixpeService.VariablesGlobales.FicheroFirmaEnProceso += ":::" + fichero;	      	
	      	}
	      }
	      else
	      if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE_FOTO)) 
	      {
	      	// m_plantillaActiva can be null when this result arrives before CrearPantalla has run.
	      	// The template is then looked up again from the NombrePlantilla extra, only to read
	      	// OpcionFotoDescripcion.
	      	boolean opcionFotoDescripcion = false;
	      	if(m_plantillaActiva == null)
	      	{
	      		Plantilla plantillaActivaRecalc = null;
			    	Bundle bundle = getIntent().getExtras();
			    	    	
			    	if ( bundle != null )
			    	{    		
			    		String nombrePlantilla   = bundle.getString("NombrePlantilla");
			    		plantillaActivaRecalc = Utiles.ObtenerPlantilla( m_BixpeService, nombrePlantilla );
			    	}
			    	
			    	if(plantillaActivaRecalc != null){
			    		opcionFotoDescripcion =  plantillaActivaRecalc.OpcionFotoDescripcion;
			    	}			    	
	      	}else{	
	      		opcionFotoDescripcion =  m_plantillaActiva.OpcionFotoDescripcion;
	      	}
	      	
	      	// With descriptions on, the dialog adds the entry later; otherwise the entry is added
	      	// now with an empty description.
	      	if(opcionFotoDescripcion){
	      		PedirDescripcionFoto();
		      	
	      	}else{
	      		// A null name, as when no name was saved, is computed now and passed to
	      		// Utiles.ObtenerUltimaFotoTomadaUsuarioRedimensionada.
	      		if(m_FotoEnProceso == null)
	    		{
		      		m_FotoEnProceso = CalcularNombreFoto();
		      		Utiles.ObtenerUltimaFotoTomadaUsuarioRedimensionada( this,true,m_FotoEnProceso);
	    		}
	      		m_FotosFormulario.add( m_FotoEnProceso + ":::");
	          	m_FotoEnProceso             = "";
	          	m_FotoEnProceso_Descripcion = "";

	      	}
      	
	      } 
	      else if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE_GALLERYFOTO)) 
	      {
	    	  boolean opcionFotoDescripcion = false;
	      	if(m_plantillaActiva == null)
	      	{
	      		Plantilla plantillaActivaRecalc = null;
			    	Bundle bundle = getIntent().getExtras();
			    	    	
			    	if ( bundle != null )
			    	{    		
			    		String nombrePlantilla   = bundle.getString("NombrePlantilla");
			    		plantillaActivaRecalc = Utiles.ObtenerPlantilla( m_BixpeService, nombrePlantilla );
			    	}
			    	
			    	if(plantillaActivaRecalc != null){
			    		opcionFotoDescripcion =  plantillaActivaRecalc.OpcionFotoDescripcion;
			    	}			    	
	      	}else{	
	      		opcionFotoDescripcion =  m_plantillaActiva.OpcionFotoDescripcion;
	      	}
	    	  
	    	// The gallery button clears the pending name, so a fresh name is computed here; a name
	    	// that is not empty skips the copy.
	    	if(m_FotoEnProceso == null || m_FotoEnProceso.trim().isEmpty() )
	    	{ 			    		
	    		m_FotoEnProceso = CalcularNombreFoto();
  		
	    		if(opcionFotoDescripcion){
	    			PedirDescripcionFoto(); // este metodo llama a agregar la foto
    		    }
    			 	
	    		Uri selectedImage = pData.getData();
		        // The picked Uri is resolved to a file path through the MediaStore DATA column,
		        // and that file is copied into the photo directory under the computed name; a null
		        // Uri or cursor skips the copy.
		        String[] filePath = { MediaStore.Images.Media.DATA };
		        if(selectedImage != null){
			        Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
				        if(c!=null){
				        c.moveToFirst();
				        
				        int columnIndex = c.getColumnIndex(filePath[0]);
				        String imgDecodableString = c.getString(columnIndex);
				        c.close();

				        Utiles.CopiarFotoDesdeGaleria(this,imgDecodableString,m_FotoEnProceso);        
				        }
		        }
	    	}
	    	// Without descriptions the entry is added here; with them, PedirDescripcionFoto adds
	    	// it once the user accepts.
	    	if(!opcionFotoDescripcion){
	      		m_FotosFormulario.add( m_FotoEnProceso + ":::");
	          	m_FotoEnProceso             = "";
	          	m_FotoEnProceso_Descripcion = "";
	    	}
	      } 
    }
    
    
	/**
	 * Turns a field value into a file-name fragment. It removes characters not allowed in file
	 * names, turns spaces, commas and hyphens into underscores, strips accents and ordinal signs,
	 * and drops line separators. For example, "Calle Mayor, 5" becomes "Calle_Mayor__5".
	 */
	private String  EliminarCaracteresEspecialNombreFotoYRecortar( String p_nombrecmpfoto )
	{
		// replaceAll takes a regex, so the escaped pattern matches a single backslash.
		p_nombrecmpfoto = p_nombrecmpfoto.replaceAll("\\\\", ""); // barra
		p_nombrecmpfoto = p_nombrecmpfoto.replace("/", "");
		p_nombrecmpfoto = p_nombrecmpfoto.replace(":", "");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("*", "");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("?", "");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("\"", "");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("<", "");
		p_nombrecmpfoto = p_nombrecmpfoto.replace(">", "");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("|", "");
		
	   	// ". " is replaced before single spaces, so "Av. Sol" becomes "Av_Sol" rather than
	   	// "Av._Sol".
	   	p_nombrecmpfoto = p_nombrecmpfoto.replace(". ", "_");
	   	p_nombrecmpfoto = p_nombrecmpfoto.replace(" ", "_");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("+", "");
		p_nombrecmpfoto = p_nombrecmpfoto.replace(",", "_");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("-", "_");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("º", "");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("ª", "");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("ñ", "n");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("á", "a");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("é", "e");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("í", "i");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("ó", "o");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("ú", "u");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("Ñ", "N");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("Á", "A");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("É", "E");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("Í", "I");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("Ó", "O");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("Ú", "U");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("ä", "a");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("ë", "e");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("ï", "i");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("ö", "o");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("ü", "u");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("Ä", "A");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("Ë", "E");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("Ï", "I");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("Ö", "O");
		p_nombrecmpfoto = p_nombrecmpfoto.replace("Ü", "U");
		
		
		// Removes the platform line separator, which is matched as a regex.
		p_nombrecmpfoto = p_nombrecmpfoto.replaceAll(System.getProperty("line.separator"), "");
		
		// Names longer than 40 characters are cut to their first 39.
		if(p_nombrecmpfoto.length() > 40)
			p_nombrecmpfoto = p_nombrecmpfoto.substring(0,39);
		
		
		return ( p_nombrecmpfoto );			
	}
    
    /** Obtiene el contenido del formulario
     * 
     * @return
     */
    public  String  ObtenerContenido( boolean pAniadirCabecera, boolean pGrabarFicherosAsociados )
    {
    	// The photo prefix is used only when the template lists fields for photo names; otherwise
    	// it stays empty and photo names are left alone.
    	String prefijoFotosOrigen = "";    	   	
    	
    	if(!m_plantillaActiva.ListaCamposParaNombreFotos.isEmpty())
    	{
    		prefijoFotosOrigen = m_plantillaActiva.ObtenerPrefijoFotos();
    	}
    	// prefijoFotos starts as the original prefix, and each "id_" segment in it is replaced by
    	// the cleaned value of the matching control. Photos are later renamed from the original
    	// prefix to this result.
    	String prefijoFotos = prefijoFotosOrigen;
    	    	    	    	
        String resultado = "";
               
        // The header from Utiles, and the closing added at the end, wrap the form only when
        // sending; Grabar stores the bare form object.
        if ( pAniadirCabecera ) resultado = Utiles.ObtenerCabeceraJSON(Constantes.OPERACION_FORMULARIO,"",true) + ",\"Formulario\":";
        
        // Id combines the configuration id with the current date string. Fecha and FechaUTC are
        // read separately, so all three reflect the moment the content is built.
        resultado += "{\"Id\":\"" + m_BixpeService.m_Configuracion.Id() + "_" + Utiles.ObtenerCadenaFechaActualCompleta() + "\",";
        resultado += "\"Fecha\":\"" + Utiles.ObtenerCadenaFechaActualCompleta() + "\",";
        resultado += "\"FechaUTC\":\"" + Utiles.ObtenerCadenaFechaActualCompleta_UTC() + "\",";
        resultado += "\"IdRegistroSeleccionado\":\"" + m_IdRegistroSeleccionado + "\",";
        // LatLng values are joined in as text, so an unset position is written as "null".
        resultado += "\"Formulario_PosicionManual\":\"" + PosicionManual + "\",";        
        resultado += "\"Formulario_PosicionReal\":\"" + PosicionReal + "\",";                
        resultado += "\"Plantilla\":{\"Id\":\"" + m_plantillaActiva.Id + "\"},\"Controles\":[";

        // recorre los controles del formulario
        
    	TableLayout grid = (TableLayout) findViewById(R.id.grid_fformulario);
    	int ncontroles = 0;
    	int ncontroles_subformularios = 0;
    	    	    	    	
    	String   strSubformularios = "";
    	// Subform JSON is collected separately and appended at the end, after photos, signatures
    	// and GPS data.
    	strSubformularios += ",\"SubFormularios\":[";        	    	
    	
    	for( int x = 0; x  < grid.getChildCount(); x++)
    	{
    		TableRow tr = (TableRow)grid.getChildAt(x);
    		
    		for( int y = 0; y < tr.getChildCount(); y++)
    		{
    			Object d = tr.getChildAt(y).getTag();
    			
    			if (d == null) continue;    			
    			
    			// Every tagged cell is treated as a DynamicsBase, and its Id is matched against
    			// the photo prefix.
    			DynamicsBase elemento = (DynamicsBase)d;
    			String idControl = elemento.Id;
    			    			    			
    			    			
    			if ( d instanceof DynamicSubPlantilla )   			
    			{
    				DynamicSubPlantilla subPlantilla = (DynamicSubPlantilla) d;
    				
    				// For a subform control whose id occurs in the prefix, its "id_" segment
    				// becomes the cleaned subform name.
    				boolean bcontiene1 = prefijoFotosOrigen.toLowerCase(Locale.getDefault()).indexOf(idControl.toLowerCase(Locale.getDefault())) > -1;
    				
    				if ( bcontiene1)
    				{    					
    					prefijoFotos = prefijoFotos.toLowerCase(Locale.getDefault()).replace( idControl.toLowerCase(Locale.getDefault()) + "_", EliminarCaracteresEspecialNombreFotoYRecortar( subPlantilla.NombreSubplantilla ) + "_"); 
    				}
    				
    				if(ncontroles_subformularios > 0) strSubformularios += ",";
    				
    				strSubformularios += subPlantilla.toJSON();	
    				ncontroles_subformularios++;
    			}
    			else 
    			if ( d instanceof DynamicsBase )
    			{    			
	    			elemento  = (DynamicsBase)d;
	    		    // The toJSON text goes into the output, while the toJSON_SinEncode text is
	    		    // parsed only to read IdCampo and Valor for the prefix.
	    		    String  ele = elemento.toJSON();
	    		    String  eleSinEncode = elemento.toJSON_SinEncode();
	    		    
	    		    if ( !prefijoFotosOrigen.isEmpty()  )
	    		    {
	    		    	JSONObject  json;
	    		    	try 
	    		    	{
	    		    		json = new JSONObject( eleSinEncode );	    		    			    		    	    
	
	    		    		json = json.getJSONObject("Campo");
	    		    		String  idCampoJson   = json.getString("IdCampo");
	    		    		idCampoJson = idCampoJson.toLowerCase(Locale.getDefault());
	    		    		String  valorCampo    = json.getString("Valor");
	    		    				    		    		
	    		    		// The value replaces the "id_" segment only when the JSON field id
	    		    		// equals the control id, ignoring case, and that id occurs in the
	    		    		// prefix. Example: with prefix "direccion_" and a control direccion
	    		    		// holding "Calle Mayor, 5", prefijoFotos becomes "Calle_Mayor__5_".
	    		    		boolean bcontiene = idControl.toLowerCase(Locale.getDefault()).equals(idCampoJson.toLowerCase(Locale.getDefault())); 
	    		    		boolean bcontiene2 = prefijoFotosOrigen.toLowerCase(Locale.getDefault()).indexOf(idControl.toLowerCase(Locale.getDefault())) > -1;
	    		    				    		    				    	
	    		    		if (bcontiene && bcontiene2)
	    		    		{
	    		    			prefijoFotos = prefijoFotos.toLowerCase(Locale.getDefault()).replace(idControl.toLowerCase(Locale.getDefault()) + "_", EliminarCaracteresEspecialNombreFotoYRecortar(valorCampo) + "_" );
	    		    		}    		    		
	    		    	} 
	    		    	catch (JSONException e) 
	    		    	{
	    		    		e.printStackTrace();
	    		    	}
	    		    }
	    		    
	    		    // Controls whose JSON is empty are left out, and commas go only between
	    		    // entries actually written.
	    		    if ( ele.length() > 0 )
	    		    {
	    		    	if ( ncontroles > 0 ) resultado += ",";
	    		    	    
	    		        resultado += ele;
	    		        ncontroles++;
	    		    }
    			}
    		}
    	}
    	    	
    	resultado+="]";
    		
    	// A subform moves its signatures from the shared string into
    	// ListaFicherosTrazosSubplantillas and empties that string, so the parent marks them when
    	// it is saved.
    	if(m_EsSubFormulario)
    	{
    		if(m_BixpeService.VariablesGlobales.FicheroFirmaEnProcesoSubformulario.length() > 0)
    		{
    			String[] firmas = m_BixpeService.VariablesGlobales.FicheroFirmaEnProcesoSubformulario.split(":::");
    			m_BixpeService.VariablesGlobales.FicheroFirmaEnProcesoSubformulario = "";
    			
    			if(firmas.length > 0)
    			{    				
    				resultado += ",\"Trazos\":[";
    				
    				for(int x = 0;x < firmas.length;x++)
    				{
    		    		String nombreFichero = firmas[x];  
    		    		// Only the file name after the last '/' is kept, so "/x/firmas/f1.png"
    		    		// gives "f1.png"; a name without '/' stays whole.
    		    		nombreFichero = nombreFichero.substring(nombreFichero.lastIndexOf('/') + 1);

    		    		if(x > 0) resultado += ",";
    					resultado += "{\"Fichero\":\"" + nombreFichero + "\"}";  
    					
    					m_BixpeService.VariablesGlobales.ListaFicherosTrazosSubplantillas.add(nombreFichero);
    				}
    				resultado += "]";   
    			}    			
    		}
    	}
    	else
    	{
    		// A main form marks its signatures for transmission through GrabarFichero only when
    		// pGrabarFicherosAsociados is set. The shared string is cleared later by
    		// LimpiarFormulario, not here.
    		if(m_BixpeService.VariablesGlobales.FicheroFirmaEnProceso.length() > 0)
    		{
    			String[] firmas = m_BixpeService.VariablesGlobales.FicheroFirmaEnProceso.split(":::");
    			
    			if(firmas.length > 0)
    			{    				
    				resultado += ",\"Trazos\":[";
    				
    				for(int x = 0;x < firmas.length;x++)
    				{
    		    		String nombreFichero = firmas[x];  
    		    		nombreFichero = nombreFichero.substring(nombreFichero.lastIndexOf('/') + 1); //nombre fichero firma

    		    		if(x > 0) resultado += ",";
    					resultado += "{\"Fichero\":\"" + nombreFichero + "\"}";  

    					if(pGrabarFicherosAsociados)
    						m_BixpeService.VariablesGlobales.DB.GrabarFichero(nombreFichero);     //se marca el fichero para que se transmita
    				}
    				resultado += "]";   
    			}    			
    		}
    	}

    
    	if(m_FotosFormulario.size() > 0)
    	{
    		resultado += ",\"Fotos\":[";
    		
    		for(int x = 0;x < m_FotosFormulario.size();x++)
    		{
        		// Splitting "name:::" yields only the name, because split drops trailing empty
        		// strings, so the description defaults to empty.
        		String[] datosfoto = m_FotosFormulario.get(x).split(":::");
        		String nombreFoto  = datosfoto[0];
        		// modificacion del nombre de la foto en funcion de los controles rellenados del formulario
        		if(!prefijoFotosOrigen.isEmpty()){
        			// Photo names were lowercased when created, so replacing the lowercased
        			// original prefix with prefijoFotos renames them. The file is copied under the
        			// new name, and the old file deleted, only when the name actually changed.
        			String nombreNuevo = nombreFoto.toLowerCase().replace( prefijoFotosOrigen.toLowerCase(), prefijoFotos);
        			        			
        			File ficheroOrigen = new File( Utiles.ObtenerDirFotos(getApplicationContext())+"/" + nombreFoto );			
        			File ficheroDestino = new File( Utiles.ObtenerDirFotos(getApplicationContext())+"/" + nombreNuevo );			
        			
        			if(!nombreFoto.equalsIgnoreCase(nombreNuevo))
        			{
        				Utiles.CopyFile(ficheroOrigen, ficheroDestino);
        				Utiles.BorrarFicheroTransmitido( Utiles.ObtenerDirFotos(getApplicationContext())+"/" + nombreFoto);
        			}
        			nombreFoto = nombreNuevo;        		
        		}
        		
        		String descripcion = "";
        		
        		if(datosfoto.length > 1)
        			descripcion = datosfoto[1];
        		
        		if(x > 0) resultado += ",";
        		// Backslashes and quotes in the description are escaped so the hand-built JSON
        		// stays valid; the file name is written as it is.
        		resultado+= "{\"Fichero\":\"" + nombreFoto + "\",\"Descripcion\":\"" + descripcion.replace("\\","\\\\").replace("\"","\\\"") + "\"}";
        		
        		// A subform only lists its photos for the parent, while a main form marks each one
        		// through GrabarFichero.
        		if(pGrabarFicherosAsociados)
        		   if(m_EsSubFormulario)
        			   m_BixpeService.VariablesGlobales.ListaFicherosFotosSubplantillas.add(nombreFoto);
        		   else
        			   m_BixpeService.VariablesGlobales.DB.GrabarFichero( nombreFoto );
    		}
    		resultado += "]";    		
    	}
    	
    	
    	// captura los datos de posicion gps

    	if (m_GPSCapture != null)
    	  resultado += "," + m_GPSCapture.toJSON();
    	
    	if( !m_EsSubFormulario ) //las fotos y trazos de los subformularios se marcan al grabar el formulario padre
    	{
    		//añadir las marcas de los ficheros que pertenecen a un subformulario
    			
    		if(pGrabarFicherosAsociados)
    		{
	    		// Photos left by subforms are renamed with this form's prefix and marked, and
	    		// their old names are replaced inside the subform JSON text. The list is then
	    		// replaced by a new empty one, so the photos are not marked twice.
	    		if(!m_BixpeService.VariablesGlobales.ListaFicherosFotosSubplantillas.isEmpty())
	    		{
	    			for(int x = 0;x < m_BixpeService.VariablesGlobales.ListaFicherosFotosSubplantillas.size();x++)
	    			{
	    				String nombreFoto = m_BixpeService.VariablesGlobales.ListaFicherosFotosSubplantillas.get(x);
	    				String nombreNuevo = nombreFoto.toLowerCase(Locale.getDefault()).replace( prefijoFotosOrigen.toLowerCase(), prefijoFotos);    				

		    			if(!nombreFoto.equalsIgnoreCase(nombreNuevo))
		    			{
			    			File ficheroOrigen = new File( Utiles.ObtenerDirFotos(getApplicationContext())+"/" + nombreFoto );			
			    			File ficheroDestino = new File( Utiles.ObtenerDirFotos(getApplicationContext())+"/" + nombreNuevo );			
			    			
			    			Utiles.CopyFile(ficheroOrigen, ficheroDestino);        			
			    			Utiles.BorrarFicheroTransmitido( Utiles.ObtenerDirFotos(getApplicationContext())+"/" + nombreFoto);		    			
		    			}
	    				m_BixpeService.VariablesGlobales.DB.GrabarFichero( nombreNuevo );
	    				strSubformularios = strSubformularios.replace(nombreFoto, nombreNuevo);//modificacion del nombre de la foto dentro de los subformularios
	    			}
	    			
	    			m_BixpeService.VariablesGlobales.ListaFicherosFotosSubplantillas = new ArrayList<String>();
	    		}

	    		// Subform signatures are marked as they are, with no renaming, and their list is
	    		// reset in the same way.
	    		if(!m_BixpeService.VariablesGlobales.ListaFicherosTrazosSubplantillas.isEmpty())
	    		{
	    			for(int x = 0;x < m_BixpeService.VariablesGlobales.ListaFicherosTrazosSubplantillas.size();x++)
	    			{
	    				String nombreFichero = m_BixpeService.VariablesGlobales.ListaFicherosTrazosSubplantillas.get(x);
	    				m_BixpeService.VariablesGlobales.DB.GrabarFichero( nombreFichero );
	    			}
	    			
	    			m_BixpeService.VariablesGlobales.ListaFicherosTrazosSubplantillas = new ArrayList<String>();
	    		}
    		}
    	}         

    	// JSON de subformularios se añade al final
    	resultado += strSubformularios + "]";

    	// Closes the form object; when a header was added, Utiles adds the closing of the root as
    	// well.
    	resultado += "}";

    	if ( pAniadirCabecera ) resultado += Utiles.ObtenerFinRootJSON(); 
    	return(resultado);
    }

    /** Comprueba que los campos obligatorios esten rellenos
     * 
     * @return true si todos los campos obligatorios tienen valor
     */
    public   boolean ComprobarCamposObligatorios()
    {
    	// Lists every mandatory control whose EstaVacio is true, using its name or, when the name
    	// is empty, its Id; with two empty fields named Nombre and Telefono the message ends with
    	// "Nombre, Telefono". Any listed field makes the result false and shows a warning dialog.
    	boolean valido = false;
    	
    	TableLayout grid = (TableLayout) findViewById(R.id.grid_fformulario);    	    	    	
    	String   camposObligatrios = "";

    	for( int x = 0; x  < grid.getChildCount(); x++)
    	{
    		TableRow tr = (TableRow)grid.getChildAt(x);
    		
    		for( int y = 0; y < tr.getChildCount();y++)
    		{
    			Object d = tr.getChildAt(y).getTag();
    			
    			if ( d == null ) continue;

    			if ( d instanceof DynamicsBase )
    			{
    				DynamicsBase elemento  =  (DynamicsBase)d;
    				
    				if (elemento.Obligatorio)
    				{
    					if (elemento.EstaVacio())
    					{
    						if (camposObligatrios.length() > 0) camposObligatrios += ", "; 
    							
    						String nc = elemento.ObtenerNombre();
    						if (nc.length() == 0 ) nc = elemento.Id;
    						
    						camposObligatrios += nc;
    					}
    				}
    			}
    		}
    	}
    	
    	if (camposObligatrios.length() == 0)
    	{
    		valido = true;
    	}
    	
        if (!valido)
        {                        
        	AlertDialog.Builder builder = new AlertDialog.Builder( this );            
            
            builder.setMessage(getResources().getString(R.string.CamposObligatorios) + "\n" + camposObligatrios)            
            .setTitle(R.string.Advertencia);
            builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() 
            {
            	public void onClick(DialogInterface dialog, int id)
            	{            		
            		dialog.dismiss();
            	}
            });
            
            builder.create().show();
        }

        return ( valido );
    }

    
    /** Envia un formulario
     * 
     */
    private void EnviarFormulario()
    {            
    	  if (ComprobarCamposObligatorios())
          {
        	  // Subforms build their content without the message header, while main forms include
        	  // it; associated files are marked while the content is built.
        	  String elementos = this.ObtenerContenido(!m_EsSubFormulario, true);
        	  
        	  // The message is stored only when the activity was started with extras.
        	  if (getIntent().getExtras() != null)
        	  {
        		 m_BixpeService.VariablesGlobales.DB.GrabarMensaje( elementos, Constantes.TIPO_MENSAJE_FORMULARIO );
        		 
        		 Toast.makeText(getApplicationContext(), getString(R.string.FormularioGrabado), Toast.LENGTH_LONG).show();
         	     // A task template marks its linked record processed and closes the activity;
         	     // other templates clear the form for the next entry and stay open.
         	     if ( (m_plantillaActiva != null) && m_plantillaActiva.EsTarea )
        	     {
         	       	m_BixpeService.VariablesGlobales.DB.ValorTabla_MarcarProcesado(m_plantillaActiva.TablaLinked, m_IdRegistroSeleccionado);
         	       	
        	       	LimpiarFormulario();
        	       	FFormulario.this.finish();
        	     }
        	     else
        	       	 LimpiarFormulario();
        	  }
          }
    }
    
    /**
     * Limpia todos los campos de un formulario
     */    
    private void LimpiarFormulario()
    {
    	// If the service is gone, a rebind is requested, but the connection completes later, so
    	// the global reset below is skipped in this call.
    	if ( m_BixpeService== null )
		{
	    	bindService( m_intentServicio, m_Connection, Context.BIND_AUTO_CREATE );
		} 
    	if (m_BixpeService != null)
    	{
    		// Missing globals are taken from the CVariablesGlobales singleton before the last form
    		// position is cleared.
    		if (m_BixpeService.VariablesGlobales == null)
    			m_BixpeService.VariablesGlobales  = CVariablesGlobales.getInstance();
    		if (m_BixpeService.VariablesGlobales != null)
    			m_BixpeService.VariablesGlobales.UltimaPosicionEnFormulario_PonerAnull();
    		else
    			Log.e("BixpeDyns BUG FOTO", "LimpiarFormulario: Variables globales aun is null");
    	}

    	PosicionManual = null;
		PosicionReal   = null;
    	
    	if(m_GPSCapture != null)
    		m_GPSCapture.LimpiarForzado();
    	else
    		Log.e("BixpeDyns", "m_GPSCapture is null");
    		
    	TableLayout grid = (TableLayout) findViewById(R.id.grid_fformulario);
    	
    	for( int x = 0; x  < grid.getChildCount(); x++)
    	{
    		TableRow tr = (TableRow)grid.getChildAt(x);
    		
    		for( int y = 0; y < tr.getChildCount();y++)
    		{
    			Object d = tr.getChildAt(y).getTag();
    			
    			if ( d == null ) continue;
    			
    			if ( d instanceof DynamicsBase )
    			{
    				DynamicsBase elemento  = (DynamicsBase)d;
    				
    				// Each tagged control clears its own value.
    				elemento.Limpiar();
    			}
    		}
    	}    	
    	
    	if ( m_FotosFormulario != null )	m_FotosFormulario.clear();
    	
    	if (( m_BixpeService != null  ) && ( m_BixpeService.VariablesGlobales != null ))
    	{
    		// A subform leaves the parent's signature string alone but always clears the subform
    		// string.
    		if (!m_EsSubFormulario)
    		{
    			if ( m_BixpeService.VariablesGlobales.FicheroFirmaEnProceso != null)
    				m_BixpeService.VariablesGlobales.FicheroFirmaEnProceso = "";
    		}
    		if ( m_BixpeService.VariablesGlobales.FicheroFirmaEnProcesoSubformulario != null)
    			m_BixpeService.VariablesGlobales.FicheroFirmaEnProcesoSubformulario = "";
    	}
    	
    	IdFormulario      = 0;
        IdFormularioPadre = 0;
        
      	// Puts the GPS icon back to its normal state.
      	CambiaIconoGPS(0);
    }
    
    @Override
    protected void onDestroy( )
    {    	
    	// A configuration change such as rotation keeps the data so the recreated activity can
    	// continue; a real finish clears the form and the shared state.
    	if (!isChangingConfigurations())
    		LimpiarFormulario();
    	
    	// Releases the connection bound in onCreate and onStart.
    	if (m_Connection != null)
    		unbindService( m_Connection );
    	
		super.onDestroy();
	
		Log.i("BixpeDyns :", "onDestroy executes ..." ); 	
    }

    @Override
    protected void onRestart( )
    {
		super.onRestart();
		
		Log.i("BixpeDyns :", "onRestart executes ..." ); 		
    }

    @Override
    protected void onStart( )
    {
		super.onStart();
				
		Log.i("BixpeDyns :", "onStart executes ... "  ); 		
		
		if (m_BixpeService== null)
		{
			Log.i("BixpeDyns :", "onStart executes ... bixpeservice is null ");	
		}

    	// Binds again on every start, reusing the same connection object and replacing
    	// m_intentServicio.
    	this.bindService( (m_intentServicio = new Intent( this, BixpeService.class) ), m_Connection, Context.BIND_AUTO_CREATE );
    }

    @Override
    protected void onResume( )
    {
		super.onResume();
		
		Log.i("BixpeDyns :", "onResume executes ..." ); 		
    }

    @Override
    protected void onPause( )
    {
		super.onPause();

		Log.i("BixpeDyns :", "onPause executes ..." ); 		
    }

    @Override
    protected void onStop( )
    {
		super.onStop();
		Log.i("BixpeDyns :", "onStop executes ..." ); 		
    }
    
    protected void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    	 
    	Log.i("BixpeDyns :", "onSaveInstanceState executes ...");  		
    	    	      	    	
    	// Saves the photo state, the ids, the subform flag and the positions under the keys
    	// onCreate reads back. The pending photo name lets a camera result that arrives after
    	// recreation record the right file.
    	outState.putString("m_fotoEnProceso", m_FotoEnProceso );
     	outState.putString("m_fotoEnProceso_Descripcion", m_FotoEnProceso_Descripcion );
    	outState.putStringArrayList( "m_fotosFormulario" , m_FotosFormulario);
    	outState.putInt("IdFormulario", IdFormulario );
    	outState.putInt("IdFormularioPadre", IdFormularioPadre );
    	outState.putBoolean("m_EsSubFormulario", m_EsSubFormulario );
    	outState.putString("m_PrefijoFotosSubFormularioActivo", m_PrefijoFotosSubFormularioActivo );
    	outState.putInt("m_IdRegistroSeleccionado", m_IdRegistroSeleccionado );
    	outState.putParcelable("PosicionReal", PosicionReal );
    	outState.putParcelable("PosicionManual", PosicionManual );
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
    	// State is read back in onCreate, so this method only logs.
    	super.onRestoreInstanceState(savedInstanceState);
    	 
    	Log.i("BixpeDyns :", "onRestoreInstanceState executes ...");  		
    }

    


	private void CheckAppPermission () {
		
		if (!Permisos.AllowedWriteExternalStorage(getApplicationContext())) {
			// if the permission is missing, then ask for it
			try {
				// API 33 and later request READ_MEDIA_IMAGES, and older versions request
				// WRITE_EXTERNAL_STORAGE; any exception from the request is ignored.
				if(Build.VERSION.SDK_INT >= 33)
					requestPermissions(new String[] {android.Manifest.permission.READ_MEDIA_IMAGES}, PERMISSION_EXTERNAL_STORAGE);					
				else
					requestPermissions(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_EXTERNAL_STORAGE);
			} catch (Exception e) {
			}
		}
		// The flag is set whether or not the permission was missing.
		m_askedPermission = true;
	}
}
