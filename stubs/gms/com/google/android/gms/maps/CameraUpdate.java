// Sustituto de Google Maps: un movimiento de la cámara del mapa, que sin mapa dibujado no lleva nada.
package com.google.android.gms.maps;

public final class CameraUpdate
{
}
