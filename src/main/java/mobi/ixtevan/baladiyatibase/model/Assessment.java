/*
 * Parses one property assessment record from JSON: who asked, the property, section and block
 * numbers, its status, an estimate, timestamps and a seen flag. Unlike most models here it does
 * not extend BaseModel, so it keeps no raw JSON copy.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;

import mobi.ixtevan.http.json.SafeJsonObject;

public class Assessment implements Serializable {

    private int id, userId, municipalityId;
    /**
     * The three location numbers are kept as strings exactly as sent, read from keys ending in
     * _nbre.
     */
    private String userName, userCode, propertyNumber, sectionNumber, blockNumber, status;
    private Double estimate;
    private String createdAt, updatedAt;


    private int seen;

    public Assessment(SafeJsonObject json) {
        id = json.optInt("id");
        userId = json.optInt("user_id");
        municipalityId = json.optInt("municipality_id");
        userName = json.optString("user_name");
        userCode = json.optString("user_code");
        propertyNumber = json.optString("property_nbre");
        sectionNumber = json.optString("section_nbre");
        blockNumber = json.optString("block_nbre");
        status = json.optString("status");
        // A missing estimate is stored as -1, boxed into the Double field, so callers can tell it
        // apart from a real estimate of zero.
        estimate = json.optDouble("estimate", -1);
        createdAt = json.optString("created_at");
        updatedAt = json.optString("updated_at");

        seen = json.optInt("is_seen");
    }


    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPropertyNumber() {
        return propertyNumber;
    }

    public String getSectionNumber() {
        return sectionNumber;
    }

    public String getBlockNumber() {
        return blockNumber;
    }

    public String getStatus() {
        return status;
    }

    public Double getEstimate() {
        return estimate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getSeen() {
        return seen;
    }

}
