/*
 * Runs a one-shot license registration. onCreate takes a ServiceState reference, builds a worker
 * thread around connectionTask and stops any running LoginService, and the first onStartCommand
 * starts that thread. The worker checks connectivity, then queues a Volley GET built from the
 * device serial and the stored subscription code. A response containing success starts
 * LoginService. The no-network, error and response outcomes each end in releaseAndStop, which
 * releases the ServiceState reference and stops this service.
 */
package com.obvovik.dialer.knox.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvovik.dialer.App;
import com.obvovik.dialer.knox.startup.NetworkChecker;
import com.obvovik.dialer.knox.utils.DeviceUtils;
import com.obvovik.dialer.storage.PrefsManager;

import kotlin.Unit;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Registers the stored subscription code with the server on a worker thread.
 */

public final class SubscriptionService extends Service {

    private Thread worker;

    /**
     * Guards onStartCommand so that repeated starts never call Thread.start twice on the same
     * thread, which would throw IllegalThreadStateException.
     */
    private boolean started;
    private final String tag;

    public SubscriptionService() {
        this.tag = "";
        Handler handler = new Handler();
        // Built in the constructor but only run after onCreate, so getServiceContext already
        // returns the service by then.
        this.connectionTask = new Runnable() {
            @Override
            public final void run() {

                if (!new NetworkChecker(getServiceContext()).isNetworkAvailable()) {
                    // Toasts have to be shown on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SubscriptionService.this.getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Without a network the service gives up at once rather than waiting for
                    // connectivity.
                    SubscriptionService.stopAfterFailure(SubscriptionService.this);
                } else {
                    startRegistration(SubscriptionService.this);
                }
            }
        };
    }

    private final Runnable connectionTask;

    public final Context getServiceContext() {
        return this.context;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; a recreated
        // instance runs onCreate again, with a fresh flag and thread.
        if (!this.started) {
            this.started = true;
            this.worker.start();
        }
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;

        // Paired with the release in releaseAndStop.
        ServiceState.instance.acquire();

        this.started = false;
        this.worker = new Thread(this.connectionTask);
        // Stops LoginService before registering; the response listener starts it again after a
        // successful registration.
        this.stopService(new Intent(this.getApplicationContext(), LoginService.class));
    }

    public final Unit unit() {
        return Unit.INSTANCE;
    }

    public static final void startRegistration(SubscriptionService service) {
        service.registerLicense();
    }


    public static final void stopAfterFailure(SubscriptionService service) {
        service.releaseAndStop();
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                SubscriptionService.this.unit();
                SubscriptionService.stopAfterFailure(SubscriptionService.this);
            }
        };
    }

    private Response.Listener<String> createResponseListener() {
        return new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                try {
                    if (response != null) {
                        // A case-sensitive substring test, so a body such as {"status":"success"}
                        // counts while SUCCESS does not.
                        if (StringsKt.contains(response, "success", false)) {
                            SubscriptionService.this.startService(new Intent(SubscriptionService.this.getServiceContext(), LoginService.class));
                            // Even on success, this helper is what releases the ServiceState
                            // reference and stops the service.
                            SubscriptionService.stopAfterFailure(SubscriptionService.this);

                        } else {
                            SubscriptionService.this.unit();
                            SubscriptionService.stopAfterFailure(SubscriptionService.this);

                        }
                    } else {
                        SubscriptionService.this.unit();
                        SubscriptionService.stopAfterFailure(SubscriptionService.this);
                    }
                } catch (Exception e) {
                    SubscriptionService.this.unit();
                    SubscriptionService.stopAfterFailure(SubscriptionService.this);

                }
            }
        };
    }

    private final void registerLicense() {
        DeviceUtils deviceUtils = DeviceUtils.INSTANCE;

        String deviceSerial = deviceUtils.getDeviceSerial();
        String registrationKey = PrefsManager.getInstance(this).getString("subscription_code");
        // With an empty or missing code no request is queued, so neither listener runs.
        if (registrationKey != null && !(registrationKey.length() == 0)) {
            // The profile ID is the text before the first hyphen: code ABC-123-X gives ABC, while
            // a code without a hyphen gives an empty segment.
            String profileID = StringsKt.contains(registrationKey, "-", false) ? StringsKt.split(registrationKey, new String[]{"-"}, false, 0).get(0) : "";
            // The parts are joined into the path unescaped, in the order serial, hash, code,
            // profile ID.
            String url_ = "https://license.example/api/v1/register/" + deviceSerial + "/" + DeviceUtils.INSTANCE.md5("YOUR_REGISTRATION_SECRET") + "/" + registrationKey + "/" + profileID;
            EnhancedStringRequest stringRequest = new EnhancedStringRequest(url_, (JSONObject) null, this.createResponseListener(), this.createErrorListener());

            App.instance.addToRequestQueue(stringRequest, "");
        }
    }

    private void releaseAndStop() {
        ServiceState.instance.release();
        this.stopSelf();
    }

    public Context context;
}
