/*
 * Timer task that, unless the app is closing, flushes pending information through the global TCP
 * client using the global service's application context.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import java.util.TimerTask;

// Tarea que envia la informacion pendiente
class TareaEnvio extends TimerTask {

    public TareaEnvio() {

    }

    @Override
    public void run() {

        if(!Utiles.CerrandoAplicacion()) {

            Utiles.GrabarLog("Ejecutando tarea envio");

            CVariablesGlobales VariablesGlobales=CVariablesGlobales.getInstance();

            VariablesGlobales.ClienteTCP.EnviarInformacion(VariablesGlobales.BService.getApplicationContext());
        }
    }
}
