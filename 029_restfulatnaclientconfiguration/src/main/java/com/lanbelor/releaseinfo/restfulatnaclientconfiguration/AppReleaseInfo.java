/*
 * Supplies fixed release metadata for this project by overriding each ReleaseInfo getter to return
 * a private static field that is set once, when the class loads. The main method passes this class
 * to a JReleaseInfoViewer and calls showText when the first argument is -t, or showInfo otherwise.
 */
package com.lanbelor.releaseinfo.restfulatnaclientconfiguration;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * The Release info for this component/project.
 */
public class AppReleaseInfo extends ReleaseInfo {

	
	/**
	 * The Date is built from epoch milliseconds when the class loads. getBuildDate returns this
	 * same mutable instance, so a caller that changes it changes what every later call sees.
	 */
	private static Date buildDate = new Date(1741475919067L);
	
	@Override
    public Date getBuildDate() {
        return buildDate;
    }

	private static String project = "RESTFulAtnaClientConfiguration";
	
	@Override
    public String getProject() {
        return project;
    }

	/**
	 * This string is held apart from buildDate, and nothing in this class keeps the two in step.
	 */
	private static String buildTimeStamp = "2025-03-08T23:06:59Z";
	
	@Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

	private static String copyright = "Example Corp.";
	
	@Override
    public String getCopyright() {
        return copyright;
    }

	private static String mail = "office@company.example";
	
	@Override
    public String getMail() {
        return mail;
    }
	
	private static String version = "TRUNK-SNAPSHOT";
	
	@Override
    public String getVersion() {
        return version;
    }

	private static String company = "Example Corp.";
	
	@Override
    public String getCompany() {
        return company;
    }

	private static String buildHost = "build-host.example 203.0.113.10";
	
	@Override
    public String getBuildHost() {
        return buildHost;
    }

	private static String buildNumber = "7343";
	
	@Override
    public String getBuildNumber() {
        return buildNumber;
    }

	private static String home = "http://www.company.example";
	
	@Override
    public String getHome() {
        return home;
    }
	

	/**
     * Main.
     * 
     * @param args
     *            The name args[0] may be <code>-t</code>, what effects to
     *            output info only in text mode.
     * @throws Exception
     *             For any error.
     */
    public static void main(String[] args) throws Exception {
        // Only an exact, case-sensitive "-t" as the first argument selects showText. No arguments,
        // or something like "-T", falls through to showInfo, and any further arguments are
        // ignored.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
