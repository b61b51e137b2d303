/*
 * Holds a method breakpoint's class and method names, and from them derives a normalized FQN and a
 * display label. getFunctionFqn trims backslashes and a leading :: before joining the names with
 * ::, and getStackFrameFunctionFqn caches that result on its first call.
 */
package com.jetbrains.php.debug.common;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMethodBreakpointProperties extends XBreakpointProperties<PhpMethodBreakpointProperties> {
  private static final String CLASS_FQN_AND_METHOD_SEPARATOR = "::";

  private String myClassName;
  private String myMethodName;
  /**
   * Filled on first call to getStackFrameFunctionFqn; null means not yet computed.
   */
  private String myCachedFqn = null;

  @SuppressWarnings("RedundantNoArgConstructor")
  public PhpMethodBreakpointProperties() {
  }

  @NotNull
  private static String removeExtraFromClassName(@Nullable String name) {
    // Removes one trailing and then one leading backslash, so \App\Foo\ becomes App\Foo.
    if (name == null) return "";
    name = StringUtil.trimEnd(name, "\\");
    name = StringUtil.trimStart(name, "\\");
    return name;
  }

  @NotNull
  private static String removeExtraFromMethodName(@Nullable String name) {
    // Removes a leading backslash and then a leading ::, so both \::bar and ::bar become bar.
    if (name == null) return "";
    name = StringUtil.trimStart(name, "\\");
    name = StringUtil.trimStart(name, CLASS_FQN_AND_METHOD_SEPARATOR);
    return name;
  }

  public PhpMethodBreakpointProperties(@Nullable String classFqn, @NotNull String name) {
    myClassName = classFqn;
    myMethodName = name;
  }

  public String getMethodName() {
    return myMethodName;
  }

  public String getClassName() {
    return myClassName;
  }

  @NotNull
  public String getFunctionFqn() {
    String rightMethodName = removeExtraFromMethodName(myMethodName);
    String rightClassName = removeExtraFromClassName(myClassName);
    // An empty method gives an empty FQN even when a class is set. For example, class "" and
    // \strlen give strlen, while class \App\Foo and bar give App\Foo::bar.
    if (rightMethodName.isEmpty()) {
      return "";
    }
    if (rightClassName.isEmpty()) {
      return rightMethodName;
    }
    return rightClassName + CLASS_FQN_AND_METHOD_SEPARATOR + rightMethodName;
  }

  @NotNull
  public String getStackFrameFunctionFqn() {
    if (myCachedFqn == null) {
      myCachedFqn = getFunctionFqn();
    }
    return myCachedFqn;
  }

  public void setMethodName(String methodName) {
    myMethodName = methodName;
  }

  public void setClassName(String className) {
    myClassName = className;
  }

  @Nullable
  @Override
  public PhpMethodBreakpointProperties getState() {
    // The object serializes itself, so its name fields are the saved state.
    return this;
  }

  @NotNull
  @NlsSafe
  public String getDisplayName() {
    // Uses the raw names, so class \App\Foo with method bar shows as \App\Foo::bar.
    if (myClassName == null || myClassName.isEmpty()) return myMethodName == null ? "" : myMethodName;
    return myClassName + CLASS_FQN_AND_METHOD_SEPARATOR + myMethodName;
  }

  @Override
  public void loadState(@NotNull PhpMethodBreakpointProperties state) {
    this.myClassName = state.myClassName;
    this.myMethodName = state.myMethodName;
  }
}
