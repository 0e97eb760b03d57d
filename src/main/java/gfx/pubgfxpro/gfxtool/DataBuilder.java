/*
 * Thin wrapper over the app's default SharedPreferences that stores and reads boolean and int
 * settings by key name.
 */
package gfx.pubgfxpro.gfxtool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DataBuilder {

    private SharedPreferences pref;
    private SharedPreferences.Editor prefEditor;

    public Context ctx;

    public DataBuilder(Context context) {
        ctx = context;
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // One editor is kept and reused for every write.
        prefEditor = pref.edit();
    }

    // PREF BOOLEAN OPERATION
    public void setBoolean(String name,boolean state) {
        prefEditor.putBoolean(name,state);
        // apply() saves asynchronously: a read right after sees the new value in memory while the
        // disk write may still be pending.
        prefEditor.apply();
    }

    public boolean getBoolean(String name,boolean defaultValue) {
        return pref.getBoolean(name,defaultValue);
    }

    // PREF INTEGER OPERATION
    public void setInteger(String name,int state) {
        prefEditor.putInt(name,state);
        prefEditor.apply();
    }

    public int getInteger(String name,int defaultValue) {
        // Returns defaultValue when the key is absent.
        return pref.getInt(name, defaultValue);
    }

}
