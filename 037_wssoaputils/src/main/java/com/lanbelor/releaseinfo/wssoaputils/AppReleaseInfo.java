/*
 * Holds fixed build and release details for the project in static fields and returns each through
 * an instance getter, so every instance reports the same values. The main method passes this class
 * to a JReleaseInfoViewer and calls either its info or its text display, depending on the first
 * command-line argument.
 */
package com.lanbelor.releaseinfo.wssoaputils;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{

    /**
     * The Date constructor takes milliseconds since the epoch, so this value is a fixed instant.
     */
    private static Date buildDate = new Date(1741475870425L);
    
    public Date getBuildDate()
    {
        return buildDate;
    }

    private static String project = "WSSoapUtils";

    public String getProject()
    {
        return project;
    }

    private static String buildTimeStamp = "2025-03-08T23:06:59Z";

    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }

    private static String copyright = "Example Company GmbH.";

    public String getCopyright()
    {
        return copyright;
    }

    private static String mail = "office@company.example";

    public String getMail()
    {
        return mail;
    }

    private static String version = "TRUNK-SNAPSHOT";

    public String getVersion()
    {
        return version;
    }

    private static String company = "Example Company GmbH.";

    public String getCompany()
    {
        return company;
    }

    private static String buildHost = "build-host.example 203.0.113.10";

    public String getBuildHost()
    {
        return buildHost;
    }

    private static String buildNumber = "7343";

    public String getBuildNumber()
    {
        return buildNumber;
    }

    private static String home = "http://www.company.example";

    public String getHome()
    {
        return home;
    }

    public static void main(String [] args) throws Exception
    {
        JReleaseInfoViewer view;
        // Only an exact, case-sensitive "-t" as the first argument selects text output. No
        // arguments, or anything else such as "-T" or "-text", leads to showInfo. Arguments after
        // the first are ignored.
        if(args.length==0 || !args[0].equals("-t"))
        {
            // Both branches hand the viewer the class object rather than an instance.
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
        else
        {
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }

}
