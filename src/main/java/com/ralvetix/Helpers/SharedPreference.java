/*
 * Wraps the app-private preferences file "keypreference". One editor is created in the constructor
 * and reused by every put method, and each of those methods calls apply, so writes are saved
 * asynchronously without waiting for the disk. Reads go straight to the SharedPreferences object.
 */
package com.ralvetix.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;
        Context ctx;

        public SharedPreference(Context ctx) {
            this.ctx = ctx;
            sharedPreferences = ctx.getSharedPreferences("keypreference",Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }

        public void putString(String key, String value){
            editor.putString(key, value);
            editor.apply();
        }

        public void putLong(String key, long value){
            editor.putLong(key, value);
            editor.apply();
        }

        public float getFloat(String key, float defaultFloat) {
            return 0;
        }

        public int getInt(String key, int defaultInt) {
            return 0;
        }

        public String getString(String key){
            // An absent key returns the literal "default", so a missing key looks the same as one
            // stored with that value.
            return sharedPreferences.getString(key, "default");
        }

        public long getLong(String key, long defaultLong){
            return sharedPreferences.getLong(key, defaultLong);
        }

        /**
         * The flag is stored under the fixed key "keyboolean", so this file holds only one such
         * flag.
         */
        public void putBoolean(boolean val){
            editor.putBoolean("keyboolean", val);
            editor.apply();
        }

        public boolean getBoolean(){
            return sharedPreferences.getBoolean("keyboolean", false);
        }


        /**
         * Removes every key in the file, including the boolean flag and all strings and longs.
         */
        public void clear() {
            editor.clear();
            editor.apply();

        }
}
