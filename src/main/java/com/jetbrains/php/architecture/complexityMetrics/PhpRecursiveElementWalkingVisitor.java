/*
 * Walks a PHP PSI tree recursively, handing traversal to a PsiWalkingState that descends into an
 * element's children when visitElement runs. When an element's subtree is done, it reports back
 * through elementFinished. Subclasses override elementFinished for post-order work and call
 * stopWalking to end the walk early.
 */
package com.jetbrains.php.architecture.complexityMetrics;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveVisitor;
import com.intellij.psi.PsiWalkingState;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpRecursiveElementWalkingVisitor extends PhpElementVisitor implements PsiRecursiveVisitor {
  /**
   * The anonymous state sends its finish events back to this visitor's own elementFinished, so
   * subclasses only override that method.
   */
  private final PsiWalkingState myWalkingState = new PsiWalkingState(this) {
    @Override
    public void elementFinished(@NotNull PsiElement element) {
      PhpRecursiveElementWalkingVisitor.this.elementFinished(element);
    }
  };

  @Override
  public void visitElement(@NotNull PsiElement element) {
    // A subclass that overrides visitElement must call super, because this call is what moves the
    // walk into the children.
    myWalkingState.elementStarted(element);
  }

  public void elementFinished(@NotNull PsiElement element) {}

  public void stopWalking() {
    myWalkingState.stopWalking();
  }
}
