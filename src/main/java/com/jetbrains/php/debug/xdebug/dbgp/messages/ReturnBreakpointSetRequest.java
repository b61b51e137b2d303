/*
 * Builds a return breakpoint request for a function. It splits "Class->method" names into method
 * and class parts and always sends state enabled.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public class ReturnBreakpointSetRequest extends BreakpointSetRequest {
  private static final String ARROW = "->";

  public ReturnBreakpointSetRequest(@NotNull final String functionName) {
    super();

    addParameter("t", "return");

    if (functionName.contains(ARROW)) {
      // For "Foo->bar" this sends m=bar and a=Foo. Both parts are split at the first arrow, so
      // "A->b->c" gives m=b->c and a=A.
      addParameter("m", StringUtil.substringAfter(functionName, ARROW));
      addParameter("a", functionName.substring(0, functionName.indexOf(ARROW)));
    }
    else {
      addParameter("m", functionName);
    }

    addParameter("s", "enabled");
  }
}
