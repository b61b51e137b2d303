package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiConsumer;

/**
 * A fix that switches an option of the inspection that reported the problem: the inspection is looked up in the
 * project's profile under the name its key carries, and the setter turns the option on there, so the next run
 * reads the changed option. No file is edited.
 */
public abstract class PhpChangeSettingQuickFixBase<T extends InspectionProfileEntry> implements LocalQuickFix {
  private final Key<? extends T> myShortNameKey;
  private final BiConsumer<? super T, Boolean> mySetter;

  protected PhpChangeSettingQuickFixBase(@NotNull Key<? extends T> shortNameKey, @NotNull BiConsumer<? super T, Boolean> setter) {
    myShortNameKey = shortNameKey;
    mySetter = setter;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // Without an element there is nothing to look up the tool for.
    if (element == null) return;
    // The key's text is taken as the inspection's short name in the current profile. The cast is
    // unchecked, so if that entry is not a T, the error appears only when the setter uses it.
    @SuppressWarnings("unchecked")
    T inspection = (T)InspectionProjectProfileManager.getInstance(project).getCurrentProfile()
      .getUnwrappedTool(myShortNameKey.toString(), element);
    if (inspection != null) {
      // The setter always passes true: this fix only switches an option on, never off.
      mySetter.accept(inspection, true);
    }
  }

  @Override
  public boolean startInWriteAction() {
    // Only the profile's inspection object changes and no PSI is edited, so no write action is
    // needed.
    return false;
  }

  @Override
  public @Nullable PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // No file is edited, so no file has to be made writable.
    return null;
  }
}
