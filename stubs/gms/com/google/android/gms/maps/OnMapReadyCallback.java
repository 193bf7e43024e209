// Sustituto de Google Maps: aviso de mapa preparado.
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
	void onMapReady(GoogleMap map);
}
