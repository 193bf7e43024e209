/*
 * Text input field whose keyboard type comes from a format name, and which can be hidden while
 * still taking part in output. GetView builds a caption and an EditText, and it must run before
 * any other method because they all read m_Edit. The typed text leaves as one EDIT JSON entry or
 * as an Id=value# serialization string, and Deserialize restores it.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class DynamicsEdit extends DynamicsBase {

    EditText m_Edit;
    /**
     * Stored upper-cased, so format matching ignores case; a null format throws in the
     * constructor.
     */
    String m_Formato;
    /**
     * Initial text for the box; the constructor sets it to empty.
     */
    String m_texto;
    /**
     * A hidden field is GONE in the layout but is still exported by toJSON and Serialize.
     */
    boolean m_oculto;

    public DynamicsEdit(String Id, String Formato, boolean Oculto) {
        super(Id);
        m_Formato= Formato.toUpperCase();
        m_texto="";
        m_oculto=Oculto;
    }


    @Override
    public View GetView(Context context) {

        LinearLayout linearLayoutPadre= new LinearLayout(context);
        linearLayoutPadre.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(context);

        textView.setText(Texto);
        textView.setTextSize(16);
        textView.setTextColor(ContextCompat.getColor(context.getApplicationContext(),R.color.color_principal));

        linearLayoutPadre.addView(textView);

        m_Edit=new EditText(context);
        m_Edit.setTag(Id);
        m_Edit.setText(m_texto);
        m_Edit.setHint(Texto);
        m_Edit.setTextColor(Color.BLACK);

        // NUMERICO is tested on its own; no name in the chain below equals it, so its input type
        // is not overwritten. An unknown format keeps the EditText default input type.
        if (m_Formato.equals("NUMERICO"))
        {
            m_Edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        if (m_Formato.equals("DECIMAL")) {
            m_Edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (m_Formato.equals("FLOAT")) {
            m_Edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        else if (m_Formato.equals("EMAIL"))
        {
            m_Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        else if (m_Formato.equals("WEB"))
        {
            m_Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        }
        else if (m_Formato.equals("MULTILINEA"))
        {
            m_Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            m_Edit.setLines(3);
        }

        if (m_oculto)
        {
            m_Edit.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        else {
            m_Edit.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        }

        linearLayoutPadre.addView(m_Edit,layoutParams);
        linearLayoutPadre.setTag(this);

        return linearLayoutPadre;
    }

    @Override
    public void requestFocus() {
        m_Edit.requestFocus();
    }

    /**
     * Escapes backslashes first, then quotes and newlines. Doing backslashes later would double
     * the ones just added: a"b must become a\"b, not a\\"b. Only the name goes through
     * Utiles.Encode.
     */
    @Override
    public String toJSON() {

        String sValorCampo=m_Edit.getText().toString();
        sValorCampo = sValorCampo.replace("\\","\\\\");
        sValorCampo = sValorCampo.replace("\"","\\\"");
        sValorCampo = sValorCampo.replace("\n","\\n");

        return "{\"Campo\":{\"Tipo\":\"EDIT\",\"IdCampo\":\"" + this.Id + "\"" +
                ",\"NombreCampo\":\"" + Utiles.Encode(this.Texto) + "\"" +
                ",\"Valor\":\"" + sValorCampo + "\"}}";
    }

    /**
     * Escapes the value the same way as toJSON; only the name is left without Utiles.Encode.
     */
    @Override
    public String toJSON_SinEncode() {

        String sValorCampo=m_Edit.getText().toString();
        sValorCampo = sValorCampo.replace("\\","\\\\");
        sValorCampo = sValorCampo.replace("\"","\\\"");
        sValorCampo = sValorCampo.replace("\n","\\n");

        return "{\"Campo\":{\"Tipo\":\"EDIT\",\"IdCampo\":\"" + this.Id + "\"" +
                ",\"NombreCampo\":\"" + this.Texto + "\"" +
                ",\"Valor\":\"" + sValorCampo + "\"}}";
    }

    @Override
    public void Limpiar() {
        if (!MantenerValorAlLimpiar)
            m_Edit.setText("");
    }

    /**
     * Only a zero-length text is empty; spaces alone count as content.
     */
    @Override
    public boolean EstaVacio() {

        if (m_Edit.getText().length()==0)
            return true;
        return false;
    }

    @Override
    public String[] ObtenerValoresEnString() {

        String[] sValores = new String[1];

        sValores[0] = m_Edit.getText().toString();

        return sValores;
    }

    /**
     * For example, Id "e1" with text "abc" gives "e1=abc#".
     */
    @Override
    public void Serialize() {
        CadenaSerializacion=Id + "=" + m_Edit.getText() + "#";
    }

    /**
     * An empty stored value leaves the box unchanged rather than clearing it.
     */
    @Override
    public void Deserialize() {

        String sValores = ObtenerValoresDeserializacion(CadenaSerializacion);

        if (sValores.length() > 0) {
            try {
                m_Edit.setText(sValores);
            } catch (Exception e) {
            }
        }

    }

    public void SetValor(final String s)
    {
        m_Edit.setText(s);
    }

}
