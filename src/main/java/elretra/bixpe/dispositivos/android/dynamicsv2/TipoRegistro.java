/*
 * Lists the two registration kinds: by password or by IMEI.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

public enum TipoRegistro {
    PASSWORD,
    IMEI
};
