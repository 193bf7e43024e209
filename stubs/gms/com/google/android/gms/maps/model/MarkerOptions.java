// Sustituto de Google Maps (modelo): opciones de un marcador.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	LatLng m_Posicion;
	String m_Titulo;
	boolean m_Arrastrable;

	public MarkerOptions position(LatLng posicion)
	{
		m_Posicion = posicion;
		return this;
	}

	public MarkerOptions title(String titulo)
	{
		m_Titulo = titulo;
		return this;
	}

	public MarkerOptions draggable(boolean arrastrable)
	{
		m_Arrastrable = arrastrable;
		return this;
	}
}
