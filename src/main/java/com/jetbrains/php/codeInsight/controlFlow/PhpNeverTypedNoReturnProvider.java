/*
 * Reports a function call as a custom no-return call when its inferred type intersects the never
 * type, as computed by PhpType.intersectsGlobal for the call's project.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.jetbrains.php.lang.psi.PhpNoReturnProvider;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;

public class PhpNeverTypedNoReturnProvider implements PhpNoReturnProvider {
  @Override
  public boolean isCustomNoReturn(@NotNull FunctionReference functionCall) {
    return PhpType.intersectsGlobal(functionCall.getProject(), functionCall.getType(), PhpType.NEVER);
  }
}
