/*
 * Offers, on a PHP class constructor's header or parameter list, to create and assign properties
 * for constructor parameters not yet stored in a field. isAvailable checks the file type and the
 * caret position via isInvokedOnConstructor. It then requires the constructor to have a body and
 * getUnsavedParameters to find at least one parameter never assigned to a field reference. invoke
 * recomputes that set and drops unnamed and promoted parameters. It lets the user pick among
 * several in a dialog, then passes the chosen ones to PhpRefactoringUtil in a write action, using
 * the configured default property visibility.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.ide.util.MemberChooser;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.actions.PhpNamedElementNode;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpInitializeFieldsIntention extends PsiElementBaseIntentionAction {
  @Override
  @NotNull
  public String getText() {
    return PhpBundle.message("intention.family.name.initialize.properties");
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return PhpBundle.message("intention.family.name.initialize.properties");
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // The class is looked up separately from the constructor; if there is no class or no unsaved
    // parameter, nothing is changed.
    final PhpClass clazz = PhpPsiUtil.getParentByCondition(element, true, PhpClass.INSTANCEOF);
    final Collection<Parameter> parameters = getUnsavedParameters(element);
    if (clazz == null || parameters.isEmpty()) return;
    final Collection<PhpNamedElementNode> nodes = new ArrayList<>();
    // Parameters with empty names are also skipped, since this node list feeds both the chooser
    // and the final parameter list.
    for (Parameter parameter : parameters) {
      // constructor promotion compat: skip parameters already promoted
      if (StringUtil.isNotEmpty(parameter.getName()) && !parameter.isPromotedField()) {
        nodes.add(new PhpNamedElementNode(parameter));
      }
    }
    Collection<PhpNamedElementNode> chosenElements = nodes;
    // The dialog appears only when more than one parameter is unsaved, counted before the
    // filtering above; in a headless environment every remaining node counts as chosen.
    if (!ApplicationManager.getApplication().isHeadlessEnvironment() && parameters.size() > 1) {
      final MemberChooser<PhpNamedElementNode> chooser = new MemberChooser<PhpNamedElementNode>(nodes.toArray(new PhpNamedElementNode[0]), false, true, project) {
        {
          setTitle(PhpBundle.message("dialog.title.select.properties.to.initialize"));
          setCopyJavadocVisible(false);
        }

        @Override
        protected void fillToolbarActions(DefaultActionGroup toolbarGroup) {
          super.fillToolbarActions(toolbarGroup);
          setShowClasses(true);
          // Class grouping is switched on and its toolbar toggle removed; the toggle reference is
          // the one stored by the getShowContainersAction override below.
          toolbarGroup.remove(myShowContainersAction);
        }

        @Override
        protected ShowContainersAction getShowContainersAction() {
          myShowContainersAction = super.getShowContainersAction();
          return myShowContainersAction;
        }

        private ShowContainersAction myShowContainersAction;

        @Override
        public void dispose() {
          super.dispose();
          // Clearing the field after disposal drops the dialog's hold on the toolbar action.
          myShowContainersAction = null;
        }
      };

      chooser.show();
      // Cancelling or closing the dialog aborts without touching the file.
      if (chooser.getExitCode() != DialogWrapper.OK_EXIT_CODE) return;

      final Collection<PhpNamedElementNode> selectedElements = chooser.getSelectedElements();
      // A null selection is treated as an empty choice.
      chosenElements = selectedElements != null ? selectedElements : Collections.emptyList();
    }
    final List<Parameter> params = new ArrayList<>();
    for (PhpNamedElementNode node : chosenElements) {
      final PsiElement psi = node.getPsiElement();
      // Every node was built from a Parameter, so this check only narrows the type.
      if (psi instanceof Parameter) params.add((Parameter)psi);
    }
    final PsiFile phpFile = clazz.getContainingFile();
    // Stops if the file cannot be made writable.
    if (!FileModificationService.getInstance().prepareFileForWrite(phpFile)) return;

    // Visibility of the created properties comes from this file's PHP code style settings.
    final PhpCodeStyleSettings settings = CodeStyle.getCustomSettings(phpFile, PhpCodeStyleSettings.class);
    final PhpModifier.Access visibility = settings.FIELDS_DEFAULT_VISIBILITY;
    // The write action is opened here because startInWriteAction returns false, which lets the
    // modal chooser run first.
    ApplicationManager.getApplication().runWriteAction(() -> PhpRefactoringUtil.initializeFieldsByParameters(clazz, params, visibility));
  }

  @Nullable
  private static Method getConstructor(@NotNull PsiElement element) {
    final PhpClass clazz = PhpPsiUtil.getParentByCondition(element, true, PhpClass.INSTANCEOF);
    return clazz == null ? null : clazz.getConstructor();
  }

  @NotNull
  private static Collection<Parameter> getUnsavedParameters(@NotNull PsiElement element) {
    final Method constructor = getConstructor(element);
    final Parameter[] parameters = constructor == null ? null : constructor.getParameters();
    if (constructor == null || parameters.length == 0) return Collections.emptyList();
    final Set<CharSequence> savedParameters = new THashSet<>();

    constructor.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        // Assignments are not descended into, so in $this->a = $this->b = $c the outer value is an
        // assignment rather than a variable, the inner one is never visited, and $c stays unsaved.
        if (element instanceof AssignmentExpression) {
          visitPhpAssignmentExpression((AssignmentExpression)element);
        }
        else {
          super.visitElement(element);
        }
      }

      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        final PhpPsiElement value = assignmentExpression.getValue();
        if (value instanceof Variable && assignmentExpression.getVariable() instanceof FieldReference) {
          savedParameters.add(((Variable)value).getNameCS());
        }
      }
    });

    final Collection<Parameter> unsavedParameters = new ArrayList<>();
    for (Parameter parameter : parameters) {
      if (!savedParameters.contains(parameter.getNameCS())) unsavedParameters.add(parameter);
    }
    return unsavedParameters;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    final PsiFile file = element.getContainingFile();
    if (!(file instanceof PhpFile)) return false;
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) return false;
    if (!isInvokedOnConstructor(element)) return false;
    // constructor promotion compat
    final Parameter parameter = PhpPsiUtil.getParentByCondition(element, Parameter.INSTANCEOF);
    // Inside a promoted parameter the intention is hidden even if other parameters are still
    // unsaved.
    if (parameter != null && parameter.isPromotedField()) return false;

    final Method method = PhpPsiUtil.getParentByCondition(element, true, Method.INSTANCEOF);
    // A constructor without a body, such as an abstract declaration, gives the assignments nowhere
    // to go.
    final PsiElement body = PhpPsiUtil.getChildByCondition(method, GroupStatement.INSTANCEOF);
    if (body == null) return false;
    final Collection<Parameter> parameters = getUnsavedParameters(element);
    return !parameters.isEmpty();
  }

  /**
   * True when the element lies inside a constructor's parameter list, or sits directly under the
   * constructor on its name, the function keyword, either parenthesis, or whitespace immediately
   * followed by the closing parenthesis.
   */
  private static boolean isInvokedOnConstructor(@NotNull PsiElement element) {
    final PsiElement parameters = PhpPsiUtil.getParentByCondition(element, false, ParameterList.INSTANCEOF);
    if (parameters != null) {
      return PhpRefactoringUtil.isElementConstructor(parameters.getParent());
    }
    final PsiElement parent = element.getParent();
    if (PhpRefactoringUtil.isElementConstructor(parent)) {
      return ((Function)parent).getNameIdentifier() == element ||
             PhpPsiUtil.isOfType(element, PhpTokenTypes.kwFUNCTION) ||
             PhpPsiUtil.isOfType(element, PhpTokenTypes.chLPAREN) ||
             PhpPsiUtil.isOfType(element, PhpTokenTypes.chRPAREN) ||
             PhpPsiUtil.isOfType(element, TokenSet.WHITE_SPACE) && PhpPsiUtil.isOfType(element.getNextSibling(), PhpTokenTypes.chRPAREN);
    }
    return false;
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }
}
