/*
 * Receives battery broadcasts and copies the reported level into the shared global state.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class LectorNivelBateria extends BroadcastReceiver
{
	private CVariablesGlobales m_variablesGlobales;

	public LectorNivelBateria(CVariablesGlobales variablesGlobales)
	{
		this.m_variablesGlobales = variablesGlobales;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing level extra reads as 0, and the raw value is stored unchanged, without
		// applying EXTRA_SCALE.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		// If either the globals or their Estado is null, the update is dropped.
		if (m_variablesGlobales != null)
		{
			if (m_variablesGlobales.Estado != null)
			{
				m_variablesGlobales.Estado.NivelBateria = level;
			}
		}
	}
}
