/*
 * Shows why device registration failed and lets the user check again. The screen binds to
 * BixpeService, and it fills itself in only once the connection arrives, because both the message
 * and the button read the service's global variables. The button does not start a registration. It
 * reads the Registrado flag set elsewhere: if the flag is set, it shows a success toast and
 * closes; otherwise it reloads the error text and shows a failure toast. The binding is released
 * in onDestroy.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class FErrorRegistro extends Activity
{
	/**
	 * Null until onServiceConnected and again after a disconnection; CargarDatosError and the
	 * click handler dereference it unchecked, so they may only run while bound.
	 */
	BixpeService m_bixpeService;
	FErrorRegistro m_FErrorRegistro;
	Intent m_intentServicio;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.errorregistro);
		
		m_FErrorRegistro=this;
		this.setTitle(getResources().getString(R.string.app_name) + " (" + CVariablesGlobales.VERSION + ")");
		
		// BIND_AUTO_CREATE starts the service if it is not already running.
		m_intentServicio = new Intent(this, BixpeService.class);
    	m_Connection = new ServiceConnection() 
    	{
    		public void onServiceConnected(ComponentName className, IBinder service) 
    		{
    			m_bixpeService = ((BixpeService.LocalBinder) service).getService();
    			// The screen is built here rather than in onCreate because CrearPantalla needs
    			// m_bixpeService.
    			FErrorRegistro.this.CrearPantalla();
    		}

    		public void onServiceDisconnected(ComponentName className) 
    		{ 
    			m_bixpeService = null; 
    		}
    	};
    	
    	/*
    	 * Conectamos con el servicio de Bixpe_Service
    	 */
    	bindService(m_intentServicio, m_Connection, Context.BIND_AUTO_CREATE);
	}	
	
	private ServiceConnection m_Connection;
	
	@Override
	protected void onDestroy()
	{
		if(m_Connection!=null)
			this.unbindService(m_Connection);
		
		super.onDestroy();
	}
	
	private void CargarDatosError()
	{
		// Mostrar un error con el motivo del error.
		TextView lblMensaje=(TextView)findViewById(R.id.textDetalleError); 
		
	    if(lblMensaje!=null)
	    {
	    	String texto="";
	    	// Only three error codes have a message; any other value leaves texto empty, which
	    	// clears the label.
	    	if (m_bixpeService.VariablesGlobales.ErrorRegistro==Constantes.ERROR_NOHAYINTERNET)
	    	{
	    		texto=this.getString(R.string.NoHayConexionRegistro);
	    	}
	    	else if (m_bixpeService.VariablesGlobales.ErrorRegistro==Constantes.ERROR_SERVIDOR)
	    	{
	    		texto=this.getString(R.string.NoHayConexionAutenticacionRegistro);
	    	}
	    	else if (m_bixpeService.VariablesGlobales.ErrorRegistro==Constantes.ERROR_CONTENIDO_VACIO)
	    	{
	    		texto=this.getString(R.string.NoConfiguracionRegistro);
	    	}
	    	lblMensaje.setText(texto);
	    }
	}
    
    private void CrearPantalla()
    {
    	// Mostrar un error con el motivo del error.
    	CargarDatosError();
		
		// Asignamos al botón las acciones a realizar cuando se realiza una pulsación	    	
		Button btn = (Button)findViewById(R.id.btnReintentarRegistro);
	    	
	    if(btn!=null)
	    {
			btn.setOnClickListener(new View.OnClickListener()
	    	{        	
	    		public void onClick(View v) 
	    		{	    							    			
					// Registrado is read at click time, so a registration the service has
					// completed since the screen opened counts as success.
					if(m_bixpeService.VariablesGlobales.Registrado==true)
					{	
						String txtfin = m_FErrorRegistro.getString(R.string.RegistroRealizado);
						
						Toast.makeText(getApplicationContext(),
    							txtfin,
    							Toast.LENGTH_LONG).show();
						
						// The toast uses the application context, so it stays visible after this
						// activity finishes.
						m_FErrorRegistro.finish();
					}
					else
					{	
						// Mostramos un mensaje de error de nuevo.
						CargarDatosError();
						
						String txtfin = m_FErrorRegistro.getString(R.string.RegistroNoRealizado);
						
						Toast.makeText(getApplicationContext(),
    							txtfin,
    							Toast.LENGTH_LONG).show();
					}	    			
	    		}
	   		});
	    }
    }
}
