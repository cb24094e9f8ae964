/*
 * Builds the user agent once and caches it in a static field; later calls return the cache
 * whatever arguments they pass, and setUserAgent replaces it.
 */
package edu.gallavan.studiokit.util.support;

public class UserAgentUtil {
   private static String userAgent = null;
   public static String getUserAgent(String appName, String version, int build) {
      if(userAgent == null)
      {
         String sys_agent = System.getProperty("http.agent");
         String[] sys_data = sys_agent.split("\\("); 
         // Keeps the system agent from its first "(" onward, e.g. "X (Linux; ...)" becomes
         // "App/1.0/7 (Linux; ...)".
         userAgent = appName+"/"+version+"/"+build+" ("+sys_data[1];
      }
      return userAgent;
   }

   public static void setUserAgent(String agent)
   {
      userAgent = agent;
   }
}
