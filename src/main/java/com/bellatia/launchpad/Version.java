/*
 * Holds fixed release and product version strings and prints both to standard output on two lines.
 */
package com.bellatia.launchpad;

public class Version {
  
  public static final String release = "1.0.3";
  
  public static final String product = "0.0";
  
  public static void print() {
    System.out.println(String.format("Bellatia LaunchPad Version %s", release));
    System.out.println(String.format("Supported Jetty Version %s", product));
  }
}
