package br.com.draderex.tpnlibrary;

import android.support.annotation.NonNull;

/**
 * Gets the results of permission requests, as Activity.onRequestPermissionsResult does.
 */
public interface TPNPermissionListener {
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
