// Sustituto de Google Play services (tasks): escuchador del fallo de una tarea
package com.google.android.gms.tasks;

public interface OnFailureListener
{
	void onFailure(Exception e);
}
