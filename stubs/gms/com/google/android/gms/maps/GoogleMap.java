// Sustituto de Google Maps: un mapa que guarda marcadores, cámara y tipo sin dibujar nada.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerDragListener
	{
		void onMarkerDragStart(Marker marker);
		void onMarkerDrag(Marker marker);
		void onMarkerDragEnd(Marker marker);
	}

	private final List<Marker> m_Marcadores = new ArrayList<Marker>();
	private int m_TipoMapa = MAP_TYPE_NORMAL;
	private LatLng m_Camara;
	private float m_Zoom;

	public Marker addMarker(MarkerOptions opciones)
	{
		return new Marker(opciones, m_Marcadores);
	}

	public void animateCamera(CameraUpdate movimiento)
	{
		m_Camara = movimiento.m_Destino;
		m_Zoom = movimiento.m_Zoom;
	}

	public int getMapType()
	{
		return m_TipoMapa;
	}

	public void setMapType(int tipo)
	{
		m_TipoMapa = tipo;
	}

	// Sin mapa dibujado nadie arrastra los marcadores
	public void setOnMarkerDragListener(OnMarkerDragListener listener)
	{
	}
}
