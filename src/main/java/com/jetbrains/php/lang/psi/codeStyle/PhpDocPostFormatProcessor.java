/*
 * Re-wraps PHPDoc comments that run past the right margin after formatting, but only in PHP files
 * and only when PHPDoc long-line wrapping is enabled. Both entry points build a PhpDocVisitor. The
 * visitor descends through file, namespace, class and group-statement children and rewrites each
 * doc comment that lies fully inside the target range, editing the document directly. It then
 * commits the document, and processText also returns the reformat range adjusted by the net change
 * in length.
 */
package com.jetbrains.php.lang.psi.codeStyle;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import com.intellij.webcore.formatter.comments.CommentWrapper;
import com.intellij.webcore.formatter.comments.DocCommentLineDataBuilder;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

final class PhpDocPostFormatProcessor implements PostFormatProcessor {
  @NotNull
  @Override
  public PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    // Non-PHP files, disabled wrapping and invalidated elements are all returned unchanged.
    if (source.getContainingFile().getFileType() == PhpFileType.INSTANCE && shouldWrapLongComments(settings) && source
      .isValid()) {
      return new PhpDocVisitor(settings, source, source.getProject()).process();
    }
    return source;
  }

  @NotNull
  @Override
  public TextRange processText(@NotNull PsiFile source,
                               @NotNull TextRange rangeToReformat,
                               @NotNull CodeStyleSettings settings) {
    if (source.getFileType() == PhpFileType.INSTANCE && shouldWrapLongComments(settings) && source.isValid()) {
      return new PhpDocVisitor(settings, source, source.getProject()).processText(rangeToReformat);
    }
    return rangeToReformat;
  }

  private static boolean shouldWrapLongComments(CodeStyleSettings settings) {
    PhpCodeStyleSettings phpSettings = settings.getCustomSettings(PhpCodeStyleSettings.class);
    return phpSettings.PHPDOC_WRAP_LONG_LINES;
  }

  private static class PhpDocVisitor extends PhpElementVisitor {
    private final CodeStyleSettings mySettings;
    private final PsiElement mySource;
    private final Document myDocument;
    private final CommonCodeStyleSettings myPhpSettings;
    private final int myRightMargin;
    private final Project myProject;

    private final boolean myAlignDocComments;
    /**
     * Running total of length changes from comments already rewritten. Document offsets shift by
     * this amount, but PSI ranges still describe the text before any edit, because the document is
     * committed only at the end. Example: a 40-character comment replaced by 55 characters sets
     * this to 15, so the next comment at PSI offset 100 is edited at 115.
     */
    private int myDelta;
    /**
     * Range in pre-edit offsets: the element's own range for process, or the requested range for
     * processText.
     */
    private TextRange myOriginalRange;

    PhpDocVisitor(@NotNull CodeStyleSettings settings, @NotNull PsiElement source, @NotNull Project project) {
      mySettings = settings;
      mySource = source;
      myDocument = source.getContainingFile().getViewProvider().getDocument();
      myPhpSettings = settings.getCommonSettings(PhpLanguage.INSTANCE);
      myRightMargin = mySettings.getRightMargin(PhpLanguage.INSTANCE);
      myAlignDocComments = settings.getCustomSettings(PhpCodeStyleSettings.class).ALIGN_PHPDOC_COMMENTS;
      myProject = project;
    }

    PsiElement process() {
      // If the file has no document there is nothing to edit, so the input is returned untouched.
      if (myDocument == null) {
        return mySource;
      }
      myOriginalRange = mySource.getTextRange();
      mySource.accept(this);

      final PsiDocumentManager manager = PsiDocumentManager.getInstance(myProject);
      // Until this commit, the PSI does not reflect the replacements made in the document.
      manager.commitDocument(myDocument);

      return mySource;
    }

    TextRange processText(@NotNull TextRange rangeToReformat) {
      if (myDocument == null) {
        return rangeToReformat;
      }
      myOriginalRange = rangeToReformat;
      mySource.accept(this);

      final PsiDocumentManager manager = PsiDocumentManager.getInstance(myProject);
      manager.commitDocument(myDocument);
      // grown moves only the end by myDelta, which is negative when comments shrank, so the range
      // still covers the same code after the edits.
      return myOriginalRange.grown(myDelta);
    }

    @Override
    public void visitPhpFile(PhpFile phpFile) {
      super.visitPhpFile(phpFile);
      phpFile.acceptChildren(this);
    }

    @Override
    public void visitPhpNamespace(PhpNamespace namespace) {
      namespace.acceptChildren(this);
    }

    @Override
    public void visitPhpClass(PhpClass clazz) {
      clazz.acceptChildren(this);
    }

    @Override
    public void visitPhpGroupStatement(GroupStatement groupStatement) {
      groupStatement.acceptChildren(this);
    }

    /**
     * visitElement never descends on its own, so doc comments are reached only through the file,
     * namespace, class and group-statement overrides that call acceptChildren.
     */
    @Override
    public void visitElement(@NotNull PsiElement element) {
      if (element instanceof PhpDocComment) {
        // Comments that lie only partly inside the range are left alone.
        if (myOriginalRange.contains(element.getTextRange())) {
          int start, end;
          TextRange docRange = element.getTextRange();
          start = docRange.getStartOffset() + myDelta;
          end = docRange.getEndOffset() + myDelta;

          String newDoc = CommentWrapper.wrapCommentLines(new DocCommentLineDataBuilder(element, myAlignDocComments, myPhpSettings), myRightMargin);
          // On a null result nothing is replaced and myDelta stays the same.
          if (newDoc != null) {
            int newLength = newDoc.length();
            // Uses the old PSI length; start and end were already computed with the previous
            // delta, so updating it here affects only later comments.
            myDelta += newLength - element.getTextLength();
            myDocument.replaceString(start, end, newDoc);
          }
        }
      }
    }
  }
}
