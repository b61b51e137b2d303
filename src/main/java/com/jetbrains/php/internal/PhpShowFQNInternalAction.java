/*
 * Internal action that shows a hint with the fully qualified name and the PSI class of the PHP
 * element under the selection. When the element has no name of its own, the hint shows a
 * placeholder instead.
 */
package com.jetbrains.php.internal;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpShowFQNInternalAction extends PhpPsiElementInternalAction<PhpPsiElement>  {

  /**
   * Placeholder used for elements that are neither named elements nor references.
   */
  private static final String DEFAULT_FQN = "<NOT SPECIFIED>";

  public PhpShowFQNInternalAction() {
    super(PhpPsiElement.class);
  }

  @Nullable
  @Override
  protected String getInformationHint(@NotNull final PhpPsiElement element) {
    // The simple class name of the element is appended so element kinds can be told apart, e.g.
    // "FQN: \Foo\bar (SomeImpl)".
    return "FQN: " + getFQN(element) + " (" + element.getClass().getSimpleName() + ")";
  }

  @Override
  protected @NotNull String getErrorHint() {
    return PhpBundle.message("hint.text.element.doesn.t.have.fqn");
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @NotNull
  private static String getFQN(@NotNull final PhpPsiElement element) {
    // Named elements are checked first, so an element that is both uses its own FQN. A reference
    // with a null FQN becomes an empty string, not the placeholder.
    if (element instanceof PhpNamedElement) {
      return ((PhpNamedElement) element).getFQN();
    }
    else if (element instanceof PhpReference reference) {
      return StringUtil.notNullize(reference.getFQN());
    }
    return DEFAULT_FQN;
  }
}
