/*
 * Tracks how far a smart step into has progressed toward its target while the debugger reports
 * each function entered. The expected call chain is an array of names matched in order, the first
 * optionally tied to a set of class names. The invoking statement's line range and the stack depth
 * recorded there let the stepper tell when execution is still at the starting point. Matching a
 * name advances the position, and the target counts as reached once every name has matched.
 */
package com.jetbrains.php.debug.common.smartStepInto;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.lang.PhpLangUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSmartStepIntoState {
  /**
   * Holds the accepted class names for the first entry. Candidates are lowercased before lookup,
   * so entries must be lowercase to match. Null means the first entry is a plain function.
   */
  @Nullable
  private final Set<String> myClassReference;
  private final String[] myVariant;
  private int myPositionInVariant;
  private int myInitialDepth;
  private final LineRange myInvokePosition;

  public PhpSmartStepIntoState(@Nullable Set<String> classReference, String[] variant, int startLine, int endLine) {
    myClassReference = classReference;
    myVariant = variant;
    myPositionInVariant = 0;
    myInitialDepth = 0;
    myInvokePosition = new LineRange(startLine, endLine);
  }

  public int getInitialDepth() {
    return myInitialDepth;
  }

  public void setInitialDepth(int initialDepth) {
    myInitialDepth = initialDepth;
  }

  public boolean isOnStartPosition(int depth, int line) {
    return depth == myInitialDepth && line >= myInvokePosition.startLine && line <= myInvokePosition.endLine;
  }

  /**
   * Example: variant [b, c] with class set {"a"}. Entering A::b moves the position to 1, and
   * entering c then moves it to 2, which equals the length and returns true.
   */
  public boolean isTargetFunctionReached(@Nullable String className, @NotNull String functionName) {
    if (isFunctionReached(className, functionName)) {
      myPositionInVariant++;
    }
    return myPositionInVariant == myVariant.length;
  }

  /**
   * For the first entry, a class must be present exactly when a class set is expected, or the call
   * does not match.
   */
  private boolean isFunctionReached(@Nullable String className, @NotNull String functionName) {
    if (myPositionInVariant == 0 && (myClassReference != null && StringUtil.isEmpty(className) ||
                                     myClassReference == null && StringUtil.isNotEmpty(className))) {
      return false;
    }
    // A constructor target also matches a method named like the class itself.
    if (myClassReference != null && StringUtil.isNotEmpty(className) && myPositionInVariant == 0) {
      return myClassReference.contains(StringUtil.toLowerCase(className)) && (PhpLangUtil.equalsMethodNames(myVariant[0], functionName) ||
                                                                              (PhpLangUtil.equalsMethodNames(myVariant[0], "__construct") &&
                                                                               PhpLangUtil
                                                                                 .equalsClassNames(functionName, className)));
    }
    // Entries after the first, and a classless first entry, are matched by function name only,
    // ignoring the class.
    return myPositionInVariant >= 0 && PhpLangUtil.equalsFunctionNames(functionName, myVariant[myPositionInVariant]);
  }

  private static final class LineRange {
    private final int startLine;
    private final int endLine;

    private LineRange(int startLine, int endLine) {
      this.startLine = startLine;
      this.endLine = endLine;
    }
  }
}
