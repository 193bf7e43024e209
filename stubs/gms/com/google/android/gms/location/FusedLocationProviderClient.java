// Sustituto de Google Play services (ubicación fusionada): la última posición conocida
// la da el LocationManager de Android, la más reciente entre sus proveedores.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient
{
	private final LocationManager m_LocationManager;

	FusedLocationProviderClient(Context context)
	{
		m_LocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Task<Location> getLastLocation()
	{
		Location ultima = null;
		try
		{
			for (String proveedor : m_LocationManager.getProviders(false))
			{
				Location location = m_LocationManager.getLastKnownLocation(proveedor);
				if (location != null && (ultima == null || location.getTime() > ultima.getTime()))
					ultima = location;
			}
		}
		catch (SecurityException e)
		{
			return new Task<Location>(e);
		}
		return new Task<Location>(ultima);
	}
}
