/*
 * Shows a legal conditions document in a WebView and reports the user's choice to the caller. The
 * "TipoCondicion" extra selects which of three documents loads (0, 1 or 2), and
 * "BotonesAceptarVisibles" decides whether the accept/reject row is shown. Reject returns
 * RESULT_OK with "result" set to "1", accept returns RESULT_OK with "2", and the back image button
 * finishes without setting a result. Views are bound first in onCreate because the listeners are
 * attached to those fields right after.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class TermsOfUseActivity extends Activity{


    ImageButton back_img_btn;
    Button not_accept_conditions_bt,accept_conditions_bt;
    Context mContext;
    /**
     * Choice code put in the "result" extra: "1" for reject, "2" for accept.
     */
    String result = "";
    /**
     * Read from the intent and applied in both onCreate and onResume; it defaults to showing the
     * buttons.
     */
    private boolean BotonesAceptarVisibles=true;
    /**
     * Document selector taken from the intent; it stays 0 when no extras arrive.
     */
    private int TipoCondicion=0;

    // Urls

    private static String m_ULR_condicionesContratarProducto= "https://www.legal-docs.example/legal/esp/Condicionesgenerales.html";
    private static String m_ULR_condicionesPrimerLogin= "https://www.legal-docs.example/legal/esp/Tratamientodedatospersonales.html";
    private static String m_ULR_condicionesDispositivo= "https://www.legal-docs.example/legal/esp/Tratamientodedatosdeusuarios.html";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        mContext=this;

        // Must run before the listeners below are attached, since it fills the button fields they
        // use.
        initializeViews();

        WebView w = (WebView) findViewById(R.id.tvCondiciones);

        LinearLayout LLBotonesCondiciones=(LinearLayout) findViewById(R.id.LL_Botones_Condiciones);

        try {
            //ARRAY DE PARAMETROS ENTRANTES
            Bundle b = getIntent().getExtras();
            // With no extras nothing is loaded, so the WebView stays empty and the buttons stay
            // visible.
            if(b!=null){

                TipoCondicion=b.getInt("TipoCondicion",0);

                // Values other than 0, 1 and 2 match no case and leave the WebView empty.
                switch (TipoCondicion)
                {
                    case 0:
                        try {
                            w.loadUrl(m_ULR_condicionesContratarProducto);
                        } catch (Exception e) {

                        }
                        break;
                    case 1:
                        try {
                            w.loadUrl(m_ULR_condicionesPrimerLogin);
                        } catch (Exception e) {

                        }
                        break;
                    case 2:
                        try {
                            w.loadUrl(m_ULR_condicionesDispositivo);
                        } catch (Exception e) {

                        }
                        break;
                }

                BotonesAceptarVisibles=b.getBoolean("BotonesAceptarVisibles",true);
            }

            not_accept_conditions_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        result = "1";
                        Intent i = new Intent();

                        i.putExtra("result",result);
                        setResult(RESULT_OK,i);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            accept_conditions_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        result = "2";
                        Intent i = new Intent();

                        i.putExtra("result",result);
                        setResult(RESULT_OK,i);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Finishing without setResult leaves the caller's result at the platform default,
            // RESULT_CANCELED.
            back_img_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // onResume runs after onCreate and applies the same flag again.
        if (BotonesAceptarVisibles==false)
        {
            LLBotonesCondiciones.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        LinearLayout LLBotonesCondiciones=(LinearLayout) findViewById(R.id.LL_Botones_Condiciones);

        // Reapplies the flag on every resume, restoring VISIBLE when it is true.
        if (BotonesAceptarVisibles==false)
        {
            LLBotonesCondiciones.setVisibility(View.GONE);
        }else{
            LLBotonesCondiciones.setVisibility(View.VISIBLE);
        }
    }

    public void initializeViews(){
        try {
            not_accept_conditions_bt = (Button)findViewById(R.id.not_accept_conditions_bt);
            accept_conditions_bt = (Button)findViewById(R.id.accept_conditions_bt);
            back_img_btn = (ImageButton)findViewById(R.id.back_img_btn);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Back press finishes the activity without a "result" extra, unlike the accept and reject
     * buttons.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
    }
}
