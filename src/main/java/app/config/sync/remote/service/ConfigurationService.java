package app.config.sync.remote.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonObject;
import com.obvovik.dialer.network.ApiClient;
import com.obvovik.dialer.network.ConfigurationApi;
import com.obvovik.dialer.storage.PrefsManager;

import java.io.IOException;

import retrofit2.Response;

/**
 * Fetches the configuration list for the kept token and profile id on a worker thread, keeps the
 * returned JSON under "configuration_list", then stops.
 */
public final class ConfigurationService extends IntentService {
    public static final int CONFIGURATION_TYPE = 1;

    public ConfigurationService() {
        super(ConfigurationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PrefsManager prefs = PrefsManager.getInstance(this);
        String token = prefs.getString("api_token");
        String profileId = prefs.getString("profile_id");
        try {
            Response<JsonObject> response = ApiClient.buildRetrofit().create(ConfigurationApi.class)
                    .fetchConfigurations(token, CONFIGURATION_TYPE, profileId).execute();
            if (response.isSuccessful() && response.body() != null) {
                prefs.putString("configuration_list", response.body().toString());
            }
        } catch (IOException e) {
            Log.e("ConfigurationService", "Configuration list not fetched: " + e);
        }
    }
}
