/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * constant. The main method shows that metadata through a JReleaseInfoViewer built for this class,
 * either as plain text or as an info display.
 */
package com.lanbelor.releaseinfo.spiritxdsregistry;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * The long is milliseconds since the epoch, as the Date constructor takes, so the build date
	 * is fixed when the class loads.
	 */
	private static Date buildDate = new Date(1741482174636L);
	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}

	private static String project = "SpiritXDSRegistry";
	@Override
	public String getProject()
	{
		return project;
	}

	private static String buildTimeStamp = "2025-03-09T01:02:29Z";
	@Override
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright()
	{
		return copyright;
	}

	private static String mail = "office@vendor.example";
	@Override
	public String getMail()
	{
		return mail;
	}

	private static String version = "TRUNK-SNAPSHOT";
	@Override
	public String getVersion()
	{
		return version;
	}

	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany()
	{
		return company;
	}

	private static String buildHost = "build.vendor.example 127.0.0.1";
	@Override
	public String getBuildHost()
	{
		return buildHost;
	}

	private static String buildNumber = "4871";
	@Override
	public String getBuildNumber()
	{
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";
	@Override
	public String getHome()
	{
		return home;
	}

	public static void main(String[] args)
		throws Exception
	{
		// The length test comes first so that args[0] is never read when no arguments are given.
		// Only "-t" as the first argument selects text output; no arguments or any other first
		// argument shows the info display.
		if (args.length!=0 && args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}	
}
