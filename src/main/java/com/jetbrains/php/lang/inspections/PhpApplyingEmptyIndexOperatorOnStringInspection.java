/*
 * Reports a write through empty brackets, such as $a[] = 1, when the value being appended to is
 * known to be a string, for code at PHP 7.1 or later. The visitor keeps only the outermost
 * index-less write access, then isRealValueTypeEqualsString checks its type. getTypedValue strips
 * nested accesses to reach the base value; the type checks and both quick fixes use it. The fixes
 * either drop the brackets, which is allowed only when earlier assignments give the variable an
 * empty string, or rewrite the assignment as a .= concatenation.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpVariableDocDeclarationInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableDeclaredTypeAnalyzerProcessor;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.codeSmell.PhpConcatenationWithEmptyStringCanBeInlinedInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpDangerousArrayInitializationInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.inspections.type.PhpCastIsUnnecessaryInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * Applying [] operator on a string raises a fatal error since PHP 7.1
 *
 * ex <code>$a = ''; $a[] = 1;</code> will raise Fatal Error: [] operator not supported for strings
 *
 */
public class PhpApplyingEmptyIndexOperatorOnStringInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpArrayAccessExpression(ArrayAccessExpression arrayAccessExpression) {
        // For $a[][] = 1 the inner $a[] has the outer access as its parent, so only the outer one
        // is looked at and the chain gets one report; getTypedValue still reaches $a from it.
        if (arrayAccessExpression.getParent() instanceof ArrayAccessExpression) {
          // only the outermost access expression is checked
          return;
        }
        // A missing index and an index with a null value both pass on, so empty brackets are the
        // case that continues.
        if (arrayAccessExpression.getIndex() != null && arrayAccessExpression.getIndex().getValue() != null) {
          // access expression like $a['aaa']  or $a[0] OK
          return;
        }
        if (!arrayAccessExpression.isWriteAccess()) {
          return; // only writes like $a[] = ... are reported
        }
        if (!isRealValueTypeEqualsString(arrayAccessExpression)) {
          return;
        }
        // Fixes are offered only where their own checks allow; the problem is still registered
        // when the list stays empty.
        final Collection<LocalQuickFix> quickFixes = new ArrayList<>();
        if (RemoveEmptyIndexOperatorQuickFix.isAvailable(arrayAccessExpression)) {
          quickFixes.add(RemoveEmptyIndexOperatorQuickFix.INSTANCE);
        }
        if (isPossibleToReplaceWithConcatenation(arrayAccessExpression)) {
          quickFixes.add(ReplaceWithConcatenationQuickFix.INSTANCE);
        }

