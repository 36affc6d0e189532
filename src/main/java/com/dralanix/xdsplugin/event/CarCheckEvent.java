/*
 * Carries one inspection-data string as the payload of a car check event; the setter can replace
 * that value after construction.
 */
package com.dralanix.xdsplugin.event;

public class CarCheckEvent {
    private String inspectionData;

    public CarCheckEvent(String inspectionData) {
        this.inspectionData = inspectionData;
    }

    public String getInspectionData() {
        return inspectionData;
    }

    public void setInspectionData(String inspectionData) {
        this.inspectionData = inspectionData;
    }
}
