/*
 * Launch activity that starts MainActivity in a fresh task, clearing any existing one, then
 * finishes so that nothing of itself stays on the back stack.
 */
package com.obvovik.dialer.knox.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvovik.dialer.activities.MainActivity;

public final class BeginActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }
}
