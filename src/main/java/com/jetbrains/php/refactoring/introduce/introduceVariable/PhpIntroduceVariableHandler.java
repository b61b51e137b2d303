/*
 * Implements PHP's "introduce variable" refactoring on top of a generic introduce handler. It
 * narrows which expressions, scopes and contexts qualify and collects matching occurrences.
 * doRefactoring builds an assignment "$name=expr;". If the selected expression sits directly in a
 * block, that node is swapped for the assignment. Otherwise the selection, or a sub-range of a
 * binary expression or string, is replaced by the variable, the assignment goes before an anchor
 * statement, and the chosen occurrences are replaced. A short arrow function may first become a
 * closure, after which the context is recomputed inside the closure body.
 */
package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pass;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.intentions.PhpConvertShortArrowFunctionToClosureIntention;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Include;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodHandler;
import com.jetbrains.php.refactoring.introduce.PhpBaseInplaceIntroducer;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Functionality for introducing (extracting) new variable
 */
public class PhpIntroduceVariableHandler extends PhpIntroduceBaseHandler<PhpIntroduceVariableSettings, PhpIntroduceVariablePresenter> {
  protected static final Logger LOG = Logger.getInstance(PhpIntroduceVariableHandler.class);

  @Override
  @Nls
  public String getRefactoringName() {
    return PhpBundle.message("refactoring.extract.variable.name");
  }

  @Override
  protected String getFeatureId() {
    return "refactoring.introduceVariable";
  }

  @NotNull
  public static Statement getVariableDeclaration(PhpIntroduceContext introduceContext, PhpIntroduceVariableSettings settings, String elementDeclarationText) {
    // The text has no spaces around "=". For name "total" and declaration text "$a + $b" it is
    // "$total=$a + $b;\n". The assertion requires the factory to parse it into a Statement.
    final String assignText = "$" + settings.getName() + '=' + elementDeclarationText + ';' + "\n";
    final Statement statement = PhpPsiElementFactory.createStatement(introduceContext.getProject(), assignText);
    assert statement != null;
    return statement;
  }

  /**
   * Creates variable that replaces occurrences passed through the {@param introduceContext}
   *
   * @param introduceContext holds occurrences to be replaced with new variable
   */
  @NotNull
  private static PsiElement getNewExpressionForOccurrences(PhpIntroduceContext introduceContext, PhpIntroduceVariableSettings settings) {
    // Each call creates a new Variable element; the context only supplies the project.
    Variable var = PhpPsiElementFactory.createVariable(introduceContext.getProject(), settings.getName(), true);
    assert var != null;
    return var;
  }

  /**
   * Returns replacement for the physical element of {@param introduceContext}: either new variable or the physical element
   * with {@link PhpIntroduceContext#getLogicalElementRange()} replaced by new variable.
   *
   * @param introduceContext holds navigation information about target element to be introduced
   */
  @NotNull
  public static PsiElement getNewExpressionForOriginalElement(PhpIntroduceContext introduceContext, PhpIntroduceVariableSettings settings) {
    // A whole-element selection or a new-expression is replaced outright by the variable.
    // Otherwise the selection is a logical range inside a larger physical element, and only that
    // range is rewritten below.
    if (introduceContext.isPhysical() || introduceContext.getPhysicalElement() instanceof NewExpression) {
      return getNewExpressionForOccurrences(introduceContext, settings);
    }

    PsiElement element;
    if (introduceContext.getPhysicalElement() instanceof BinaryExpression) {
      // Only the logical range inside the binary expression is replaced by the "$name" text; the
      // rest of the expression stays.
      element = insertIntoBinaryExpression((BinaryExpression)introduceContext.getPhysicalElement(), introduceContext.getLogicalElementRange(), "$" + settings.getName());
      assert element != null;
    }
    else if (PhpPsiUtil.isOfType(introduceContext.getPhysicalElement(), PhpElementTypes.STRING)) {
      // For ordinary strings the embed setting chooses which helper rewrites the selected range:
      // one that embeds the variable, or one that concatenates around it.
      if (settings.isEmbedVariable()) {
        element = insertIntoStringByEmbeding((StringLiteralExpression)introduceContext.getPhysicalElement(), introduceContext.getLogicalElementRange(), "$" + settings.getName());
        assert element != null;
      }
      else {
        element = insertIntoStringByConcatenation((StringLiteralExpression)introduceContext.getPhysicalElement(), introduceContext.getLogicalElementRange(), "$" + settings.getName());
        assert element != null;
      }
    }
    else if (PhpPsiUtil.isOfType(introduceContext.getPhysicalElement(), PhpElementTypes.HEREDOC)) {
      // Heredocs always go through their own helper; the embed setting is not consulted.
      element = insertIntoHeredoc((StringLiteralExpression)introduceContext.getPhysicalElement(), introduceContext.getLogicalElementRange(), "$" + settings.getName());
      assert element != null;
    }
    else {
      // Only binary expressions, strings and heredocs are expected as non-physical elements; any
      // other type fails the assertion.
      assert false;
      return null;
    }
    return element;
  }

