package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

// Como en Android, enlazar otra vez una conexión ya enlazada no la vuelve a avisar; y los arranques
// de servicios quedan apuntados para entregarlos (Robolectric apunta también los enlaces)
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class SombraContexto extends ShadowContextImpl
{
	static final List<Intent> ARRANQUES = new ArrayList<>();

	private final Set<ServiceConnection> m_Enlazadas = new HashSet<>();

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection conexion, int flags)
	{
		if (!m_Enlazadas.add(conexion)) return true;
		return super.bindService(intent, conexion, flags);
	}

	// Los arranques pedidos (startService, startForegroundService), que el sistema entrega a los servicios
	@Implementation
	@Override
	protected ComponentName startService(Intent intent)
	{
		ARRANQUES.add(intent);
		return super.startService(intent);
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection conexion)
	{
		m_Enlazadas.remove(conexion);
		super.unbindService(conexion);
	}
}
