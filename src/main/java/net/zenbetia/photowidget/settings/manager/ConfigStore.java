/*
 * Keeps the list of saved templates as Gson-serialized JSON, with a format version and entries
 * that pair a preference id with a display name. parse never returns null: empty input, a parse
 * failure or any version other than 1 each give a fresh empty store. nextId hands out new ids
 * counting down, addEntry rejects duplicate ids, and removeEntry reports the removed position so
 * list views can animate the removal.
 */
package net.zenbetia.photowidget.settings.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.zenbetia.photowidget.DebugLog;

/**
 * Config list persistence class.
 */
@SuppressWarnings("WeakerAccess") // need to be public
public class ConfigStore {
    static public class Entry {
        @SerializedName("prefId")
        public int prefId;

        @SerializedName("displayName")
        public String displayName;

        public Entry(int prefId, String displayName) {
            this.prefId = prefId;
            this.displayName = displayName;
        }
    }

    @SerializedName("version")
    public int version = 1;

    @SerializedName("entries")
    public List<Entry> entries = new ArrayList<>();

    public static ConfigStore parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return new ConfigStore();
        } else {
            try {
                Gson gson = new Gson();
                // A JSON literal null makes fromJson return null; the version read below then
                // throws, and the catch turns that into an empty store too.
                ConfigStore config = gson.fromJson(json, ConfigStore.class);

                // Any other version throws away the stored entries and starts empty.
                if (config.version != 1) {
                    return new ConfigStore();
                } else {
                    return config;
                }
            } catch (Exception e) {
                DebugLog.logError("failed to parse json string to config object.");
                e.printStackTrace();
                return new ConfigStore();
            }
        }
    }

    public int nextId() {
        // An empty store starts at -2000. Otherwise the result is one below the smallest id:
        // entries -2000 and -2001 give -2002, and a single entry 5 gives 4.
        if (entries.size() <= 0) return -2000;
        else {
            int id = Integer.MAX_VALUE;
            for (Entry entry : entries) {
                if (entry.prefId < id) id = entry.prefId;
            }
            return id - 1;
        }
    }

    public boolean containsPrefId(int prefId) {
        for (Entry entry : entries) {
            if (entry.prefId == prefId) {
                return true;
            }
        }

        return false;
    }

    public boolean addEntry(int prefId, String displayName) {
        if (containsPrefId(prefId)) {
            return false;
        }

        entries.add(new Entry(prefId, displayName));
        return true;
    }

    /**
     * Removes only the first matching entry and returns its index from before the removal, or -1
     * when no entry has that id.
     */
    public int removeEntry(int prefId) {
        for (int i = 0; i < entries.size(); i += 1) {
            Entry entry = entries.get(i);
            if (entry.prefId == prefId) {
                entries.remove(entry);
                return i;
            }
        }

        return -1;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
