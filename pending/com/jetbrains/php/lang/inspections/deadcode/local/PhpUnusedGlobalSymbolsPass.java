/*
 * Finds PHP declarations in the file that nothing refers to and marks them in the editor as unused
 * symbols, with quick fixes. doCollectInformation takes the file's cached candidate set, drops
 * those the dead-code inspection settings suppress, and runs a staged search: a visitor pairs each
 * candidate's element to report with the element to search, cached or implicit usage settles some
 * pairs, a text index lookup lists files that mention each remaining name, and those files are
 * then searched for a real reference. doApplyInformationToEditor turns the survivors into
 * highlights in the dirty range. isSymbolUnused runs the same search for a single symbol.
 */
package com.jetbrains.php.lang.inspections.deadcode.local;

import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.codeInsight.daemon.impl.UpdateHighlightersUtil;
import com.intellij.codeInsight.daemon.impl.analysis.HighlightingLevelManager;
import com.intellij.codeInsight.daemon.impl.quickfix.QuickFixAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAsIntentionAdapter;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptorUtil;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.SmartList;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.BidirectionalMap;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.lang.inspections.deadcode.PhpUnusedDeclarationInspection;
import com.jetbrains.php.lang.inspections.deadcode.PhpUnusedDeclarationPresentation;
import com.jetbrains.php.lang.inspections.reference.PhpEntryPointsManager;
import com.jetbrains.php.lang.inspections.reference.PhpEntryPointsManagerImpl;
import com.jetbrains.php.lang.inspections.reference.util.PhpRefScopeUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnusedGlobalSymbolsPass extends TextEditorHighlightingPass {

  /**
   * Shared default fix list, returned as-is when a declaration carries no custom doc tags.
   */
  private static final LocalQuickFix[] FIXES = new LocalQuickFix[]{PhpUnusedSymbolsInspection.QUICK_FIX};

  @NotNull private final PsiFile myFile;
  /**
   * Filled by doCollectInformation and read by doApplyInformationToEditor, so collection must run
   * before apply for any highlight to appear.
   */
  @NotNull private final List<PsiElement> myUnusedSymbols = new SmartList<>();

  PhpUnusedGlobalSymbolsPass(@NotNull PsiFile file, @NotNull Document document) {
    super(file.getProject(), document);
    myFile = file;
  }

  @Override
  public void doCollectInformation(@NotNull ProgressIndicator progress) {
    // When the file is not to be inspected, the list stays empty and apply still replaces the
    // highlights in the dirty range with none.
    if (!HighlightingLevelManager.getInstance(myProject).shouldInspect(myFile)) return;
    //noinspection unchecked
    Set<PsiElement> candidates = CachedValuesManager
      .getCachedValue(myFile, PhpUnusedSymbolsInspection.DEFINITIONS_TO_PROCESS_KEY, PhpUnusedSymbolsInspection.getCachedSet(myFile));

    // Even with candidates present, the result is empty unless the dead-code tool exists and is
    // enabled.
    Collection<PsiElement> unusedSymbols = collectUnusedSymbols(myProject, myFile, candidates);
    myUnusedSymbols.addAll(unusedSymbols);
  }

  /**
   * Runs the full pipeline on a one-element set, so the answer is true only if the symbol is not
   * suppressed, is a reported element, and no reference is found. When the dead-code tool is
   * absent or disabled the result is false.
   */
  public static boolean isSymbolUnused(@NotNull PhpNamedElement symbol) {
    return collectUnusedSymbols(symbol.getProject(), symbol.getContainingFile(), Collections.singleton(symbol))
      .contains(symbol);
  }

  @NotNull
  private static Collection<PsiElement> collectUnusedSymbols(@NotNull Project project,
                                                             @NotNull PsiFile file,
                                                             @NotNull Collection<PsiElement> candidates) {
    // Without the tool or with dead code disabled, nothing is searched and nothing is reported.
    PhpUnusedDeclarationInspection globalInspectionTool = PhpUnusedSymbolsInspection.getPhpDeadCodeGlobalTool(project, file);
    if (globalInspectionTool != null && PhpUnusedSymbolsInspection.isDeadCodeEnabled(project, file)) {
      candidates = ContainerUtil.filter(candidates, candidate -> !isCandidateSuppressed(candidate, globalInspectionTool));
      return searchForUnusedSymbols(file, candidates);
    }
    return Collections.emptyList();
  }

  /**
   * A candidate is skipped if any one test holds: it is explicitly suppressed, its visibility is
   * not among the members chosen for reporting, or it matches the configured patterns.
   */
  private static boolean isCandidateSuppressed(@NotNull PsiElement candidate, @NotNull PhpUnusedDeclarationInspection inspectionTool) {
    return inspectionTool.isSuppressedFor(candidate)
           || !PhpUnusedDeclarationPresentation.compareVisibilities(candidate, inspectionTool.getMembersToReportPanel())
           || PhpUnusedDeclarationPresentation.acceptedByPatterns(candidate, inspectionTool);
  }

  @Override
  public void doApplyInformationToEditor() {
    TextRange dirtyScope = getDirtyScope();
    PhpUnusedDeclarationInspection globalInspectionTool = PhpUnusedSymbolsInspection.getPhpDeadCodeGlobalTool(myProject, myFile);
    // With no dirty range there is no span to update, so the existing highlights are left as they
    // are.
    if (globalInspectionTool == null || dirtyScope == null) return;

    List<HighlightInfo> infos = new ArrayList<>(myUnusedSymbols.size());
    HighlightSeverity severity = PhpUnusedSymbolsInspection.getPhpDeadCodeSeverity(myProject, myFile);
    // At INFORMATION severity the list stays empty, so the call below clears the unused-symbol
    // highlights in the dirty range.
    if (severity != HighlightSeverity.INFORMATION) convertUnusedSymbolsToHighlightInfo(severity, infos);
    UpdateHighlightersUtil.setHighlightersToEditor(
      myProject, myDocument, dirtyScope.getStartOffset(), dirtyScope.getEndOffset(), infos, getColorsScheme(), getId());
  }

  private void convertUnusedSymbolsToHighlightInfo(@NotNull HighlightSeverity severity,
                                                   @NotNull List<? super HighlightInfo> infos) {
    for (PsiElement unusedSymbol : myUnusedSymbols) {
      PhpUnusedSymbolProblemDescriptor unused = registerProblem(unusedSymbol);
      if (unused == null) continue;

      // The highlight covers only the name token that registerProblem accepted, not the whole
      // declaration.
      HighlightInfo info = HighlightInfo.newHighlightInfo(HighlightInfoType.UNUSED_SYMBOL)
        .range(unused.myIdentifier)
        .descriptionAndTooltip(unused.myMessage)
        .severity(severity)
        .create();
      if (info == null) continue;

      ProblemDescriptor problemDescriptor = ProblemDescriptorUtil.toProblemDescriptor(myFile, info);
      // If the file-level descriptor or the "PhpUnused" key cannot be found, the symbol gets no
      // highlight at all, because the loop skips it before infos.add.
      HighlightDisplayKey toolKey = HighlightDisplayKey.find("PhpUnused");
      if (problemDescriptor == null || toolKey == null) continue;

      for (LocalQuickFix quickFix : unused.myFixes) {
        QuickFixAction.registerQuickFixAction(
          info, new LocalQuickFixAsIntentionAdapter(quickFix, problemDescriptor), toolKey);
      }
      infos.add(info);
    }
  }

  @Nullable
  private TextRange getDirtyScope() {
    return DaemonCodeAnalyzerEx.getInstanceEx(myProject).getFileStatusMap().getFileDirtyScope(myDocument, getId());
  }

  @NotNull
  private static Collection<PsiElement> searchForUnusedSymbols(@NotNull PsiFile file, @NotNull Collection<PsiElement> candidates) {
    UnusedElementsData unusedElementsData = new UnusedElementsData(file);
    // The visitor passes each pair to addProcessedCandidate; a pair whose report element is null
    // is dropped there and never reported.
    PhpUnusedSymbolsFilterVisitor inspectionVisitor = new PhpUnusedSymbolsFilterVisitor(unusedElementsData::addProcessedCandidate);

    for (PsiElement candidate : candidates) {
      candidate.accept(inspectionVisitor);
    }

    // The stages must run in this order: classify and list files, search those files, then record
    // misses only for candidates that are still unresolved.
    unusedElementsData.searchForCandidateReferencingFiles();
    unusedElementsData.searchInCandidateFiles();
    unusedElementsData.nullizeReferencesForRemainingCandidates();
    return unusedElementsData.getUnusedElementsToReport();
  }

  @Nullable
  private static String getNameToSearch(@NotNull PsiElement elementToSearch) {
    if (elementToSearch instanceof PhpNamedElement) {
      return ((PhpNamedElement)elementToSearch).getName();
    }
    else {
      Logger.getInstance(PhpUnusedSymbolsFilterVisitor.class)
        .error("Unknown element passed: " + elementToSearch.getClass().getSimpleName());
    }
    return null;
  }

  @Nullable
  private static GlobalSearchScope getScopeForSearch(@NotNull PsiElement elementToSearch) {
    Project project = elementToSearch.getProject();
    VirtualFile virtualFile = elementToSearch.getContainingFile().getVirtualFile();
    if (virtualFile == null
        || ProjectRootManager.getInstance(project).getFileIndex().isInLibrary(virtualFile)
        || PhpRefScopeUtil.isByBuiltInLibrary(virtualFile)) {
      return null;
    }
    GlobalSearchScope scope = GlobalSearchScope.allScope(project);
    return PhpRefScopeUtil.getReferencesSearchScope(scope);
  }

  @Nullable
  private static PhpUnusedSymbolProblemDescriptor registerProblem(@NotNull PsiElement element) {
    // Only a variable or identifier token can be highlighted; any other element reported by the
    // visitor is silently skipped.
    if (!PhpPsiUtil.isOfType(element, PhpTokenTypes.VARIABLE, PhpTokenTypes.IDENTIFIER)) return null;

    PhpNamedElement namedElement = PhpPsiUtil.getParentByCondition(element, PhpNamedElement.INSTANCEOF);
    if (namedElement == null) return null;

    return new PhpUnusedSymbolProblemDescriptor(
      element,
      PhpBundle.message("inspection.group.unused.quickfix.message",
                        PhpPresentationUtil.getPresentation(namedElement).getPresentableText()),
      getFixes(namedElement)
    );
  }

  @NotNull
  private static LocalQuickFix[] getFixes(PhpNamedElement namedElement) {
    Collection<String> tags = PhpUnusedDeclarationPresentation.getCustomDocTags(namedElement);
    if (tags.isEmpty()) return FIXES;

    List<LocalQuickFix> fixes = tags
      .stream()
      .map(PhpSuppressDocTagQuickFix::new)
      .limit(10)
      .collect(Collectors.toList());
    fixes.add(PhpUnusedSymbolsInspection.QUICK_FIX);
    return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  /**
   * Quick fix that adds one doc tag to the project's suppressed annotations, so declarations
   * carrying that tag stop being reported.
   */
  private static final class PhpSuppressDocTagQuickFix implements LocalQuickFix {

    private final String myTagName;

    private PhpSuppressDocTagQuickFix(String tagName) {
      myTagName = tagName;
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("suppress.if.annotated.by.tag", myTagName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The cast assumes the project's entry-points manager is the Impl class; after the tag is
      // added, restarting the daemon re-runs highlighting so the new suppression takes effect in
      // open files.
      PhpEntryPointsManagerImpl manger = (PhpEntryPointsManagerImpl)PhpEntryPointsManager.getProjectInstance(project);
      manger.getSuppressedAnnotations().add(myTagName);

      DaemonCodeAnalyzer.getInstance(project).restart();
    }

    @Override
    public boolean startInWriteAction() {
      // Runs outside a write action because it changes only the suppression settings, not the PSI.
      return false;
    }
  }

  /**
   * Holds the token to highlight, its message, and the fixes to attach, as built by
   * registerProblem.
   */
  private static class PhpUnusedSymbolProblemDescriptor {

    @NotNull public final PsiElement myIdentifier;
    @NotNull public final @NlsContexts.DetailedDescription String myMessage;
    public final LocalQuickFix @NotNull [] myFixes;


    PhpUnusedSymbolProblemDescriptor(@NotNull PsiElement nameIdentifier,
                                     @NotNull @NlsContexts.DetailedDescription String message,
                                     LocalQuickFix @NotNull ... fixes) {
      myIdentifier = nameIdentifier;
      myMessage = message;
      myFixes = fixes;
    }
  }

  /**
   * Working state for a single search run. processedCandidates maps each element to report to the
   * element whose references are searched; the map is bidirectional so that every report element
   * tied to a found search element can be removed at once. Entries still left at the end are
   * reported as unused.
   */
  private static class UnusedElementsData {

    @NotNull private final BidirectionalMap<PsiElement, PsiElement> processedCandidates;
    /**
     * Maps each file whose text contains a candidate's name to the search elements that matched
     * it.
     */
    @NotNull private final MultiMap<VirtualFile, PsiElement> candidateReferencingFiles;
    /**
     * Elements proven unused by the cache; they are taken out of processedCandidates but kept here
     * so they are still reported.
     */
    @NotNull private final Set<PsiElement> definitelyUnusedElementsToReport;
    @NotNull private final PsiFile myFile;

    UnusedElementsData(@NotNull PsiFile baseFile) {
      processedCandidates = new BidirectionalMap<>();
      candidateReferencingFiles = MultiMap.create();
      definitelyUnusedElementsToReport = new HashSet<>();
      myFile = baseFile;
    }

    private void addProcessedCandidate(@NotNull PsiElement elementToSearch, @Nullable PsiElement elementToReport) {
      if (elementToReport != null) {
        processedCandidates.put(elementToReport, elementToSearch);
      }
    }

    private void searchForCandidateReferencingFiles() {
      // Elements proven used, or treated as used because they cannot be searched; they are removed
      // and never reported.
      Set<PsiElement> definitelyUsedElementsToReport = new HashSet<>();
      PsiSearchHelper helper = PsiSearchHelper.getInstance(myFile.getProject());
      for (Map.Entry<PsiElement, PsiElement> elementEntry : processedCandidates.entrySet()) {
        PsiElement elementToReport = elementEntry.getKey();
        PsiElement elementToSearch = elementEntry.getValue();

        ThreeState isUsed = PhpUnusedSymbolsCache.isUsedImplicitlyOrFromCache(elementToSearch);
        // YES and NO settle the element without a search; any other state falls through to the
        // index lookup.
        if (isUsed == ThreeState.YES || isUsed == ThreeState.NO) {
          if (isUsed == ThreeState.YES) {
            definitelyUsedElementsToReport.add(elementToReport);
          }
          else {
            definitelyUnusedElementsToReport.add(elementToReport);
          }
          continue;
        }

        GlobalSearchScope scope = getScopeForSearch(elementToSearch);
        String name = getNameToSearch(elementToSearch);
        // A missing scope, a missing name, or a name with too many occurrences counts as used, so
        // the element is left unreported rather than searched.
        if (scope == null || name == null
            || helper.isCheapEnoughToSearch(name, scope, myFile, null)
               == PsiSearchHelper.SearchCostResult.TOO_MANY_OCCURRENCES) {
          definitelyUsedElementsToReport.add(elementToReport);
          continue;
        }

        // Records every file whose text holds the name in any context, using a case-sensitive
        // match; returning true keeps the enumeration going.
        helper.processCandidateFilesForText(scope, UsageSearchContext.ANY, true, name,
                                            virtualFile -> {
                                              candidateReferencingFiles.putValue(virtualFile, elementToSearch);
                                              return true;
                                            });
      }
      // Removal is deferred until after the loop, so processedCandidates is not changed while its
      // entries are being iterated.
      removeCandidateElementsToProcess(definitelyUnusedElementsToReport);
      removeCandidateElementsToProcess(definitelyUsedElementsToReport);
    }

    private void removeCandidateElementsToProcess(@Nullable Collection<PsiElement> elementsToReport) {
      if (elementsToReport != null) {
        elementsToReport.forEach(processedCandidates::remove);
      }
    }

    private void searchInCandidateFiles() {
      PsiManager manager = myFile.getManager();
      for (Map.Entry<VirtualFile, Collection<PsiElement>> entry : candidateReferencingFiles.entrySet()) {
        Collection<PsiElement> elementsToSearch = entry.getValue();
        // Narrows this file's list in place to elements that are still unresolved, so a candidate
        // already found in an earlier file is not searched again.
        elementsToSearch.retainAll(processedCandidates.values());
        if (elementsToSearch.isEmpty()) continue;

        PsiFile candidateReferencingFile = manager.findFile(entry.getKey());
        if (candidateReferencingFile != null) searchAndCacheReferences(elementsToSearch, candidateReferencingFile);
      }
    }

    /**
     * The first reference found settles an element: it is cached, and every report element mapped
     * to it leaves processedCandidates.
     */
    private void searchAndCacheReferences(@NotNull Collection<PsiElement> elementsToSearch, @NotNull PsiFile psiFile) {
      GlobalSearchScope fileScope = GlobalSearchScope.fileScope(psiFile);
      for (PsiElement elementToSearch : elementsToSearch) {
        PsiReference reference = PhpUnusedSymbolsCache.findAnyReference(elementToSearch, fileScope);
        if (reference != null) {
          PhpUnusedSymbolsCache.saveFoundReference(reference, elementToSearch);
          removeCandidateElementsToProcess(processedCandidates.getKeysByValue(elementToSearch));
        }
      }
    }

    @NotNull
    private Collection<PsiElement> getUnusedElementsToReport() {
      Collection<PsiElement> unusedElements = new ArrayList<>();
      unusedElements.addAll(definitelyUnusedElementsToReport);
      unusedElements.addAll(processedCandidates.keySet());
      return unusedElements;
    }

    /**
     * Records a null reference for each unresolved search element; this runs only after the file
     * search, so an element that has a reference is never marked with null.
     */
    private void nullizeReferencesForRemainingCandidates() {
      for (PsiElement elementToSearch : processedCandidates.values()) {
        PhpUnusedSymbolsCache.saveFoundReference(null, elementToSearch);
      }
    }
  }
}
