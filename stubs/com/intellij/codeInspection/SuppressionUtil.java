// Stand-in for the IDE platform's SuppressionUtil: reading the inspection ids that suppression comments name.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class SuppressionUtil {
  public static final String ALL = "ALL";

  private SuppressionUtil() { }

  /** Whether a comma-separated list of inspection ids names the tool (or "ALL"). */
  public static boolean isInspectionToolIdMentioned(@NotNull String inspectionsList, @NotNull String inspectionToolID) {
    for (String id : inspectionsList.split("[, ]")) {
      String trimmed = id.trim();
      if (trimmed.equals(inspectionToolID) || trimmed.equals(ALL)) return true;
    }
    return false;
  }

  /** Whether the whole file is kept out of the tool's results: files that the tool may not run on. */
  public static boolean inspectionResultSuppressed(@NotNull PsiElement place, @NotNull LocalInspectionTool tool) {
    return tool.isSuppressedFor(place);
  }
}
