package com.lanbelor.releaseinfo.hl7mapping;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * This class contains the actual release information.
 */
public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Milliseconds since the Unix epoch. This and buildTimeStamp are separate literals, so editing
     * one leaves the other unchanged and the two can disagree.
     */
    private static Date buildDate = new Date(1741475850332L);

    /**
     * The date the application was built.
     */
    @Override
    public Date getBuildDate() {
        return AppReleaseInfo.buildDate;
    }

    private static String project = "HL7Mapping";

    /**
     * The name of the project.
     */
    @Override
    public String getProject() {
        return AppReleaseInfo.project;
    }

    private static String buildTimeStamp = "2025-03-08T23:06:59Z";

    /**
     * The ISO-8601 build time stamp in UTC.
     */
    @Override
    public String getBuildTimeStamp() {
        return AppReleaseInfo.buildTimeStamp;
    }

    private static String copyright = "Example Company GmbH.";

    /**
     * The copyright statement.
     */
    @Override
    public String getCopyright() {
        return AppReleaseInfo.copyright;
    }

    private static String mail = "office@example-company.example";

    /**
     * The contact mail address.
     */
    @Override
    public String getMail() {
        return AppReleaseInfo.mail;
    }

    private static String version = "TRUNK-SNAPSHOT";

    /**
     * The release version.
     */
    @Override
    public String getVersion() {
        return AppReleaseInfo.version;
    }

    private static String company = "Example Company GmbH.";

    /**
     * The name of the company.
     */
    @Override
    public String getCompany() {
        return AppReleaseInfo.company;
    }

    private static String buildHost = "build-host.example 203.0.113.187";

    /**
     * The build host.
     */
    @Override
    public String getBuildHost() {
        return AppReleaseInfo.buildHost;
    }

    private static String buildNumber = "7343";

    /**
     * The actual build number.
     */
    @Override
    public String getBuildNumber() {
        return AppReleaseInfo.buildNumber;
    }

    private static String home = "http://www.example-company.example";

    /**
     * The home page of the application.
     */
    @Override
    public String getHome() {
        return AppReleaseInfo.home;
    }

    /**
     * Both branches hand the viewer this class's Class object and differ only in the show method
     * called. Exceptions propagate out of main.
     */
    public static void main(String[] args) throws Exception {
        JReleaseInfoViewer view;
        // The length check must come first, since with no arguments args[0] would throw
        // ArrayIndexOutOfBoundsException. Only an exact, case-sensitive "-t" takes the text
        // branch. Any other first argument, or none, calls showInfo, and later arguments are
        // ignored.
        if ((args.length != 0) && args[0].equals("-t")) {
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
