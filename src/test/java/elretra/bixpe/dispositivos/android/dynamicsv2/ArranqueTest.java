package elretra.bixpe.dispositivos.android.dynamicsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest
{
	@Test
	public void arrancaElServicioYMuestraElRegistro() throws Exception
	{
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(CVariablesGlobales.PAQUETE);
		Activity principal = Robolectric.buildActivity(
				Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador).setup().get();
		shadowOf(principal.getMainLooper()).idleFor(Duration.ofSeconds(2));

		CVariablesGlobales vg = CVariablesGlobales.getInstance();
		assertNotNull(vg.BService);
		assertFalse(vg.Registrado);

		Intent siguiente = shadowOf(principal).getNextStartedActivity();
		assertEquals(FRegistroPassword.class.getName(), siguiente.getComponent().getClassName());

		Activity registro = Robolectric.buildActivity(FRegistroPassword.class, siguiente).setup().get();
		shadowOf(registro.getMainLooper()).idle();
		String pantalla = Textos(registro.getWindow().getDecorView());
		System.out.println(registro.getTitle() + "\n" + pantalla);
		assertTrue(pantalla.contains(registro.getString(R.string.RegistroPasswordRegistrar)));
	}

	static String Textos(View vista)
	{
		String textos = "";
		if (vista instanceof TextView && vista.isShown())
		{
			TextView tv = (TextView) vista;
			textos += "[" + (tv.getText().length() > 0 ? tv.getText() : tv.getHint()) + "]\n";
		}
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				textos += Textos(((ViewGroup) vista).getChildAt(i));
		return textos;
	}
}
