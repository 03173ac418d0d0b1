/*
 * Finds the newest registered Java runtime on Windows once, when the class loads, and exposes the
 * path to its java.exe in JVM_PATH. The static block walks the registry subkeys, asks each
 * candidate for its version and keeps the highest according to compareVersions. On other
 * architectures, or when no candidate qualifies, JVM_PATH stays empty.
 */
package de.zendemex.mtide.launcher.utils;

import de.zendemex.mtsdk.util.WinUtils;
import de.zendemex.mtsdk.viewer.StaticSetup;

import java.io.File;

public class JVMUtils {
  
  public static final String JVM_PATH;

  /**
   * Compares the numeric parts left to right after splitting on non-digits, counting absent parts
   * as 0. For example, "1.8.0_101" beats "1.8.0_91" because 101 > 91, and "" loses to any version
   * with a non-zero part.
   */
  private static int compareVersions(String a, String b) {
    String[] pa = a.split("\\D+");
    String[] pb = b.split("\\D+");
    for(int i = 0; i < Math.max(pa.length, pb.length); i++) {
      long na = i < pa.length && !pa[i].isEmpty() ? Long.parseLong(pa[i]) : 0;
      long nb = i < pb.length && !pb[i].isEmpty() ? Long.parseLong(pb[i]) : 0;
      if(na != nb) {
        return na < nb ? -1 : 1;
      }
    }
    return 0;
  }

  
  static {
    String jvmPath = "";
    String jvmVersion = "";

    if(StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.WIN32 || StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.WIN64) {
      String[] keysJRE = WinUtils.readRegSubKey("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Java Runtime Environment");
      for(String key:keysJRE) {
        for(WinUtils.RegistryValue value:WinUtils.readRegKey(key)) {
          if("JavaHome".equals(value.name)) {
            File javaExe = new File(value.data, "bin/java.exe");
            String javaVersion = WinUtils.readExecution(new String[]{javaExe.toString(), "-d64", "-version"}, true);
            if(javaVersion.startsWith("java version \"")) {
              // Skips the 14 characters of the `java version "` prefix and reads up to the closing
              // quote.
              String version = javaVersion.substring(14, javaVersion.indexOf("\"", 14));
              if(compareVersions(jvmVersion, version) < 0) {
                jvmPath = javaExe.toString();
                jvmVersion = version;
              }
            }
          }
        }
      }
    }
    
    
    JVM_PATH = jvmPath;

    System.out.println("JVM Path: "+jvmPath);
    
  }
  
}
