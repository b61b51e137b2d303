// Stand-in for the copyright plug-in's UpdatePsiFileCopyright: finds a file's copyright comment among its leading comments and replaces it, or inserts the notice as a block comment.
package com.maddyhome.idea.copyright.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.maddyhome.idea.copyright.CopyrightProfile;
import com.maddyhome.idea.copyright.options.LanguageOptions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class UpdatePsiFileCopyright extends UpdateCopyright {
  private final PsiFile myFile;
  private final LanguageOptions myLanguageOptions;
  private final List<CommentAction> myActions = new ArrayList<>();

  protected UpdatePsiFileCopyright(Project project, Module module, VirtualFile root, CopyrightProfile options) {
    super(project, module, root, options);
    myFile = PsiManager.getInstance(project).findFile(root);
    UpdateCopyrightsProvider provider = myFile == null ? null : UpdateCopyrightsProvider.forFileType(myFile.getFileType());
    myLanguageOptions = provider != null ? provider.getDefaultOptions() : new LanguageOptions();
  }

  /** A change of the file's text: an insertion of the notice (1), a replacement of an old notice by it (2) or a deletion (3). */
  public static class CommentAction {
    private final int myType;
    private final int myStart;
    private final int myEnd;
    private final String myPrefix;
    private final String mySuffix;

    /** A replacement (2) or deletion (3) of the range. */
    public CommentAction(int type, int start, int end) {
      this(type, start, end, "", "");
    }

    /** An insertion of the notice at the offset, between the prefix and the suffix. */
    public CommentAction(int pos, String prefix, String suffix) {
      this(1, pos, pos, prefix, suffix);
    }

    private CommentAction(int type, int start, int end, String prefix, String suffix) {
      myType = type;
      myStart = start;
      myEnd = end;
      myPrefix = prefix;
      mySuffix = suffix;
    }

    public int getType() { return myType; }

    public int getStart() { return myStart; }

    public int getEnd() { return myEnd; }

    public String getPrefix() { return myPrefix; }

    public String getSuffix() { return mySuffix; }
  }

  public PsiFile getFile() { return myFile; }

  public LanguageOptions getLanguageOptions() { return myLanguageOptions; }

  protected abstract boolean accept();

  protected abstract void scanFile();

  @Override
  public void prepare() {
    if (myFile != null && accept()) scanFile();
  }

  /** Applies the changes to the file's document, from the last to the first, and commits it. */
  @Override
  public void complete() {
    if (myActions.isEmpty()) return;
    Document document = PsiDocumentManager.getInstance(getProject()).getDocument(myFile);
    String text = document.getText();
    List<CommentAction> actions = new ArrayList<>(myActions);
    actions.sort(Comparator.comparingInt(CommentAction::getStart).thenComparingInt(CommentAction::getType).reversed());
    com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction(getProject(), () -> {
      for (CommentAction action : actions) {
        switch (action.getType()) {
          case 1 -> document.insertString(action.getStart(), getCommentText(action.getPrefix(), action.getSuffix(), null));
          case 2 -> document.replaceString(action.getStart(), action.getEnd(),
                                           getCommentText("", "", text.substring(action.getStart(), action.getEnd())));
          default -> document.deleteString(action.getStart(), action.getEnd());
        }
      }
      PsiDocumentManager.getInstance(getProject()).commitDocument(document);
    });
  }

  protected void addAction(CommentAction action) {
    myActions.add(action);
  }

  protected @Nullable PsiElement getNextSibling(@Nullable PsiElement element) {
    return element == null ? null : element.getNextSibling();
  }

  /** The comments among the siblings from first up to (not including) last. */
  protected void collectComments(@Nullable PsiElement first, @Nullable PsiElement last, @NotNull List<PsiComment> comments) {
    for (PsiElement element = first; element != null && element != last; element = getNextSibling(element)) {
      if (element instanceof PsiComment comment) comments.add(comment);
    }
  }

  /**
   * The first of the comments that holds the profile's keyword is replaced by the notice (unless it already is the notice);
   * when none holds it and commentHere is set, the notice is inserted before last, after the language's blank lines.
   */
  protected void checkComments(@Nullable PsiElement last, boolean commentHere, @NotNull List<PsiComment> comments) {
    String keyword = getOptions().getKeyword().toLowerCase(Locale.ROOT);
    for (PsiComment comment : comments) {
      if (!comment.getText().toLowerCase(Locale.ROOT).contains(keyword)) continue;
      if (!comment.getText().equals(getCommentText("", "", comment.getText()))) {
        addAction(new CommentAction(2, comment.getTextRange().getStartOffset(), comment.getTextRange().getEndOffset()));
      }
      return;
    }
    if (commentHere && last != null) {
      addAction(new CommentAction(last.getTextRange().getStartOffset(), "\n".repeat(myLanguageOptions.getLenBefore()),
                                  "\n" + "\n".repeat(myLanguageOptions.getLenAfter())));
    }
  }

  /** The notice as a block comment, one " * " line a notice line, between the prefix and the suffix. */
  protected String getCommentText(String prefix, String suffix, String oldComment) {
    StringBuilder result = new StringBuilder(prefix).append("/*\n");
    for (String line : getOptions().getNotice().split("\n", -1)) result.append(" * ").append(line).append('\n');
    return result.append(" */").append(suffix).toString();
  }
}
