/*
 * Supplies fixed build and project metadata by overriding each ReleaseInfo getter to return a
 * static field that is set when the class loads. The main method hands this class to
 * JReleaseInfoViewer and chooses between its showText and showInfo calls from the command line.
 */
package com.lanbelor.releaseinfo.hl7v2client;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * release information of the project
 */
public class AppReleaseInfo extends ReleaseInfo
{
    @Override
	public Date getBuildDate()
    {
        // Returns the shared static Date object itself, so a caller that modifies it changes the
        // build date that every later caller sees.
        return m_BuildDate;
    }
    
    /** Build Date */
    private static Date m_BuildDate  = new Date(1741476344582L);
    
    @Override
	public String getProject()
    {
        return m_Project;
    }
    
    /** Project */
    private static String m_Project  = "HL7V2Client";
    
    @Override
	public String getBuildTimeStamp()
    {
        return m_BuildTimeStamp;
    }
    
    /** Build time stamp */
    private static String m_BuildTimeStamp  = "2025-03-08T23:06:59Z";
    
    @Override
    public String getCopyright()
    {
        return m_Copyright;
    }
    
    /** Copyright */
    private static String m_Copyright  = "Example Vendor GmbH.";
    
    @Override
    public String getMail()
    {
        return m_Mail;
    }
    
    /** Mail */
    private static String m_Mail  = "office@vendor.example";
    
    @Override
	public String getVersion()
    {
        return m_Version;
    }
    
    /** Version */
    private static String m_Version  = "TRUNK-SNAPSHOT";
    
    @Override
    public String getCompany()
    {
        return m_Company;
    }
    
    /** Company */
    private static String m_Company  = "Example Vendor GmbH.";
    
    @Override
	public String getBuildHost()
    {
        return m_BuildHost;
    }
    
    /** Build Host */
    private static String m_BuildHost  = "build-host.example 203.0.113.10";
    
    @Override
	public String getBuildNumber()
    {
        return m_BuildNumber;
    }
    
    /** Build Number */
    private static String m_BuildNumber  = "7343";
    
    @Override
    public String getHome()
    {
        return m_Home;
    }
    
    /** Home */
    private static String m_Home  = "http://www.vendor.example";
    
    
/*
 * Main
 */
    
    public static void main(String[] a_Args) throws Exception
    {
       // The length test comes first, so an empty argument array goes to showInfo instead of
       // failing on a_Args[0]. Only an exact "-t" as the first argument selects showText; "-T", or
       // "-t" in a later position, also shows info.
       if(a_Args.length != 0 && a_Args[0].equals("-t"))
       {
           // Both branches build the viewer from the class object, not from an instance.
           JReleaseInfoViewer l_View = new JReleaseInfoViewer(AppReleaseInfo.class);
           l_View.showText();
       }
       else
       {
           JReleaseInfoViewer l_View = new JReleaseInfoViewer(AppReleaseInfo.class);
           l_View.showInfo();
       }
    }
}
