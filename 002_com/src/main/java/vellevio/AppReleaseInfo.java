/*
 * Supplies fixed release and build metadata through getters that return static fields, so every
 * instance reports the same values. Run as a program, it opens a JReleaseInfoViewer on this class
 * and calls showText when the first argument is -t, showInfo otherwise.
 */
package vellevio;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo
extends ReleaseInfo
{
	//---------- getBuildDate ----------
	
	private static Date buildDate = new Date( 1528797971736L );

	//---------- getBuildDate ----------
	
	public Date getBuildDate() { 
		// Returns the shared static Date itself rather than a copy, so a caller that changes it
		// changes the value that every instance returns afterwards.
		return buildDate;
	}

	//---------- getMail ----------
	
	private static String mail = "office@vendor.example";

	//---------- getMail ----------
	
	public String getMail() {
		return mail;
	}

	//---------- getHome ----------
	
	private static String home = "http://www.vendor.example";

	//---------- getHome ----------
	
	public String getHome() {
		return home;
	}

	//---------- getBuildNumber ----------
	
	private static String buildNumber = "Y";

	//---------- getBuildNumber ----------
	
	public String getBuildNumber() {
		return buildNumber;
	}

	//---------- getCompany ----------
	
	private static String company = "Example Vendor GmbH.";

	//---------- getCompany ----------
	
	public String getCompany() {
		return company;
	}

	//---------- getBuildTimeStamp ----------
	
	private static String buildTimeStamp = "20180612-1106";

	//---------- getBuildTimeStamp ----------
	
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	//---------- getProject ----------
	
	private static String project = "VelleVio";

	//---------- getProject ----------
	
	public String getProject() {
		return project;
	}

	//---------- getCopyright ----------
	
	private static String copyright = "Example Vendor GmbH.";

	//---------- getCopyright ----------
	
	public String getCopyright() {
		return copyright;
	}

	//---------- getVersion ----------
	
	private static String version = "TS-INTERNAL_HEAD";

	//---------- getVersion ----------
	
	public String getVersion() {
		return version;
	}

	//---------- getBuildHost ----------
	
	private static String buildHost = "buildhost.example 203.0.113.10";

	//---------- getBuildHost ----------
	
	public String getBuildHost() {
		return buildHost;
	}

	//---------- getBuildRevision ----------
	
	private static String buildRevision = "norevision";

	//---------- getBuildRevision ----------
	
	public String getBuildRevision() {
		return buildRevision;
	}

	//---------- main ----------
	
	public static void main (String args[]) throws Exception {

		// args.length is tested first so args[0] is never read from an empty array; only the first
		// argument is examined and any further ones are ignored.
		if((args.length != 0) && (args[0].equals("-t")))
		{
		     JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
		     view.showText();
		} else {
		    JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
