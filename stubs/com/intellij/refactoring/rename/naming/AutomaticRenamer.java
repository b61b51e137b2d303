// Stand-in for the IDE platform's AutomaticRenamer: the related elements to rename with an element, each with its suggested new name.
package com.intellij.refactoring.rename.naming;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.refactoring.rename.UnresolvableCollisionUsageInfo;
import com.intellij.refactoring.util.TextOccurrencesUtil;
import com.intellij.usageView.UsageInfo;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AutomaticRenamer {
  protected final List<PsiNamedElement> myElements = new ArrayList<>();
  private final Map<PsiNamedElement, String> myRenames = new LinkedHashMap<>();

  public abstract String getDialogTitle();

  public abstract String getDialogDescription();

  public abstract String entityName();

  public boolean isSelectedByDefault() {
    return false;
  }

  public boolean allowChangeSuggestedName() {
    return true;
  }

  public boolean hasAnythingToRename() {
    for (Map.Entry<PsiNamedElement, String> entry : myRenames.entrySet()) {
      if (entry.getValue() != null && !entry.getValue().equals(entry.getKey().getName())) return true;
    }
    return false;
  }

  public @NotNull List<PsiNamedElement> getElements() {
    return myElements;
  }

  public @Nullable String getNewName(@NotNull PsiNamedElement element) {
    return myRenames.get(element);
  }

  public @NotNull Map<PsiNamedElement, String> getRenames() {
    return myRenames;
  }

  public void setRename(@NotNull PsiNamedElement element, @NotNull String replacement) {
    myRenames.put(element, replacement);
  }

  /** Gives each element the new name made by putting newName where oldName stands in its (canonical) name. */
  protected void suggestAllNames(@NotNull String oldClassName, @NotNull String newClassName) {
    for (PsiNamedElement element : myElements) {
      String name = element.getName();
      if (name == null) continue;
      String canonical = nameToCanonicalName(name, element);
      // Plain substring replacement in this stub; the platform matches the old name word by word
      // through camel-case parts, so its suggestions can differ.
      String newCanonical = canonical.equals(oldClassName) ? newClassName
                            : canonical.contains(oldClassName) ? canonical.replace(oldClassName, newClassName) : null;
      if (newCanonical != null) myRenames.put(element, canonicalNameToName(newCanonical, element));
    }
  }

  protected String nameToCanonicalName(@NonNls String name, PsiNamedElement element) {
    return name;
  }

  protected String canonicalNameToName(@NonNls String canonicalName, PsiNamedElement element) {
    return canonicalName;
  }

  /** The references to the renamed elements (and, when asked, their names in strings and comments). */
  public void findUsages(List<UsageInfo> result, boolean searchInStringsAndComments, boolean searchInNonJavaFiles,
                         List<UnresolvableCollisionUsageInfo> unresolvedUsages, Map<PsiElement, String> allRenames) {
    for (Map.Entry<PsiNamedElement, String> entry : myRenames.entrySet()) {
      PsiNamedElement element = entry.getKey();
      if (allRenames != null) allRenames.put(element, entry.getValue());
      for (PsiReference reference : RenamePsiElementProcessor.forElement(element).findReferences(element, element.getUseScope(),
                                                                                                searchInStringsAndComments)) {
        result.add(new UsageInfo(reference));
      }
      String oldName = element.getName();
      if (oldName != null && (searchInStringsAndComments || searchInNonJavaFiles)) {
        TextOccurrencesUtil.findNonCodeUsages(element, element.getUseScope(), oldName, searchInStringsAndComments, searchInNonJavaFiles,
                                              entry.getValue(), result);
      }
    }
  }
}
