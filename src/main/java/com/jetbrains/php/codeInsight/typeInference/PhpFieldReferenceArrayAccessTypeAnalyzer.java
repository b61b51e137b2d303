package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the type of an array element read through a field ({@code $obj->items['k']} or
 * {@code self::$items['k']}).
 */
public class PhpFieldReferenceArrayAccessTypeAnalyzer extends PhpArrayAccessTypeAnalyzer {
  private final @NotNull PhpExpression myClassReference;
  private final @NotNull CharSequence myFieldName;

  public PhpFieldReferenceArrayAccessTypeAnalyzer(@NotNull PhpExpression classReference, @NotNull CharSequence fieldName, @Nullable PsiElement key) {
    super(key);
    myClassReference = classReference;
    myFieldName = fieldName;
  }

  private boolean isSameField(@Nullable PsiElement element) {
    // The field name has to match first; only then is the object it is read from compared.
    if (!(element instanceof FieldReference reference)) return false;
    if (!PhpLangUtil.equalsFieldNames(myFieldName, reference.getNameCS())) return false;
    PhpExpression classReference = reference.getClassReference();
    // Two variables match by name alone, so $obj->items matches any other $obj->items.
    if (myClassReference instanceof Variable && classReference instanceof Variable) {
      return PhpLangUtil.equalsVariableNames(((Variable)myClassReference).getNameCS(), ((Variable)classReference).getNameCS());
    }
    // Other object expressions match by PSI equivalence. A field reference without an object
    // expression never matches.
    return classReference != null && PhpPsiUtil.areElementsEquivalent(classReference, myClassReference);
  }

  @Override
  protected boolean isSameValue(PhpArrayAccessInstruction curInstruction) {
    PsiElement anchor = curInstruction.getAnchor();
    // Only element reads from the tracked field count; other arrays are not the same value.
    return anchor instanceof ArrayAccessExpression && isSameField(((ArrayAccessExpression)anchor).getValue());
  }

  @Override
  public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
    // a write of the whole field replaces the array: earlier element writes no longer apply
    if (isSameField(instruction.getAnchor()) && elementOverwritten(instruction.getAccess(), instruction.getAnchor())) {
      // The walk stops here. The element writes seen so far apply to the newer array value, and
      // nothing before this write does.
      handlePreliminaryTraversalEnd();
      return false;
    }
    return super.processAccessFieldByVariableInstruction(instruction);
  }

  @Override
  protected @NotNull PhpArrayAccessTypeDFAnalyzer createAnalyzer(@Nullable PsiElement key) {
    return new PhpArrayAccessTypeDFAnalyzer(key) {
      @Override
      protected boolean isSameArrayValue(PsiElement arrayValue) {
        // The analyzer recognizes the array by the same field test as this walk.
        return isSameField(arrayValue);
      }
    };
  }
}
