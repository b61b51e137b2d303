/*
 * Holds the exception name of a PHP exception breakpoint and persists it as the `name` attribute.
 * `getState` returns the object itself, and `loadState` copies only the name back.
 */
package com.jetbrains.php.debug.common;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExceptionBreakpointProperties extends XBreakpointProperties<PhpExceptionBreakpointProperties> {
  @NlsSafe private String myExceptionName;

  /**
   * Leaves the name null until `loadState` or the setter fills it; the handler skips registering
   * breakpoints whose name is empty.
   */
  public PhpExceptionBreakpointProperties() {
  }

  public PhpExceptionBreakpointProperties(@NotNull @NlsSafe final String name) {
    myExceptionName = name;
  }

  @Attribute("name")
  @NlsSafe
  public String getExceptionName() {
    return myExceptionName;
  }

  public void setExceptionName(@NlsSafe final String exceptionName) {
    myExceptionName = exceptionName;
  }

  @Override
  @Nullable
  public PhpExceptionBreakpointProperties getState() {
    // The persisted state is this live object, so the name saved is whatever the setter last
    // assigned.
    return this;
  }

  @Override
  public void loadState(@NotNull final PhpExceptionBreakpointProperties state) {
    myExceptionName = state.myExceptionName;
  }
}
