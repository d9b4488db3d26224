/*
 * Mutable data holder of fifteen String fields for one order, each with a plain getter and setter
 * and no validation or conversion.
 */
package com.dranonex.huoyuntong.bean;

public class Oredr_Bean {
    private String orderid;
    private String ttime;
    private String product;
    /**
     * sl and zl are stored as text, so any arithmetic needs parsing by the caller.
     */
    private String sl;
    private String zl;
    private String caddress;
    private String daddress;
    private String cjfs;
    private String je;
    private String name;
    private String headimg;
    private String username;
    private String ystype;
    /**
     * Unlike the other fields, this one starts with a capital letter. A mapper that keys on field
     * names expects Atype, while bean-property naming derived from getAtype gives atype.
     */
    private String Atype;
    /**
     * stime and ttime are separate text values; neither is parsed or checked here.
     */
    private String stime;

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getAtype() {
        return Atype;
    }

    public void setAtype(String atype) {
        // The parameter differs from the field only in case, so no this. prefix is needed to reach
        // the field.
        Atype = atype;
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

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getZl() {
        return zl;
    }

    public void setZl(String zl) {
        this.zl = zl;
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

    public String getCjfs() {
        return cjfs;
    }

    public void setCjfs(String cjfs) {
        this.cjfs = cjfs;
    }

    public String getJe() {
        return je;
    }

    public void setJe(String je) {
        this.je = je;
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

    public String getYstype() {
        return ystype;
    }

    public void setYstype(String ystype) {
        this.ystype = ystype;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
