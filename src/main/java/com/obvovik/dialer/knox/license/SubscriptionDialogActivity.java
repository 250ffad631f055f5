/*
 * Shows a non-cancelable dialog in which the user types a license code, then hands that code to
 * SubscriptionService. onCreate builds the dialog around a text field and replaces the OK button's
 * handler after showing it, while Cancel sends the user back to MainActivity with an exit flag. A
 * code that passes the length check is written to App preferences and PrefsManager under
 * subscription_code before SubscriptionService starts, since the service reads that key from
 * PrefsManager. The storage and camera permission request uses the permissions array and the
 * requestCode field.
 */
package com.obvovik.dialer.knox.license;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvovik.dialer.App;
import com.obvovik.dialer.activities.MainActivity;
import com.obvovik.dialer.storage.PrefsManager;
import com.obvovik.smartdialer.R;

public final class SubscriptionDialogActivity extends AppCompatActivity {
    /**
     * Set to the activity itself in onCreate and null before that, so getActivityContext is only
     * meaningful afterward.
     */
    private Context context;
    /**
     * Kept so onBackPressed can dismiss the dialog before the activity finishes.
     */
    private AlertDialog dialog;
    /**
     * Left at its default of 0, which both requestPermissionsNow and onRequestPermissionsResult
     * use to pair a request with its result.
     */
    private int requestCode;

    private final String[] permissions;

    public final Context getActivityContext() {
        return this.context;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Dismissing a showing dialog first keeps its window from outliving the finished activity.
        AlertDialog alertDialog = this.dialog;
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                dialog.dismiss();
            }
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Static entry point used from the upload icon's click listener to reach the private
     * requestPermissionsNow.
     */
    public static final void launchPermissionRequest(SubscriptionDialogActivity subscriptionDialogActivity) {
        subscriptionDialogActivity.requestPermissionsNow();
    }

    private final void requestPermissionsNow() {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_dialog);
        context = this;

        PrefsManager.getInstance(this).getString("subscription_code");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        // Not cancelable, so outside taps and the back key do not dismiss it; the buttons decide
        // how it closes.
        builder.setCancelable(false);

        LinearLayout mainView = new LinearLayout(this);
        mainView.setOrientation(LinearLayout.HORIZONTAL);
        mainView.setGravity(Gravity.CENTER);

        final EditText inputField = new EditText(this);
        inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        inputField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        final ImageView uploadIcon = new ImageView(this);
        uploadIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mainView.addView(inputField);

        builder.setView(mainView);

        uploadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // On Android 6.0 and later, if any one of the three permissions is not granted, a
                // request for all three is made together.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(SubscriptionDialogActivity.this,
                        "android.permission.READ_EXTERNAL_STORAGE") != 0 || ContextCompat.checkSelfPermission(SubscriptionDialogActivity.this,
                        "android.permission.WRITE_EXTERNAL_STORAGE") != 0 || ContextCompat.checkSelfPermission(SubscriptionDialogActivity.this,
                        "android.permission.CAMERA") != 0)) {
                    SubscriptionDialogActivity.launchPermissionRequest(SubscriptionDialogActivity.this);
                }
            }
        });


        final DialogInterface.OnClickListener okListener =
                new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int id) {

                        String inviteCode = inputField.getText().toString();

                        // Accepts only codes of 1 to 99 characters. For example, AB-12 passes,
                        // while an empty entry or a 100-character paste gets the toast and the
                        // dialog stays up for a retry.
                        if (inviteCode == null || !(inviteCode.length() > 0)) {
                            Toast.makeText(SubscriptionDialogActivity.this, "Invalid License Code.", Toast.LENGTH_LONG).show();
                        } else if (inviteCode.length() < 100) {
                            // Saved to both stores before the service starts, because
                            // SubscriptionService reads subscription_code from PrefsManager when
                            // it registers.
                            App.instance.savePreference(getActivityContext(), "subscription_code", inviteCode);
                            PrefsManager.getInstance(SubscriptionDialogActivity.this).putString("subscription_code", inviteCode);
                            // Started only after PrefsManager's commit, so the service's read sees
                            // the new code.
                            Intent intent = new Intent(SubscriptionDialogActivity.this.getActivityContext(), SubscriptionService.class);
                            SubscriptionDialogActivity.this.startService(intent);
                            dialog.dismiss();
                            SubscriptionDialogActivity.this.finish();
                        } else {
                            Toast.makeText(SubscriptionDialogActivity.this, "Invalid License Code.", Toast.LENGTH_LONG).show();
                        }
                    }
                };
        builder.setPositiveButton(getString(R.string.ok), okListener);

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(SubscriptionDialogActivity.this.getActivityContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("exitApp", true);
                startActivity(intent);
                SubscriptionDialogActivity.this.finish();
            }
        });
        // Kept in both the field and a final local so the replacement button listener below can
        // pass this dialog to okListener.
        dialog = builder.create();
        final AlertDialog alertDialog = dialog;
        alertDialog.show();
        // Set after show() so that OK with an invalid code keeps the dialog open for another try.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Runs the same OK logic without the automatic dismiss of a standard button, so
                // only okListener's success path closes the dialog.
                okListener.onClick(alertDialog, AlertDialog.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are ignored; only a grant of the first permission, read
        // storage, leads to the further checks.
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0 && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                    ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
                }
            }
        }

    }

    public SubscriptionDialogActivity() {
        new Handler();
        // grantResults[0] in onRequestPermissionsResult refers to the read-storage entry, because
        // it is listed first here.
        this.permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    }
}
