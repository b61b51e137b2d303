/*
 * Unwraps the then-branch of an if, extracting its braced or single-statement body next to the if
 * and then deleting the whole if, including any else and elseif branches. It applies to any direct
 * child of an If other than an else or elseif, such as the condition or the body. doUnwrap first
 * resolves such a child to the if's statement.
 */
package com.jetbrains.php.refactoring.unwrap;

import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpIfUnwrapper extends PhpIfBaseUnwrapper {

  public PhpIfUnwrapper() {
    super(PhpBundle.message("unwrap.if"));
  }

  private static boolean isApplicable(PsiElement e) {
    // Else and elseif children are excluded because the else and elseif unwrappers handle those
    // branches.
    return !(e instanceof Else) && !(e instanceof ElseIf);
  }

  public boolean isApplicableTo(@NotNull PsiElement e) {
    return isApplicable(e) && (e.getParent() instanceof If);
  }

  @Override
  public PsiElement collectAffectedElements(@NotNull PsiElement e, @NotNull List<PsiElement> toExtract) {
    super.collectAffectedElements(e, toExtract);
    return PhpPsiUtil.getParentByCondition(e, If.INSTANCEOF);
  }

  @Override
  protected void doUnwrap(PsiElement element, Context context) throws IncorrectOperationException {
    // A non-statement child such as the condition is swapped for the if's body statement.
    if (!(element instanceof Statement)) {
      PsiElement parent = element.getParent();
      assert parent instanceof If;
      element = ((If)parent).getStatement();
    }

    if (element!=null) {
      if (element instanceof GroupStatement) {
        GroupStatement gs = (GroupStatement)element;
        context.extractGroupStatement(this, gs, gs.getParent());
      } else {
        Statement statement = (Statement)element;
        context.extractSingleStatement(statement, statement.getParent());
      }
      // Here element is the If's direct body child, so its parent is the If, deleted after the
      // body has been extracted.
      context.delete(element.getParent());
    }
  }
}
