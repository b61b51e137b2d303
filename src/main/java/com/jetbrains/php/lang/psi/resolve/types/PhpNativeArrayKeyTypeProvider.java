/*
 * Infers whether a PHP array's keys are int, string or both, and returns that as a type signed
 * with KEY. For an array literal it scans the elements. For a variable that is not nested in
 * another expression, it walks the control-flow predecessors of the access and reads assignments
 * of array literals and indexed writes to the same name. The flags isInt and isString are shared
 * by every processTypes overload. A key that is not plainly int or string, or an assignment of a
 * non-literal, ends with an empty type.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An auxiliary type provider which returns the key types used within some array.
 */
public class PhpNativeArrayKeyTypeProvider extends PhpCharBasedTypeKey implements PhpTypeProvider4 {
  public static final char KEY = '\u3232';

  @Override
  public char getKey() {
    return KEY;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return null;
  }

  @Override
  @NotNull
  public PhpType getType(PsiElement array) {
    // Both flags start false and build up across every key that is seen.
    final Ref<Boolean> isInt = new Ref<>(false), isString = new Ref<>(false);

    if (array instanceof ArrayCreationExpression) {
      processTypes((ArrayCreationExpression)array, isInt, isString);
    }
    else if (array instanceof Variable && !(array.getParent() instanceof PhpExpression)) {
      PhpAccessVariableInstruction instruction =
        PhpControlFlowUtil.getAccessInstruction((Variable)array, PhpAccessVariableInstruction.class);
      if (instruction != null) {
        final Ref<Boolean> ambiguity = new Ref<>(false);
        final CharSequence variableName = instruction.getVariableName();

        // Returning false from either callback stops the walk.
        PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction accessInstruction) {
            if (PhpLangUtil.equalsVariableNames(accessInstruction.getVariableName(), variableName) &&
                accessInstruction.getAccess().isWrite()) {
              // When the assigned value is not an array literal, tryCast yields null. The null
              // overload then clears both flags and reports failure, which marks the result as
              // ambiguous.
              if (!processTypes(ObjectUtils.tryCast(
                                   ((PhpAccessVariableInstructionImpl)accessInstruction).getAssignedValue(),
                                   ArrayCreationExpression.class), isInt, isString)) {
                ambiguity.set(true);
                return false;
              }
            }
            return super.processAccessVariableInstruction(accessInstruction);
          }

          @Override
          public boolean processArrayAccessInstruction(PhpArrayAccessInstruction arrayAccessInstruction) {
            if (PhpLangUtil.equalsVariableNames(arrayAccessInstruction.getVariableName(), variableName) &&
                arrayAccessInstruction.getAccess().isWrite()) {
              PsiElement key = arrayAccessInstruction.getKey();

              if (key == null) {
                isInt.set(true); // array[] = ...;
              }
              else if (!PhpPsiUtil.isOfType(key, PhpElementTypes.SCALARS) || !processTypes(isInt, isString, new PhpType().add(key))) {
                ambiguity.set(true);
                return false;
              }
            }
            return super.processArrayAccessInstruction(arrayAccessInstruction);
          }
        });

        // Whatever the flags held before the bad key is discarded.
        if (ambiguity.get()) {
          return PhpType.EMPTY;
        }
      }
    }
    // For a literal, a failed key has already cleared both flags, so this also yields EMPTY.
    return processTypes(isInt, isString);
  }

  private static boolean processTypes(@Nullable ArrayCreationExpression array, Ref<Boolean> isInt, Ref<Boolean> isString) {
    // A missing literal resets both flags and reports failure.
    if (array == null) {
      isInt.set(false);
      isString.set(false);
      return false;
    }
    for (PhpPsiElement child : ArrayCreationExpressionImpl.children(array)) {
      if (child instanceof ArrayHashElement) {
        PhpType keyType = new PhpType().add(((ArrayHashElement)child).getKey()); // ['key' => ...]
        // An unclassifiable key in a literal clears both flags and stops the scan.
        if (!processTypes(isInt, isString, keyType)) {
          return false;
        }
      }
      else {
        // A positional element gets an implicit int key.
        isInt.set(true); // no key specified
      }
    }
    return true;
  }

  private PhpType processTypes(Ref<Boolean> isInt, Ref<Boolean> isString) {
    // The flags map as follows: int alone gives \int, string alone gives \string, both give the
    // union, and neither gives EMPTY. For example, ['a' => 1, 2] sets isString and then isInt,
    // which yields string|int.
    if (isInt.get() && !isString.get()) {
      return getKeys("\\int");
    }
    else if (isString.get() && !isInt.get()) {
      return getKeys("\\string");
    }
    else if (isInt.get()) {
      return PhpType.or(getKeys("\\string"), getKeys("\\int"));
    }
    return PhpType.EMPTY;
  }

  @NotNull
  private PhpType getKeys(String keyType) {
    // Signed through the sign method this class inherits.
    return new PhpType().add(sign(keyType));
  }

  private static boolean processTypes(Ref<Boolean> isInt, Ref<Boolean> isString, PhpType keyType) {
    // The whole key type must equal PhpType.INT or PhpType.STRING. Anything else clears both
    // flags, so a single bad key wipes out what earlier keys had set.
    if (PhpType.INT.equals(keyType)) {
      isInt.set(true);
      return true;
    }
    else if (PhpType.STRING.equals(keyType)) {
      isString.set(true);
      return true;
    }
    isString.set(false);
    isInt.set(false);
    return false;
  }

  @Override
  @Nullable
  public PhpType complete(String expression, Project project) {
    return null;
  }
}
