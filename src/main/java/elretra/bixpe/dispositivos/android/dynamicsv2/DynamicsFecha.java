/*
 * Date and/or time field that shows one picker button for each part named in its format string and
 * stores the picked text for output. GetView decides from the format which buttons exist:
 * "ddMMyyyy" gives only a date button, "HHmm" only a time button, "ddMMyyyyHHmm" both, and any
 * other format just the caption. Each button opens a picker fragment tagged with Id. onComplete
 * and onCompleteTime receive the chosen text, store it and show it on the matching button. toJSON
 * joins the stored parts into one FECHA value, and EstaVacio checks only the parts whose button
 * exists.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class DynamicsFecha extends DynamicsBase
        implements DateFragment.OnCompleteListener, TimePickerFragment.OnCompleteTimeListener {

    /**
     * Null unless the format asks for that part. EstaVacio uses null to skip a part, and SetFecha
     * and SetHora need the matching button to exist.
     */
    Button m_btnFecha=null;
    Button m_btnHora=null;
    String m_formato;

    /**
     * Picked texts, empty until a picker returns. These, not the button labels, feed toJSON and
     * EstaVacio.
     */
    String m_TextoFecha;
    String m_TextoHora;

    public DynamicsFecha(String sId, String sFormato) {
        super(sId);
        m_formato=sFormato;
        m_TextoFecha="";
        m_TextoHora="";
    }

    @Override
    public void onComplete(String date) {
        SetFecha(date);
    }

    @Override
    public void onCompleteTime(String date) {
        SetHora(date);
    }

    public void SetFecha(String sFecha)
    {
        m_TextoFecha=sFecha;
        m_btnFecha.setText(sFecha);
    }

    public void SetHora(String sHora)
    {
        m_TextoHora=sHora;
        m_btnHora.setText(sHora);
    }

    enum TipoRepresentacion {
        FECHA,
        HORA
    }

    /**
     * Shows the date or time picker through the activity's support fragment manager, using the
     * field Id as the fragment tag.
     */
    public void MostrarDialogo(FragmentActivity context, TipoRepresentacion tipo)
    {
        switch (tipo)
        {
            case FECHA:
                DateFragment dlgFecha = new DateFragment();
                dlgFecha.show(context.getSupportFragmentManager(), Id);
                break;
            case HORA:
                TimePickerFragment dlgHora = new TimePickerFragment();
                dlgHora.show(context.getSupportFragmentManager(), Id);
                break;
        }
    }

    @Override
    public void Serialize() {

    }

    @Override
    public void Deserialize() {

    }

    @Override
    public void requestFocus() {

    }

    public void SetValor(final String s)
    {

    }

    /**
     * Takes a FragmentActivity because the pickers need its support fragment manager. Formats are
     * compared ignoring case.
     */
    public View GetView(final FragmentActivity context) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayoutPadre = new LinearLayout(context);
        linearLayoutPadre.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView = new TextView(context);

        textView.setTextSize(16);
        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textView.setText(Texto);
        textView.setTextColor(context.getResources().getColor(R.color.color_principal));

        linearLayoutPadre.addView(textView, layoutParams);

        if (m_formato.equalsIgnoreCase("ddMMyyyy") || m_formato.equalsIgnoreCase("ddMMyyyyHHmm"))
        {
            m_btnFecha=new Button(context);
            m_btnFecha.setTag(Id);
            m_btnFecha.setText(context.getString(R.string.ObtenerFecha));
            linearLayoutPadre.addView(m_btnFecha,layoutParams);

            m_btnFecha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(context,TipoRepresentacion.FECHA);
                }
            });
        }

        if (m_formato.equalsIgnoreCase("HHmm") || m_formato.equalsIgnoreCase("ddMMyyyyHHmm"))
        {
            m_btnHora=new Button(context);
            m_btnHora.setTag(Id);
            m_btnHora.setText(context.getString(R.string.ObtenerHora));
            linearLayoutPadre.addView(m_btnHora,layoutParams);

            m_btnHora.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(context,TipoRepresentacion.HORA);
                }
            });
        }

        linearLayoutPadre.setTag(this);

        return linearLayoutPadre;
    }

    /**
     * Joins date and time with one space when both are set, e.g. date D and time T give "D T".
     * With only one set, the value is just that text, and with neither it is empty. The value is
     * inserted without encoding; only the name is encoded.
     */
    @Override
    public String toJSON() {

        String sValorCampo="";

        if (m_TextoFecha.length()>0)
            sValorCampo=m_TextoFecha;

        if (m_TextoHora.length()>0)
        {
            if (sValorCampo.length()>0)
                sValorCampo+=" ";

            sValorCampo+=m_TextoHora;
        }

        return "{\"Campo\":{\"Tipo\":\"FECHA\",\"IdCampo\":\"" + this.Id + "\",\"NombreCampo\":\""
                + Utiles.Encode(this.Texto) + "\",\"Valor\":\"" + sValorCampo + "\"}}";
    }

    /**
     * Builds the same value as toJSON, but the name is left raw.
     */
    @Override
    public String toJSON_SinEncode() {

        String sValorCampo="";

        if (m_TextoFecha.length()>0)
            sValorCampo=m_TextoFecha;

        if (m_TextoHora.length()>0)
        {
            if (sValorCampo.length()>0)
                sValorCampo+=" ";

            sValorCampo+=m_TextoHora;
        }

        return "{\"Campo\":{\"Tipo\":\"FECHA\",\"IdCampo\":\"" + this.Id + "\",\"NombreCampo\":\""
                + this.Texto + "\",\"Valor\":\"" + sValorCampo + "\"}}";
    }

    @Override
    public void Limpiar() {

    }

    /**
     * Empty when any existing button's part has no text, so a field with no buttons is never
     * empty. For example, with both buttons, a picked date and no time, the result is true.
     */
    @Override
    public boolean EstaVacio() {

        boolean isVacio=false;

        if (m_btnFecha!=null)
            isVacio = m_TextoFecha.length()<=0;

        if (m_btnHora!=null)
            isVacio = (isVacio) || (m_TextoHora.length()<=0);

        return isVacio;
    }

    @Override
    public String[] ObtenerValoresEnString() {

        String[] sValores = new String[1];

        return sValores;
    }

}
