// Sustituto de Google Maps: un movimiento de la cámara del mapa.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
	final LatLng m_Destino;
	final float m_Zoom;

	CameraUpdate(LatLng destino, float zoom)
	{
		m_Destino = destino;
		m_Zoom = zoom;
	}
}
