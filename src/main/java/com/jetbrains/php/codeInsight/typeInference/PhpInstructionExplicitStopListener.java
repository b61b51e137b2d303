/*
 * Callback for being told that an instruction traversal was stopped explicitly.
 */
package com.jetbrains.php.codeInsight.typeInference;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface PhpInstructionExplicitStopListener {
  void handleExplicitTraversalTermination();
}
