/*
 * Base of the dynamic form fields, holding label, id, flags and serialization string, with neutral
 * defaults that subclasses override, including a bare View tagged with the field.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.view.View;

public class DynamicsBase {

    public String Texto;
    public String Id;
    public String Tipo;
    public boolean Obligatorio;
    public boolean MantenerValorAlLimpiar;
    protected String CadenaSerializacion;


    public DynamicsBase(String id){
        Id=id;
        Obligatorio=false;
        MantenerValorAlLimpiar=false;
    }
    public View GetView(Context context){

        View view = new View(context);
        view.setTag(this);

        return view;
    }

    public String toJSON(){return "";}
    public String toJSON_SinEncode(){return "";}
    public boolean EstaVacio(){return false;}
    public String ObtenerNombre(){return Texto;}
    public String [] ObtenerValoresEnString(){return null;}
    public void Limpiar() {}
    public void Serialize(){}
    public void Deserialize(){}

    /**
     * Extracts this field's value from an "Id=value#" string: with Id "7" and "7=abc#", it skips
     * past "7=" and cuts at the next "#", giving "abc"; null input or a missing Id gives "".
     */
    protected String ObtenerValoresDeserializacion(String valores){

        String datoSeteado="";
        if(valores!=null) {
            int i = valores.indexOf(this.Id);
            if (i >= 0) {
                String valor = valores.substring(i + this.Id.length() + 1);
                datoSeteado = valor.substring(0, valor.indexOf("#"));
            }
        }
        return datoSeteado;


    }

    public void requestFocus(){}
}
