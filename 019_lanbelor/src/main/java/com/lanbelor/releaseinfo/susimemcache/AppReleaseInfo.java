/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * value, and provides a command-line entry point that passes this class to JReleaseInfoViewer for
 * display. The getters share only these constants and need no call order.
 */
package com.lanbelor.releaseinfo.susimemcache;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo{
  /**
   * The getter hands out this same Date object on every call instead of a copy.
   */
  private static Date buildDate = new Date (1741476496448L); 
  @Override
  public Date getBuildDate() {
	return buildDate;
  }

  private static String project = "SusiMemCache"; 
  @Override
  public String getProject() {
        return project;
  }
  private static String buildTimeStamp = "2025-03-08T23:06:59Z";
  @Override
  public String getBuildTimeStamp() {
	return buildTimeStamp;
  }

  private static String copyright = "Example Vendor GmbH."; 
  @Override
  public String getCopyright() {
    return copyright;
  }

  private static String mail = "office@example-vendor.example"; 
  @Override
  public String getMail() {
    return mail;
  }

  private static String version = "TRUNK-SNAPSHOT"; 
  @Override
  public String getVersion() {
    return version;
  }

  private static String company = "Example Vendor GmbH."; 
  @Override
  public String getCompany() {
    return company;
  }

  private static String buildHost = "build-host.example 203.0.113.187"; 
  @Override
  public String getBuildHost() {
    return buildHost;
  }

  private static String buildNumber = "7343"; 
  @Override
  public String getBuildNumber() {
    return buildNumber;
  }

  private static String home = "http://www.example-vendor.example"; 
  @Override
  public String getHome() {
    return home;
  }
   
  
  public static void main (String[] args) throws Exception {
	// Text mode is chosen only when the first argument is exactly "-t". The length check stops
	// indexing into an empty array, so no arguments, or a first argument such as "-x", leads to
	// showInfo.
	if (args.length!=0 && args[0].equals("-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
      view.showText();
    }
    else {  
      JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
      view.showInfo();
    }
  }

}
