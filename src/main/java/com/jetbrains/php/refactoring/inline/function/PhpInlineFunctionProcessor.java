package com.jetbrains.php.refactoring.inline.function;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.ui.UsageViewDescriptorAdapter;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inlines a function or method at its calls: the parameters become the arguments, $this becomes
 * the object the method was called on, the body goes before the statement with the call and the
 * returned expression stands where the call stood. The declaration goes when all calls are
 * inlined and that was asked for.
 */
public class PhpInlineFunctionProcessor extends BaseRefactoringProcessor {
  private final Function myFunction;
  @Nullable private final FunctionReference myReference;
  private final boolean myInlineThisOnly;
  private final boolean myDeleteDeclaration;
  private boolean mySilently;

  public PhpInlineFunctionProcessor(@NotNull Project project, @NotNull Function function, @Nullable FunctionReference reference,
                                    boolean inlineThisOnly, boolean deleteDeclaration) {
    super(project);
    myFunction = function;
    myReference = reference;
    myInlineThisOnly = inlineThisOnly;
    myDeleteDeclaration = deleteDeclaration;
  }

  /**
   * Runs the inlining; with previewUsages the usages are listed first, and silently a call that cannot be inlined stops
   * it without a conflicts dialog.
   */
  public void invokeProcess(boolean previewUsages, boolean silently) {
    setPreviewUsages(previewUsages);
    mySilently = silently;
    run();
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    return new UsageViewDescriptorAdapter() {
      @Override
      public PsiElement @NotNull [] getElements() {
        return new PsiElement[]{myFunction};
      }

      @Override
      public String getProcessedElementsHeader() {
        return getCommandName();
      }
    };
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    if (myInlineThisOnly && myReference != null) return new UsageInfo[]{new UsageInfo((PsiElement)myReference)};
    List<UsageInfo> result = new ArrayList<>();
    for (PsiReference reference : ReferencesSearch.search(myFunction, GlobalSearchScope.projectScope(myProject)).findAll()) {
      result.add(new UsageInfo(reference.getElement()));
    }
    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @Override
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
    MultiMap<PsiElement, String> conflicts = new MultiMap<>();
    for (UsageInfo usage : refUsages.get()) {
      PsiElement element = usage.getElement();
      if (myDeleteDeclaration && element != null && !(element instanceof FunctionReference)) {
        conflicts.putValue(element, PhpBundle.message("refactoring.inline.function.unsupported.call", element.getText()));
      }
      if (element instanceof FunctionReference && plan((FunctionReference)element) == null) {
        conflicts.putValue(element, PhpBundle.message("refactoring.inline.function.unsupported.call", element.getText()));
      }
      if (element instanceof FunctionReference) {
        conflicts.putAllValues(PhpInlineFunctionHandler.validateFunctionContext(myFunction, (FunctionReference)element));
      }
    }
    if (!conflicts.isEmpty() && (mySilently || !showConflicts(conflicts, refUsages.get()))) return false;
    prepareSuccessful();
    return true;
  }

  /**
   * How a call is inlined, or null when it cannot be: the statements to put before the call's
   * statement and the expression for the call (null when the call is a statement of its own).
   */
  private record Plan(@NotNull List<String> statements, @Nullable String expression) {
  }

