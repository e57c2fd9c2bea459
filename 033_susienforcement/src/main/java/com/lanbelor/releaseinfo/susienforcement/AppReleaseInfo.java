/*
 * Holds fixed build metadata as static fields, each read through an instance getter, and provides
 * an entry point that hands this class to JReleaseInfoViewer for display. The first command-line
 * argument picks which viewer method runs.
 */
package com.lanbelor.releaseinfo.susienforcement;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Stored as milliseconds since the epoch; the getter returns this shared mutable Date itself,
     * so a caller that changes it changes it for every later caller.
     */
    private static Date buildDate = new Date(1741476507840L);

    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "SusiEnforcement";

    public String getProject() {
        return project;
    }

    /**
     * Kept as its own string, not derived from buildDate, so no code keeps the two consistent.
     */
    private static String buildTimeStamp = "2025-03-08T23:06:59Z";

    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor GmbH.";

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

    private static String company = "Example Vendor GmbH.";

    public String getCompany() {
        return company;
    }

    private static String buildHost = "buildhost.example 203.0.113.187";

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

    public static void main(String[] args) throws Exception {
        // Only an exact, case-sensitive "-t" selects showText; no arguments, "-T" or "--t" all
        // call showInfo.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }

}
