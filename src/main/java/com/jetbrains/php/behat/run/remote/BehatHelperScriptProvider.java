/*
 * Supplies one PHP helper script, behat.php, tied to the BehatUtil class, as Behat's helper
 * scripts for PHP remote support.
 */
package com.jetbrains.php.behat.run.remote;

import com.jetbrains.php.behat.BehatUtil;
import com.jetbrains.php.remote.PhpHelperScriptProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BehatHelperScriptProvider extends PhpHelperScriptProvider {
  /**
   * Built once as an immutable single-element list, so every call returns this same instance.
   */
  private static final List<PhpHelpersScript> SCRIPT = Collections
    .singletonList(new PhpHelpersScript("behat.php", BehatUtil.class));

  @Override
  public Collection<PhpHelpersScript> getHelperScripts() {
    return SCRIPT;
  }
}
