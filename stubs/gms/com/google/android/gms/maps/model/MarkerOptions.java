// Sustituto de Google Maps (modelo): opciones de un marcador; título y arrastre no se dibujan.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	LatLng m_Posicion;

	public MarkerOptions position(LatLng posicion)
	{
		m_Posicion = posicion;
		return this;
	}

	public MarkerOptions title(String titulo)
	{
		return this;
	}

	public MarkerOptions draggable(boolean arrastrable)
	{
		return this;
	}
}
