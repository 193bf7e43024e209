/*
 * Holds the device's latest GPS and network-location test results plus battery and signal levels,
 * and turns them into a JSON status message. Other code sets the public fields directly. Enviar
 * builds the text, logs it and sends it as one line through the service's TCP client.
 * FormarCadenaEnvio builds the same text and only returns it. Both methods read the service's
 * configuration, so the service passed to the constructor must have m_Configuracion set before
 * either is called.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.os.Build;

public class Estado
{
	/**
	 * GPSTesteado gates the other two GPS flags: while it is false, the message reports "No
	 * testeado" with an empty coverage, whatever GPSActivado and GPSFijado hold.
	 */
	public boolean GPSTesteado = false;
	public boolean GPSActivado = false;
	public boolean GPSFijado = false;
	
	/**
	 * NetworkTesteado gates NetworkActivado and NetworkFijado in the same way for the network
	 * block.
	 */
	public boolean NetworkTesteado = false;
	public boolean ModoLocalizacionActivado = false;
	public boolean NetworkActivado = false;
	public boolean NetworkFijado = false;
	
	/**
	 * Both levels go out as quoted strings, so a battery level of 57 is sent as "57", not as a
	 * JSON number.
	 */
	public int NivelBateria = 0;
	public int NivelGSM = 0;
		
	private BixpeService m_bixpeService;
	    
    public Estado(BixpeService bixpeService)
    {
    	m_bixpeService = bixpeService;
    }
    
    /**
     * Returns whatever the TCP client's EnviarLinea returns for the single line it sends.
     */
    public int Enviar(String SessionId)
    {
    	String Gps="";
    	String GpsC="";
    	String Nw="";
    	String NwC="";
    	String cadena;
    	String Versionos = "";
    	String modelo = "";
    	String localizacion = "";
    	
    	// Example: tested, enabled, no fix gives Inicializado "SI" and Cobertura "NO".
    	if(GPSTesteado==true)
    	{
    		Gps=(GPSActivado==true)?"SI":"NO";
    		GpsC=(GPSFijado==true)?"SI":"NO";
    	}
    	else
    	{
    		Gps="No testeado";
    		GpsC="";
    	}
    	if(NetworkTesteado==true)
    	{
    		NwC=(NetworkFijado==true)?"SI":"NO";
    		Nw=(NetworkActivado==true)?"SI":"NO";
    	}
    	else
    	{
    		Nw="No testeado";
    		NwC="";
    	}
    			
    	localizacion = (m_bixpeService.m_Configuracion.LocalizarDispositivo==true)?"SI":"NO";    			
    	    	
    	// If either call throws, the value not yet set stays empty and the message is still built,
    	// with an empty VersionOS or Modelo.
    	try
    	{
	    	Versionos = String.valueOf(Build.VERSION.SDK_INT);
	    	modelo = Utiles.getDeviceName();
    	}
    	catch (Exception ex)
    	{
    		
    	}
    	
    	// The common header from ObtenerCabeceraJSON is followed by a comma and the DatosEstado
    	// object, and ObtenerFinRootJSON closes the root. Every value is quoted, and ExtraInfo is
    	// always empty.
    	cadena = (Utiles.ObtenerCabeceraJSON(Constantes.OPERACION_ESTADO, SessionId, false) + ",") +
    			"\"DatosEstado\":{" + 
    			"\"Producto\":\"" + CVariablesGlobales.NOMBRE_PRODUCTO + "\"," + 
    			"\"VersionSoftware\":\"" + CVariablesGlobales.VERSION + "\"," + 
    			"\"Dispositivo\":{\"OS\":\"android\"," + 
    			"\"VersionOS\":\"" + Versionos + "\"," +    			
    			"\"Modelo\":\"" + modelo + "\"," + 
    			"\"ExtraInfo\":\"\"}," +
    			"\"Fecha\":\"" + Utiles.ObtenerFechaGMTEnCadena() + "\"," +
    			"\"NivelBateria\":\"" + String.valueOf(NivelBateria) + "\"," +
    			"\"GPS\":{\"Inicializado\":\"" + Gps + "\",\"Cobertura\":\"" + GpsC + "\"}," +
    			"\"Network\":{\"Inicializado\":\"" + Nw + "\",\"Cobertura\":\"" + NwC + "\"}," +
    			"\"NivelCobertura\":\"" + String.valueOf(NivelGSM) + "\"," +
    			"\"LocalizacionActivada\":\"" + localizacion + "\"}" +
    			Utiles.ObtenerFinRootJSON();
    	
    	Utiles.GrabarLog("Estado enviado: " + cadena);
    	
    	return m_bixpeService.VariablesGlobales.ClienteTCP.EnviarLinea(cadena);
    }
    
    /**
     * Builds exactly the same text as Enviar but neither logs nor sends it, for callers that
     * deliver the message themselves.
     */
    public String FormarCadenaEnvio(String SessionId)
    {	
    	String Gps="";
    	String GpsC="";
    	String Nw="";
    	String NwC="";
    	String cadena;
    	String Versionos = "";
    	String modelo = "";
    	String localizacion = "";    	
    	
    	if(GPSTesteado==true)
    	{
    		Gps=(GPSActivado==true)?"SI":"NO";
    		GpsC=(GPSFijado==true)?"SI":"NO";
    	}
    	else
    	{
    		Gps="No testeado";
    		GpsC="";
    	}
    	if(NetworkTesteado==true)
    	{
    		NwC=(NetworkFijado==true)?"SI":"NO";
    		Nw=(NetworkActivado==true)?"SI":"NO";
    	}
    	else
    	{
    		Nw="No testeado";
    		NwC="";
    	}
    	localizacion = (m_bixpeService.m_Configuracion.LocalizarDispositivo==true)?"SI":"NO";
    	
    	try
    	{
	    	Versionos = String.valueOf(Build.VERSION.SDK_INT);
	    	modelo = Utiles.getDeviceName();
    	}
    	catch (Exception ex)
    	{
    		
    	}
    	
    	cadena = (Utiles.ObtenerCabeceraJSON(Constantes.OPERACION_ESTADO, SessionId, false) + ",") +
    			"\"DatosEstado\":{" + 
    			"\"Producto\":\"" + CVariablesGlobales.NOMBRE_PRODUCTO + "\"," + 
    			"\"VersionSoftware\":\"" + CVariablesGlobales.VERSION + "\"," + 
    			"\"Dispositivo\":{\"OS\":\"android\"," + 
    			"\"VersionOS\":\"" + Versionos + "\"," + 
    			"\"Modelo\":\"" + modelo + "\"," + 
    			"\"ExtraInfo\":\"\"}," +
    			"\"Fecha\":\"" + Utiles.ObtenerFechaGMTEnCadena() + "\"," +
    			"\"NivelBateria\":\"" + String.valueOf(NivelBateria) + "\"," +
    			"\"GPS\":{\"Inicializado\":\"" + Gps + "\",\"Cobertura\":\"" + GpsC + "\"}," +
    			"\"Network\":{\"Inicializado\":\"" + Nw + "\",\"Cobertura\":\"" + NwC + "\"}," +
    			"\"NivelCobertura\":\"" + String.valueOf(NivelGSM) + "\"," +
    			"\"LocalizacionActivada\":\"" + localizacion + "\"}" +
    			Utiles.ObtenerFinRootJSON();
    	
    	return cadena;
    }    
}
