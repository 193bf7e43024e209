/*
 * Two public int counters, starting at 0, for forms and images sent.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

public class Estadistica
{
    public int NumeroFormulariosEnviados;
    public int NumeroImagenesEnviadas;
}
