// Sustituto de Google Play services (tasks): una tarea ya resuelta que entrega su resultado
// en el hilo principal, como hace Play services.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult>
{
	private final TResult m_Resultado;
	private final Exception m_Error;

	public Task(TResult resultado)
	{
		m_Resultado = resultado;
		m_Error = null;
	}

	// Una tarea fallida, que solo avisa a los escuchadores de fallo
	public Task(Exception error)
	{
		m_Resultado = null;
		m_Error = error;
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener)
	{
		if (m_Error != null) return this;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				listener.onSuccess(m_Resultado);
			}
		});
		return this;
	}

	public Task<TResult> addOnFailureListener(final OnFailureListener listener)
	{
		if (m_Error == null) return this;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				listener.onFailure(m_Error);
			}
		});
		return this;
	}
}
