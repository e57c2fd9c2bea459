/*
 * Holds fixed build metadata as private static fields, each returned by an instance getter of this
 * ReleaseInfo subtype, so every instance reports the same values. The main method passes this
 * class to JReleaseInfoViewer for display.
 */
package com.lanbelor.releaseinfo.susihl7v3;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{

    /**
     * Fixed count of milliseconds since the epoch; the getter returns this shared Date itself, so
     * a caller that mutates it changes what later callers see.
     */
    private static java.util.Date buildDate = new Date( 1741477713023L );
    public java.util.Date getBuildDate()
    {
        return buildDate;
    }

    private static String project = "SusiHL7V3";
    public String getProject()
    {
        return project;
    }

    private static String buildTimeStamp = "2025-03-08T23:06:59Z";
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }

    private static String copyright = "Example Company Ltd.";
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

    private static String company = "Example Company Ltd.";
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
    
    
    public static void main( String[] args ) throws Exception
    {
    
        // No arguments, or any first argument other than exactly "-t", selects showInfo; the
        // length check comes first so args[0] is never read from an empty array.
        if (( args.length == 0 ) || !args[0].equals("-t"))
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );            
            view.showInfo();        
        }
        else
        {        
            JReleaseInfoViewer  view = new JReleaseInfoViewer( AppReleaseInfo.class );            
            // Only the "-t" path reaches showText; the viewer is built the same way as above.
            view.showText();
        }
   
    }
}
