package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Representa la respuesta de Bixpe a las peticiones desde el celular.
 */
public class BixpeResponse {

  public String Operacion;
  public boolean Resultado;
  public String Error;
  public String Texto;
  public CComandoRemoto ComandoRemoto;

  /**
   * Lee y analiza la respuesta JSON entregada por el servidor.
   *
   * @param vResponse Respuesta Http entregada por el servidor de Bixpe.
   */
  public BixpeResponse(final HttpResponse vResponse) {
    // Any failure (I/O, bad JSON, missing key) is only logged; fields set before it keep their
    // values, and the rest stay null or false.
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(vResponse.getEntity().getContent(), "UTF-8"),
          8);
      final StringBuilder strBuilder = new StringBuilder();
      String linea;

      while ((linea = reader.readLine()) != null) {
        strBuilder.append(linea + "\n");
      }
      reader.close();

      JSONObject jsObj = new JSONObject(strBuilder.toString());

      //Cargar todo...
      Operacion = jsObj.getString("Operacion");
      // Only text equal to "true", ignoring case, counts as success; anything else is false.
      Resultado = jsObj.getString("Resultado").equalsIgnoreCase("TRUE");
      Error = jsObj.getString("Error");
      Texto = jsObj.getString("Texto");

      //Tiene comando
      if (!jsObj.isNull("Comando")) {
        final JSONObject jsObjCmd = jsObj.getJSONObject("Comando");
        ComandoRemoto = new CComandoRemoto();

        ComandoRemoto.Id = jsObjCmd.getInt("Id");
        ComandoRemoto.Texto = jsObjCmd.getString("Texto");
      }
    } catch (Exception e) {
      Log.i("BixpeResponse", "Excepcion: " + e.getMessage());
    }
  }
}
