package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class DynamicSubPlantilla extends DynamicsBase {

    public String NombreSubplantilla;

    private BixpeService m_BixpeService;
    private FFormulario m_FFormulario;

    public DynamicSubPlantilla(String Id, BixpeService bixpeService) {
        super(Id);
        m_BixpeService = bixpeService;
        NombreSubplantilla = "";
    }

    @Override
    public View GetView(Context context) {

        m_FFormulario = (FFormulario) context;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setText(Texto);
        textView.setTextSize(16);
        textView.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.color_principal));
        layout.addView(textView);

        Button boton = new Button(context);
        boton.setText(NombreSubplantilla);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // El formulario padre se graba para que los subformularios tengan a quien pertenecer
                m_FFormulario.IdFormulario = m_FFormulario.Grabar(false, false);

                Intent intent = new Intent(m_FFormulario, FListadoSubFormularios.class);
                intent.putExtra("NombrePlantilla", NombreSubplantilla);
                intent.putExtra("IdFormularioPadre", m_FFormulario.IdFormulario);
                m_FFormulario.startActivity(intent);
            }
        });
        layout.addView(boton);

        layout.setTag(this);

        return layout;
    }

    // Los subformularios grabados de esta subplantilla para el formulario padre
    @Override
    public String toJSON() {

        String formularios = "";
        Plantilla plantilla = Utiles.ObtenerPlantilla(m_BixpeService, NombreSubplantilla);

        if (plantilla != null && m_FFormulario != null && m_FFormulario.IdFormulario > 0)
            formularios = m_BixpeService.VariablesGlobales.DB.ObtenerSubFormulariosPendientesPorPlantilla(m_FFormulario.IdFormulario, plantilla.Id);

        return "{\"IdCampo\":\"" + Id + "\",\"NombrePlantilla\":\"" + Utiles.Encode(NombreSubplantilla) + "\",\"Formularios\":[" + formularios + "]}";
    }
}
