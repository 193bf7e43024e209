package elretra.bixpe.dispositivos.android.dynamicsv2;

////////////////////////////////////////////////////////////////////////
// Constantes de la aplicación: resultados de las operaciones con el
// servidor, tipos de mensaje, nombres de operación y tiempos.
////////////////////////////////////////////////////////////////////////
public class Constantes
{
	// *** Resultados
	public static final int CORRECTO                      = 0;
	public static final int ERROR_NODEFINIDO              = -1;
	public static final int ERROR_CONTENIDO_VACIO         = -2;
	public static final int ERROR_NOHAYINTERNET           = -3;
	public static final int ERROR_SERVIDOR                = -4;
	public static final int ERROR_DISPOSITIVONOREGISTRADO = -5;
	public static final int RESPUESTA_TRUE                = 1;
	public static final int RESPUESTA_FALSE               = 2;

	// *** Tipos de mensaje pendiente
	public static final int TIPO_MENSAJE_POSICION   = 1;
	public static final int TIPO_MENSAJE_FORMULARIO = 2;

	// *** Operaciones con el servidor
	public static final String OPERACION_ESTADO                                = "ESTADO";
	public static final String OPERACION_POSICION                              = "POSICION";
	public static final String OPERACION_FORMULARIO                            = "FORMULARIO";
	public static final String OPERACION_CONFIRMAR_COMANDO                     = "CONFIRMAR_COMANDO";
	public static final String OPERACION_OBTENERINSTALACIONESAUTORIZADA         = "OBTENERINSTALACIONESAUTORIZADA";
	public static final String OPERACION_OBTENERINSTALACIONESAUTORIZADAPASSWORD = "OBTENERINSTALACIONESAUTORIZADAPASSWORD";
	public static final String OPERACION_OBTENERPLANTILLAS                     = "OBTENERPLANTILLAS";
	public static final String OPERACION_OBTENER_NOMBRE_DISPOSITIVO            = "OBTENER_NOMBRE_DISPOSITIVO";
	public static final String OPERACION_IGEOCODING                            = "IGEOCODING";
	public static final String OPERACION_FIRMAR_CONTRATO_DISPOSITIVO           = "FIRMAR_CONTRATO_DISPOSITIVO";
	public static final String OPERACION_ESTADO_FIRMA_CONTRATO_DISPOSITIVO     = "ESTADO_FIRMA_CONTRATO_DISPOSITIVO";

	// *** Tiempos
	public static final int NUM_SEGUNDOS_COMPROBACIONES               = 6;
	public static final int NUM_MINUTOS_PING_ESTADO                   = 15;
	public static final int SEGUNDOS_ACTUALIZACION_PANTALLA_PRINCIPAL = 10;

	// *** Registro del dispositivo
	public static final TipoRegistro TIPO_REGISTRO_APLICAR = TipoRegistro.PASSWORD;
}
