/*
 * Holds one bus status reading: start and stop flags, a position as latitude and longitude, and a
 * speed. The empty constructor builds one with false flags and zero numbers.
 */
package com.renvibex.akshitsehgal.bustracker.Models;

public class BusStatus {

    public boolean start, stop;
    public double lat, lng, speed;
    public BusStatus(){}
    public BusStatus(boolean start, boolean stop, double lat, double lng, double speed){
        this.start = start;
        this.stop = stop;
        this.lat = lat;
        this.lng = lng;
        this.speed= speed;
    }
    public boolean isStart() {
        return start;
    }


    public boolean isStop() {
        return stop;
    }


    public double getLat() {
        return lat;
    }

    public double getSpeed(){
        return speed;
    }

    public double getLng() {
        return lng;
    }
}
