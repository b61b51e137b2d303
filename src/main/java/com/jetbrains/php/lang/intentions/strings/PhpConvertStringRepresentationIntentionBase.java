/*
 * Base for intentions that rewrite one PHP string form into another at the caret. A source-side
 * parts supplier finds the target element around the caret and splits it into part descriptors. A
 * target-side converter builds a new expression from the elements of those parts, and that
 * expression replaces the target. Subclasses choose both sides and may narrow availability through
 * the three-argument isAvailable hook.
 */
package com.jetbrains.php.lang.intentions.strings;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringPartDescriptor;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringRepresentationConverter;
import com.jetbrains.php.lang.intentions.strings.converters.PhpStringRepresentationPartsSupplier;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class PhpConvertStringRepresentationIntentionBase<F extends PsiElement, T extends PsiElement> extends BaseElementAtCaretIntentionAction {
  protected abstract PhpStringRepresentationPartsSupplier<F> getFromRepresentationPartsSupplier();

  protected abstract PhpStringRepresentationConverter<T> getToConverter();

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    PhpStringRepresentationPartsSupplier<F> fromRepresentationPartsSupplier = getFromRepresentationPartsSupplier();
    // A null target means the caret is not inside a form this supplier handles, so the action is
    // not offered.
    F targetElement = fromRepresentationPartsSupplier.getTargetElement(element);
    if (targetElement == null) {
      return false;
    }
    // The supplier's own check runs first and short-circuits, so the parts are computed only when
    // it passes.
    return fromRepresentationPartsSupplier.isAvailable(targetElement, editor) &&
      isAvailable(project, targetElement, fromRepresentationPartsSupplier.getStringParts(targetElement, editor));
  }

  /**
   * Hook for subclasses to judge the computed parts. The default accepts any list, including an
   * empty one.
   */
  protected boolean isAvailable(Project project,
                                F targetElement,
                                List<PhpStringPartDescriptor> parts) {
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    F targetElement = getFromRepresentationPartsSupplier().getTargetElement(element);
    if (targetElement != null) {
      // The parts are computed again here rather than reused from isAvailable. Only their PSI
      // elements are passed on to the target converter.
      List<PsiElement> parts = ContainerUtil.map(getFromRepresentationPartsSupplier()
                                                   .getStringParts(targetElement, editor),
                                                 PhpStringPartDescriptor::getElement);
      // The whole target element is replaced, not just the element under the caret.
      targetElement.replace(getToConverter().createExpression(project, parts));
    }
  }
}
