package com.jetbrains.php.refactoring.introduce;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.refactoring.ui.ConflictsDialog;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.elements.*;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodHandler;
import com.jetbrains.php.util.PhpTrimRendererVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the introduce refactorings (variable, parameter, field, constant): finds the expression
 * (the selection, or one of the expressions around the caret), checks the expression, its scope
 * and context, collects its occurrences, and then introduces it inplace or through the dialog.
 */
public abstract class PhpIntroduceBaseHandler<S extends PhpIntroduceBaseSettings, P extends PhpIntroduceBasePresenter<?, S, ?>>
  implements RefactoringActionHandler, PhpIntroduceRefactoringHandler<S> {

  /**
   * Replaces only the occurrences that have no side effects (no calls, assignments or
   * increments), so evaluating them once changes nothing.
   */
  public static final OccurrencesChooser.BaseReplaceChoice WITHOUT_SIDE_EFFECTS_REPLACE_CHOICE = new OccurrencesChooser.BaseReplaceChoice() {
    @Override
    public boolean isAll() {
      return false;
    }

    @Override
    public boolean isMultiple() {
      return true;
    }

    @Override
    public @NotNull String formatDescription(int occurrencesCount) {
      return PhpBundle.message("refactoring.introduce.replace.occurrences.without.side.effects", occurrencesCount);
    }

    @Override
    public String toString() {
      return "WITHOUT_SIDE_EFFECTS";
    }
  };

  @Nls
  public abstract String getRefactoringName();

  protected String getFeatureId() {
    return null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    if (editor == null || file == null) return;
    try {
      PhpIntroduceContext context = findIntroduceContext(editor, file);
      if (context != null) invoke(context);
    }
    catch (RefactoringErrorException e) {
      showErrorHint(project, editor, e.getMessage());
    }
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, @Nullable DataContext dataContext) {
    if (elements.length != 1) return;
    Editor editor = dataContext == null ? null : CommonDataKeys.EDITOR.getData(dataContext);
    try {
      invoke(getIntroduceContext(editor, elements[0]));
    }
    catch (RefactoringErrorException e) {
      showErrorHint(project, editor, e.getMessage());
    }
  }

  /**
   * Introduces the expression the context describes: after the target block is chosen, inplace
   * when possible, else through the dialog.
   */
  public void invoke(@NotNull PhpIntroduceContext context) {
    chooseTargetBlockAndPerformIntroduce(context, this::performIntroduce);
  }

  protected void performIntroduce(@NotNull PhpIntroduceContext context) {
    Editor editor = context.getEditor();
    if (editor != null && canPerformInplaceIntroduce(context)) {
      Map<OccurrencesChooser.BaseReplaceChoice, List<PsiElement>> choices = getReplaceChoices(context);
      OccurrencesChooser.<PsiElement>simpleChooser(editor).showChooser(choices, choice -> {
        S settings = getInplaceIntroduceSettings(context, choice);
        PhpBaseInplaceIntroducer<? extends PhpNamedElement, S> introducer = settings == null ? null : getInplaceIntroducer(context, settings);
        if (introducer != null) introducer.performInplaceRefactoring(null);
      });
      return;
    }
    performIntroduceWithDialog(context);
  }

  private static Map<OccurrencesChooser.BaseReplaceChoice, List<PsiElement>> getReplaceChoices(@NotNull PhpIntroduceContext context) {
    Map<OccurrencesChooser.BaseReplaceChoice, List<PsiElement>> choices = new LinkedHashMap<>();
    choices.put(OccurrencesChooser.ReplaceChoice.NO, Collections.singletonList(context.getPhysicalElement()));
    if (context.getOccurrencesCount() > 1) {
      choices.put(OccurrencesChooser.ReplaceChoice.ALL, new ArrayList<>(context.getOccurrences(OccurrencesChooser.ReplaceChoice.ALL)));
    }
    return choices;
  }

  /**
   * Shows the dialog; on OK the refactoring runs in one write command with its settings.
   */
  public void performIntroduceWithDialog(@NotNull PhpIntroduceContext context) {
    P presenter = getPresenter(context);
    presenter.show();
    if (!presenter.isOkExit()) return;
    S settings = presenter.getSettings();
    WriteCommandAction.writeCommandAction(context.getProject()).withName(getRefactoringName()).run(() -> doRefactoring(context, settings));
  }

  /**
   * Runs the change; subclasses do the real work after calling this. Null means it could not be
   * done.
   */
  @Nullable
  public PhpIntroduceResult doRefactoring(@NotNull PhpIntroduceContext introduceContext, @NotNull S settings) {
    return null;
  }

  @NotNull
  protected abstract P getPresenter(PhpIntroduceContext introduceContext);

  @Nullable
  protected abstract PsiElement findScope(@NotNull PsiElement element);

  protected boolean isSupportedExpression(@NotNull PsiElement expression) {
    return true;
  }

  protected abstract boolean isSupportedScope(@Nullable PsiElement scope, @NotNull PsiElement expression);

  protected boolean isSupportedContext(@NotNull PsiElement context, @NotNull PsiElement logicalExpression, @NotNull PsiElement physicalExpression) {
    return true;
  }

  protected boolean canPerformInplaceIntroduce(@NotNull PhpIntroduceContext context) {
    return false;
  }

  @Nullable
  protected PhpBaseInplaceIntroducer<? extends PhpNamedElement, S> getInplaceIntroducer(@NotNull PhpIntroduceContext context, @NotNull S settings) {
    return null;
  }

  @Nullable
  protected S getInplaceIntroduceSettings(@NotNull PhpIntroduceContext introduceContext, OccurrencesChooser.BaseReplaceChoice choice) {
    return null;
  }

  protected void chooseTargetBlockAndPerformIntroduce(PhpIntroduceContext introduceContext, Consumer<PhpIntroduceContext> performIntroduceCallback) {
    performIntroduceCallback.accept(introduceContext);
  }

  /**
   * The expressions around the caret that may be introduced, innermost first.
   */
  @NotNull
  protected List<PsiElement> collectIntroducibleElements(PhpIntroduceContext context) {
    List<PsiElement> result = new ArrayList<>();
    PsiFile file = context.getFile();
    int offset = context.getEditor() != null ? context.getEditor().getCaretModel().getOffset() : context.getPhysicalElement().getTextOffset();
    for (PhpExpression expression : PhpExtractMethodHandler.collectExtractableExpressions(file, offset)) {
      if (isSupportedExpression(expression)) result.add(expression);
    }
    return result;
  }

  /**
   * The context for the selection, or (without one) for the expression at the caret. When there are
   * several expressions there, the one picked later in the chooser is introduced directly and null
   * is returned.
   */
  @Nullable
  public PhpIntroduceContext findIntroduceContext(@NotNull Editor editor, @NotNull PsiFile file) throws RefactoringErrorException {
    SelectionModel selection = editor.getSelectionModel();
    if (selection.hasSelection()) {
      PsiElement element = findExpressionInRange(file, selection.getSelectionStart(), selection.getSelectionEnd());
      if (element == null) {
        throw new RefactoringErrorException(RefactoringBundle.getCannotRefactorMessage(
          PhpBundle.message("refactoring.introduce.selection.error")));
      }
      return getIntroduceContext(editor, element);
    }
    PsiElement atCaret = file.findElementAt(editor.getCaretModel().getOffset());
    PhpExpression first = PsiTreeUtil.getParentOfType(atCaret, PhpExpression.class, false);
    if (first == null && editor.getCaretModel().getOffset() > 0) {
      first = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset() - 1), PhpExpression.class, false);
    }
    if (first == null) {
      throw new RefactoringErrorException(RefactoringBundle.getCannotRefactorMessage(
        PhpBundle.message("refactoring.introduce.selection.error")));
    }
    PhpIntroduceContext firstContext = getIntroduceContext(editor, first);
    List<PsiElement> candidates = firstContext == null ? Collections.emptyList() : collectIntroducibleElements(firstContext);
    if (candidates.isEmpty()) return firstContext;
    if (candidates.size() == 1) return getIntroduceContext(editor, candidates.get(0));
    Ref<PsiElement> chosen = new Ref<>();
    Ref<Boolean> shown = Ref.create(false);
    IntroduceTargetChooser.showChooser(editor, candidates, new com.intellij.openapi.util.Pass<>() {
      @Override
      public void pass(PsiElement element) {
        if (!shown.get()) {
          chosen.set(element);
          return;
        }
        try {
          PhpIntroduceContext context = getIntroduceContext(editor, element);
          if (context != null) invoke(context);
        }
        catch (RefactoringErrorException e) {
          showErrorHint(file.getProject(), editor, e.getMessage());
        }
      }
    }, element -> getTrimmedText(element), PhpBundle.message("popup.title.expressions"));
    shown.set(true);
    return chosen.isNull() ? null : getIntroduceContext(editor, chosen.get());
  }

  /**
   * The smallest expression covering exactly the range (surrounding spaces ignored).
   */
  @Nullable
  private static PsiElement findExpressionInRange(@NotNull PsiFile file, int start, int end) {
    String text = file.getText();
    while (start < end && Character.isWhitespace(text.charAt(start))) start++;
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    PsiElement startElement = file.findElementAt(start);
    PsiElement endElement = file.findElementAt(end - 1);
    if (startElement == null || endElement == null) return null;
    PsiElement common = PsiTreeUtil.findCommonParent(startElement, endElement);
    for (PsiElement e = common; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      TextRange range = e.getTextRange();
      if (range.getStartOffset() == start && range.getEndOffset() == end && e instanceof PhpExpression) return e;
      if (range.getStartOffset() < start || range.getEndOffset() > end) break;
    }
    return null;
  }

  /**
   * The context for introducing the element: its scope and context are checked, and its
   * occurrences in the scope collected.
   */
  @Nullable
  public PhpIntroduceContext getIntroduceContext(@Nullable Editor editor, @NotNull PsiElement element) throws RefactoringErrorException {
    String name = getRefactoringName();
    if (!isSupportedExpression(element) || isThisReferenceInMemberContext(element, element.getParent())) {
      throw new RefactoringErrorException(PhpBundle.message("refactoring.common.not.supported.expression", name));
    }
    PsiElement scope = findScope(element);
    if (!isSupportedScope(scope, element)) {
      throw new RefactoringErrorException(PhpBundle.message("refactoring.common.not.supported.expression.in.scope", name));
    }
    PsiElement context = PsiTreeUtil.getParentOfType(element, Function.class, Field.class, Constant.class, Parameter.class, PhpClass.class);
    if (context == null) context = element.getContainingFile();
    if (!isSupportedContext(context, element, element)) {
      throw new RefactoringErrorException(PhpBundle.message("refactoring.common.not.supported.context", name));
    }
    PsiFile file = element.getContainingFile();
    PhpIntroduceContext introduceContext =
      new PhpIntroduceContext(editor, element, element, element.getTextRange(), scope != null ? scope : file, context, file, true);
    Collection<PsiElement> occurrences = scope != null
                                         ? getOccurrences(scope, element, true, context, element.getTextRange(), introduceContext)
                                         : Collections.emptyList();
    introduceContext.setOccurrences(occurrences);
    List<PsiElement> withoutSideEffects = new ArrayList<>();
    for (PsiElement occurrence : occurrences) {
      if (!hasSideEffects(occurrence)) withoutSideEffects.add(occurrence);
    }
    introduceContext.setNonModifyingElementOccurrences(withoutSideEffects);
    return introduceContext;
  }

  private static boolean hasSideEffects(@NotNull PsiElement element) {
    return element instanceof FunctionReference || element instanceof NewExpression || element instanceof AssignmentExpression ||
           PsiTreeUtil.findChildOfAnyType(element, FunctionReference.class, NewExpression.class, AssignmentExpression.class) != null;
  }

  /**
   * The other occurrences of the sample in the scope (the sample itself not included).
   */
  protected Collection<PsiElement> getOccurrences(@NotNull PsiElement scope,
                                                  @NotNull PsiElement sample,
                                                  boolean isPhysical,
                                                  @NotNull PsiElement sampleContext,
                                                  @NotNull TextRange elementRange,
                                                  @NotNull PhpIntroduceContext introduceContext) {
    return new OccurrencesCollector(scope, sample, isPhysical, sampleContext, elementRange).getOccurrences();
  }

  @Override
  public int reportConflicts(MultiMap<PsiElement, String> conflicts, Project project) {
    if (conflicts.isEmpty()) return CONFLICT_DIALOG_OK;
    return new ConflictsDialog(project, conflicts).showAndGet() ? CONFLICT_DIALOG_OK : CONFLICT_DIALOG_CANCEL;
  }

  protected void showErrorHint(@NotNull Project project, @Nullable Editor editor, @NotNull String message) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, getRefactoringName(), getFeatureId());
  }

  /**
   * The binary expression's text with the part at the range (in the file, or else in the
   * expression) replaced by the given text, parsed again.
   */
  @Nullable
  protected static PsiElement insertIntoBinaryExpression(@NotNull BinaryExpression expression, @NotNull TextRange range, @NotNull String text) {
    return parseExpression(expression, replaceRange(expression, range, text));
  }

  /**
   * The double-quoted string with the part at the range replaced by "{$name}".
   */
  @Nullable
  protected static PsiElement insertIntoStringByEmbeding(@NotNull StringLiteralExpression literal, @NotNull TextRange range, @NotNull String text) {
    return parseExpression(literal, replaceRange(literal, range, "{" + text + "}"));
  }

  /**
   * The string split around the part at the range and concatenated with the given expression:
   * "ab" + "cd" + "ef" becomes "ab" . $x . "ef".
   */
  @Nullable
  protected static PsiElement insertIntoStringByConcatenation(@NotNull StringLiteralExpression literal, @NotNull TextRange range, @NotNull String text) {
    String whole = literal.getText();
    TextRange inElement = toElementRange(literal, range);
    if (inElement == null || whole.isEmpty()) return null;
    char quote = whole.charAt(0);
    String before = whole.substring(0, inElement.getStartOffset());
    String after = whole.substring(inElement.getEndOffset());
    StringBuilder result = new StringBuilder();
    if (before.length() > 1) result.append(before).append(quote).append(" . ");
    result.append(text);
    if (after.length() > 1) result.append(" . ").append(quote).append(after);
    return parseExpression(literal, result.toString());
  }

  /**
   * The heredoc with the part at the range replaced by "{$name}".
   */
  @Nullable
  protected static PsiElement insertIntoHeredoc(@NotNull StringLiteralExpression literal, @NotNull TextRange range, @NotNull String text) {
    return insertIntoStringByEmbeding(literal, range, text);
  }

  @Nullable
  private static TextRange toElementRange(@NotNull PsiElement element, @NotNull TextRange range) {
    TextRange elementRange = element.getTextRange();
    TextRange inElement = elementRange.contains(range) ? range.shiftRight(-elementRange.getStartOffset()) : range;
    return inElement.getEndOffset() <= element.getTextLength() ? inElement : null;
  }

  @Nullable
  private static String replaceRange(@NotNull PsiElement element, @NotNull TextRange range, @NotNull String text) {
    TextRange inElement = toElementRange(element, range);
    return inElement == null ? null : inElement.replace(element.getText(), text);
  }

  @Nullable
  private static PsiElement parseExpression(@NotNull PsiElement context, @Nullable String text) {
    if (text == null) return null;
    return com.jetbrains.php.lang.psi.PhpPsiElementFactory.createPhpPsiFromText(context.getProject(), PhpExpression.class, "<?php\n" + text + ";");
  }

  /**
   * The element's text shortened for a chooser.
   */
  @NotNull
  public static String getTrimmedText(@NotNull PsiElement element) {
    return PhpTrimRendererVisitor.getTrimmedText(element, 50, 10);
  }

  /**
   * $this as the object of a member access ($this->x, $this->f()) stands for the class, not for a
   * value to introduce.
   */
  public static boolean isThisReferenceInMemberContext(@Nullable PsiElement expression, @Nullable PsiElement parent) {
    return expression instanceof Variable && PhpLangUtil.isThisReference(expression) &&
           parent instanceof MemberReference && ((MemberReference)parent).getClassReference() == expression;
  }

  /**
   * Collects the elements in a scope that are equivalent to a sample, not entering elements for
   * which processContext says no.
   */
  protected static class OccurrencesCollector {
    private final PsiElement myScope;
    private final PsiElement mySample;
    private final boolean myIsPhysical;
    private final PsiElement mySampleContext;
    private final TextRange myElementRange;

    public OccurrencesCollector(@NotNull PsiElement scope, @NotNull PsiElement sample, boolean isPhysical,
                                @NotNull PsiElement sampleContext, @NotNull TextRange elementRange) {
      myScope = scope;
      mySample = sample;
      myIsPhysical = isPhysical;
      mySampleContext = sampleContext;
      myElementRange = elementRange;
    }

    protected boolean processContext(PsiElement element) {
      return true;
    }

    @NotNull
    public Collection<PsiElement> getOccurrences() {
      List<PsiElement> result = new ArrayList<>();
      collect(myScope, result);
      return result;
    }

    private void collect(@NotNull PsiElement element, @NotNull List<PsiElement> result) {
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        // a variable written there (an assignment's target) is no occurrence of its value
        if (child != mySample && child.getClass() == mySample.getClass() && child.getTextLength() == mySample.getTextLength() &&
            !(child instanceof RWAccess && ((RWAccess)child).isWriteAccess()) && PhpCodeEditUtil.isEquivalent(mySample, child)) {
          result.add(child);
          continue;
        }
        if (child == mySample || processContext(child)) collect(child, result);
      }
    }
  }

  /**
   * What an introduce did: the new declaration, the statement that initializes it (for fields),
   * and what replaced the original expression.
   */
  public static class PhpIntroduceResult {
    private final PhpIntroduceContext myContext;
    private final PsiElement myIntroducedElement;
    private final PsiElement myInitStatement;
    private final PsiElement myExpressionForOriginalElement;

    public PhpIntroduceResult(@NotNull PhpIntroduceContext context, @Nullable PsiElement introducedElement,
                              @Nullable PsiElement initStatement, @Nullable PsiElement expressionForOriginalElement) {
      myContext = context;
      myIntroducedElement = introducedElement;
      myInitStatement = initStatement;
      myExpressionForOriginalElement = expressionForOriginalElement;
    }

    public @NotNull PhpIntroduceContext getContext() {
      return myContext;
    }

    public @Nullable PsiElement getIntroducedElement() {
      return myIntroducedElement;
    }

    public @Nullable PsiElement getInitStatement() {
      return myInitStatement;
    }

    public @Nullable PsiElement getExpressionForOriginalElement() {
      return myExpressionForOriginalElement;
    }
  }

  /**
   * Stops an introduce with a message for the user.
   */
  public static class RefactoringErrorException extends Exception {
    public RefactoringErrorException(@NotNull String message) {
      super(message);
    }
  }
}
