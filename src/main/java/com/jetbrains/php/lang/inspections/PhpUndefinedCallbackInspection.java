/*
 * Reports PHP callback arguments (string or array literals naming a function, method, field or
 * class) whose callback reference resolves to nothing, and offers quick fixes that create the
 * missing member. The visitor from buildVisitor sorts each function or method call by how
 * PhpCallbackFunctionUtil classifies the called name, then sends its arguments to
 * resolveFunctionCallback or resolveMemberCallback. If no classification matches, it resolves the
 * callee and checks only the arguments bound to callable parameters. The two public flags are read
 * on every check and written by the OptionsPanel checkbox listeners.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpCallbackFunctionUtil;
import com.jetbrains.php.lang.PhpCallbackReferenceBase;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddFieldDeclarationQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpNameSuggestionUtil;
import com.jetbrains.php.refactoring.PhpNameUtil;

import java.util.Collection;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUndefinedCallbackInspection extends PhpInspection {
  /**
   * Shared fix instances handed to registerProblem by the visitor; the field fix comes in two
   * variants, chosen by the visitor's isOnTheFly value.
   */
  public static final LocalQuickFix METHOD_FIX = new PhpAddMethodFromCallbackQuickFix();
  public static final LocalQuickFix FUNCTION_FIX = new PhpAddFunctionFromCallbackQuickFix();
  public static final LocalQuickFix FIELD_FIX_ON_THE_FLY = new PhpAddFieldFromCallbackQuickFix(true);
  public static final LocalQuickFix FIELD_FIX_BATCH = new PhpAddFieldFromCallbackQuickFix(false);
  /**
   * One-element arrays are built once and reused for every report that offers only the
   * create-method or create-function fix.
   */
  private static final LocalQuickFix[] ADD_METHOD_FIXES = new LocalQuickFix[]{METHOD_FIX};
  private static final LocalQuickFix[] ADD_FUNCTION_FIXES = new LocalQuickFix[]{FUNCTION_FIX};

  /**
   * Adds a method declaration to the class that the element's class-member callback reference
   * points at. The function fix extends this class to reuse createParameters.
   */
  private static class PhpAddMethodFromCallbackQuickFix extends PhpAddMethodDeclarationQuickFix {
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("quickfix.create.method.from.callback.name");
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor descriptor) {
      final PsiElement element = descriptor.getPsiElement();
      final PsiReference[] references = element.getReferences();
      // Any other reference shape (no reference, several references, or a different reference
      // type) makes the fix do nothing and show no message.
      if (references.length == 1 && references[0] instanceof PhpCallbackReferenceBase.PhpClassMemberCallbackReference) {
        final PhpCallbackReferenceBase.PhpClassMemberCallbackReference ref =
          (PhpCallbackReferenceBase.PhpClassMemberCallbackReference)references[0];
        String methodName = ref.getClassMemberName();
        if (StringUtil.isEmpty(methodName)) {
          showErrorMessage(project, PhpBundle.message("quickfix.create.method.from.callback.invalid.element"), element);
          return;
        }
        // Exactly one resolved class is required because the declaration must be inserted into a
        // single target; zero or several candidates show an error and stop.
        Collection<PhpClass> classes = ref.resolveClassReference();
        if (classes.isEmpty()) {
          showErrorMessage(project, PhpBundle.message("quickfix.create.method.from.callback.unresolved.class.ref"), element);
          return;
        }
        if (classes.size() > 1) {
          showErrorMessage(project, PhpBundle.message("quickfix.create.method.from.callback.ambiguity.class.ref"), element);
          return;
        }
        // Parameters are derived from the call site before the write action starts, so they
        // reflect the arguments in the calling code, not the new method.
        final String parameters = createParameters(element);
        final PhpClass klass = classes.iterator().next();
        // If the target file cannot be made writable, prepareFileForWrite returns false and
        // nothing is inserted.
        if (klass != null && FileModificationService.getInstance().prepareFileForWrite(klass.getContainingFile())) {
          WriteAction.run(() -> {
            PsiElement method = buildMethod(element, parameters, methodName, ref.isStaticRef(), klass);
            // Formatting may rebuild the PSI, so the template is started on the element returned
            // here rather than on the one just built.
            method = CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(method);

            final Template methodTemplate = PhpAddFieldDeclarationQuickFix.createFieldTemplate(method);
            PhpAddFieldDeclarationQuickFix.runTemplate(method, methodTemplate, new TemplateEditingAdapter() {
              @Override
              public void templateFinished(@NotNull Template template, boolean brokenOff) {
                // The method body is set up only when the user completes the template; cancelling
                // leaves the declaration as inserted.
                if (!brokenOff) {
                  PhpCodeEditUtil.setupMethodBody(project);
                }
              }
            });
          });
        }
      }
    }

    /**
     * Builds the parameter list from an array literal passed as the next argument after the
     * callback. For example, a callback followed by array($a, 5) yields "($<name>0,$<name>1)",
     * with each base name suggested from that item's value. The index suffix keeps names distinct
     * even when the suggested base names are the same. With no such array, the result is "()".
     */
    @NotNull
    protected String createParameters(@NotNull final PsiElement element) {
      final PsiElement argument =
        PhpPsiUtil.getParentByCondition(element, false, PhpCallbackFunctionUtil.FUNCTION_ARGUMENT);
      StringBuilder builder = new StringBuilder("(");
      if (argument instanceof PhpPsiElement) {
        final PsiElement nextParameter = ((PhpPsiElement)argument).getNextPsiSibling();
        // The shared-parent check keeps the sibling within the same argument list as the callback
        // argument.
        if (nextParameter != null &&
            nextParameter.getParent() == argument.getParent() &&
            nextParameter instanceof ArrayCreationExpression) {
          PsiElement[] item = nextParameter.getChildren();
          for (int i = 0, length = item.length; i < length; i++) {
            if (i > 0) {
              builder.append(",");
            }
            PsiElement value = item[i];
            // Each array child is unwrapped to its value content before a name is suggested, so
            // the name reflects the item's value.
            PsiElement content = PhpCallbackFunctionUtil.getArrayValueContent(value);
            builder.append("$");
            builder.append(PhpNameSuggestionUtil.parameterNameByElement(content));
            builder.append(i);
          }
        }
      }
      builder.append(")");
      return builder.toString();
    }
  }

  /**
   * Adds a field instead of a method, using the same reference checks and error messages as the
   * method fix; onTheFly is passed on to the base fix.
   */
  private static class PhpAddFieldFromCallbackQuickFix extends PhpAddFieldDeclarationQuickFix {
    private PhpAddFieldFromCallbackQuickFix(boolean onTheFly) {
      super(onTheFly);
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("quickfix.create.field.from.callback.name");
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor descriptor) {
      final PsiElement element = descriptor.getPsiElement();
      final PsiReference[] references = element.getReferences();
      if (references.length == 1 && references[0] instanceof PhpCallbackReferenceBase.PhpClassMemberCallbackReference) {
        final PhpCallbackReferenceBase.PhpClassMemberCallbackReference ref =
          (PhpCallbackReferenceBase.PhpClassMemberCallbackReference)references[0];
        String fieldName = ref.getClassMemberName();
        if (StringUtil.isEmpty(fieldName)) {
          showErrorMessage(project, PhpBundle.message("quickfix.create.field.from.callback.invalid.element"), element);
          return;
        }
        Collection<PhpClass> classes = ref.resolveClassReference();
        if (classes.isEmpty()) {
          showErrorMessage(project, PhpBundle.message("quickfix.create.field.from.callback.unresolved.class.ref"), element);
          return;
        }
        if (classes.size() > 1) {
          showErrorMessage(project, PhpBundle.message("quickfix.create.field.from.callback.ambiguity.class.ref"), element);
          return;
        }
        PhpClass klass = classes.iterator().next();
        // Visibility comes from the PHP code style setting FIELDS_DEFAULT_VISIBILITY, and the
        // field is static when the callback reference is static.
        PhpCodeStyleSettings settings = CodeStyle.getSettings(project).getCustomSettings(PhpCodeStyleSettings.class);
        PsiElement field = createField(project, klass, fieldName, null, ref.isStaticRef(), settings.FIELDS_DEFAULT_VISIBILITY);
        PsiElement fields = addFieldToClass(klass, field, null);
        // A null result from addFieldToClass skips the template, so no editing session starts.
        if (fields != null) {
          runTemplate(fields, createFieldTemplate(fields), null);
        }
      }
    }
  }

  /**
   * Creates a top-level function rather than a class member; it ignores class references and
   * reuses createParameters and showErrorMessage from the method fix.
   */
  private static class PhpAddFunctionFromCallbackQuickFix extends PhpAddMethodFromCallbackQuickFix {
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("quickfix.create.function.from.callback.family.name");
    }

    @NotNull
    @Override
    public String getName() {
      return PhpBundle.message("quickfix.create.function.from.callback.name");
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor descriptor) {
      final PsiElement element = descriptor.getPsiElement();
      // The callback string is treated as a possibly qualified function name; its namespace part
      // decides whether insertion here is allowed.
      final String fqn = PhpCallbackFunctionUtil.getCallbackString(element);
      if (StringUtil.isEmpty(fqn)) {
        showErrorMessage(project, PhpBundle.message("quickfix.create.function.from.callback.invalid.element"), element);
        return;
      }
      final String namespace = PhpLangUtil.getParentQualifiedName(fqn);
      // The new function is inserted beside the call site and so lands in the caller's namespace.
      // It is refused when that namespace differs from the callback's, and the message shows the
      // global namespace as "global".
      if (!isCalledFromTheSameNamespace(element, namespace)) {
        String presentable = PhpLangUtil.isGlobalNamespaceName(namespace) ? "global" : namespace;
        showErrorMessage(project, PhpBundle.message("quickfix.create.function.from.callback.another.namespace", presentable), element);
        return;
      }
      String name = PhpLangUtil.toShortName(fqn);
      // The declaration is parsed from text; for example, a callback "ns\cb" with no following
      // array literal becomes "function cb(){}".
      final Function function = PhpPsiElementFactory.createFunction(project, "function " + name +
                                                                            createParameters(element) + "{}");
      // The function is added right after the anchor, in the anchor's parent, so it is never
      // placed inside the body of the class chosen as anchor.
      final PsiElement anchor = getElementScope(element);
      if (anchor != null && FileModificationService.getInstance().prepareFileForWrite(anchor.getContainingFile())) {
        final PsiElement parent = anchor.getParent();
        //noinspection RedundantCast
        ApplicationManager.getApplication().runWriteAction((Runnable)() -> parent.addAfter(function, anchor));
      }
    }

    /**
     * With no enclosing namespace element, the call is in the global namespace, which matches only
     * an empty namespace or "\".
     */
    private static boolean isCalledFromTheSameNamespace(@NotNull final PsiElement element, @NotNull String namespace) {
      PsiElement parentNamespace = PhpPsiUtil.getParentByCondition(element, true, PhpNamespace.INSTANCEOF);
      if (parentNamespace == null) {
        return StringUtil.isEmpty(namespace) || StringUtil.equals(namespace, "\\");
      }
      String originalNamespace = ((PhpNamespace)parentNamespace).getNamespaceName();
      return PhpLangUtil.equalsClassNames(originalNamespace, namespace);
    }

    @Nullable
    private static PsiElement getElementScope(@NotNull PsiElement element) {
      // The class is checked before the function, so a call inside a method places the new
      // function after the whole class rather than after the method.
      final PsiElement parentClass = PhpPsiUtil.getParentByCondition(element, true, PhpClass.INSTANCEOF);
      if (parentClass != null) {
        return parentClass;
      }
      PsiElement parentFunction = PhpPsiUtil.getParentByCondition(element, true, Function.INSTANCEOF);
      if (parentFunction != null) {
        return parentFunction;
      }
      final PsiElement controlStatement = PhpPsiUtil.getParentByCondition(element, true, ControlStatement.INSTANCEOF);
      return controlStatement == null ?
             PhpPsiUtil.getParentByCondition(element, true, Statement.INSTANCEOF) : controlStatement;
    }
  }

  /**
   * DONT_REPORT_EXISTS_CALLBACKS skips calls to functions that isExistsCallbackFunction accepts.
   * DONT_REPORT_AMBIGUITY makes isCallableParameter accept only parameters whose type is exactly
   * one callable type.
   */
  public boolean DONT_REPORT_EXISTS_CALLBACKS = true;
  public boolean DONT_REPORT_AMBIGUITY = true;

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        checkForCallback(reference);
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        checkForCallback(reference);
      }

      // The first matching classification wins. For standard callback functions argument 0 is the
      // callback; for method and field callback functions argument 0 is the class and argument 1
      // the member name, so at least two arguments are needed; for class callback functions
      // argument 0 is the class name.
      private void checkForCallback(@NotNull final FunctionReference reference) {
        String functionName = reference.getName();
        // Skip empty function name & exists callbacks
        if (StringUtil.isEmpty(functionName) ||
            (DONT_REPORT_EXISTS_CALLBACKS && PhpCallbackFunctionUtil.isExistsCallbackFunction(functionName))) {
          return;
        }
        final PsiElement[] arguments = reference.getParameters();
        if (arguments.length == 0) {
          return;
        }
        if (PhpCallbackFunctionUtil.isStandardFunctionCallbackFunction(functionName)) {
          resolveFunctionCallback(arguments[0]);
        }
        else if (PhpCallbackFunctionUtil.isMethodCallbackFunction(reference, 1)) {
          if (arguments.length <= 1) {
            return;
          }
          resolveMemberCallback(arguments[0], arguments[1], true);
        }
        else if (PhpCallbackFunctionUtil.isFieldCallbackFunction(reference, 1)) {
          if (arguments.length <= 1) {
            return;
          }
          resolveMemberCallback(arguments[0], arguments[1], false);
        }
        else if (PhpCallbackFunctionUtil.isClassCallbackFunction(reference, 0)) {
          if (hasUnresolvedCallbackReference(arguments[0]))
            registerClassNotFound(arguments[0]);
        }
        else {
          // This cheap scan for literal arguments comes before reference.resolve(), so calls with
          // no possible callback literals never trigger resolution.
          boolean canHaveCallbackArguments = false;
          for (PsiElement argument : arguments) {
            if (argument instanceof StringLiteralExpression || argument instanceof ArrayCreationExpression) {
              canHaveCallbackArguments = true;
              break;
            }
          }
          // If there are no parameters of the supported types, there is no reason to resolve the reference
          if (!canHaveCallbackArguments) {
            return;
          }

          final PsiElement resolve = reference.resolve();
          if (resolve instanceof Function) {
            final Parameter[] parameters = ((Function)resolve).getParameters();
            // Taking the minimum guards both arrays. For example, if f(callable $a, $b) is called
            // as f('x', 'y', 'z'), only indices 0 and 1 are examined, and only 'x' is checked as a
            // callback unless $b's type is also callable.
            int length = Math.min(parameters.length, arguments.length);
            for (int i = 0; i < length; i++) {
              PsiElement argument = arguments[i];
              if (isCallableParameter(parameters[i], argument, DONT_REPORT_AMBIGUITY)) {
                resolveFunctionCallback(argument);
              }
            }
          }
        }
      }

      // createCallback returns null when the argument cannot be read as a callback. Short names
      // that fail the function-name check are skipped, so arbitrary strings are not reported.
      // Member-style callbacks are checked as methods of their class element; all others are
      // reported as undefined functions with the create-function fix.
      private void resolveFunctionCallback(@NotNull final PsiElement argument) {
        final PhpCallbackFunctionUtil.PhpCallbackInfoHolder callback = PhpCallbackFunctionUtil.createCallback(argument);
        if (callback == null || !PhpNameUtil.isValidFunctionName(PhpLangUtil.toShortName(callback.getCallbackText()))) {
          return;
        }
        final PsiElement element = callback.getCallbackElement();
        if (callback instanceof PhpCallbackFunctionUtil.PhpMemberCallbackInfoHolder) {
          resolveMemberCallback(((PhpCallbackFunctionUtil.PhpMemberCallbackInfoHolder)callback).getClassElement(), element, true);
        }
        else if (hasUnresolvedCallbackReference(element)) {
          String text = PhpCodeInsightUtil.toString(element, false);
          if (StringUtil.isNotEmpty(text))
            holder.registerProblem(element, PhpBundle.message("inspection.undefined.callback.function", text), ADD_FUNCTION_FIXES);
        }
      }

      // The member is checked first, and the class is reported only when the member is not flagged
      // but the class reference is. When the member is unresolved and no class name can be
      // derived, class-not-found is reported only for a string-literal class; other expressions
      // report nothing.
      private void resolveMemberCallback(@NotNull final PsiElement classRef,
                                         @NotNull final PsiElement memberRef,
                                         final boolean isMethodReference) {
        if (hasUnresolvedCallbackReference(memberRef)) {
          String text = PhpCodeInsightUtil.toString(memberRef, false);
          if (StringUtil.isEmpty(text)) {
            return;
          }
          final String classFqn = checkClassReference(classRef);
          if (StringUtil.isEmpty(classFqn)) {
            if (classRef instanceof StringLiteralExpression)
              registerClassNotFound(classRef);
            return;
          }
          if (isMethodReference) {
            // On-the-fly reports name both the member and the class, while batch runs use a
            // generic message and the batch field fix.
            @Nls String message = isOnTheFly ? PhpBundle.message("inspection.undefined.callback.method", text, classFqn) :
                                  PhpBundle.message("method.ref.not.found");
            holder.registerProblem(memberRef, message, ADD_METHOD_FIXES);
          }
          else {
            @Nls String message = isOnTheFly ? PhpBundle.message("inspection.undefined.callback.field", text, classFqn) :
                                  PhpBundle.message("field.ref.not.found");
            holder.registerProblem(memberRef, message, isOnTheFly ? FIELD_FIX_ON_THE_FLY : FIELD_FIX_BATCH);
          }
        }
        else if (hasUnresolvedCallbackReference(classRef)) {
          registerClassNotFound(classRef);
        }
      }

      // Elements whose text renders as empty are not reported.
      private void registerClassNotFound(@NotNull PsiElement element) {
        String text = PhpCodeInsightUtil.toString(element, false);
        if (StringUtil.isNotEmpty(text))
          holder.registerProblem(element, PhpBundle.message("inspection.undefined.callback.class", text));
      }
    };
  }

  /**
   * For a string literal, only the first of the callback reference's results is considered, and
   * null is returned if it is not a class. For any other expression, the inferred type is used
   * after removing primitives and resource or number types. Callers treat an empty string the same
   * as null.
   */
  @Nullable
  public static String checkClassReference(@NotNull final PsiElement classRef) {
    if (classRef instanceof StringLiteralExpression) {
      final PsiReference[] references = classRef.getReferences();
      if (references.length == 1 && references[0] instanceof PhpCallbackReferenceBase) {
        final ResolveResult[] results = ((PhpCallbackReferenceBase)references[0]).multiResolve(false);
        if (results.length != 0) {
          final PsiElement element = results[0].getElement();
          return element instanceof PhpClass ? ((PhpClass)element).getFQN() : null;
        }
      }
    }
    else {
      final PhpType type = PhpCallbackFunctionUtil.getClassReferenceType(classRef);
      if (type != null) {
        return type.filterPrimitives().filterOut(PhpType::isResourceOrNumberType).toStringResolved();
      }
    }
    return null;
  }

  /**
   * An element counts as unresolved only if it is a string literal with exactly one callback-type
   * reference and multiResolve returns no results. Every other element yields false and so is
   * never reported by this check.
   */
  private static boolean hasUnresolvedCallbackReference(@NotNull final PsiElement element) {
    if (element instanceof StringLiteralExpression) {
      final PsiReference[] references = element.getReferences();
      if (references.length == 1 && references[0] instanceof PhpCallbackReferenceBase) {
        return ((PhpCallbackReferenceBase)references[0]).multiResolve(false).length == 0;
      }
    }
    return false;
  }

  /**
   * Only string or array literal arguments can qualify. With dontReportAmbiguity, a union such as
   * callable|string holds two types and is rejected, so only a lone callable type passes;
   * otherwise the decision is delegated to PhpCallbackFunctionUtil.isCallable.
   */
  public static boolean isCallableParameter(@NotNull final Parameter parameter,
                                            @NotNull final PsiElement argument,
                                            final boolean dontReportAmbiguity) {
    if (!(argument instanceof StringLiteralExpression) && !(argument instanceof ArrayCreationExpression)) {
      return false;
    }
    PhpType type = parameter.getGlobalType();
    if (dontReportAmbiguity) {
      Set<String> types = type.getTypes();
      return types.size() == 1 && PhpType.isCallableType(types.iterator().next());
    }
    return PhpCallbackFunctionUtil.isCallable(type);
  }

  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  /**
   * A non-static inner class, so its listeners write the enclosing inspection's flags directly.
   * The checkboxes start from the flag values read at construction, and each toggle updates its
   * flag immediately.
   */
  public class OptionsPanel {
    private JPanel myOptionsPanel;
    private JCheckBox myDontReportExistsCallbacks;
    private JCheckBox myDontReportAmbiguity;

    public OptionsPanel() {
      myDontReportExistsCallbacks.setSelected(DONT_REPORT_EXISTS_CALLBACKS);
      myDontReportAmbiguity.setSelected(DONT_REPORT_AMBIGUITY);
      myDontReportExistsCallbacks.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(final ChangeEvent e) {
          DONT_REPORT_EXISTS_CALLBACKS = myDontReportExistsCallbacks.isSelected();
        }
      });
      myDontReportAmbiguity.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(final ChangeEvent e) {
          DONT_REPORT_AMBIGUITY = myDontReportAmbiguity.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }
  }

}
