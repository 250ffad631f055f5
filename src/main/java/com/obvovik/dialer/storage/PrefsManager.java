/*
 * Wraps one SharedPreferences file as a lazily created singleton, with string reads and
 * synchronously committed writes.
 */
package com.obvovik.dialer.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager
{
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private static PrefsManager instance;
    int counter=0;

    public PrefsManager(Context context)
    {
        this.context = context;
        prefs=context.getSharedPreferences("MagazinePref", Context.MODE_PRIVATE);
        editor=prefs.edit();
    }

    public static synchronized PrefsManager getInstance(Context context)
    {
        // Built from the application context on the first call; contexts passed on later calls are
        // ignored.
        if (null == instance)
            instance = new PrefsManager(context.getApplicationContext());
        return instance;
    }

    public String getString(String key)
    {
        // Missing keys read as an empty string.
        return prefs.getString(key,"");
    }

    public void putString(String key,String value)
    {
        editor.putString(key,value);
        // commit blocks until the value is written to disk.
        editor.commit();
    }

}
