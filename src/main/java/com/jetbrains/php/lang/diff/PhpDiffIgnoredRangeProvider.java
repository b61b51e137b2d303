/*
 * Tells the diff viewer which parts of PHP text to ignore, namely whitespace and import use lists.
 * The text is parsed into a throwaway in-memory PHP file, and the resulting tree is walked to
 * collect the ranges of matching elements. The work runs inside a read action.
 */
package com.jetbrains.php.lang.diff;

import com.intellij.diff.lang.LangDiffIgnoredRangeProvider;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpUseList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpDiffIgnoredRangeProvider extends LangDiffIgnoredRangeProvider {
  @Override
  @NotNull
  public String getDescription() {
    return PhpBundle.message("ignore.imports.and.formatting");
  }

  @Override
  protected boolean accepts(@NotNull Project project, @NotNull Language language) {
    return language.is(PhpLanguage.INSTANCE);
  }

  @Override
  @NotNull
  protected List<TextRange> computeIgnoredRanges(@NotNull Project p,
                                                 @NotNull CharSequence text,
                                                 @NotNull Language l) {
    // Creating and visiting PSI needs read access, so parsing and the walk both happen inside this
    // action.
    return ReadAction.compute(() -> {
      final PhpFile file = (PhpFile)PsiFileFactory.getInstance(p).createFileFromText("diff.php", PhpFileType.INSTANCE, text);
      final List<TextRange> result = new SmartList<>();
      file.accept(new PsiRecursiveElementWalkingVisitor() {
        @Override
        public void visitElement(@NotNull PsiElement element) {
          // Empty elements would add zero-length ranges, so they are dropped together with their
          // children.
          if (element.getTextLength() == 0) {
            return;
          }
          // An ignored element adds its whole range and its children are not visited, so nested
          // whitespace inside it is never added a second time.
          if (isIgnored(element)) {
            result.add(element.getTextRange());
          }
          else {
            super.visitElement(element);
          }
        }

        private boolean isIgnored(PsiElement element) {
          if (element instanceof PsiWhiteSpace) {
            return true;
          }
          // Only the direct parent is checked, so a use list nested deeper inside a function body,
          // below some other element, is still ignored.
          if (element instanceof PhpUseList) {
            final PhpUseList useList = (PhpUseList)element;
            // trait uses and use lists inside functions are kept
            if (!useList.isTraitImport() && !(element.getParent() instanceof Function)) {
              return true;
            }
          }
          return false;
        }
      });
      return result;
    });
  }
}
