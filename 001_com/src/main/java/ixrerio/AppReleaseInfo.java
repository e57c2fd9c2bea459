/*
 * Supplies fixed release metadata: each static field holds one value, and its overriding getter
 * returns it unchanged, so every instance reports the same data. The main method passes this class
 * to a viewer and picks text output when the first argument is "-t", the default display
 * otherwise.
 */
package ixrerio;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {

    /**
     * The value is a millisecond count since the epoch, built once at class load; getBuildDate
     * returns this same shared Date object on every call.
     */
    private static java.util.Date buildDate = new java.util.Date(1528797962033L);
    @Override
    public java.util.Date getBuildDate() {
        return buildDate;
    }

    // email to the copyright owner (assigned on "company")
    private static String mail = "office@vendor.example";
    @Override
    public String getMail() {
        return mail;
    }
    // URL to the copyright owner (assigned on "company")
    private static String home = "http://www.vendor.example";
    @Override
    public String getHome() {
        return home;
    }
    // optional, arbitrary information
    private static String buildNumber = "Y";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }
    // name of copyright owner, arbitrary information
    private static String company = "Example Vendor Ltd.";
    @Override
    public String getCompany() {
        return company;
    }
    private static String buildTimeStamp = "20180612-1106";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }
    private static String project = "IxreRio";
    @Override
    public String getProject() {
        return project;
    }
    // copyright declaration
    private static String copyright = "Example Vendor Ltd.";
    @Override
    public String getCopyright() {
        return copyright;
    }
    private static String version = "TS-INTERNAL_HEAD";
    @Override
    public String getVersion() {
        return version;
    }
    private static String buildHost = "buildhost.example 192.168.1.101";
    @Override
    public String getBuildHost() {
        return buildHost;
    }
    private static String buildRevision = "norevision";
    @Override
    public String getBuildRevision() {
        return buildRevision;
    }


    // Displays the release info; with "-t" it is shown as text
    public static void main(String[] args) throws java.lang.Exception {
        JReleaseInfoViewer view;
        
        // Checking length first means an empty argument list skips args[0] and takes the default
        // branch; any other first argument, and every later argument, is ignored.
        if ((args.length != 0) && (args[0].equals("-t"))) {

            // Both branches build the viewer identically from the class object; only the display
            // call differs.
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
            
        } else {
            
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
