package com.jetbrains.php.phpspec.run.remote;

import com.jetbrains.php.phpspec.PhpSpecUtil;
import com.jetbrains.php.remote.PhpHelperScriptProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Offers phpspec.php, located through PhpSpecUtil's class, as the only helper script.
 * getHelperScripts returns one shared immutable singleton list on every call.
 */
final class PhpSpecHelperScriptProvider extends PhpHelperScriptProvider {
  private static final List<PhpHelpersScript> SCRIPT = Collections
    .singletonList(new PhpHelpersScript("phpspec.php", PhpSpecUtil.class));

  @Override
  public Collection<PhpHelpersScript> getHelperScripts() {
    return SCRIPT;
  }
}
