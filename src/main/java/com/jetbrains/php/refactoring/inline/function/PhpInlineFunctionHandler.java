/*
 * Inlines a PHP function or method picked at the caret: it checks that the element can be inlined,
 * resolves the declaration, and validates it before any change is made. inlineElement finds the
 * declarations and then runs one processor, straight away for a single match or through a chooser
 * popup for several. The processor calls invoke, which runs validate and then either opens
 * PhpInlineFunctionDialog or, in unit-test mode, runs PhpInlineFunctionProcessor synchronously.
 * Validation failures arrive as PhpRefactoringErrorException and become error hints, or
 * RuntimeExceptions in unit-test mode. validateFunctionContext separately reports members that the
 * inlined body could not reach from a given call site.
 */
package com.jetbrains.php.refactoring.inline.function;

import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInsight.navigation.NavigationUtil;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.phpdoc.PhpMissingDocCommentInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.PhpRefactoringErrorException;
import com.jetbrains.php.refactoring.inline.PhpInlineActionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInlineFunctionHandler extends PhpInlineActionHandler {
  /**
   * Help id passed with every error hint raised by showCannotRefactorError.
   */
  public static final String REFACTORING_HELP_ID = null;

  @Override
  public boolean canInlineElement(PsiElement element) {
    // A declaration or a call is accepted directly, with no further checks here; validate does the
    // real filtering later.
    if (element instanceof Function || element instanceof FunctionReference) {
      return true;
    }

    // A bare identifier token qualifies only when it is the name of a function declaration or of a
    // call.
    if (PhpPsiUtil.isOfType(element, PhpTokenTypes.IDENTIFIER)) {
      final PsiElement parent = element.getParent();
      return parent instanceof Function || parent instanceof FunctionReference;
    }

    return false;
  }

  @Override
  public void inlineElement(final Project project, final Editor editor, final PsiElement element) {
    // Both flags are false; they only take effect in unit-test mode, because outside it invoke
    // opens the dialog without passing them on.
    inlineElement(project, editor, element, false, false);
  }

  void inlineElement(final Project project,
                     final Editor editor,
                     final PsiElement element,
                     boolean invokeThisOnly,
                     boolean isDeleteTheDeclaration) {
    // The reference is taken from the caret rather than from element, so that declarations can be
    // resolved when element is a call or its name.
    PsiReference psiReference = TargetElementUtil.findReference(editor);
    // First-class callable syntax is rejected before any resolution is tried.
    if (psiReference instanceof PhpCallableFunction) {
      showCannotRefactorError(project, editor, PhpBundle.message("refactoring.inline.function.cannot.inline.first.class.callable.declaration"));
      return;
    }

    // Null when the caret reference is not a FunctionReference; getDeclarationsBySourceElement
    // asserts it is non-null only on the path where element is not itself a declaration.
    final FunctionReference functionReference = ObjectUtils.tryCast(psiReference, FunctionReference.class);
    final Function[] declarations = getDeclarationsBySourceElement(element, functionReference);
    // Also covers a reference whose resolve targets include no Function at all.
    if (declarations.length == 0) {
      showCannotRefactorError(project, editor, PhpBundle.message("refactoring.inline.function.cannot.find.function.declaration"));
      return;
    }

    final PsiElementProcessor<Function> processor = createProcessor(project, editor, functionReference, invokeThisOnly, isDeleteTheDeclaration);
    // A single match is processed at once; several candidates from multiResolve need the user to
    // choose one.
    if (declarations.length == 1) {
      processor.execute(declarations[0]);
    }
    else {
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        // Tests get a deterministic failure: the FQNs are sorted and comma-joined, so declarations
        // resolving to B and A give the message "A,B".
        String fqns = Arrays.stream(declarations).map(d -> d.getFQN()).sorted().collect(Collectors.joining(","));
        throw new RuntimeException(new PhpRefactoringErrorException(fqns));
      }
      showChooser(editor, declarations, processor);
    }
  }

  /**
   * Picking an entry in the popup runs processor on that declaration.
   */
  private static void showChooser(final Editor editor, final Function[] functions, final PsiElementProcessor<Function> processor) {
    NavigationUtil
      .getPsiElementPopup(functions,
                          new DefaultPsiElementCellRenderer(),
                          CodeInsightBundle.message("declaration.navigation.title"),
                          processor
      )
      .showInBestPositionFor(editor);
  }

  @NotNull
  private static PsiElementProcessor<Function> createProcessor(final Project project,
                                                               final Editor editor,
                                                               final FunctionReference functionReference,
                                                               boolean invokeThisOnly,
                                                               boolean isDeleteTheDeclaration) {
    // Wraps invoke so that validation errors become hints; returning false tells the caller to
    // stop after this one declaration.
    PsiElementProcessor<Function> processor = function -> {
      try {
        invoke(project, editor, functionReference, function, invokeThisOnly, isDeleteTheDeclaration);
      }
      catch (PhpRefactoringErrorException ex) {
        // In tests the error is rethrown so assertions can see it, instead of showing a hint that
        // nobody would notice.
        if(ApplicationManager.getApplication().isUnitTestMode()) {
          throw new RuntimeException(ex);
        }
        else {
          showCannotRefactorError(project, editor, ex.getMessage());
        }
      }
      return false;
    };
    return processor;
  }

  private static void showCannotRefactorError(Project project, Editor editor, @NlsSafe String message) {
    CommonRefactoringUtil.showErrorHint(project, editor,
                                        RefactoringBundle.getCannotRefactorMessage(message),
                                        PhpBundle.message("dialog.title.inline.variable"), REFACTORING_HELP_ID);
  }

  /**
   * Resolution order: the element itself, then the declaration owning an identifier, and otherwise
   * every Function target of the caret reference; select drops other target kinds, so the result
   * may be empty.
   */
  private static Function[] getDeclarationsBySourceElement(@NotNull PsiElement element, @Nullable FunctionReference functionReference) {
    if (element instanceof Function) {
      return new Function[] {((Function)element)};
    }

    PsiElement parent = element.getParent();
    if (PhpPsiUtil.isOfType(element, PhpTokenTypes.IDENTIFIER) && parent instanceof Function) {
      return new Function[] {(Function)parent};
    }

    // Reached for a call or its identifier, where the caret reference was a FunctionReference.
    assert functionReference != null;
    return StreamEx.of(functionReference.multiResolve(false)).map(r -> r.getElement()).select(Function.class).toArray(Function.class);
  }

  /**
   * Validation runs before any UI, so an invalid function never opens the dialog; the dialog
   * receives only the function and the reference, not the two flags.
   */
  public static void invoke(final @NotNull Project project, final @NotNull Editor editor, final @Nullable FunctionReference functionReference, Function function, boolean invokeThisOnly,
                            boolean isDeleteTheDeclaration) throws PhpRefactoringErrorException {
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      // Scrolling is skipped in tests, where there may be no visible editor.
      editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);
    }
    validate(project, function);
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      new PhpInlineFunctionProcessor(project, function, functionReference, invokeThisOnly, isDeleteTheDeclaration).run();
    }
    else {
      PhpInlineFunctionDialog dialog = new PhpInlineFunctionDialog(project, editor, function, functionReference);
      dialog.show();
    }
  }

  public static void validate(final @NotNull Project project, Function function) throws PhpRefactoringErrorException {
    // The body is the first GroupStatement child; a function without one, such as an abstract
    // method, is rejected here.
    GroupStatement body = (GroupStatement)PhpPsiUtil.getChildByCondition(function, GroupStatement.INSTANCEOF);
    if (body == null) {
      throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.function.cannot.parse.function.body"));
    }

    final PsiFile containingFile = function.getContainingFile();
    if (containingFile != null) {
      final VirtualFile virtualFile = containingFile.getVirtualFile();
      // A file outside the project content counts as library code; a file with no VirtualFile
      // passes this check.
      boolean isLibraryCode = virtualFile != null && !ProjectRootManager.getInstance(project).getFileIndex().isInContent(virtualFile);
      if (isLibraryCode) {
        throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.function.cannot.inline.library.function"));
      }
    }

    if (function instanceof Method) {
      if (PhpMissingDocCommentInspection.isConstructor(function)) {
        throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.function.cannot.inline.constructor"));
      }
      if (PhpLangUtil.isMagicMethod(function.getName())) {
        throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.function.cannot.inline.magic.method"));
      }
      // A subclass override would be called at run time instead of this body, so replacing calls
      // with this body could change behaviour.
      if (hasOverridingMethod((Method)function)) {
        throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.function.cannot.inline.overridden.method"));
      }
    }

    // Every body problem is collected, but only one is reported; since the set is a HashSet, which
    // one is reported is unspecified when several exist.
    final Set<String> problems = validateBody(function);
    if (!problems.isEmpty()) {
      throw new PhpRefactoringErrorException(problems.iterator().next());
    }

  }

  /**
   * The callback returns false at the first overriding method to end the search early; the Ref
   * carries the flag out of the lambda.
   */
  private static boolean hasOverridingMethod(final Method method) {
    Ref<Boolean> result = new Ref<>(false);
    PhpClassHierarchyUtils.processOverridingMethods(method, (m, subClass, baseClass) -> {
      result.set(true);
      return false;
    });
    return result.get();
  }

  /**
   * Validates if declaration references in the function body are accessible from the given function reference
   */
  public static MultiMap<PsiElement, String> validateFunctionContext(final Function function, final FunctionReference functionReference) {
    // The class of the method enclosing the call site; it is null for calls inside plain functions
    // or top-level code.
    final PhpClass contextClass = getContextClass(functionReference);

    // Problems are keyed by the call reference, so each usage collects its own messages.
    final MultiMap<PsiElement, String> problems = new MultiMap<>();

    function.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference methodReference) {
        validateVisibilityOfMemberReference(methodReference);
        super.visitPhpMethodReference(methodReference);
      }

      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        validateVisibilityOfMemberReference(fieldReference);
        super.visitPhpFieldReference(fieldReference);
      }

      @Override
      public void visitPhpClassConstantReference(ClassConstantReference constantReference) {
        validateVisibilityOfMemberReference(constantReference);
        super.visitPhpClassConstantReference(constantReference);
      }

      @Override
      public void visitPhpNewExpression(NewExpression expression) {
        // A new expression is checked against the constructor it resolves to; a class reference
        // that resolves to anything other than a Method is skipped.
        if (expression.getClassReference() != null) {
          Method constructor = ObjectUtils.tryCast(expression.getClassReference().resolve(), Method.class);
          if (constructor != null) {
            validateVisibilityOfClassMember(constructor, expression.getText());
          }
        }
        super.visitPhpNewExpression(expression);
      }


      public void validateVisibilityOfMemberReference(final MemberReference memberReference) {
        final PsiElement resolve = memberReference.resolve();
        if (resolve instanceof PhpClassMember) {
          PhpClassMember classMember = (PhpClassMember)resolve;
          String refText = memberReference.getText();
          validateVisibilityOfClassMember(classMember, refText);
        }
      }

      // Rules: a non-public member needs both classes to be known, a private member needs the same
      // class, and a protected member needs the caller class to equal or extend the declaring
      // class. For example, with B extends A, a protected A::m used from B passes, but a private
      // A::m fails.
      private void validateVisibilityOfClassMember(final @NotNull PhpClassMember classMember, final @NotNull String refText) {
        PhpModifier modifier = classMember.getModifier();
        PhpClass declarationClass = classMember.getContainingClass();
        if (!modifier.isPublic() && (contextClass == null || declarationClass == null)) {
          problems.putValue(functionReference, PhpBundle.message("refactoring.inline.function.not.accessible.from.caller.site", refText));
          // Returning early adds a single message for the unknown-class case, instead of a second
          // one from the checks below.
          return;
        }
        if (modifier.isPrivate() && contextClass != declarationClass) {
          problems.putValue(functionReference, PhpBundle.message("refactoring.inline.function.not.accessible.from.caller.site", refText));
        }
        if (modifier.isProtected() && !checkHierarchy(declarationClass)) {
          problems.putValue(functionReference, PhpBundle.message("refactoring.inline.function.not.accessible.from.caller.site", refText));
        }
      }

      public boolean checkHierarchy(PhpClass declarationClass) {
        return declarationClass != null && contextClass != null &&
               (contextClass == declarationClass || PhpClassHierarchyUtils.isSuperClass(declarationClass, contextClass, true));
      }

    });
    return problems;
  }

  @Nullable
  private static PhpClass getContextClass(final FunctionReference functionReference) {
    // The nearest enclosing Method, so a call inside a closure within a method still gets that
    // method's class.
    Method method = PhpPsiUtil.getParentByCondition(functionReference, Method.INSTANCEOF);
    PhpClass contextClass = null;
    if (method != null) {
      contextClass = method.getContainingClass();
    }
    return contextClass;
  }

  /**
   * Collects human-readable reasons that the body cannot be inlined, and gathers return statements
   * for the flow check at the end.
   */
  private static Set<String> validateBody(Function function) {
    final Set<String> problems = new HashSet<>();
    final Collection<PhpReturn> returnStatements = new ArrayList<>();
    function.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpFunction(final Function function) {
        // Nested closures are not descended into, so their return, yield, global and call
        // statements do not count against the outer function.
        if (function.isClosure()) return;
        super.visitPhpFunction(function);
      }

      @Override
      public void visitPhpReturn(final PhpReturn returnStatement) {
        returnStatements.add(returnStatement);
        super.visitPhpReturn(returnStatement);
      }

      @Override
      public void visitPhpFunctionCall(final FunctionReference reference) {
        isRecursive(reference);
        super.visitPhpFunctionCall(reference);
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        isRecursive(reference);
        super.visitPhpMethodReference(reference);
      }

      @Override
      public void visitPhpClassReference(final ClassReference classReference) {
        // A parent:: that resolves to nothing, for example in a class with no parent, cannot be
        // rewritten at the call site.
        if ("parent".equals(classReference.getName()) && classReference.resolve() == null) {
          problems.add(
            PhpBundle.message("refactoring.inline.function.parent.reference.unresolved", PhpInlineFunctionPresenter.getElementDescription(function, false)));
        }
        super.visitPhpClassReference(classReference);
      }

      @Override
      public void visitPhpGlobal(final Global globalStatement) {
        // A global statement binds names in the function's own scope, and that scope is lost once
        // the body is placed at the caller.
        problems.add(PhpBundle.message("refactoring.inline.function.cannot.inline.function.with.global.usage", PhpInlineFunctionPresenter.getElementDescription(function, false)));
        super.visitPhpGlobal(globalStatement);
      }

      @Override
      public void visitPhpYield(final PhpYield element) {
        // A yield makes the function a generator, whose body cannot stand in for an ordinary call.
        problems.add(PhpBundle.message("refactoring.inline.function.yield.found.in.function.body"));
        super.visitPhpYield(element);
      }

      // Covers direct self-calls, both as functions and as methods; it adds a problem and returns
      // nothing.
      private void isRecursive(final FunctionReference reference) {
        if (reference.resolve() == function) {
          problems.add(PhpBundle.message("refactoring.inline.function.reference.is.recursive"));
        }
      }
    });

    // The flow analysis runs only when the body has at least one return.
    if (!returnStatements.isEmpty() && analyzeFunctionFlow(function, returnStatements)) {
      problems.add(PhpBundle.message("refactoring.inline.function.inline.function.refactoring.is.not.supported.when.return.statement.interrupts.the.execution.flow"));
    }
    return problems;
  }

  /**
   * Works on a copy built from the function text, so the edits never touch the real PSI. Each
   * return becomes "$result = arg;" and no longer exits; the copy's last statements before the
   * exit point are added to the same set. The result is true when any collected statement has
   * another collected one among its predecessors. For example, "if ($x) return 1; return 2;" gives
   * two assignments where the second follows the first, so true; a single trailing "return $a;"
   * gives one statement, so false.
   */
  private static boolean analyzeFunctionFlow(final Function function, final Collection<PhpReturn> returns) {
    Function functionToProcess = PhpPsiElementFactory.createFunction(function.getProject(), function.getText());
    final Collection<PsiElement> statements = new LinkedHashSet<>();

    functionToProcess.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpReturn(final PhpReturn returnStatement) {
        // replace returns the inserted assignment, so the set holds nodes of the edited copy that
        // match instructions in its control flow.
        statements.add(returnStatement.replace(PhpPsiElementFactory.createStatement(returnStatement.getProject(), "$result = " + returnStatement.getArgument() + ";")));
      }
    });

    PhpControlFlow flow = functionToProcess.getControlFlow();
    // Predecessors of the exit point are the last instructions on each path; only those anchored
    // at statements are kept.
    List<Statement> exitStatements = StreamEx.of(flow.getExitPoint().getPredecessors())
      .map(i -> i.getAnchor())
      .select(Statement.class)
      .collect(Collectors.toList());

    // The LinkedHashSet drops a trailing assignment that is both a replaced return and an exit
    // statement.
    statements.addAll(exitStatements);


    Ref<Boolean> result = new Ref<>();
    result.set(false);
    for (PsiElement it : statements) {
      PhpStatementInstruction instruction = PhpControlFlowUtil.getStatementInstruction(flow, (Statement)it);
      // Statements with no instruction in the flow are skipped.
      if (instruction == null) {
        continue;
      }
      PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processStatementInstruction(PhpStatementInstruction i) {
          if (statements.contains(i.getStatement())) {
            result.set(true);
            // The walk for this statement stops at the first hit; the outer loop carries on, but
            // the result stays true.
            return false;
          }
          return true;
        }
      });
    }

    return result.get();
  }

}
