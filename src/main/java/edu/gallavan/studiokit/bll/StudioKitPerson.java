package edu.gallavan.studiokit.bll;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import edu.gallavan.studiokit.R;
import edu.gallavan.studiokit.StudioKit;

/**
 * The signed-in person, as the server sends it and as it is kept in the preferences.
 */
public class StudioKitPerson extends BaseModel {

    private static final long serialVersionUID = -1424357281954786311L;

    private static final String FIRST_NAME_KEY = "firstName";
    private static final String LAST_NAME_KEY = "lastName";
    private static final String FULL_NAME_KEY = "fullNameDisplay";
    private static final String EMAILS_KEY = "emailAddresses";
    private static final String PERSON_KEY = "personKey";

    @SerializedName("FirstName")
    protected String firstName;

    @SerializedName("LastName")
    protected String lastName;

    @SerializedName("FullNameDisplay")
    public String fullNameDisplay;

    @SerializedName("EmailAddresses")
    protected EmailAddresses emailAddresses;

    public StudioKitPerson() {
    }

    /**
     * Restores the person saved by savePersonToPrefs.
     */
    public StudioKitPerson(Context context, SharedPreferences prefs) {
        String id = prefs.getString(context.getString(R.string.idLabel), "");
        this.id = id.isEmpty() ? null : Integer.valueOf(id);
        this.firstName = prefs.getString(FIRST_NAME_KEY, "");
        this.lastName = prefs.getString(LAST_NAME_KEY, "");
        this.fullNameDisplay = prefs.getString(FULL_NAME_KEY, "");
        this.emailAddresses = new Gson().fromJson(prefs.getString(EMAILS_KEY, "null"), EmailAddresses.class);
    }

    /**
     * The hex SHA-256 digest of the salt followed by the identifier.
     */
    public static String getKey(String identifier, String salt) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + identifier).getBytes(StudioKit.ENCODING));
            StringBuilder key = new StringBuilder();
            for (byte b : digest) {
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void savePersonToPrefs(Context context, SharedPreferences prefs) {
        edit(prefs, context.getString(R.string.idLabel)).apply();
    }

    /**
     * Saves the person together with its key for the given salt.
     */
    public void savePersonToPrefs(SharedPreferences prefs, String salt) {
        edit(prefs, "id").putString(PERSON_KEY, getKey(String.valueOf(id), salt)).apply();
    }

    private SharedPreferences.Editor edit(SharedPreferences prefs, String idKey) {
        return prefs.edit()
                .putString(idKey, id == null ? "" : String.valueOf(id))
                .putString(FIRST_NAME_KEY, firstName)
                .putString(LAST_NAME_KEY, lastName)
                .putString(FULL_NAME_KEY, fullNameDisplay)
                .putString(EMAILS_KEY, new Gson().toJson(emailAddresses));
    }

    public static void clearPersonFromPrefs(Context context, SharedPreferences prefs) {
        prefs.edit().remove(context.getString(R.string.idLabel)).remove(FIRST_NAME_KEY).remove(LAST_NAME_KEY)
                .remove(FULL_NAME_KEY).remove(EMAILS_KEY).remove(PERSON_KEY).apply();
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullNameDisplay() {
        return fullNameDisplay;
    }

    public EmailAddresses getEmailAddresses() {
        return emailAddresses;
    }
}
