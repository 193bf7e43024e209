// Sustituto de Google Play services (ubicación fusionada) para ejecutar la aplicación sin Play services.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices
{
	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context)
	{
		return new FusedLocationProviderClient(context);
	}
}
