/*
 * Reports fixed release metadata for the TCPEClient build. Each ReleaseInfo getter is overridden
 * to return a private static field set when the class loads, so every instance gives the same
 * values. main is a command-line entry point that opens a JReleaseInfoViewer on this class. It
 * prints text when the first argument is -t, and shows the info view for no arguments or any other
 * first argument.
 */
package com.lanbelor.releaseinfo.tcpeclient;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    public AppReleaseInfo() {
    };

    /**
     * Held as epoch milliseconds. getBuildDate hands out this one shared Date object, so a caller
     * that mutates it changes what every later call returns.
     */
    private   static  Date            buildDate = new Date(1572432070932L);
    @Override
    public    Date    getBuildDate() { return AppReleaseInfo.buildDate; }

    private   static  String          project = "TCPEClient";
    @Override
    public    String  getProject() { return AppReleaseInfo.project; }

    private   static  String          buildTimeStamp = "2019-10-30T10:36:03Z";
    @Override
    public    String  getBuildTimeStamp() { return AppReleaseInfo.buildTimeStamp; }

    private   static  String          copyright = "Example Vendor GmbH.";
    @Override
    public    String  getCopyright() { return AppReleaseInfo.copyright; }

    private   static  String          mail = "office@vendor.example";
    @Override
    public    String  getMail() { return AppReleaseInfo.mail; }

    private   static  String          version = "5.4.0-SNAPSHOT";
    @Override
    public    String  getVersion() { return AppReleaseInfo.version; }

    private   static  String          company = "Example Vendor GmbH.";
    @Override
    public    String  getCompany() { return AppReleaseInfo.company; }

    private   static  String          buildHost = "jenkins-slave 10.10.8.71";
    @Override
    public    String  getBuildHost() { return AppReleaseInfo.buildHost; }

    private   static  String          buildNumber = "1524";
    @Override
    public    String  getBuildNumber() { return AppReleaseInfo.buildNumber; }

    private   static  String          home = "http://www.vendor.example";
    @Override
    public    String  getHome() { return AppReleaseInfo.home; }

    public static void main(String[] args) throws Exception {
        // The length test runs first, so an empty argument array takes the else branch instead of
        // reading args[0].
        if ((args.length!=0) && args[0].equals("-t")) { 
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }  else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
