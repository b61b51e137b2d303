// Stand-in for the platform's Cucumber plug-in: finds the steps of .feature files that a step definition defines.
package org.jetbrains.plugins.cucumber;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinFileType;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class CucumberUtil {
  private CucumberUtil() { }

  /**
   * Gives the processor a reference (from the step's text to the definition element) for every step in the scope's feature files whose
   * text the regex matches; false when the processor asked to stop.
   */
  public static boolean findGherkinReferencesToElement(@NotNull PsiElement stepDefinitionElement, @NotNull String regexp,
                                                       @NotNull Processor<? super PsiReference> consumer, @NotNull SearchScope effectiveSearchScope) {
    Pattern pattern;
    try {
      pattern = Pattern.compile(regexp);
    }
    catch (PatternSyntaxException e) {
      return true;
    }
    Project project = stepDefinitionElement.getProject();
    for (VirtualFile file : FileTypeIndex.getFiles(GherkinFileType.INSTANCE, GlobalSearchScope.projectScope(project))) {
      if (!effectiveSearchScope.contains(file)) continue;
      PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      if (psiFile == null) continue;
      for (GherkinStep step : PsiTreeUtil.findChildrenOfType(psiFile, GherkinStep.class)) {
        String name = step.getName();
        if (!pattern.matcher(name).find()) continue;
        int start = step.getText().indexOf(name);
        TextRange range = start < 0 ? TextRange.from(0, step.getTextLength()) : TextRange.from(start, name.length());
        PsiReference reference = new PsiReferenceBase<GherkinStep>(step, range) {
          @Override
          public @Nullable PsiElement resolve() { return stepDefinitionElement; }
        };
        if (!consumer.process(reference)) return false;
      }
    }
    return true;
  }
}
