/*
 * Mutable data holder of eight String fields, each with a plain getter and setter and no
 * validation, defaults or conversion.
 */
package com.dranonex.huoyuntong.bean;

public class Car_position {
    private String tboxid;
    /**
     * phone and mobile are independent fields; setting one leaves the other unchanged.
     */
    private String phone;
    private String cph;
    private String softversion;
    private String socketserver;
    private String mobile;
    /**
     * tboxtime is plain text; no date parsing happens here.
     */
    private String tboxtime;
    private String equipment;

    /**
     * Getters return stored values as they are, or null if never set.
     */
    public String getTboxid() {
        return tboxid;
    }

    public void setTboxid(String tboxid) {
        this.tboxid = tboxid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCph() {
        return cph;
    }

    public void setCph(String cph) {
        this.cph = cph;
    }

    public String getSoftversion() {
        return softversion;
    }

    public void setSoftversion(String softversion) {
        this.softversion = softversion;
    }

    public String getSocketserver() {
        return socketserver;
    }

    public void setSocketserver(String socketserver) {
        this.socketserver = socketserver;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTboxtime() {
        return tboxtime;
    }

    public void setTboxtime(String tboxtime) {
        this.tboxtime = tboxtime;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }
}
