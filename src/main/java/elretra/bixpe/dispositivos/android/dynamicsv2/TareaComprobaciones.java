/*
 * Runs as a repeating timer task that keeps the background service in step with shared preferences
 * and the device's power state. Each tick reconciles the workday and localization flags from the
 * "LOCALIZACION" preferences, then handles doze mode. Every tenth tick it also checks GPS, decides
 * whether the service stays open and sends a PING status. The doze check and the ping share one
 * next-report timestamp, so a doze report pushes the next ping back and the ping interval resumes
 * from there. State changes go out as status messages, and pending data is flushed through the TCP
 * client held in the service's global variables.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.PowerManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.TimerTask;

public class TareaComprobaciones extends TimerTask
{
    /**
     * Service whose configuration, database and TCP client the checks read and drive; most checks
     * dereference it without a null test.
     */
    public BixpeService m_BixpeService;
    /**
     * Counts ticks and is reset to 0 on every tenth one, so it never exceeds 10.
     */
    private int m_NumCiclo;
    /**
     * Time after which the next status report goes out. It starts at construction time, so the
     * first periodic run already sends a PING, and the doze check also rewrites it.
     */
    private Date m_FechaProximoEstado;
    private int m_numIntentosRegistro;
    private boolean m_UltimoEstadoActivacionGPS;

    public TareaComprobaciones(BixpeService p_BixpeService)
    {
        this.m_BixpeService = p_BixpeService;
        this.m_numIntentosRegistro = 0;
        this.m_FechaProximoEstado = new Date();
        this.m_UltimoEstadoActivacionGPS = true;
        this.m_NumCiclo = 0;
    }

    /**
     * Reads from the database whether the service should stay open: if not, it closes the service,
     * otherwise it updates the alive status stored in the database.
     */
    private void RealizarControlServicio()
    {
        if (!this.m_BixpeService.VariablesGlobales.DB.ObtenerMantenerAbiertoServicio())
        {
            Utiles.GrabarLog("cerrando servicio");
            this.m_BixpeService.CerrarServicio();
        }
        else
        {
            Utiles.GrabarLog("actualizando alive");
            this.m_BixpeService.VariablesGlobales.DB.ActualizarAliveEstadoServicio();
        }
    }

    /**
     * Restarts localization only when localization is configured, fine-location permission is
     * granted and the global state reports GPS as not active; a missing service or configuration
     * skips the check.
     */
    public void ComprobarGPSHabilitado()
    {
        if(m_BixpeService!=null && m_BixpeService.m_Configuracion!=null && m_BixpeService.m_Configuracion.LocalizarDispositivo)
        {
            if (Permisos.AllowedFineLocation(m_BixpeService.getApplicationContext()))
            {
                if (!CVariablesGlobales.getInstance().Estado.GPSActivado)
                    {
                        m_BixpeService.ReiniciarLocalizacion();
                    }
            }
        }
    }

    /**
     * Reconciles the in-memory configuration with the "LOCALIZACION" preferences: "ACTIVADA"
     * toggles localization and "JORNADA" toggles the workday.
     */
    public void ComprobarEstadoDeJornada()
    {
        // Recuperar estado de la jornada

        SharedPreferences preferences = this.m_BixpeService.getSharedPreferences("LOCALIZACION", Context.MODE_PRIVATE);

        String jornadaValor = preferences.getString("JORNADA", null);

        // La localizacion activada, que cambian el comando LOCALIZAR y el proveedor
        boolean localizar = preferences.getString("ACTIVADA", "0").equals("1");
        // Only a change starts or stops localization, so repeated ticks with the same value do
        // nothing.
        if (this.m_BixpeService.m_Configuracion != null && this.m_BixpeService.m_Configuracion.LocalizarDispositivo != localizar) {
            this.m_BixpeService.m_Configuracion.LocalizarDispositivo = localizar;
            if (localizar)
                this.m_BixpeService.ArrancarServicioLocalizacion();
            else
                this.m_BixpeService.PararLocalizacion();
        }

        // Only "1" while inactive or "0" while active changes the workday; any other value, or one
        // matching the current state, leaves it unchanged.
        if (jornadaValor != null ) {
            if(this.m_BixpeService.m_Configuracion!=null && !this.m_BixpeService.m_Configuracion.JornadaActiva) {
                //Si la jornada esta desactivada y queremos activarla
                if(jornadaValor.equals("1")){
                    this.m_BixpeService.m_Configuracion.JornadaActiva = true;

                    // Pending information is flushed before the start event unless the app is
                    // closing; the event itself is sent either way.
                    if(!Utiles.CerrandoAplicacion()) {
                        Utiles.GrabarLog("Enviando posiciones pendientes por cambio de jornada");
                        this.m_BixpeService.VariablesGlobales.ClienteTCP.EnviarInformacion(this.m_BixpeService.getApplicationContext());
                    }
                    this.m_BixpeService.VariablesGlobales.Estado.Enviar("INICIO DE JORNADA");
                }
            }
            else{
                if(this.m_BixpeService.m_Configuracion!=null && this.m_BixpeService.m_Configuracion.JornadaActiva){
                    //Si la jornada esta activa y queremos desactivarla
                    if(jornadaValor.equals("0"))
                    {
                        this.m_BixpeService.m_Configuracion.JornadaActiva = false;

                        if(!Utiles.CerrandoAplicacion()) {
                            Utiles.GrabarLog("Enviando posiciones pendientes por cambio de jornada");
                            this.m_BixpeService.VariablesGlobales.ClienteTCP.EnviarInformacion(this.m_BixpeService.getApplicationContext());
                        }
                        this.m_BixpeService.VariablesGlobales.Estado.Enviar("FIN DE JORNADA");
                    }
                }
            }
        } else {
            // With no stored "JORNADA", the workday is forced inactive and "0" is saved; commit
            // writes synchronously, so the next tick finds the key and takes the branch above.
            SharedPreferences.Editor editorPreferences = this.m_BixpeService.getSharedPreferences("LOCALIZACION", Context.MODE_PRIVATE).edit();
            if (this.m_BixpeService.m_Configuracion != null)
                this.m_BixpeService.m_Configuracion.JornadaActiva = false;

             editorPreferences.putString("JORNADA", "0");
            editorPreferences.commit();
        }
    }

    /**
     * Sends a PING only when the shared next-report time has passed, then schedules the next one
     * NUM_MINUTOS_PING_ESTADO minutes ahead.
     */
    private void EnviarPing()
    {
        Date ahora = new Date();
        if (ahora.getTime() > this.m_FechaProximoEstado.getTime())
        {
            this.m_BixpeService.VariablesGlobales.Estado.Enviar("PING");
            // Minutes become milliseconds through 60 * 1000; for example, 10 minutes adds 600000
            // ms to now.
            this.m_FechaProximoEstado.setTime((ahora.getTime() + (Constantes.NUM_MINUTOS_PING_ESTADO * 60 * 1000)));
        }
    }

    /**
     * While the device is in doze mode, this reports the doze state at most every 5 minutes,
     * refreshes the last position from the service's last known location, queues a position
     * message, flushes pending data and releases the wakelock. Outside doze it requests the
     * wakelock on each tick.
     */
    private void ComprobarEstodosDOZE(Context context)
    {
            CVariablesGlobales VariablesGlobales=CVariablesGlobales.getInstance();

            PowerManager powerManager = (PowerManager) context.getSystemService (Context.POWER_SERVICE);

                if(powerManager.isDeviceIdleMode())
                {
                    Date ahora = new Date();

                    // The next doze report is scheduled 5 minutes (300000 ms) after now.
                    long informarEn=(ahora.getTime() + (5 * 60 * 1000));

                    long milisegundosHastaDisparo=(m_FechaProximoEstado.getTime()-ahora.getTime());

                    // For example, a report due in 12 minutes (720000 ms) is pulled to now and
                    // fires on this tick, while one due in 3 minutes is left alone and fires when
                    // it comes due.
                    if(milisegundosHastaDisparo>(5*60*1000))
                    {
                        // Si la proxima fecha queda a mas de 5 minutos, se adelanta a ahora
                        m_FechaProximoEstado.setTime(ahora.getTime());
                    }

                    Log.i("TEST DOZE", "MODO DOZE ACTIVO");

                    // After the pull-back above this holds at once, so entering doze reports
                    // immediately unless a report is already due within 5 minutes.
                    if (ahora.getTime()>=m_FechaProximoEstado.getTime())
                    {
                        VariablesGlobales.Estado.Enviar("DOZE MODE ON");

                        // Proxima fecha de comprobacion
                        m_FechaProximoEstado.setTime(informarEn);

                        // Fuerza localizacion
                        Location lastLocation = m_BixpeService.getLastLocation();

                        // Without a last known location the stored position keeps its previous
                        // coordinates, but its date and battery are still overwritten below and a
                        // message is still queued.
                        if(lastLocation!=null) {
                            // Actualizar aqui estado idle
                            boolean isDeviceIdle = powerManager.isDeviceIdleMode();

                            // Calcular fecha de proxima posicion sumando el tiempo de ajuste que haya establecido el usuario.
                            Configuracion configuracion = Configuracion.getInstance();

                            if (VariablesGlobales != null) {
                                if (VariablesGlobales.UltimaPosicion != null) {
                                    VariablesGlobales.UltimaPosicion.Actualizar(
                                            lastLocation,
                                            configuracion.NumMinutosAjuste,
                                            ETipoPosicion.GPS,
                                            VariablesGlobales.Estado.NivelBateria,
                                            VariablesGlobales.Estado.NivelGSM,
                                            false,
                                            lastLocation.getTime(),
                                            isDeviceIdle,
                                            true);
                                }
                            }
                        }

                        // Grabar posicion en BBDD
                        if (m_BixpeService.VariablesGlobales.UltimaPosicion != null) {
                            Date fechaPosicionObtener = new Date();

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                            // Formatear la fecha según el formato especificado
                            String fechaFormateada = dateFormat.format(fechaPosicionObtener);

                            Date fechaComparar = new Date(fechaFormateada);

                            Log.i("Ultima posici\u00f3n", m_BixpeService.VariablesGlobales.UltimaPosicion.toJSON());
                            m_BixpeService.VariablesGlobales.UltimaPosicion.Fecha.setTime(fechaComparar.getTime());
                            m_BixpeService.VariablesGlobales.UltimaPosicion.EstadoBateria = m_BixpeService.VariablesGlobales.Estado.NivelBateria;

                            // A message is queued only when the configuration has a non-empty Id;
                            // it is built from the position-operation header plus the root closing
                            // and stored as a position-type message.
                            if (m_BixpeService.m_Configuracion.Id().length() > 0) {
                                String mensaje = Utiles.ObtenerCabeceraJSON(Constantes.OPERACION_POSICION, "", true);
                                mensaje += Utiles.ObtenerFinRootJSON();

                                m_BixpeService.VariablesGlobales.DB.GrabarMensaje(mensaje, Constantes.TIPO_MENSAJE_POSICION);

                                Utiles.GrabarLog(mensaje);
                            }

                        } else {
                            Log.i("Ultima posici\u00f3n", "null");
                        }

                        // Pending data is flushed on every doze report, whether or not a message
                        // was queued.
                        m_BixpeService.VariablesGlobales.ClienteTCP.EnviarInformacion(m_BixpeService.getApplicationContext());

                        // Desactivar wakelock
                        if(m_BixpeService!=null) {
                            m_BixpeService.DesactivarWakeLock();
                        }

                    }
                }
                else
                {
                    // Outside doze the wakelock is requested on every tick; within this class only
                    // a doze report releases it.
                    Log.i("TEST DOZE","MODO DOZE NO ACTIVO");
                    if(m_BixpeService!=null) {
                        m_BixpeService.ActivarWakeLock();
                    }
                }
    }

    /**
     * Each tick runs the workday and doze checks, then on every tenth tick the periodic checks in
     * the order GPS, service control, ping; nothing runs while the app is closing.
     */
    @Override
    public void run() {
            if(!Utiles.CerrandoAplicacion()) {
                ComprobarEstadoDeJornada();

                ComprobarEstodosDOZE(m_BixpeService);

                this.m_NumCiclo = (this.m_NumCiclo + 1);

                // Cada 10 ciclos realiza las siguientes ejecuciones en este orden
                if ((this.m_NumCiclo % 10) == 0)
                {
                    // Resetting at 10 keeps the counter from growing, and the modulo still selects
                    // every tenth tick.
                    m_NumCiclo = 0;

                    // Exceptions in the periodic checks are only logged, so a failing check skips
                    // the ones after it, but the tick still returns normally.
                    try {
                        Utiles.GrabarLog("Ejecutar periodicas");

                        ComprobarGPSHabilitado();

                        RealizarControlServicio();

                        EnviarPing();
                    } catch (Exception e) {
                        Utiles.GrabarLog("Excepcion comprobaciones:" + e.getMessage());
                    }
                }
            }
    }
}
