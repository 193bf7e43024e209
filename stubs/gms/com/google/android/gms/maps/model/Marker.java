// Sustituto de Google Maps (modelo): un marcador que el mapa guarda sin dibujarlo.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker
{
	private final List<Marker> m_Marcadores;
	private LatLng m_Posicion;

	public Marker(MarkerOptions opciones, List<Marker> marcadores)
	{
		m_Posicion = opciones.m_Posicion;
		m_Marcadores = marcadores;
		m_Marcadores.add(this);
	}

	public LatLng getPosition()
	{
		return m_Posicion;
	}

	public void remove()
	{
		m_Marcadores.remove(this);
	}
}
