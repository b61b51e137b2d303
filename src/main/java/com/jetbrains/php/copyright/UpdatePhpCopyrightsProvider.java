package com.jetbrains.php.copyright;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.SmartList;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.maddyhome.idea.copyright.CopyrightProfile;
import com.maddyhome.idea.copyright.options.LanguageOptions;
import com.maddyhome.idea.copyright.psi.UpdateCopyright;
import com.maddyhome.idea.copyright.psi.UpdateCopyrightsProvider;
import com.maddyhome.idea.copyright.psi.UpdatePsiFileCopyright;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UpdatePhpCopyrightsProvider extends UpdateCopyrightsProvider {
  
  @Override
  public LanguageOptions getDefaultOptions() {
    // The before-length of 1 is the only change from the LanguageOptions defaults.
    LanguageOptions langOptions = new LanguageOptions();
    langOptions.setLenBefore(1);
    return langOptions;
  }

  @Override
  public UpdateCopyright createInstance(Project project,
                                        Module module,
                                        VirtualFile file,
                                        FileType base,
                                        CopyrightProfile options) {
    // The base file type is not passed on, so every file gets the same PHP updater.
    return new UpdatePhpFileCopyright(project, module, file, options);
  }

  protected static class UpdatePhpFileCopyright extends UpdatePsiFileCopyright {

    protected UpdatePhpFileCopyright(Project project, Module module, VirtualFile root, CopyrightProfile options) {
      super(project, module, root, options);
    }

    @Override
    protected boolean accept() {
      // Only PhpFile instances are processed, and any other file is rejected here.
      return getFile() instanceof PhpFile;
    }

    @Override
    protected void scanFile() {
      final PsiElement first = getFirst();
      PsiElement last = getNextSibling(first);
      // Nothing is scanned when getFirst finds no opening tag and returns null, or when nothing
      // follows the tag line.
      if (first == null || last == null) return;

      // last ends at the first element after the leading comments and whitespace
      PsiElement currentLast = last;
      // last only moves to non-null siblings, so if the file ends while still in comments or
      // whitespace, last stays on that final element instead of becoming null.
      while (currentLast instanceof PsiComment || currentLast instanceof PsiWhiteSpace) {
        currentLast = getNextSibling(currentLast);
        if (currentLast != null) {
          last = currentLast;
        }
      }

      final List<PsiComment> comments = new SmartList<>();
      collectComments(first, last, comments);
      // last is the end bound passed to collectComments; when the file ends in a comment, last is
      // that comment and is added here so it is still checked.
      if (last instanceof PsiComment) {
        comments.add((PsiComment)last);
      }
      checkComments(last, true, comments);
    }

    @Override
    protected void addAction(final CommentAction action) {
      // an insertion preceded only by whitespace: drop that whitespace and insert right after the opening tag line
      if (action.getType() == 1) {
        final int firstEndOffset = getFirst().getTextRange().getEndOffset();
        final int actionStartOffset = action.getStart();
        final int diff = actionStartOffset - firstEndOffset;
        if (diff >= 0) {
          final String file = getFile().getText();
          if (StringUtil.isEmptyOrSpaces(file.substring(firstEndOffset, actionStartOffset))) {
            super.addAction(new CommentAction(3, firstEndOffset, actionStartOffset));
            super.addAction(new CommentAction(actionStartOffset, action.getPrefix() + '\n', action.getSuffix()));
            // Returning here keeps the original action from also being added beside its two
            // replacements.
            return;
          }
        }
      }
      super.addAction(action);
    }

    @Nullable
    private PsiElement getFirst() {
      final PsiFile file = getFile();
      PsiElement first = file.getFirstChild();

      if (first != null) {
        // The opening tag must be the first child of the file's first child; any other layout
        // yields null, which disables scanning.
        first = first.getFirstChild();
        if (!PhpPsiUtil.isOfType(first, PhpTokenTypes.PHP_OPENING_TAG)) {
          return null;
        }
        PsiElement next = getNextSibling(first);
        while (next != null) {
          // Walking stops at whitespace that contains a line break, so first ends as the last
          // element on the opening tag's line.
          if (next instanceof PsiWhiteSpace && StringUtil.getLineBreakCount(next.getText()) != 0) {
            break;
          }
          first = next;
          next = getNextSibling(next);
        }
        if (next == null) {
          // When no line break follows the tag, the file's first child is used instead.
          first = file.getFirstChild();
        }
      }
      return first;
    }

    @Override
    protected String getCommentText(String prefix, String suffix, String oldComment) {
      String res = super.getCommentText(prefix, suffix, oldComment);
      String commentStart = prefix + "/*\n";
      if (res.startsWith(commentStart)) {
        res = commentStart + res.substring(commentStart.length());
      }
      return res;
    }
  }
}
