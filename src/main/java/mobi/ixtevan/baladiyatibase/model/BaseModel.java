/*
 * Base for JSON-backed models: it keeps the "id" value and the full JSON text, which getRaw
 * returns.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;

import mobi.ixtevan.http.json.SafeJsonObject;

public class BaseModel implements Serializable {

    protected int id;
    protected String raw;

    public BaseModel(SafeJsonObject json) {
        // A null object leaves id at 0 and raw at null.
        if (json != null) {
            id = json.optInt("id");
            raw = json.toString();
        }
    }

    public int getId() {
        return id;
    }

    public String getRaw() {
        return raw;
    }

}
