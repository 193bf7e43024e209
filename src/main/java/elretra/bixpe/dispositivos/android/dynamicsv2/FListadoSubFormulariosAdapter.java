/*
 * Adapter for the pending-subform rows, each a TablaFila whose first column is the form id and
 * whose second column holds the form's JSON. It fills three text fields from the first three
 * controls and reports taps through an OnFormularioListener. It deletes a form from the database
 * after a confirmation dialog, then calls notifyDataSetChanged so a registered observer can reload
 * the data.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FListadoSubFormulariosAdapter extends ArrayAdapter<TablaFila> 
{
	public Context m_context;
	public final ArrayList<TablaFila> m_Formularios;
	public BixpeService m_BixpeService;
	
	/**
	 * Null until setOnFormularioListener is called; taps are ignored while it is null.
	 */
	private OnFormularioListener m_onFormularioListener = null;
	
	public FListadoSubFormulariosAdapter(Context context, ArrayList<TablaFila> formularios, BixpeService bixpeService)
		{
		super(context, R.layout.flistadosubformulariosrow, formularios);
		
		this.m_context = context;
		this.m_Formularios = formularios;
		m_BixpeService = bixpeService;
		}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	//Inflater para crear la vista de cada fila real. 	
	LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	final View rowView = inflater.inflate(R.layout.flistadosubformulariosrow, parent, false);	
	TextView textColumna1 = (TextView) rowView.findViewById(R.id.txtview_Columna1);
	TextView textColumna2 = (TextView) rowView.findViewById(R.id.txtview_Columna2); 
	TextView textColumna3 = (TextView) rowView.findViewById(R.id.txtview_Columna3);
		
	// Any exception in this block stops filling the row, including the delete-button set-up
	// further down, and the partly filled row is still returned.
	try
	{
	
	// Column 0 must exist and hold the form id; it is captured for this row's click and delete
	// handlers.
	final int Id = m_Formularios.get(position).Columnas.get(0).ValorInt; 
	textColumna1.setClickable(true);
	
	textColumna1.setOnClickListener(new View.OnClickListener() 
	    {    
		@Override
		public void onClick(View v) 
			{    	
			OnFormularioSelected(Id);
			};  
		});
	
	textColumna2.setOnClickListener(new View.OnClickListener() 
    {    	
	@Override
	public void onClick(View v) 
		{    	
		OnFormularioSelected(Id);
		};  
    });
	
	textColumna3.setOnClickListener(new View.OnClickListener() 
    {    
	@Override
	public void onClick(View v) 
		{    	
		OnFormularioSelected(Id);
		};  
	});
	
	// A second column that is not valid JSON leaves obj null, so the three texts keep their layout
	// defaults while the rest of the row is still set up.
	JSONObject obj = null;
	
	try
	{
	//Intentamos parsear el segundo campo, que contiene el JSON del formulario
	obj = new JSONObject(m_Formularios.get(position).Columnas.get(1).ValorString);
	}
	catch(Exception e){}
		
	if(obj != null)
	{	
	// getJSONArray throws instead of returning null when "Controles" is missing, which sends
	// control to the outer catch.
	JSONArray controles = obj.getJSONArray("Controles");
	
	if(controles != null)
		{		
		// Limits the loop to three controls: with 5 controls minimo stays 3, and with 2 it becomes
		// 2, leaving the third text unset.
		int minimo = 3;
		if(controles.length() < 3) minimo = controles.length(); 
		
		for(int i = 0; i < minimo; i++)
			{
		    JSONObject jsonCampo = controles.getJSONObject(i);	      	
			
			JSONObject jsonCampo2 = jsonCampo.getJSONObject("Campo");
			// Each control must contain a Campo object with a Valor string; the value goes through
			// Utiles.Decode before it is shown.
			String valor = jsonCampo2.getString("Valor");
			
			if(i == 0)
				textColumna1.setText(Utiles.Decode(valor));
			else if(i == 1)
				textColumna2.setText(Utiles.Decode(valor));
			else
				textColumna3.setText(Utiles.Decode(valor));
			}			
		}
	}
	
	//Botón de borrado. OJO!!!
	final Button btnBorrarSubformulario = (Button)rowView.findViewById(R.id.btnBorrarSubFormulario);
    btnBorrarSubformulario.setOnClickListener(new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {        	
	    	new AlertDialog.Builder(m_context)
	        	.setIcon(android.R.drawable.ic_dialog_alert)
	        	.setTitle(R.string.Confirmacion)
	        	.setMessage(R.string.TextoConfirmarBorrarSubformulario)
	        	.setPositiveButton(R.string.Aceptar, 
	        		new DialogInterface.OnClickListener() 
	        		{
		            @Override
		            public void onClick(DialogInterface dialog, int which) 
		        	{
		            //El usuario acepta el borrado del formulario.
	            	m_BixpeService.VariablesGlobales.DB.BorrarFormularioPendiente(Id);
		            	    	
	            	Toast.makeText(m_context, rowView.getResources().getString(R.string.SubFormularioBorrado),Toast.LENGTH_SHORT).show();
	            	
		            //Notificamos que ha cambiado el conjunto de datos.
	            	notifyDataSetChanged();
		            }
		        	})	        	
		        .setNegativeButton(R.string.Cancelar, null)
		        .show();
        	}        		
    	});
  
		
	} 
		catch(Exception e)
		{			
		}			
		
	return rowView;
	}

	//#region Gestión del evento onFormularioSelected ----------------------------------------------
	public void setOnFormularioListener(OnFormularioListener listener) 
		{
	    m_onFormularioListener = listener;
		}
	
	private void OnFormularioSelected(final int idFormulario) 
		{    	
		if (m_onFormularioListener != null) 
			m_onFormularioListener.onFormularioselected(idFormulario);	        
	    }

	//#endregion Gestión del evento onFormularioSelected -------------------------------------------
}