  /**
   * Returns statement which is logical direct parent of given {@param element}
   * In other words there is no one strategy should be applied to move out of this statement
   *
   * @param element PSI element to search for closest parent statement
   */
  @Nullable
  private static Statement getParentStatement(@NotNull PsiElement element) {
    // The walk starts at the element itself. ElseIf and Include are passed over, so the search
    // continues to the statement enclosing them. It returns null if no statement is found up to
    // the root.
    for (PsiElement curElement = element; curElement != null; curElement = curElement.getParent()) {
      if (curElement instanceof Statement && !(curElement instanceof ElseIf) && !(curElement instanceof Include)) {
        return (Statement)curElement;
      }
    }
    return null;
  }

  /**
   * Checks if occurrence that is being introduced should be deleted. This can happen in very specific case,
   * when occurrence is already direct child of GroupStatement. In such case value of the occurrence can be just reassigned
   * and doesn't need to be deleted.
   *
   * @param introduceContext holds context information about occurrence being introduced
   */
  @Nullable
  private static PsiElement isDeleteSelf(@NotNull PhpIntroduceContext introduceContext, PhpIntroduceVariableSettings settings) {
    // This applies only when the whole element is selected and no other occurrence is replaced. If
    // the expression is a direct child of a group statement, or of a plain statement that is
    // itself in one, that node is returned. doRefactoring then replaces it with the assignment, so
    // "foo();" in a body becomes "$name=foo();".
    if (introduceContext.isPhysical() && settings.getReplaceChoice() == OccurrencesChooser.ReplaceChoice.NO) {
      final PsiElement anchor = introduceContext.getPhysicalElement();
      final PsiElement parent = anchor.getParent();
      final IElementType parentNodeType = PsiUtilCore.getElementType(parent);
      final IElementType grandParentNodeType = parent == null ? null : PsiUtilCore.getElementType(parent.getParent());
      if (PhpElementTypes.ANY_GROUP_STATEMENT.contains(parentNodeType)) {
        return anchor;
      }
      else if (PhpElementTypes.STATEMENT == parentNodeType && PhpElementTypes.ANY_GROUP_STATEMENT.contains(grandParentNodeType)) {
        return parent;
      }
    }

    return null;
  }

  @NotNull
  @Override
  protected List<PsiElement> collectIntroducibleElements(PhpIntroduceContext context) {
    // If the caret is inside the right-hand side of an assignment and an extractable expression is
    // found there, it becomes the only candidate. The base collection is then skipped.
    final int offset = context.getEditor().getCaretModel().getOffset();
    final PhpExpression expression = PhpExtractMethodHandler.getExtractableExpressionFromAssignmentRHS(offset, context.getPhysicalElement());
    if (expression != null) {
      return Collections.singletonList(expression);
    }

    return super.collectIntroducibleElements(context);
  }

  /**
   * Replaces occurrences or only given introduce element with defined replacement
   *
   * @param introduceContext         holds navigation information about target element to be introduced
   * @param settings                 holds primary settings for target introduce refactoring
   * @param expressionForOriginalElement replacement for original element
   */
  public static void replaceOccurrences(PhpIntroduceContext introduceContext, PhpIntroduceVariableSettings settings,
                                        PsiElement expressionForOriginalElement) {
    // With NO, only the selected element is replaced, which doRefactoring does through
    // replaceAnchor.
    if (settings.getReplaceChoice() == OccurrencesChooser.ReplaceChoice.NO) {
      return;
    }

    PsiElement expressionForOccurrences;
    // For a physical context the already inserted variable serves as the template for every
    // occurrence. A logical context's replacement is a rewritten string or binary expression, so
    // occurrences get a plain new variable instead.
    if (introduceContext.isPhysical()) {
      expressionForOccurrences = expressionForOriginalElement;
    }
    else {
      expressionForOccurrences = getNewExpressionForOccurrences(introduceContext, settings);
    }

    for (PsiElement occurrence : introduceContext.getOccurrences(settings.getReplaceChoice())) {
      occurrence.replace(expressionForOccurrences);
    }
  }

