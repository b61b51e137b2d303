/*
 * Starts the pull-up refactoring for one selected PHP element and opens the dialog that moves its
 * members into a parent class or interface. invoke works in a fixed order: it finds the enclosing
 * class, builds a PhpMemberInfoStorage for it, and stops with an error hint if there are no
 * members. It then stops if collectAllParentClasses finds no project-level parents; otherwise it
 * preselects the member matching the element and shows PhpPullUpDialog. collectAllParentClasses
 * gathers all supertypes, replaces aliases with their originals, and drops any parent declared in
 * library files or PHP runtime stubs.
 */
package com.jetbrains.php.refactoring.pullPush.pullUp;

import com.intellij.lang.findUsages.DescriptiveNameUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.LibraryScopeCache;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassAlias;
import com.jetbrains.php.refactoring.PhpMemberInfo;
import com.jetbrains.php.refactoring.PhpMemberInfoStorage;
import com.jetbrains.php.refactoring.pullPush.PhpPullPushBaseHandler;
import com.jetbrains.php.refactoring.pullPush.pushDown.PhpPushDownHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpPullUpHandler extends PhpPullPushBaseHandler {
  /**
   * Help topic id, returned by getHelpId and passed to every error hint this handler shows.
   */
  public static final String HELP_ID = "members.pull.up";
  private static final Logger LOG = Logger.getInstance(PhpPushDownHandler.class);

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
    // Only a single selected element is handled; an empty or multi-element selection returns
    // silently.
    if (elements.length != 1) {
      return;
    }

    PsiElement element = elements[0];
    PhpClass aClass = extractClass(element);

    // Expects extractClass to have found the enclosing class; the code below dereferences aClass
    // without a further null check.
    LOG.assertTrue(aClass != null);

    PhpMemberInfoStorage memberInfoStorage = new PhpMemberInfoStorage(aClass);

    // No pullable members means the dialog would be empty, so the user gets a hint and nothing
    // else happens.
    if (memberInfoStorage.getClassMemberInfos(aClass).isEmpty()) {
      CommonRefactoringUtil
        .showErrorHint(project, myEditor, PhpBundle.message("no.members.to.pull.up.found"), getRefactoringNameText(), getHelpId());
      return;
    }

    // Parents from libraries or runtime stubs are already filtered out here. A class that only
    // extends a vendor class, for example, gets the "no base classes in project files" error
    // below.
    Collection<PhpClass> superClasses = collectAllParentClasses(aClass);

    if (superClasses.isEmpty()) {
      String message =
        RefactoringBundle.getCannotRefactorMessage(
          PhpBundle.message("refactoring.pull.up.class.does.not.have.base.classes.interfaces.in.project.files",
                            DescriptiveNameUtil.getDescriptiveName(aClass)));
      CommonRefactoringUtil.showErrorHint(project, myEditor, message, getRefactoringNameText(), getHelpId());
      return;
    }

    // Preselects the member equivalent to the originally selected element; the loop stops at the
    // first match, and if nothing matches, no member starts checked.
    for (PhpMemberInfo memberInfo : memberInfoStorage.getClassMemberInfos(aClass)) {
      if (aClass.getManager().areElementsEquivalent(memberInfo.getMember(), element)) {
        memberInfo.setChecked(true);
        break;
      }
    }

    PhpPullUpDialog dialog = new PhpPullUpDialog(project, aClass, superClasses, memberInfoStorage);
    dialog.show();
  }

  /**
   * Collects parent classes of aClass with filter of libraries.
   */
  public static List<PhpClass> collectAllParentClasses(@NotNull PhpClass aClass) {
    // CollectProcessor appends every supertype that processSupers reports into this list.
    List<PhpClass> allParentClasses = new ArrayList<>();
    Processor<PhpClass> processor = new CommonProcessors.CollectProcessor(allParentClasses);
    PhpClassHierarchyUtils.processSupers(aClass, false, true, processor);

    // Library-only scope widened to include PHP runtime stub roots, so built-in classes are
    // excluded like library classes.
    GlobalSearchScope librariesOnly =
      new DelegatingGlobalSearchScope(LibraryScopeCache.getInstance(aClass.getProject()).getLibrariesOnlyScope()) {
        @Override
        public boolean contains(@NotNull VirtualFile file) {
          // The delegating scope may have no project, so stub roots are only checked when one is
          // available.
          Project project = getProject();
          // PHP runtime stub files are treated as library files as well
          return super.contains(file) || (project != null && PhpRuntimeLibraryRootsProvider.isInStubRoots(project, file));
        }
      };

    // Example: if a parent is an alias of a class declared in a library, it maps to that original
    // and is then filtered out. An alias whose original is null is dropped by nonNull before the
    // file lookup.
    return StreamEx.of(allParentClasses)
      .map(parent -> parent instanceof PhpClassAlias ? ((PhpClassAlias)parent).getOriginal() : parent)
      .nonNull()
      .filter(parent -> !librariesOnly.contains(parent.getContainingFile().getVirtualFile()))
      .toList();
  }

  @Override
  protected String getHelpId() {
    return HELP_ID;
  }

  @Override
  protected String getRefactoringName() {
    return getRefactoringNameText();
  }

  @Override
  @Nls
  protected String getErrorMessageForCaretPosition() {
    return RefactoringBundle.message("the.caret.should.be.positioned.inside.a.class.to.pull.members.from");
  }

  @Nls
  public static String getRefactoringNameText() {
    return RefactoringBundle.message("pull.members.up.title");
  }
}
