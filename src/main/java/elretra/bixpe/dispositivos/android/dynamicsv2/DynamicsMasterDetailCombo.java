/*
 * Shows two linked spinners. The master list is loaded from m_TablaMaster, and each entry keeps a
 * link value as its extra. Picking a master reloads the detail list from m_TablaDetail, filtered
 * by that link value. GetView must run before toJSON, EstaVacio, Limpiar, requestFocus or the Set
 * methods, because they all use the spinners or lists it creates. The two selected entries are
 * written out as a pair of JSON objects, a master and a detail.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.LinkedList;

public class DynamicsMasterDetailCombo extends DynamicsBase {

    private BixpeService m_BixpeService;
    /**
     * Last master position seen; comparing against it stops a reselection of the same master from
     * reloading and resetting the detail list.
     */
    private int m_SeleccionadoMaster;
    private int m_SeleccionadoDetail;

    private String m_TablaMaster;
    private String m_ColumnaMaster;

    private String m_TablaDetail;
    private String m_ColumnaDetail;

    private String m_ColumnaEnlace;

    private String m_TextoDetail;
    public String IdDetail;

    /**
     * Position 0 of each list is always a "Sin selección" placeholder with an empty id.
     */
    LinkedList<CLista> m_listaMaster;
    LinkedList<CLista> m_listaDetail;

    Spinner m_ComboMaster;
    Spinner m_ComboDetail;



    public  DynamicsMasterDetailCombo(String pId, BixpeService pBixpeService,String pTablaMaster,String pColumnaMaster,String pColumnaEnlace,String pTablaDetail,String pColumnaDetail,String pTextoDetail)
    {
        super(pId);
        m_BixpeService=pBixpeService;

        m_TablaMaster=pTablaMaster;
        m_ColumnaMaster=pColumnaMaster;

        m_TablaDetail=pTablaDetail;
        m_ColumnaDetail=pColumnaDetail;

        m_ColumnaEnlace=pColumnaEnlace;

        m_TextoDetail=pTextoDetail;

    }



    private void CargarValoresMaster(final Context pContext)
    {
        m_listaMaster=new LinkedList<CLista>();
        // The placeholder comes first, so position 0 means no choice, and EstaVacio detects it by
        // its empty id.
        m_listaMaster.add(new CLista("","","","Sin selección",""));


        String [] columnaExtra=new String[1];
        columnaExtra[0]=m_ColumnaEnlace;

        // Each returned row is read as column 0 an integer id, column 1 the display text and
        // column 2 the requested link column.
        Tabla tablaFinal= m_BixpeService.VariablesGlobales.DB.ObtenerValores(m_TablaMaster,m_ColumnaMaster,"","",columnaExtra);

        for(int i=0;i<tablaFinal.Filas.size();i++)
        {
            // The row id becomes the entry id, and the link value is kept as extra for filtering
            // the detail list.
            m_listaMaster.add(new CLista(String.valueOf(tablaFinal.Filas.get(i).Columnas.get(0).ValorInt),"","",tablaFinal.Filas.get(i).Columnas.get(1).ValorString,tablaFinal.Filas.get(i).Columnas.get(2).ValorString));
        }

        ArrayAdapter<CLista> myAdapter = new ArrayAdapter<CLista>(pContext, android.R.layout.simple_spinner_item, m_listaMaster);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_ComboMaster.setAdapter(myAdapter);




    }

    private void CargarValoresDetails(final Context pContext,String pColumnaEnlace)
    {
        m_listaDetail=new LinkedList<CLista>();
        m_listaDetail.add(new CLista("","","","Sin selección",""));


        // An empty link value, as the placeholder master has, leaves only the detail placeholder,
        // without a query.
        if(!"".equals(pColumnaEnlace)) {
            // Loads the detail rows whose m_ColumnaEnlace equals the chosen master's link value.
            Tabla tablaFinal = m_BixpeService.VariablesGlobales.DB.ObtenerValores(m_TablaDetail, m_ColumnaDetail,m_ColumnaEnlace,pColumnaEnlace,null);

            for(int i=0;i<tablaFinal.Filas.size();i++)
            {
                m_listaDetail.add(new CLista(String.valueOf(tablaFinal.Filas.get(i).Columnas.get(0).ValorInt),tablaFinal.Filas.get(i).Columnas.get(2).ValorString,"",tablaFinal.Filas.get(i).Columnas.get(1).ValorString,""));
            }
        }

        ArrayAdapter<CLista> myAdapter = new ArrayAdapter<CLista>(pContext, android.R.layout.simple_spinner_item, m_listaDetail);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_ComboDetail.setAdapter(myAdapter);



    }


    @Override
    public View GetView(final Context pContext)
    {
        LinearLayout.LayoutParams parms= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        LinearLayout layoutPrincipal = new LinearLayout(pContext);
        layoutPrincipal.setOrientation(LinearLayout.VERTICAL);




        //////////////////////////////////////////////
        //COMBO MASTER
        //////////////////////////////////////////////

        LinearLayout layoutLinearFilas = new LinearLayout(pContext);
        layoutLinearFilas.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv = new TextView(pContext);
        tv.setTextSize(16);
        tv.setText(Texto);
        tv.setTextColor(pContext.getResources().getColor(R.color.color_principal));
        layoutLinearFilas.addView(tv);


        m_ComboMaster = new Spinner(pContext);
        m_ComboMaster.setTag(Id);


        // The list is filled before the listener is attached; when the listener first fires,
        // m_listaDetail is still null, so the detail list is loaded even for position 0.
        CargarValoresMaster(pContext);


        AdapterView.OnItemSelectedListener listenerMaster = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long id) {

                CLista laLista= (CLista)arg0.getItemAtPosition(position);

                // For example, if position 2 was recorded and 2 is picked again, the detail choice
                // stays; picking 3 reloads the detail list and resets it to the placeholder.
                if (m_listaDetail == null || position != m_SeleccionadoMaster)
                    CargarValoresDetails(pContext,laLista.getExtra());

                m_SeleccionadoMaster=position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };


        AdapterView.OnItemSelectedListener listenerDetail = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long id) {

                m_SeleccionadoDetail=position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };


        m_ComboMaster.setOnItemSelectedListener(listenerMaster);
        layoutLinearFilas.addView(m_ComboMaster,parms);

        //////////////////////////////////////////////
        //COMBO DETAIL
        //////////////////////////////////////////////

        LinearLayout layoutLinearFilasDetail = new LinearLayout(pContext);
        layoutLinearFilasDetail.setOrientation(LinearLayout.HORIZONTAL);

        TextView tvDetail = new TextView(pContext);
        tvDetail.setTextSize(16);
        tvDetail.setText(m_TextoDetail);
        tvDetail.setTextColor(pContext.getResources().getColor(R.color.color_principal));
        layoutLinearFilasDetail.addView(tvDetail);

        m_ComboDetail = new Spinner(pContext);
        m_ComboDetail.setOnItemSelectedListener(listenerDetail);

        // For example, Id "F7" gives the detail id "F7_DETAIL", which toJSON reuses as IdCampo.
        IdDetail=Id + "_" + "DETAIL";
        m_ComboDetail.setTag(IdDetail);

        layoutLinearFilasDetail.addView(m_ComboDetail,parms);

        layoutPrincipal.addView(layoutLinearFilas,parms);
        layoutPrincipal.addView(layoutLinearFilasDetail,parms);

        layoutPrincipal.setTag(this);

        return layoutPrincipal;
    }

    @Override
    public String toJSON()
    {
        CLista selectMaster=(CLista) m_ComboMaster.getSelectedItem();
        CLista selectDetail=(CLista) m_ComboDetail.getSelectedItem();

        // Two Campo objects are joined by a comma with no enclosing brackets. Ids, display values
        // and names go through Utiles.Encode, but the table names do not.
        String strSerialized="{\"Campo\":{\"Tipo\":\"LISTA_MASTER\",\"IdCampo\":\"" + Id + "\",\"NombreCampo\":\"" + Utiles.Encode(Texto) + "\",\"IdValor\":\"" + Utiles.Encode(selectMaster.getId()) + "\",\"Valor\":\"" + Utiles.Encode(selectMaster.toString()) + "\",\"Tabla\":\"" + m_TablaMaster + "\"}},{\"Campo\":{\"Tipo\":\"LISTA_DETAIL\",\"IdCampo\":\"" + IdDetail + "\",\"NombreCampo\":\"" + Utiles.Encode(String.valueOf(Texto + "_" + "DETAIL")) + "\",\"IdValor\":\"" + Utiles.Encode(selectDetail.getId()) + "\",\"Valor\":\"" + Utiles.Encode(selectDetail.toString()) + "\",\"Tabla\":\"" + m_TablaDetail + "\"}}";

        return(strSerialized);
    }

    @Override
    public String toJSON_SinEncode()
    {
        CLista selectMaster=(CLista) m_ComboMaster.getSelectedItem();
        CLista selectDetail=(CLista) m_ComboDetail.getSelectedItem();

        // Same output as toJSON, with every value written raw.
        String strSerialized="{\"Campo\":{\"Tipo\":\"LISTA_MASTER\",\"IdCampo\":\"" + Id + "\",\"NombreCampo\":\"" + Texto + "\",\"IdValor\":\"" + selectMaster.getId() + "\",\"Valor\":\"" + selectMaster.toString() + "\",\"Tabla\":\"" + m_TablaMaster + "\"}},{\"Campo\":{\"Tipo\":\"LISTA_DETAIL\",\"IdCampo\":\"" + IdDetail + "\",\"NombreCampo\":\"" + String.valueOf(Texto + "_" + "DETAIL") + "\",\"IdValor\":\"" + selectDetail.getId() + "\",\"Valor\":\"" + selectDetail.toString() + "\",\"Tabla\":\"" + m_TablaDetail + "\"}}";

        return(strSerialized);
    }

    @Override
    public String[] ObtenerValoresEnString()
    {
        // Holds the master id, then the detail id; a placeholder yields "".
        String[] retorno=new String[2];

        CLista selectMaster=(CLista) m_ComboMaster.getSelectedItem();
        CLista selectDetail=(CLista) m_ComboDetail.getSelectedItem();

        retorno[0]=selectMaster.getId();
        retorno[1]=selectDetail.getId();

        return(retorno);
    }


    @Override
    public boolean EstaVacio()
    {
        CLista itemMaster=(CLista) m_ComboMaster.getSelectedItem();
        CLista itemDetail=(CLista) m_ComboDetail.getSelectedItem();

        // Empty unless both spinners hold a real entry.
        boolean ret = (itemMaster.getId().length()==0);

        ret=ret || (itemDetail.getId().length()==0);

        return(ret);
    }


    public String ObtenerNombreCamposVacios()
    {
        return("");
    }

    @Override
    public void requestFocus()
    {
        m_ComboMaster.requestFocus();
    }

    @Override
    public void Limpiar()
    {
        // Returning the master to 0 changes its position, so its listener reloads the detail list
        // with only the placeholder.
        if(MantenerValorAlLimpiar==false) {
            m_ComboMaster.setSelection(0);
            m_ComboDetail.setSelection(0);
        }
    }



    /**
     * Finds the position with Utiles.ObtenerPosicion and records it before setSelection. The
     * listener then sees an unchanged position and skips its own reload. The detail list is loaded
     * directly for the chosen master's link value.
     */
    public void SetSeleccionadoMaster(String pId,Context pContext)
    {
        int index=0;

        index = Utiles.ObtenerPosicion(m_listaMaster,pId);

        m_SeleccionadoMaster=index;
        m_ComboMaster.setSelection(m_SeleccionadoMaster);

        CargarValoresDetails(pContext,m_listaMaster.get(m_SeleccionadoMaster).getExtra());
    }

    /**
     * Looks up the id in the current detail list, so it must follow SetSeleccionadoMaster to match
     * the master's rows.
     */
    public void SetSeleccionadoDetail(String pId)
    {
        int index=0;

        index = Utiles.ObtenerPosicion(m_listaDetail,pId);
        m_SeleccionadoDetail=index;
        m_ComboDetail.setSelection(m_SeleccionadoDetail);
    }

    @Override
    public void Serialize() {

    }

    @Override
    public void Deserialize() {

    }
}
