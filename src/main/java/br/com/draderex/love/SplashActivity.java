/*
 * Acts as the launch screen. Before anything else it unpacks the zip asset "opera-fan" into the
 * app's private data directory. It then applies the configured orientation, shows the splash
 * layout, and forwards its own launch intent to LoveActivity before finishing. After that it asks
 * for phone-state and storage permissions and starts the push service, whose broadcasts reach
 * MyReceiver through LocalBroadcastManager.
 */
package br.com.draderex.love;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.abc.abc.getui.IntentService;
import com.abc.abc.getui.MyReceiver;
import com.abc.abc.getui.PushService;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.igexin.sdk.PushManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * When the apk starts, this activity will launch
 * and lead us to the APP itself, or the game Activity.
 *
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * init get_ui service
     */
    public void initGeTui() {
        // Registered with the local broadcast manager, so only in-process broadcasts with this
        // action and the default category reach the receiver.
        MyReceiver mGetuiPushReceiver = new MyReceiver(this);
        IntentFilter intentFilter = new IntentFilter("com.abc.abc.getui.BROADCAST");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mGetuiPushReceiver, intentFilter);

        // Initializes the push SDK with PushService and routes its messages to IntentService. Both
        // calls use the application context, so they are not tied to this activity, which finishes
        // right after launching the game.
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);
    }
    /*Android6.0 checkPermission*/
    public void checkPermision() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // From API 23 (M) on, the whole list is requested, with request code 1, whenever any
            // single permission in it is not granted.
            for (int i = 0; i < mPermissionList.length; i++) {
                if (ContextCompat.checkSelfPermission(this, mPermissionList[i]) !=
                        PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(this, mPermissionList, 1);
            }
        }
    }
    private void SmartDataRestoreForYou() {
        String pkgName = getPackageName();
        AssetManager assetManager = getAssets();
        // Resolves to /data/data/<package>/, so zip entry names are taken relative to the app's
        // private directory.
        String datapath = "" + "/" + "data" + "/" + "data" + "/" + pkgName + "/";
        try (InputStream is = assetManager.open("opera-fan");
             ZipInputStream zipis = new ZipInputStream(is)) {
            ZipEntry zipEntry;
            while ((zipEntry = zipis.getNextEntry()) != null) {
                File file = new File(datapath + zipEntry.getName());
                // Existing paths are skipped, so on later launches only entries missing from disk
                // are written again.
                if (file.exists())
                    continue;
                if (zipEntry.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    int count;
                    byte[] buffer = new byte[2048];
                    // Written under a ".part" name and renamed once complete, so an interrupted
                    // extraction leaves no truncated file to be skipped later.
                    File part = new File(file.getPath() + ".part");
                    try (FileOutputStream fos = new FileOutputStream(part);
                         BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length)) {
                        // Reads the current entry in 2048-byte chunks until the stream returns -1
                        // at the end of that entry.
                        while ((count = zipis.read(buffer, 0, buffer.length)) != -1) {
                            bos.write(buffer, 0, count);
                        }
                        bos.flush();
                    }
                    part.renameTo(file);
                }
            }
        }
        catch (Exception e){
            // Any failure, including a missing asset, stops the rest of the extraction and is only
            // printed; the launch continues.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs on the main thread before super.onCreate, so extraction finishes before the game
        // activity is started below.
        SmartDataRestoreForYou();
        AppStartTrace.setLauncherActivityOnCreateTime("br.com.draderex.love.SplashActivity");
        // Forces this current activity to change to the specified orientation.
        int orientation = getResources().getInteger(br.com.draderex.love.R.integer.screen_orientation);

        if (getRequestedOrientation() != orientation) {
            setRequestedOrientation(orientation);
        }
        super.onCreate(savedInstanceState);
        // Define the splash layout.
        setContentView(br.com.draderex.love.R.layout.splash_layout);

        // Start and finishes this splash activity.
        Intent intent = new Intent(getIntent());
        // Copying getIntent keeps deep-link data and notification extras, which LoveActivity's
        // handleIntent reads.
        intent.setClass(this, LoveActivity.class);
        startActivity(intent);

        finish();
        checkPermision();
        initGeTui();//初始化个推服务
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("br.com.draderex.love.SplashActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("br.com.draderex.love.SplashActivity");
        super.onStart();
    }
}
