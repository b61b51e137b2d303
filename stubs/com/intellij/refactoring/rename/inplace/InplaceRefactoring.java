// Stand-in for the IDE platform's InplaceRefactoring: renaming right in the editor through a live template over the element and its
// references. Without a screen the template is finished at once with the name the screenless user types (else the one it starts with);
// a name that is no identifier of the language is refused with a message and the template broken.
package com.intellij.refactoring.rename.inplace;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageNamesValidation;
import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class InplaceRefactoring {
  protected final @NotNull Project myProject;
  protected final Editor myEditor;
  protected PsiNamedElement myElementToRename;
  protected String myInitialName;
  protected String myOldName;
  protected String myInsertedName;
  protected RangeMarker myBeforeRevert;
  protected String myTitle;
  private List<PsiReference> myReferences = new ArrayList<>();
  private static @Nullable java.util.function.UnaryOperator<String> ourScreenlessUser;

  /** Who types in a template without a screen: given the name the template starts with, the name typed (null: none typed). */
  public static void setScreenlessUser(@Nullable java.util.function.UnaryOperator<String> user) { ourScreenlessUser = user; }

  public InplaceRefactoring(@NotNull Editor editor, @Nullable PsiNamedElement elementToRename, @NotNull Project project) {
    this(editor, elementToRename, project, elementToRename == null ? null : elementToRename.getName(),
         elementToRename == null ? null : elementToRename.getName());
  }

  public InplaceRefactoring(@NotNull Editor editor, @Nullable PsiNamedElement elementToRename, @NotNull Project project,
                            @Nullable String initialName, @Nullable String oldName) {
    myEditor = editor;
    myElementToRename = elementToRename;
    myProject = project;
    myInitialName = initialName;
    myOldName = oldName;
  }

  /** Starts the rename in the editor; without a screen it ends at once, keeping myInitialName (or the first suggestion). */
  public boolean performInplaceRefactoring(@Nullable LinkedHashSet<String> nameSuggestions) {
    if (myElementToRename == null) return false;
    if (nameSuggestions != null && !nameSuggestions.isEmpty() && myInitialName == null) myInitialName = nameSuggestions.iterator().next();
    PsiElement scope = checkLocalScope();
    List<Pair<PsiElement, TextRange>> stringUsages = new ArrayList<>();
    // Adds nothing in this stub, so names in strings and comments are never renamed inline, unlike
    // the platform, which can collect them.
    collectAdditionalElementsToRename(stringUsages);
    return buildTemplateAndStart(templateReferences(), stringUsages, scope, myElementToRename.getContainingFile());
  }

  /** The references the template covers with the element: those in the local scope (else the use scope) and the one at the caret. */
  protected @NotNull Collection<PsiReference> templateReferences() {
    PsiElement scope = checkLocalScope();
    SearchScope searchScope = scope != null ? new LocalSearchScope(scope) : myElementToRename.getUseScope();
    Collection<PsiReference> refs = new ArrayList<>(ReferencesSearch.search(myElementToRename, searchScope).findAll());
    addReferenceAtCaret(refs);
    return refs;
  }

  protected boolean buildTemplateAndStart(Collection<PsiReference> refs, Collection<Pair<PsiElement, TextRange>> stringUsages,
                                          PsiElement scope, PsiFile containingFile) {
    // stringUsages, scope and containingFile are ignored in this stub; the platform builds its
    // live template from them, string usages included.
    boolean done = typeName(refs);
    moveOffsetAfter(done);
    return true;
  }

  /**
   * The user types the name in the template over the element and the references, and it is applied; false when the template is
   * broken: a name that the language's names validator does not take as an identifier is refused with a message.
   */
  protected boolean typeName(@NotNull Collection<PsiReference> refs) {
    myReferences = new ArrayList<>(refs);
    String typed = ourScreenlessUser == null || myInitialName == null ? null : ourScreenlessUser.apply(myInitialName);
    if (typed != null && myElementToRename != null && !isIdentifier(typed, myElementToRename.getLanguage())) {
      CommonRefactoringUtil.showErrorHint(myProject, myEditor, RefactoringBundle.message("inplace.refactoring.invalid.name", typed), "", null);
      return false;
    }
    myInsertedName = typed != null ? typed : myInitialName;
    performRefactoring();
    return true;
  }

  protected boolean isIdentifier(String newName, Language language) {
    NamesValidator validator = LanguageNamesValidation.INSTANCE.forLanguage(language);
    return validator == null || validator.isIdentifier(newName, myProject);
  }

  /** Applies the name typed (myInsertedName) to the element and its references. */
  protected boolean performRefactoring() {
    if (myInsertedName == null || myElementToRename == null || myInsertedName.equals(myOldName)) return false;
    for (PsiReference reference : myReferences) {
      if (reference.getElement().isValid()) reference.handleElementRename(myInsertedName);
    }
    myElementToRename.setName(myInsertedName);
    return true;
  }

  protected void moveOffsetAfter(boolean success) {
  }

  protected void setElementToRename(PsiNamedElement elementToRename) {
    myElementToRename = elementToRename;
  }

  /** Adds the reference under the caret when the search did not find it. */
  protected void addReferenceAtCaret(Collection<PsiReference> refs) {
    PsiFile file = myElementToRename == null ? null : myElementToRename.getContainingFile();
    if (file == null) return;
    PsiElement leaf = file.findElementAt(myEditor.getCaretModel().getOffset());
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      PsiReference reference = e.getReference();
      if (reference != null && reference.isReferenceTo(myElementToRename)) {
        if (!refs.contains(reference)) refs.add(reference);
        return;
      }
    }
  }

  /** Adds text occurrences (in strings and comments) renamed together with the element. */
  protected void collectAdditionalElementsToRename(@NotNull List<Pair<PsiElement, TextRange>> stringUsages) {
  }

  protected @Nullable PsiElement checkLocalScope() {
    SearchScope scope = myElementToRename == null ? null : myElementToRename.getUseScope();
    if (scope instanceof LocalSearchScope) {
      PsiElement[] elements = ((LocalSearchScope)scope).getScope();
      return elements.length == 1 ? elements[0] : null;
    }
    return myElementToRename == null ? null : myElementToRename.getContainingFile();
  }

  protected @NotNull TextRange getRangeToRename(@NotNull PsiElement element) {
    return new TextRange(0, element.getTextLength());
  }

  protected @NotNull TextRange getRangeToRename(@NotNull PsiReference reference) {
    return reference.getRangeInElement();
  }

  protected int getCaretOffset() {
    return myEditor.getCaretModel().getOffset();
  }

  protected String getCommandName() {
    return myTitle != null ? myTitle : "Rename";
  }
}
