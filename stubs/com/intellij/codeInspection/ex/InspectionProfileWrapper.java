// Stand-in for the IDE platform's InspectionProfileWrapper: a profile used in place of the project's one, e.g. for a file under a custom profile.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

public class InspectionProfileWrapper {
  /** Set on a file to inspect it with another profile than the project's. */
  public static final Key<Function<? super InspectionProfile, ? extends InspectionProfileWrapper>> CUSTOMIZATION_KEY = Key.create("Inspection Profile Wrapper Customization");

  private final InspectionProfile myProfile;

  public InspectionProfileWrapper(@NotNull InspectionProfile profile) { myProfile = profile; }

  public @NotNull InspectionProfile getInspectionProfile() { return myProfile; }

  /** The customization set on the element's file; null when the file uses the project's profile. */
  public static @Nullable Function<? super InspectionProfile, ? extends InspectionProfileWrapper> getCustomInspectionProfileWrapper(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file == null ? null : file.getUserData(CUSTOMIZATION_KEY);
  }
}
