/*
 * Renames a PHP variable in place in the editor, optionally limiting the edited occurrences to the
 * innermost foreach, catch or for construct that defines it. Each constructor collects the names
 * of declarations reachable from the renamed element, and performRefactoring checks the typed name
 * against that set, showing an error hint on a clash before it proceeds anyway. Outside test mode,
 * when the closest defining scope holds some but not all references, a popup asks for closest
 * scope or all values and highlights the candidates while an item is selected, and the template
 * starts only after a choice is made. The remaining overrides narrow each edited range to the
 * identifier and give parameters and goto labels their file or function scope.
 */
package com.jetbrains.php.refactoring.rename.inplace;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.impl.StartMarkAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.markup.HighlighterLayer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.inplace.VariableInplaceRenamer;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import gnu.trove.THashSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpVariableInplaceRenamer extends VariableInplaceRenamer {
  /**
   * Popup labels; the callbacks tell the two choices apart with equals on CLOSEST_SCOPE, so the
   * two messages must differ.
   */
  @Nls private static final String CLOSEST_SCOPE = PhpBundle.message("closest.scope");
  @Nls private static final String VALUES = PhpBundle.message("all.values");

  /**
   * Filled once at construction by collectVariables and read by performRefactoring.
   */
  private Set<CharSequence> myUsedVariableNames;

  public PhpVariableInplaceRenamer(PsiNamedElement rename, Editor editor) {
    super(rename, editor);
    collectVariables(rename);
  }

  public PhpVariableInplaceRenamer(PsiNamedElement elementToRename, Editor editor, Project project, final String initialName, final String oldName) {
    super(elementToRename, editor, project, initialName, oldName);
    collectVariables(elementToRename);
  }

  /**
   * Returns true without starting a template when the scope popup is shown, because the popup's
   * chosen-item callback starts it later.
   */
  @Override
  protected boolean buildTemplateAndStart(Collection<PsiReference> refs,
                                          Collection<Pair<PsiElement, TextRange>> stringUsages,
                                          PsiElement scope,
                                          PsiFile containingFile) {
    PsiReference referenceAtCaret = PhpRefactoringUtil.getReferenceAtCaret(scope, myEditor);
    if (referenceAtCaret != null) {
      PsiElement element = referenceAtCaret.getElement();
      PhpRefactoringUtil.adjustCaretOffsetToIdentifierRange(myEditor, element, referenceAtCaret.getRangeInElement());

      if (!ApplicationManager.getApplication().isUnitTestMode()) {
        // The popup is offered only when StartMarkAction.canStart returns null and the caret is on
        // a Variable.
        if (StartMarkAction.canStart(myEditor) == null && element instanceof Variable) {
          Collection<PsiReference> refsInClosestScope = filterRefsInNearestScope((Variable)element, refs);

          // Example: 5 references with 2 in the closest scope shows the popup; 5 of 5 or 0 of 5
          // leaves nothing to choose, so all references are used.
          if (!refsInClosestScope.isEmpty() && refsInClosestScope.size() != refs.size()) {
            chooseScope(refs, stringUsages, scope, containingFile, refsInClosestScope);
            return true;
          }
        }
      }
      else { // test mode
        // Tests have no popup, so this setting stands in for the choice.
        if (PhpRefactoringSettings.getInstance().RENAME_SEARCH_VARIABLE_IN_CLOSEST_SCOPE) {
          Collection<PsiReference> refsInClosestScope = filterRefsInNearestScope((Variable)element, refs);
          return super.buildTemplateAndStart(refsInClosestScope, stringUsages, scope, containingFile);
        }
      }
    }

    return super.buildTemplateAndStart(refs, stringUsages, scope, containingFile);
  }

  private void chooseScope(Collection<PsiReference> refs,
                           Collection<Pair<PsiElement, TextRange>> stringUsages,
                           PsiElement scope,
                           PsiFile containingFile,
                           Collection<PsiReference> refsInNearestScope) {
    // Shared by the selection callback and the close listener so that highlights from the previous
    // selection, or from the popup's lifetime, can be disposed.
    Set<RangeHighlighter> rangeHighlighters = new HashSet<>();
    JBPopupFactory.getInstance().createPopupChooserBuilder(Arrays.asList(CLOSEST_SCOPE, VALUES))
                  .setItemSelectedCallback((String selectedValue) -> {
                    // The callback can receive null when no item is selected; old highlights are
                    // then kept.
                    if (selectedValue == null) return;
                    dropHighlighters(rangeHighlighters);
                    for (PsiReference reference : (selectedValue.equals(CLOSEST_SCOPE) ? refsInNearestScope : refs)) {
                      TextRange textRange = reference.getAbsoluteRange();

                      RangeHighlighter rangeHighlighter = myEditor.getMarkupModel().addRangeHighlighter(
                        EditorColors.SEARCH_RESULT_ATTRIBUTES,
                        textRange.getStartOffset(),
                        textRange.getEndOffset(),
                        HighlighterLayer.SELECTION - 1, HighlighterTargetArea.EXACT_RANGE);
                      rangeHighlighters.add(rangeHighlighter);
                    }
                  })
                  .setTitle(PhpBundle.message("popup.title.multiple.write.scopes.found"))
                  .setRenderer(SimpleListCellRenderer.create("", (@NlsContexts.Label String key) -> key))
                  .setMovable(false)
                  .setResizable(false)
                  .setRequestFocus(true)
                  .setItemChosenCallback(
                    (String selectedValue) -> {
                      if (selectedValue.equals(CLOSEST_SCOPE)) {
                        // Makes the first reference of the closest scope the renamed element
                        // before the narrowed template starts.
                        setElementToRename((Variable)ContainerUtil.getFirstItem(refsInNearestScope));
                        super.buildTemplateAndStart(refsInNearestScope, stringUsages, scope, containingFile);
                      }
                      else {
                        super.buildTemplateAndStart(refs, stringUsages, scope, containingFile);
                      }
                    })
                  .addListener(new JBPopupListener() {
                    @Override
                    public void onClosed(@NotNull LightweightWindowEvent event) {
                      // Runs however the popup closes, chosen or cancelled, so no highlights stay
                      // in the editor.
                      dropHighlighters(rangeHighlighters);
                    }
                  })
                  .createPopup()
                  .showInBestPositionFor(myEditor);
  }

  @NotNull
  public static Collection<PsiReference> filterRefsInNearestScope(Variable variableAtCaret, Collection<PsiReference> references) {
    PsiElement nearestScope = findNearestScopeWithDefiningVariable(variableAtCaret);
    if (nearestScope != null) {
      return ContainerUtil.filter(references, (PsiReference reference) -> PsiTreeUtil.isAncestor(nearestScope, reference.getElement(), false));
    }
    return references;
  }

  @Nullable
  public static PsiElement findNearestScopeWithDefiningVariable(Variable variable) {
    ForeachStatement forEach = PhpPsiUtil.getParentByCondition(variable, true, ForeachStatement.INSTANCEOF);
    if (forEach != null && (isSameVariable(forEach.getKey(), variable) || isSameVariable(forEach.getValue(), variable))) {
      return forEach;
    }

    Catch anCatch = PhpPsiUtil.getParentByCondition(variable, true, Catch.INSTANCEOF);
    if (anCatch != null && isSameVariable(anCatch.getException(), variable)) {
      return anCatch;
    }

    For phpFor = PhpPsiUtil.getParentByCondition(variable, true, For.INSTANCEOF);
    if (phpFor != null) {
      // The for defines the variable only through an initial assignment to it, such as $i = 0; a
      // condition or step expression is not enough.
      boolean defined = ContainerUtil.exists(phpFor.getInitialExpressions(),
                                             (PhpPsiElement initial) -> initial instanceof AssignmentExpression &&
                                                        isSameVariable(((AssignmentExpression)initial).getVariable(), variable));
      if (defined) {
        return phpFor;
      }
    }

    return null;
  }

  private static boolean isSameVariable(@Nullable PsiElement candidate, @NotNull Variable variable) {
    // Non-Variable candidates, including null, never match; names are compared with
    // PhpLangUtil.equalsVariableNames.
    return candidate instanceof Variable && PhpLangUtil.equalsVariableNames(((Variable)candidate).getName(), variable.getName());
  }

  private static void dropHighlighters(Collection<RangeHighlighter> rangeHighlighters) {
    for (RangeHighlighter highlight : rangeHighlighters) {
      highlight.dispose();
    }
  }

  private void collectVariables(PsiNamedElement elementToRename) {
    // The set is replaced on every call, so it reflects only the element passed in.
    final Set<? extends PhpNamedElement> declarations = VariableImpl.collectDeclarations(elementToRename, true, null);
    myUsedVariableNames = new THashSet<>();
    for (PhpNamedElement declaration : declarations) {
      myUsedVariableNames.add(declaration.getNameCS());
    }
  }

  @Override
  @NotNull
  protected TextRange getRangeToRename(@NotNull PsiElement element) {
    // The whole element text is the starting range, narrowed to the variable identifier.
    return PhpRefactoringUtil.getVariableIdentifierRange(new TextRange(0, element.getTextLength()), element);
  }

  @Override
  @NotNull
  protected TextRange getRangeToRename(@NotNull PsiReference reference) {
    // Starts from the reference's range within its element instead of the full element text.
    return PhpRefactoringUtil.getVariableIdentifierRange(reference.getRangeInElement(), reference.getElement());
  }

  @Override
  protected boolean performRefactoring() {
    // An unchanged name, as judged by equalsVariableNames, is not a conflict; a clash only shows a
    // hint and the rename still runs.
    if (!PhpLangUtil.equalsVariableNames(myOldName, myInsertedName) && myUsedVariableNames.contains(myInsertedName)) {
      CommonRefactoringUtil.showErrorHint(myProject, myEditor, PhpBundle.message("conflict.variable.with.same.name.already.exists"), "", null);
    }
    return super.performRefactoring();
  }

  @Override
  @NotNull
  protected VariableInplaceRenamer createInplaceRenamerToRestart(PsiNamedElement variable, Editor editor, String initialName) {
    // Passes the current myOldName so the restarted renamer keeps comparing against the same old
    // name.
    return new PhpVariableInplaceRenamer(variable, editor, myProject, initialName, myOldName);
  }

  @Override
  @Nullable
  protected PsiElement checkLocalScope() {
    // A parameter inside a class returns null, while one outside any class is limited to its file.
    if (myElementToRename instanceof Parameter) {
      PsiElement clazz = PhpPsiUtil.getParentByCondition(myElementToRename, PhpClass.INSTANCEOF);
      // a parameter outside of any class is scoped to the whole file
      return clazz == null ? myElementToRename.getContainingFile() : null;
    }

    if (myElementToRename instanceof PhpGotoLabel) {
      // A goto label is limited to its enclosing function, or to the file when it lies outside any
      // function.
      PsiElement function = PhpPsiUtil.getParentByCondition(myElementToRename, Function.INSTANCEOF);
      if (function != null) {
        return function;
      }
      else {
        return myElementToRename.getContainingFile();
      }
    }

    // Every other element falls back to the inherited local-scope check.
    return super.checkLocalScope();
  }
}
