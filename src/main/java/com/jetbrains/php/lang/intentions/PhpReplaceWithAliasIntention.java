/*
 * Rewrites a PHP reference (class, function, constant or namespace prefix) to use an alias name.
 * `isAvailable` checks that the caret sits in a reference or use declaration that can still take
 * an alias, and `invoke` hands off to `replaceWithAlias`. That method finds the matching imports
 * in the nearest use scope and collects the references to rewrite. It then either reuses an
 * existing alias, asking through a popup when there are several, or builds a unique "<name>Alias"
 * name and rewrites the references and the import in one write action. Finally it starts the
 * rename handler so the user can edit the generated name.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.ide.DataManager;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.rename.RenameHandler;
import com.intellij.refactoring.rename.RenameHandlerRegistry;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpTargetElementEvaluator;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.intentions.changeVisibility.PhpChangeVisibilityIntentionBase;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseListImpl;
import com.jetbrains.php.refactoring.PhpAliasImporter;
import com.jetbrains.php.refactoring.PhpNameUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.ListSelectionModel;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class PhpReplaceWithAliasIntention extends BaseElementAtCaretIntentionAction {

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // Walks up from the caret element to the nearest PhpReference without leaving the current
    // Statement; when there is none, the intention does nothing.
    PhpReference reference = getReference(element);
    if (reference != null) {
      replaceWithAlias(project, editor, reference, true);
    }
  }

  /**
   * With runRename false, callers get the rewrite without the interactive rename step; a missing
   * use scope aborts before any lookup.
   */
  public static void replaceWithAlias(Project project, Editor editor, PhpReference reference, boolean runRename) {
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(reference);
    if (scope == null) return;
    @Nullable PsiFile file = reference.getContainingFile();

    Collection<PhpUse> uses = resolveUses(reference);
    // When the caret is on a use declaration that declaration is the target; otherwise a
    // non-fully-qualified reference targets the first resolved import without an alias, and a
    // fully qualified one has no target, so a new import will be inserted.
    PhpUse useDirectly = getUseDirectly(reference);
    PhpUse targetUseWithoutAlias = useDirectly != null ? useDirectly :
                                   !PhpCodeInsightUtil.isFullyQualified(reference) ? ContainerUtil.find(uses, use -> use.getAliasName() == null) : null;

    // References are collected before any PSI change, since the rewrite below invalidates the
    // elements they were found from.
    Collection<PsiReference> references = getReferences(scope, reference, targetUseWithoutAlias);
    List<PhpUse> existingAliases = ContainerUtil.filter(uses, use -> use.getAliasName() != null);
    // Existing aliases win over creating a new one: with exactly one, references are rewritten to
    // its name with no new import and no rename; with several, the user chooses in a popup.
    if (!existingAliases.isEmpty()) {
      if (existingAliases.size() > 1) {
        chooseFromExistingAliasesAndReplaceReferences(project, editor, scope, references, existingAliases);
      }
      else {
        replaceReferences(project, scope, references, existingAliases.get(0).getName());
      }
    }
    else {
      // The returned use is null when a fresh import statement was inserted or the file could not
      // be made writable.
      PhpUse use = updateUseAndReplaceReferences(project, scope, reference, targetUseWithoutAlias, references);
      if (runRename) {
        // Commits pending PSI changes into the document so the rename handler works on the updated
        // text rather than a blocked document.
        PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
        runRename(project, editor, useDirectly, file, use);
      }
    }
  }

  @Nullable
  private static PhpUse updateUseAndReplaceReferences(@NotNull Project project,
                                                      PhpPsiElement scope,
                                                      PhpReference targetReference,
                                                      PhpUse targetUseWithoutAlias,
                                                      Collection<PsiReference> references) {
    // The keyword comes from the target import's own use list when there is one, else from the
    // reference type; getUseKeyword(String) throws IllegalArgumentException if that text matches
    // no keyword value.
    final PhpGroupUseElement.PhpUseKeyword keyword = targetUseWithoutAlias != null
                                                     ? getUseKeyword(
      PhpGroupUseElement.getKeyword(targetUseWithoutAlias, PhpUseImpl.getUseList(targetUseWithoutAlias)))
                                                     : getUseKeyword(targetReference);
    // The alias name is chosen before the write action, against names already imported in the
    // scope for the same keyword kind.
    @NotNull String newAliasName = createUniqueClassAliasName(scope, targetReference.getName(), keyword);
    // ensureFilesWritable may prompt the user; on refusal nothing is changed and null is returned.
    if (ReadonlyStatusHandler.ensureFilesWritable(project, scope.getContainingFile().getVirtualFile())) {
      return ApplicationManager.getApplication().runWriteAction((Computable<PhpUse>)() -> {
        // The FQN is read before replaceReferences runs because targetReference may itself be one
        // of the references being replaced.
        String referenceFQN = targetReference.getFQN();
        replaceReferences(references, newAliasName, project);
        return updateImport(project, targetUseWithoutAlias, scope, keyword, newAliasName, referenceFQN);
      });
    }
    else return null;
  }

  private static void chooseFromExistingAliasesAndReplaceReferences(@NotNull Project project,
                                                                    Editor editor,
                                                                    PhpPsiElement scope,
                                                                    Collection<PsiReference> references,
                                                                    List<PhpUse> existingAliases) {
    // Lookup from displayed alias name back to its PhpUse, used only to highlight the selected
    // import; uses sharing a name keep one entry.
    Map<String, PhpUse> usesByName = ContainerUtil.map2Map(existingAliases, use -> Pair.create(use.getName(), use));
    // Shared by the selection callback and the close listener; it is emptied before each add, so
    // at most one highlight is shown at a time.
    final List<RangeHighlighter> highlighters = new SmartList<>();
    JBPopupFactory.getInstance().createPopupChooserBuilder(ContainerUtil.map(existingAliases, use -> use.getName()))
      .setTitle(PhpBundle.message("choose.an.alias.to.use"))
      .setMovable(true)
      .setResizable(false)
      .setRequestFocus(true)
      .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
      .setItemSelectedCallback(name -> {
        // A null name arrives when the selection is cleared; the current highlight is then left as
        // is.
        if (name == null) {
          return;
        }
        PhpChangeVisibilityIntentionBase.dropHighlighters(highlighters);
        PhpUse use = usesByName.get(name);
        if (use != null) {
          highlighters.add(PhpChangeVisibilityIntentionBase.addRangeHighlighter(editor, use));
        }
      })
      .setItemChosenCallback(name -> CommandProcessor.getInstance().executeCommand(project,
                                                                                   () -> replaceReferences(project, scope, references, name),
                                                                                   PhpImportClassIntention.getNameText(), null))
      .addListener(new JBPopupListener() {
        // Runs whether an alias was chosen or the popup was cancelled, so no highlight stays in
        // the editor.
        @Override
        public void onClosed(@NotNull LightweightWindowEvent event) {
          PhpChangeVisibilityIntentionBase.dropHighlighters(highlighters);
        }
      })
      .createPopup()
      .showInBestPositionFor(editor);
  }

  /**
   * Variant for the existing-alias path: checks writability of the scope's file and then runs the
   * raw rewrite in its own write action.
   */
  private static void replaceReferences(@NotNull Project project,
                                        PhpPsiElement scope,
                                        Collection<PsiReference> references,
                                        String name) {
    if (ReadonlyStatusHandler.ensureFilesWritable(project, scope.getContainingFile().getVirtualFile())) {
      ApplicationManager.getApplication().runWriteAction(() -> replaceReferences(references, name, project));
    }
  }

  @NotNull
  private static List<PsiReference> getReferences(PhpPsiElement scope, PhpReference reference, PhpUse useWithoutAlias) {
    // With a target import, takes the references counted as uses of that alias and drops any for
    // which getElementByReference finds an element. Without one, takes references to the resolved
    // element whose qualification matches the caret reference. For example, with the caret on a
    // fully qualified \A\B, only other fully qualified \A\B references are rewritten, not a bare
    // B.
    return useWithoutAlias != null
           //don't replace references which resolve to other classes
           ? ContainerUtil.filter(PhpCodeInsightUtil.collectReferencesToAlias(useWithoutAlias), r -> PhpTargetElementEvaluator.getElementByReference(r) == null)
           : ContainerUtil.filter(getReferences(reference, scope),
                                  r -> r instanceof PhpReference &&
                                       (PhpCodeInsightUtil.isFullyQualified(reference)
                                        == PhpCodeInsightUtil.isFullyQualified((PhpReference)r)));
  }

  private static void runRename(@NotNull Project project,
                                @NotNull Editor editor,
                                @Nullable PsiElement useDirectly,
                                PsiFile file,
                                @Nullable PhpUse replacedUseWithAlias) {
    // Only when the caret began on a use declaration is it moved to the end of the new import's
    // name, so rename acts on that import; otherwise it stays on the rewritten reference. A use
    // without a name node cancels the rename.
    if (replacedUseWithAlias != null && useDirectly != null) {
      final ASTNode nameNode = replacedUseWithAlias.getNameNode();
      if (nameNode == null) return;
      editor.getCaretModel().moveToOffset(nameNode.getStartOffset() + nameNode.getTextLength());
    }
    // The rename handler is looked up from the editor's data context; if none applies, the rename
    // step is skipped silently.
    final DataContext dc = DataManager.getInstance().getDataContext(editor.getComponent());
    final RenameHandler rename = RenameHandlerRegistry.getInstance().getRenameHandler(dc);
    if (rename == null) return;
    rename.invoke(project, editor, file, dc);
  }

  @Nullable
  private static PhpUse updateImport(Project project,
                                     @Nullable PhpUse use,
                                     @NotNull PhpPsiElement scope,
                                     PhpGroupUseElement.PhpUseKeyword keyword,
                                     String newAliasName, String referenceFQN) {
    // An existing import is replaced in place with an aliased copy, and the inserted element is
    // returned. Otherwise a new use statement is added to the scope and null is returned, so
    // runRename has no import to move the caret to.
    if (use != null) {
      return (PhpUse)use.replace(createUseWithAlias(project, use, newAliasName));
    }
    else {
      // A null FQN is passed on as an empty string rather than null.
      PhpAliasImporter.insertUseStatementWithKeyword(keyword.getValue(), StringUtil.notNullize(referenceFQN), newAliasName, scope);
      return null;
    }
  }

  private static void replaceReferences(Collection<? extends PsiReference> references, String uniqueAliasName, Project project) {
    for (PsiReference psiReference : references) {
      // References whose element PhpCodeInsightUtil.canBeReferenceToUse rejects are left
      // unchanged.
      if (!PhpCodeInsightUtil.canBeReferenceToUse(psiReference.getElement())) continue;
      replaceReference(project, psiReference, uniqueAliasName);
    }
  }

  @NotNull
  private static Collection<PhpReference> getReferences(@NotNull final PhpReference reference, @NotNull PhpPsiElement scope) {
    // Only the first global resolve result is searched for. If nothing resolves, the list is
    // empty, so there are no references to rewrite.
    PsiElement resolve = ContainerUtil.getFirstItem(reference.resolveGlobal(false));
    // The search is limited to the use scope, and select keeps only the hits that are PhpReference
    // instances.
    List<PhpReference> result =
      resolve != null ? StreamEx.of(ReferencesSearch.search(resolve, new LocalSearchScope(scope)).findAll()).select(PhpReference.class).toList()
                      : Collections.emptyList();
    return result;
  }

  @NotNull
  private static PhpGroupUseElement.PhpUseKeyword getUseKeyword(PhpReference reference) {
    // Constant and function references map to their keywords; every other reference type is
    // treated as a class import.
    if (reference instanceof ConstantReference) return PhpGroupUseElement.PhpUseKeyword.CONSTANT;
    else if (reference instanceof FunctionReference) return PhpGroupUseElement.PhpUseKeyword.FUNCTION;
    else return PhpGroupUseElement.PhpUseKeyword.CLASS;
  }

  /**
   * The type checks are ordered so that function and constant references are handled before the
   * general PhpPsiElement branch; namespace elements fall through to a prefix-only rewrite.
   */
  public static void replaceReference(Project project, PsiReference psiReference, String aliasName) {
    if (psiReference instanceof FunctionReference) {
      replaceFunctionReference((FunctionReference)psiReference, aliasName);
    }
    else if (psiReference instanceof ConstantReference) {
      ((ConstantReference)psiReference).replace(PhpPsiElementFactory.createConstantReference(project, aliasName));
    }
    else if (psiReference instanceof PhpPsiElement) { //Check after FunctionReference because FunctionReference instanceof PhpPsiElement == true
      PhpImportClassIntention.replaceClassReference((PhpPsiElement)psiReference, aliasName);
    }
    else {
      PhpNamespaceReference namespaceReference = ObjectUtils.tryCast(psiReference.getElement(), PhpNamespaceReference.class);
      if (namespaceReference != null) {
        replaceFirstPartOfNamespaceReference(project, namespaceReference, aliasName);
      }
    }
  }

  private static void replaceFirstPartOfNamespaceReference(Project project,
                                                           PhpNamespaceReference namespaceReference,
                                                           String alias) {
    // The trailing backslash is trimmed and only the first segment is swapped. For example,
    // "Foo\Bar\" becomes "Foo\Bar", the delimiter is found at index 3, and alias "FooAlias" yields
    // "FooAlias\Bar"; a name with no backslash becomes just the alias.
    String fullName = StringUtil.trimEnd(namespaceReference.getText(), "\\");
    int firstDelimiter = fullName.indexOf("\\");
    String namespaceName = firstDelimiter >= 0 ? alias + fullName.substring(firstDelimiter) : alias;
    // True when a PhpDocComment is met before any Statement, so the factory builds the replacement
    // in doc-comment form.
    final boolean inDoc = PhpPsiUtil.getParentByCondition(namespaceReference, false, PhpDocComment.INSTANCEOF, Statement.INSTANCEOF) != null;
    namespaceReference.replace(PhpPsiElementFactory.createNamespaceReference(project, namespaceName, inDoc));
  }

  private static void replaceFunctionReference(FunctionReference functionReference, String aliasName) {
    // Argument text is kept verbatim: foo($a, 1) with alias "fooAlias" becomes "fooAlias($a, 1)",
    // and a missing parameter list gives "fooAlias()".
    ParameterList parameterList = functionReference.getParameterList();
    String text = parameterList != null ? parameterList.getText() : "";
    functionReference.replace(PhpPsiElementFactory.createFunctionReference(functionReference.getProject(), aliasName + "(" + text + ")"));
  }

  @NotNull
  static PhpUse createUseWithAlias(@NotNull Project project, @NotNull PhpUse originalUse, @Nullable String alias) {
    // A use list with a namespace prefix is a group use, and the whole group statement is rebuilt;
    // otherwise a single use statement is built with the same keyword and FQN, and its first
    // declaration is taken.
    PhpUseList useList = PhpUseImpl.getUseList(originalUse);
    PhpNamespaceReference namespaceReference = useList != null ? useList.getNamespaceReference() : null;
    if (namespaceReference != null) {
      return createUseInGroupStatement(project, alias, useList, originalUse, namespaceReference);
    }
    else {
      String keyword = PhpGroupUseElement.getKeyword(originalUse, useList);
      PhpUse use = PhpPsiElementFactory.createUseStatementWithKeyword(project, keyword, originalUse.getFQN(), alias).getDeclarations()[0];
      assert use != null;
      return use;
    }
  }

  @NotNull
  public static String createUniqueClassAliasName(@NotNull PhpPsiElement scope, String fqn, PhpGroupUseElement.PhpUseKeyword aliasType) {
    // Taken names are compared case-insensitively, so "UserAlias" and "useralias" count as the
    // same name.
    Set<String> aliases = CollectionFactory.createCaseInsensitiveStringSet(PhpImportClassIntention.collectUsedAliases(scope, aliasType));
    // The candidate is the short form of the given name plus "Alias", and PhpNameUtil.unique uses
    // the taken-name set as its conflict test.
    @NotNull String aliasName = PhpNameUtil.unique(PhpLangUtil.toShortName(fqn) + "Alias", "", "", aliases::contains);
    assert aliasName != null;
    return aliasName;
  }

  @NotNull
  private static PhpUse createUseInGroupStatement(@NotNull Project project,
                                                  String alias,
                                                  PhpUseList useList,
                                                  PhpUse originalUse,
                                                  PhpNamespaceReference namespaceReference) {
    // Every declaration is copied in its original order, with only the original one carrying the
    // alias.
    PhpUse[] declarations = useList.getDeclarations();
    List<PhpGroupUseElement> uses = new ArrayList<>(declarations.length);
    int replacedUseWithAliasIndex = collectDeclarationsAndReplaceOriginalWithAlias(declarations, originalUse, alias, uses);
    // The trailing comma is kept, so the rebuilt group matches the source's style.
    boolean trailingComma = PhpUseListImpl.getTrailingComma(useList) != null;
    // A whole new group statement is built under the same prefix, but only the declaration at the
    // replaced index is returned, because the caller replaces just the original use with it.
    PhpUse use = PhpPsiElementFactory.createGroupUseStatement(project, null, PhpLangUtil.toFQN(namespaceReference.getFullName()), uses, trailingComma)
      .getDeclarations()[replacedUseWithAliasIndex];
    assert use != null;
    return use;
  }

  private static int collectDeclarationsAndReplaceOriginalWithAlias(PhpUse[] declarations,
                                                                    PhpUse originalUse,
                                                                    String alias,
                                                                    Collection<PhpGroupUseElement> uses) {
    // Relies on PhpReference equality to locate the original import among the group's
    // declarations; if several match, the last index wins.
    int replacedIndex = -1;
    final PhpReference originalUseTargetReference = originalUse.getTargetReference();
    for (int i = 0, declarationsLength = declarations.length; i < declarationsLength; i++) {
      PhpUse declaration = declarations[i];
      PhpReference declarationReference = declaration.getTargetReference();
      // Must be override equals for declarationReference
      if (declarationReference != null && declarationReference.equals(originalUseTargetReference)) {
        replacedIndex = i;
        uses.add(new PhpGroupUseElement(declaration, alias));
      }
      else {
        uses.add(new PhpGroupUseElement(declaration));
      }
    }
    // With assertions enabled, a missing match fails here with the FQN and the rebuilt
    // declarations, instead of failing later with an array index of -1.
    assert replacedIndex >= 0 :
      "Can't find replaced use. Original use fqn: " + originalUse.getFQN() + ". Result declarations:\n" + uses.stream().map(
        PhpGroupUseElement::toString).collect(Collectors.joining());
    return replacedIndex;
  }

  @NotNull
  private static PhpGroupUseElement.PhpUseKeyword getUseKeyword(String value) {
    // A linear search over the enum by keyword text; unknown text throws rather than falling back
    // to a default.
    for (PhpGroupUseElement.PhpUseKeyword useKeyword : PhpGroupUseElement.PhpUseKeyword.values()) {
      if (StringUtil.equals(useKeyword.getValue(), value)) return useKeyword;
    }
    throw new IllegalArgumentException();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Availability mirrors the paths in replaceWithAlias: a use scope and a reference at the caret
    // are required first.
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) return false;
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(element);
    if (scope == null) return false;
    PhpReference reference = getReference(element);
    if (reference == null) return false;
    PhpUse useDirectly = getUseDirectly(reference);
    // On a use declaration, the intention is offered only if it has no alias yet and is not a
    // trait import.
    if (useDirectly != null) {
      return importCanBeAliased(useDirectly);
    }
    // References for which getElementByReference finds an element are excluded, matching the
    // filter in getReferences.
    if (PhpTargetElementEvaluator.getElementByReference(reference) != null) {
      return false;
    }
    // A fully qualified reference qualifies if it resolves to anything. Otherwise, at least one of
    // its resolved imports must still accept an alias.
    return PhpCodeInsightUtil.isFullyQualified(reference) ? reference.multiResolve(false).length > 0
                                                          : ContainerUtil.exists(resolveUses(reference), use -> importCanBeAliased(use));
  }

  @Nullable
  private static PhpReference getReference(@Nullable PsiElement element) {
    return (PhpReference)PhpPsiUtil.getParentByCondition(element, false, PhpReference.INSTANCEOF, Statement.INSTANCEOF);
  }

  @NotNull
  private static Collection<PhpUse> resolveUses(@Nullable PhpReference reference) {
    // An empty result comes from a null reference, a missing scope, or a reference that does not
    // resolve to a named element with an FQN.
    PhpUse use = getUseDirectly(reference);
    if (use != null) {
      return Collections.singleton(use);
    }
    if (reference == null) {
      //noinspection unchecked
      return Collections.emptyList();
    }
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(reference);
    if (scope == null) {
      //noinspection unchecked
      return Collections.emptyList();
    }

    PhpNamedElement resolve = ObjectUtils.tryCast(reference.resolve(), PhpNamedElement.class);

    String fqn = resolve != null ? resolve.getFQN() : null;
    if (fqn == null) {
      //noinspection unchecked
      return Collections.emptyList();
    }

    // Keeps only imports whose keyword matches the reference kind; for example, a function
    // reference matches only "use function" imports of that FQN.
    return ContainerUtil.filter(PhpCodeInsightUtil.findDeclarations(scope, fqn),
                                declaration -> StringUtil.equals(getKeyword(declaration), getUseKeyword(reference).getValue()));
  }

  @NotNull
  private static String getKeyword(@NotNull PhpUse first) {
    return PhpGroupUseElement.getKeyword(first, PhpUseImpl.getUseList(first));
  }

  @Nullable
  private static PhpUse getUseDirectly(@Nullable PsiElement element) {
    // Stops at the enclosing Statement, so a use declaration is found only when the element lies
    // inside it.
    return (PhpUse)PhpPsiUtil.getParentByCondition(element, false, PhpUse.INSTANCEOF, Statement.INSTANCEOF);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    // Family name and text are the same localized title.
    return getTitle();
  }

  @NotNull
  @Override
  public String getText() {
    return getTitle();
  }

  @Override
  public boolean startInWriteAction() {
    // The popup and the writability prompt must run outside a write action; the code starts its
    // own write actions around the actual edits.
    return false;
  }

  public static boolean importCanBeAliased(@NotNull PhpUse phpUse) {
    // An import can take an alias only if it has none yet and is not a trait import.
    return phpUse.getAliasName() == null && !phpUse.isTraitImport();
  }

  @Nls
  @IntentionName
  public static String getTitle() {
    return PhpBundle.message("intention.replace.class.with.alias");
  }
}
