/*
 * Describes one debugger entry of a PHP interpreter: its name, an optional version and a list of
 * extension names. The xmlb annotations on the getters store it as a debugger_info element, and
 * the setters fill it back in. equals and hashCode cover all three fields, and toString turns the
 * entry into a display label.
 */
package com.jetbrains.php.config.phpInfo;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.XCollection;
import com.jetbrains.php.debug.PhpDebugUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("debugger_info")
public class PhpDebuggerInfo {
  private String myDebugger;
  private @Nullable String myDebuggerVersion;
  /**
   * Starts empty, so the constructors never leave it null; the setter swaps in the caller's own
   * list.
   */
  private @NotNull List<String> myDebuggerExtension = new SmartList<>();


  /**
   * Lets the XML binding create an instance and then fill it through the setters.
   */
  public PhpDebuggerInfo() {
  }

  /**
   * Extension names are copied into this object's own list, so later changes to the argument do
   * not show here; a null or empty list leaves it empty.
   */
  public PhpDebuggerInfo(@NotNull String debugger, @Nullable String debuggerVersion, @Nullable List<String> debuggerExtension) {
    myDebugger = debugger;
    myDebuggerVersion = debuggerVersion;
    if (debuggerExtension != null && !debuggerExtension.isEmpty()) {
      myDebuggerExtension.addAll(debuggerExtension);
    }
  }

  @Attribute("debugger")
  public @NotNull String getDebugger() {
    return myDebugger;
  }

  @Attribute("debugger_version")
  public @Nullable String getDebuggerVersion() {
    return myDebuggerVersion;
  }

  public void setDebugger(@NotNull String debugger) {
    myDebugger = debugger;
  }

  public void setDebuggerVersion(@Nullable String debuggerVersion) {
    myDebuggerVersion = debuggerVersion;
  }

  @XCollection(propertyElementName = "debug_extensions", elementName = "debug_extension", valueAttributeName = "name")
  public @NotNull List<String> getDebuggerExtension() {
    return myDebuggerExtension;
  }

  public void setDebuggerExtension(@NotNull List<String> debuggerExtension) {
    myDebuggerExtension = debuggerExtension;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PhpDebuggerInfo info = (PhpDebuggerInfo)o;

    // Null-tolerant, because an instance from the no-arg constructor has no debugger name until
    // setDebugger runs.
    if (myDebugger != null ? !myDebugger.equals(info.myDebugger) : info.myDebugger != null) return false;
    if (myDebuggerVersion != null ? !myDebuggerVersion.equals(info.myDebuggerVersion) : info.myDebuggerVersion != null) return false;
    return myDebuggerExtension.equals(info.myDebuggerExtension);
  }

  @Override
  public int hashCode() {
    int result = myDebugger != null ? myDebugger.hashCode() : 0;
    result = 31 * result + (myDebuggerVersion != null ? myDebuggerVersion.hashCode() : 0);
    result = 31 * result + myDebuggerExtension.hashCode();
    return result;
  }

  @Override
  public String toString() {
    // Uses the name that PhpDebugUtil maps to the id when the id is non-empty, and otherwise the
    // raw debugger string; the version is appended after a space only when non-empty, e.g. "x"
    // with "2.0" gives "x 2.0".
    String debuggerId = PhpDebugUtil.getDebuggerId(this);
    String debuggerName = StringUtil.isNotEmpty(debuggerId) ? PhpDebugUtil.getDebuggerNameById(debuggerId) : myDebugger;
    return debuggerName + (StringUtil.isEmpty(myDebuggerVersion) ? "" : (" " + myDebuggerVersion));
  }
}