        holder.registerProblem(arrayAccessExpression,
                               PhpBundle.message("inspection.php.empty.index.operator.not.supported.for.strings"),
                               quickFixes.toArray(LocalQuickFix.EMPTY_ARRAY));
      }
    };
  }

  /**
   * Works in two steps: a cheap test that the inferred global type may include string, then a
   * strict test that the real type is exactly string. A union such as string|array, or an untyped
   * parameter whose real type comes back EMPTY, fails the second test and is not reported. A base
   * that is not a typed element gives false.
   */
  public static boolean isRealValueTypeEqualsString(@NotNull ArrayAccessExpression expression) {
    PhpTypedElement value = getTypedValue(expression);
    if (value == null) {
      return false;
    }
    if (!PhpType.intersects(PhpType.STRING, value.getGlobalType())) {
      return false;
    }

    // The real type is resolved globally before comparing, so unresolved parts of the type do not
    // break the equality.
    final PhpType realType = getRealType(value).global(expression.getProject());
    return PhpType.STRING.equals(realType);
  }

  /**
   * True when there is an enclosing assignment that is not already a .= operation. The nearest
   * enclosing assignment is used, even if the access is not its target.
   */
  private static boolean isPossibleToReplaceWithConcatenation(@NotNull ArrayAccessExpression arrayAccessExpression) {
    AssignmentExpression assignmentExpression = PsiTreeUtil.getParentOfType(arrayAccessExpression, AssignmentExpression.class);
    if (assignmentExpression == null) {
      return false;
    }
    final SelfAssignmentExpression selfAssignmentExpression = ObjectUtils.tryCast(assignmentExpression, SelfAssignmentExpression.class);
    return selfAssignmentExpression == null ||
           !PhpPsiUtil.isOfType(selfAssignmentExpression.getOperation(), PhpTokenTypes.opCONCAT_ASGN);
  }

  /**
   * Recurses through nested accesses, so $a[1][] yields $a; returns null when the innermost base
   * is not a typed element.
   */
  @Nullable
  static PhpTypedElement getTypedValue(@NotNull ArrayAccessExpression arrayAccessExpression) {
    PhpPsiElement value = arrayAccessExpression.getValue();
    if (value instanceof ArrayAccessExpression) {
      return getTypedValue((ArrayAccessExpression)value);
    }
    return ObjectUtils.tryCast(value, PhpTypedElement.class);
  }

  /**
   * Real type comes from a declaration or the code itself, never from doc comments. Parameters
   * without a declared type and unresolved fields give EMPTY, which never equals string.
   */
  @NotNull
  private static PhpType getRealType(@NotNull PhpTypedElement element) {
    if (PhpCastIsUnnecessaryInspection.parameterWithoutRealType(element)) {
      return PhpType.EMPTY; // parameter has no declared type
    }

    if (element instanceof FieldReference) {
      return getFieldDeclaredType((FieldReference)element);
    }

    return PhpTypeInfo.getTypeFromAST(element, new PhpTypeAnalyserVisitor() {
      @Override
      protected boolean extractTypeFromArrayAccessExpression(ArrayAccessExpression expression) {
         //don't process array access expression
        return true;
      }

      @Override
      public void visitPhpVariable(@NotNull Variable variable) {
        // Variables get the type from the declared-type analyzer, with doc declaration
        // instructions skipped so a @var tag cannot make a variable count as a string.
        addInferredType(variable, new PhpVariableDeclaredTypeAnalyzerProcessor(variable){
          @Override
          public boolean processVariableDocDeclarationInstruction(PhpVariableDocDeclarationInstruction ins) {
            return true; //ignore inline phpdoc
          }
        });
      }
    });
  }

  /**
   * An unresolved reference or one resolving to something other than a Field gives EMPTY.
   */
  private static PhpType getFieldDeclaredType(@NotNull final FieldReference fieldReference) {
    final Field field = ObjectUtils.tryCast(fieldReference.resolve(), Field.class);
    return field == null ? PhpType.EMPTY : field.getDeclaredType().global(fieldReference.getProject());
  }

  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Below this language level the inspection is not run.
    return PhpLanguageLevel.PHP710;
  }

  /**
   * Turns $s[] = 'x' into $s .= 'x', keeping the original right-hand side text.
   */
  public static class ReplaceWithConcatenationQuickFix extends PhpQuickFixBase {

    public static final ReplaceWithConcatenationQuickFix INSTANCE = new ReplaceWithConcatenationQuickFix();

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.concatenation");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      ArrayAccessExpression accessExpression = ObjectUtils.tryCast(descriptor.getPsiElement(), ArrayAccessExpression.class);
      if (accessExpression == null) {
        return;
      }
      AssignmentExpression assignmentExpression = PsiTreeUtil.getParentOfType(accessExpression, AssignmentExpression.class);
      // Without an assigned value there is nothing to append, so the fix does nothing.
      if (assignmentExpression == null ||
          assignmentExpression.getValue() == null) {
        return;
      }
      // A template is parsed from text with a placeholder variable, then the placeholder is
      // swapped for the real base value.
      SelfAssignmentExpression newExpression =
        PhpPsiElementFactory.createFirstFromText(project, SelfAssignmentExpression.class,
                                                 String.format("$a .= %s", assignmentExpression.getValue().getText()));
      assert newExpression != null && newExpression.getVariable() != null;
      PhpTypedElement typedVariable = getTypedValue(accessExpression);
      if (typedVariable == null) {
        return;
      }
      // The placeholder is replaced before the whole assignment, so the inserted expression
      // already holds the real target, for example $s in $s .= 'x'.
      newExpression.getVariable().replace(typedVariable);
      assignmentExpression.replace(newExpression);
    }
  }

  /**
   * Replaces the access with its base value, so $s[] = 'x' becomes $s = 'x'.
   */
  public static class RemoveEmptyIndexOperatorQuickFix extends PhpQuickFixBase {

    public static final RemoveEmptyIndexOperatorQuickFix INSTANCE = new RemoveEmptyIndexOperatorQuickFix();

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.empty.index.operator");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      ArrayAccessExpression arrayAccessExpression = ObjectUtils.tryCast(descriptor.getPsiElement(), ArrayAccessExpression.class);
      if (arrayAccessExpression == null) {
        return;
      }
      PhpTypedElement typedVariable = getTypedValue(arrayAccessExpression);
      if (typedVariable != null) {
        // The base is a descendant of the node being replaced, so a copy is inserted rather than
        // the node itself.
        arrayAccessExpression.replace(typedVariable.copy());
      }
    }

    /**
     * When the access is not the direct target of an assignment, the fix is always offered.
     * Otherwise the base must be a plain variable, the access must not be reported as repeatable,
     * and the variable's earlier value must be an empty string.
     */
    static boolean isAvailable(@NotNull final ArrayAccessExpression expression) {
      if (!(expression.getParent() instanceof AssignmentExpression)) {
        return true;
      }
      final Variable variable = ObjectUtils.tryCast(PhpApplyingEmptyIndexOperatorOnStringInspection.getTypedValue(expression), Variable.class);
      if (variable == null) {
        return false;
      }
      if (PhpDangerousArrayInitializationInspection.isRepeatable(expression, PhpArrayAccessInstruction.class)) {
        return false;
      }
      return hasEmptyStringValue(variable);
    }

    /**
     * Walks back through the control flow from this access, stopping each path at its nearest
     * assignment to the variable. Any non-empty assignment gives false; otherwise any empty
     * assignment gives true; with none found, parameters give false and other variables true.
     * Example: $a = ''; $a[] = 1; sets canBeEmpty and returns true, while branches assigning ''
     * and 'x' set canBeNonEmpty and return false.
     */
    private static boolean hasEmptyStringValue(@NotNull Variable variable) {
      PhpAccessVariableInstruction originalInstruction = PhpControlFlowUtil.getAccessInstruction(variable,
                                                                                                  PhpAccessVariableInstruction.class);
      if (originalInstruction == null) {
        return false;
      }

      final Ref<Boolean> canBeEmpty = new Ref<>(false);
      final Ref<Boolean> canBeNonEmpty = new Ref<>(false);

      PhpControlFlowUtil.processPreviousVariableAccesses(originalInstruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
          // Reads say nothing about the value, so the walk goes past them.
          if (!instruction.getAccess().isWrite()) {
            return true;
          }
          final Variable anchor = (Variable)instruction.getAnchor();
          final AssignmentExpression parent = PhpPsiUtil.getParentByCondition(anchor, AssignmentExpression.INSTANCEOF);
          // Only writes where this exact variable node is the assignment target are judged; other
          // writes let the walk continue.
          if (parent != null && parent.getVariable() == anchor) {
            if (PhpApplyingEmptyIndexOperatorOnStringInspection.isEmptyStringExpression(parent.getValue())) {
              if (parent instanceof SelfAssignmentExpression) {
                // appending an empty string doesn't change the value, keep looking
                return true;
              }
              canBeEmpty.set(true);
            }
            else {
              canBeNonEmpty.set(true);
            }

            // Returning false stops this path at the assignment that last set the value.
            return false;
          }
          return true;
        }
      });

      if (canBeNonEmpty.get()) {
        return false;
      }
      if (canBeEmpty.get()) {
        return true;
      }
      // A parameter with no assignment may receive any value from the caller, so it is not treated
      // as empty.
      return !PhpDangerousArrayInitializationInspection.isParameter(variable);
    }
  }

  /**
   * Checks whether the expression is an empty string literal or a concatenation
   * whose operands are all empty string expressions, ex '' . ""
   */
  public static boolean isEmptyStringExpression(@Nullable PsiElement expression) {
    // Parentheses are stripped first, so ('') and ('' . "") both count; the recursion below
    // handles concatenations nested to any depth.
    PhpPsiElement phpPsiElement = ObjectUtils.tryCast(PhpPsiUtil.unparenthesize(expression), PhpPsiElement.class);
    if (phpPsiElement == null) {
      return false;
    }
    if (PhpConcatenationWithEmptyStringCanBeInlinedInspection.isEmptyStringLiteral(phpPsiElement)) {
      return true;
    }
    final ConcatenationExpression concatenation = ObjectUtils.tryCast(phpPsiElement, ConcatenationExpression.class);
    if (concatenation != null) {
      return isEmptyStringExpression(concatenation.getLeftOperand()) && isEmptyStringExpression(concatenation.getRightOperand());
    }

    return false;
  }
}
