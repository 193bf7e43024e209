// Sustituto del servidor Bixpe para ejecutar la aplicación y sus pruebas sin el servidor real.
// Habla HTTPS en localhost con su propio certificado (servidor.p12) y responde a lo que lleva
// cada petición: registro por contraseña, estado y firma de las condiciones, nombre del
// dispositivo, plantillas y tablas (datos.json), geocodificación inversa, subida de ficheros y
// comandos remotos que un operador deja en cola. Guarda lo que recibe de cada dispositivo.
//
// Como programa: java ... servidor.ServidorBixpe [puerto] [contraseña]
// Operador: GET /Operador?dispositivo=ID&comando=CLAVE=valor; | &nombre=... | &condiciones=0|1
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServidorBixpe
{
	private static final String DIR = "stubs/servidor/";
	private static final char[] CLAVE_ALMACEN = "bixpe1".toCharArray();

	public static class Dispositivo
	{
		public String Id;
		public String Nombre;
		public boolean CondicionesFirmadas = false;
		public final Map<Integer, String> Comandos = new LinkedHashMap<Integer, String>();
		public final List<JSONObject> Mensajes = new ArrayList<JSONObject>();
		public final Map<String, byte[]> Ficheros = new LinkedHashMap<String, byte[]>();
	}

	public final Map<String, Dispositivo> Dispositivos = new HashMap<String, Dispositivo>();
	public final List<JSONObject> MensajesSinRegistro = new ArrayList<JSONObject>();

	// Configuración que el registro entrega
	public int SegundosEnvio = 30;
	public int SegundosGPS = 60;
	public boolean Localizar = false;

	private final String m_Password;
	private final JSONObject m_Datos;
	private HttpsServer m_Servidor;
	private int m_SiguienteId = 1000;
	private int m_SiguienteComando = 1;

	public ServidorBixpe(String password) throws Exception
	{
		m_Password = password;
		m_Datos = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "datos.json")), StandardCharsets.UTF_8));
	}

	public static SSLContext ContextoSSL() throws Exception
	{
		KeyStore almacen = KeyStore.getInstance("PKCS12");
		try (InputStream is = new FileInputStream(DIR + "servidor.p12"))
		{
			almacen.load(is, CLAVE_ALMACEN);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(almacen, CLAVE_ALMACEN);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(almacen);
		SSLContext contexto = SSLContext.getInstance("TLS");
		contexto.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return contexto;
	}

	public void Arrancar(int puerto) throws Exception
	{
		m_Servidor = HttpsServer.create(new InetSocketAddress("localhost", puerto), 0);
		m_Servidor.setHttpsConfigurator(new HttpsConfigurator(ContextoSSL()));
		m_Servidor.createContext("/Dynamics/Servicio", this::Servicio);
		m_Servidor.createContext("/Dynamics/Ficheros", this::Ficheros);
		m_Servidor.createContext("/Operador", this::Operador);
		m_Servidor.start();
	}

	public void Parar()
	{
		m_Servidor.stop(0);
	}

	public String Url()
	{
		return "https://localhost:" + m_Servidor.getAddress().getPort() + "/Dynamics/Servicio";
	}

	public String UrlFicheros()
	{
		return "https://localhost:" + m_Servidor.getAddress().getPort() + "/Dynamics/Ficheros";
	}

	// Deja un comando en la cola del dispositivo; va en su próxima respuesta
	public synchronized int EncolarComando(String idDispositivo, String texto)
	{
		int id = m_SiguienteComando++;
		Dispositivos.get(idDispositivo).Comandos.put(id, texto);
		return id;
	}

	public synchronized List<JSONObject> Mensajes(String idDispositivo, String operacion)
	{
		List<JSONObject> lista = new ArrayList<JSONObject>();
		Dispositivo d = Dispositivos.get(idDispositivo);
		for (JSONObject m : (d != null) ? d.Mensajes : MensajesSinRegistro)
			if (m.optString("Operacion").equals(operacion))
				lista.add(m);
		return lista;
	}

	///////////////////////////////////////////////////////////////////
	// Mensajes de la aplicación
	///////////////////////////////////////////////////////////////////
	private synchronized void Servicio(HttpExchange peticion) throws java.io.IOException
	{
		try
		{
			Map<String, String> campos = Formulario(new String(Leer(peticion.getRequestBody()), StandardCharsets.UTF_8));
			JSONObject mensaje = new JSONObject(URLDecoder.decode(campos.get("Datos"), "UTF-8"));
			String operacion = mensaje.getString("Operacion");
			Dispositivo d = Dispositivos.get(campos.get("IdDispositivo"));
			System.out.println("Servidor Bixpe <- " + mensaje);

			if (d != null) d.Mensajes.add(mensaje);
			else MensajesSinRegistro.add(mensaje);

			JSONObject respuesta = Respuesta(operacion + "_RESPONSE", true, "");
			if (operacion.equals("OBTENERINSTALACIONESAUTORIZADAPASSWORD"))
			{
				respuesta = Registrar(mensaje);
				Responder(peticion, 200, respuesta.toString());
				return;
			}
			else if (operacion.equals("OBTENERPLANTILLAS") && d != null)
			{
				JSONObject plantillas = new JSONObject(m_Datos.toString());
				plantillas.remove("Direcciones");
				Responder(peticion, 200, plantillas.toString());
				return;
			}
			else if (d == null)
				respuesta.put("Resultado", "FALSE");
			else if (operacion.equals("ESTADO_FIRMA_CONTRATO_DISPOSITIVO"))
				respuesta.put("Resultado", d.CondicionesFirmadas ? "TRUE" : "FALSE");
			else if (operacion.equals("FIRMAR_CONTRATO_DISPOSITIVO"))
				d.CondicionesFirmadas = true;
			else if (operacion.equals("OBTENER_NOMBRE_DISPOSITIVO"))
				EncolarComando(d.Id, "NOMBRE_DISPOSITIVO=" + d.Nombre + ";");
			else if (operacion.equals("CONFIRMAR_COMANDO"))
				d.Comandos.remove(Integer.valueOf(mensaje.getString("Parametros")));
			else if (operacion.equals("IGEOCODING"))
				respuesta.put("Texto", DireccionMasCercana(mensaje.getJSONObject("Parametros")));

			if (d != null && !d.Comandos.isEmpty())
			{
				Map.Entry<Integer, String> comando = d.Comandos.entrySet().iterator().next();
				respuesta.put("Comando", new JSONObject().put("Id", comando.getKey()).put("Texto", comando.getValue()));
			}
			Responder(peticion, 200, respuesta.toString());
		}
		catch (Exception ex)
		{
			Responder(peticion, 500, "ERROR: " + ex);
		}
	}

	private JSONObject Registrar(JSONObject mensaje) throws Exception
	{
		if (!m_Password.equals(mensaje.optString("Password")))
			return Respuesta("OBTENERINSTALACIONAUTORIZADA_RESPONSE", false, "");

		Dispositivo d = new Dispositivo();
		d.Id = String.valueOf(m_SiguienteId++);
		d.Nombre = mensaje.optString("NombreTelefono");
		Dispositivos.put(d.Id, d);

		return Respuesta("OBTENERINSTALACIONAUTORIZADA_RESPONSE", true,
				"ID=" + d.Id + ";URL=" + Url() + ";URLENVIOFICHEROS=" + UrlFicheros() + ";SEGUNDOSENVIO=" + SegundosEnvio +
				";SEGUNDOSGPS=" + SegundosGPS + ";LOCALIZAR=" + (Localizar ? "1" : "0") + ";");
	}

	private String DireccionMasCercana(JSONObject parametros) throws Exception
	{
		double latitud = Double.parseDouble(parametros.getString("Latitud"));
		double longitud = Double.parseDouble(parametros.getString("Longitud"));
		JSONArray direcciones = m_Datos.getJSONArray("Direcciones");
		JSONObject mejor = null;
		double distanciaMejor = Double.MAX_VALUE;
		for (int i = 0; i < direcciones.length(); i++)
		{
			JSONObject d = direcciones.getJSONObject(i);
			double distancia = Math.pow(d.getDouble("Latitud") - latitud, 2) + Math.pow(d.getDouble("Longitud") - longitud, 2);
			if (distancia < distanciaMejor)
			{
				distanciaMejor = distancia;
				mejor = d;
			}
		}
		String texto = "";
		for (String clave : new String[] { "Calle", "Poblacion", "Provincia", "CP", "Pais" })
			texto += clave.toUpperCase() + "=" + URLEncoder.encode(mejor.getString(clave), "UTF-8").replace("+", "%20") + ";";
		return texto;
	}

	///////////////////////////////////////////////////////////////////
	// Ficheros: se comprueba el MD5 y se guardan
	///////////////////////////////////////////////////////////////////
	private synchronized void Ficheros(HttpExchange peticion) throws java.io.IOException
	{
		byte[] datos = Leer(peticion.getRequestBody());
		String md5 = "";
		try
		{
			for (byte b : MessageDigest.getInstance("MD5").digest(datos))
				md5 += String.format("%02x", b);
		}
		catch (Exception ex)
		{
		}
		Dispositivo d = Dispositivos.get(peticion.getRequestHeaders().getFirst("IdDispositivo"));
		String fichero = peticion.getRequestHeaders().getFirst("Fichero");
		System.out.println("Servidor Bixpe <- fichero " + fichero + " (" + datos.length + " bytes)");

		if (d == null || !md5.equalsIgnoreCase(peticion.getRequestHeaders().getFirst("MD5")))
		{
			Responder(peticion, 400, "RESULTADO: ERROR MD5");
			return;
		}
		d.Ficheros.put(fichero, datos);
		Responder(peticion, 200, "RESULTADO: IMPORTACION OK");
	}

	///////////////////////////////////////////////////////////////////
	// Operador: comandos, nombre y condiciones de un dispositivo
	///////////////////////////////////////////////////////////////////
	private synchronized void Operador(HttpExchange peticion) throws java.io.IOException
	{
		String consulta = peticion.getRequestURI().getRawQuery();
		Map<String, String> campos = Formulario(consulta == null ? "" : consulta);
		Dispositivo d = Dispositivos.get(campos.get("dispositivo"));
		if (d == null)
		{
			Responder(peticion, 404, "Dispositivo desconocido");
			return;
		}
		if (campos.containsKey("comando")) EncolarComando(d.Id, campos.get("comando"));
		if (campos.containsKey("nombre")) d.Nombre = campos.get("nombre");
		if (campos.containsKey("condiciones")) d.CondicionesFirmadas = campos.get("condiciones").equals("1");
		Responder(peticion, 200, "OK");
	}

	private static JSONObject Respuesta(String operacion, boolean resultado, String texto) throws Exception
	{
		return new JSONObject().put("Operacion", operacion).put("Resultado", resultado ? "TRUE" : "FALSE")
				.put("Error", "").put("Texto", texto).put("Comando", JSONObject.NULL);
	}

	private static Map<String, String> Formulario(String cuerpo) throws java.io.IOException
	{
		Map<String, String> campos = new HashMap<String, String>();
		for (String par : cuerpo.split("&"))
		{
			int igual = par.indexOf('=');
			if (igual > 0)
				campos.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
		}
		return campos;
	}

	private static byte[] Leer(InputStream is) throws java.io.IOException
	{
		ByteArrayOutputStream datos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) > 0)
			datos.write(buffer, 0, n);
		return datos.toByteArray();
	}

	private static void Responder(HttpExchange peticion, int codigo, String texto) throws java.io.IOException
	{
		byte[] datos = texto.getBytes(StandardCharsets.UTF_8);
		peticion.sendResponseHeaders(codigo, datos.length);
		try (OutputStream os = peticion.getResponseBody())
		{
			os.write(datos);
		}
	}

	public static void main(String[] args) throws Exception
	{
		ServidorBixpe servidor = new ServidorBixpe(args.length > 1 ? args[1] : "bixpe");
		servidor.Arrancar(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		System.out.println("Servidor Bixpe en " + servidor.Url() + " (ficheros en " + servidor.UrlFicheros() + ")");
	}
}
