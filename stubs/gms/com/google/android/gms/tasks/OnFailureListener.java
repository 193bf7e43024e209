// Sustituto de Google Play services (tasks) para ejecutar la aplicación sin Play services.
package com.google.android.gms.tasks;

public interface OnFailureListener
{
	void onFailure(Exception e);
}
