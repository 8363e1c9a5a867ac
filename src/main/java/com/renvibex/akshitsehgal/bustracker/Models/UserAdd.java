/*
 * Holds one user's email, id, name, phone, route and license number as public strings. Its
 * constructor takes email first and id second, unlike Driver, so each caller must match its
 * signature.
 */
package com.renvibex.akshitsehgal.bustracker.Models;

public class UserAdd {


    public String email,id,name,phone,route, licenseNo;
    public UserAdd(){

    }

    public UserAdd(String email, String id, String name, String phone, String route, String licenseNo) {
        this.email = email;
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.route = route;
        this.licenseNo = licenseNo;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRoute() {
        return route;
    }

    public String getLicenseNo() {
        return licenseNo;
    }
}
