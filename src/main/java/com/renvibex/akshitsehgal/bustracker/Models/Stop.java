package com.renvibex.akshitsehgal.bustracker.Models;

import java.io.Serializable;

/**
 * One point of a route. tag is "1" for a stop and "0" for a point that only shapes the line. The
 * public fields and empty constructor let the database fill this class from a snapshot.
 */
public class Stop implements Serializable {

    public String tag, title, address;
    public double lat, lng;
    public Stop(){}

    public Stop(String tag, String title, String address, double lat, double lng) {
        this.tag = tag;
        this.title = title;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
