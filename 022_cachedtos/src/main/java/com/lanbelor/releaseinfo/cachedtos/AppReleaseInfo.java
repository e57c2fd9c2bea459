/*
 * Holds fixed build metadata in private static fields and returns each through an override of the
 * parent's getters. The main method hands this class to JReleaseInfoViewer and shows the metadata
 * through either showInfo or showText, picked by the command-line arguments.
 */
package com.lanbelor.releaseinfo.cachedtos;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {
    /**
     * The build instant is kept as epoch milliseconds, and getBuildDate returns this same Date
     * instance on every call.
     */
    private static java.util.Date buildDate = new java.util.Date(1741476725026L);
    @Override public java.util.Date getBuildDate() { return buildDate; }
    private static String project = "CacheDTOs";
    @Override public String getProject() { return project; }
    /**
     * The timestamp string is stored on its own and returned as-is; it is not derived from
     * buildDate.
     */
    private static String buildTimeStamp = "2025-03-08T23:06:59Z";
    @Override public String getBuildTimeStamp() { return buildTimeStamp; }
    private static String copyright = "Examplesoft GmbH.";
    @Override public String getCopyright() { return copyright; }
    private static String mail = "office@examplesoft.example";
    @Override public String getMail() { return mail; }
    private static String version = "TRUNK-SNAPSHOT";
    @Override public String getVersion() { return version; }
    private static String company = "Examplesoft GmbH.";
    @Override public String getCompany() { return company; }
    private static String buildHost = "build-host.example 203.0.113.10";
    @Override public String getBuildHost() { return buildHost; }
    private static String buildNumber = "7343";
    @Override public String getBuildNumber() { return buildNumber; }
    private static String home = "http://www.examplesoft.example";
    @Override public String getHome() { return home; }

    public static void main(String args[]) throws Exception {
        // Text output is chosen only when the first argument is exactly "-t". No arguments, or a
        // first argument such as "-T" or "-text", goes to showInfo, and any later arguments are
        // ignored.
        if (args.length==0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
        else {
            // Both branches build the viewer from this class's Class object; only the display call
            // differs.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
