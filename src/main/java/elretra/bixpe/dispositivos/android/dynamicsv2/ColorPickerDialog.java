package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

////////////////////////////////////////////////////////////////////////
// Diálogo para elegir el color del trazo de la firma
////////////////////////////////////////////////////////////////////////
public class ColorPickerDialog extends Dialog
{
	public interface OnColorChangedListener
	{
		void colorChanged(int color);
	}

	private static final int[] COLORES = { Color.BLACK, Color.BLUE, Color.RED, Color.GREEN, Color.MAGENTA, Color.GRAY };

	private OnColorChangedListener m_Listener;
	private int m_ColorInicial;

	public ColorPickerDialog(Context p_Context, OnColorChangedListener p_Listener, int p_ColorInicial)
	{
		super(p_Context);
		m_Listener = p_Listener;
		m_ColorInicial = p_ColorInicial;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);

		for (final int color : COLORES)
		{
			Button boton = new Button(getContext());
			boton.setBackgroundColor(color);
			boton.setText(color == m_ColorInicial ? "\u2713" : "");
			boton.setTextColor(Color.WHITE);
			boton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					m_Listener.colorChanged(color);
					dismiss();
				}
			});
			layout.addView(boton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		setContentView(layout);
	}
}
