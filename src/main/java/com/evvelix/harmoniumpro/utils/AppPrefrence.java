/*
 * Persists recordings as Gson JSON in a private SharedPreferences file: each AudioInfo is stored
 * under its own file name, and a JSON list of all those names is kept under one index key.
 * saveRecord and deleteRecord each read the index through getRecordFileNames, change it, then
 * write the index and the entry in a single editor apply. isNewUser keeps a separate first-run
 * flag in the same file.
 */
package com.evvelix.harmoniumpro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AppPrefrence {

    private final SharedPreferences mPrefs; // Preferences
    private static AppPrefrence appPrefrence;
    private static final String RECORD_KEYS = "recordKeys";
    private static final String TOTAL_RECORDS = "totalRecords";
    private static final String NEW_USER = "new_user";

    public static AppPrefrence getInstance(Context context) {
        // The static instance is never stored, so a fresh wrapper is returned each time
        if (appPrefrence == null)
            return new AppPrefrence(context);
        return appPrefrence;
    }

    private AppPrefrence(Context context) {
        mPrefs = context.getSharedPreferences("com.vyas.harmonium", Context.MODE_PRIVATE);

    }
    /**
     * A name that was never saved reads as an empty string, which Gson turns into null, so callers
     * get null rather than an exception.
     */
    public AudioInfo getSavedRecord(String recordName) {
        Gson gson = new Gson();
        String json = mPrefs.getString(recordName, "");
        return gson.fromJson(json, AudioInfo.class);
    }

    public void saveRecord(AudioInfo audioInfo) {
        Gson gson = new Gson();
        String name = audioInfo.getFileName();

        // The name is appended without a check, so saving an existing name overwrites its entry
        // but lists the name twice in the index.
        ArrayList<String> recordKeys = getRecordFileNames();
        recordKeys.add(name);

        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        String rKeys = gson.toJson(recordKeys);
        prefsEditor.putString(RECORD_KEYS, rKeys);
        String json = gson.toJson(audioInfo);
        prefsEditor.putString(name, json);
        prefsEditor.apply();
    }

    public void deleteRecord(String name) {
        Gson gson = new Gson();
        ArrayList<String> recordKeys = getRecordFileNames();

        // ArrayList.remove drops only the first matching name; a missing name leaves the list
        // unchanged.
        recordKeys.remove(name);


        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        String rKeys = gson.toJson(recordKeys);
        prefsEditor.putString(RECORD_KEYS, rKeys);
        prefsEditor.remove(name);
        prefsEditor.apply();
    }

    public ArrayList<String> getRecordFileNames() {
        Gson gson = new Gson();
        String json = mPrefs.getString(RECORD_KEYS, "");
        // With the raw ArrayList type, Gson builds the list from the JSON array of strings; an
        // absent index yields null, handled below.
        ArrayList<String> list = gson.fromJson(json, ArrayList.class);
        if (list != null) {
            return list;
        } else
            return new ArrayList<>();
    }


    /**
     * Linear scan over the index, so it reflects names recorded by saveRecord, not whether an
     * entry key exists.
     */
    public boolean isPlayFileNameExits(String name) {
        for (String s : getRecordFileNames()) {
            if (s.equals(name))
                return true;
        }
        return false;
    }

    /**
     * Returns true only on the first call ever, writing false at once; apply updates the in-memory
     * value, so the read below then sees false.
     */
    public boolean isNewUser() {
        if(mPrefs.getBoolean(NEW_USER,true)){
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putBoolean(NEW_USER,false);
            prefsEditor.apply();
            return true;
        }
       return mPrefs.getBoolean(NEW_USER,true);
    }

}
