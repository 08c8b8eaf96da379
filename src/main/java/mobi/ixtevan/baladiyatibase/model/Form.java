/*
 * A ServiceItem built for the forms type, adding an image and a title. The id and description are
 * read again from the same keys into its own fields, and getId and getDescription return those
 * copies.
 */
package mobi.ixtevan.baladiyatibase.model;

import mobi.ixtevan.http.json.SafeJsonObject;

public class Form extends ServiceItem {

    private int formId;
    private String image, title, formDescription;

    public Form(SafeJsonObject json){
        super(json);
        formId = json.optInt("id");
        image = json.optString("image");
        title = json.optString("title");
        formDescription = json.optString("description");
    }

    @Override
    public int getId() {
        return formId;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return formDescription;
    }

}
