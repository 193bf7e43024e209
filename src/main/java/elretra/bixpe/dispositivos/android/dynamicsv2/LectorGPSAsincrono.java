/*
 * Looks up the device's last known location for a BixpeService and reports the outcome through an
 * ICallbackObtenerPosicion. The callback hears that the search has started before the background
 * step runs. Without fine or coarse location permission the task returns false, and onPostExecute
 * reports a cancellation. Otherwise it asks the fused location client for the last location and
 * returns null at once, so the outcome arrives later through the success or failure listeners
 * rather than through onPostExecute.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Date;

class LectorGPSAsincrono extends AsyncTask<BixpeService, Integer, Boolean>
{
	private ICallbackObtenerPosicion m_iCallBackObtenerPosicion;

	public LectorGPSAsincrono(ICallbackObtenerPosicion iCallBackObtenerPosicion)
	{
		m_iCallBackObtenerPosicion = iCallBackObtenerPosicion;
	}

	@Override
	protected Boolean doInBackground(BixpeService... params)
	{
		// The first argument must be the service; it serves as the context for the permission
		// checks and the location client.
		BixpeService bixpeService = params[0];
		// One-element arrays let the anonymous listeners write to these locals.
		final Location[] mCurrentLocation = new Location[1];
		final Date[] mFecha = {null};

		if(bixpeService.VariablesGlobales.UltimaPosicion!=null){

			mFecha[0] = bixpeService.VariablesGlobales.UltimaPosicion.Fecha;
		}

		// Either permission is enough; the search stops only when both are denied.
		if (ActivityCompat.checkSelfPermission(bixpeService, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(bixpeService, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Sin permiso de localización se cancela la búsqueda
			return false;
		}else{
			FusedLocationProviderClient mLocationClient = LocationServices.getFusedLocationProviderClient(bixpeService);
			mLocationClient.getLastLocation()
					.addOnSuccessListener(new OnSuccessListener<Location>() {
						@Override
						public void onSuccess(Location location) {
							// getLastLocation can succeed with no cached location, which is
							// reported as a cancellation, the same as a failure.
							if (location != null) {
								mCurrentLocation[0] = location;
								mFecha[0] = new Date(mCurrentLocation[0].getTime());

								CCoordenada nuevaPosicion = new CCoordenada();
								nuevaPosicion.Fijada = true;
								nuevaPosicion.Latitud = mCurrentLocation[0].getLatitude();
								nuevaPosicion.Longitud = mCurrentLocation[0].getLongitude();
								if (m_iCallBackObtenerPosicion != null) {
									m_iCallBackObtenerPosicion.BusquedaFinalizada(nuevaPosicion);
								}
							} else {
								if (m_iCallBackObtenerPosicion != null) {
									m_iCallBackObtenerPosicion.BusquedaCancelada();
								}
							}
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							if (m_iCallBackObtenerPosicion != null) {
								m_iCallBackObtenerPosicion.BusquedaCancelada();
							}
						}
					});

		}

		// Returning null makes onPostExecute skip reporting and leaves that to the listeners.
		return null;
	}

	@Override
	protected void onPreExecute()
	{
		if (this.m_iCallBackObtenerPosicion != null)
		{
			m_iCallBackObtenerPosicion.ComenzandoBusqueda();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		Log.i("DynamicsGPSCapture", "onPostExecute: ");
		if (result != null)
		{
			// doInBackground returns only false or null, so false here always means the permission
			// check failed.
			if (result == false)
			{
				if (m_iCallBackObtenerPosicion != null)
				{
					m_iCallBackObtenerPosicion.BusquedaCancelada();
				}
			}
		}
	}

	@Override
	protected void onCancelled()
	{
		// Runs instead of onPostExecute when the task is cancelled, so the caller still hears the
		// search ended.
		if (this.m_iCallBackObtenerPosicion != null)
		{
			m_iCallBackObtenerPosicion.BusquedaCancelada();
		}
	}
}
