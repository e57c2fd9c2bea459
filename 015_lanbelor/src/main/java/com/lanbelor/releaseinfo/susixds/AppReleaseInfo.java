/*
 * Supplies fixed release metadata for the application by overriding each ReleaseInfo accessor to
 * return a private static field, and gives a command-line entry point that hands this class to
 * JReleaseInfoViewer, which shows it either as text or through showInfo.
 */
package com.lanbelor.releaseinfo.susixds;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The build moment is held as milliseconds since the epoch, and the getter returns this same
     * Date object every time, so a caller that changes it changes what later callers see.
     */
    private static Date    buildDate      = new Date(1741476557859L);
    @Override
    public Date getBuildDate()             { return buildDate; }
    private static String  project        = "SusiXDS";
    @Override
    public String getProject()             { return project; }
    private static String  buildTimeStamp = "2025-03-08T23:06:59Z";
    @Override
    public String getBuildTimeStamp()      { return buildTimeStamp; }
    private static String  copyright      = "Example Software GmbH.";
    @Override
    public String getCopyright()           { return copyright; }
    private static String  mail           = "office@examplesoftware.example";
    @Override
    public String getMail()                { return mail; }
    private static String  version        = "TRUNK-SNAPSHOT";
    @Override
    public String getVersion()             { return version; }
    private static String  company        = "Example Software GmbH.";
    @Override
    public String getCompany()             { return company; }
    private static String  buildHost      = "build-host.example 203.0.113.10";
    @Override
    public String getBuildHost()           { return buildHost; }
    private static String  buildNumber    = "7343";
    @Override
    public String getBuildNumber()         { return buildNumber; }
    private static String  home           = "http://www.examplesoftware.example";
    @Override
    public String getHome()                { return home; }



    public static void main(String[] args) throws Exception
    {
        // The length check runs first so args[0] is never read from an empty array; no argument,
        // or any first argument other than exactly "-t", takes the showInfo branch.
        if ((args.length != 0) && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }



}
