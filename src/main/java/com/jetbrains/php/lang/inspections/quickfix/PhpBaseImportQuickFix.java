/*
 * Imports a PHP name that a reference uses by letting the user pick among matching declarations.
 * `applyFix(project, descriptor)` gathers candidates from the subclass's `getCandidates` and sorts
 * them. It also collects any existing aliased `use` declarations for the same names. With one
 * choice it applies that choice directly; with several it shows a popup, except in unit-test mode,
 * where the first entry is taken. The three-argument `applyFix` then either rewrites the reference
 * to an alias or inserts a `use` statement. Inside a `use` list it may instead shorten or relocate
 * the entry.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInsight.navigation.NavigationUtil;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.util.PsiEditorUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpStormAttributesDeclarationFilter;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.intentions.PhpReplaceWithAliasIntention;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.refactoring.PhpAliasImporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpBaseImportQuickFix<E extends PhpNamedElement> extends PhpQuickFixBase {
  private static final PhpNamedElement[] NAMED_ELEMENT_EMPTY_ARRAY = new PhpNamedElement[0];
  /**
   * Declarations outside the vendor directory get -1 and those inside get 1, so project code sorts
   * ahead of vendor code.
   */
  private static final Comparator<PhpNamedElement> VENDOR_COMPARATOR = Comparator.comparingInt(c -> PhpStormAttributesDeclarationFilter.isInsideVendorDir(c) ? 1 : -1);
  /**
   * Elements outside the stub roots rank 0, stub elements in the global namespace rank -1, and
   * other stub elements rank 1.
   */
  private static final Comparator<PhpNamedElement> GLOBAL_STUB_ELEMENTS_COMPARATOR = Comparator.comparingInt(c -> {
    VirtualFile file = c.getContainingFile().getVirtualFile();

    if (!PhpRuntimeLibraryRootsProvider.isInStubRoots(c.getProject(), file)) return 0;

    return PhpLangUtil.isGlobalNamespaceName(PhpLangUtil.getParentQualifiedName(c.getFQN())) ? -1 : 1;
  });

  @Override
  public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor descriptor) {
    final PsiElement element = descriptor.getPsiElement();
    final PhpReference classReference = getReference(element);
    if (classReference == null) {
      return;
    }

    PhpPsiElement scopeForUseOperator = PhpCodeInsightUtil.findScopeForUseOperator(classReference);
    if (scopeForUseOperator == null) {
      return;
    }

    // Candidate lookup needs indexes, so in dumb mode a message is shown and nothing is changed.
    if (DumbService.getInstance(project).isDumb()) {
      showIsInDumpModeMessage(project, element);
      return;
    }

    List<E> candidates = new ArrayList<>(getCandidates(project, classReference));

    if (candidates.size() > 1) {
      ContainerUtil.sort(candidates, getCandidatesComparator(scopeForUseOperator));
    }

    // Aliases already imported for a candidate's FQN are listed before the candidates themselves,
    // so they come first in the popup.
    Collection<PhpUse> aliasesCandidates = getImportedAliasesCandidates(PhpCodeInsightUtil.findScopeForUseOperator(classReference), candidates);

    List<PhpNamedElement> allCandidates = new SmartList<>();
    allCandidates.addAll(aliasesCandidates);
    allCandidates.addAll(candidates);

    if (allCandidates.isEmpty()) {
      showErrorMessage(project, PhpBundle.message("quickfix.import.base.no.candidates"), element);
      return;
    }

    // Several choices need an editor to anchor the popup; without one, nothing happens.
    if (allCandidates.size() > 1) {
      final Editor editor = PsiEditorUtil.findEditor(classReference);

      if (editor == null) return;

      // Tests cannot interact with a popup, so the first entry of the sorted list is applied.
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        applyFix(project, classReference, allCandidates.iterator().next());
        return;
      }

      //noinspection SSBasedInspection
      NavigationUtil.getPsiElementPopup(
        allCandidates.toArray(NAMED_ELEMENT_EMPTY_ARRAY),
        new PsiElementListCellRenderer<PhpNamedElement>() {
          @Override
          public String getElementText(PhpNamedElement e) {
            final String presentableFQN = PhpLangUtil.toPresentableFQN(e.getFQN());

            // Alias entries show their alias name in parentheses after the FQN, which sets them
            // apart from plain declarations with the same FQN.
            return e instanceof PhpUse ? presentableFQN + " (" + e.getName() + ")" : presentableFQN;
          }

          @Override
          @Nullable
          protected String getContainerText(PhpNamedElement namedElement, String name) {
            return null;
          }
        },
        getImportPopupTitle(),
        new PsiElementProcessor<PhpNamedElement>() {
          @Override
          public boolean execute(@NotNull final PhpNamedElement element) {
            // The chosen element is applied inside a command and a write action, since it changes
            // PSI outside the popup's own flow.
            CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(
              () -> applyFix(project, classReference, element)), getCommandName(), this);

            return false;
          }
        }).showInBestPositionFor(editor);
    }
    else {
      applyFix(project, classReference, candidates.iterator().next());
    }
  }

  private static Comparator<PhpNamedElement> getCandidatesComparator(PhpPsiElement scopeForUseOperator) {
    // Candidates are ordered by the vendor rank first, then by the most shared leading namespace
    // segments, then by the stub rank.
    return VENDOR_COMPARATOR
      .thenComparing(getCommonNamespaceComparator(scopeForUseOperator))
      .thenComparing(GLOBAL_STUB_ELEMENTS_COMPARATOR);
  }

  private static Comparator<PhpNamedElement> getCommonNamespaceComparator(PhpPsiElement scopeForUseOperator) {
    // The comparison is reversed so that more shared segments sort first.
    return Comparator.comparingInt((PhpNamedElement c) -> countCommonNamespaceParts(c, scopeForUseOperator)).reversed();
  }

  /**
   * Counts the leading namespace segments that the scope and the element share, stopping at the
   * first difference. For scope `A\B\C` and element namespace `A\B\D`, the segments `A` and `B`
   * match, so the result is 2.
   */
  private static <E extends PhpNamedElement> int countCommonNamespaceParts(E element, PhpPsiElement scope) {
    var currentNamespaceParts = getNamespaceParts(scope);
    var elementNamespaceParts = getNamespaceParts(element);

    int i = 0;
    for (; i < Math.min(currentNamespaceParts.size(), elementNamespaceParts.size()); i++) {
      if (!currentNamespaceParts.get(i).equals(elementNamespaceParts.get(i))) {
        break;
      }
    }
    return i;
  }

  @NotNull
  private static List<String> getNamespaceParts(PhpPsiElement scope) {
    // The namespace is turned into presentable form and split on backslashes into its segments.
    return StringUtil.split(PhpLangUtil.toPresentableFQN(PhpNamedElementImpl.getNamespace(scope)), "\\");
  }

  protected abstract @NotNull @NlsContexts.Command String getCommandName();

  @Nullable
  public static PhpReference getReference(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();

    if (!(parent instanceof PhpReference)) {
      return null;
    }

    return (PhpReference)parent;
  }

  protected abstract @NotNull @NlsContexts.PopupTitle String getImportPopupTitle();

  /**
   * Applies one chosen definition to the reference. If the file is read-only or the FQN is not
   * fully qualified, nothing is changed.
   */
  public void applyFix(@NotNull Project project, @NotNull PhpReference referenceToImport, @NotNull PhpNamedElement definition) {
    if (!CommonRefactoringUtil.checkReadOnlyStatus(referenceToImport)) {
      return;
    }

    // An existing alias needs no new import; the reference is simply renamed to the alias.
    if (definition instanceof PhpUse) {
      PhpReplaceWithAliasIntention.replaceReference(project, referenceToImport, definition.getName());

      return;
    }

    String fqn = definition.getFQN();
    if (!PhpLangUtil.isFqn(fqn)) {
      return;
    }

    PhpPsiElement scopeForUseOperator = PhpCodeInsightUtil.findScopeForUseOperator(referenceToImport);
    if (scopeForUseOperator == null) {
      return;
    }

    PhpGroupUseElement.PhpUseKeyword useKeyword = getKeyword(referenceToImport);
    PhpUseList useList = PhpUseImpl.getUseList(referenceToImport);

    // The reference is outside a `use` list, or inside a trait import, so a `use` statement is
    // added at the scope when needed.
    if (useList == null || useList.isTraitImport()) {

      importIfNeeded(scopeForUseOperator, fqn, useKeyword);
    }
    else {
      PhpNamespaceReference namespaceReference = useList.getNamespaceReference();

      // The `use` list has no shared namespace prefix, so the subclass rewrites the reference to
      // the full FQN.
      if (namespaceReference == null) {
        replaceReference(project, referenceToImport, fqn);
      }
      else {
        String globalName = PhpLangUtil.toFQN(namespaceReference.getFullName());

        // The FQN lies under the group's namespace prefix, so only the part after that prefix is
        // written into the group entry.
        if (fqn.startsWith(globalName)) {
          replaceReference(project, referenceToImport, fqn.substring(globalName.length()));
        }
        else {
          // The FQN is outside the group's prefix, so it is imported separately and the
          // reference's own `use` entry is removed from the group. If that empties the list, the
          // list itself may go.
          importIfNeeded(scopeForUseOperator, fqn, useKeyword);

          PhpUse use = (PhpUse)PhpPsiUtil.getParentByCondition(referenceToImport, true, PhpUse.INSTANCEOF, Statement.INSTANCEOF);

          PhpCodeEditUtil.deleteUseOrUseList(use, useList);
        }
      }
    }
  }

  private void importIfNeeded(@NotNull PhpPsiElement scopeForUseOperator, @NotNull String fqn, PhpGroupUseElement.PhpUseKeyword keyword) {
    String alias = PhpCodeInsightUtil.findImportedName(scopeForUseOperator, fqn, keyword);

    // A `use` is inserted only when the FQN is in a different namespace and is not already
    // imported under its short name.
    if (!PhpCodeInsightUtil.isSameNamespace(scopeForUseOperator, fqn) && !PhpLangUtil.equalsClassNames(alias, PhpLangUtil.toShortName(fqn))) {
      PhpAliasImporter.insertUseStatementWithKeyword(getImportKeyword(), fqn, null, scopeForUseOperator);
    }
  }

  protected abstract @Nullable String getImportKeyword();

  protected abstract void replaceReference(@NotNull Project project,
                                           @NotNull PhpReference referenceToImport,
                                           @NotNull String namespaceRelativeName);

  public abstract @NotNull Collection<E> getCandidates(@NotNull Project project, @NotNull PhpReference importedReference);

  private @NotNull Collection<PhpUse> getImportedAliasesCandidates(@Nullable PhpPsiElement scope, @NotNull Collection<E> candidates) {
    if (scope == null) {
      return Collections.emptyList();
    }

    // FQNs are matched without regard to case.
    Set<String> candidatesFqns = CollectionFactory.createCaseInsensitiveStringSet(ContainerUtil.map(candidates, PhpNamedElement::getFQN));
    Collection<PhpUse> result = new SmartList<>();

    for (PhpUseList anImport : PhpCodeInsightUtil.collectImports(scope)) {
      for (PhpUse declaration : anImport.getDeclarations()) {
        String importKeyword = StringUtil.nullize(PhpGroupUseElement.getKeyword(declaration, anImport));

        // A declaration is kept only if it has an alias, names one of the candidates, and uses the
        // same import keyword as this fix, so function, constant and class imports are not mixed.
        if (declaration.getAliasName() != null
            && candidatesFqns.contains(declaration.getFQN())
            && StringUtil.equalsIgnoreCase(importKeyword, getImportKeyword())) {
          result.add(declaration);
        }
      }
    }
    return result;
  }

  /**
   * Function references map to FUNCTION and constant references to CONSTANT; every other reference
   * maps to CLASS.
   */
  public static PhpGroupUseElement.PhpUseKeyword getKeyword(PhpReference element) {
    if (element instanceof FunctionReference) {
      return PhpGroupUseElement.PhpUseKeyword.FUNCTION;
    }
    if (element instanceof ConstantReference) {
      return PhpGroupUseElement.PhpUseKeyword.CONSTANT;
    }
    return PhpGroupUseElement.PhpUseKeyword.CLASS;
  }
}
