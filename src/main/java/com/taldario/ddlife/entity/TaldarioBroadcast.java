/*
 * Serializable holder for one broadcast record: an integer id, a title, a link, a content string
 * and an integer isexpired value, each reached through a plain getter and setter with no checks or
 * defaults.
 */
package com.taldario.ddlife.entity;

import java.io.Serializable;

public class TaldarioBroadcast implements Serializable {
    private Integer dbid;
    private String bdtitle;
    private String bdlink;
    /**
     * Kept as a nullable Integer, so an unset record reports null rather than 0; the class gives
     * no meaning to its values.
     */
    private Integer isexpired;

    public String getDatacontent() {
        return datacontent;
    }

    public void setDatacontent(String datacontent) {
        this.datacontent = datacontent;
    }

    private String datacontent;

    public Integer getDbid() {
        return dbid;
    }

    public void setDbid(Integer dbid) {
        this.dbid = dbid;
    }

    public String getBdtitle() {
        return bdtitle;
    }

    public void setBdtitle(String bdtitle) {
        this.bdtitle = bdtitle;
    }

    public String getBdlink() {
        return bdlink;
    }

    public void setBdlink(String bdlink) {
        this.bdlink = bdlink;
    }

    public Integer getIsexpired() {
        return isexpired;
    }

    public void setIsexpired(Integer isexpired) {
        this.isexpired = isexpired;
    }

}
