/*
 * Adapts a list of table rows to a ListView, showing each row's second column as text in the row
 * layout.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

//==========================================================
//CLASE - FSeleccionRegistroVinculadoAdapter
//==========================================================
public class FSeleccionRegistroVinculadoAdapter extends ArrayAdapter<TablaFila>
{
	public Context m_context;
	/**
	 * The same list is passed to ArrayAdapter, so the item count comes from it, and getView reads
	 * it by position.
	 */
	public final ArrayList<TablaFila> m_registros;
	
	public FSeleccionRegistroVinculadoAdapter(Context context, ArrayList<TablaFila> registros)
	{
		super(context, R.layout.fseleccionregistrovinculadorow, registros);
		this.m_context = context;
		this.m_registros = registros;
	}
  
	/**
	 * Inflates a new row view on every call and shows the ValorString at Columnas index 1, so each
	 * row must have at least two columns.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.fseleccionregistrovinculadorow, parent, false);
	    
		TextView nombreRegistro = (TextView) rowView.findViewById(R.id.txtview_registro);	        
		nombreRegistro.setText(m_registros.get(position).Columnas.get(1).ValorString);
		
        return rowView;
	}
}
