package br.com.draderex.tpnlibrary;

import android.content.Intent;

/**
 * Gets the results of activities started for a result, as Activity.onActivityResult does.
 */
public interface TPNActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
