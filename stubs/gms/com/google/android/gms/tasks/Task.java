// Sustituto de Google Play services (tasks): una tarea ya resuelta que entrega su resultado
// en el hilo principal, como hace Play services.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult>
{
	private final TResult m_Resultado;

	public Task(TResult resultado)
	{
		m_Resultado = resultado;
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				listener.onSuccess(m_Resultado);
			}
		});
		return this;
	}
}
