// Stand-in for the IDE platform's RefactoringDescriptionLocation: the place (refactoring messages) an element description is asked for.
package com.intellij.refactoring.util;

public final class RefactoringDescriptionLocation extends com.intellij.psi.ElementDescriptionLocation {
  public static final RefactoringDescriptionLocation WITH_PARENT = new RefactoringDescriptionLocation(true);
  public static final RefactoringDescriptionLocation WITHOUT_PARENT = new RefactoringDescriptionLocation(false);

  private final boolean myWithParent;

  private RefactoringDescriptionLocation(boolean withParent) {
    myWithParent = withParent;
  }

  public boolean includeParent() {
    return myWithParent;
  }

  /** "kind <b><code>name</code></b>", with the named parent ("Parent::name") when the parent is included. */
  @Override
  public com.intellij.psi.ElementDescriptionProvider getDefaultProvider() {
    return (element, location) -> {
      String name = com.intellij.usageView.UsageViewUtil.getShortName(element);
      if (myWithParent && element.getParent() instanceof com.intellij.psi.PsiNamedElement && !(element.getParent() instanceof com.intellij.psi.PsiFile)) {
        String parentName = ((com.intellij.psi.PsiNamedElement)element.getParent()).getName();
        if (parentName != null) name = parentName + "::" + name;
      }
      return com.intellij.usageView.UsageViewUtil.getType(element) + " <b><code>" + name + "</code></b>";
    };
  }
}
