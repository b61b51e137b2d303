/*
 * Supplies the PHP unwrap action with its unwrappers: one each for if, while, for, foreach,
 * do-while and try, for else and elseif branches, for removing an else, and for call arguments.
 */
package com.jetbrains.php.refactoring.unwrap;

import com.intellij.codeInsight.unwrap.UnwrapDescriptorBase;
import com.intellij.codeInsight.unwrap.Unwrapper;

public class PhpUnwrapDescriptor extends UnwrapDescriptorBase {
  protected Unwrapper[] createUnwrappers() {
    return new Unwrapper[]{
      new PhpIfUnwrapper(),
      new PhpWhileUnwrapper(),
      new PhpForUnwrapper(),
      new PhpForeachUnwrapper(),
      new PhpTryUnwrapper(),
      new PhpElseUnwrapper(),
      new PhpElseIfUnwrapper(),
      new PhpElseRemover(),
      new PhpDoWhileUnwrapper(),
      new PhpCallArgumentUnwrapper()
    };
  }
}
