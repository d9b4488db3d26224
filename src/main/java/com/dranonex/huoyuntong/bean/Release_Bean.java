/*
 * Mutable data holder of seven String fields, each with a plain getter and setter and no
 * validation or conversion.
 */
package com.dranonex.huoyuntong.bean;

public class Release_Bean {
    private String orderid;
    private String ttime;
    private String product;
    /**
     * caddress and daddress are kept as separate plain strings with no formatting.
     */
    private String caddress;
    private String daddress;
    /**
     * status is free text here; this class enforces no set of allowed values.
     */
    private String status;
    private String cjfs;

    public String getCjfs() {
        return cjfs;
    }

    public void setCjfs(String cjfs) {
        this.cjfs = cjfs;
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

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getCaddress() {
        return caddress;
    }

    public void setCaddress(String caddress) {
        this.caddress = caddress;
    }

    public String getDaddress() {
        return daddress;
    }

    public void setDaddress(String daddress) {
        this.daddress = daddress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
