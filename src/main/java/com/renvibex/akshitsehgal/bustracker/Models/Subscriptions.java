/*
 * Groups three flags, an id, a Stop and an integer distance. Unlike the other fields, distance is
 * package-private, so outside the package it is read only through getDistance. The empty
 * constructor leaves the flags false, distance zero and the references null.
 */
package com.renvibex.akshitsehgal.bustracker.Models;

public class Subscriptions {

    public boolean startND, stopND, current;
    public String id;
    public Stop stop;
    int distance;
    public Subscriptions(){}

    public Subscriptions(boolean startND, boolean stopND, boolean current, String id, Stop stop, int distance) {
        this.startND = startND;
        this.stopND = stopND;
        this.id= id;
        this.stop= stop;
        this.current= current;
        this.distance = distance;
    }

    public boolean isStartND() {
        return startND;
    }

    public boolean isStopND() {
        return stopND;
    }

    public String getId() {
        return id;
    }

    public Stop getStop() {
        return stop;
    }

    public int getDistance(){ return distance;}

    public boolean isCurrent() {
        return current;
    }
}
