/*
 * Holds the morning and evening bus timing texts of a branch, which RoutesList reads from
 * <branch>/Specifications and passes to BusTimingsEditor.
 */
package com.renvibex.akshitsehgal.bustracker.Models;

import java.io.Serializable;

public class Specification implements Serializable {

    public String morning, evening;
    public Specification(){}
    public Specification(String morning, String evening){
        this.morning = morning;
        this.evening = evening;
    }
    public String getMorning() {
        return morning;
    }

    public String getEvening() {
        return evening;
    }
}
