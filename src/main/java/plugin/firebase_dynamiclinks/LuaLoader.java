/*
 * Exposes a Lua module with init and fetchDeeplink that retrieves a pending deep link through the
 * AppInvite API on a GoogleApiClient. init stores a Lua callback in the registry and starts the
 * client connection. fetchDeeplink either queries at once when the client is connected, or sets a
 * flag so that the connection callback queries later. When a link is found, the result callback
 * dispatches a task to the Lua runtime, which looks up the stored callback, releases its registry
 * reference and calls it with the link string. The client is disconnected once each invitation
 * result has been handled.
 */
package plugin.firebase_dynamiclinks;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.TPNRuntime;
import br.com.draderex.tpnlibrary.TPNRuntimeTask;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction {

/**
 * Gates the output of logDebug; it starts as true, so the guarded messages are printed unless this
 * value is changed.
 */
private boolean debugLogsOn = true;
    /**
     * Registry reference to the Lua callback taken by init; it is read and released inside the
     * runtime task when a link arrives.
     */
    private int fetchCallbackIndex = 0;
    /**
     * Set by fetchDeeplink when the client is not yet connected, so that onConnected runs the
     * query; only ever assigned true here.
     */
    private boolean fetchOnConnect = false;

    private void logDebug(String tag, String msg) {
        if (debugLogsOn)
            Log.d(tag, msg);
    }

    /**
     * Created in init and read by both fetch paths, so init has to run before fetchDeeplink.
     */
    private GoogleApiClient mGoogleApiClient;

    private void fetchDeepLink() {
        logDebug("DynamicLinks", "Checking for invitation");
        // The false argument tells getInvitation not to launch the deep link itself; the result
        // arrives asynchronously through the callback below.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, TPNEnvironment.getActivity(), false)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {
                                logDebug("DynamicLinks", "Invitation Callback status: " + result.getStatus());

                                if (result.getStatus().isSuccess()) {
                                    // Extract information from the intent
                                    Intent intent = result.getInvitationIntent();
                                    final String deepLink = AppInviteReferral.getDeepLink(intent);
                                    Log.d("DynamicLinks", deepLink);

                                    // The Lua callback is invoked through a task dispatched to the
                                    // runtime, which supplies the LuaState to use instead of this
                                    // listener touching it.
                                    TPNEnvironment.dispatchTask(new TPNRuntimeTask() {
                                        @Override
                                        public void executeUsing(TPNRuntime runtime) {
                                            LuaState L = runtime.getLuaState();

                                            // Pushes the stored function and then frees the
                                            // reference; the function stays on the stack for the
                                            // call, but the reference index is no longer valid
                                            // afterwards.
                                            L.rawGet(LuaState.REGISTRYINDEX, fetchCallbackIndex);
                                            L.unref(LuaState.REGISTRYINDEX, fetchCallbackIndex);

                                            L.pushString(deepLink);
                                            // One argument (the link string) and no results kept.
                                            L.call(1, 0);
                                        }
                                    });

                                } else {
                                    Log.d("DynamicLinks", "getInvitation: no deep link found.");
                                }
                                // Runs on both the success and the no-link branch once the result
                                // is handled.
                                mGoogleApiClient.disconnect();
                            }
                        });
    }

    @Override
    public int invoke(LuaState L) {
        // Argument 1 is the module name; register leaves the module table on the stack, which is
        // the one value returned.
        String libName = L.toString(1);

        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new initFunction(),
                new fetchDeeplinkFunction()
        };

        L.register(libName, luaFunctions);
        return 1;
    }

    private class fetchDeeplinkFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "fetchDeeplink";
        }

        @Override
        public int invoke(LuaState L) {
            // Without a connection the query is deferred to onConnected through fetchOnConnect; no
            // Lua values are returned in either case.
            if (!mGoogleApiClient.isConnected()){
                Log.d("TPDynamicLinks", "GoogleAPI Client is not connected. Fetching once client connects");
                fetchOnConnect = true;
            }else{
                fetchDeepLink();
            }
            return 0;
        }
    }

    private class initFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            // Trims the stack to exactly one value so that ref below takes the callback argument;
            // a non-function raises a Lua error.
            L.setTop(1);
            L.checkType(1, LuaType.FUNCTION);

            // ref pops the top value (the callback) into the registry and returns its index.
            fetchCallbackIndex = L.ref(LuaState.REGISTRYINDEX);

            mGoogleApiClient = new GoogleApiClient.Builder(TPNEnvironment.getActivity())
                    .addApi(AppInvite.API)
                    .build();

            mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    Log.d("DynamicLinks", "GoogleApiClient Connected");
                    // Runs a deferred fetch only if fetchDeeplink was called before the connection
                    // completed.
                    if (fetchOnConnect)
                        fetchDeepLink();
                }

                @Override
                public void onConnectionSuspended(int i) {
                    Log.d("DynamicLinks", "GoogleApiClient connection suspended, status :"+i);
                }

            });

            // Connection failures are only logged; the Lua callback is not invoked.
            mGoogleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    Log.d("DynamicLinks", "GoogleApiClient connection failed, result :"+connectionResult.getErrorCode());
                    Log.d("DynamicLinks", "GoogleApiClient connection failed, message :"+connectionResult.getErrorMessage());
                }
            });

            // connect is asynchronous, so init returns before onConnected or onConnectionFailed
            // runs.
            mGoogleApiClient.connect();

            return 0;
        }
    }
}
