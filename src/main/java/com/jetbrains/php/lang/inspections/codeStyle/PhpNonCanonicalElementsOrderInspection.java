/*
 * Flags PHPDoc tags whose parts are in a non-canonical order. A `@property` tag that has text but
 * no type element is reported without a fix. A `@param` tag whose variable comes before its type
 * is reported with a fix that moves the type elements in front of the variable. One shared
 * stateless fix instance is used for every report.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocPropertyTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpNonCanonicalElementsOrderInspection extends PhpInspection {

  private static final LocalQuickFix[] FIXES = {PhpFlipVariableAndTypeQuickFix.INSTANCE};

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpDocTag(PhpDocTag tag) {
        if (tag instanceof PhpDocPropertyTag) {
          PhpDocType type = PhpPsiUtil.getChildByCondition(tag, PhpDocType.INSTANCEOF);
          // A tag with an empty value is not reported, so a bare `@property` passes.
          if (type == null && !tag.getTagValue().isEmpty()) {
            holder.registerProblem(tag, PhpBundle.message("inspection.php.non.canonical.elements.order.description"));
          }
        }
        else if (tag instanceof PhpDocParamTag){
          PhpDocVariable varDoc = null;
          // Children are scanned in source order, and the first type element ends the scan. For
          // `@param $x int` the variable is seen first, so the tag is reported; for `@param int
          // $x` `varDoc` is still null at the type, so nothing is reported.
          for (PsiElement child = tag.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof PhpDocVariable) {
              varDoc = (PhpDocVariable)child;
            }
            else if (child instanceof PhpDocType) {
              if (varDoc != null) {
                holder.registerProblem(tag, PhpBundle.message("inspection.php.non.canonical.elements.order.description"), FIXES);
              }
              return;
            }
          }
        }
      }
    };
  }

  private static final class PhpFlipVariableAndTypeQuickFix extends PhpQuickFixBase {
    private static final PhpFlipVariableAndTypeQuickFix INSTANCE = new PhpFlipVariableAndTypeQuickFix();

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("php.flip.variable.and.type.quick.fix.family.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The cast holds because problems with this fix are only registered on `PhpDocParamTag`
      // elements.
      final PhpDocTag tag = (PhpDocTag)descriptor.getPsiElement();
      PhpDocVariable varDoc = PhpPsiUtil.getChildByCondition(tag, PhpDocVariable.INSTANCEOF);
      PhpDocType typeDoc = PhpPsiUtil.getChildByCondition(tag, PhpDocType.INSTANCEOF);
      // The moved range runs from the first type to the last type sibling, including anything
      // between them. `getLastType` tolerates a null start, which is why the null check can come
      // after it.
      PhpDocType lastType = getLastType(typeDoc);

      if (varDoc == null || typeDoc == null) {
        return;
      }
      // The copy is inserted before the originals are deleted, because the source range must still
      // exist while it is being copied.
      tag.addRangeBefore(typeDoc, lastType, varDoc);
      tag.deleteChildRange(typeDoc, lastType);
    }

    private static PhpDocType getLastType(PhpDocType typeDoc) {
      PhpDocType lastType = typeDoc;
      PsiElement currNext = typeDoc != null ? typeDoc.getNextSibling() : null;
      // The scan goes to the last sibling, not just the adjacent ones, so any type element later
      // in the tag extends the range.
      while (currNext != null) {
        if (currNext instanceof PhpDocType) {
          lastType = (PhpDocType)currNext;
        }
        currNext = currNext.getNextSibling();
      }
      return lastType;
    }
  }
}
