package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

////////////////////////////////////////////////////////////////////////
// Funciones de ayuda de la aplicación: log, red, fechas, ficheros,
// fotos, mensajes JSON y búsquedas en plantillas y listas.
////////////////////////////////////////////////////////////////////////
public class Utiles
{
	private static final String TAG = "BixpeDyns";

	// Tamaño máximo en pixels de una foto que se envía al servidor
	private static final int TAMAGNO_MAXIMO_FOTO = 1280;

	///////////////////////////////////////////////////////////////////
	// Log
	///////////////////////////////////////////////////////////////////
	public static void GrabarLog(String p_Texto)
	{
		try
		{
			Log.i(TAG, String.valueOf(p_Texto));
		}
		catch (Throwable t)
		{
		}
	}

	///////////////////////////////////////////////////////////////////
	// Red y servicios
	///////////////////////////////////////////////////////////////////
	public static boolean HayInternet()
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) CVariablesGlobales.getInstance().BService.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo red = cm.getActiveNetworkInfo();

			return (red != null) && red.isConnected();
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public static boolean ConectadoPorWifi(Context p_Context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) p_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo red = cm.getActiveNetworkInfo();

			return (red != null) && red.isConnected() && (red.getType() == ConnectivityManager.TYPE_WIFI);
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	private static boolean ServicioArrancado(Context p_Context, Class<?> p_Servicio)
	{
		ActivityManager manager = (ActivityManager) p_Context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo servicio : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (p_Servicio.getName().equals(servicio.service.getClassName()))
				return true;
		}
		return false;
	}

	public static boolean IsServiceRunning(Context p_Context)
	{
		return ServicioArrancado(p_Context, BixpeService.class);
	}

	public static boolean IsServiceLocationRunning(Context p_Context)
	{
		return ServicioArrancado(p_Context, LocationUpdatesService.class);
	}

	public static boolean CerrandoAplicacion()
	{
		return CVariablesGlobales.getInstance().TerminandoAplicacion;
	}

	///////////////////////////////////////////////////////////////////
	// Dispositivo
	///////////////////////////////////////////////////////////////////
	public static String ObtenerNombreDispositivo(Context p_Context)
	{
		return PreferenceManager.getDefaultSharedPreferences(p_Context).getString("NOMBRE_DISPOSITIVO", "");
	}

	public static String getDeviceName()
	{
		String fabricante = Build.MANUFACTURER;
		String modelo = Build.MODEL;

		if (modelo.toLowerCase().startsWith(fabricante.toLowerCase()))
			return modelo;

		return fabricante + " " + modelo;
	}

	///////////////////////////////////////////////////////////////////
	// Codificación de textos en los mensajes (espacios como %20)
	///////////////////////////////////////////////////////////////////
	public static String Encode(String p_Texto)
	{
		try
		{
			return URLEncoder.encode(p_Texto == null ? "" : p_Texto, "UTF-8").replace("+", "%20");
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	// Decodifica un texto; uno sin codificar queda como está
	public static String Decode(String p_Texto)
	{
		try
		{
			return URLDecoder.decode(p_Texto.replace("+", "%2B"), "UTF-8");
		}
		catch (Exception ex)
		{
			return p_Texto;
		}
	}

	///////////////////////////////////////////////////////////////////
	// Mensajes JSON. La cabecera abre el objeto raíz del mensaje y
	// ObtenerFinRootJSON lo cierra. Unos parámetros que son un objeto
	// JSON se añaden a la raíz; un texto va en "Parametros".
	///////////////////////////////////////////////////////////////////
	public static String ObtenerCabeceraJSON(String p_Operacion, String p_Parametros, boolean p_ConPosicion)
	{
		Configuracion configuracion = Configuracion.getInstance();

		String cabecera = "{\"Operacion\":\"" + p_Operacion + "\"" +
				",\"IdDispositivo\":\"" + configuracion.Id() + "\"" +
				",\"Sistema\":\"DYNAMICS\"" +
				",\"Version\":\"" + CVariablesGlobales.VERSION + "\"" +
				",\"Fecha\":\"" + ObtenerFechaGMTEnCadena() + "\"";

		String parametros = (p_Parametros == null) ? "" : p_Parametros.trim();
		if (parametros.startsWith("{") && parametros.endsWith("}"))
		{
			if (parametros.length() > 2)
				cabecera += "," + parametros.substring(1, parametros.length() - 1);
		}
		else
			cabecera += ",\"Parametros\":\"" + parametros + "\"";

		CPosicion posicion = CVariablesGlobales.getInstance().UltimaPosicion;
		if (p_ConPosicion && (posicion != null))
			cabecera += ",\"Posicion\":" + posicion.toJSON();

		return cabecera;
	}

	public static String ObtenerFinRootJSON()
	{
		return "}";
	}

	///////////////////////////////////////////////////////////////////
	// Fechas. Una fecha GMT es una fecha cuyos campos locales muestran
	// la hora GMT.
	///////////////////////////////////////////////////////////////////
	public static Date ObtenerFechaGMT()
	{
		long ahora = System.currentTimeMillis();
		return new Date(ahora - TimeZone.getDefault().getOffset(ahora));
	}

	public static String ObtenerFechaGMTEnCadena()
	{
		return ObtenerFechaEnCadena(ObtenerFechaGMT(), "yyyy/MM/dd HH:mm:ss");
	}

	public static String ObtenerFechaEnCadena(Date p_Fecha)
	{
		return ObtenerFechaEnCadena(p_Fecha, "yyyyMMdd_HHmmss");
	}

	public static String ObtenerFechaEnCadena(Date p_Fecha, String p_Formato)
	{
		return new SimpleDateFormat(p_Formato).format(p_Fecha);
	}

	public static long ObtenerSegundosDiferencia(Date p_Fecha1, Date p_Fecha2)
	{
		return (p_Fecha1.getTime() - p_Fecha2.getTime()) / 1000;
	}

	public static String ObtenerCadenaFechaActualCompleta()
	{
		return ObtenerFechaEnCadena(new Date(), "yyyyMMddHHmmssSSS");
	}

	public static String ObtenerCadenaFechaActualCompleta_UTC()
	{
		SimpleDateFormat formato = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		formato.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formato.format(new Date());
	}

	///////////////////////////////////////////////////////////////////
	// Ficheros
	///////////////////////////////////////////////////////////////////
	public static File ObtenerDirFotos(Context p_Context)
	{
		File dir = new File(p_Context.getFilesDir(), "Fotos");
		dir.mkdirs();
		return dir;
	}

	// Los ficheros de trabajo del lienzo se nombran con este directorio como prefijo
	public static File ObtenerDirCanvas(Context p_Context)
	{
		return new File(ObtenerDirFotos(p_Context), "Canvas");
	}

	public static boolean FileExists(String p_Fichero)
	{
		return new File(p_Fichero).isFile();
	}

	public static byte[] readFile(String p_Fichero)
	{
		File f = new File(p_Fichero);
		try (InputStream is = new FileInputStream(f))
		{
			byte[] datos = new byte[(int) f.length()];
			int leidos = 0;
			while (leidos < datos.length)
			{
				int n = is.read(datos, leidos, datos.length - leidos);
				if (n < 0) break;
				leidos += n;
			}
			return datos;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static void BorrarFicheroTransmitido(String p_Fichero)
	{
		try
		{
			new File(p_Fichero).delete();
		}
		catch (Exception ex)
		{
			GrabarLog("No se ha borrado el fichero " + p_Fichero);
		}
	}

	public static void CopyFile(File p_Origen, File p_Destino)
	{
		try (InputStream is = new FileInputStream(p_Origen); OutputStream os = new FileOutputStream(p_Destino))
		{
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) > 0)
				os.write(buffer, 0, n);
		}
		catch (Exception ex)
		{
			GrabarLog("Error copiando " + p_Origen + ": " + ex.getMessage());
		}
	}

	public static String CalcularMD5(byte[] p_Datos)
	{
		try
		{
			byte[] resumen = MessageDigest.getInstance("MD5").digest(p_Datos);
			StringBuilder hex = new StringBuilder();
			for (byte b : resumen)
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	///////////////////////////////////////////////////////////////////
	// Fotos
	///////////////////////////////////////////////////////////////////

	// Guarda en p_Destino la foto reducida para el envío. Devuelve si lo ha hecho.
	public static boolean decodeSampledBitmapFromFile(String p_Origen, String p_Destino)
	{
		try
		{
			BitmapFactory.Options opciones = new BitmapFactory.Options();
			opciones.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(p_Origen, opciones);

			int escala = 1;
			while ((opciones.outWidth / escala > TAMAGNO_MAXIMO_FOTO) || (opciones.outHeight / escala > TAMAGNO_MAXIMO_FOTO))
				escala *= 2;

			opciones.inJustDecodeBounds = false;
			opciones.inSampleSize = escala;
			Bitmap bitmap = BitmapFactory.decodeFile(p_Origen, opciones);
			if (bitmap == null) return false;

			OutputStream os = new FileOutputStream(p_Destino);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
			os.close();
			bitmap.recycle();
			return ok;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	// Carga la foto girada según su orientación EXIF
	public static Bitmap reOrientarBitmap(String p_Fichero) throws Exception
	{
		Bitmap bitmap = BitmapFactory.decodeFile(p_Fichero);

		int orientacion = new ExifInterface(p_Fichero).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int grados = 0;
		if (orientacion == ExifInterface.ORIENTATION_ROTATE_90) grados = 90;
		else if (orientacion == ExifInterface.ORIENTATION_ROTATE_180) grados = 180;
		else if (orientacion == ExifInterface.ORIENTATION_ROTATE_270) grados = 270;

		if (grados == 0) return bitmap;

		Matrix matriz = new Matrix();
		matriz.postRotate(grados);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matriz, true);
	}

	// Copia una foto de la galería al directorio de fotos con el nombre dado
	public static void CopiarFotoDesdeGaleria(Context p_Context, String p_Origen, String p_NombreFoto)
	{
		CopyFile(new File(p_Origen), new File(ObtenerDirFotos(p_Context), p_NombreFoto));
	}

	// Copia la última foto de la galería con el nombre dado, reducida si se pide
	public static void ObtenerUltimaFotoTomadaUsuarioRedimensionada(Context p_Context, boolean p_Redimensionar, String p_NombreFoto)
	{
		try (Cursor c = p_Context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC"))
		{
			if (c == null) return;

			if (c.moveToFirst())
			{
				String origen = c.getString(0);
				String destino = new File(ObtenerDirFotos(p_Context), p_NombreFoto).getAbsolutePath();
				if (!p_Redimensionar || !decodeSampledBitmapFromFile(origen, destino))
					CopiarFotoDesdeGaleria(p_Context, origen, p_NombreFoto);
			}
		}
		catch (Exception ex)
		{
			GrabarLog("No se ha obtenido la ultima foto: " + ex.getMessage());
		}
	}

	///////////////////////////////////////////////////////////////////
	// Plantillas y listas
	///////////////////////////////////////////////////////////////////
	public static Plantilla ObtenerPlantilla(BixpeService p_BixpeService, String p_Nombre)
	{
		if (p_BixpeService.VariablesGlobales.Plantillas != null)
		{
			for (Plantilla plantilla : p_BixpeService.VariablesGlobales.Plantillas)
			{
				if (plantilla.Nombre.equals(p_Nombre))
					return plantilla;
			}
		}
		return null;
	}

	public static int ObtenerPosicion(LinkedList<CLista> p_Lista, String p_Id)
	{
		for (int i = 0; (p_Lista != null) && (i < p_Lista.size()); i++)
		{
			if (p_Lista.get(i).getId().equals(p_Id))
				return i;
		}
		return 0;
	}

	public static int ObtenerPosicionPorValor(LinkedList<CLista> p_Lista, String p_Valor)
	{
		for (int i = 0; (p_Lista != null) && (i < p_Lista.size()); i++)
		{
			if (p_Lista.get(i).getcaption().equalsIgnoreCase(p_Valor))
				return i;
		}
		return 0;
	}

	public static int ObtenerIconoPlantilla(String p_Icono)
	{
		switch (p_Icono.toLowerCase().replace("icono_", ""))
		{
			case "caja":        return R.drawable.icono_caja;
			case "cajas":       return R.drawable.icono_cajas;
			case "calendario":  return R.drawable.icono_calendario;
			case "camionreloj": return R.drawable.icono_camionreloj;
			case "cliente":     return R.drawable.icono_cliente;
			case "libreta":     return R.drawable.icono_libreta;
			case "maletin":     return R.drawable.icono_maletin;
			case "negocio":     return R.drawable.icono_negocio;
			case "sobre":       return R.drawable.icono_sobre;
			case "tareas":      return R.drawable.icono_tareas;
			default:            return R.drawable.icono_documento;
		}
	}
}
