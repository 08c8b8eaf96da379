/*
 * Holds a user account read from a SafeJsonObject, with an optional nested UserProfile; the JSON
 * constructor and any later parse call both fill it through parse.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;

import mobi.ixtevan.http.json.SafeJsonObject;

public class User implements Serializable, Cloneable {
    UserProfile profile;

    String username;
    String email;
    String lastLogin;
    int active;
    int id;
    int appId;
    int clientId;

    /**
     * Leaves every field at its default until parse is called.
     */
    public User() {
    }


    public User(SafeJsonObject json) {
        parse(json);
    }


    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void parse(SafeJsonObject jsonObject) {
        this.email = jsonObject.optString("email");
        this.username = jsonObject.optString("username");
        this.appId = jsonObject.optInt("app_id");
        this.clientId = jsonObject.optInt("client_id");
        this.lastLogin = jsonObject.optString("lastlogin");
        this.active = jsonObject.optInt("active");
        this.id = jsonObject.optInt("id");

        // profile is replaced only when a profile object is present, so reparsing JSON without one
        // keeps the earlier profile.
        SafeJsonObject profileJson = jsonObject.optSafeObject("profile");
        if (profileJson != null)
            this.profile = new UserProfile(profileJson);
    }
}
