/*
 * Reports the expression inside an array literal key or a subscript index when its resolved type
 * is unambiguous and the container cannot accept it. The visitor passes each key or index to
 * analyzeElement, which skips untyped or ambiguous keys and then asks
 * isResolvedSignatureAcceptsKeyType whether the container takes that type. That check accepts
 * anything for mixed or untyped containers and uses the primitive set for arrays. Otherwise it
 * uses the first parameter of the method the access resolves to, or the primitive set as a
 * fallback. In PHP 8 mode the problem is raised as an error.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIllegalArrayKeyTypeInspection extends PhpInspection {

  /**
   * Key types accepted without a method signature; a key passes if it intersects any member, so
   * string|object passes through STRING.
   */
  private static final PhpType PRIMITIVE_TYPE_SET = new PhpType()
    .add(PhpType.STRING)
    .add(PhpType.FLOAT_INT)
    .add(PhpType.MIXED)
    .add(PhpType.NULL)
    .add(PhpType.BOOLEAN)
    .add(PhpType.NUMBER)
    .add(PhpType.TRUE)
    .add(PhpType.FALSE);

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpElement(PhpPsiElement element) {
        final IElementType elementType = element.getNode().getElementType();
        // Literal keys such as [$k => 1] and subscripts such as $a[$k] are both checked; the key
        // expression is the node's first PSI child.
        if (elementType == PhpElementTypes.ARRAY_KEY || elementType == PhpElementTypes.ARRAY_INDEX) {
          analyzeElement(element.getFirstPsiChild(), holder);
        }
      }
    };
  }

  private static void analyzeElement(@Nullable PhpPsiElement firstPsiChild, ProblemsHolder holder) {
    if (!(firstPsiChild instanceof PhpTypedElement)) {
      return;
    }

    // Unknown parts are dropped before the ambiguity test, so only a key whose remaining type is
    // ambiguous is left unreported.
    PhpType keyType = ((PhpTypedElement)firstPsiChild).getGlobalType().filterUnknown();
    if (keyType.isAmbiguous()) {
      return;
    }
    // The parent of the key expression is the key or index node; the helper searches that node's
    // parent for the container reference.
    if (isResolvedSignatureAcceptsKeyType(firstPsiChild.getParent(), keyType)) {
      return;
    }

    // On-the-fly highlighting adds the key type with leading backslashes relativized; batch runs
    // use the bare message.
    holder.registerProblem(firstPsiChild,
                           holder.isOnTheFly()
                           ? PhpBundle.message("inspection.php.illegal.array.key.type.description", getError(),
                                               keyType.toStringRelativized("\\"))
                           : getError());
  }

  private static boolean isResolvedSignatureAcceptsKeyType(@NotNull PsiElement arrayKey, PhpType keyType) {
    PhpReference arrayReference = PhpPsiUtil.getChildByCondition(arrayKey.getParent(), PhpReference.INSTANCEOF);
    if (arrayReference != null) {
      final Project project = arrayKey.getProject();
      final PhpType referenceType = arrayReference.getType();
      // An empty or mixed container type gives no basis for judging the key, so the key is
      // accepted.
      if (referenceType.isEmpty() || PhpType.intersectsGlobal(project, PhpType.MIXED, referenceType)) {
        return true;
      }
      // Arrays go straight to the primitive check, before any offset method lookup.
      if (PhpType.intersectsGlobal(project, PhpType.ARRAY, referenceType)) {
        return PhpType.intersects(keyType, PRIMITIVE_TYPE_SET);
      }
      // For other containers, such as objects, the first reference of the enclosing access
      // expression is resolved; when it resolves to a Method, its first parameter's global type
      // decides the result.
      final ArrayAccessExpression arrayAccess =
        PhpPsiUtil.getParentByCondition(arrayKey, true, ArrayAccessExpression.INSTANCEOF);
      final PsiReference ref = arrayAccess != null ? ArrayUtil.getFirstElement(arrayAccess.getReferences()) : null;
      if (ref != null) {
        final Method arrayOffsetMethod = ObjectUtils.tryCast(ref.resolve(), Method.class);
        if (arrayOffsetMethod != null) {
          final Parameter parameter = arrayOffsetMethod.getParameter(0);
          if (parameter != null) {
            return parameter.getGlobalType().isConvertibleFrom(keyType, PhpIndex.getInstance(project));
          }
        }
      }
    }
    // Fallback when there is no container reference, the reference does not resolve to a method,
    // or the method has no parameters.
    return PhpType.intersects(keyType, PRIMITIVE_TYPE_SET);
  }

  @Nullable
  @Override
  protected ProblemHighlightType getPhp8CustomSeverity() {
    return ProblemHighlightType.ERROR;
  }

  @InspectionMessage
  private static String getError() {
    return PhpBundle.message("inspection.illegal.array.key.type.problem");
  }
}
