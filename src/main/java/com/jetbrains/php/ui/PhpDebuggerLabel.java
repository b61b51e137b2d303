/*
 * A label that shows a reported debugger's name and version and remembers the id of the matching
 * debugger. setDebugger maps the reported name to one of two known entries, ignoring case, and
 * getDebuggerId returns the id of the most recent recognised entry.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDebuggerLabel extends JBLabel {

  private static final Pair<@Nls String, @NlsSafe String> xdebugItem = Pair.create(PhpBundle.message("debug.xdebug"), "php.debugger.XDebug");
  private static final Pair<@Nls String, @NlsSafe String> zendDebuggerItem = Pair.create(PhpBundle.message("debug.zend.debugger"), "php.debugger.ZendDebugger");

  /**
   * Starts as the Xdebug id and changes only when a recognised name arrives, so an unrecognised
   * name leaves the previous id in place.
   */
  @NotNull
  private String myDebuggerId = xdebugItem.second;

  @NotNull
  public String getDebuggerId() {
    return myDebuggerId;
  }

  public void setDebugger(@Nullable String name, @Nullable @NlsSafe String version) {
    Pair<@Nls String, @NlsSafe String> debuggerConfiguration = getDebuggerConfiguration(name);
    if (debuggerConfiguration != null) {
      myDebuggerId = debuggerConfiguration.second;
      // A null version becomes an empty string, so the text then ends with the name and a trailing
      // space.
      String newText = debuggerConfiguration.first + " " + StringUtil.notNullize(version);
      setText(newText);
    }
    else {
      // The id is left unchanged here.
      setText(PhpBundle.message("PhpInterpreterConfigurable.not.installed"));
    }
  }

  @Nullable
  private static Pair<@Nls String, @NlsSafe String> getDebuggerConfiguration(@Nullable String name) {
    // The comparison is against the localized display names, so the reported name matches only if
    // it equals that text, ignoring case.
    if (StringUtil.equalsIgnoreCase(name, xdebugItem.first)) {
      return xdebugItem;
    }
    else if (StringUtil.equalsIgnoreCase(name, zendDebuggerItem.first)) {
      return zendDebuggerItem;
    }
    return null;
  }
}
