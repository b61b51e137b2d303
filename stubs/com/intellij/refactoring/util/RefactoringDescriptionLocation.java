// Stand-in for the IDE platform's RefactoringDescriptionLocation: the place (refactoring messages) an element description is asked for.
package com.intellij.refactoring.util;

public final class RefactoringDescriptionLocation {
  public static final RefactoringDescriptionLocation WITH_PARENT = new RefactoringDescriptionLocation(true);
  public static final RefactoringDescriptionLocation WITHOUT_PARENT = new RefactoringDescriptionLocation(false);

  private final boolean myWithParent;

  private RefactoringDescriptionLocation(boolean withParent) {
    myWithParent = withParent;
  }

  public boolean includeParent() {
    return myWithParent;
  }
}
