/*
 * Answers yes/no questions about whether the app holds the runtime permissions for precise
 * location and for image storage access, given a Context.
 */
package elretra.bixpe.dispositivos.android.dynamicsv2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class Permisos {
    public static boolean AllowedFineLocation(Context context ){
        // Any result other than PERMISSION_DENIED counts as allowed.
        return (
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_DENIED);
    }
    public static boolean AllowedWriteExternalStorage(Context context ){
        // On Android 13 (API 33, TIRAMISU) and later, READ_MEDIA_IMAGES is checked in place of
        // WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_DENIED);
        }else{
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED);
        }
    }
}
