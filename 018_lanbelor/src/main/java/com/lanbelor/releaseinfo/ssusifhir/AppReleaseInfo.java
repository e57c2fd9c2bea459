/*
 * Serves fixed release metadata for the SSusiFhir project by overriding each ReleaseInfo getter to
 * return a static field. Because the fields are static, every instance reports the same values.
 * Running main opens a JReleaseInfoViewer on this class.
 */
package com.lanbelor.releaseinfo.ssusifhir;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The value is milliseconds since the epoch, which is what the Date(long) constructor takes.
     */
    private static Date buildDate = new Date(1741476580945L);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "SSusiFhir";

    @Override
    public String getProject() {
        return project;
    }

    /**
     * This string is stored separately from buildDate, so neither value is derived from the other.
     */
    private static String buildTimeStamp = "2025-03-08T23:06:59Z";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Company GmbH.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@example-company.example";

    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "TRUNK-SNAPSHOT";

    @Override
    public String getVersion() {
        return version;
    }

    private static String company = "Example Company GmbH.";

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "build-host.example 203.0.113.10";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "7343";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.example-company.example";

    @Override
    public String getHome() {
        return home;
    }

    public static void main(String[] args) throws Exception {
        // The length check must come first, so that an empty argument list never reaches args[0].
        // Only an exact "-t" as the first argument selects the text view. For example, "-T" or no
        // argument at all falls through to showInfo.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
