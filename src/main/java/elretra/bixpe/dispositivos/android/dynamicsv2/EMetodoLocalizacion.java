/*
 * Three location method choices: cell only, GPS only, or both.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

public enum EMetodoLocalizacion
{
    SOLO_CELDA,
    SOLO_GPS,
    AMBOS
}
