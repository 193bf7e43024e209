/*
 * Shows a read-only numeric field holding the sum of other form controls and keeps it current as
 * they change. CalcularSuma reads each edit, computed or combo control in ListaControlesSumandos,
 * parses its text with a comma or dot as the decimal mark, and adds the values. GetView computes
 * the first value, builds a title and a disabled EditText, then calls EscucharControlesAsociados
 * so a change in a summand recomputes and rewrites m_Edit. Writing m_Edit fires its own watchers,
 * so sums and products can feed each other in chains. The other methods export, clear, serialize
 * and restore the text of m_Edit.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DynamicsSumatorio extends DynamicsBase
{
    /**
     * Created by GetView and null before it, so every method that reads or writes it needs GetView
     * to have run first.
     */
    EditText m_Edit;
    /**
     * Last formatted sum, for example "7.5"; it is set just before each setText on m_Edit.
     */
    String m_texto;

    /**
     * Summand field names as passed to the constructor.
     */
    String[] ListaCamposSumandos;

    /**
     * Summand controls; it starts empty and must be filled before GetView, which computes the
     * first sum and registers listeners using the controls present then.
     */
    ArrayList<DynamicsBase> ListaControlesSumandos;

    /**
     * At most four fraction digits, no trailing zeros and no grouping, so 7.5 prints "7.5" and 3.0
     * prints "3".
     */
    private String m_FormatoDecimal = "#.####";

    /**
     * Stores the summand names and an empty control list; no view exists until GetView runs.
     */
    public DynamicsSumatorio(String id,String[] camposSumatorio)
    {
        super(id);
        ListaCamposSumandos = camposSumatorio;
        ListaControlesSumandos = new ArrayList<>();
        m_texto = "";
    }

    /**
     * Registers one listener per summand so that a change recomputes the sum; controls of other
     * types get no listener, and each call adds further watchers.
     */
    public void EscucharControlesAsociados()
    {
        if (!ListaControlesSumandos.isEmpty())
        {
            for (int i = 0; i < ListaControlesSumandos.size(); i++)
            {
                DynamicsBase objeto = ListaControlesSumandos.get(i);

                if (objeto instanceof DynamicsEdit)
                {
                    try
                    {
                        final DynamicsEdit campo = (DynamicsEdit) objeto;
                        // The summand's m_Edit must already exist; if it is null, the exception is
                        // swallowed and this summand gets no listener.
                        campo.m_Edit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Recalcular Suma e insertarla
                                if (editable != null) {
                                    // Recomputes over all summands, so the result matches their
                                    // current texts whichever one changed.
                                    double resultadoSuma = CalcularSuma();
                                    // Turns a locale comma into a dot so dependent fields can
                                    // parse the text, for example "7,5" becomes "7.5".
                                    String strFormatoDecimal = new DecimalFormat(m_FormatoDecimal).format(resultadoSuma).replace(',', '.');

                                    m_texto = String.valueOf(strFormatoDecimal);

                                    // setText fires the watchers that dependent computed fields
                                    // registered on this m_Edit, so the new sum passes down the
                                    // chain.
                                    m_Edit.setText(m_texto);
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    if (objeto instanceof DynamicsMultiplicacion)
                    {
                        try
                        {
                            // A product can be a summand; its watcher fires each time that product
                            // writes its result.
                            final DynamicsMultiplicacion campo = (DynamicsMultiplicacion) objeto;
                            campo.m_Edit.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // Recalcular Suma e insertarla
                                    if (editable != null) {
                                        double resultadoSuma = CalcularSuma();
                                        String strFormatoDecimal = new DecimalFormat(m_FormatoDecimal).format(resultadoSuma).replace(',', '.');

                                        m_texto = String.valueOf(strFormatoDecimal);

                                        m_Edit.setText(m_texto);
                                    }
                                }
                            });
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    else if (objeto instanceof DynamicsSumatorio)
                    {
                        try
                        {
                            // A nested sum can be a summand and triggers the same recalculation.
                            final DynamicsSumatorio campo = (DynamicsSumatorio) objeto;
                            campo.m_Edit.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // Recalcular Suma e insertarla
                                    if (editable != null) {
                                        double resultadoSuma = CalcularSuma();
                                        String strFormatoDecimal = new DecimalFormat(m_FormatoDecimal).format(resultadoSuma).replace(',', '.');

                                        m_texto = String.valueOf(strFormatoDecimal);

                                        m_Edit.setText(m_texto);
                                    }
                                }
                            });
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    else if (objeto instanceof DynamicsCombo)
                    {
                        try
                        {
                            final DynamicsCombo combo = (DynamicsCombo) objeto;
                            // A combo without a list gets no listener and adds nothing to the sum.
                            if (combo.m_lista != null) {
                                // An AdapterView keeps one item-selected listener, so this
                                // replaces any listener set earlier on the same combo, including
                                // one set by another computed field.
                                combo.m_Combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Recalcular Suma e insertarla

                                        double resultadoSuma = CalcularSuma();
                                        String strFormatoDecimal = new DecimalFormat(m_FormatoDecimal).format(resultadoSuma).replace(',', '.');

                                        m_texto = String.valueOf(strFormatoDecimal);

                                        m_Edit.setText(m_texto);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                        // With no selection, the combo's parse fails in
                                        // CalcularSuma and it adds nothing.
                                        double resultadoSuma = CalcularSuma();
                                        String strFormatoDecimal = new DecimalFormat(m_FormatoDecimal).format(resultadoSuma).replace(',', '.');

                                        m_texto = String.valueOf(strFormatoDecimal);

                                        m_Edit.setText(m_texto);
                                    }
                                });
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the sum of the summand values, or 0 when the list is empty. For example, "2,5", "4"
     * and a combo showing "1" give 2.5 + 4 + 1 = 7.5, and an empty or non-numeric text adds 0.
     */
    public double CalcularSuma()
    {
        double totalSuma = 0;

        if (!ListaControlesSumandos.isEmpty()) {

            // Obtener los controles que contienen
            //    los controles que deben sumarse
            for (int i = 0; i < ListaControlesSumandos.size(); i++)
            {
                // Default for a summand whose text cannot be read or parsed.
                double valor = 0.0f;

                DynamicsBase sumando = ListaControlesSumandos.get(i);

                if ((sumando instanceof DynamicsEdit) ||
                    (sumando instanceof DynamicsMultiplicacion) ||
                    (sumando instanceof DynamicsSumatorio) )
                {

                    try
                    {
                        // Stays "0" when reading the text throws, for example while the summand's
                        // m_Edit is still null.
                        String strVal = "0";
                        try
                        {
                            if (sumando instanceof DynamicsEdit)
                                strVal = ((DynamicsEdit)sumando).m_Edit.getText().toString();
                            else if (sumando instanceof DynamicsMultiplicacion)
                                strVal = ((DynamicsMultiplicacion)sumando).m_Edit.getText().toString();
                            else if (sumando instanceof DynamicsSumatorio)
                                strVal = ((DynamicsSumatorio)sumando).m_Edit.getText().toString();

                        }
                        catch (Exception e)
                        {

                        }

                        // Accepts a comma as the decimal mark; a parse failure is caught below and
                        // leaves valor at 0.
                        valor= Double.parseDouble(strVal.replace(",","."));
                    }
                    catch (Exception e)
                    {
                    }

                    // Unlike the product, the total starts at 0 and every handled summand adds to
                    // it, so order and position do not matter.
                    totalSuma += valor;
                }
                else
                {
                    if (sumando instanceof DynamicsCombo)
                    {
                        try
                        {
                            final DynamicsCombo combo = (DynamicsCombo) sumando;
                            if (combo.m_lista != null)
                            {
                                // The selected item's text is the number, so an item "1,5" adds
                                // 1.5.
                                valor = Double.parseDouble(combo.m_Combo.getSelectedItem().toString().replace(",","."));

                            }
                        }
                        catch (Exception e)
                        {
                            // Skipping the addition on failure has the same result as adding 0.
                            continue;
                        }
                        totalSuma+=valor;
                    }
                }
            }

        }
        // Controls of other types leave the total unchanged.
        return totalSuma;
    }

    /**
     * Builds a vertical layout with a title and a disabled EditText showing the current sum.
     * Summand views should already be built; otherwise they count as 0 here and their watchers
     * fail to attach.
     */
    @Override
    public View GetView(Context contexto)
    {
        LinearLayout layoutPrincipal = new LinearLayout(contexto);
        layoutPrincipal.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Computed before m_Edit exists, so the field shows the current sum as soon as it is
        // created.
        m_texto = new DecimalFormat(m_FormatoDecimal).format(CalcularSuma()).replace(',', '.');

        // Titulo
        TextView txtTitulo = new TextView(contexto);
        txtTitulo.setText(Texto);
        txtTitulo.setTextSize(16.f);
        int color = ContextCompat.getColor(contexto.getApplicationContext(), R.color.color_principal);
        txtTitulo.setTextColor(color);
        layoutPrincipal.addView(txtTitulo);

        m_Edit = new EditText(contexto);
        m_Edit.setTag(Id);
        m_Edit.setText(m_texto);
        m_Edit.setHint(Texto);


        m_Edit.setTextColor(Color.BLACK);
        // Disabled so the user cannot type into it; its text changes only through recalculation,
        // SetValor or Deserialize.
        m_Edit.setEnabled(false);;

        // Must come after m_Edit is assigned, since the callbacks write into m_Edit.
        EscucharControlesAsociados();


        layoutPrincipal.addView(m_Edit, params);

        // Tagging the layout with this object lets code holding only the view get back to this
        // control.
        layoutPrincipal.setTag(this);

        return  layoutPrincipal;
    }

    @Override
    public void requestFocus() {
        // Throws NullPointerException if GetView has not run yet.
        m_Edit.requestFocus();
    }

    @Override
    public String toJSON() {

        // Replaces commas with dots so the value always uses a dot decimal mark.
        String strValor = m_Edit.getText().toString().replace(',', '.');
        // Same JSON shape as the product field but with Tipo SUMATORIO; Texto and the value pass
        // through Utiles.Encode, while Id does not.
        String objJSON = "{\"Campo\":{\"Tipo\":\"SUMATORIO\",\"IdCampo\":\"" + Id + "\",\"NombreCampo\":\"" + Utiles.Encode(Texto) + "\",\"Valor\":\"" + Utiles.Encode(strValor) + "\"}}";
        return objJSON;
    }

    @Override
    public String toJSON_SinEncode() {
        String strValor = m_Edit.getText().toString().replace(',', '.');
        // Same as toJSON, but Texto and the value are inserted without Utiles.Encode.
        String objJSON = "{\"Campo\":{\"Tipo\":\"SUMATORIO\",\"IdCampo\":\"" + Id + "\",\"NombreCampo\":\"" + Texto + "\",\"Valor\":\"" + strValor + "\"}}";
        return objJSON;
    }

    @Override
    public void Limpiar() {
        // When MantenerValorAlLimpiar is set, the sum is kept. Otherwise the empty text fires the
        // dependents' watchers, and they read it as 0.
        if (!MantenerValorAlLimpiar)
            m_Edit.setText("");
    }

    @Override
    public boolean EstaVacio() {
        // Only zero-length text counts as empty; "0" is not empty.
        return (m_Edit.getText().length() == 0);
    }

    @Override
    public String[] ObtenerValoresEnString() {
        // One-element array holding the displayed text as it stands.
        return (new String[]{ m_Edit.getText().toString() });
    }

    @Override
    public void Serialize()
    {
        // Writes "Id=value#", for example "S1=7.5#".
        CadenaSerializacion = Id + "=" + m_Edit.getText() + "#";
    }
    @Override
    public void Deserialize()
    {
        // Gets this field's value through the inherited helper; an empty result keeps the current
        // text.
        String valor = ObtenerValoresDeserializacion(CadenaSerializacion);
        if (valor.length() > 0) {
            try {
                // setText notifies dependent computed fields, so the restored value reaches them.
                m_Edit.setText(valor);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the text directly without recalculating; the next summand change overwrites it, and
     * dependents update at once.
     */
    public void SetValor(String valor)
    {
        m_Edit.setText(valor);
    }
}
