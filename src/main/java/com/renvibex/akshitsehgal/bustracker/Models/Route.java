/*
 * Holds a route's id, driver name, stops and phone. RoutesList builds these from <branch>/Routes
 * through its adapter and hands the clicked one to RouteDetail.
 */
package com.renvibex.akshitsehgal.bustracker.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Route implements Serializable {

    public String id;
    public String driver;
    /**
     * Starts empty, so a Route made by the empty constructor returns an empty list rather than
     * null; the four-argument constructor replaces it with the given list.
     */
    public List<Stop> stops = new ArrayList<>();
    public String phone;
    public Route(){

    }

    public Route(String id, String driver, List<Stop> stops, String phone) {
        this.id = id;
        this.driver = driver;
        this.stops = stops;
        this.phone =phone;
    }

    public String getId() {
        return id;
    }

    public String getDriver() {
        return driver;
    }

    public List<Stop> getStops() {
        return stops;
    }

    public String getPhone() { return phone; }

}
