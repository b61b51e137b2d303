/*
 * Offers, when a PHP file holding a single class is renamed, to rename that class along with its
 * direct subclasses and their PSR-style files. isApplicable admits only files that pass isFilePSR,
 * and createRenamer builds a ClassContainingRenamer. That renamer collects elements only when the
 * class name matches the file name exactly and the new name is a valid class name. The static
 * helpers here (isFilePSR, getClasses and the canonical-name conversions) are also used by
 * ClassInheritorsRenamerFactory. The enabled flag lives in PhpRefactoringSettings.
 */
package com.jetbrains.php.refactoring.rename.automaticRenamers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.rename.UnresolvableCollisionUsageInfo;
import com.intellij.refactoring.rename.naming.AutomaticRenamer;
import com.intellij.refactoring.rename.naming.AutomaticRenamerFactory;
import com.intellij.refactoring.util.NonCodeUsageInfo;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileContainingClassRenamerFactory implements AutomaticRenamerFactory {
  public boolean isApplicable(@NotNull final PsiElement element) {
    // Anything that is not a PhpFile, or a PhpFile failing isFilePSR, yields false.
    if (element instanceof PhpFile) {
      PhpFile containingFile = (PhpFile)element;
      if (isFilePSR(containingFile)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Requires exactly one top-level class, so zero or several classes give false. The comparison
   * ignores case and the file extension: class Foo in "foo.php" gives "foo", which equals "Foo"
   * ignoring case, so the file passes.
   */
  public static boolean isFilePSR(PhpFile containingFile) {
    List<? extends PhpNamedElement> classes = getClasses(containingFile);
    if (classes.size() == 1) {
      // The cast holds because getClasses keeps only PhpClass entries.
      PhpClass clazz = (PhpClass)classes.get(0);
      String className = clazz.getName();
      return className.equalsIgnoreCase(PhpNameUtil.getNameWithoutExtension(containingFile.getName()));
    }
    return false;
  }

  public static List<? extends PhpNamedElement> getClasses(PhpFile containingFile) {
    // Filters the file's top-level definitions down to PhpClass instances, while the list keeps
    // the wider PhpNamedElement type; that is why callers cast.
    return ContainerUtil.filter(containingFile.getTopLevelDefs().values(), e -> e instanceof PhpClass);
  }


  @Nullable
  @Override
  public @Nls String getOptionName() {
    return PhpBundle.message("refactoring.rename.automatic.renamer.class.name");
  }

  @Override
  public boolean isEnabled() {
    return PhpRefactoringSettings.getInstance().RENAME_CLASS_IN_FILE;
  }

  @Override
  public void setEnabled(boolean enabled) {
    PhpRefactoringSettings.getInstance().RENAME_CLASS_IN_FILE = enabled;
  }

  @Override
  public @NotNull AutomaticRenamer createRenamer(final PsiElement element,
                                                 final String newName,
                                                 final Collection<UsageInfo> usages) {
    // The cast relies on isApplicable admitting only PhpFile elements.
    return new ClassContainingRenamer((PhpFile)element, newName);
  }

  private static class ClassContainingRenamer extends AutomaticRenamer {
    /**
     * Holds the renamed file's name plus any collected subclass file names, and feeds the filter
     * in findUsages.
     */
    List<String> myFileNames = new ArrayList<>();

    ClassContainingRenamer(final PhpFile containingFile, String newName) {
      // The renamed file's name is recorded even when no class gets collected, so its textual
      // mentions are still filtered.
      myFileNames.add(containingFile.getName());
      final List<? extends PhpNamedElement> classes = getClasses(containingFile);
      if (classes.size() == 1) {
        final PhpClass clazz = (PhpClass)classes.get(0);
        String className = clazz.getName();
        // This check is stricter than isFilePSR: the class name must match the file name
        // case-sensitively, and the new name without its extension must be a valid class name. If
        // either fails, myElements stays empty.
        if (shouldAutoRenameClasses(containingFile, newName, className)) {
          // The class is added, but its file is not, since that file is the element the user is
          // already renaming.
          myElements.add(clazz);
          final Collection<PhpClass> subclasses = PhpIndex.getInstance(containingFile.getProject()).getDirectSubclasses(clazz.getFQN());
          for (PhpClass subClass : subclasses) {
            final PsiFile containingFileIt = subClass.getContainingFile();
            if (containingFileIt instanceof PhpFile && FileContainingClassRenamerFactory.isFilePSR((PhpFile)containingFileIt)) {
              myElements.add(containingFileIt);
              myFileNames.add(containingFileIt.getName());
            }
            if (!subClass.isAnonymous()) {
              myElements.add(subClass);
            }
          }
          // Old and new names here are file names with extensions; the canonical conversion strips
          // them. For example, "Foo.php" to "Bar.php" gives "Foo" to "Bar", and class Foo, which
          // has no extension, is offered "Bar".
          suggestAllNames(containingFile.getName(), newName);
        }
      }
    }


    @Override
    public @Nls String getDialogTitle() {
      return PhpBundle.message("refactoring.rename.automatic.renamer.class.dialog.title");
    }

    @Override
    public @Nls String getDialogDescription() {
      return PhpBundle.message("refactoring.rename.automatic.renamer.class.dialog.description");
    }

    @Override
    public String entityName() {
      return PhpBundle.message("refactoring.rename.automatic.renamer.class.entity.name");
    }

    @Override
    public boolean isSelectedByDefault() {
      return true;
    }

    @Override
    public void findUsages(List<UsageInfo> result, boolean searchInStringsAndComments,
                           boolean searchInNonJavaFiles, List<UnresolvableCollisionUsageInfo> unresolvedUsages,
                           Map<PsiElement, String> allRenames) {
      super.findUsages(result, searchInStringsAndComments, searchInNonJavaFiles, unresolvedUsages, allRenames);
      //noinspection SSBasedInspection
      result.removeIf(i -> {
        PsiElement element = i.getElement();
        return element != null && ClassInheritorsRenamerFactory.containsFileNames(myFileNames, element.getText())
               && i instanceof NonCodeUsageInfo
               && ((NonCodeUsageInfo)i).getReferencedElement() instanceof PhpFile;
      });
    }

    /**
     * Lets the user edit the suggested names in the dialog instead of only accepting or rejecting
     * them.
     */
    public boolean allowChangeSuggestedName() {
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
  }

  public static @NotNull String nameToCanonicalName(@NonNls String name) {
    // Stripping the extension lets "Foo.php" and class "Foo" both compare as "Foo" during name
    // suggestion.
    final String nameWithoutExtension = PhpNameUtil.getNameWithoutExtension(name);
    return nameWithoutExtension;
  }

  public static String canonicalNameToName(@NonNls String canonicalName, PsiNamedElement element) {
    // The element must have a name, as the assert demands. Its old extension is re-attached:
    // canonical "Bar" for element "Foo.php" becomes "Bar.php", while for class "Foo", which has an
    // empty extension, "Bar" is returned as is.
    String oldName = element.getName();
    assert oldName != null;
    String extension = PhpNameUtil.getExtension(oldName);
    if (extension.length() > 0) {
      return PhpNameUtil.getFullFileName(canonicalName, extension);
    }
    return canonicalName;
  }

  private static boolean shouldAutoRenameClasses(PhpFile containingFile, String newName,
                                                 String className) {
    // Both conditions must hold; the class/file match here is case-sensitive, unlike isFilePSR.
    return className.equals(PhpNameUtil.getNameWithoutExtension(containingFile.getName())) &&
           PhpNameUtil.isValidClassName(PhpNameUtil.getNameWithoutExtension(newName));
  }
}
