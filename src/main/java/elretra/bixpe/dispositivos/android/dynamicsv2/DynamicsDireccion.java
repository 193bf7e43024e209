/*
 * Builds an address form field with five text boxes (street, town, province, postal code, country)
 * and a button that fills them by reverse-geocoding the last stored form position. GetView creates
 * the widgets and the derived sub-field ids, so it must run before any other method that reads the
 * boxes or ids. The button checks that a position is stored, then runs AsynTaskDescargarDireccion.
 * Its background step asks the TCP client for an address, and its UI-thread step writes the
 * address into the boxes or shows a warning. The five values leave the field as five JSON entries
 * or as one '~'-separated serialization string, and Deserialize restores them.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class DynamicsDireccion extends DynamicsBase
{
    /**
     * Widgets created in GetView; they are null until then, and every method below that reads or
     * writes the address relies on them.
     */
    EditText m_EditCalle;
    EditText m_EditPoblacion;
    EditText m_EditProvincia;
    EditText m_EditCP;
    EditText m_EditPais;

    Button m_btnObtenerDireccion;

    /**
     * Sub-field ids used as view tags and as IdCampo in the JSON. GetView sets each to Id plus a
     * suffix, e.g. Id "dir" gives "dir_Provincia", and they stay null before that. The street box
     * uses Id itself.
     */
    public String IdProvincia;
    public String IdCP;
    public String IdPais;
    public String IdPoblacion;

    /**
     * Source of the global state: the last form position and the TCP client used for geocoding.
     */
    BixpeService m_BixpeService;
    /**
     * Kept from GetView so the background task can build its failure dialog after the click
     * handler has returned.
     */
    Context m_Context;

    /**
     * The service is only stored here; no widget exists until GetView runs.
     */
    public DynamicsDireccion(String sId, BixpeService BixpeService) {
        super(sId);
        m_BixpeService = BixpeService;
    }

    @Override
    public View GetView(final Context context) {

        m_Context = context;

        // Shared by every row and every input box: full width, height fitted to content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayoutPadre = new LinearLayout(context);
        linearLayoutPadre.setOrientation(LinearLayout.VERTICAL);

        //calle

        LinearLayout linearLayoutCalle = new LinearLayout(context);
        linearLayoutCalle.setOrientation(LinearLayout.HORIZONTAL);

        TextView textCalle = new TextView(context);
        textCalle.setTextSize(16);
        textCalle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textCalle.setText(context.getResources().getString(R.string.Calle));
        textCalle.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.color_principal));

        linearLayoutCalle.addView(textCalle);

        m_EditCalle = new EditText(context);
        m_EditCalle.setTag(Id);
        m_EditCalle.setText("");

        linearLayoutCalle.addView(m_EditCalle,layoutParams);

        //poblacion

        LinearLayout linearLayoutPoblacion = new LinearLayout(context);
        linearLayoutPoblacion.setOrientation(LinearLayout.HORIZONTAL);

        TextView textPoblacion = new TextView(context);
        textPoblacion.setTextSize(16);
        textPoblacion.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textPoblacion.setText(context.getResources().getString(R.string.Poblacion));
        textPoblacion.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.color_principal));

        linearLayoutPoblacion.addView(textPoblacion);

        IdPoblacion = Id + "_Poblacion";

        m_EditPoblacion = new EditText(context);
        m_EditPoblacion.setTag(IdPoblacion);
        m_EditPoblacion.setText("");

        linearLayoutPoblacion.addView(m_EditPoblacion,layoutParams);

        //provincia

        LinearLayout linearLayoutProvincia = new LinearLayout(context);
        linearLayoutProvincia.setOrientation(LinearLayout.HORIZONTAL);

        TextView textProvincia = new TextView(context);
        textProvincia.setTextSize(16);
        textProvincia.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textProvincia.setText(context.getResources().getString(R.string.Provincia));
        textProvincia.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.color_principal));

        linearLayoutProvincia.addView(textProvincia);

        IdProvincia = Id + "_Provincia";

        m_EditProvincia = new EditText(context);
        m_EditProvincia.setTag(IdProvincia);
        m_EditProvincia.setText("");

        linearLayoutProvincia.addView(m_EditProvincia,layoutParams);

        //CP

        LinearLayout linearLayoutCP = new LinearLayout(context);
        linearLayoutCP.setOrientation(LinearLayout.HORIZONTAL);

        TextView textCP = new TextView(context);
        textCP.setTextSize(16);
        textCP.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textCP.setText(context.getResources().getString(R.string.CP));
        textCP.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.color_principal));

        linearLayoutCP.addView(textCP);

        IdCP = Id + "_CP";

        m_EditCP = new EditText(context);
        m_EditCP.setTag(IdCP);
        m_EditCP.setText("");

        linearLayoutCP.addView(m_EditCP,layoutParams);

        //pais

        LinearLayout linearLayoutPais = new LinearLayout(context);
        linearLayoutPais.setOrientation(LinearLayout.HORIZONTAL);

        TextView textPais = new TextView(context);
        textPais.setTextSize(16);
        textPais.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textPais.setText(context.getResources().getString(R.string.Pais));
        textPais.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.color_principal));

        linearLayoutPais.addView(textPais);

        IdPais = Id + "_Pais";

        m_EditPais = new EditText(context);
        m_EditPais.setTag(IdPais);
        m_EditPais.setText("");

        linearLayoutPais.addView(m_EditPais,layoutParams);

        //obtener direccion

        LinearLayout linearLayoutBoton = new LinearLayout(context);
        linearLayoutBoton.setOrientation(LinearLayout.HORIZONTAL);

        m_btnObtenerDireccion = new Button(context);
        m_btnObtenerDireccion.setText(context.getResources().getString(R.string.ObtenerDireccion));

        // Reverse geocoding needs a position, so the task starts only when one is stored;
        // otherwise a dismiss-only warning is shown and the boxes are left as they are.
        m_btnObtenerDireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (m_BixpeService.VariablesGlobales.UltimaPosicionEnFormulario() != null) {

                    Toast.makeText(context,
                            context.getResources().getString(R.string.ObteniendoDireccion),
                            Toast.LENGTH_LONG).show();

                    // A new task is created on each click because an AsyncTask instance can be
                    // executed only once; doInBackground does not read the string argument.
                    AsynTaskDescargarDireccion asynTaskDescargarDireccion = new AsynTaskDescargarDireccion();
                    asynTaskDescargarDireccion.execute("");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.NoHayPosicion)
                            .setTitle(R.string.Advertencia);
                    builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        linearLayoutBoton.addView(m_btnObtenerDireccion);

        // Rows are stacked street, town, postal code, province, country, then the button. This is
        // the same order Serialize uses, not the order in which the rows were built.
        linearLayoutPadre.addView(linearLayoutCalle,layoutParams);
        linearLayoutPadre.addView(linearLayoutPoblacion,layoutParams);
        linearLayoutPadre.addView(linearLayoutCP,layoutParams);
        linearLayoutPadre.addView(linearLayoutProvincia,layoutParams);
        linearLayoutPadre.addView(linearLayoutPais,layoutParams);
        linearLayoutPadre.addView(linearLayoutBoton,layoutParams);

        // Tagging the container with this field lets code that holds only the view get back to the
        // field object.
        linearLayoutPadre.setTag(this);

        return linearLayoutPadre;
    }

    /**
     * Returns five JSON objects joined by commas with no enclosing brackets, so the caller must
     * place the text inside a list. Each value and the shared name Texto pass through
     * Utiles.Encode, while the ids are inserted as they are. Every entry carries the same
     * NombreCampo and differs only in Tipo, IdCampo and Valor.
     */
    @Override
    public String toJSON() {

        String sCalle = m_EditCalle.getText().toString();
        String sPoblacion = m_EditPoblacion.getText().toString();
        String sProvincia = m_EditProvincia.getText().toString();
        String sCP = m_EditCP.getText().toString();
        String sPais = m_EditPais.getText().toString();

        String sJson = "";

        sJson += "{\"Campo\":{\"Tipo\":\"DIRECCION_CALLE\",\"IdCampo\":\"" + this.Id + "\"" +
                ",\"NombreCampo\":\"" + Utiles.Encode(this.Texto) + "\"" +
                ",\"Valor\":\"" + Utiles.Encode(sCalle) + "\"}}";

        sJson += ",{\"Campo\":{\"Tipo\":\"DIRECCION_POBLACION\",\"IdCampo\":\"" + this.IdPoblacion + "\"" +
                ",\"NombreCampo\":\"" + Utiles.Encode(this.Texto) + "\"" +
                ",\"Valor\":\"" + Utiles.Encode(sPoblacion) + "\"}}";

        sJson += ",{\"Campo\":{\"Tipo\":\"DIRECCION_PROVINCIA\",\"IdCampo\":\"" + this.IdProvincia + "\"" +
                ",\"NombreCampo\":\"" + Utiles.Encode(this.Texto) + "\"" +
                ",\"Valor\":\"" + Utiles.Encode(sProvincia) + "\"}}";

        sJson += ",{\"Campo\":{\"Tipo\":\"DIRECCION_CP\",\"IdCampo\":\"" + this.IdCP + "\"" +
                ",\"NombreCampo\":\"" + Utiles.Encode(this.Texto) + "\"" +
                ",\"Valor\":\"" + Utiles.Encode(sCP) + "\"}}";

        sJson += ",{\"Campo\":{\"Tipo\":\"DIRECCION_PAIS\",\"IdCampo\":\"" + this.IdPais + "\"" +
                ",\"NombreCampo\":\"" + Utiles.Encode(this.Texto) + "\"" +
                ",\"Valor\":\"" + Utiles.Encode(sPais) + "\"}}";

        return sJson;
    }

    /**
     * Same five entries as toJSON, but the name and values are inserted raw, so a quote or
     * backslash typed into a box is copied straight into the output.
     */
    @Override
    public String toJSON_SinEncode() {

        String sCalle = m_EditCalle.getText().toString();
        String sPoblacion = m_EditPoblacion.getText().toString();
        String sProvincia = m_EditProvincia.getText().toString();
        String sCP = m_EditCP.getText().toString();
        String sPais = m_EditPais.getText().toString();

        String sJson = "";

        sJson += "{\"Campo\":{\"Tipo\":\"DIRECCION_CALLE\",\"IdCampo\":\"" + this.Id + "\"" +
                ",\"NombreCampo\":\"" + this.Texto + "\"" +
                ",\"Valor\":\"" + sCalle + "\"}}";

        sJson += ",{\"Campo\":{\"Tipo\":\"DIRECCION_POBLACION\",\"IdCampo\":\"" + this.IdPoblacion + "\"" +
                ",\"NombreCampo\":\"" + this.Texto + "\"" +
                ",\"Valor\":\"" + sPoblacion + "\"}}";

        sJson += ",{\"Campo\":{\"Tipo\":\"DIRECCION_PROVINCIA\",\"IdCampo\":\"" + this.IdProvincia + "\"" +
                ",\"NombreCampo\":\"" + this.Texto + "\"" +
                ",\"Valor\":\"" + sProvincia + "\"}}";

        sJson += ",{\"Campo\":{\"Tipo\":\"DIRECCION_CP\",\"IdCampo\":\"" + this.IdCP + "\"" +
                ",\"NombreCampo\":\"" + this.Texto + "\"" +
                ",\"Valor\":\"" + sCP + "\"}}";

        sJson += ",{\"Campo\":{\"Tipo\":\"DIRECCION_PAIS\",\"IdCampo\":\"" + this.IdPais + "\"" +
                ",\"NombreCampo\":\"" + this.Texto + "\"" +
                ",\"Valor\":\"" + sPais + "\"}}";

        return sJson;
    }

    /**
     * Also forces black text, matching what a successful geocoding lookup does.
     */
    public void SetCalle(String sCalle)
    {
        m_EditCalle.setText(sCalle);
        m_EditCalle.setTextColor(Color.BLACK);
    }
    public void SetPoblacion(String sPoblacion)
    {
        m_EditPoblacion.setText(sPoblacion);
        m_EditPoblacion.setTextColor(Color.BLACK);
    }

    /**
     * Only street and town count: the field is empty when either is blank, whatever the other
     * three boxes hold.
     */
    @Override
    public boolean EstaVacio() {

        if (m_EditCalle.getText().length() == 0 || m_EditPoblacion.getText().length() == 0)
            return true;
        return false;
    }

    @Override
    public void requestFocus() {
        m_btnObtenerDireccion.requestFocus();
    }

    /**
     * Returns just street and town, in that order; province, postal code and country are left out.
     */
    @Override
    public String[] ObtenerValoresEnString() {

        String[] sValores = new String[2];

        sValores[0] = m_EditCalle.getText().toString();
        sValores[1] = m_EditPoblacion.getText().toString();

        return sValores;
    }

    /**
     * Does nothing when MantenerValorAlLimpiar is set; otherwise blanks all five boxes.
     */
    @Override
    public void Limpiar()
    {
        if (!MantenerValorAlLimpiar) {

            m_EditCalle.setText("");
            m_EditPoblacion.setText("");
            m_EditProvincia.setText("");
            m_EditCP.setText("");
            m_EditPais.setText("");
        }
    }

    /**
     * Writes Id=street~town~postalcode~province~country#. For example, Id "dir" with street "Calle
     * 1", town "Pueblo" and the rest blank gives "dir=Calle 1~Pueblo~~~#".
     */
    @Override
    public void Serialize() {

        CadenaSerializacion = Id + "=" + m_EditCalle.getText() + "~" +
                m_EditPoblacion.getText() + "~" + m_EditCP.getText() + "~" +
                m_EditProvincia.getText() + "~" + m_EditPais.getText() + "#";

    }

    /**
     * Reads back the Serialize layout. The -1 split limit keeps trailing empty parts, so "Calle
     * 1~Pueblo~~~" yields five entries and the blank boxes are set to blank. Fewer than two parts
     * leaves every box untouched. Parts three to five are applied only if present, so a two-value
     * string still restores street and town.
     */
    @Override
    public void Deserialize() {

        String sValores = ObtenerValoresDeserializacion(CadenaSerializacion);

        if (sValores.length() > 0) {

            // Any exception while restoring is caught and ignored, leaving whichever boxes were
            // already set.
            try {
                String[] str = sValores.split("~", -1);

                if (str != null && str.length >= 2) {

                    m_EditCalle.setText(str[0]);
                    m_EditPoblacion.setText(str[1]);

                    if (str.length > 2)
                        m_EditCP.setText(str[2]);

                    if (str.length > 3)
                        m_EditProvincia.setText(str[3]);

                    if (str.length > 4)
                        m_EditPais.setText(str[4]);
                }

            } catch (Exception e) {
            }

        }
    }

    /**
     * Runs the lookup off the UI thread and applies the result on it. m_Direccion carries the
     * address from doInBackground to onPostExecute and stays null if the lookup returns nothing.
     */
    private class AsynTaskDescargarDireccion extends AsyncTask<String, Void, String> {

        private Direccion m_Direccion;

        /**
         * Reads the stored position again here instead of receiving it from the click handler, and
         * asks the TCP client for the address at its latitude and longitude. The returned string
         * is not used by onPostExecute.
         */
        @Override
        protected String doInBackground(String... urls) {

            m_Direccion = m_BixpeService.VariablesGlobales.ClienteTCP.ObtenerIGeocoding(
                    m_BixpeService.VariablesGlobales.UltimaPosicionEnFormulario().Latitud,
                    m_BixpeService.VariablesGlobales.UltimaPosicionEnFormulario().Longitud);

            return "Ejecutado";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Runs on the UI thread, where touching the boxes is allowed. A found address overwrites
         * all five boxes and turns their text black. A null result shows a warning built on the
         * context saved in GetView and leaves the boxes unchanged.
         */
        @Override
        protected void onPostExecute(String resultado) {

            if (m_Direccion != null) {

                m_EditCalle.setText(m_Direccion.Calle);
                m_EditPoblacion.setText(m_Direccion.Poblacion);
                m_EditProvincia.setText(m_Direccion.Provincia);
                m_EditCP.setText(m_Direccion.CP);
                m_EditPais.setText(m_Direccion.Pais);

                m_EditCalle.setTextColor(Color.BLACK);
                m_EditPoblacion.setTextColor(Color.BLACK);
                m_EditProvincia.setTextColor(Color.BLACK);
                m_EditCP.setTextColor(Color.BLACK);
                m_EditPais.setTextColor(Color.BLACK);

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
                builder.setMessage(R.string.NoSeHaObtenerLaDireccion)
                        .setTitle(R.string.Advertencia);
                builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}
