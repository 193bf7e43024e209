/*
 * Holds one geographic position for a form field and reports it as JSON. ObtenerPosicion stores
 * the activity and starts an asynchronous reader with this object as its callback. The reader's
 * callbacks then store the coordinates and the fixed flag, switch the form's GPS icon and show a
 * toast. ObtenerPosicion must run before any callback, since each callback casts and uses
 * m_Activity.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class DynamicsGPSCapture extends DynamicsBase implements ICallbackObtenerPosicion  {
    double m_Latitud,m_Longitud;
    /**
     * Set to true only when BusquedaFinalizada receives a fixed coordinate; EstaVacio reads it, so
     * any other outcome leaves the field empty.
     */
    boolean m_posicionObtenida;
    Activity m_Activity;
    BixpeService m_BixpeService;

    public DynamicsGPSCapture(String pID,BixpeService pBixpeService)
    {
        super(pID);
        m_BixpeService=pBixpeService;

    }

    public void ObtenerPosicion(Activity pActivity)
    {
        // Stored before the reader starts so that every later callback can reach the form.
        m_Activity=pActivity;
        new LectorGPSAsincrono(this).execute(m_BixpeService);
    }

    @Override
    public void Serialize() {

    }

    @Override
    public void Deserialize() {

    }


    @Override
    public String toJSON()
    {
        // Emits a key/value fragment rather than a whole object, with the numbers quoted as
        // strings; for example 40.5 and -3.7 give "Latitud":"40.5","Longitud":"-3.7".
        return "\"PosicionesGeograficas\":[{\"Latitud\":\"" + String.valueOf(m_Latitud) + "\",\"Longitud\":\"" + String.valueOf(m_Longitud) + "\"}]";
    }

    @Override
    public String toJSON_SinEncode()
    {
        return toJSON();
    }


    @Override
    public String[] ObtenerValoresEnString() {return new String[3];}


    @Override
    public void Limpiar()
    {
        // When MantenerValorAlLimpiar is set, the last position survives a clear.
        if(!MantenerValorAlLimpiar)
            try {
            m_posicionObtenida=false;
            m_Latitud=0;
            m_Longitud=0;
        } catch (Exception ex) {
            Log.e("BixpeDyns","DynamicsGPSCapture LimpiarForzado: " + ex.getMessage());
        }
    }

    /**
     * Resets the position even when MantenerValorAlLimpiar is set.
     */
    public void LimpiarForzado()
    {
        try {
            m_posicionObtenida = false;
            m_Latitud = 0;
            m_Longitud = 0;
        }
        catch (Exception ex)
        {
            Log.e("BixpeDyns","DynamicsGPSCapture LimpiarForzado: " + ex.getMessage());
        }
    }

    @Override
    public boolean EstaVacio()
    {
        return(m_posicionObtenida==false);
    }


    private void MostrarMensaje(final int pIdText){
        final Context context = m_Activity.getApplicationContext();
        // Posting through runOnUiThread lets a callback on any thread show the toast.
        m_Activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(context, context.getResources().getString(pIdText), Toast.LENGTH_LONG);
                toast.show();
            }
        });

    }





    /**
     * In this class the icon goes to state 1 when a search starts, 2 on a fix, and 3 on
     * cancellation or failure.
     */
    @Override
    public void ComenzandoBusqueda() {

        ((FFormulario)m_Activity).CambiaIconoGPS(1);
    }

    @Override
    public void ProgresoBusqueda() {

    }

    @Override
    public void BusquedaCancelada() {
        // Zeroing here makes toJSON report 0,0 after a cancelled search.
        m_Latitud=0;
        m_Longitud=0;
        m_posicionObtenida=false;

        ((FFormulario)m_Activity).CambiaIconoGPS(3);

        MostrarMensaje(R.string.NoSeHaObtenenidoPosicion);
    }


    @Override
    public void BusquedaFinalizada(CCoordenada pCoordenada) {
        // The coordinates are kept even without a fix, so toJSON returns them while EstaVacio
        // still reports empty.
        m_Latitud=pCoordenada.Latitud;
        m_Longitud=pCoordenada.Longitud;

        if(pCoordenada.Fijada==true) {
            m_posicionObtenida = true;
            ((FFormulario) m_Activity).CambiaIconoGPS(2);
        }
        else {
            m_posicionObtenida = false;
            ((FFormulario)m_Activity).CambiaIconoGPS(3);
        }

        MostrarMensaje(pCoordenada.Fijada ? R.string.PosicionObtenida : R.string.NoSeHaObtenenidoPosicion);
    }







}
