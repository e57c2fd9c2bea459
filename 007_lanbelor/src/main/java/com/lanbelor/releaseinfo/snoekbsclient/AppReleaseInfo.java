/*
 * Supplies fixed release metadata for the client. Each getter overrides ReleaseInfo and returns a
 * private static constant set when the class loads, so all instances report the same values. main
 * passes the class itself to JReleaseInfoViewer, which shows it either as text or through
 * showInfo, depending on the first argument.
 */
package com.lanbelor.releaseinfo.snoekbsclient;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/*****************************************************************************/
/* klass: AppReleaseInfo impl */
/*****************************************************************************/
public class AppReleaseInfo extends ReleaseInfo{
    /**
     * Stored as milliseconds since the epoch; getBuildDate returns this same shared Date object on
     * each call.
     */
    private static Date buildDate=new Date(1741476457675L);
    @Override
    public Date getBuildDate(){ return buildDate;}

    private static String project="SNoeKbsClient";
    @Override
    public String getProject(){ return project;};

    /**
     * Kept as its own string; nothing in this class derives it from buildDate or keeps the two in
     * step.
     */
    private static String buildTimeStamp="2025-03-08T23:06:59Z";
    @Override
    public String getBuildTimeStamp(){ return buildTimeStamp;};

    private static String copyright="Vendor GmbH.";
    @Override
    public String getCopyright(){ return copyright;};

    private static String mail="office@vendor.example";
    @Override
    public String getMail(){ return mail;};

    private static String version="TRUNK-SNAPSHOT";
    @Override
    public String getVersion(){ return version;};

    private static String company="Vendor GmbH.";
    @Override
    public String getCompany(){ return company;};

    /**
     * Host name and network address share this one string, separated by a space.
     */
    private static String buildHost="build-host.vendor.example 203.0.113.187";
    @Override
    public String getBuildHost(){ return buildHost;};

    private static String buildNumber="7343";
    @Override
    public String getBuildNumber(){ return buildNumber;};

    private static String home="http://www.vendor.example";
    @Override
    public String getHome(){ return home;};




    /**************************************************************************
     ** main functs
     **************************************************************************/
    /** Shows the release info; with "-t" as the first argument as text.
     * @param args command line arguments
     * @exception Exception on error
     */
    public static void main(String[] args) throws Exception{
        // Testing args.length first keeps args[0] from throwing on an empty array; the match is
        // case-sensitive, and any other first argument, or none, goes to showInfo.
        if (args.length!=0 && args[0].equals("-t")){
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