  @Override
  @Nullable
  protected PsiElement findScope(@NotNull PsiElement element) {
    // The nearest enclosing class, file, function, method or namespace is found. A class hit (code
    // directly in a class body) yields null, which isSupportedScope rejects.
    final PsiNamedElement scope =
      PsiTreeUtil.getParentOfType(element, PhpClass.class, PhpFile.class, Function.class, Method.class, PhpNamespace.class);
    return scope instanceof PhpClass ? null : scope;
  }

  @Override
  protected boolean isSupportedExpression(@NotNull PsiElement expression) {
    // Hash array element nodes are never offered as expressions to extract.
    return !PhpPsiUtil.isOfType(expression, PhpElementTypes.HASH_ARRAY_ELEMENT);
  }

  @Override
  protected boolean isSupportedScope(@Nullable PsiElement scope, @NotNull PsiElement expression) {
    // Null arises when no enclosing scope exists or findScope hit a class.
    return scope != null;
  }

  @Override
  protected boolean isSupportedContext(@NotNull PsiElement context,
                                       @NotNull PsiElement logicalExpression,
                                       @NotNull PsiElement physicalExpression) {
    // Parameter contexts are refused. Constants are accepted only when they are a PhpDefine. For
    // any other context, an expression anywhere inside an attribute is refused.
    if (context instanceof Parameter) {
      return false;
    }
    if (context instanceof Constant) {
      return context instanceof PhpDefine;
    }

    final PsiElement attr = PhpPsiUtil.getParentByCondition(physicalExpression, PhpAttribute.class::isInstance);

    return attr == null;
  }

  @Override
  protected Collection<PsiElement> getOccurrences(@NotNull final PsiElement scope,
                                                  @NotNull final PsiElement sample,
                                                  final boolean isPhysical,
                                                  @NotNull final PsiElement sampleContext,
                                                  @NotNull final TextRange elementRange,
                                                  @NotNull final PhpIntroduceContext introduceContext) {
    // processContext returns false for classes, functions and fields, so the collector does not
    // process those elements as contexts.
    final OccurrencesCollector collector = new OccurrencesCollector(scope, sample, isPhysical, sampleContext, elementRange) {
      @Override
      protected boolean processContext(final PsiElement element) {
        return !(element instanceof PhpClass) && !(element instanceof Function) && !(element instanceof Field);
      }
    };

    return collector.getOccurrences();
  }

  @NotNull
  @Override
  protected PhpIntroduceVariablePresenter getPresenter(PhpIntroduceContext introduceContext) {
    // The presenter pairs a new dialog for the project with this handler and the context.
    return new PhpIntroduceVariablePresenter(new PhpIntroduceVariableDialog(introduceContext.getProject()), this, introduceContext);
  }

  @Nullable
  public static PsiElement findAnchor(PhpIntroduceContext introduceContext, OccurrencesChooser.BaseReplaceChoice replaceChoice) {
    Statement parentStatement;
    if (replaceChoice != OccurrencesChooser.ReplaceChoice.NO) {
      // When occurrences are replaced, the assignment must precede all of them and the selected
      // element. The nearest common parent of that array is taken and then climbed to a statement.
      final PsiElement[] expressionOccurrences = ArrayUtil.append(PsiUtilCore.toPsiElementArray(introduceContext.getOccurrences(replaceChoice)),
                                                                  introduceContext.getPhysicalElement());
      parentStatement = getParentStatement(Objects.requireNonNull(PsiTreeUtil.findCommonParent(expressionOccurrences)));
    }
    else {
      parentStatement = getParentStatement(introduceContext.getPhysicalElement());
    }
    
    PhpPsiElement anchor;
    // Inside a block, the children are scanned in order and the first one containing any
    // occurrence or the selected element becomes the anchor. For statements s1, s2, s3 with
    // occurrences in s2 and s3, the anchor is s2. If no child matches, or no parent statement was
    // found, the result is null.
    if (parentStatement instanceof GroupStatement) {
      final List<PsiElement> occurrences = new ArrayList<>(introduceContext.getOccurrences(replaceChoice));
      occurrences.add(introduceContext.getPhysicalElement());
      anchor = parentStatement.getFirstPsiChild();
      statement:
      while (anchor != null) {
        for (PsiElement expr : occurrences) {
          // strict=false means a child that is itself an occurrence also counts as containing it.
          if (PsiTreeUtil.isAncestor(anchor, expr, false)) break statement;
        }
        anchor = anchor.getNextPsiSibling();
      }
    }
    else {
      anchor = parentStatement;
    }
    return anchor;
  }

