/*
 * Turns each Plantilla into a row that shows its name, its explanation and, when it names one, an
 * icon resolved through Utiles.ObtenerIconoPlantilla.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FListadoPlantillasAdapter extends ArrayAdapter<Plantilla> 
{
	public Context m_context;
	public final ArrayList<Plantilla> m_plantillas;
	
	public FListadoPlantillasAdapter(Context context, ArrayList<Plantilla> plantillas)
		{
		// ArrayAdapter and m_plantillas share the same list, so getView and the base class read
		// the same items by position.
		super(context, R.layout.flistadoplantillasrow, plantillas);
		
		this.m_context = context;
		this.m_plantillas = plantillas;
		}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	// Inflates a new row on every call without using convertView; attachToRoot is false so the
	// ListView can add the row itself.
	View rowView = inflater.inflate(R.layout.flistadoplantillasrow, parent, false);
	
	TextView textNombre = (TextView) rowView.findViewById(R.id.txtview_nombre); 
	TextView textExplicaion = (TextView) rowView.findViewById(R.id.txtview_explicacion); 
	ImageView imgIcono = (ImageView) rowView.findViewById(R.id.icon);
	
	textNombre.setText(m_plantillas.get(position).Nombre); 
	textExplicaion.setText(m_plantillas.get(position).Explicacion); 
	
	final String nombreIcono = m_plantillas.get(position).Icono;
	
	// With no icon name, the ImageView keeps whatever image the row layout defines.
	if(nombreIcono != null)
		{					    	
		imgIcono.setImageResource(Utiles.ObtenerIconoPlantilla(nombreIcono));
		}
	
	return rowView;
	}
}
