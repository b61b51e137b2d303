/*
 * Key type for DrupalHooksIndex that pairs a hook name with a Drupal version. Equality uses both
 * parts, and suits tells whether the key's version number is at most that of a given version.
 */
package com.jetbrains.php.drupal.hooks;

import com.jetbrains.php.drupal.DrupalVersion;

public class DrupalHookIndexDescription {
  private final String myName;
  private final DrupalVersion myMinVersion;

  public DrupalHookIndexDescription(String name, DrupalVersion version) {
    myName = name;
    myMinVersion = version;
  }

  public DrupalHookIndexDescription(String hook, DrupalHookInvocationMethod method) {
    // The version comes from DrupalVersion.findOldestVersion for the invocation method that was
    // found.
    this(hook, DrupalVersion.findOldestVersion(method));
  }

  public String getName() {
    return myName;
  }

  public DrupalVersion getMinVersion() {
    return myMinVersion;
  }

  public boolean suits(DrupalVersion version) {
    // Example: a key with version number 7 suits version 8, because 7 <= 8, but does not suit
    // version 6.
    return myMinVersion.getNumber() <= version.getNumber();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DrupalHookIndexDescription that = (DrupalHookIndexDescription)o;

    if (myMinVersion != that.myMinVersion) return false;
    if (!myName.equals(that.myName)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myName.hashCode();
    result = 31 * result + myMinVersion.getNumber();
    return result;
  }
}
