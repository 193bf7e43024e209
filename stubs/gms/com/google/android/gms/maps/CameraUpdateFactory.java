// Sustituto de Google Maps: crea movimientos de cámara.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory
{
	public static CameraUpdate newLatLngZoom(LatLng destino, float zoom)
	{
		return new CameraUpdate();
	}
}