  @Nullable
  private Plan plan(@NotNull FunctionReference call) {
    GroupStatement body = PsiTreeUtil.getChildOfType(myFunction, GroupStatement.class);
    if (body == null) return null;
    List<PhpPsiElement> statements = new ArrayList<>();
    for (PsiElement child = body.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpPsiElement) statements.add((PhpPsiElement)child);
    }
    boolean callIsStatement = call.getParent() instanceof Statement && call.getParent().getFirstChild() == call &&
                              !(call.getParent() instanceof PhpReturn);
    PhpReturn last = statements.isEmpty() || !(statements.get(statements.size() - 1) instanceof PhpReturn)
                     ? null : (PhpReturn)statements.get(statements.size() - 1);
    // Only a final return may leave the body; a return anywhere else cannot become straight-line code.
    for (PhpPsiElement statement : statements) {
      for (PhpReturn r : PsiTreeUtil.findChildrenOfType(statement, PhpReturn.class)) {
        if (PsiTreeUtil.getParentOfType(r, Function.class) == myFunction && r != last) return null;
      }
      if (statement instanceof PhpReturn && statement != last) return null;
    }
    List<String> texts = new ArrayList<>();
    for (PhpPsiElement statement : statements) {
      if (statement != last) texts.add(substitute(statement, call));
    }
    PsiElement returned = last == null ? null : last.getArgument();
    if (returned == null) {
      if (!callIsStatement) return null;
      return new Plan(texts, null);
    }
    if (callIsStatement) {
      texts.add(substitute(returned, call) + ";");
      return new Plan(texts, null);
    }
    return new Plan(texts, "(" + substitute(returned, call) + ")");
  }

  /**
   * The element's text with each parameter replaced by the call's argument (or the parameter's
   * default), and $this, self and static by the object or class the method is called on.
   */
  @NotNull
  private String substitute(@NotNull PsiElement element, @NotNull FunctionReference call) {
    Parameter[] parameters = myFunction.getParameters();
    PsiElement[] arguments = call.getParameters();
    String objectText = call instanceof MethodReference && ((MethodReference)call).getClassReference() != null
                        ? ((MethodReference)call).getClassReference().getText() : "$this";
    List<PhpReference> variables = new ArrayList<>(PsiTreeUtil.findChildrenOfType(element, Variable.class));
    if (element instanceof Variable) variables.add((Variable)element);
    for (ClassReference reference : PsiTreeUtil.findChildrenOfType(element, ClassReference.class)) {
      if (PhpLangUtil.isSelfReference(reference) || PhpLangUtil.isStaticReference(reference)) variables.add(reference);
    }
    variables.sort(Comparator.comparingInt((PhpReference v) -> v.getTextRange().getStartOffset()).reversed());
    int base = element.getTextRange().getStartOffset();
    StringBuilder text = new StringBuilder(element.getText());
    for (PhpReference variable : variables) {
      String replacement = null;
      if (variable instanceof ClassReference || PhpLangUtil.isThisReference(variable.getName())) {
        replacement = objectText;
      }
      else {
        for (int i = 0; i < parameters.length; i++) {
          if (!parameters[i].getName().equals(variable.getName())) continue;
          if (i < arguments.length) replacement = wrap(arguments[i].getText());
          else if (parameters[i].getDefaultValue() != null) replacement = parameters[i].getDefaultValue().getText();
          else replacement = "null";
        }
      }
      if (replacement == null) continue;
      TextRange range = variable.getTextRange().shiftRight(-base);
      text.replace(range.getStartOffset(), range.getEndOffset(), replacement);
    }
    return text.toString();
  }

  private static String wrap(String argument) {
    return argument.matches("[$\\w\\\\]+|'[^']*'|\"[^\"]*\"|-?\\d+(\\.\\d+)?") ? argument : "(" + argument + ")";
  }

  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    int inlined = 0;
    for (UsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      if (!(element instanceof FunctionReference)) continue;
      FunctionReference call = (FunctionReference)element;
      Plan plan = plan(call);
      if (plan == null) continue;
      Statement anchor = PsiTreeUtil.getParentOfType(call, Statement.class);
      if (anchor == null) continue;
      PsiElement container = anchor.getParent();
      for (String statementText : plan.statements()) {
        container.addBefore(PhpPsiElementFactory.createStatement(myProject, statementText), anchor);
      }
      if (plan.expression() == null) {
        anchor.delete();
      }
      else {
        // the factory puts the text after an opening tag of its own
        call.replace(PhpPsiElementFactory.createPhpPsiFromText(myProject, PhpExpression.class, plan.expression() + ";"));
      }
      inlined++;
    }
    if (myDeleteDeclaration && !myInlineThisOnly && inlined == usages.length && myFunction.isValid()) {
      PhpDocComment docComment = myFunction.getDocComment();
      if (docComment != null) docComment.delete();
      myFunction.delete();
    }
  }

  @Override
  protected @NotNull String getCommandName() {
    return PhpBundle.message("refactoring.inline.function.title", myFunction instanceof Method ? "Method" : "Function");
  }
}
