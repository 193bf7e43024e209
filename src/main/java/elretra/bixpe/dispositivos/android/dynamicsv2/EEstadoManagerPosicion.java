/*
 * Four named states for a position manager, from cold start onward.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

public enum EEstadoManagerPosicion
{
        ARRANQUE_FRIO,
        OBTENIENDO_GPS,
        CAMBIANDO_CELDA_DESDE_GPS,
        OBTENIENDO_CELDA
}
