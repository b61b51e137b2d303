/*
 * Reports PHP expressions that sit where a reference is required but cannot be referenced: call
 * arguments bound to by-reference parameters of functions, methods and constructors, right-hand
 * sides of reference assignments, and values returned from functions declared to return by
 * reference. A visitor built per holder sends each such construct to shared checks, and all of
 * them rest on canBePassByReference, a recursive classifier of expression shapes. For calls,
 * argument positions are classified first, and the call targets are resolved only when some
 * argument fails. Each report offers a fix that removes the ampersand from the parameter,
 * assignment or declaration, plus an extract-variable fix in on-the-fly mode.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiEditorUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableHandler;

import gnu.trove.TIntHashSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPassByRefInspection extends PhpInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        // Resolution is wrapped in a supplier so checkCall can skip it when every argument is
        // referenceable; multiResolveStrict yields every Function candidate, not just one.
        checkCall(reference, () -> reference.multiResolveStrict(Function.class));
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        checkCall(reference, () -> reference.multiResolveStrict(Function.class));
      }

      @Override
      public void visitPhpNewExpression(NewExpression expression) {
        // For a new expression the called functions are constructors, found by
        // resolveNewExpression.
        checkCall(expression, () -> resolveNewExpression(expression));
      }

      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        // Only reference assignments such as $a =& foo() are checked; a plain assignment copies
        // its value and needs no referenceable source.
        if (PhpWorkaroundUtil.isAssignByReference(assignmentExpression)) {
          PhpPsiElement value = assignmentExpression.getValue();
          if (value != null && !canBePassByReference(value)) {
            holder.registerProblem(value,
                                   PhpBundle.message("inspection.message.only.variables.can.be.passed.by.reference"),
                                   amendExtractVariableFix(PhpRemoveRefFromAssignmentQuickFix.INSTANCE, isOnTheFly));
          }
        }
      }

      @Override
      public void visitPhpReturn(PhpReturn returnStatement) {
        // The nearest enclosing Function is used, so a return inside a closure is judged against
        // the closure's by-reference flag, not against the outer function's.
        Function function = PhpPsiUtil.getParentByCondition(returnStatement, Function.INSTANCEOF);
        // A return outside any function has no declaration to compare with.
        if (function == null) return;
        doCheck(function, returnStatement.getArgument());
      }

      @Override
      public void visitPhpFunction(Function function) {
        // A short arrow function has no return statement, so its implicit result expression is
        // checked here instead of in visitPhpReturn.
        if (function.isClosure() && FunctionImpl.isShortArrowFunction(function)) {
          doCheck(function, FunctionImpl.getShortArrowFunctionArgument(function));
        }
      }
      
      // Reports only when the function returns by reference and there is a returned expression; a
      // bare return passes null and is skipped.
      private void doCheck(@NotNull Function function, @Nullable PsiElement argument) {
        if (function.isReturningByReference() && argument != null && !canBePassByReference(argument)) {
          holder.registerProblem(argument,
                                 PhpBundle.message("inspection.php.pass.by.ref.description"),
                                 amendExtractVariableFix(new PhpRemoveRefFromFunctionDeclarationQuickFix(function.getName()), isOnTheFly));
        }
      }

      @NotNull
      private Collection<Method> resolveNewExpression(NewExpression expression) {
        ClassReference classReference = expression.getClassReference();
        if (classReference == null) return Collections.emptyList();
        return Arrays.stream(classReference.multiResolve(false))
          .map(ResolveResult::getElement)
          .map(resolve -> {
            if (resolve instanceof Method) {
              return (Method)resolve;
            }
            else if (resolve instanceof PhpClass && resolve.isValid()) {
              return ((PhpClass)resolve).getConstructor();
            }
            return null;
          })
          .filter(Objects::nonNull)
          .collect(Collectors.toList());
      }

      // Example: for sort(foo()) index 0 is collected because a call result is not a variable
      // (unless foo returns by reference), then sort is resolved and its first parameter is
      // inspected.
      private void checkCall(@NotNull final ParameterListOwner reference, @NotNull final Supplier<@NotNull Collection<? extends Function>> functionSupplier) {
        List<PsiElement> arguments = Arrays.asList(reference.getParameters());
        TIntHashSet cantBePassedByReferenceArguments = collectCantBePassedByReferencesArgumentsIndices(arguments);
        // Returning here avoids resolving the call at all in the common case where every argument
        // is a variable or array element.
        if (cantBePassedByReferenceArguments.isEmpty()) return;
        
        Collection<? extends Function> functions = functionSupplier.get();
        // If any candidate is array_multisort or extract, the whole call is left unreported.
        if (!functions.isEmpty() && ContainerUtil.exists(functions, f -> f.getFQN().equals("\\array_multisort") || f.getFQN().equals("\\extract"))) {
          return;
        }

        // One parameter list per candidate, in the same order as functions, so index i can be
        // mapped per candidate.
        List<List<Parameter>> parameters = ContainerUtil.map(functions, f -> Arrays.asList(f.getParameters()));
        // Trove's forEach keeps iterating only while the procedure returns true, which is why
        // doCheckArgumentIndexByRef always returns true.
        cantBePassedByReferenceArguments.forEach(i -> doCheckArgumentIndexByRef(arguments, parameters, i));
      }

      // Reports only when every candidate maps argument i to a parameter and all those parameters
      // are by-reference. Example: with two candidates where one takes the parameter by value,
      // nothing is reported; with no candidates the first item is null and nothing is reported
      // either. The fix is named after the first candidate's parameter.
      private boolean doCheckArgumentIndexByRef(List<PsiElement> arguments, List<List<Parameter>> parameters, int i) {
        List<Parameter> resolvedParameters = resolveParameters(arguments, parameters, i);
        Parameter param = ContainerUtil.getFirstItem(resolvedParameters);
        if (param != null && !resolvedParameters.contains(null) &&
            ContainerUtil.all(resolvedParameters, resolvedParameter -> resolvedParameter.isPassByRef()))
        {
          holder.registerProblem(arguments.get(i),
                                 PhpBundle.message("inspection.message.only.variables.can.be.passed.by.reference"),
                                 amendExtractVariableFix(new PhpRemovePassByRefFromParameterQuickFix(param.getName()), isOnTheFly));
        }

        // Always true so that iteration over the remaining indices continues.
        return true;
      }
    };
  }

  @NotNull
  private static List<Parameter> resolveParameters(List<PsiElement> arguments, List<List<Parameter>> parameters, int i) {
    List<Parameter> list = ContainerUtil.map(parameters, p -> PhpDeprecationInspection.resolveParameter(arguments, p, i));
    return list;
  }

  /**
   * The extract-variable fix is appended only in on-the-fly mode; batch runs get just the given
   * fix.
   */
  private static LocalQuickFix[] amendExtractVariableFix(LocalQuickFix fix, boolean isOnTheFly) {
    return isOnTheFly ? new LocalQuickFix[]{fix, PhpExtractVariableQuickFix.INSTANCE} : new LocalQuickFix[]{fix};
  }

  @NotNull
  private static TIntHashSet collectCantBePassedByReferencesArgumentsIndices(List<PsiElement> arguments) {
    final TIntHashSet cantBePassedByReferenceArguments = new TIntHashSet(arguments.size());
    for (int i = 0; i < arguments.size(); i++) {
      PsiElement argument = arguments.get(i);
      // An argument that is itself a reference assignment, as in foo($x =& $y), is not collected;
      // visitPhpAssignmentExpression checks its value on its own.
      if ((!(argument instanceof AssignmentExpression) || !PhpWorkaroundUtil.isAssignByReference((AssignmentExpression)argument)) &&
          !canBePassByReference(argument)) {
        cantBePassedByReferenceArguments.add(i);
      }
    }
    return cantBePassedByReferenceArguments;
  }

  public static boolean canBePassByReference(@Nullable PsiElement parameter) {
    // Null or zero-length elements count as referenceable, so nothing is reported for them.
    if (parameter == null || parameter.getTextLength() <= 0) return true;
    // A spread argument such as ...$args is accepted without looking at the array's contents.
    if (PhpPsiUtil.isOfType(parameter.getPrevSibling(), PhpTokenTypes.opVARIADIC)) {
      return true; //we assume that ...$dynamic_array is correct
    }

    // Accepted unary forms are clone, @ and prefix ++/--. Example: in ++$i the operator is the
    // first child, so true; in $i++ it is not, so false; !$x is false.
    if (parameter instanceof UnaryExpression) {
      PsiElement operation = ((UnaryExpression)parameter).getOperation();
      IElementType elementType = PsiUtilCore.getElementType(operation);
      return elementType == PhpTokenTypes.kwCLONE ||
             elementType == PhpTokenTypes.opSILENCE ||
             (elementType == PhpTokenTypes.opDECREMENT || elementType == PhpTokenTypes.opINCREMENT) && operation == parameter.getFirstChild();
    }
    // Both branches must be referenceable: $c ? $a : $b is accepted, $c ? $a : 1 is not.
    if (parameter instanceof TernaryExpression) {
      TernaryExpression ternaryExpression = (TernaryExpression)parameter;
      PsiElement trueVariant = ternaryExpression.getTrueVariant();
      PsiElement falseVariant = ternaryExpression.getFalseVariant();
      return canBePassByReference(trueVariant) && canBePassByReference(falseVariant);
    }
    // A null-safe access such as $o?->p is never referenceable.
    if (parameter instanceof MemberReference && ((MemberReference)parameter).hasNullSafeDereference()) {
      return false;
    }
    if (parameter instanceof FieldReference) {
      FieldReference reference = (FieldReference)parameter;
      // Property accesses and dynamic member references are accepted; a constant, non-dynamic
      // reference falls through to the remaining checks.
      if (!reference.isConstant () || reference.getReferenceType().isDynamic()) {
        return true;
      }
    }
    if (parameter instanceof FunctionReference) {
      Collection<Function> elements = resolveFunctions(parameter);
      // A call result is accepted when the target cannot be resolved or when at least one resolved
      // target returns by reference, as with function &foo().
      return elements.isEmpty() || ContainerUtil.exists(elements, e -> e.isReturningByReference());
    }
    // Indexing into a value whose real type is a string, as in $s[0], is rejected even though it
    // is an array access.
    if (parameter instanceof ArrayAccessExpression &&
        PhpApplyingEmptyIndexOperatorOnStringInspection.isRealValueTypeEqualsString((ArrayAccessExpression)parameter)) {
      return false;
    }
    // Everything else is accepted only if it is a plain variable or an array element; literals and
    // arithmetic such as $a + 1 end here as false.
    return parameter instanceof Variable || parameter instanceof ArrayAccessExpression;
  }

  /**
   * Finds the functions whose by-reference return decides whether a call result is referenceable,
   * looking through parentheses, closure wrappers and Closure's __invoke, bindTo and bind calls
   * before falling back to ordinary resolution.
   */
  private static Collection<Function> resolveFunctions(PsiElement functionCall) {
    if (functionCall instanceof ParenthesizedExpression) {
      return resolveFunctions(((ParenthesizedExpression)functionCall).getArgument());
    }
    else if (functionCall instanceof Function) {
      return Collections.singleton((Function)functionCall);
    }
    else if (PhpPsiUtil.isOfType(functionCall, PhpElementTypes.CLOSURE)) {
      return resolveFunctions(functionCall.getFirstChild());
    }
    else if (functionCall instanceof MethodReference) {
      // For $c->__invoke() and $c->bindTo(...) the closure expression $c decides the result; for
      // Closure::bind($c, ...) it is the first argument.
      if (isMethodCallWithFQN((MethodReference)functionCall, "\\Closure.__invoke") ||
          isMethodCallWithFQN((MethodReference)functionCall, "\\Closure.bindTo")) {
        return resolveFunctions(((MethodReference)functionCall).getClassReference());
      }
      else if (isMethodCallWithFQN((MethodReference)functionCall, "\\Closure.bind")) {
        return resolveFunctions(((MethodReference)functionCall).getParameter(0));
      }
    }
    if (functionCall instanceof FunctionReference) {
      Set<Function> localFunctions = StreamEx.of(((FunctionReference)functionCall).resolveLocal()).select(Function.class).collect(Collectors.toSet());
      // Combines strict global resolution with those elements from local resolution that are
      // Functions.
      return ContainerUtil.union(((FunctionReference)functionCall).multiResolveStrict(Function.class), localFunctions);
    }
    return Collections.emptySet();
  }

  private static boolean isMethodCallWithFQN(MethodReference call, String fqn) {
    // Compares the method name first, taken after the last dot: "\\Closure.bind" gives "bind".
    // Then every resolved candidate must carry exactly that FQN, and an empty resolution gives
    // false.
    final String name = fqn.substring(fqn.lastIndexOf('.') + 1);
    if (!name.equals(call.getName())) return false;
    Collection<Function> functions = call.multiResolveStrict(Function.class);
    return !functions.isEmpty() && ContainerUtil.all(functions, f -> f.getFQN().equals(fqn));
  }

  /**
   * Deletes the ampersand from the callee's parameter that the flagged argument is bound to.
   */
  private static final class PhpRemovePassByRefFromParameterQuickFix implements LocalQuickFix {
    private final String myParameterName;

    private PhpRemovePassByRefFromParameterQuickFix(String parameterName) {
      myParameterName = parameterName;
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("php.remove.pass.by.ref.from.parameter.quick.fix.family.name");
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getName() {
      return PhpBundle.message("remove.from.the.parameter.0", myParameterName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The start element is the flagged argument; its enclosing parameter list gives both the
      // argument's position and the call.
      ParameterList parameterList =
        PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), ParameterList.INSTANCEOF);
      if (parameterList == null) {
        return;
      }

      int index = PhpWorkaroundUtil.getArgumentIndex(descriptor.getStartElement(), parameterList);
      if (index < 0) {
        return;
      }

      FunctionReference reference = ObjectUtils.tryCast(parameterList.getParent(), FunctionReference.class);
      if (reference == null) {
        return;
      }

      // Single-target resolve; when it yields no Function the fix does nothing.
      Function function = ObjectUtils.tryCast(reference.resolve(), Function.class);
      if (function == null) {
        return;
      }

      // The parameter at the argument's position loses its & token; if there is no such parameter
      // or token, the file is left as it is.
      Parameter parameter = function.getParameter(index);
      PsiElement passByRefToken = parameter != null ? PhpPsiUtil.getChildOfType(parameter, PhpTokenTypes.opBIT_AND) : null;
      if (passByRefToken != null) {
        passByRefToken.delete();
      }
    }
  }

  /**
   * Runs the introduce-variable refactoring on the flagged expression in the editor that shows it,
   * so the value can be passed through a new variable.
   */
  private static class PhpExtractVariableQuickFix implements LocalQuickFix {
    private static final LocalQuickFix INSTANCE = new PhpExtractVariableQuickFix();

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      //noinspection DialogTitleCapitalization
      return RefactoringBundle.message("introduce.variable.title");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getStartElement();
      Editor editor = PsiEditorUtil.findEditor(element);
      // Without an editor for the element the refactoring cannot run, and the fix does nothing.
      if (editor == null) return;
      PhpIntroduceVariableHandler handler = new PhpIntroduceVariableHandler();
      try {
        // A RefactoringErrorException is swallowed, so a failed extraction leaves the code
        // unchanged.
        handler.invoke(handler.getIntroduceContext(editor, element));
      } catch (PhpIntroduceBaseHandler.RefactoringErrorException e) {
        //silently ignore
      }
    }
  }

  /**
   * Turns a reference assignment into a plain one by replacing its assignment-operator token with
   * a plain = token.
   */
  private static class PhpRemoveRefFromAssignmentQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpRemoveRefFromAssignmentQuickFix();

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("php.remove.ref.from.assignment.quick.fix.family.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      AssignmentExpression assignmentExpression =
        PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), AssignmentExpression.INSTANCEOF);
      // The first child whose type is in the assignment-operator token set is the token that gets
      // replaced.
      PsiElement refAssignment = assignmentExpression != null ? PhpPsiUtil.getChildOfType(assignmentExpression, PhpTokenTypes.tsASGN_OPS) : null;
      if (refAssignment == null) {
        return;
      }
      // The plain = token is taken from the freshly parsed statement $a = $b, which always
      // contains one; the assert records that.
      PsiElement assignToken =
        PhpPsiUtil.getChildOfType(PhpPsiElementFactory.createStatement(project, "$a = $b").getFirstPsiChild(), PhpTokenTypes.opASGN);
      assert assignToken != null;
      refAssignment.replace(assignToken);
    }
  }

  /**
   * Deletes the ampersand from the declaration of the function whose returned value was flagged.
   */
  private static final class PhpRemoveRefFromFunctionDeclarationQuickFix implements LocalQuickFix {
    private final String myFunctionName;

    private PhpRemoveRefFromFunctionDeclarationQuickFix(String functionName) {
      myFunctionName = functionName;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getName() {
      return PhpBundle.message("remove.from.function.0.declaration", myFunctionName);
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("php.remove.ref.from.function.declaration.quick.fix.family.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The start element is the returned expression, so the nearest enclosing Function is the
      // same one visitPhpReturn or visitPhpFunction checked.
      Function function = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), Function.INSTANCEOF);
      if (function == null) {
        return;
      }

      // The first & child of the function element is the by-reference return marker; when absent,
      // nothing changes.
      PsiElement passByRefToken = PhpPsiUtil.getChildOfType(function, PhpTokenTypes.opBIT_AND);
      if (passByRefToken != null) {
        passByRefToken.delete();
      }
    }
  }

}
