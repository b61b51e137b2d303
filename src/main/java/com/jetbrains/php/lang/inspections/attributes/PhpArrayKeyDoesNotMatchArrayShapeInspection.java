/*
 * Reports array keys that are not among the keys registered for an array shape, for PHP 8.0 and
 * later. The visitor checks two places: the index of an array read, and the keys of an array
 * literal. Both look up shape entries in PhpArrayShapeRegistry, keep only their keys, and hand
 * them to doCheckAllowedArrayKey. That method flags a key only when the registry gave at least one
 * key and none of them matches. Keys are checked only when isPossibleArrayShapeIndex accepts them:
 * constants, class constants qualified by a class reference, or static index values.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.array.PhpDfaBasedArrayAnalyzerProcessor;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeEntriesIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpArrayShapeRegistry;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayKeyDoesNotMatchArrayShapeInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
        ArrayIndex index = expression.getIndex();
        // An access with no index has no key to check.
        if (index == null) return;
        PhpPsiElement indexValue = index.getValue();
        // Writes are skipped, so assigning a key the shape does not list is never reported; only
        // reads are.
        if (isPossibleArrayShapeIndex(indexValue) && !expression.isWriteAccess()) {
          // The shape is looked up for the array being indexed, not for the whole access
          // expression.
          List<PhpExpectedFunctionArgument> allowedKeys = ContainerUtil.map(PhpArrayShapeRegistry.INSTANCE.getValues(expression.getValue(), false), PhpArrayShapeEntriesIndex.PhpArrayShapeEntry::getKey);
          doCheckAllowedArrayKey(indexValue, allowedKeys);
        }
      }

      public void doCheckAllowedArrayKey(PhpPsiElement indexValue, List<PhpExpectedFunctionArgument> allowedKeys) {
        // An empty list means no shape is known for this array, so nothing is reported; a key
        // passes if any single allowed key matches it.
        if (!allowedKeys.isEmpty() && !ContainerUtil.exists(allowedKeys, key -> key.matches(indexValue))) {
          holder.registerProblem(indexValue, PhpExpectedValuesShouldBeUsedInspection.createShouldBeOneOfMessage(allowedKeys));
        }
      }

      @Override
      public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
        // Here the shape is looked up for the literal itself.
        List<PhpExpectedFunctionArgument> allowedKeys = ContainerUtil.map(PhpArrayShapeRegistry.INSTANCE.getValues(expression, false), PhpArrayShapeEntriesIndex.PhpArrayShapeEntry::getKey);
        if (!allowedKeys.isEmpty()) {
          checkArrayLiteralKeys(expression, allowedKeys);
        }
      }

      private void checkArrayLiteralKeys(ArrayCreationExpression expression, List<PhpExpectedFunctionArgument> allowedKeys) {
        // Only key => value elements are visited; plain list values have no key to check.
        for (ArrayHashElement element : expression.getHashElements()) {
          PhpPsiElement key = element.getKey();
          if (isPossibleArrayShapeIndex(key)) {
            doCheckAllowedArrayKey(key, allowedKeys);
          }
        }
      }
    };
  }

  @Contract("null -> false")
  public static boolean isPossibleArrayShapeIndex(PhpPsiElement indexValue) {
    // For a class constant, the qualifier must be a ClassReference: Foo::BAR qualifies, while a
    // qualifier such as a variable does not.
    if (indexValue instanceof ClassConstantReference) {
      return ((ClassConstantReference)indexValue).getClassReference() instanceof ClassReference;
    }
    // A null argument fails both instanceof tests, which together with the contract gives false
    // for null.
    return indexValue instanceof ConstantReference || PhpDfaBasedArrayAnalyzerProcessor.isStaticIndexValue(indexValue);
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // The inspection is limited to PHP 8.0 and later.
    return PhpLanguageLevel.PHP800;
  }
}
