// Sustituto de Google Maps: un mapa que guarda su tipo sin dibujar nada.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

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

	private int m_TipoMapa = MAP_TYPE_NORMAL;

	public Marker addMarker(MarkerOptions opciones)
	{
		return new Marker(opciones);
	}

	// Sin mapa dibujado no hay cámara que mover
	public void animateCamera(CameraUpdate movimiento)
	{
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
