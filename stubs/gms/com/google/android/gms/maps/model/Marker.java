// Sustituto de Google Maps (modelo): un marcador que guarda su posición sin dibujarlo.
package com.google.android.gms.maps.model;

public final class Marker
{
	private LatLng m_Posicion;

	public Marker(MarkerOptions opciones)
	{
		m_Posicion = opciones.m_Posicion;
	}

	public LatLng getPosition()
	{
		return m_Posicion;
	}

	// Sin mapa dibujado no hay nada que quitar
	public void remove()
	{
	}
}
