/*
 * Known Drupal major versions 6 to 9, with lookup by number and the hook invocation methods each
 * version supports. A static table maps each version to its methods, and a second table, derived
 * from it, records the oldest version that supports each method. findMethod matches a function
 * reference against one version's methods by name and type, with an optional slower check.
 * findOldestMethod tries the versions from oldest to newest. findNewestSuitable picks the newest
 * version whose layout a directory passes.
 */
package com.jetbrains.php.drupal;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;
import com.jetbrains.php.drupal.hooks.DrupalHookInvocationMethod;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public enum DrupalVersion {
  SIX(6),
  SEVEN(7),
  EIGHT(8),
  NINE(9);

  private final int myNumber;

  DrupalVersion(int number) {
    myNumber = number;
  }

  public int getNumber() {
    return myNumber;
  }

  /**
   * Linear scan; numbers other than 6 to 9 give null.
   */
  public static @Nullable DrupalVersion getFromNumber(int version) {
    for (DrupalVersion drupalVersion : DrupalVersion.values()) {
      if (drupalVersion.getNumber() == version) return drupalVersion;
    }
    return null;
  }

  /**
   * Takes the first method in this version's array whose name and type match, so the array order
   * settles ties. With slowCheck, a match that fails the slower check yields null and later
   * methods are not tried.
   */
  public @Nullable DrupalHookInvocationMethod findMethod(FunctionReference functionReference, boolean slowCheck) {
    String name = functionReference.getName();
    DrupalHookInvocationMethod suitableMethod = null;
    // The static block gives each of the four constants an entry, so this array is never null.
    DrupalHookInvocationMethod[] methods = myVersionToMethodMap.get(this);
    for (DrupalHookInvocationMethod method : methods) {
      if (method.sameNameAndType(name, functionReference)) {
        suitableMethod = method;
        break;
      }
    }

    if (suitableMethod != null && slowCheck && !suitableMethod.suitsSlow(functionReference)) {
      return null;
    }

    return suitableMethod;
  }

  /**
   * Filled once in the static initializer below and only read afterwards.
   */
  private final static Map<DrupalVersion, DrupalHookInvocationMethod[]> myVersionToMethodMap = new HashMap<>();

  /**
   * For each method, the lowest-numbered version whose array lists it.
   */
  private final static Map<DrupalHookInvocationMethod, DrupalVersion> myMethodToOldestVersionMap = new HashMap<>();

  static {
    myVersionToMethodMap.put(DrupalVersion.SIX, new DrupalHookInvocationMethod[] {
      DrupalHookInvocationMethod.MODULE_INVOKE_ALL_6_7_8,
      DrupalHookInvocationMethod.MODULE_INVOKE_6_7_8,
      DrupalHookInvocationMethod.DRUPAL_ALTER_6_7_8
    });

    myVersionToMethodMap.put(DrupalVersion.SEVEN, new DrupalHookInvocationMethod[] {
      DrupalHookInvocationMethod.MODULE_INVOKE_ALL_6_7_8,
      DrupalHookInvocationMethod.MODULE_INVOKE_6_7_8,
      DrupalHookInvocationMethod.DRUPAL_ALTER_6_7_8
    });

    // Versions 8 and 9 add the three module handler methods to the three methods shared with 6 and
    // 7.
    myVersionToMethodMap.put(DrupalVersion.EIGHT, new DrupalHookInvocationMethod[] {
      DrupalHookInvocationMethod.MODULE_INVOKE_ALL_6_7_8,
      DrupalHookInvocationMethod.MODULE_INVOKE_6_7_8,
      DrupalHookInvocationMethod.DRUPAL_ALTER_6_7_8,
      DrupalHookInvocationMethod.MODULE_HANDLER_INVOKE_ALL_8,
      DrupalHookInvocationMethod.MODULE_HANDLER_INVOKE_8,
      DrupalHookInvocationMethod.MODULE_HANDLER_ALTER_8,
    });

    myVersionToMethodMap.put(DrupalVersion.NINE, new DrupalHookInvocationMethod[] {
      DrupalHookInvocationMethod.MODULE_INVOKE_ALL_6_7_8,
      DrupalHookInvocationMethod.MODULE_INVOKE_6_7_8,
      DrupalHookInvocationMethod.DRUPAL_ALTER_6_7_8,
      DrupalHookInvocationMethod.MODULE_HANDLER_INVOKE_ALL_8,
      DrupalHookInvocationMethod.MODULE_HANDLER_INVOKE_8,
      DrupalHookInvocationMethod.MODULE_HANDLER_ALTER_8,
    });

    // Remember, for every invocation method, the oldest version that supports it
    for (Map.Entry<DrupalVersion, DrupalHookInvocationMethod[]> entry : myVersionToMethodMap.entrySet()) {
      DrupalVersion version = entry.getKey();
      DrupalHookInvocationMethod[] methods = entry.getValue();
      for (DrupalHookInvocationMethod method : methods) {
        DrupalVersion storedVersion = myMethodToOldestVersionMap.get(method);
        // The smaller number is kept because HashMap does not fix the order of versions, e.g.
        // MODULE_INVOKE_ALL_6_7_8 ends at SIX and MODULE_HANDLER_ALTER_8 at EIGHT.
        if (storedVersion == null || storedVersion.getNumber() > version.getNumber()) {
          myMethodToOldestVersionMap.put(method, version);
        }
      }
    }
  }

  /**
   * Throws when the method appears in no version's array.
   */
  public static DrupalVersion findOldestVersion(DrupalHookInvocationMethod method) {
    DrupalVersion version = myMethodToOldestVersionMap.get(method);
    if (version == null) {
      throw new IllegalStateException("Hook invocation method belongs to no version: " + method);
    }
    return version;
  }

  public static @Nullable DrupalHookInvocationMethod findOldestMethod(FunctionReference functionReference, boolean slowCheck) {
    // values() follows declaration order, oldest first, so the first match comes from the oldest
    // version that supports the call.
    for (DrupalVersion version : DrupalVersion.values()) {
      DrupalHookInvocationMethod method = version.findMethod(functionReference, slowCheck);
      if (method != null) return method;
    }
    return null;
  }

  /**
   * Returns every version numbered up to and including this one, in declaration order; e.g. EIGHT
   * gives SIX, SEVEN, EIGHT.
   */
  public Collection<DrupalVersion> getSmallerOfEqual() {
    Collection<DrupalVersion> versions = new SmartList<>();
    for (DrupalVersion drupalVersion: DrupalVersion.values()) {
      if (drupalVersion.getNumber() <= this.getNumber()) {
        versions.add(drupalVersion);
      }
    }
    return versions;
  }

  /**
   * Tries versions newest first and returns the first whose layout passes, so a directory with
   * "core" reports NINE before EIGHT is tried. A null directory, or one failing every check, gives
   * null.
   */
  public static @Nullable DrupalVersion findNewestSuitable(VirtualFile docRoot) {
    DrupalVersion[] drupalVersions = DrupalVersion.values();
    for (int i = drupalVersions.length - 1; i >= 0; i--) {
      DrupalVersion drupalVersion = drupalVersions[i];
      if (DrupalUtil.validateDrupalInstallation(docRoot, drupalVersion) == null) {
        return drupalVersion;
      }
    }
    return null;
  }
}
