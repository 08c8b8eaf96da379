/*
 * Holds the profile part of a user, nested under User and filled by parse from a SafeJsonObject;
 * the JSON constructor simply calls parse. Every value except userId is kept as text, including
 * age and countryId.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;

import mobi.ixtevan.http.json.SafeJsonObject;

public class UserProfile implements Serializable, Cloneable {
    int userId;
    //user profile
    String about, address1, address2, address3, legalNumber, profession;

    String firstName;
    String lastName;
    String fullName;
    String dob;
    String age;
    String phone;
    String countryId;
    String image;

    /**
     * Leaves every field null or 0 until parse runs.
     */
    public UserProfile() {
    }


    public UserProfile(SafeJsonObject json) {
        parse(json);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }


    public String getLegalNumber() {
        return legalNumber;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress1() {
        return address1;
    }

    /**
     * Returns the value read from the address3 key.
     */
    public String getRegionId() {
        return address3;
    }


    /**
     * Overwrites every field on each call, so reusing one instance replaces all earlier values.
     */
    public void parse(SafeJsonObject jsonObject) {
        this.userId = jsonObject.optInt("user_id");
        this.firstName = jsonObject.optString("fname");
        this.lastName = jsonObject.optString("lname");
        this.image = jsonObject.optString("image");
        this.dob = jsonObject.optString("dob");
        this.countryId = jsonObject.optString("country_id");
        this.about = jsonObject.optString("about");
        this.fullName = jsonObject.optString("fullname");
        this.age = jsonObject.optString("age");
        this.address1 = jsonObject.optString("address1");
        this.address2 = jsonObject.optString("address2");
        this.address3 = jsonObject.optString("address3");
        this.legalNumber = jsonObject.optString("legal_number");
        this.phone = jsonObject.optString("phone");
        this.profession = jsonObject.optString("profession");
    }

    public String getProfession() {
        return profession;
    }

    public String getPhone() {
        return phone;
    }
}
