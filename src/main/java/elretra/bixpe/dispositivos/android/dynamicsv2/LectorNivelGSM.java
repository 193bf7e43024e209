package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

////////////////////////////////////////////////////////////////////////
// Escucha el nivel de la señal de telefonía y lo guarda en el estado
////////////////////////////////////////////////////////////////////////
public class LectorNivelGSM extends PhoneStateListener
{
	private BixpeService     m_BixpeService;
	private TelephonyManager m_TelephonyManager;

	public LectorNivelGSM(BixpeService p_BixpeService)
	{
		m_BixpeService = p_BixpeService;
		m_TelephonyManager = (TelephonyManager) p_BixpeService.getSystemService(Context.TELEPHONY_SERVICE);
		m_TelephonyManager.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength p_SignalStrength)
	{
		if (m_BixpeService.VariablesGlobales.Estado != null)
			m_BixpeService.VariablesGlobales.Estado.NivelGSM = p_SignalStrength.getLevel();
	}

	public void Parar()
	{
		m_TelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
	}
}
