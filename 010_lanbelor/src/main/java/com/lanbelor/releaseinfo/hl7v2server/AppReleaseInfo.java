/*
 * Holds fixed build and vendor metadata in static fields and exposes each through a plain getter.
 * The main method displays this metadata through JReleaseInfoViewer, either in its info view or as
 * text.
 */
package com.lanbelor.releaseinfo.hl7v2server;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Keeps the build time as epoch milliseconds, while buildTimeStamp holds a separate string
     * form; neither value is derived from the other here.
     */
    private static Date buildDate = new Date(1741476740105L);
    public Date getBuildDate() {
        return buildDate;
    }
    private static String project = "HL7V2Server";
    public String getProject() {
        return project;
    }
    private static String buildTimeStamp = "2025-03-08T23:06:59Z";
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }
    private static String copyright = "Example Vendor Ltd.";
    public String getCopyright() {
        return copyright;
    }
    private static String mail = "office@vendor.example";
    public String getMail() {
        return mail;
    }
    private static String version = "TRUNK-SNAPSHOT";
    public String getVersion() {
        return version;
    }
    private static String company = "Example Vendor Ltd.";
    public String getCompany() {
        return company;
    }
    private static String buildHost = "build-host.example 203.0.113.10";
    public String getBuildHost() {
        return buildHost;
    }
    private static String buildNumber = "7343";
    public String getBuildNumber() {
        return buildNumber;
    }
    private static String home = "http://www.vendor.example";
    public String getHome() {
        return home;
    }
    
    /**
     * With no arguments, or any first argument other than exactly "-t", showInfo runs. Only "-t"
     * selects showText, and any further arguments are ignored.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0 || !args[0].equals("-t")){
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
