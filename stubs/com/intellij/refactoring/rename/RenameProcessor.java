// Stand-in for the IDE platform's RenameProcessor: renames an element (and what its processor adds) with all its references.
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.util.TextOccurrencesUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RenameProcessor extends BaseRefactoringProcessor {
  protected final LinkedHashMap<PsiElement, String> myAllRenames = new LinkedHashMap<>();
  private final PsiElement myPrimaryElement;
  private final boolean mySearchInComments;
  private final boolean mySearchTextOccurrences;
  private final Map<UsageInfo, PsiElement> myUsageTargets = new IdentityHashMap<>();
  private RefactoringElementListener myListener;

  public RenameProcessor(@NotNull Project project, @NotNull PsiElement element, @NotNull String newName, boolean isSearchInComments,
                         boolean isSearchTextOccurrences) {
    super(project);
    myPrimaryElement = element;
    mySearchInComments = isSearchInComments;
    mySearchTextOccurrences = isSearchTextOccurrences;
    RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(element);
    myAllRenames.put(element, newName);
    processor.prepareRenaming(element, newName, myAllRenames);
    for (com.intellij.refactoring.rename.naming.AutomaticRenamerFactory factory :
      com.intellij.refactoring.rename.naming.AutomaticRenamerFactory.EP_NAME.getExtensionList()) {
      if (!factory.isApplicable(element) || (factory.getOptionName() != null && !factory.isEnabled())) continue;
      com.intellij.refactoring.rename.naming.AutomaticRenamer renamer = factory.createRenamer(element, newName, new ArrayList<>());
      if (!renamer.isSelectedByDefault() && factory.getOptionName() == null) continue;
      for (Map.Entry<PsiNamedElement, String> entry : renamer.getRenames().entrySet()) {
        if (entry.getKey() != element && entry.getValue() != null && !myAllRenames.containsKey(entry.getKey())) {
          myAllRenames.put(entry.getKey(), entry.getValue());
        }
      }
    }
  }

  public void addElement(@NotNull PsiElement element, @NotNull String newName) {
    myAllRenames.put(element, newName);
  }

  public void setListener(@Nullable RefactoringElementListener listener) {
    myListener = listener;
  }

  public @NotNull Map<PsiElement, String> getAllRenames() {
    return myAllRenames;
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    PsiElement[] elements = myAllRenames.keySet().toArray(PsiElement.EMPTY_ARRAY);
    return new com.intellij.refactoring.ui.UsageViewDescriptorAdapter() {
      @Override
      public PsiElement @NotNull [] getElements() { return elements; }

      @Override
      public String getProcessedElementsHeader() { return RefactoringBundle.message("rename.title"); }
    };
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    myUsageTargets.clear();
    List<UsageInfo> result = new ArrayList<>();
    for (Map.Entry<PsiElement, String> entry : myAllRenames.entrySet()) {
      PsiElement element = entry.getKey();
      RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(element);
      for (PsiReference reference : processor.findReferences(element, element.getUseScope(), mySearchInComments)) {
        UsageInfo usage = new UsageInfo(reference);
        myUsageTargets.put(usage, element);
        result.add(usage);
      }
      String oldName = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
      if (oldName != null && (mySearchInComments || mySearchTextOccurrences)) {
        List<UsageInfo> nonCode = new ArrayList<>();
        TextOccurrencesUtil.findNonCodeUsages(element, element.getUseScope(), oldName, mySearchInComments, mySearchTextOccurrences,
                                              entry.getValue(), nonCode);
        for (UsageInfo usage : nonCode) {
          myUsageTargets.put(usage, element);
          result.add(usage);
        }
      }
    }
    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @Override
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
    MultiMap<PsiElement, String> conflicts = new MultiMap<>();
    for (Map.Entry<PsiElement, String> entry : myAllRenames.entrySet()) {
      RenamePsiElementProcessor.forElement(entry.getKey()).findExistingNameConflicts(entry.getKey(), entry.getValue(), conflicts, myAllRenames);
    }
    List<UsageInfo> collisions = new ArrayList<>();
    for (Map.Entry<PsiElement, String> entry : myAllRenames.entrySet()) {
      RenamePsiElementProcessor.forElement(entry.getKey()).findCollisions(entry.getKey(), entry.getValue(), myAllRenames, collisions);
    }
    for (UsageInfo collision : collisions) {
      if (collision instanceof UnresolvableCollisionUsageInfo) {
        conflicts.putValue(collision.getElement(), ((UnresolvableCollisionUsageInfo)collision).getDescription());
      }
    }
    if (!conflicts.isEmpty() && !showConflicts(conflicts, refUsages.get())) return false;
    prepareSuccessful();
    return true;
  }

  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    for (Map.Entry<PsiElement, String> entry : myAllRenames.entrySet()) {
      PsiElement element = entry.getKey();
      List<UsageInfo> own = new ArrayList<>();
      for (UsageInfo usage : usages) {
        if (myUsageTargets.get(usage) == element) own.add(usage);
      }
      // Only the primary element gets the listener here; the platform gives each renamed element
      // its own listener from the refactoring transaction.
      RenamePsiElementProcessor.forElement(element)
        .renameElement(element, entry.getValue(), own.toArray(UsageInfo.EMPTY_ARRAY), element == myPrimaryElement ? myListener : null);
    }
  }

  @Override
  protected @NotNull String getCommandName() {
    return RefactoringBundle.message("rename.title");
  }
}
