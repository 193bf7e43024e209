/*
 * Shows a label whose text can be replaced by, or extended with, a column value from a linked
 * record. GetView saves the current text, loads the record by id, builds the TextView and rewrites
 * Texto. Limpiar restores the saved text only in the combined mode. toJSON escapes the text, and
 * EstaVacio never reports empty.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class DynamicsLabel extends DynamicsBase {

    private BixpeService m_BixpeService;

    public  boolean MostarLabelyCampoEnlazado;
    public String CampoEnlazado;

    private String ValorTextoOriginal;


    public  DynamicsLabel(String p_Id,BixpeService pBixpeService)
    {
        super(p_Id);
        m_BixpeService=pBixpeService;
        MostarLabelyCampoEnlazado=false;
    }

    /**
     * Searches the column definitions one by one for the name and reads that column from the first
     * row. It returns "" when the table is null or no column matches; for example, columns [Id,
     * Nombre] and "Nombre" give index 1.
     */
    private String ObtenerValor(Tabla pTabla, String pNombreCampoEnlazado)
    {
        String campoEnlazado="";

        int indice=0;
        boolean encontrado=false;
        while((pTabla!=null) && (encontrado==false) && (indice<pTabla.DefinicionColumnas.size()))
        {
            encontrado=pTabla.DefinicionColumnas.get(indice).Nombre.equals(pNombreCampoEnlazado);
            if(encontrado==false)
                indice++;
        }

        if(encontrado==true)
            campoEnlazado=pTabla.Filas.get(0).Columnas.get(indice).ValorString;

        return campoEnlazado;


    }

    public View GetView(int pId,Plantilla pPlantilla,Context pContext) {
        Tabla RegistroEnlazado=null;


        // Each call saves the Texto that is current at that moment, so Limpiar restores the text
        // as it stood when GetView last ran.
        ValorTextoOriginal=Texto;

        // An id of 0 means no record: RegistroEnlazado stays null, and the linked value comes back
        // as "".
        if(pId!=0)
            RegistroEnlazado =  m_BixpeService.VariablesGlobales.DB.ObtenerRegistroPorId(pPlantilla.TablaLinked, pId);


        TextView tv = new TextView(pContext);
        tv.setTag(Id);

        // For example, Texto "Cliente" with the linked value "C-12" becomes "Cliente: C-12" in the
        // combined mode, and just "C-12" otherwise.
        if(CampoEnlazado.length()>0) {
            if(MostarLabelyCampoEnlazado==true)
                Texto = Texto + ": " + ObtenerValor(RegistroEnlazado, CampoEnlazado);
            else
                Texto = ObtenerValor(RegistroEnlazado, CampoEnlazado);
        }

        tv.setText(Texto);
        tv.setTextSize(16);
        tv.setTextColor(ContextCompat.getColor(pContext.getApplicationContext(),R.color.color_principal));
        // This replaces the Id tag set above, so the view's final tag is this object.
        tv.setTag(this);


        return tv;
    }


    @Override
    public void Limpiar()
    {
        // In the replace-only mode Texto keeps the linked value after a clear.
        if(CampoEnlazado.length()>0 && MostarLabelyCampoEnlazado==true) {
            Texto = ValorTextoOriginal;
        }
    }

    @Override
    public String toJSON()
    {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; a"b becomes a\"b.
        String textoSinQuotes= Texto.replace("\\","\\\\").replace("\"","\\\"");
        // NombreCampo goes through Utiles.Encode, while Valor is only escaped.
        return "{\"Campo\":{\"Tipo\":\"LABEL\",\"IdCampo\":\"" + Id + "\",\"NombreCampo\":\"" + Utiles.Encode(Texto) + "\",\"Valor\":\"" + textoSinQuotes + "\"}}";
    }

    @Override
    public String toJSON_SinEncode()
    {
        String textoSinQuotes= Texto.replace("\\","\\\\").replace("\"","\\\"");
        return "{\"Campo\":{\"Tipo\":\"LABEL\",\"IdCampo\":\"" + Id + "\",\"NombreCampo\":\"" + textoSinQuotes + "\",\"Valor\":\"" + textoSinQuotes + "\"}}";
    }
    @Override
    public boolean EstaVacio()
    {
        // A label never counts as empty, so it cannot fail a required-field check.
        return(false);
    }

    @Override
    public String[] ObtenerValoresEnString() {return null;}


    public String toXML()
    {
        return "";
    }




}
