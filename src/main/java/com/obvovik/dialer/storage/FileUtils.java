/*
 * Small static helpers: a JSON key test, an Android 6.0 check, and two readers. The readers pull a
 * serial number and a subscription code from text files in a VendorFiles folder on shared storage,
 * then copy non-empty values into PrefsManager.
 */
package com.obvovik.dialer.storage;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obvovik.dialer.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class FileUtils
{

    public static boolean hasNonNullKey(JSONObject obj, String key) {
        // True only when the object exists and holds the key with a value that is not JSON null.
        return obj != null && obj.has(key) && !obj.isNull(key);
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String readSerialNumber(Context context)
    {
        String str="",text="";
        try
        {
            // Keeps the part of the app's external files path before /Android, then appends
            // /VendorFiles. For example, /storage/emulated/0/Android/data/pkg/files gives
            // /storage/emulated/0/VendorFiles.
            str=context.getExternalFilesDir(null).toString().split("/Android")[0];
            str=str+ "/VendorFiles";
            File myDir=new File(str);
            File file=new File(myDir,"serial_number.txt");

            if (file.exists())
            {

                // The buffer is sized to the whole file and filled by one read call, then decoded
                // with the platform default charset; any trailing newline in the file stays in the
                // text.
                byte b[]=new byte[(int) file.length()];
                FileInputStream fin = new FileInputStream(file);
                try {
                    fin.read(b);
                } finally {
                    fin.close();
                }
                text=new String(b);
                // Empty content or the literal word null, in any case, is returned but not stored.
                if (!TextUtils.isEmpty(text) && !text.equalsIgnoreCase("null"))
                {
                    PrefsManager.getInstance(context).putString("device_serial_number",text);
                }
            }

        }
        catch(FileNotFoundException e)
        {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e)
        {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        // Returns an empty string when the file is absent or cannot be read.
        return text;
    }

    public static String readSubscriptionCode(Context context)
    {

        String str="",text="";
        try
        {
            str=context.getExternalFilesDir(null).toString().split("/Android")[0];
            str=str+ "/VendorFiles";
            File myDir=new File(str);
            File file=new File(myDir,"subscription_code.txt");

            if (file.exists())
            {

                byte b[]=new byte[(int) file.length()];
                FileInputStream fin = new FileInputStream(file);
                try {
                    fin.read(b);
                } finally {
                    fin.close();
                }
                text=new String(b);
                if (!TextUtils.isEmpty(text) && !text.equalsIgnoreCase("null"))
                {
                    // Stored in both PrefsManager and App preferences, under the same key the
                    // subscription dialog writes.
                    PrefsManager.getInstance(context).putString("subscription_code",text);
                    App.instance.savePreference(context,"subscription_code",text);
                    // The profile ID is the text before the first hyphen; for example, 12-ABCD
                    // stores 12.
                    if(!TextUtils.isEmpty(text) && text.contains("-"))
                        PrefsManager.getInstance(context).putString("profile_id",text.split("-")[0]);
                }
            }

        }
        catch(FileNotFoundException e)
        {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e)
        {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return text;
    }
}
