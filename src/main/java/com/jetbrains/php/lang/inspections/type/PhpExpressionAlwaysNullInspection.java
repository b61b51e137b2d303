/*
 * Reports expressions whose resolved global type is exactly null: the argument of a return
 * statement, and the class reference of a method or field access. Calls, member references,
 * assignments, array creations, `new` expressions and constants are never reported. Variables are
 * also exempt when they are passed by reference or resolve to declarations whose value may differ,
 * such as closure `use` variables, parameters defaulting to null, static variables or values
 * copied from fields. Where possible, a quick fix replaces the expression with `null`; the static
 * helpers are public so other code can reuse them.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.MemberReferenceImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpressionAlwaysNullInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpReturn(PhpReturn returnStatement) {
        // Return values of reference-returning functions are not checked; the member-reference
        // visitors below do not apply this exclusion.
        if (insideReturnByReferenceFunction(returnStatement)) {
          return;
        }
        check(ObjectUtils.tryCast(returnStatement.getArgument(), PhpTypedElement.class));
      }

      private void check(PhpTypedElement argument) {
        // These kinds of expression are excluded even when their type resolves to null.
        if (argument == null || argument instanceof FunctionReference || argument instanceof MemberReference ||
            argument instanceof AssignmentExpression || argument instanceof ArrayCreationExpression || argument instanceof NewExpression ||
            argument instanceof ConstantReference) {
          return;
        }
        // `alwaysNull` needs the type to equal NULL exactly, so a nullable union such as
        // `null|Foo` is not reported.
        if (alwaysNull(argument) && !isAmbiguousVariable(argument)) {
          LocalQuickFixOnPsiElement fix = getFix(argument);
          // `getFix` is null for the class reference of a plain `->` access; the problem is then
          // registered on the argument itself, with no fix.
          PsiElement fixElement = fix != null ? fix.getStartElement() : null;
          if (fixElement != null) {
            holder.registerProblem(fixElement,
                                   PhpBundle.message("inspection.php.expression.always.null.description"),
                                   fix);
          }
          else {
            holder.registerProblem(argument, PhpBundle.message("inspection.php.expression.always.null.description"));
          }
        }
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        // The class reference may be null or not a typed element; `check` drops both cases.
        check(reference.getClassReference());
      }

      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        check(fieldReference.getClassReference());
      }
    };
  }

  private static @Nullable LocalQuickFixOnPsiElement getFix(PsiElement argument) {
    return getFix(argument, PhpBundle.message("php.replace.with.null.quick.fix.family.name"));
  }

  /**
   * Three cases. The class reference of a null-safe access such as `$a?->b()`: the whole access is
   * replaced, since it evaluates to null anyway. Any element that is not a class reference: the
   * element itself is replaced. The class reference of a plain `$a->b()`: there is no fix, because
   * replacing `$a` with null would leave `null->b()`.
   */
  public static @Nullable LocalQuickFixOnPsiElement getFix(PsiElement argument, @Nls @NotNull String message) {
    PsiElement parent = argument.getParent();
    boolean isClassReference = parent instanceof MemberReferenceImpl && ((MemberReferenceImpl)parent).getClassReference() == argument;
    if (isClassReference && ((MemberReferenceImpl)parent).isNullSafeDereference()) {
      return new PhpReplaceWithNullQuickFix(parent, message);
    }
    else if (!isClassReference) {
      return new PhpReplaceWithNullQuickFix(argument, message);
    }
    return null;
  }

  /**
   * Only variables can be ambiguous: either their reference use is detected, or their declaration
   * is not a plain local assignment.
   */
  private static boolean isAmbiguousVariable(PhpTypedElement argument) {
    return argument instanceof Variable &&
           (isReferenced((Variable)argument) || resolvedToAmbiguousDeclaration((Variable)argument, new HashSet<>()));
  }


  public static boolean insideReturnByReferenceFunction(PhpReturn returnStatement) {
    // Finds the nearest enclosing function; at file level there is none and the result is false.
    Function function = PhpPsiUtil.getParentByCondition(returnStatement, Function.INSTANCEOF);
    return function != null && function.isReturningByReference();
  }

  private static boolean alwaysNull(PhpTypedElement argument) {
    return argument.getGlobalType().equals(PhpType.NULL);
  }

  /**
   * `visited` stops endless recursion through chains of closure `use` variables; meeting a
   * variable a second time counts as ambiguous. A true result for any one declaration makes the
   * whole variable ambiguous.
   */
  private static boolean resolvedToAmbiguousDeclaration(@NotNull Variable argument, Collection<Variable> visited) {
    if (!visited.add(argument)) return true;

    final Collection<? extends PhpNamedElement> elements = argument.resolveLocal();
    for (PhpNamedElement namedElement : elements) {
      if (namedElement instanceof Variable && namedElement.getParent() instanceof PhpUseList &&
          resolvedToAmbiguousDeclaration((Variable)namedElement, visited)) {
        return true;
      }
      if (namedElement instanceof Parameter && PhpLangUtil.isNull(((Parameter)namedElement).getDefaultValue())) {
        return true;
      }

      // Declarations that are not inside an assignment pass the remaining checks and count as
      // unambiguous.
      AssignmentExpression assignment = PhpPsiUtil.getParentByCondition(namedElement, AssignmentExpression.INSTANCEOF);
      if (assignment == null) continue;
      if (PhpPsiUtil.getParentByCondition(assignment, PhpStaticStatement.class::isInstance) != null) {
        return true;
      }

      if (assignment.getValue() instanceof FieldReference) {
        return true;
      }
    }

    return false;
  }

  public static boolean isReferenced(@NotNull Variable argument) {
    // When no access instruction is found, the variable is assumed to be referenced, so it is not
    // reported.
    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(argument, PhpAccessVariableInstruction.class);
    if (instruction == null) return true;

    PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(argument);
    // The variable also counts as referenced when it has no scope holder, when it is read by
    // reference, or when the control-flow analysis finds a reference to it in its scope.
    return scopeHolder == null || instruction.getAccess().isReadRef() || PhpControlFlowUtil.isReferenced(scopeHolder, instruction);
  }

  /**
   * The one message passed in serves as both the family name and the displayed text.
   */
  public static class PhpReplaceWithNullQuickFix extends LocalQuickFixOnPsiElement {
    @Nls @NotNull private final String myMessage;

    protected PhpReplaceWithNullQuickFix(@NotNull PsiElement element, @Nls @NotNull String message) {
      super(element);
      myMessage = message;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return myMessage;
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // The start element is the expression itself or, in the null-safe case, the whole member
      // reference.
      startElement.replace(PhpPsiElementFactory.createConstantReference(project, "null"));
    }
  }
}
