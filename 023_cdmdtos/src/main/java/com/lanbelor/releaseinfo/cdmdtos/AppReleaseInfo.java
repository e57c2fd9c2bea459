package com.lanbelor.releaseinfo.cdmdtos;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release information of the project.
  **/
public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * The build date.
	**/
	private static Date buildDate = new Date(1741476854588L);
	/**
	 * All fields are static, so every instance reports the same values and the same Date object.
	 */
	@Override
	public Date getBuildDate(){ return buildDate; }

	/**
	 * The name of the project.
	**/
	private static String project = "CDMDTOs";
	@Override
	public String getProject(){ return project; }

	/**
	 * The time stamp of the project when built.
	**/
	private static String buildTimeStamp = "2025-03-08T23:06:59Z";
	/**
	 * This text is not computed from buildDate, so changing one does not update the other.
	 */
	@Override
	public String getBuildTimeStamp(){ return buildTimeStamp; }

	/**
	 * The copyright of the project or product.
	**/
	private static String copyright = "Example Company GmbH.";
	@Override
	public String getCopyright(){ return copyright; }

	/**
	 * The mail address to contact.
	**/
	private static String mail = "office@company.example";
	@Override
	public String getMail(){ return mail; }

	/**
	 * The version.
	**/
	private static String version = "TRUNK-SNAPSHOT";
	@Override
	public String getVersion(){ return version; }

	/**
	 * The company or project that builds it.
	**/
	private static String company = "Example Company GmbH.";
	@Override
	public String getCompany(){ return company; }

	/**
	 * The host name and IP of the build computer.
	**/
	private static String buildHost = "build-host.example 203.0.113.187";
	@Override
	public String getBuildHost(){ return buildHost; }

	/**
	 * The build number.
	**/
	private static String buildNumber = "7343";
	@Override
	public String getBuildNumber(){ return buildNumber; }

	/**
	 * The home of releases of this project.
	**/
	private static String home = "http://www.company.example";
	@Override
	public String getHome(){ return home; }


	/**
	 * Shows the release information, as text when the first argument is -t.
	 * @param args the arguments.
	**/
	public static void main(String[] args) throws Exception{
		// The length check must run first, since args[0] would throw when no arguments are given.
		// The match is exact and case-sensitive, so any other first argument, or none, opens the
		// info view.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}


}
