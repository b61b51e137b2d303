package com.jetbrains.php.phing.dom;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares an unresolved target: an empty target with the name is written as the last child of
 * the project tag.
 */
public class PhingCreateTargetQuickFix implements LocalQuickFix {
  private final PhingPredefinedProject myProject;
  private final String myTargetName;

  public PhingCreateTargetQuickFix(@Nullable PhingPredefinedProject project, @NotNull String targetName) {
    myProject = project;
    myTargetName = targetName;
  }

  @Override
  public @NotNull String getName() {
    return "Create target '" + myTargetName + "'";
  }

  @Override
  public @NotNull String getFamilyName() {
    return "Create target";
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final XmlTag tag = myProject == null ? null : myProject.getXmlTag();
    if (tag == null) return;
    final Document document = PsiDocumentManager.getInstance(project).getDocument(tag.getContainingFile());
    if (document == null) return;
    final String text = tag.getText();
    final int closing = text.lastIndexOf("</");
    // A project written as an empty tag has no place for children.
    if (closing < 0) return;
    @NonNls final String target = "<target name=\"" + myTargetName.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") +
                                  "\"></target>\n";
    document.insertString(tag.getTextRange().getStartOffset() + closing, target);
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