  @Override
  protected void chooseTargetBlockAndPerformIntroduce(PhpIntroduceContext introduceContext,
                                                      Consumer<PhpIntroduceContext> performIntroduceCallback) {
    // The refactoring context is a Function only when the selection lies in one. Only short arrow
    // functions whose selected expression can have side effects get the choice below.
    Function function = ObjectUtils.tryCast(introduceContext.getContext(), Function.class);
    // Do not transform short-arrow function if there is no side effects,
    // because short-arrow function can be inlined safely
    if (function != null && FunctionImpl.isShortArrowFunction(function) &&
        PhpSideEffectDetector.canContainSideEffect(introduceContext.getPhysicalElement())) {
      // The anchor is computed for the selected element alone; bodyExpression is the arrow
      // function's expression body.
      PsiElement anchor = findAnchor(introduceContext, OccurrencesChooser.ReplaceChoice.NO);
      PhpExpression bodyExpression = PhpPsiUtil.getChildByCondition(function, PhpExpression.INSTANCEOF);
      // No popup is shown in unit-test mode or when no anchor exists; the arrow function is always
      // converted to a closure.
      if ((anchor == null) || ApplicationManager.getApplication().isUnitTestMode()) {
        // Fallback to closure
        introduceContext.setTransformArrowFunction(true);
      } else {
        // There are two targets. The arrow body means converting to a closure; the anchor's parent
        // means declaring the variable in the enclosing block.
        List<PsiElement> targets = Arrays.asList(bodyExpression, anchor.getParent());
        IntroduceTargetChooser.showChooser(introduceContext.getEditor(), targets, new Pass<>() {
          @Override
          public void pass(PsiElement element) {
            introduceContext.setTransformArrowFunction(element == bodyExpression);
            // The introduce callback runs only once the user picks a target. The return below
            // keeps the base chooser from also running.
            performIntroduceCallback.accept(introduceContext);
          }
        }, element -> element == bodyExpression ? PhpBundle.message("popup.select.target.code.block.closure")
                                                : PhpBundle.message("popup.select.target.code.block.containing.block"),
          PhpBundle.message("popup.title.select.target.code.block"));
        return;
      }
    }
    // All other cases use the base handler's target selection.
    super.chooseTargetBlockAndPerformIntroduce(introduceContext, performIntroduceCallback);
  }

  /**
   * Do introduce refactoring based on given settings
   *
   * @param introduceContext         holds navigation information about target element to be introduced
   * @param settings                 holds primary settings for target introduce refactoring
   * @return result object or null
   */
  @Nullable
  @Override
  public PhpIntroduceResult doRefactoring(@NotNull PhpIntroduceContext introduceContext, @NotNull PhpIntroduceVariableSettings settings) {
    super.doRefactoring(introduceContext, settings);
    Function function = ObjectUtils.tryCast(introduceContext.getContext(), Function.class);
    if (function != null && introduceContext.isTransformArrowFunction()) {
      // The conversion rebuilds the PSI, so the context is replaced with one that points into the
      // new closure body. Later steps must use the updated context.
      introduceContext = replaceShortArrowFunctionWithClosure(introduceContext, function);
    }
    // This is computed after any closure conversion, since it inspects the physical element's
    // parents.
    PsiElement deleteSelf = isDeleteSelf(introduceContext, settings);

    Statement assignStatement = getVariableDeclaration(introduceContext, settings, introduceContext.getElementDeclarationText());

    if (deleteSelf != null) {
      // The whole statement or expression node is swapped for the assignment, and no other
      // occurrence is touched.
      return new PhpIntroduceResult(introduceContext, deleteSelf.replace(assignStatement), null, null);
    }
    else {
      // The anchor is found before any replacement, while occurrences and the selected element are
      // still in the tree. The assignment is inserted before the element returned by
      // replaceAnchor, and only then are the occurrences replaced.
      PsiElement replacement = getNewExpressionForOriginalElement(introduceContext, settings);
      PsiElement anchor = findAnchor(introduceContext, settings.getReplaceChoice());
      if (anchor != null) {
        PsiElement element = replaceAnchor(introduceContext, replacement, anchor);
        Statement statement = PhpCodeEditUtil.putStatementBefore(element, assignStatement);

        replaceOccurrences(introduceContext, settings, replacement);

        return new PhpIntroduceResult(introduceContext, statement, null, null);
      }
    }

    // This is reached only when findAnchor returned null.
    showErrorHint(introduceContext.getProject(), introduceContext.getEditor(),
                  PhpBundle.message("refactoring.common.not.supported.expression.in.scope", getRefactoringName()));

    return null;
  }

