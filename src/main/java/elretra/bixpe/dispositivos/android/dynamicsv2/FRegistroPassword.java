/*
 * Registers the device with a password, a name and an optional phone once the user has accepted
 * terms, using the bound BixpeService to do the registration. The form is wired up only after the
 * service connects. Terms are accepted in TermsOfUseActivity, whose result toggles a check mark
 * and the acceptance flag. Registration runs on a worker thread, which on success raises
 * m_CerrarFormulario; a main-thread handler loop polls that flag every 100 ms and finishes the
 * activity, so the worker never finishes it directly. On failure the service's error code becomes
 * a toast and the button is re-enabled.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class FRegistroPassword  extends Activity
{
	private ServiceConnection m_Connection;
	BixpeService m_bixpeService;
	Intent m_intentServicio;
	/**
	 * Self reference used from the anonymous classes to reach this activity.
	 */
	FRegistroPassword m_FRegistroPassword;
	private Runnable m_runnable;
	private Handler m_handler;
	/**
	 * Written by the registration thread and read by the polling runnable; once true, the next
	 * poll finishes the activity.
	 */
	private boolean m_CerrarFormulario;

	ImageView logged_in_img;
	final int TermsOfUseRequestCode = 101;

	/**
	 * Becomes true only when the terms activity returns "2" as its result, and it gates the
	 * registration button.
	 */
	private boolean m_accept_conditions = false;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registropassword);
		m_FRegistroPassword = this;
		setTitle(getResources().getString(R.string.app_name) + " (" + CVariablesGlobales.VERSION + ")");

		this.m_intentServicio = new Intent( this, BixpeService.class );
		m_Connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName className, IBinder service)
			{
				m_bixpeService = ((BixpeService.LocalBinder) service).getService();

				CrearPantalla();
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				m_bixpeService = null;
			}
		};
		
		bindService( m_intentServicio, m_Connection, BIND_AUTO_CREATE );
		m_handler = new Handler();
		
		m_runnable = new Runnable() 
		{
			@Override
		      public void run()
			{
				if(m_CerrarFormulario==true)
				{
					m_FRegistroPassword.finish();
				}else{
					// Re-posts itself, so the check repeats every 100 ms until the flag is set or
					// onDestroy removes it.
					m_handler.postDelayed(this, 100);
				}
		      }
		};
		m_handler.postDelayed(m_runnable, 100);

		TextView linkConditions = findViewById(R.id.linkCondicionesDisp);
		linkConditions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(m_FRegistroPassword, TermsOfUseActivity.class);
				intent.putExtra("TipoCondicion", 2);
				// The accept buttons are requested visible so TermsOfUseActivity can return an
				// accept or reject result.
				intent.putExtra("BotonesAceptarVisibles", true);
				startActivityForResult(intent, TermsOfUseRequestCode);
			}
		});
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == TermsOfUseRequestCode) {
			if (resultCode == RESULT_OK) {
				// Obtiene el valor de "result" del Intent
				String result = data.getStringExtra("result");
				// Any other result string on a RESULT_OK return clears acceptance and hides the
				// check mark; any other result code leaves both unchanged.
				if(result.equals("2")){
					logged_in_img.setVisibility(View.VISIBLE);
					logged_in_img.setImageResource(R.drawable.ic_check_black_24dp);
					m_accept_conditions = true;
				}
				else {
					logged_in_img.setVisibility(View.INVISIBLE);
					m_accept_conditions = false;
				}
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the polling loop so it cannot run after the activity is gone.
		m_handler.removeCallbacks(m_runnable);
		if(m_Connection!=null)
		{
			unbindService(m_Connection);
		}
		
		super.onDestroy();
	}
	/**
	 * Maps the service's ErrorRegistro code to a message. A code that matches none of the four
	 * constants leaves the message empty and shows nothing. It is called from the registration
	 * thread, so the toast is posted to the UI thread.
	 */
	private void CargarDatosError()
	{
		String mensajeError = "";
		
		if(this.m_bixpeService.VariablesGlobales.ErrorRegistro==Constantes.ERROR_NOHAYINTERNET)
		{
			mensajeError = this.getString(R.string.NoHayConexionRegistro);
		}
		else if(this.m_bixpeService.VariablesGlobales.ErrorRegistro==Constantes.ERROR_SERVIDOR)
		{
			mensajeError = this.getString(R.string.NoHayConexionAutenticacionRegistro);
		}
		else if(this.m_bixpeService.VariablesGlobales.ErrorRegistro==Constantes.ERROR_CONTENIDO_VACIO)
		{
			mensajeError = this.getString(R.string.NoConfiguracionRegistroPassword);
		}
		else if(this.m_bixpeService.VariablesGlobales.ErrorRegistro==Constantes.ERROR_NODEFINIDO)
		{
			mensajeError = this.getString(R.string.RegistroErrorNoDefinido);
		}
		
		if(mensajeError!="")
		{
			final String errorAux = mensajeError;
			m_FRegistroPassword.runOnUiThread(new Runnable() 
			{
			    @Override
			    public void run() 
			    {
			    	Toast.makeText(getApplicationContext(), errorAux, Toast.LENGTH_LONG).show();
			    }
			});
			
		}
	}
	
	private void CrearPantalla()
	{
		TextView viewPassword = (TextView) findViewById(R.id.RegistroPasswordEditPassword);
		viewPassword.requestFocus();

		// Resolved here, after binding, and later used by onActivityResult to show acceptance.
		logged_in_img = (ImageView) findViewById(R.id.logged_in_img_emp_device);

		final Button btnRegistro = (Button) findViewById(R.id.btnRegistroPasswordRegistrar);
		if(btnRegistro!=null)
		{
			btnRegistro.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Disabled for the whole attempt so it cannot be submitted twice; every
					// failure path turns it back on.
					btnRegistro.setClickable(false);

					TextView viewPassword = (TextView) findViewById(R.id.RegistroPasswordEditPassword);
					TextView viewNombre = (TextView) findViewById(R.id.RegistroPasswordEditNombre);
					TextView viewTelefono = (TextView) findViewById(R.id.RegistroPasswordEditTelefono);
					
					final String password = viewPassword.getText().toString();
					final String nombre = viewNombre.getText().toString();
					final String telefono = viewTelefono.getText().toString();
					
					// Checks run in the order password, name, acceptance, and only the first
					// failing one is reported; the phone may be empty.
					if(password.length() == 0)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.RegistroPasswordIntroduzcaPassword), Toast.LENGTH_LONG).show();
						btnRegistro.setClickable(true);
					}
					else if(nombre.length() == 0)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.RegistroPasswordIntroduzcaNombre), Toast.LENGTH_LONG).show();
						btnRegistro.setClickable(true);
					}else{
					if(m_accept_conditions==false){
						Toast.makeText(getApplicationContext(), getString(R.string.DebeAceptarLasCondiciones), Toast.LENGTH_LONG).show();
						btnRegistro.setClickable(true);
					}else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Blocks this worker thread while the service attempts the
								// registration; its Registrado flag then tells the outcome.
								m_bixpeService.RealizarRegistroPorPassword(password, nombre, telefono);

								if (m_bixpeService.VariablesGlobales.Registrado == true) {
									m_CerrarFormulario = true;

									// Signing the conditions runs on AsyncTask's shared executor,
									// separately from the form closing on the next poll.
									AsyncTask.execute(new Runnable() {
										@Override
										public void run() {
											m_bixpeService.FirmarCondicionesIdTipoContrato3();
										}
									});
								} else {
									CargarDatosError();
									btnRegistro.setClickable(true);
								}
							}
						}).start();
					}
					}
				}
			});
		}
	}
}
