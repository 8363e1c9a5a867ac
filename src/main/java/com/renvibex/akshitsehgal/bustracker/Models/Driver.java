/*
 * Holds one driver's name, email, phone, route, id and license number, readable only through
 * getters from outside the package. The empty constructor leaves every field null.
 */
package com.renvibex.akshitsehgal.bustracker.Models;

import java.io.Serializable;

public class Driver implements Serializable {
    String name;
    String email;
    String phone;
    String route;
    String id;
    String licenseNo;
    public Driver(){

    }

    /**
     * The arguments come in id, name, route, email, phone, licenseNo order, not field order, so
     * callers have to follow this signature.
     */
    public Driver(String id, String name, String route, String email, String phone, String licenseNo) {
        this.name = name;
        this.route = route;
        this.email = email;
        this.phone = phone;
        this.id = id;
        this.licenseNo = licenseNo;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getRoute() {
        return route;
    }

    public String getId() {
        return id;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

}
