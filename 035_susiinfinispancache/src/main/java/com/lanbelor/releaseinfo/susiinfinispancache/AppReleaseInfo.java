/*
 * Supplies fixed build and release details for the project by overriding each ReleaseInfo getter
 * to return a private static field set when the class loads. Its main method opens a
 * JReleaseInfoViewer on this class, picking text output when the first argument is exactly -t and
 * the info display otherwise.
 */
package com.lanbelor.releaseinfo.susiinfinispancache;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
   /**
    * Stored as epoch milliseconds, and every call returns this one shared Date instance rather
    * than a new one.
    */
   private static Date buildDate = new Date(1741476845014L);
   @Override
   public Date getBuildDate()
   {
      return buildDate;
   }

   private static String project = "SusiInfinispanCache";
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

   private static String copyright = "Example Software GmbH.";
   @Override
   public String getCopyright()
   {
      return copyright;
   }

   private static String mail = "office@example-software.example";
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

   private static String company = "Example Software GmbH.";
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


   private static String home = "http://www.example-software.example";
   @Override
   public String getHome()
   {
      return home;
   }

   public static void main(String [] args) throws Exception
   {
      // The length test runs first so that starting with no arguments falls to the else branch
      // instead of reading an empty array; only args[0] decides, so later arguments are ignored.
      if((args.length != 0) && args[0].equals("-t"))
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
