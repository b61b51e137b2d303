/*
 * Plugs PHP into the IDE's data-flow slicing. It picks the expression under the caret to analyse,
 * wraps it as a root PhpSliceUsage, and supplies the renderer for tree rows. Descriptions use the
 * resolved declaration of a reference when one exists. Leaf-value and nullness analyses are not
 * done here; their callbacks run at once so the framework can go on.
 */
package com.jetbrains.php.slicer;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.psi.PsiElement;
import com.intellij.slicer.SliceAnalysisParams;
import com.intellij.slicer.SliceLanguageSupportProvider;
import com.intellij.slicer.SliceTreeBuilder;
import com.intellij.slicer.SliceUsage;
import com.intellij.slicer.SliceUsageCellRendererBase;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see com.intellij.slicer.SliceLanguageSupportProvider
 */

public class PhpSliceProvider implements SliceLanguageSupportProvider {

  @Override
  @NotNull
  public SliceUsage createRootUsage(@NotNull PsiElement element, @NotNull SliceAnalysisParams params) {
    return new PhpSliceUsage(element, params);
  }

  @Override
  @Nullable
  public PsiElement getExpressionAtCaret(@NotNull PsiElement atCaret, boolean dataFlowToThis) {
    // Climbs from the caret element to the first expression, parameter or field, so a caret on a
    // token inside an expression still yields the whole operand.
    PsiElement element = PhpPsiUtil.getParentByCondition(
      atCaret, false, expression -> expression instanceof PhpExpression || expression instanceof Parameter || expression instanceof Field);
    // A caret on the class name of `new Foo()` gives a ClassReference. When it is the new
    // expression's own class reference, the enclosing NewExpression is returned instead, so the
    // created object is sliced rather than the class name.
    if (element instanceof ClassReference) {
      final PsiElement parent = element.getParent();
      if (parent instanceof NewExpression && element.equals(((NewExpression)parent).getClassReference())) {
        return parent;
      }
    }
    // Backward slicing (data flow to this) is refused for string literals by returning null, so no
    // analysis starts for them.
    if (dataFlowToThis && element instanceof StringLiteralExpression) {
      return null;
    }
    return element;
  }

  @Override
  @NotNull
  public PsiElement getElementForDescription(@NotNull PsiElement element) {
    if (element instanceof PhpReference) {
      // Unresolved references fall back to the element itself, so the result is never null.
      PsiElement resolve = ((PhpReference)element).resolve();
      if (resolve != null) return resolve;
    }
    return element;
  }

  @Override
  @NotNull
  public SliceUsageCellRendererBase getRenderer() {
    return new PhpSliceUsageCellRenderer();
  }

  @Override
  public void startAnalyzeLeafValues(@NotNull AbstractTreeStructure structure, @NotNull Runnable finalRunnable) {
    // Runs the completion callback immediately without analysing anything.
    finalRunnable.run();
  }

  @Override
  public void startAnalyzeNullness(@NotNull AbstractTreeStructure structure, @NotNull Runnable finalRunnable) {
    finalRunnable.run();
  }

  @Override
  public void registerExtraPanelActions(@NotNull DefaultActionGroup group, @NotNull SliceTreeBuilder builder) {
  }

}
