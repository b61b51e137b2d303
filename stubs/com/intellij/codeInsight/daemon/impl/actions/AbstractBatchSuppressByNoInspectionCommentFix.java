// Stand-in for the IDE platform's AbstractBatchSuppressByNoInspectionCommentFix: a fix that switches an inspection off for a container (statement, function, file) with a "noinspection" comment.
package com.intellij.codeInsight.daemon.impl.actions;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.codeInspection.SuppressionUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractBatchSuppressByNoInspectionCommentFix implements SuppressQuickFix {
  private static final Pattern NO_INSPECTION = Pattern.compile("@?noinspection\\s+([\\w,\\s]+)");

  protected final @NotNull String myID;
  private final boolean myReplaceOtherSuppressionIds;
  private String myText = "";

  public AbstractBatchSuppressByNoInspectionCommentFix(@NotNull String ID, boolean replaceOtherSuppressionIds) {
    myID = ID;
    myReplaceOtherSuppressionIds = replaceOtherSuppressionIds;
  }

  /** The element whose comment suppresses the inspection at the context (a statement, a function, the file), or null. */
  public abstract @Nullable PsiElement getContainer(PsiElement context);

  public String getText() { return myText; }

  protected void setText(@NotNull String text) { myText = text; }

  @Override
  public @NotNull String getName() { return getText(); }

  @Override
  public @NotNull String getFamilyName() { return "Suppress inspection"; }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiElement context) {
    return context.isValid() && getContainer(context) != null;
  }

  @Override
  public boolean isSuppressAll() { return SuppressionUtil.ALL.equals(myID); }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getStartElement();
    if (element != null) invoke(project, element);
  }

  public void invoke(@NotNull Project project, @NotNull PsiElement element) throws IncorrectOperationException {
    if (!isAvailable(project, element)) return;
    PsiElement container = getContainer(element);
    if (container == null || isSuppressedAlready(container)) return;
    createSuppression(project, element, container);
  }

  /** The comments that may hold suppressions of the container: by default the comment right before it. */
  protected List<? extends PsiElement> getCommentsFor(@NotNull PsiElement container) {
    List<PsiElement> comments = new ArrayList<>();
    PsiElement previous = container.getPrevSibling();
    while (previous != null && previous.getText().isBlank()) previous = previous.getPrevSibling();
    if (previous instanceof PsiComment) comments.add(previous);
    return comments;
  }

  /** Whether a comment of the container already names this inspection (or all of them, unless all ids are replaced). */
  private boolean isSuppressedAlready(@NotNull PsiElement container) {
    List<? extends PsiElement> comments = getCommentsFor(container);
    if (comments == null) return false;
    for (PsiElement comment : comments) {
      Matcher matcher = NO_INSPECTION.matcher(comment.getText());
      while (matcher.find()) {
        for (String id : matcher.group(1).split("[,\\s]+")) {
          if (id.equals(myID) || !myReplaceOtherSuppressionIds && id.equals(SuppressionUtil.ALL)) return true;
        }
      }
    }
    return false;
  }

  /** Adds the comment that suppresses the inspection for the container. */
  protected abstract void createSuppression(@NotNull Project project, @NotNull PsiElement element, @NotNull PsiElement container)
    throws IncorrectOperationException;

  @Override
  public boolean startInWriteAction() { return true; }
}
