/*
 * Immutable pair of an installed package's name and version, set once in the constructor and read
 * through getters.
 */
package com.jetbrains.php.composer;

import com.intellij.openapi.util.NlsSafe;

public class InstalledPackageData {
  private final String myName;
  @NlsSafe private final String myVersion;

  public InstalledPackageData(String name, @NlsSafe String version) {
    myName = name;
    myVersion = version;
  }

  public String getName() {
    return myName;
  }

  @NlsSafe
  public String getVersion() {
    return myVersion;
  }
}
