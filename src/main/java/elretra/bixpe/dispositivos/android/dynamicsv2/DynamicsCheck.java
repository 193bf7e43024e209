/*
 * Checkbox field with its label beside it, whose state goes out as "TRUE"/"FALSE" in JSON and as
 * "1"/"0" in the serialization string, and which never counts as empty. GetView must run before
 * the other methods, since it creates the CheckBox they read and write.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DynamicsCheck extends DynamicsBase {

    CheckBox m_CheckBox;

    public DynamicsCheck(String Id) {
        super(Id);
    }

    /**
     * Both the checkbox and the label use the same margin and centred layout params.
     */
    public View GetView(Context context) {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_layout.setMargins(10,10,10,10); params_layout.gravity = Gravity.CENTER;

        m_CheckBox = new CheckBox(context);
        m_CheckBox.setSingleLine(false);
        m_CheckBox.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(m_CheckBox,params_layout);

        TextView textView = new TextView(context);
        textView.setTextSize(16);
        textView.setSingleLine(false);
        textView.setGravity(Gravity.TOP);
        textView.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
        textView.setText(Texto);
        textView.setPadding(5,5,5,10);
        textView.setTextColor(context.getResources().getColor(R.color.color_principal));
        layout.addView(textView,params_layout);
        layout.setTag(this);


        return layout;
    }

    /**
     * Passes the label through Utiles.Encode; toJSON_SinEncode builds the same text with the label
     * raw.
     */
    @Override
    public String toJSON() {
        String val = "FALSE";
        if(m_CheckBox.isChecked()) {
            val="TRUE";
        }
        return "{\"Campo\":{\"Tipo\":\"CHECK\",\"IdCampo\":\""+this.Id+"\",\"NombreCampo\":\""+Utiles.Encode(this.Texto)+"\",\"Valor\":\""+ val +"\"}}";
    }

    @Override
    public String toJSON_SinEncode() {
        String val = "FALSE";
        if(m_CheckBox.isChecked()) {
            val="TRUE";
        }
        return "{\"Campo\":{\"Tipo\":\"CHECK\",\"IdCampo\":\""+this.Id+"\",\"NombreCampo\":\""+this.Texto+"\",\"Valor\":\""+ val +"\"}}";
    }

    @Override
    public void requestFocus() {
        m_CheckBox.requestFocus();
    }

    /**
     * Any case of "true" checks the box, and every other string unchecks it.
     */
    public void SetValor(String valor){
        if(valor.equalsIgnoreCase("true")){
            m_CheckBox.setChecked(true);
        }else{
            m_CheckBox.setChecked(false);
        }
    }

    @Override
    public void Limpiar() {
        // With MantenerValorAlLimpiar set, the current state is kept.
        if(!this.MantenerValorAlLimpiar)
        m_CheckBox.setChecked(false);
    }

    @Override
    public void Serialize() {
        String valor_serializacion = "0";
        if(m_CheckBox.isChecked()){
            valor_serializacion = "1";
        }
        // For Id "3" with the box checked this gives "3=1#".
        this.CadenaSerializacion = this.Id + "=" + valor_serializacion + "#";
    }

    @Override
    public void Deserialize() {
        String valor = ObtenerValoresDeserializacion(CadenaSerializacion);
       // An empty value, meaning the Id was not found, leaves the box as it is; otherwise only "1"
       // checks it.
       if(valor.length()>0){
           try {
               if(valor.equals("1")){
                   m_CheckBox.setChecked(true);
               }else{
                   m_CheckBox.setChecked(false);
               }
           }catch (Exception e){}
       }
    }

    @Override
    public boolean EstaVacio() {
            return false;// Los check se renderizan por defecto en "false" por lo tanto no pueden estar vacíos
    }



    @Override
    public String [] ObtenerValoresEnString(){
        // Returns a one-element array whose element is left null.
        String[] arr = new String[1];
        return arr;
    }
}
