/*
 * Carries the data of one app entry: an id, name, logo, address, content text, a status flag and a
 * version string, each with a plain getter and setter. isDownLoad tests the version string against
 * one fixed value, and toString prints every field on one line.
 */
package com.taldano.scan.bean;

public class VersionModel {
    private int appmarkId;
    private String appmarkName;
    private String appmarkLogo;
    private String appmarkAddress;
    private String appmarkContent;
    private boolean status;
    private String appVersion;

    public int getAppmarkId() {
        return appmarkId;
    }

    public void setAppmarkId(int appmarkId) {
        this.appmarkId = appmarkId;
    }

    public String getAppmarkName() {
        return appmarkName;
    }

    public void setAppmarkName(String appmarkName) {
        this.appmarkName = appmarkName;
    }

    public String getAppmarkLogo() {
        return appmarkLogo;
    }

    public void setAppmarkLogo(String appmarkLogo) {
        this.appmarkLogo = appmarkLogo;
    }

    public String getAppmarkAddress() {
        return appmarkAddress;
    }

    public void setAppmarkAddress(String appmarkAddress) {
        this.appmarkAddress = appmarkAddress;
    }

    public String getAppmarkContent() {
        return appmarkContent;
    }

    public void setAppmarkContent(String appmarkContent) {
        this.appmarkContent = appmarkContent;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean isDownLoad(){
        // The result is true only when appVersion equals "3.0.1" exactly. Values such as "3.0.10",
        // " 3.0.1" or null give false, because calling equals on the literal handles null and does
        // no trimming or version ordering.
        if("3.0.1".equals(appVersion)){
            return true;
        }
        return  false;
    }

    @Override
    public String toString() {
        // Unlike the other string fields, appVersion is printed without surrounding quotes.
        return "VersionModel{" +
                "appmarkId=" + appmarkId +
                ", appmarkName='" + appmarkName + '\'' +
                ", appmarkLogo='" + appmarkLogo + '\'' +
                ", appmarkAddress='" + appmarkAddress + '\'' +
                ", appmarkContent='" + appmarkContent + '\'' +
                ", status=" + status +
                ", appVersion=" + appVersion +
                '}';
    }
}
