/*
 * A form field that shows the rows of a database table in a drop-down list, with a placeholder
 * entry "Sin selección" always at index 0. GetView builds the label, the spinner and, when
 * coordinate columns are set, a button that waits for a GPS position and then reloads the list
 * sorted by distance. A detail combo can be tied to a master combo or autocomplete through
 * EscucharControlesEnlazadosAlCombo, which reloads this list with only the rows whose
 * ColumnaDetalle matches the master record's ColumnaMaestra value. Choosing an item copies columns
 * of its record into linked edit controls, and the selection is exported as JSON or as a position
 * string.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class DynamicsCombo extends DynamicsBase
{
    // Contiene la lista de elementos
    LinkedList<CLista> m_lista;
    // El spinner donde se mostraran los elementos
    Spinner m_Combo;
    // Guarda el nombre de la tabla
    private String m_Tabla;
    // Guarda el nombre de la columna que almacena el valor que se muestra
    private String m_Columna;
    // Servicio con acceso a las variables globales y la base de datos
    BixpeService m_bixpeService;
    // Guarda el indice del elemento seleccionado
    public int m_elementoSeleccionado;
    // Controles que se rellenan con columnas del registro seleccionado
    public ArrayList<CParColumnaCampo> ListaControlesAsociados;

    public String CampoTablaMaestra;
    /**
     * Column read from the master's selected record; its value becomes the filter applied to
     * ColumnaDetalle of this table.
     */
    public String ColumnaMaestra;
    /**
     * Master control, either a DynamicsCombo or a DynamicsAutoComplete; when null, the list is
     * loaded at once in GetView.
     */
    public DynamicsBase ListaMaestra;
    /**
     * Column of this combo's table that must equal the master value for a row to be listed.
     */
    public String ColumnaDetalle;

    // Si tiene asociada columnas para ordenar por proximidad geografica
    public boolean OrdenPorGeoProximidad;
    // Nombres de las columnas que contienen la latitud y la longitud
    public String ColumnaDetalleLatitud;
    public String ColumnaDetalleLongitud;
    // Radio maximo a considerar para aceptar a un elemento
    public int OrdenPorGeoProximidad_RadioMaxEnMetros;

    DynamicsGPSCapture m_GPSCapture;
    Button m_BotonReordenar;

    Activity FFormulario;

    // Constructor de la clase
    public DynamicsCombo(String Id, BixpeService bixpeService, String Tabla, String Columna)
    {
        super(Id);
        m_Tabla = Tabla;
        m_Columna = Columna;
        m_bixpeService = bixpeService;
        // Starts on the placeholder, which every loader inserts at index 0.
        m_elementoSeleccionado = 0;

        ListaControlesAsociados = new ArrayList<>();

        OrdenPorGeoProximidad = false;
        ColumnaDetalleLatitud = "";
        ColumnaDetalleLongitud = "";
        OrdenPorGeoProximidad_RadioMaxEnMetros = 0;
    }

    // A partir de los valores de la entidad, genera una vista
    @Override
    public View GetView(final Context context)
    {
        // Create a LinearLayout such that we can add the controls at runtime in it
        LinearLayout linearLayout = new LinearLayout(context);
        // The children are stacked vertically: the label, then the spinner, then the optional
        // reorder button.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams ParametrosLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        TextView tv = new TextView(context);
        tv.setText(Texto);
        tv.setTextSize(16);
        tv.setTextColor(ContextCompat.getColor(context, R.color.color_principal));
        linearLayout.addView(tv);

        m_Combo = new Spinner(context);
        m_Combo.setTag(Id);
        m_Combo.setFocusable(true);
        m_Combo.setFocusableInTouchMode(true);

        // A detail combo stays without an adapter here; its list is filled when the master's
        // selection changes.
        if(ListaMaestra == null)
        {
            CargarValores(context);
        }

        View.OnTouchListener _OnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Since the spinner is focusable in touch mode, a tap on an unfocused spinner
                // would only take focus; calling performClick opens it on that first tap, and
                // returning false lets normal touch handling go on.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.performClick();
                    }
                }
                return false;
            }
        };
        AdapterView.OnItemSelectedListener _OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Storing the position before updating linked controls matters, because
                // ActualizarControlesAsociadosAlCombo reads it to choose the record.
                m_elementoSeleccionado = position;
                ActualizarControlesAsociadosAlCombo();
            }
            @Override
            public void onNothingSelected (AdapterView<?> parent) {}
        };
        m_Combo.setOnTouchListener(_OnTouchListener);
        m_Combo.setOnItemSelectedListener(_OnItemSelectedListener);
        linearLayout.addView(m_Combo, ParametrosLayout);

        // The button is only added when both coordinate columns are named, the same condition the
        // loaders check before sorting.
        if(OrdenPorGeoProximidad && !ColumnaDetalleLatitud.isEmpty() && !ColumnaDetalleLongitud.isEmpty())
        {
            m_GPSCapture = new DynamicsGPSCapture("BtnGPS", m_bixpeService);

            m_BotonReordenar = new Button(context);
            m_BotonReordenar.setText(R.string.ReordenarPorProximidad);
            m_BotonReordenar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_BotonReordenar.setText(R.string.ObteniendoPosicion);
                    m_BotonReordenar.setClickable(false);
                    // The progress dialog is indeterminate; the worker thread below dismisses it
                    // when a position arrives or the wait runs out.
                    final ProgressDialog dialog = ProgressDialog.show((Activity) context, "", context.getResources().getString(R.string.ObteniendoPosicion), true);
                    final AlertDialog.Builder _builder = new AlertDialog.Builder((Activity) context);
                    _builder.setMessage(R.string.NoSeHaObtenenidoPosicion).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    // Crear un hilo de ejecución
                    new Thread()
                    {
                        // Polls the shared last position once per second; after more than 30
                        // checks the dialog is dismissed, and the loop leaves as soon as the
                        // dialog is no longer showing.
                        public void run() {
                            // Contador de varios segundos en el loop
                            int contador = 0;
                            // Durante 30 segundos esperar resultado de obtener la posicion
                            while(m_bixpeService.VariablesGlobales.UltimaPosicion == null)
                            {
                                // Duerme el proceso 1 seg
                                try {
                                    Thread.sleep(1000);
                                    contador++;
                                    // Si han pasado 30 seg
                                    if(contador > 30)
                                        // Fuerza cerrar el dialogo
                                        dialog.dismiss();
                                    // Si luego de 1 seg el diálogo sigue abierto
                                    if(dialog.isShowing())
                                        // Volver a checar
                                        continue;
                                    // Si se cerró el diálogo entonces continuar con la ejecucion
                                    break;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Cerrar el dialog
                            dialog.dismiss();
                            // Work that touches views goes back to the UI thread: with no position
                            // the alert is shown, otherwise CargarValores reloads and sorts using
                            // the new position.
                            if (m_bixpeService.VariablesGlobales.UltimaPosicion == null){
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        _builder.create().show();
                                    }
                                });
                            }
                            else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        CargarValores(context);
                                    }
                                });
                            }
                        }
                    }.start();
                    m_BotonReordenar.setText(R.string.ReordenarPorProximidad);
                    m_BotonReordenar.setClickable(true);
                }
            });
            linearLayout.addView(m_BotonReordenar);
        }
        // The layout is tagged with this object so code holding the view can get back to the
        // field.
        linearLayout.setTag(this);
        return linearLayout;
    }

    public void EscucharControlesEnlazadosAlCombo(final Context contextFinal)
    {
        // For a master combo, its listener from GetView is replaced, so this one first does the
        // master's own bookkeeping and then refreshes this detail list.
        if(ListaMaestra instanceof DynamicsCombo) {
            ((DynamicsCombo) ListaMaestra).m_Combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((DynamicsCombo) ListaMaestra).m_elementoSeleccionado = position;
                    ((DynamicsCombo) ListaMaestra).ActualizarControlesAsociadosAlCombo();
                    // Position 0 is the master's placeholder, so the detail is reset to only its
                    // own placeholder instead of being filtered.
                    if (position == 0) {
                        m_Combo.setSelection(position, true);
                        if (m_lista != null)
                            ClearCombo(contextFinal, false);
                    } else {
                        // Obtiene el elemento de la columna seleccionado en la lista maestra
                        CLista temp = null;
                        if (ListaMaestra instanceof DynamicsCombo)
                            temp = (CLista) ((DynamicsCombo) ListaMaestra).m_Combo.getItemAtPosition(position);
                        else if (ListaMaestra instanceof DynamicsAutoComplete)
                            temp = ((DynamicsAutoComplete) ListaMaestra).m_ElementoSeleccionado;
                        // Fetches the master's full record by the selected id so that the value of
                        // ColumnaMaestra can be read from it.
                        Tabla dt = m_bixpeService.VariablesGlobales.DB.ObtenerRegistroPorId(((DynamicsCombo) ListaMaestra).m_Tabla, Integer.parseInt(temp.getId()));
                        int JJ = 0;
                        String ValorColumna = "";
                        for (JJ = 0; JJ < dt.DefinicionColumnas.size(); JJ++) {
                            String NombreColn = dt.DefinicionColumnas.get(JJ).Nombre;
                            // Column names match without regard to case; when no column matches or
                            // the row is missing, the value stays empty and that empty value is
                            // used as the filter.
                            if (NombreColn.equalsIgnoreCase(ColumnaMaestra))
                            {
                                try {
                                    ValorColumna = dt.Filas.get(0).Columnas.get(JJ).ValorString;
                                }catch(Exception e) {}
                            }
                        }
                        CargarValoresPorValorColumna(contextFinal, ColumnaDetalle, ValorColumna);
                        // Fires an item click at position 0 of the reloaded detail list, which was
                        // just set to the placeholder.
                        m_Combo.performItemClick(view, 0, 0);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else if(ListaMaestra instanceof DynamicsAutoComplete) {
            ((DynamicsAutoComplete) ListaMaestra).m_Autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A negative position is treated as no choice and empties the detail list.
                    if (position < 0) {
                        m_Combo.setSelection(0, true);
                        if (m_lista != null)
                            ClearCombo(contextFinal, false);
                    } else {
                        ((DynamicsAutoComplete) ListaMaestra).m_ElementoSeleccionado = (CLista) parent.getItemAtPosition(position);
                        ((DynamicsAutoComplete)ListaMaestra).ActualizarControlesAsociados();

                        // Obtiene el elemento de la columna seleccionado en la lista maestra
                        CLista temp = null;
                        if (ListaMaestra instanceof DynamicsCombo)
                            temp = (CLista) ((DynamicsCombo) ListaMaestra).m_Combo.getItemAtPosition(position);
                        else if (ListaMaestra instanceof DynamicsAutoComplete)
                            temp = ((DynamicsAutoComplete) ListaMaestra).m_ElementoSeleccionado;
                        // Same steps as the combo branch, but the master table name comes from the
                        // autocomplete and the selected item is the one just stored in it.
                        Tabla dt = m_bixpeService.VariablesGlobales.DB.ObtenerRegistroPorId(((DynamicsAutoComplete) ListaMaestra).ObtenerNombreTabla(), Integer.parseInt(temp.getId()));
                        int JJ = 0;
                        String ValorColumna = "";

                        for (JJ = 0; JJ < dt.DefinicionColumnas.size(); JJ++) {
                            String NombreColn = dt.DefinicionColumnas.get(JJ).Nombre;
                            if (NombreColn.equalsIgnoreCase(ColumnaMaestra))
                            {
                                try{
                                    ValorColumna = dt.Filas.get(0).Columnas.get(JJ).ValorString;
                                }catch(Exception e) {}
                            }
                        }
                        CargarValoresPorValorColumna(contextFinal, ColumnaDetalle, ValorColumna);
                        m_Combo.performItemClick(view, 0, 0);
                    }
                }
            });
        }
    }

    public void ActualizarControlesAsociadosAlCombo()
    {
        // Needs m_lista to be loaded; index 0 is skipped because the placeholder has no record id.
        if(m_elementoSeleccionado > 0) {
            CLista temp = m_lista.get(m_elementoSeleccionado);
            // The record is looked up by the integer id of the selected entry, e.g. an entry with
            // id "17" loads row 17 of m_Tabla.
            Tabla dt = m_bixpeService.VariablesGlobales.DB.ObtenerRegistroPorId(m_Tabla, Integer.parseInt(temp.getId()));

            int II = 0;
            int JJ = 0;
            for(II = 0;II < ListaControlesAsociados.size();II++)
            {
                String NombreColumnaATraer = ListaControlesAsociados.get(II).Columna;

                for(JJ = 0; JJ < dt.DefinicionColumnas.size();JJ++)
                {
                    String NombreColn = dt.DefinicionColumnas.get(JJ).Nombre;
                    if(NombreColn.equalsIgnoreCase(NombreColumnaATraer)) {
                        // Each linked control is cast to DynamicsEdit; a control of another type
                        // or a missing value is passed over by the empty catch.
                        try {
                            ((DynamicsEdit) ListaControlesAsociados.get(II).ControlAsociado).SetValor(dt.Filas.get(0).Columnas.get(JJ).ValorString);
                        }catch(Exception e) {}
                    }
                }
            }
        }
    }

    private void CargarValores(Context context)
    {
        // The placeholder has extra value "0", so an ascending sort by distance always leaves it
        // first.
        m_lista = new LinkedList<CLista>(); //Create a new list.
        m_lista.add(new CLista("", "","","Sin selección", "0"));

        // Proximity ordering is turned off for this load when either coordinate column is unnamed;
        // otherwise both are requested as extra columns.
        boolean OrdenarPorProximidad = OrdenPorGeoProximidad;
        String ColumnaExtra[] = null;

        if(OrdenarPorProximidad)
        {
            if(ColumnaDetalleLatitud.isEmpty() || ColumnaDetalleLongitud.isEmpty())
                OrdenarPorProximidad = false;
            else
                ColumnaExtra = new String[]{ColumnaDetalleLatitud, ColumnaDetalleLongitud};
        }

        // Empty filter column and value ask for the rows without a detail filter; column 0 holds
        // the id and column 1 the shown text.
        Tabla _TablaDatos = m_bixpeService.VariablesGlobales.DB.ObtenerValores(m_Tabla, m_Columna, "","",ColumnaExtra);
        CPosicion _posicion = m_bixpeService.VariablesGlobales.UltimaPosicion;

        int II = 0;
        int Columnas = 0;
        // Reading the column count from the first row only works when there is one, hence the
        // guard.
        if(!_TablaDatos.Filas.isEmpty())
            Columnas = _TablaDatos.Filas.get(0).Columnas.size();
        for(II = 0;II < _TablaDatos.Filas.size();II++) {
            String DistanciaString = "";
            Integer Distancia = 0;

            if(OrdenarPorProximidad && _posicion != null) {

                // Used when the coordinates fail to parse, so such rows go after rows with a real
                // distance and outside any nonzero radius.
                DistanciaString = "40000000";
                Distancia = 40000000;
                try {
                    double _lat;
                    double _lon;

                    // The coordinates are the last two columns; a decimal comma is turned into a
                    // point, e.g. "40,4168" becomes 40.4168.
                    _lat = Double.parseDouble(_TablaDatos.Filas.get(II).Columnas.get(Columnas - 2).ValorString.replace(",", "."));
                    _lon = Double.parseDouble(_TablaDatos.Filas.get(II).Columnas.get(Columnas - 1).ValorString.replace(",", "."));

                    Location locationA = new Location("point A");

                    locationA.setLatitude(_posicion.Latitud);
                    locationA.setLongitude(_posicion.Longitud);

                    Location locationB = new Location("point B");

                    locationB.setLatitude(_lat);
                    locationB.setLongitude(_lon);

                    // distanceTo gives meters as a float; intValue truncates it, e.g. 1523.8
                    // becomes 1523.
                    Float Resta = locationA.distanceTo(locationB);
                    // Asigna distancia
                    DistanciaString = String.valueOf(Resta.intValue());
                    Distancia = Resta.intValue();
                }catch(Exception e) {}
            }

            // With no position or ordering off, Distancia stays 0 and every row passes a radius.
            // Example radius 5000: a row at 1523 m is kept, one at 7200 m is dropped, and one with
            // bad coordinates (40000000) is dropped.
            if(OrdenPorGeoProximidad_RadioMaxEnMetros == 0)
                m_lista.add(new CLista(String.valueOf(_TablaDatos.Filas.get(II).Columnas.get(0).ValorInt), "", "",
                        _TablaDatos.Filas.get(II).Columnas.get(1).ValorString, DistanciaString));
            else if(Distancia <= OrdenPorGeoProximidad_RadioMaxEnMetros)
                m_lista.add(new CLista(String.valueOf(_TablaDatos.Filas.get(II).Columnas.get(0).ValorInt), "", "",
                        _TablaDatos.Filas.get(II).Columnas.get(1).ValorString, DistanciaString));
        }

        if(OrdenarPorProximidad && _posicion != null)
        {
            // Every entry here has a numeric extra value, since the ordering branch above sets one
            // for each row, so parseInt does not meet an empty string. Collections.sort is stable,
            // so rows at equal distance keep query order.
            Collections.sort(m_lista, new Comparator<CLista>(){
                public int compare(CLista T1_first, CLista T2_scnd){
                    int T1 = Integer.parseInt(T1_first.getExtra());
                    int T2 = Integer.parseInt(T2_scnd.getExtra());
                    if(T1 < T2)
                        return -1;
                    else if(T1 > T2)
                        return 1;
                    return 0;
                }
            });
        }

        ArrayAdapter<CLista> grdarrayAdapter = new ArrayAdapter<CLista>(context, R.layout.spinner_item_res, m_lista);
        grdarrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting the adapter shows the new list in the spinner.
        m_Combo.setAdapter(grdarrayAdapter);
    }
    /**
     * With ListaVacia false the list is rebuilt to hold only the placeholder; with true the items
     * stay and only the selection returns to 0.
     */
    public void ClearCombo(Context context, boolean ListaVacia)
    {
        if (!ListaVacia) {
            m_lista = new LinkedList<CLista>(); //Create a new list.
            m_lista.add(new CLista("", "", "", "Sin selección", "0"));
            ArrayAdapter<CLista> grdarrayAdapter = new ArrayAdapter<CLista>(context, android.R.layout.simple_spinner_item, m_lista);
            grdarrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_Combo.setAdapter(grdarrayAdapter);
        }
        m_elementoSeleccionado = 0;
        m_Combo.setSelection(0);
    }

    /**
     * Works like CargarValores, but the query keeps only rows where Columna equals ValorColumna,
     * there is no radius filter, and the selection is reset to the placeholder at the end.
     */
    private void CargarValoresPorValorColumna(Context context, String Columna, String ValorColumna){

        m_lista = new LinkedList<CLista>(); //Create a new list.
        m_lista.add(new CLista("", "","","Sin selección", "0"));

        boolean OrdenarPorProximidad = OrdenPorGeoProximidad;
        String ColumnaExtra[] = null;

        if(OrdenarPorProximidad)
        {
            if(ColumnaDetalleLatitud.isEmpty() || ColumnaDetalleLongitud.isEmpty())
                OrdenarPorProximidad = false;
            else
                ColumnaExtra = new String[]{ColumnaDetalleLatitud, ColumnaDetalleLongitud};
        }

        Tabla _TablaDatos = m_bixpeService.VariablesGlobales.DB.ObtenerValores(m_Tabla, m_Columna, Columna, ValorColumna, ColumnaExtra);
        CPosicion _posicion = m_bixpeService.VariablesGlobales.UltimaPosicion;

        // The column count is taken from the first row, so an empty result skips the loop and
        // leaves only the placeholder.
        if(_TablaDatos.Filas.size() > 0) {
            int II = 0;
            int Columnas = _TablaDatos.Filas.get(II).Columnas.size();
            for (II = 0; II < _TablaDatos.Filas.size(); II++) {
                String DistanciaString = "";

                if(OrdenarPorProximidad && _posicion != null) {
                    DistanciaString = "40000000";
                    try {
                        double _lat;
                        double _lon;

                        _lat = Double.parseDouble(_TablaDatos.Filas.get(II).Columnas.get(Columnas - 2).ValorString.replace(",", "."));
                        _lon = Double.parseDouble(_TablaDatos.Filas.get(II).Columnas.get(Columnas - 1).ValorString.replace(",", "."));

                        Location locationA = new Location("point A");

                        locationA.setLatitude(_posicion.Latitud);
                        locationA.setLongitude(_posicion.Longitud);

                        Location locationB = new Location("point B");

                        locationB.setLatitude(_lat);
                        locationB.setLongitude(_lon);

                        Float Resta = locationA.distanceTo(locationB);
                        // Asigna distancia
                        DistanciaString = String.valueOf(Resta.intValue());
                    }catch(Exception e) {}
                }

                m_lista.add(new CLista(String.valueOf(_TablaDatos.Filas.get(II).Columnas.get(0).ValorInt), "", "",
                        _TablaDatos.Filas.get(II).Columnas.get(1).ValorString, DistanciaString));
            }
        }

        if(OrdenarPorProximidad && _posicion != null)
        {
            Collections.sort(m_lista, new Comparator<CLista>(){
                public int compare(CLista T1_first, CLista T2_scnd){
                    int T1 = Integer.parseInt(T1_first.getExtra());
                    int T2 = Integer.parseInt(T2_scnd.getExtra());
                    if(T1 < T2)
                        return -1;
                    else if(T1 > T2)
                        return 1;
                    return 0;
                }
            });
        }

        ArrayAdapter<CLista> grdarrayAdapter = new ArrayAdapter<CLista>(context, android.R.layout.simple_spinner_item, m_lista);
        grdarrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_Combo.setAdapter(grdarrayAdapter);
        m_elementoSeleccionado = 0;
        m_Combo.setSelection(0);
    }

    // Regresa valor en json y encoded
    @Override
    public String toJSON()
    {
        String IdValor;
        String Valor;
        CLista item = (CLista) m_Combo.getSelectedItem();
        if(item != null)
        {
            IdValor = item.getId();
            Valor = item.toString();
        }
        else
        {
            IdValor = "";
            Valor = "";
        }
        // Texto and the shown value pass through Utiles.Encode, while Id, the item id and the
        // table name are inserted as they are; with no selected item both value fields are empty.
        return "{\"Campo\":{\"Tipo\":\"LISTA\",\"IdCampo\":\""+Id+"\",\"NombreCampo\":\""+ Utiles.Encode(Texto)+ "\",\"IdValor\":\""+IdValor+"\",\"Valor\":\""+ Utiles.Encode(Valor)+"\",\"Tabla\":\""+m_Tabla+"\",\"Formato\":\"COMBO\"}}";
    }
    // Regresa valor en crudo json pero sin codificar
    @Override
    public String toJSON_SinEncode()
    {
        String IdValor;
        String Valor;
        CLista item = (CLista) m_Combo.getSelectedItem();
        if(item != null)
        {
            IdValor = item.getId();
            Valor = item.toString();
        }
        else
        {
            IdValor = "";
            Valor = "";
        }
        // The same JSON as toJSON but every value is inserted unencoded.
        return "{\"Campo\":{\"Tipo\":\"LISTA\",\"IdCampo\":\""+Id+"\",\"NombreCampo\":\""+ Texto+ "\",\"IdValor\":\""+IdValor+"\",\"Valor\":\""+ Valor+"\",\"Tabla\":\""+m_Tabla+"\",\"Formato\":\"COMBO\"}}";
    }

    public void SetSeleccionado(String Id)
    {
        // The position is found by Utiles.ObtenerPosicion from an id and is applied to both the
        // field and the spinner, keeping them in step.
        m_elementoSeleccionado = Utiles.ObtenerPosicion(m_lista, Id);
        m_Combo.setSelection(m_elementoSeleccionado);
    }
    public void SetSeleccionadoPorValor(String Valor)
    {
        try {
            // Any exception from the lookup or the selection is ignored, leaving the earlier
            // selection.
            m_elementoSeleccionado = Utiles.ObtenerPosicionPorValor(m_lista, Valor);
            m_Combo.setSelection(m_elementoSeleccionado);
        }
        catch(Exception e) {}
    }

    public String ObtenerNombreTabla()
    {
        return m_Tabla;
    }

    @Override
    public void requestFocus()
    {
        m_Combo.requestFocus();
    }

    @Override
    public String[] ObtenerValoresEnString()
    {
        CLista item = (CLista) m_Combo.getSelectedItem();
        // Returns one element: the selected id, which is empty for the placeholder, or an empty
        // string when nothing is selected.
        return new String[] {item == null ? "" : item.getId()};
    }
    @Override
    public boolean EstaVacio()
    {
        CLista tempItem = ((CLista) m_Combo.getSelectedItem());
        // The placeholder's empty id counts as empty, just like having no selected item.
        return tempItem == null ? true : tempItem.getId().length() == 0;
    }

    @Override
    public void Limpiar()
    {
        if(!MantenerValorAlLimpiar) {
            // A standalone combo keeps its items and only returns to the placeholder; a detail
            // combo is emptied to the placeholder, since its items depend on the master selection.
            boolean ListaVacia = ListaMaestra == null ? true: false;
            ClearCombo(m_Combo.getContext(), ListaVacia);
        }
    }

    @Override
    public void Serialize()
    {
        // Stores the spinner position, not the id, in the form "Id=position#", e.g. "C1=3#".
        CadenaSerializacion = Id+"="+String.valueOf(m_Combo.getSelectedItemPosition())+"#";
    }
    @Override
    public void Deserialize()
    {
        String dpos = ObtenerValoresDeserializacion(CadenaSerializacion);
        if(dpos.length() > 0) {
            int Pos = 0;
            try {
                // The saved position is applied to the list loaded now; text that is not a number
                // is ignored and the selection stays as it was.
                Pos = Integer.valueOf(dpos);
                m_Combo.setSelection(Pos, false);
            }
            catch(Exception ex)
            {
            }
        }
    }
}
