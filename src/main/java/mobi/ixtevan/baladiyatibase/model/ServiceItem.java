/*
 * Parses a generic service entry with an image URL, active flag, name and description, and builds
 * typed lists of them; Form extends it for the forms type.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.util.ArrayList;

import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class ServiceItem extends BaseModel {

    protected String imageUrl;
    protected int active;
    protected String name, description;

    public ServiceItem(SafeJsonObject json) {
        super(json);
        imageUrl = json.optString("image_url");
        active = json.optInt("active");
        name = json.optString("name");
        description = json.optString("description");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * One type applies to every element: "forms" makes each element a Form, any other value makes
     * a plain ServiceItem, and both are returned as ServiceItem. A null type makes the switch
     * throw a NullPointerException inside the try, so the result is an empty list; any other
     * exception stops the loop and keeps the items parsed before it.
     */
    public static ArrayList<ServiceItem> parseByType(SafeJsonArray jsonArray, String type) {
        ArrayList<ServiceItem> list = new ArrayList();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                SafeJsonObject itemJson = jsonArray.getSafeObject(i);
                ServiceItem item;
                switch (type){
                    case "forms":
                        item = new Form(itemJson);
                        break;
                    default:
                        item = new ServiceItem(itemJson);
                }
                if (item != null) {
                    list.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
