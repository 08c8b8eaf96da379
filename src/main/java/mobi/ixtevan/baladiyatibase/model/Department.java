/*
 * Parses a department's id, name, number and icon URL from JSON; parseList converts a JSON array
 * into a list of departments.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import mobi.ixtevan.http.json.SafeJsonArray;

public class Department implements Serializable {

    private int id;
    private String name, number, iconUrl;

    /**
     * Takes a plain org.json JSONObject; parseList passes each SafeJsonObject element straight in.
     */
    public Department(JSONObject object){
        id = object.optInt("id");
        name = object.optString("name");
        number = object.optString("number");
        iconUrl = object.optString("icon_url");
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Any exception during the loop stops it and is printed, so the list keeps only the
     * departments before the failure and is never null.
     */
    public static ArrayList<Department> parseList(SafeJsonArray jsonArray) {
        ArrayList<Department> list = new ArrayList();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Department department = new Department(jsonArray.getSafeObject(i));
                if (department != null) {
                    list.add(department);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
