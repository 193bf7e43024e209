package elretra.bixpe.dispositivos.android.dynamicsv2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

public class ArranqueTest extends PruebaBixpe
{
	// Arranque: pantalla principal por el intent lanzador, servicio en marcha y pantalla de registro
	@Test
	public void arrancaElServicioYMuestraElRegistro()
	{
		FPantallaPrincipal principal = Lanzar();
		CVariablesGlobales vg = CVariablesGlobales.getInstance();
		assertNotNull(vg.BService);
		assertFalse(vg.Registrado);

		Activity registro = Siguiente(principal, FRegistroPassword.class);
		String pantalla = Textos(registro.getWindow().getDecorView());
		System.out.println(pantalla);
		assertTrue(pantalla.contains(registro.getString(R.string.RegistroPasswordRegistrar)));
	}

	static String Textos(View vista)
	{
		String textos = "";
		if (vista.getVisibility() != View.VISIBLE)
			return textos;
		if (vista instanceof TextView)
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
