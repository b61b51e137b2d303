/*
 * Flags unresolved file paths in composer.json values that belong to sections supporting file
 * references, excluding the scripts section. The visitor checks each property's value: if any of
 * its non-file references resolves, the value is left alone. Otherwise each file reference that
 * fails to resolve is reported as an unknown symbol.
 */
package com.jetbrains.php.composer.json;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.json.psi.JsonElementVisitor;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;

import org.jetbrains.annotations.NotNull;

public class ComposerJsonFileReferencesInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    PsiFile containingFile = holder.getFile();
    // Other files get the empty visitor, so the inspection does no work outside composer.json.
    if (!PhpComposerJsonUtils.insideComposerJson(containingFile)) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }
    return new JsonElementVisitor() {
      @Override
      public void visitProperty(@NotNull JsonProperty property) {
        final JsonValue jsonValue = property.getValue();
        if (PhpComposerJsonUtils.insideFilesSupportedSections(jsonValue) && !PhpComposerJsonUtils.insideScriptsSection(jsonValue)) {
          // If any non-file reference on the value resolves, the value is treated as naming
          // something other than a file and no file problem is reported.
          boolean fileLiteralExists = false;
          for (PsiReference reference : jsonValue.getReferences()) {
            if (!(reference instanceof FileReference)) {
              if (reference.resolve() != null) {
                fileLiteralExists = true;
              }
            }
          }
          if (!fileLiteralExists) {
            for (PsiReference reference : jsonValue.getReferences()) {
              if (reference instanceof FileReference && reference.resolve() == null) {
                String fileText = ((FileReference)reference).getText();
                // Empty texts, and texts containing :: or two backslashes, are never reported.
                if (!StringUtil.isEmpty(fileText) && !fileText.contains("::") && !fileText.contains("\\\\")) {
                  holder.registerProblem(reference,
                                         PhpBundle.message("inspection.composer.file.reference.problem", reference.getCanonicalText()),
                                         ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
                }
              }
            }
          }
        }
      }
    };
  }
}
