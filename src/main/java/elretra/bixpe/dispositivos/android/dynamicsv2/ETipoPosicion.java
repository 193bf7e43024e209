/*
 * Two kinds of position source: GPS and network.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

public enum ETipoPosicion
{
    GPS,
    NETWORK
}
