/*
 * Supplies the Codeception helper scripts for PHP runs: one for each name in
 * CodeceptionUtil.PRINTERS_NAMES, plus codeception.php, each resolved against CodeceptionUtil.
 */
package com.jetbrains.php.codeception.run.remote;

import com.jetbrains.php.codeception.CodeceptionUtil;
import com.jetbrains.php.remote.PhpHelperScriptProvider;

import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

public class CodeceptionHelperScriptProvider extends PhpHelperScriptProvider {
  /**
   * Built once as an immutable list, so every call returns this same instance.
   */
  private static final List<PhpHelpersScript> SCRIPTS = StreamEx.of(CodeceptionUtil.PRINTERS_NAMES)
    .append("codeception.php")
    .map(name -> new PhpHelpersScript(name, CodeceptionUtil.class))
    .toImmutableList();

  @Override
  public Collection<PhpHelpersScript> getHelperScripts() {
    return SCRIPTS;
  }
}
