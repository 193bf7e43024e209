/*
 * Provides a form control that starts a ZXing barcode scan from a button and keeps the scanned
 * text in Valor. GetView builds a label, the scan button and two result labels; the host must then
 * pass the scan result to onActivityResult, which fills those labels, stores Valor and copies it
 * into a linked edit, combo or autocomplete control when one is set. With a label starting "#CR#",
 * the scan is limited to PDF_417 and the raw characters go through parse before being stored.
 * Valor then feeds the JSON output, the serialization string and the emptiness check.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Arrays;
import java.util.List;

public class DynamicsCodigoBarras extends DynamicsBase{

    /**
     * XOR key table for parse; its 17 entries are applied in turn to the input bytes and then
     * repeat.
     */
    private static byte[] keysArray = new byte[]{(byte) 0x27, (byte) 0x30, (byte) 0x04, (byte) 0xA0, (byte) 0x00, (byte) 0x0F, (byte) 0x93, (byte) 0x12, (byte) 0xA0,
            (byte) 0xD1, (byte) 0x33, (byte) 0xE0, (byte) 0x03, (byte) 0xD0, (byte) 0x00, (byte) 0xDF, (byte) 0x00};
    private Button scanBtn;
    private TextView formatTxt,contentTxt;
    /**
     * Holds "scan..." while a scan is pending and "" after a cancelled or empty result.
     */
    String Valor = "";
    String CampoAsociado;
    /**
     * Label text with any "#CR#" prefix removed, while super.Texto keeps the full text.
     */
    String Texto;
    Button Boton;
    DynamicsBase ControlAsociado;
    private boolean CedulaCostaRica;


    /*  Decodes the scanned ID card data with the key table and rebuilds it
     *  as line-separated fields, with both dates written as DD-MM-YYYY.
     */
    public static String parse(byte[] bytes) {
        String Dato1,Dato2,Dato3,Dato4,Dato5;
        int currentKey = 0;
        String data = "";

        for(int i = 0;i<bytes.length;i++){
            // Wraps the key index after 17, so byte 17 uses key 0 again and byte 20 uses key 3.
            currentKey = (currentKey == 17)? 0 : currentKey;
            char k = (char) keysArray[currentKey];

            char c =  (char)(k ^ (char)bytes[i]);
            String s = (char)c+"";

            // Only single letters and digits are kept. Any other decoded char becomes a space,
            // unless the raw byte is 0b110001, in which case nothing is added, so the output can
            // be shorter than the input.
            if(s.matches("[a-zA-Z0-9]"))
                data +=(char)c;
            else{
                if(bytes[i] == 0b110001)
                    data +="";
                else
                    data +=" ";
            }

            currentKey++;
        }

        // The slices below need at least 108 decoded characters. On a shorter string the exception
        // is caught and the filtered string is returned without the line layout.
        try {
            Dato1 = data.substring(0, 9).trim() + System.getProperty("line.separator");
            Dato1 += (data.substring(61, 91)).trim() + System.getProperty("line.separator");
            Dato2 = data.substring(9, 35).trim() + System.getProperty("line.separator");
            Dato3 = data.substring(35, 61).trim() + System.getProperty("line.separator");
            Dato4 = data.charAt(91) + System.getProperty("line.separator");
            // The eight characters at 92..99 are read as YYYYMMDD and written as DD-MM-YYYY, so
            // 19850312 becomes 12-03-1985. The line after this one does the same for 100..107.
            Dato5 = data.substring(98, 100) + "-" + data.substring(96, 98) + "-" + data.substring(92, 96)  + System.getProperty("line.separator");
            Dato5 += data.substring(106, 108) + "-" + data.substring(104, 106) + "-"+ data.substring(100, 104) + System.getProperty("line.separator");
            data = Dato1 + Dato2 + Dato3 + Dato4 + Dato5;
        }catch (Exception ex){
        }

        return  data;
    }

    public DynamicsCodigoBarras(String id,String campoAsociado,String texto) {
        super(id);
        CampoAsociado = campoAsociado;
        Texto = texto;
        super.Texto = texto;
        ControlAsociado = null;
        CedulaCostaRica = false;
        // The prefix check ignores case, so "#cr#" also switches to the PDF_417 mode.
        if(texto != null && !texto.isEmpty() && texto.toUpperCase().startsWith("#CR#")){
            CedulaCostaRica = true;
            Texto = texto.substring(4);
        }
    }

    private void ActualizarControlAsociado()
    {
        // CampoAsociado must not be null here, since isEmpty is called on it first.
        if (!CampoAsociado.isEmpty() && ControlAsociado != null)
        {
            if (ControlAsociado instanceof DynamicsEdit)
                ((DynamicsEdit)ControlAsociado).m_Edit.setText(Valor);
            else if (ControlAsociado instanceof DynamicsCombo)
                ((DynamicsCombo)ControlAsociado).SetSeleccionadoPorValor(Valor);
            else if (ControlAsociado instanceof DynamicsAutoComplete)
                ((DynamicsAutoComplete)ControlAsociado).m_Autocomplete.setText(Valor);
        }
    }

    @Override
    public View GetView(final Context context){

        final LinearLayout ln = new LinearLayout(context);
        ln.setOrientation(LinearLayout.VERTICAL);
        LinearLayout linearlayout = new LinearLayout(context);
        linearlayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(context);
        textView.setText(Texto);
        textView.setTextSize(18);
        textView.setTextColor(context.getResources().getColor(R.color.color_principal));
        linearlayout.addView(textView);
        scanBtn = new Button(context);
        scanBtn.setText(R.string.Escanear);
        scanBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_barcode, 0, 0, 0);
        // The cast requires the context passed to GetView to be an Activity.
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Valor = "scan...";
                if(CedulaCostaRica) {
                    // Splitting gives a one-element list, so the scanner accepts only PDF_417
                    // codes.
                    List<String> formatoAUsar = Arrays.asList("PDF_417".split(","));
                    new IntentIntegrator((Activity) context).initiateScan(formatoAUsar);
                }
                else
                    new IntentIntegrator((Activity) context).initiateScan();

            }
        });
        linearlayout.addView(scanBtn,buttonsLayout);

        formatTxt = new TextView(context);

        contentTxt =  new TextView(context);
        ln.addView(formatTxt);
        ln.addView(contentTxt);

        linearlayout.addView(ln);
        // The tag lets code holding the returned view get back to this control.
        linearlayout.setTag(this);
        return linearlayout;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(result!=null && result.getContents()!=null){
            String contents = result.getContents();
            String format = result.getFormatName();
            // Relies on GetView having created formatTxt and contentTxt before any result arrives.
            formatTxt.setText(format);
            Log.e("************* Content", contents);
            Log.e("************* Format", format);
            if(CedulaCostaRica){
                int n = contents.length();
                byte[] d = new byte[n];
                for (int i = 0; i < n; i++)
                    d[i] = (byte) contents.codePointAt(i);
                Valor = parse(d);
                // When a linked control exists, the decoded text is shown only there, not in
                // contentTxt.
                if (CampoAsociado.isEmpty() || ControlAsociado == null)
                    contentTxt.setText(Valor);
            } else {
                contentTxt.setText(contents);
                Valor = contents;
            }

            ActualizarControlAsociado();
        } else {
            // A cancelled scan or one with no contents clears the pending "scan..." value.
            Valor = "";
        }
    }

    @Override
    public String toJSON() {
        String JSON = "{\"Campo\":{\"Tipo\":\"CODIGOBARRAS\""
                + ",\"IdCampo\":\"" + Id + "\",\"NombreCampo\":\"" + Utiles.Encode("Código de barras")
                + "\",\"MostrarEnCampo\":\"" + Utiles.Encode(CampoAsociado) + "\",\"Valor\":\"" + Utiles.Encode(Valor) + "\"}}";
        return JSON;
    }

    @Override
    public String toJSON_SinEncode()
    {
        // Same layout as toJSON, but the values go in without Utiles.Encode.
        String JSON = "{\"Campo\":{\"Tipo\":\"CODIGOBARRAS\""
                + ",\"IdCampo\":\"" + Id + "\",\"NombreCampo\":\"" + "Código de barras"
                + "\",\"MostrarEnCampo\":\"" + CampoAsociado + "\",\"Valor\":\"" + Valor + "\"}}";
        return JSON;
    }

    @Override
    public void Limpiar() {
        if(!MantenerValorAlLimpiar){
            // The catch covers the case where GetView has not run yet and the result labels are
            // still null.
            try {
                Valor = "";
                Texto = "";
                formatTxt.setText("");
                contentTxt.setText("");
            } catch (Exception ex){
                Log.e("DcodBarras","Error al limpiar cod barras "+ ex.getMessage());
            }
        }
    }

    @Override
    public void requestFocus() {

    }

    @Override
    public boolean EstaVacio() {
        // While a scan is pending, Valor is "scan...", so the control counts as not empty.
        return Valor.length() == 0;
    }

    @Override
    public String[] ObtenerValoresEnString() {
        return new String[]{Valor};
    }

    @Override
    public void Serialize() {
        // Produces "Id=Valor#", the form that Deserialize reads back through
        // ObtenerValoresDeserializacion.
        CadenaSerializacion = Id + "=" + Valor + "#";
    }

    @Override
    public void Deserialize() {
        Valor = ObtenerValoresDeserializacion(CadenaSerializacion);
    }

    public void SetValor(String valor) { Valor = valor; }

}
