/*
 * Supplies one helper script, phpinfo.php, located relative to PhpUnitExecutionUtil, as this
 * provider's whole helper set.
 */
package com.jetbrains.php.remote.interpreter;

import com.jetbrains.php.phpunit.PhpUnitExecutionUtil;
import com.jetbrains.php.remote.PhpHelperScriptProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PhpInfoHelperScriptProvider extends PhpHelperScriptProvider {
  /**
   * One immutable list, shared by every caller and returned as is.
   */
  public static final List<PhpHelpersScript> SCRIPT = Collections.singletonList(new PhpHelpersScript("phpinfo.php", PhpUnitExecutionUtil.class));

  @Override
  public Collection<PhpHelpersScript> getHelperScripts() {
    return SCRIPT;
  }
}
