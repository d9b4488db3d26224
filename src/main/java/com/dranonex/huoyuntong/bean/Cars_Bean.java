/*
 * Mutable data holder of six String fields, each reached only through a plain getter and setter
 * with no checks.
 */
package com.dranonex.huoyuntong.bean;

public class Cars_Bean {
    /**
     * All fields default to null; nothing here requires any of them to be set.
     */
    private String tid;
    private String cph;
    private String driver;
    private String xsz;
    private String yyz;
    private String cartype;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getCph() {
        return cph;
    }

    public void setCph(String cph) {
        this.cph = cph;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getXsz() {
        return xsz;
    }

    public void setXsz(String xsz) {
        this.xsz = xsz;
    }

    public String getYyz() {
        return yyz;
    }

    public void setYyz(String yyz) {
        this.yyz = yyz;
    }

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }
}
