/*
 * Returns fixed release metadata for the CDM build through the ReleaseInfo getters, each of which
 * hands back a static field set when the class loads. Running main shows this metadata in a
 * viewer, as plain text when the first argument is -t and as the standard info display otherwise.
 */
package com.lanbelor.releaseinfo.cdm;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * Milliseconds since the epoch; the same mutable Date object is handed to every caller.
	 */
	private static Date buildDate = new Date(1741476866220L);
	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}

	private static String project = "CDM";
	@Override
	public String getProject()
	{
		return project;
	}

	private static String buildTimeStamp = "2025-03-08T23:06:59Z";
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

	private static String buildHost = "build-host.example 203.0.113.10";
	@Override
	public String getBuildHost()
	{
		return buildHost;
	}

	private static String buildNumber = "7343";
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

	public static void main(String[] args) throws Exception
	{
		// Checking the length first keeps args[0] from being read on an empty array; the match on
		// -t is exact and case-sensitive, and later arguments are ignored.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
