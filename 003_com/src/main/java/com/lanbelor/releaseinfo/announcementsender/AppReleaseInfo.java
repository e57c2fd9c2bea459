/*
 * Holds fixed build metadata for AnnouncementSender in static fields, each returned by an instance
 * getter. main opens a JReleaseInfoViewer on this class and shows the data either as text or
 * through showInfo, chosen by the first command-line argument.
 */
package com.lanbelor.releaseinfo.announcementsender;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	private static Date buildDate = new Date( 1741476539056L );
	public Date getBuildDate()
	{
		return buildDate;
	}

	private static String project = "AnnouncementSender";
	public String getProject()
	{
		return project;
	}

	private static String buildTimeStamp = "2025-03-08T23:06:59Z";
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	private static String copyright = "Example Corp GmbH.";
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

	private static String company = "Example Corp GmbH.";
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

	public static void main(String[] args) throws Exception
	{

		// The length check comes first so that running with no arguments never reads args[0]. Only
		// an exact "-t" as the first argument picks text output; anything else falls through to
		// showInfo, and any further arguments are ignored.
		if( (args.length != 0) && args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showText();
		}
		else
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showInfo();
		}
	}
}
