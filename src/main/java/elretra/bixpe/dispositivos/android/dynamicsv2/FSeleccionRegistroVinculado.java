/*
 * Lets the user pick one linked record for a template and returns its id to the caller. Once
 * BixpeService binds, it reads the template name from the starting intent and looks up the
 * template's linked table and list column. It then fills a list with the unprocessed rows from the
 * service's database. Tapping a row returns RESULT_OK with IdRegistro and NombrePlantilla; with no
 * rows it shows a single placeholder row that does nothing when tapped. The remaining lifecycle
 * methods only log.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Vector;

public class FSeleccionRegistroVinculado extends Activity
{
	public BixpeService m_BixpeService;
	private ServiceConnection m_Connection;
	/**
	 * Template name taken from the NombrePlantilla extra and sent back in the result.
	 */
	private String m_nombrePlantilla;
	private Intent m_intentServicio;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fseleccionregistrovinculado);
		setTitle(R.string.SeleccioneUno);

		this.m_intentServicio = new Intent( this, BixpeService.class );
		m_Connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName className, IBinder service)
			{
				m_BixpeService = ((BixpeService.LocalBinder) service).getService();

				CrearPantalla();
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				m_BixpeService = null;
			}
		};
		
		bindService( m_intentServicio, m_Connection, BIND_AUTO_CREATE );
	}
	
	/**
	 * Shows rows only when the service is bound, the intent carries extras, the name is non-empty
	 * and the template has a non-empty linked table and list column; otherwise the list stays
	 * empty.
	 */
	public void CrearPantalla()
	{
		Tabla tabla;
		if(m_BixpeService!=null)
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				m_nombrePlantilla = extras.getString("NombrePlantilla");
				if(m_nombrePlantilla.length()>0)
				{
					Plantilla plantilla = Utiles.ObtenerPlantilla(m_BixpeService, m_nombrePlantilla);
					if(plantilla.TablaLinked!=null && plantilla.TablaLinkedCampoListado!=null)
					{
						if(!plantilla.TablaLinked.isEmpty() && !plantilla.TablaLinkedCampoListado.isEmpty())
						{
							tabla = this.m_BixpeService.VariablesGlobales.DB.ObtenerListadoNoProcesados(plantilla.TablaLinked, plantilla.TablaLinkedCampoListado);
							if(tabla.Filas.size()>0)
							{
								// Rows are copied into a new list that both the adapter and the
								// click listener use.
								final ArrayList<TablaFila> filas = new ArrayList<TablaFila>(tabla.Filas);
						  	     
								FSeleccionRegistroVinculadoAdapter adapter = new FSeleccionRegistroVinculadoAdapter(this, filas);
					  	     
								// Asignamos el adapter al listview
								ListView listView =  (ListView) findViewById(R.id.listview_seleccionregistro);
								listView.setAdapter(adapter);
					  	     
								// Agregamos los eventos asociados al listview
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
								{
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id)
									{
										// Reuses the launching intent as the result, so its
										// original extras travel back along with the two set here.
										Intent intent = getIntent();
										// Column 0 of each row is read as the record id and column
										// 1 is shown by the adapter, so rows need at least two
										// columns in that order.
										intent.putExtra("IdRegistro", filas.get(position).Columnas.get(0).ValorInt);
										intent.putExtra("NombrePlantilla", m_nombrePlantilla);
										setResult(RESULT_OK, intent);
										finish();
									}
								});
							}
							// The placeholder row follows the same layout, with column 0 holding 1
							// and column 1 the no-tasks text, so the adapter can render it like a
							// real record.
							if(tabla.Filas.size()==0)
							{
								// CREAMOS UN REGISTRO CON EL MENSAJE DE SIN TAREAS
								TablaFila filaMensaje = new TablaFila();
								filaMensaje.Columnas = new Vector<>();
								TablaColumna columna1 = new TablaColumna();
								columna1.AgnadirValor(1);
										
								TablaColumna columna2 = new TablaColumna();
								columna2.AgnadirValor(this.getResources().getString(R.string.SinTareas));
										
								filaMensaje.Columnas.add(columna1);
								filaMensaje.Columnas.add(columna2);
										
								tabla.Filas.add(filaMensaje);
						  	  			  	     
								final ArrayList<TablaFila> filas = new ArrayList<TablaFila>(tabla.Filas);
				  	     
								FSeleccionRegistroVinculadoAdapter adapter = new FSeleccionRegistroVinculadoAdapter(this, filas);
				  	     
								// Asignamos el adapter al listview
								ListView plantillasListView =  (ListView) findViewById(R.id.listview_seleccionregistro);
								plantillasListView.setAdapter(adapter);
				  	     
								// Agregamos los eventos asociados al listview
								plantillasListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
								{
									// Tapping the placeholder returns nothing and leaves the
									// activity open.
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id)
									{
										// No se realiza acción alguna
									}
								});		
							}
					  	  	  	     
					  	  }
					}  	     
				} 
			} 
		} 
	}
	
	@Override
	protected void onDestroy()
	{
		if(m_Connection!=null)
		{
			// Releases the binding made in onCreate.
			unbindService(m_Connection);
		}
		
		super.onDestroy();
		
		Log.i( "BixpeDyns :", "onDestroy executes ..." );
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		Log.i( "BixpeDyns :", "onRestart executes ..." );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		Log.i( "BixpeDyns :", "onStart executes ..." );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		Log.i( "BixpeDyns :", "onResume executes ..." );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		Log.i( "BixpeDyns :", "onPause executes ..." );
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		Log.i( "BixpeDyns :", "onStop executes ..." );
	}
}
