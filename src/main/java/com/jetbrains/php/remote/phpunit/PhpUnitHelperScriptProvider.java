/*
 * Registers one helper script, phpunit.php, tied to PhpUnitExecutionUtil, with the remote helper
 * mechanism.
 */
package com.jetbrains.php.remote.phpunit;

import com.jetbrains.php.phpunit.PhpUnitExecutionUtil;
import com.jetbrains.php.remote.PhpHelperScriptProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PhpUnitHelperScriptProvider extends PhpHelperScriptProvider {

  /**
   * An immutable one-element list, built once and shared by every call.
   */
  private static final List<PhpHelpersScript> SCRIPT = Collections.singletonList(
    new PhpHelpersScript("phpunit.php", PhpUnitExecutionUtil.class)
  );

  @Override
  public Collection<PhpHelpersScript> getHelperScripts() {
    return SCRIPT;
  }
}
