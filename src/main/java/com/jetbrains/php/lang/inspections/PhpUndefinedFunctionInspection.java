/*
 * Reports PHP function calls and callable references whose name resolves to no declaration,
 * telling apart a name defined on no path from one defined only on some paths. The visitor sends
 * both reference kinds to one shared routine. That routine multi-resolves the reference and, only
 * when nothing resolves, runs a reaching-definitions analysis keyed on function_exists. A name
 * that is never defined gets a quick-fix list built by getFixes. A name that is only conditionally
 * defined gets a weaker problem with no fixes.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.intention.PriorityAction;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpDFAUtil;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionsDFAnalyzer;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddFieldDeclarationQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpImportFunctionQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpParameterInfo;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodHandler;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUndefinedFunctionInspection extends PhpInspection {
  /**
   * Base fix array shared by every reported problem; getFixes only extends it through
   * ArrayUtil.append, which returns a new array, so this one is never written to.
   */
  private static final LocalQuickFix[] FIXES = new LocalQuickFix[]{PhpImportFunctionQuickFix.INSTANCE};

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // Call-style references and callable-function references take the same path, so both get
    // identical diagnostics and fixes.
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        processPhpFunctionReference(reference, holder);
      }

      @Override
      public void visitPhpCallableFunction(PhpCallableFunction reference) {
        processPhpFunctionReference(reference, holder);
      }
    };
  }

  /**
   * The reference's getReference() must be a PsiPolyVariantReference or the cast below throws.
   * Blank names and references without a name node are skipped because there is nothing to
   * highlight. Any resolve result at all, even several ambiguous ones, means nothing is reported.
   */
  private static void processPhpFunctionReference(@NotNull final PhpReference reference, @NotNull final ProblemsHolder holder) {
    final String name = reference.getName();
    if (StringUtil.isEmptyOrSpaces(name)) {
      return;
    }
    final ASTNode nameNode = reference.getNameNode();
    if (nameNode == null) {
      return;
    }
    final ResolveResult[] results = ((PsiPolyVariantReference)reference.getReference()).multiResolve(false);
    if (results.length == 0) {
      // Both flags start false and are filled by processDfaReachability as out-parameters.
      final Ref<Boolean> canBeDefined = Ref.create(false);
      final Ref<Boolean> canBeUndefined = Ref.create(false);

      // the function may still be declared conditionally, e.g. guarded by function_exists()
      PhpDFAUtil.processDfaReachability(reference, canBeDefined, canBeUndefined, reference.getFQN(), DF_ANALYZER);

      // Never defined on any path gives the main problem with fixes; defined on some paths but
      // undefined on others gives the second message; defined on every path reports nothing.
      if (!canBeDefined.get()) {
        holder.registerProblem(nameNode.getPsi(), getPROBLEM_1(), PhpUndefinedFunctionInspection.getFixes(reference));
      }
      else if (canBeUndefined.get()) {
        holder.registerProblem(nameNode.getPsi(), getPROBLEM_2());
      }
    }
  }

  /**
   * Qualified references get only the base fixes plus whatever the rename helper appends.
   * Unqualified ones also get a top-level function declaration and, for call-style references
   * inside a named class, a method-based fix.
   */
  private static LocalQuickFix[] getFixes(PhpReference reference) {
    LocalQuickFix[] fixes = PhpRenameWrongReferenceQuickFix.appendQuickFix(reference, FIXES);

    // Looked up before the qualifier check; null when the reference is not inside a class.
    final PhpClass clazz = PhpPsiUtil.getParentByCondition(reference, PhpClass.INSTANCEOF);
    if (!PhpCodeInsightUtil.hasQualifier(reference)) {
      fixes = ArrayUtil.append(fixes, PhpAddFunctionDeclarationQuickFix.INSTANCE);

      if (clazz != null && !clazz.isAnonymous() && reference instanceof FunctionReference) {
        boolean isStaticContext = PhpAddMethodFromFunctionCallQuickFix.isStaticContext(reference);
        Collection<Method> methods = clazz.findMethodsByName(reference.getName());
        // No method of that name, or only private ones, offers the variant that both rewrites the
        // call and declares a method. For example, a class whose only foo is private leads to that
        // variant.
        if (methods.isEmpty() || ContainerUtil.and(methods, method -> method.getAccess().isPrivate())) {
          fixes = ArrayUtil.append(fixes, PhpAddMethodFromFunctionCallQuickFix.INSTANCE);
        }
        else {
          // Otherwise the replace-only variant is offered when some non-private method is static
          // or the caller is not static. For example, a static caller with only a public
          // non-static foo gets no method fix.
          if (methods.stream().anyMatch(m -> !m.getAccess().isPrivate() && (m.isStatic() || !isStaticContext))) {
            fixes = ArrayUtil.append(fixes, PhpAddMethodFromFunctionCallQuickFix.METHOD_CALL_INSTANCE);
          }
        }
      }
    }

    return fixes;
  }

  public static final String FUNCTION_EXISTS = "function_exists";
  /**
   * One analyzer instance built around function_exists and shared by the inspection and
   * isDfaReachable.
   */
  public static final PhpReachingDefinitionsDFAnalyzer DF_ANALYZER = new PhpFqnSimpleFunctionDefinedDfaAnalyzer(FUNCTION_EXISTS);

  @Nullable
  public static Boolean isDfaReachable(PhpReference reference) {
    return PhpDFAUtil.isDfaReachable(reference, DF_ANALYZER);
  }

  @InspectionMessage
  private static String getPROBLEM_1() {
    return PhpBundle.message("inspection.undefined.function.problem1");
  }

  @InspectionMessage
  private static String getPROBLEM_2() {
    return PhpBundle.message("inspection.undefined.function.problem2");
  }

  @Nullable
  public static PhpInstruction getInstruction(PhpReference reference) {
    if (reference instanceof FunctionReference) {
      return PhpControlFlowUtil.getCallInstruction((FunctionReference)reference);
    }
    if (reference instanceof PhpCallableFunction) {
      return PhpControlFlowUtil.getFirstClassCallableInstruction((PhpCallableFunction)reference);
    }
    return PhpUndefinedClassInspection.findNearestInstruction(reference);
  }

  /**
   * Stateless singleton that declares a plain function named after the call and lets the user fill
   * in its parameters through a template.
   */
  private static class PhpAddFunctionDeclarationQuickFix implements LocalQuickFix {
    private static final PhpAddFunctionDeclarationQuickFix INSTANCE = new PhpAddFunctionDeclarationQuickFix();

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("quickfix.undefined.function.add.function");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final PsiElement nameIdentifier = descriptor.getPsiElement();
      // The descriptor element is the name node registered by the inspection, so its enclosing
      // reference must exist; the assert relies on that.
      final PhpReference reference = PhpPsiUtil.getParentByCondition(nameIdentifier, PhpReference.INSTANCEOF);
      assert reference != null;
      final Collection<PhpParameterInfo> infos = PhpAddMethodDeclarationQuickFix.getParametersInfos(reference);
      // Parameter list text is derived from the reference's arguments and concatenated into
      // source, e.g. "function foo" + list + "{}".
      final String paramListText = PhpAddMethodDeclarationQuickFix.makeParameterList(project, infos, reference, false, true);
      final Function definition =
        PhpPsiElementFactory.createFunction(project, "function " + nameIdentifier.getText() + paramListText + "{}");
      // The cast assumes the element restored after postprocessing is still a Function.
      Function function = (Function)CodeInsightUtilCore
        .forcePsiPostprocessAndRestoreElement(PhpExtractMethodHandler.insertDefinition(getNearestNonClassScopeHolder(reference), reference, definition));
      Template template = PhpAddMethodDeclarationQuickFix.createTemplate(function, function, infos);
      // The body is set up only when the template finishes normally; a broken-off template leaves
      // the bare declaration.
      PhpAddFieldDeclarationQuickFix.runTemplate(function, template, new TemplateEditingAdapter() {
        @Override
        public void templateFinished(@NotNull Template template, boolean brokenOff) {
          if (!brokenOff) {
            PhpCodeEditUtil.setupMethodBody(project);
          }
        }
      });
    }

    /**
     * Skips closures, methods and classes, so a function called from a method body is declared at
     * the nearest enclosing scope holder outside the class.
     */
    private static PhpScopeHolder getNearestNonClassScopeHolder(PsiElement element) {
      return PhpPsiUtil.getParentByCondition(element, true, given -> {
        return given instanceof PhpScopeHolder &&
               !(given instanceof Function && ((Function)given).isClosure()) &&
               !(given instanceof Method) &&
               !(given instanceof PhpClass);
      });
    }
  }

  /**
   * Two shared instances: INSTANCE rewrites the call and then declares the method through the
   * superclass; METHOD_CALL_INSTANCE only rewrites the call into a method call. Both claim top
   * priority.
   */
  private static class PhpAddMethodFromFunctionCallQuickFix extends PhpAddMethodDeclarationQuickFix implements PriorityAction {
    public static final PhpAddMethodFromFunctionCallQuickFix INSTANCE = new PhpAddMethodFromFunctionCallQuickFix(true);
    public static final PhpAddMethodFromFunctionCallQuickFix METHOD_CALL_INSTANCE = new PhpAddMethodFromFunctionCallQuickFix(false);
    
    private final boolean myAddMethodDeclaration;

    private PhpAddMethodFromFunctionCallQuickFix(boolean addMethodDeclaration) {
      myAddMethodDeclaration = addMethodDeclaration;
    }

    @NotNull
    @Override
    public String getName() {
      // INSTANCE keeps the inherited name; only the replace-only variant uses its own message.
      return !myAddMethodDeclaration ? PhpBundle.message("intention.replace.with.method.call") : super.getName(); 
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final FunctionReference reference = PhpPsiUtil.getParentByCondition(descriptor.getPsiElement(), FunctionReference.INSTANCEOF);
      assert reference != null;
      final FileModificationService modSvc = FileModificationService.getInstance();
      // Stops without changes when the file cannot be made writable.
      if (!modSvc.prepareFileForWrite(reference.getContainingFile())) {
        return;
      }

      WriteAction.run(()-> {
        // The prefix is prepended to the original call text, e.g. foo($x) inside a static method
        // becomes self::foo($x).
        String methodCallText = getCallPrefix(reference) + reference.getText();
        final MethodReference methodReference = PhpPsiElementFactory.createMethodReference(project, methodCallText);
        reference.replace(methodReference);
        // Only INSTANCE continues to the inherited declaration fix, inside the same write action
        // as the replacement.
        if (myAddMethodDeclaration) {
          super.applyFix(project, descriptor);
        }
      });
    }

    @NotNull
    @Override
    public Priority getPriority() {
      return Priority.TOP;
    }

    /**
     * A static caller always uses self::. Otherwise self:: is chosen only when methods of that
     * name exist and all are static. For example, an instance method calling foo with no existing
     * foo gets $this->foo(). The assert relies on getFixes offering this fix only inside a class.
     */
    private static String getCallPrefix(FunctionReference reference) {
      if (isStaticContext(reference)) {
        return "self::";
      }
      PhpClass clazz = PhpPsiUtil.getParentByCondition(reference, PhpClass.INSTANCEOF);
      assert clazz != null;
      Collection<Method> methods = clazz.findMethodsByName(reference.getName());
      return !methods.isEmpty() && ContainerUtil.and(methods, method -> method.isStatic())
             ? "self::"
             : "$this->";
    }

    /**
     * False when the element has no enclosing method, so code outside methods is treated as
     * non-static.
     */
    private static boolean isStaticContext(PsiElement element) {
      Method method = PhpPsiUtil.getParentByCondition(element, Method.INSTANCEOF);
      return method != null && method.isStatic();
    }
  }
}
