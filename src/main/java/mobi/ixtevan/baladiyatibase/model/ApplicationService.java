/*
 * A serializable holder for one service name read from JSON, so FormApplication can stay
 * serializable.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;

import mobi.ixtevan.http.json.SafeJsonObject;

/**
 * The service an application was made for ("services" of an application).
 */
public class ApplicationService implements Serializable {

    private String name;

    public ApplicationService(SafeJsonObject json) {
        // Read once here. There is no setter, so the name stays as parsed.
        name = json.optString("name");
    }

    public String getName() {
        return name;
    }
}
