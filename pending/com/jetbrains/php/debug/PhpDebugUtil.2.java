// The rest of PhpDebugUtil (src/main/java/com/jetbrains/php/debug/PhpDebugUtil.java): two members that name the PHP
// configuration classes (PhpInfo, PhpDebuggerInfo), so they can join the class only when those classes land with it.
// Callers: config/phpInfo/PhpDebuggerInfo, config/interpreters/PhpInterpretersConfigurable, ui/PhpMutableDebuggerComboBox,
// debug/PhpCommonErrorDetector. Needs imports com.jetbrains.php.config.phpInfo.{PhpInfo,PhpDebuggerInfo}, java.util.{Set,LinkedHashSet}.
package com.jetbrains.php.debug;

final class PhpDebugUtil {
  /**
   * The debugger id that settings store for a debugger phpinfo reports: "Xdebug" is XDEBUG_ID, "Zend Debugger" is
   * ZEND_DEBUGGER_ID; null for any other debugger.
   */
  @Nullable
  public static String getDebuggerId(@NotNull PhpDebuggerInfo debuggerInfo) {
    String name = debuggerInfo.getDebugger();
    if ("Xdebug".equalsIgnoreCase(name)) return XDEBUG_ID;
    if ("Zend Debugger".equalsIgnoreCase(name)) return ZEND_DEBUGGER_ID;
    return null;
  }

  /** The ids of the debuggers loaded in the interpreter that the phpinfo describes, in the order phpinfo lists them. */
  @NotNull
  public static Set<String> getLoadedDebuggerIds(@NotNull PhpInfo phpInfo) {
    Set<String> result = new LinkedHashSet<>();
    for (PhpDebuggerInfo debugger : phpInfo.getDebuggers()) {
      String id = getDebuggerId(debugger);
      if (id != null) result.add(id);
    }
    return result;
  }
}
