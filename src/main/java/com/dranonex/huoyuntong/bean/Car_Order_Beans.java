/*
 * Mutable data holder of thirteen String fields, each with a plain getter and setter and no
 * constructor logic, validation or type conversion. Every value, including je, iszb, ispay and
 * status, is kept as raw text, so any parsing or comparison is up to callers.
 */
package com.dranonex.huoyuntong.bean;

public class Car_Order_Beans {
    /**
     * All fields start as null, and a getter returns null for any field that was never set.
     */
    private String name;
    private String orderid;
    private String ttime;
    private String je;
    private String iszb;
    /**
     * Stored as a String, not a boolean, so callers compare text values.
     */
    private String ispay;
    private String product;
    private String ccity;
    private String status;
    private String dcity;
    private String cjfs;
    private String tel;
    private String headimg;

    public String getCjfs() {
        return cjfs;
    }

    public void setCjfs(String cjfs) {
        this.cjfs = cjfs;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getIspay() {
        return ispay;
    }

    public void setIspay(String ispay) {
        this.ispay = ispay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getTtime() {
        return ttime;
    }

    public void setTtime(String ttime) {
        this.ttime = ttime;
    }

    public String getJe() {
        return je;
    }

    public void setJe(String je) {
        this.je = je;
    }

    public String getIszb() {
        return iszb;
    }

    public void setIszb(String iszb) {
        this.iszb = iszb;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getCcity() {
        return ccity;
    }

    public void setCcity(String ccity) {
        this.ccity = ccity;
    }

    public String getDcity() {
        return dcity;
    }

    public void setDcity(String dcity) {
        this.dcity = dcity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
