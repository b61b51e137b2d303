/*
 * Lists the two WordPress hook kinds, actions and filters. Each is tied to the one PHP function
 * that registers a callback and the functions that fire the hook. Callers classify a function name
 * through the static lookups, which scan the constants in declaration order and return the first
 * match or null.
 */
package com.jetbrains.php.wordpress.hooks;

import com.intellij.openapi.util.text.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum WPHookType {
  @NonNls
  ACTION("add_action", Arrays.asList("do_action", "do_action_ref_array")),
  @NonNls
  FILTER("add_filter", Arrays.asList("apply_filters", "apply_filters_ref_array"));

  private final String myRegistrationMethod;
  private final List<String> myInvocationMethods;

  WPHookType(@NonNls String registrationMethod, @NonNls List<String> invocationMethods) {
    myRegistrationMethod = registrationMethod;
    myInvocationMethods = Collections.unmodifiableList(invocationMethods);
  }

  @NotNull
  @NonNls
  String getRegistrationMethodName() {
    return myRegistrationMethod;
  }

  List<String> getInvocationMethodNames() {
    return myInvocationMethods;
  }

  /**
   * Returns the registration function names in declaration order, here add_action then add_filter.
   */
  public static String[] getRegistrationMethodNames() {
    WPHookType[] values = values();
    String[] result = new String[values.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = values[i].getRegistrationMethodName();
    }
    return result;
  }

  @Nullable
  public static WPHookType findByInvocationMethod(@Nullable String name) {
    // Null or empty names return null at once; findByRegistrationMethod has no such check, but a
    // null name still matches nothing since it is only passed to equals.
    if (StringUtil.isEmpty(name)) {
      return null;
    }
    for (WPHookType type : values()) {
      for (String methodName : type.getInvocationMethodNames()) {
        if (methodName.equals(name)) {
          return type;
        }
      }
    }
    return null;
  }

  @Nullable
  public static WPHookType findByRegistrationMethod(final String name) {
    for (WPHookType type : values()) {
      if (type.getRegistrationMethodName().equals(name)) {
        return type;
      }
    }
    return null;
  }
}
