/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * field, so every instance reports the same values. The main method passes this class to
 * JReleaseInfoViewer, which either prints the values as text or shows them in an info view,
 * depending on the first command-line argument.
 */
package com.lanbelor.releaseinfo.susidbcache;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{

	@Override
	public Date getBuildDate()
	{
		return buildDate;
	}
 private static Date buildDate = new Date(1741476730581L);

	@Override
	public String getProject()
	{
		return project;
	}
 private static String project = "SusiDBCache";

	@Override
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}
 private static String buildTimeStamp = "2025-03-08T23:06:59Z";

	@Override
	public String getCopyright()
	{
		return copyright;
	}
 private static String copyright = "Example Soft GmbH.";

	@Override
	public String getMail()
	{
		return mail;
	}
 private static String mail = "office@examplesoft.example";

	@Override
	public String getVersion()
	{
		return version;
	}
 private static String version = "TRUNK-SNAPSHOT";

	@Override
	public String getCompany()
	{
		return company;
	}
 private static String company = "Example Soft GmbH.";

	@Override
	public String getBuildHost()
	{
		return buildHost;
	}
 private static String buildHost = "build-host.example 203.0.113.10";

	@Override
	public String getBuildNumber()
	{
		return buildNumber;
	}
 private static String buildNumber = "7343";

	@Override
	public String getHome()
	{
		return home;
	}

	private static String home = "http://www.examplesoft.example";

	public static void main(String[] args) throws Exception
	{

		// "-t" prints the release info as text, otherwise the info view is shown
		if (args.length!=0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class); 
			view.showText();
		} else {
			// This branch runs when there are no arguments, or when the first argument is anything
			// other than exactly "-t", since equals is case-sensitive. Any further arguments are
			// ignored.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class); 
			view.showInfo();
		}
	}
}
