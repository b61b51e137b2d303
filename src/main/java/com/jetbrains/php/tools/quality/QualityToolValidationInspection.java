package com.jetbrains.php.tools.quality;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The local inspection behind one quality tool: its public fields are the tool's options, and a run
 * on a file goes through the tool's external annotator, each message becoming a problem.
 */
public abstract class QualityToolValidationInspection extends LocalInspectionTool {

  @NotNull
  protected abstract QualityToolAnnotator getAnnotator();

  @NlsSafe
  public abstract String getToolName();

  @Override
  public boolean runForWholeFile() {
    // The tool always checks the whole file.
    return true;
  }

  @Override
  public ProblemDescriptor @Nullable [] checkFile(@NotNull PsiFile file, @NotNull InspectionManager manager, boolean isOnTheFly) {
    final QualityToolAnnotator annotator = getAnnotator();
    // The annotator finds this inspection in the project's profile and the selected tool
    // configuration; without either there is nothing to run.
    final QualityToolAnnotatorInfo info = annotator.collectAnnotatorInfo(file, null, file.getProject(), null, isOnTheFly);
    // Null here means no result, which differs from an empty array of problems.
    if (info == null) return null;
    final QualityToolMessageProcessor messages = annotator.doAnnotate(info);
    if (messages == null) return null;

    final List<ProblemDescriptor> problems = new ArrayList<>();
    // problems is returned right after apply, so only annotations made during apply are reported.
    new QualityToolAnnotationAppender(file, new QualityToolAnnotationAppender.AnnotationTarget() {
      @Override
      public void createAnnotation(HighlightDisplayLevel displayLevel,
                                   TextRange textRange,
                                   @InspectionMessage String messageText,
                                   IntentionAction... quickFixes) {
        // The display level decides the highlight type; see toHighlightType.
        problems.add(manager.createProblemDescriptor(file, textRange, messageText, toHighlightType(displayLevel), isOnTheFly,
                                                     toLocalFixes(quickFixes)));
      }

      @Override
      public void creteInternalErrorAnnotation(@NotNull PsiFile file,
                                               @NotNull TextRange textRange,
                                               @NotNull @InspectionMessage String messageText,
                                               IntentionAction... quickFixes) {
        // Internal errors are always warnings, whatever level the tool reports.
        problems.add(manager.createProblemDescriptor(file, textRange, messageText, ProblemHighlightType.WARNING, isOnTheFly,
                                                     toLocalFixes(quickFixes)));
      }
    }).apply(messages);
    // A run with no messages gives an empty array, not null.
    return problems.toArray(ProblemDescriptor.EMPTY_ARRAY);
  }

  private static ProblemHighlightType toHighlightType(@Nullable HighlightDisplayLevel level) {
    // Levels are compared by identity. Anything other than ERROR or WEAK_WARNING, null included,
    // gives GENERIC_ERROR_OR_WARNING, which takes its severity from the inspection's level in the
    // profile.
    if (level == HighlightDisplayLevel.ERROR) return ProblemHighlightType.GENERIC_ERROR;
    if (level == HighlightDisplayLevel.WEAK_WARNING) return ProblemHighlightType.WEAK_WARNING;
    return ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
  }

  /**
   * Only the fixes that also work as quick fixes of a problem are kept.
   */
  private static LocalQuickFix @NotNull [] toLocalFixes(IntentionAction @Nullable [] actions) {
    final List<LocalQuickFix> fixes = new ArrayList<>();
    if (actions != null) {
      for (IntentionAction action : actions) {
        // Other actions are dropped, so a problem can offer fewer fixes than the annotation did.
        if (action instanceof LocalQuickFix) fixes.add((LocalQuickFix)action);
      }
    }
    return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
  }
}
