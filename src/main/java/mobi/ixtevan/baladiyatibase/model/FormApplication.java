/*
 * Builds a submitted application from its JSON once, in the constructor, and exposes a few fields
 * through getters. Missing numeric ids become 0. Text fields read as the text "null" become "",
 * except formStatus. services is null unless the JSON holds a services object. The nested
 * ApplicationService is Serializable, so the whole object can be serialized.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;

import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.http.json.SafeJsonObject;

/**
 * Submitted application. Each text field starts as "" so it is never null unless read as null.
 */
public class FormApplication implements Serializable {
    private int municipalityId, userId;

    private String formStatus = "", reservedB = "", reservedE = "", reservedH = "",createdDate = "",appId="",expiredDate="",releaseDate="";

    private String createdAt = "", appNumber = "";
    private ApplicationService services;

    public FormApplication(SafeJsonObject json){
        // A stored value of "null" counts as empty, so the getters return "" for it.
        appId = json.optString("id").equals("null")? "" : json.optString("id");
        // Each such field reads its key twice, once to compare it with "null" and once for the
        // value. For example, "created_at": null ends as "".
        createdAt = json.optString("created_at").equals("null")? "" : json.optString("created_at");
        // A missing user_id gives the default 0.
        userId = json.optInt("user_id",0);
        municipalityId =json.optInt("municipality_id",0);

        // form_status is kept as read, without the "null" to "" mapping the other text fields get.
        formStatus=json.optString("form_status");
        expiredDate = json.optString("expired_date").equals("null")? "" : json.optString("expired_date");
        releaseDate = json.optString("release_date").equals("null")? "" : json.optString("release_date");
        appNumber = json.optString("app_nbre").equals("null")? "" : json.optString("app_nbre");

        // services stays null when optSafeObject returns null, so callers of getServices must
        // check for null.
        SafeJsonObject servicesJson = json.optSafeObject("services");
        if(servicesJson != null){
            services = new ApplicationService(servicesJson);
        }

    }

    public String getAppNumber() {
        return  appNumber;
    }

    /**
     * Formats created_at on every call. The createdDate field is not used here.
     */
    public String getCreatedDate() {
        // createdAt may be "" when the key was missing or null, and it is passed to the formatter
        // as it is.
        return AppUtils.formatTimestampDefault(createdAt, 1000L);
    }

    public ApplicationService getServices() {
        return services;
    }


    public String getFormStatus() {
        return formStatus;
    }
}
