/*
 * Offers, when a PHP class is renamed, to also rename its direct subclasses, the class's own file
 * and any subclass files that pass the PSR check. The factory accepts only PhpClass elements,
 * keeps its on/off state in PhpRefactoringSettings, and builds a ClassInheritorsAndFilesRenamer.
 * That renamer gathers every candidate in its constructor and then asks the base AutomaticRenamer
 * to suggest names. Names are compared without file extensions, using
 * FileContainingClassRenamerFactory's helpers, and usage search drops text-only hits on the
 * collected file names.
 */
package com.jetbrains.php.refactoring.rename.automaticRenamers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.rename.UnresolvableCollisionUsageInfo;
import com.intellij.refactoring.rename.naming.AutomaticRenamer;
import com.intellij.refactoring.rename.naming.AutomaticRenamerFactory;
import com.intellij.refactoring.util.NonCodeUsageInfo;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ClassInheritorsRenamerFactory implements AutomaticRenamerFactory {
  @Override
  public @NotNull AutomaticRenamer createRenamer(final PsiElement element,
                                                 final String newName,
                                                 final Collection<UsageInfo> usages) {
    // The cast relies on isApplicable having admitted only PhpClass elements; the usages
    // collection is not consulted.
    return new ClassInheritorsAndFilesRenamer((PhpClass)element, newName);
  }

  @Override
  public boolean isApplicable(final @NotNull PsiElement element) {
    return element instanceof PhpClass;
  }

  @Override
  public String getOptionName() {
    return RefactoringBundle.message("rename.inheritors");
  }

  @Override
  public boolean isEnabled() {
    // The same settings field is written by setEnabled, so the dialog checkbox and this getter
    // always agree.
    return PhpRefactoringSettings.getInstance().RENAME_CLASS_INHERITORS_AND_REATED_FILES;
  }

  @Override
  public void setEnabled(final boolean enabled) {
    PhpRefactoringSettings.getInstance().RENAME_CLASS_INHERITORS_AND_REATED_FILES = enabled;
  }

  /**
   * Returns true on the first file name found as a plain, case-sensitive substring of text, and
   * false for an empty list. For example, "Foo.php" matches the text "require 'lib/Foo.php';".
   */
  public static boolean containsFileNames(List<String> fileNames, String text) {
    for (String fileName : fileNames) {
      if (text.contains(fileName)) {
        return true;
      }
    }
    return false;
  }

  public static class ClassInheritorsAndFilesRenamer extends AutomaticRenamer {
    /**
     * Names of every file placed in myElements; findUsages uses them to recognise textual mentions
     * of those files.
     */
    List<String> myFileNames;

    public ClassInheritorsAndFilesRenamer(PhpClass clazz, String newClassName) {
      final PsiFile clazzContainingFile = clazz.getContainingFile();
      myFileNames = new ArrayList<>();
      // The class's own file is added unconditionally, while subclass files below must first pass
      // isFilePSR.
      myElements.add(clazzContainingFile);
      myFileNames.add(clazzContainingFile.getName());
      // Only direct subclasses from the index are visited, looked up by fully qualified name, so
      // grandchildren are not offered.
      final Collection<PhpClass> subclasses = PhpIndex.getInstance(clazz.getProject()).getDirectSubclasses(clazz.getFQN());
      for (PhpClass subClass : subclasses) {
        final PsiFile containingFile = subClass.getContainingFile();
        if (containingFile instanceof PhpFile && FileContainingClassRenamerFactory.isFilePSR((PhpFile)containingFile)) {
          myElements.add(containingFile);
          myFileNames.add(containingFile.getName());
        }
        // An anonymous class has no name to rename, so it is skipped, although its file may
        // already have been added above.
        if (!subClass.isAnonymous()) {
          myElements.add(subClass);
        }
      }
      String className = clazz.getName();
      // Suggestions are derived from the class name change and applied through the canonical forms
      // below. For example, renaming Foo to Bar turns file "Foo.php" into canonical "Foo", then
      // "Bar", and finally "Bar.php".
      suggestAllNames(className, newClassName);
    }

    @Override
    public String getDialogTitle() {
      return RefactoringBundle.message("rename.inheritors.title");
    }

    @Override
    public String getDialogDescription() {
      return PhpBundle.message("refactoring.rename.inheritors.and.related.files.with.the.following.names.to");
    }

    @Override
    public String entityName() {
      return PhpBundle.message("refactoring.rename.entity.name.inheritor");
    }

    @Override
    public boolean isSelectedByDefault() {
      // The collected candidates start out checked in the rename dialog.
      return true;
    }

    @Override
    protected String nameToCanonicalName(@NonNls String name, PsiNamedElement element) {
      return FileContainingClassRenamerFactory.nameToCanonicalName(name);
    }

    @Override
    protected String canonicalNameToName(@NonNls String canonicalName, PsiNamedElement element) {
      return FileContainingClassRenamerFactory.canonicalNameToName(canonicalName, element);
    }

    @Override
    public void findUsages(List<UsageInfo> result, boolean searchInStringsAndComments,
                           boolean searchInNonJavaFiles, List<UnresolvableCollisionUsageInfo> unresolvedUsages,
                           Map<PsiElement, String> allRenames) {
      super.findUsages(result, searchInStringsAndComments, searchInNonJavaFiles, unresolvedUsages, allRenames);
      // After the base search, non-code usages that point at a PhpFile and whose text mentions one
      // of the collected file names are removed. Without this step, string and comment hits on
      // those files would be offered here.
      result.removeIf(i -> {
        PsiElement element = i.getElement();
        return element != null && containsFileNames(myFileNames, element.getText())
               && i instanceof NonCodeUsageInfo
               && ((NonCodeUsageInfo)i).getReferencedElement() instanceof PhpFile;
      });
    }
  }
}
