/*
 * Shows a read-only numeric field holding the product of other form controls and keeps it current
 * as they change. CalcularMultiplicacion reads each edit, computed or combo control in
 * ListaControlesOperandos, parses its text with a comma or dot as the decimal mark, and multiplies
 * the values. GetView computes the first value, builds a title and a disabled EditText, then calls
 * EscucharControlesAsociados so a change in an operand recomputes and rewrites m_Edit. Writing
 * m_Edit fires its own text watchers, so results cascade through chains of computed fields. The
 * remaining methods export, clear, serialize and restore the text of m_Edit.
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

public class DynamicsMultiplicacion extends DynamicsBase
{
    /**
     * Created by GetView and null before it, so every method that reads or writes it needs GetView
     * to have run first.
     */
    EditText m_Edit;
    /**
     * Last formatted result, for example "10" for 2.5 × 4; it is set just before each setText on
     * m_Edit.
     */
    String m_texto;

    /**
     * Operand field names as passed to the constructor.
     */
    String[] ListaCamposOperandos;

    /**
     * Operand controls in multiplication order. It starts empty and must be filled before GetView,
     * because the first result and the listener registration both use the controls present at that
     * moment.
     */
    ArrayList<DynamicsBase> ListaControlesOperandos;

    /**
     * DecimalFormat pattern with at most four fraction digits, no trailing zeros and no grouping,
     * so 2.5 prints as "2.5", 10.0 as "10" and 0.33333 as "0.3333".
     */
    private String m_FormatoDecimal = "#.####";

    /**
     * Stores the operand names and an empty control list; no view exists until GetView runs.
     */
    public DynamicsMultiplicacion(String id,String[] camposMultiplicacion)
    {
        super(id);
        ListaCamposOperandos = camposMultiplicacion;
        ListaControlesOperandos = new ArrayList<>();
        m_texto = "";
    }

    /**
     * Attaches one listener per operand so that a change recalculates the product; operands of
     * other types get no listener. Each call adds further watchers to the operand edit fields.
     */
    public void EscucharControlesAsociados()
    {
        if (!ListaControlesOperandos.isEmpty())
        {
            for (int i = 0; i < ListaControlesOperandos.size(); i++)
            {
                DynamicsBase objeto = ListaControlesOperandos.get(i);

                if (objeto instanceof DynamicsEdit)
                {
                    try
                    {
                        final DynamicsEdit campo = (DynamicsEdit) objeto;
                        // The watcher attaches to the operand's m_Edit as it is now, so that
                        // operand's view must already be built; otherwise the cast field is null,
                        // the exception is swallowed and the operand gets no listener.
                        campo.m_Edit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Recalcular Multiplicacion e insertarla
                                if (editable != null) {
                                    // Recomputes over all operands, not just the one that changed,
                                    // so the result matches their current texts.
                                    double resultadoMultiplicacion = CalcularMultiplicacion();
                                    // The default-locale DecimalFormat may print a comma as the
                                    // decimal mark; replacing it with a dot keeps the text
                                    // parseable by dependent fields, so "2,5" becomes "2.5".
                                    String strFormatoDecimal = new DecimalFormat(m_FormatoDecimal).format(resultadoMultiplicacion).replace(',', '.');

                                    m_texto = String.valueOf(strFormatoDecimal);


                                    // setText fires the watchers that dependent computed fields
                                    // registered on this m_Edit, which passes the new value along
                                    // chains of fields.
                                    m_Edit.setText(m_texto);
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {

                    }
                }
                if (objeto instanceof DynamicsMultiplicacion)
                {
                    try
                    {
                        // Another computed product can be an operand; its watcher fires whenever
                        // that field writes its own result.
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
                                // Recalcular Multiplicacion e insertarla
                                if (editable != null) {
                                    double resultadoMultiplicacion = CalcularMultiplicacion();
                                    String strFormatoDecimal = new DecimalFormat(m_FormatoDecimal).format(resultadoMultiplicacion).replace(',', '.');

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
                        // A sum can be an operand too, and it triggers the same recalculation as
                        // an edit operand.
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
                                // Recalcular Multiplicacion e insertarla
                                if (editable != null) {
                                    double resultadoMultiplicacion = CalcularMultiplicacion();
                                    String strFormatoDecimal = new DecimalFormat(m_FormatoDecimal).format(resultadoMultiplicacion).replace(',', '.');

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
                        // A combo without a list gets no listener and contributes 0 in
                        // CalcularMultiplicacion.
                        if (combo.m_lista != null) {
                            // An AdapterView holds one item-selected listener, so this replaces
                            // any listener set earlier on the same combo, including one set by
                            // another computed field.
                            combo.m_Combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Recalcular Multiplicacion e insertarla

                                    double resultadoMultiplicacion = CalcularMultiplicacion();
                                    String strFormatoDecimal = new DecimalFormat(m_FormatoDecimal).format(resultadoMultiplicacion).replace(',', '.');

                                    m_texto = String.valueOf(strFormatoDecimal);


                                    m_Edit.setText(m_texto);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    // With no selection, getSelectedItem is null, parsing fails in
                                    // CalcularMultiplicacion and the combo counts as 0.
                                    double resultadoMultiplicacion = CalcularMultiplicacion();
                                    String strFormatoDecimal = new DecimalFormat(m_FormatoDecimal).format(resultadoMultiplicacion).replace(',', '.');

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

    /**
     * Returns the product of the operand values, or 0 when the list is empty. For example, texts
     * "2,5" and "4" give 2.5 × 4 = 10, while "2,5" and "" give 0, because an empty or non-numeric
     * operand counts as 0.
     */
    public double CalcularMultiplicacion()
    {
        double totalOperandos = 0;

        if (!ListaControlesOperandos.isEmpty()) {

            // Obtener los controles que contienen
            //    los controles que deben operarse
            for (int i = 0; i < ListaControlesOperandos.size(); i++)
            {
                // Default for an operand whose text cannot be read or parsed.
                double valor = 0.0f;

                DynamicsBase operando = ListaControlesOperandos.get(i);

                if ((operando instanceof DynamicsEdit) ||
                        (operando instanceof DynamicsMultiplicacion) ||
                        (operando instanceof DynamicsSumatorio) )
                {
                    try
                    {
                        // Stays "0" when reading the text throws, for example while the operand's
                        // m_Edit is still null.
                        String strVal = "0";
                        try
                        {
                            if (operando instanceof DynamicsEdit)
                                strVal = ((DynamicsEdit)operando).m_Edit.getText().toString();
                            if (operando instanceof DynamicsMultiplicacion)
                                strVal = ((DynamicsMultiplicacion)operando).m_Edit.getText().toString();
                            if (operando instanceof DynamicsSumatorio)
                                strVal = ((DynamicsSumatorio)operando).m_Edit.getText().toString();

                        }
                        catch (Exception e)
                        {

                        }

                        // Accepts a comma as the decimal mark; empty or non-numeric text throws
                        // NumberFormatException, caught below, which leaves valor at 0.
                        valor= Double.parseDouble(strVal.replace(",","."));
                    }
                    catch (Exception e)
                    {
                    }
                    // Only the first position seeds the product; seeding from the initial 0 and
                    // multiplying would always give 0.
                    if (i==0)
                    {
                        totalOperandos = valor;
                    }
                    else
                    {
                        totalOperandos *= valor;
                    }

                }
                else
                {
                    // A combo operand uses the text of its selected item as the number, so an item
                    // "1,5" gives 1.5.
                    if (operando instanceof DynamicsCombo)
                    {
                        try
                        {
                            final DynamicsCombo combo = (DynamicsCombo) operando;
                            if (combo.m_lista != null)
                            {
                                valor = Double.parseDouble(combo.m_Combo.getSelectedItem().toString().replace(",","."));

                            }
                        }
                        catch (Exception e)
                        {
                            // A missing selection or a non-numeric item counts as 0, which makes
                            // the whole product 0.
                            valor = 0.0;
                        }
                        if (i==0)
                        {
                            totalOperandos = valor;
                        }
                        else
                        {
                            totalOperandos *= valor;
                        }
                    }
                }
            }

        }
        // Controls of other types after the first position leave the total unchanged.
        return totalOperandos;
    }

    /**
     * Builds a vertical layout with a title and a disabled EditText showing the current product.
     * Operand views should already be built; otherwise their values count as 0 here and their
     * watchers fail to attach.
     */
    @Override
    public View GetView(Context contexto)
    {
        LinearLayout layoutPrincipal = new LinearLayout(contexto);
        layoutPrincipal.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);



        // Computed before m_Edit exists, so the field shows the current product as soon as it is
        // created.
        double resultadoMultiplicacion = CalcularMultiplicacion();
        String strFormatoDecimal = new DecimalFormat(m_FormatoDecimal).format(resultadoMultiplicacion).replace(',', '.');
        m_texto = String.valueOf(strFormatoDecimal);



        // Titulo
        TextView txtTitulo = new TextView(contexto);
        txtTitulo.setText(Texto);
        txtTitulo.setTextSize(16.f);
        // The title colour comes from the app resource color_principal.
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

        // Must come after m_Edit is assigned, because the registered callbacks call
        // m_Edit.setText.
        EscucharControlesAsociados();


        layoutPrincipal.addView(m_Edit, params);

        // Tagging the layout with this object lets code holding only the view get back to this
        // control.
        layoutPrincipal.setTag(this);

        return  layoutPrincipal;
    }

    @Override
    public void requestFocus() {
        // Throws NullPointerException if GetView has not run, since m_Edit is still null.
        m_Edit.requestFocus();
    }

    @Override
    public String toJSON() {

        // Commas become dots so the value always uses a dot decimal mark, for example "2,5" is
        // sent as "2.5".
        String strValor = m_Edit.getText().toString().replace(',', '.');
        // Builds the JSON by string concatenation with Tipo MULTIPLICACION; Texto and the value
        // pass through Utiles.Encode, while Id is inserted as it is.
        String objJSON = "{\"Campo\":{\"Tipo\":\"MULTIPLICACION\",\"IdCampo\":\"" + Id + "\",\"NombreCampo\":\"" + Utiles.Encode(Texto) + "\",\"Valor\":\"" + Utiles.Encode(strValor) + "\"}}";
        return objJSON;
    }

    @Override
    public String toJSON_SinEncode() {
        String strValor = m_Edit.getText().toString().replace(',', '.');
        // Same JSON shape as toJSON, but Texto and the value are inserted without Utiles.Encode.
        String objJSON = "{\"Campo\":{\"Tipo\":\"MULTIPLICACION\",\"IdCampo\":\"" + Id + "\",\"NombreCampo\":\"" + Texto + "\",\"Valor\":\"" + strValor + "\"}}";
        return objJSON;
    }

    @Override
    public void Limpiar() {
        // When MantenerValorAlLimpiar is set, the result is kept. Otherwise clearing fires the
        // dependents' watchers, and they read the empty text as 0.
        if (!MantenerValorAlLimpiar)
            m_Edit.setText("");
    }

    @Override
    public boolean EstaVacio() {
        // Only zero-length text counts as empty; a result of "0" is not empty.
        return (m_Edit.getText().length() == 0);
    }

    @Override
    public String[] ObtenerValoresEnString() {
        // One-element array holding the displayed text exactly as set by recalculation, SetValor
        // or Deserialize.
        return (new String[]{ m_Edit.getText().toString() });
    }

    @Override
    public void Serialize()
    {
        // Writes "Id=value#", for example "F1=10#" for Id F1 showing 10.
        CadenaSerializacion = Id + "=" + m_Edit.getText() + "#";
    }
    @Override
    public void Deserialize()
    {
        // Gets this field's value from CadenaSerializacion through the inherited helper; an empty
        // result leaves the current text unchanged.
        String valor = ObtenerValoresDeserializacion(CadenaSerializacion);
        if (valor.length() > 0) {
            try {
                // setText fires the dependents' watchers, so a restored value reaches the computed
                // fields built on this one.
                m_Edit.setText(valor);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets the text directly without recalculating. Dependents recalculate at once, and the next
     * operand change overwrites this value.
     */
    public void SetValor(String valor)
    {
        m_Edit.setText(valor);
    }
}
