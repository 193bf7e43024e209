/*
 * Builds a labelled AutoCompleteTextView field whose suggestions are rows read through
 * BixpeService's DB for m_Tabla. Each entry takes its id from the first column and its text from
 * the second, after a leading "Sin selección" entry with an empty id. Picking an entry stores it
 * as the selection and copies columns of the chosen record into the linked DynamicsEdit controls,
 * while any text change first blanks them. With ListaMaestra set, GetView loads nothing, and
 * EscucharControlesEnlazadosAlAutoComplete reloads this list filtered by the master record's
 * ColumnaMaestra value. GetView must run first, since it creates the widget the other methods use.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedList;

public class DynamicsAutoComplete extends DynamicsBase {

    public AutoCompleteTextView m_Autocomplete;

    /**
     * Null means nothing is chosen, which EstaVacio reports as empty; choosing the "Sin selección"
     * entry leaves a non-null element whose empty id makes ActualizarControlesAsociados do nothing
     * and leaves IdValor empty in the JSON.
     */
    CLista m_ElementoSeleccionado = null;

    /**
     * Each pair names a column of m_Tabla and the control that receives its value; only
     * DynamicsEdit controls are written, and any other kind fails the cast and is skipped
     * silently.
     */
    public ArrayList<CParColumnaCampo> ListaControlesAsociados;
    private BixpeService m_BixpeService;
    private String m_Tabla;
    private String m_Columna;

    /**
     * Only a DynamicsCombo or DynamicsAutoComplete master is acted on by
     * EscucharControlesEnlazadosAlAutoComplete, but any non-null master stops GetView from loading
     * values.
     */
    public DynamicsBase ListaMaestra;
    /** Columna de la tabla detalle por la que se filtran los valores cargados al cambiar la lista maestra */
    public String ColumnaDetalle;
    public String CampoTablaMaestra;
    /**
     * Column of the master's record, matched case-insensitively, whose value becomes the filter
     * applied to ColumnaDetalle.
     */
    public String ColumnaMaestra;

    /**
     * Backing list of the current adapter; each load builds a new list and adapter, and it stays
     * null until the first load.
     */
    LinkedList<CLista> m_lista;

    public DynamicsAutoComplete(String Id, BixpeService bixpeService, String tabla, String columna){
        super(Id);
        m_BixpeService=bixpeService;
        m_Tabla=tabla;
        m_Columna=columna;
        ListaControlesAsociados = new ArrayList<>();
    }

     /**
      * Returns a vertical layout with the label above the autocomplete, tagged with this field so
      * the caller can get the field back from the view.
      */
     public View GetView(Context context) {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView label = new TextView(context);
        label.setText(Texto);
        label.setTextSize(16);
        label.setTextColor(ContextCompat.getColor(context.getApplicationContext(),R.color.color_principal));
        layout.addView(label);

        // Must exist before CargarValores, which attaches the adapter to it.
        m_Autocomplete = new AutoCompleteTextView(context);

        // Con lista maestra los valores se cargan al cambiar la selección de la maestra
        if(ListaMaestra==null)
            CargarValores(context);

        // Restores the text of a selection that was set before the view existed, for example
        // through SetElementoSeleccionado.
        if(m_ElementoSeleccionado!=null)
            m_Autocomplete.setText(ObtenerTextoSeleccionado());

        m_Autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                m_ElementoSeleccionado=(CLista) adapterView.getItemAtPosition(position);
                ActualizarControlesAsociados();
            }


        });
        m_Autocomplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every text change, including programmatic setText calls and the one made when a
                // suggestion is clicked, blanks each linked DynamicsEdit; on a click
                // AutoCompleteTextView replaces the text before calling the item click listener,
                // so the values written by ActualizarControlesAsociados are not wiped.
                for(int a=0; a<ListaControlesAsociados.size(); a++){
                    try {
                        DynamicsEdit dEdit = (DynamicsEdit) ListaControlesAsociados.get(a).ControlAsociado;
                        dEdit.SetValor("");
                    }catch (Exception e){}
                }

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        layout.addView(m_Autocomplete,params_layout);
        layout.setTag(this);


        return layout;
    }

    /** Establece la escucha de un campo asociado a este autocomplete.
     * Si el DynamicsBase ListaMaestra no es null entonces se activa la escucha del cambio
     * en la selección de la lista maestra
     * */
    public void EscucharControlesEnlazadosAlAutoComplete(final  Context contextFinal){

        // Setting this listener replaces any earlier one on the master combo, so the handler
        // itself records the master's position and updates the combo's own linked controls.
        if(ListaMaestra instanceof DynamicsCombo){
        ((DynamicsCombo) ListaMaestra).m_Combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i_posicionListaMaestra, long l) {
                ((DynamicsCombo) ListaMaestra).m_elementoSeleccionado = i_posicionListaMaestra;
                ((DynamicsCombo) ListaMaestra).ActualizarControlesAsociadosAlCombo();
                // Position 0 of the master is treated as no choice: instead of a reload, this list
                // is emptied through ClearCombo, but only if a list was loaded before.
                if(i_posicionListaMaestra==0) {
                    m_Autocomplete.setSelection(i_posicionListaMaestra);
                    if(m_lista!=null)
                        ClearCombo(contextFinal, false);
                }else{

                    CLista elemento_maestro=null;
                    if(ListaMaestra instanceof DynamicsCombo){
                        elemento_maestro = (CLista) ((DynamicsCombo) ListaMaestra).m_Combo.getItemAtPosition(i_posicionListaMaestra);
                    }else if (ListaMaestra instanceof DynamicsAutoComplete){
                        elemento_maestro=((DynamicsAutoComplete) ListaMaestra).m_ElementoSeleccionado;

                    }

                    Tabla tabla = m_BixpeService.VariablesGlobales.DB.ObtenerRegistroPorId(((DynamicsCombo) ListaMaestra).ObtenerNombreTabla(),Integer.parseInt(elemento_maestro.getId()));
                    String valor = "";
                    // Takes the value from the first row at the index of the column named
                    // ColumnaMaestra; with columns ID, NOMBRE, PROVINCIA and ColumnaMaestra
                    // "provincia", index 2 is read, and if no column matches, the filter value
                    // stays "".
                    for (int indice = 0; indice < tabla.DefinicionColumnas.size(); indice++) {
                        if(tabla.DefinicionColumnas.get(indice).Nombre.equalsIgnoreCase(ColumnaMaestra)) {
                            try {
                                valor = tabla.Filas.get(0).Columnas.get(indice).ValorString;
                            }catch (Exception e ){}
                        }
                    }

                    CargarValoresPorValorColumna(contextFinal, ColumnaDetalle, valor);

                    m_Autocomplete.performCompletion();



                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        }else if(ListaMaestra instanceof DynamicsAutoComplete){
            ((DynamicsAutoComplete) ListaMaestra).m_Autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int posicionElegidaPMaestro, long l) {
                    CLista elemento_maestro=null;
                    // An empty id marks the master's "Sin selección" entry: this list is cleared
                    // in place and the selection and text are reset, with no query.
                    if(((CLista) adapterView.getItemAtPosition(posicionElegidaPMaestro)).getId().isEmpty()) {
                        ((DynamicsAutoComplete) ListaMaestra).m_ElementoSeleccionado=(CLista) adapterView.getItemAtPosition(posicionElegidaPMaestro);
                        m_Autocomplete.setSelection(posicionElegidaPMaestro);
                        if(m_lista!=null) {
                            m_lista.clear();
                            m_ElementoSeleccionado = null;
                            m_Autocomplete.setText(ObtenerTextoSeleccionado());
                        }
                    }else{
                        ((DynamicsAutoComplete) ListaMaestra).m_ElementoSeleccionado=(CLista) adapterView.getItemAtPosition(posicionElegidaPMaestro);
                        ((DynamicsAutoComplete) ListaMaestra).ActualizarControlesAsociados();

                    if(ListaMaestra instanceof DynamicsCombo){
                        elemento_maestro = (CLista) ((DynamicsCombo) ListaMaestra).m_Combo.getItemAtPosition(posicionElegidaPMaestro);
                    }else if (ListaMaestra instanceof DynamicsAutoComplete){
                        elemento_maestro=((DynamicsAutoComplete) ListaMaestra).m_ElementoSeleccionado;
                    }



                    // Uses the master's table, not this field's, to read the master record.
                    Tabla tabla = m_BixpeService.VariablesGlobales.DB.ObtenerRegistroPorId(((DynamicsAutoComplete) ListaMaestra).m_Tabla,Integer.parseInt(elemento_maestro.getId()));
                    String valor = "";
                    for (int indice = 0; indice < tabla.DefinicionColumnas.size(); indice++) {
                        if(tabla.DefinicionColumnas.get(indice).Nombre.equalsIgnoreCase(ColumnaMaestra)) {
                            try {
                                valor = tabla.Filas.get(0).Columnas.get(indice).ValorString;
                            }catch (Exception e ){}
                        }
                    }

                        CargarValoresPorValorColumna(contextFinal, ColumnaDetalle, valor);

                    m_Autocomplete.performCompletion();

                    }

                }
            });


        }
    }


     /**
      * Looks up the selected record by its id and, for each linked pair, copies the first row's
      * value of the column whose name matches the pair's Columna (case-insensitive) into the
      * DynamicsEdit; for example Columna "telefono" with record columns ID, TELEFONO writes column
      * 1, and a pair whose column is absent leaves its control untouched.
      */
     public void ActualizarControlesAsociados() {
        /*
        Se recorren los controles asociados y se hacen consultas dependiendo de la columna asociada.
         */
         if(m_ElementoSeleccionado!=null && !m_ElementoSeleccionado.getId().isEmpty()){

         Tabla tabla = m_BixpeService.VariablesGlobales.DB.ObtenerRegistroPorId(m_Tabla, Integer.parseInt(m_ElementoSeleccionado.getId()));
         for(int a=0; a<ListaControlesAsociados.size(); a++){
             String columnaAsociada = ListaControlesAsociados.get(a).Columna;
             for(int b=0; b<tabla.DefinicionColumnas.size(); b++){
               if(tabla.DefinicionColumnas.get(b).Nombre.equalsIgnoreCase(columnaAsociada)){

                   try {
                       DynamicsEdit dEdit = (DynamicsEdit) ListaControlesAsociados.get(a).ControlAsociado;
                       dEdit.SetValor(tabla.Filas.get(0).Columnas.get(b).ValorString);
                   }catch (Exception e){}

               }
             }
         }
         // Fin si Elemento seleccionado != null
         }
    }

    /**
     * Loads every value with no filter, which is the case for fields without a master.
     */
    private void CargarValores(Context context){
        m_lista = new LinkedList<CLista>();

        // Placeholder at index 0 with an empty id, so the empty-id checks used elsewhere recognise
        // it.
        m_lista.add(new CLista("","","","Sin selección",""));

        Tabla tabla = m_BixpeService.VariablesGlobales.DB.ObtenerValores(this.m_Tabla, this.m_Columna,"","", null);

        for(int a=0; a<tabla.Filas.size(); a++){
            // The id is column 0's integer as text and the display text is column 1, so
            // ObtenerValores must return the id column first.
            m_lista.add(new CLista(String.valueOf(tabla.Filas.get(a).Columnas.get(0).ValorInt),"","",tabla.Filas.get(a).Columnas.get(1).ValorString,""));
        }


        ArrayAdapter<CLista> adapter = new ArrayAdapter<CLista>(context,android.R.layout.simple_spinner_item,m_lista);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_Autocomplete.setAdapter(adapter);
        m_Autocomplete.performCompletion();
    }

    /**
     * With MantenerLista true only the selection and text are reset and the loaded list stays;
     * with false an empty adapter is installed, so no suggestions show until the next load.
     */
    public void ClearCombo(Context context, boolean MantenerLista) {

        if(!MantenerLista) {
            m_lista = new LinkedList<CLista>();
            ArrayAdapter<CLista> adapter = new ArrayAdapter<CLista>(context, android.R.layout.simple_spinner_item, m_lista);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_Autocomplete.setAdapter(adapter);
        }
        m_ElementoSeleccionado=null;
        m_Autocomplete.setText(ObtenerTextoSeleccionado());
    }

    /** Obtiene y carga en el autocomplete los valores filtrados por el valor de la columna */
    private void CargarValoresPorValorColumna(Context context, String columna, String valor){
        // Same as CargarValores, but the DB query is also given columna and valor as the filter,
        // and the selection and text are reset because the previous entry may not be in the new
        // list.
        m_lista = new LinkedList<CLista>();

        m_lista.add(new CLista("","","","Sin selección",""));

        Tabla tabla = m_BixpeService.VariablesGlobales.DB.ObtenerValores(this.m_Tabla, this.m_Columna,columna,valor, null);

        for(int a=0; a<tabla.Filas.size(); a++){
            m_lista.add(new CLista(String.valueOf(tabla.Filas.get(a).Columnas.get(0).ValorInt),"","",tabla.Filas.get(a).Columnas.get(1).ValorString,""));
        }


        ArrayAdapter<CLista> adapter = new ArrayAdapter<CLista>(context,android.R.layout.simple_spinner_item,m_lista);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_Autocomplete.setAdapter(adapter);
        m_ElementoSeleccionado=null;
        m_Autocomplete.setText(ObtenerTextoSeleccionado());

    }

    private String ObtenerIdSeleccionado() {
        String sId = "";
        if(m_ElementoSeleccionado!=null)
            sId = m_ElementoSeleccionado.getId();
        return sId;
    }

    private String ObtenerTextoSeleccionado() {
        String sTexto = "";
        if(m_ElementoSeleccionado!=null)
            sTexto = m_ElementoSeleccionado.toString();
        return  sTexto;
    }

    public void SetElementoSeleccionado(CLista elem){
        m_ElementoSeleccionado=elem;
    }

    /**
     * Name, selected id and selected text pass through Utiles.Encode, while Id and m_Tabla are
     * inserted as they are.
     */
    @Override
    public String toJSON() {
        return "{\"Campo\":{\"Tipo\":\"LISTA\",\"IdCampo\":\""+this.Id+"\",\"NombreCampo\":\""+ Utiles.Encode(this.Texto)+"\",\"IdValor\":\""+Utiles.Encode(ObtenerIdSeleccionado())+"\",\"Valor\":\""+Utiles.Encode(ObtenerTextoSeleccionado())+"\",\"Tabla\":\""+this.m_Tabla+"\",\"Formato\":\"AUTOCOMPLETE\"}}";

    }

    @Override
    public String toJSON_SinEncode() {
        return "{\"Campo\":{\"Tipo\":\"LISTA\",\"IdCampo\":\""+this.Id+"\",\"NombreCampo\":\""+ this.Texto+"\",\"IdValor\":\""+ObtenerIdSeleccionado()+"\",\"Valor\":\""+ObtenerTextoSeleccionado()+"\",\"Tabla\":\""+this.m_Tabla+"\",\"Formato\":\"AUTOCOMPLETE\"}}";
    }

    /**
     * Only a null selection counts as empty, so the "Sin selección" entry, once picked, does not.
     */
    @Override
    public boolean EstaVacio() {
        return m_ElementoSeleccionado == null;
    }

    @Override
    public String [] ObtenerValoresEnString(){
        String[] arr = new String[1]; arr[0]=ObtenerTextoSeleccionado();
        return arr;
    }

    public String ObtenerNombreTabla() {
        return m_Tabla;
    }

    /**
     * The selection is dropped even when MantenerValorAlLimpiar is set; the flag only stops the
     * text and list from being reset.
     */
    @Override
    public void Limpiar() {
        m_ElementoSeleccionado=null;
        if(!this.MantenerValorAlLimpiar) {
            // Without a master the list does not depend on another field, so it is kept; with a
            // master it is emptied until the master is chosen again.
            boolean MantenerLista = ListaMaestra == null;
            ClearCombo(m_Autocomplete.getContext(), MantenerLista);
        }
    }

    /**
     * Writes "Id=text#", so Id "12" with text "Madrid" gives "12=Madrid#"; with no selection the
     * string is empty.
     */
    @Override
    public void Serialize() {
        String elemSeleccionado="";
        if(m_ElementoSeleccionado!=null)
            elemSeleccionado=Id + "=" + m_ElementoSeleccionado.toString () + "#";
        this.CadenaSerializacion = elemSeleccionado;
    }

    /**
     * Restores the text, then reselects the last entry of m_lista whose text equals it; if no list
     * is loaded yet, the exception from the loop is swallowed and only the text is set.
     */
    @Override
    public void Deserialize() {

        String valor = ObtenerValoresDeserializacion(CadenaSerializacion);
        if(valor.length()>0) {
            try {
                m_Autocomplete.setText(valor);
                for (CLista elemento : m_lista)
                    if (elemento.toString().equals(valor)) m_ElementoSeleccionado = elemento;
            }catch (Exception e){}
        }

    }
}
