/*
 * Holds the Caliper settings: an on/off flag, an event store host name and a person namespace. It
 * copies them to and from SharedPreferences under three fixed keys. saveToPrefs writes a given
 * instance, and loadFromPrefs rebuilds one, using defaults for keys never written.
 */
package edu.gallavan.passport.models.bll;

import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.studiokit.bll.BaseModel;

public class Configuration extends BaseModel {

    private static final String CALIPER_ENABLED = "caliper_enabled";
    private static final String CALIPER_EVENT_STORE_HOSTNAME = "caliper_event_store_hostname";
    private static final String CALIPER_PERSON_NAMESPACE = "caliper_person_namespace";

	@SerializedName(value = "CaliperEnabled")
	private Boolean caliperEnabled;

    @SerializedName(value = "CaliperEventStoreHostname")
    private String caliperEventStoreHostname;

    @SerializedName(value = "CaliperPersonNamespace")
    private String caliperPersonNamespace;

    /**
     * Private no-argument constructor, which Gson can call reflectively when deserializing.
     */
    private Configuration() {}

    public Configuration(Boolean caliperEnabled, String caliperEventStoreHostname, String caliperPersonNamespace) {
        this.caliperEnabled = caliperEnabled;
        this.caliperEventStoreHostname = caliperEventStoreHostname;
        this.caliperPersonNamespace = caliperPersonNamespace;
    }

    public static void saveToPrefs(Configuration config, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        // Goes through the getter, so a null flag is stored as false.
        editor.putBoolean(CALIPER_ENABLED, config.getCaliperEnabled());
        editor.putString(CALIPER_EVENT_STORE_HOSTNAME, config.caliperEventStoreHostname);
        editor.putString(CALIPER_PERSON_NAMESPACE, config.caliperPersonNamespace);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // without reporting a result.
        editor.apply();
    }

    public static Configuration loadFromPrefs(SharedPreferences prefs) {
        // A null preferences object yields null rather than an instance.
        if (prefs == null) {
            return null;
        }
        // Missing keys fall back to false and null. Loading before any save therefore gives a
        // disabled configuration with no hostname and no namespace.
        boolean caliperEnabled = prefs.getBoolean(CALIPER_ENABLED, false);
        String caliperEventStoreHostname = prefs.getString(CALIPER_EVENT_STORE_HOSTNAME, null);
        String caliperPersonNamespace = prefs.getString(CALIPER_PERSON_NAMESPACE, null);
        return new Configuration(caliperEnabled, caliperEventStoreHostname, caliperPersonNamespace);
    }

    public String getCaliperEventStoreHostname() {
        return caliperEventStoreHostname;
    }

    public String getCaliperPersonNamespace() {
        return caliperPersonNamespace;
    }

	/**
	 * Treats a null flag, as when the JSON lacks CaliperEnabled, as false.
	 */
	public boolean getCaliperEnabled() {
		return caliperEnabled == null ? false : caliperEnabled;
	}
}