  @NotNull
  private PhpIntroduceContext replaceShortArrowFunctionWithClosure(@NotNull PhpIntroduceContext introduceContext,
                                                                   @NotNull Function function) {
    final PsiElement physicalElement = introduceContext.getPhysicalElement();
    // The converted closure is expected to contain a group statement body, as the assertion
    // requires.
    final PsiElement closure = PhpConvertShortArrowFunctionToClosureIntention.convertArrowFunctionToClosure(introduceContext.getProject(), function);
    final GroupStatement body = PhpPsiUtil.getChildByCondition(closure, GroupStatement.INSTANCEOF);
    assert body != null;

    // A single return statement is searched for a descendant of the old element's class with
    // identical text. For fn($x) => $x * 2 with "$x * 2" selected, the matching binary expression
    // inside "return $x * 2;" is found. Any other body shape keeps the old context.
    final PsiElement returnStatement = body.getOnlyStatement();
    if (returnStatement instanceof PhpReturn) {
      final PsiElement physicalOccurrence = ContainerUtil.find(
        PsiTreeUtil.findChildrenOfAnyType(returnStatement, physicalElement.getClass()),
        e -> e.getText().equals(physicalElement.getText()));
      try {
        // Rebuilding the context from the editor and the matching element can throw
        // RefactoringErrorException, which fails the assertion with its message.
        final PhpIntroduceContext updatedContext = getIntroduceContext(introduceContext.getEditor(), physicalOccurrence);
        assert updatedContext != null;
        return updatedContext;
      }
      catch (RefactoringErrorException e) {
        assert false : "Failed to update introduce context after short-arrow function -> closure conversion";
      }
    }

    return introduceContext;
  }

  /**
   * Replaces anchor element returned from {@link #findAnchor(PhpIntroduceContext, OccurrencesChooser.BaseReplaceChoice)}
   * with {@code replacement}. If {@code anchor} element is also {@link PhpIntroduceContext#getPhysicalElement() target element},
   * then element returned from {@code anchor.replace} will be returned.
   *
   * @param introduceContext         holds navigation information about target element to be introduced
   * @param replacement              new element to be replaced with {@code anchor}
   * @param anchor                   element to be replaced with {@code replacement}
   * @return element that has been actually inserted in editor
   */
  @Nullable
  public static PsiElement replaceAnchor(PhpIntroduceContext introduceContext, PsiElement replacement, @Nullable PsiElement anchor) {
    if (anchor == null) {
      return null;
    }

    final PsiElement physicalElement = introduceContext.getPhysicalElement();
    // When the anchor is the selected element itself, the original leaves the tree, so the element
    // returned by replace becomes the anchor. Otherwise the anchor is an enclosing statement,
    // which stays in place when its descendant is replaced.
    if (anchor == physicalElement) {
      anchor = physicalElement.replace(replacement);
    }
    else {
      physicalElement.replace(replacement);
    }
    return anchor;
  }

  @Override
  protected boolean canPerformInplaceIntroduce(@NotNull PhpIntroduceContext context) {
    // In-place mode is used only when embedding is not allowed, matching the in-place settings,
    // which never embed.
    return !PhpRefactoringUtil.isEmbedVariableAllowed(context);
  }

  @NotNull
  @Override
  protected PhpBaseInplaceIntroducer<? extends PhpNamedElement, PhpIntroduceVariableSettings> getInplaceIntroducer(
    @NotNull PhpIntroduceContext context, @NotNull PhpIntroduceVariableSettings settings) {
    return new PhpVariableInplaceIntroducer(this, context, settings);
  }

  @NotNull
  @Override
  protected PhpIntroduceVariableSettings getInplaceIntroduceSettings(@NotNull PhpIntroduceContext introduceContext,
                                                                     OccurrencesChooser.BaseReplaceChoice choice) {
    // In-place settings carry the chosen replace mode and never embed the variable into a string.
    return new PhpIntroduceVariableSettings() {
      @Override
      public OccurrencesChooser.BaseReplaceChoice getReplaceChoice() {
        return choice;
      }

      @Override
      public boolean isEmbedVariable() {
        return false;
      }

      @Override
      public String getName() {
        // Names are recomputed on each call, with existing declarations passed as occupied names.
        // The first suggestion is used, falling back to "x" when the provider returns none.
        String[] names = new PhpIntroduceVariableNameSuggestionProvider(introduceContext, getOccupiedElements(introduceContext)).getSuggestedNames();
        return names.length > 0 ? names[0] : "x";
      }
    };
  }

  @NotNull
  public static Set<? extends PhpNamedElement> getOccupiedElements(@NotNull PhpIntroduceContext context) {
    // Declarations are collected from the selected element and serve as the occupied names for
    // name suggestion.
    return VariableImpl.collectDeclarations(context.getPhysicalElement(), true, null);
  }
}
