/*
 * Highlights the source range where a PHPUnit test failure was recorded inside a PHP method, and
 * offers quick fixes to rerun or debug that test. For each visited method, the visitor asks the
 * project's failed-line service for a recorded failure. It maps that failure's range to one
 * enclosing PSI element, makes the range relative to that element, and registers a problem
 * carrying the failure's error text. The debug fix reuses the run fix's launch path after placing
 * a PHP line breakpoint at the failing line.
 */
package com.jetbrains.php.lang.inspections.phpunit;

import com.intellij.codeInsight.daemon.impl.CollectHighlightsUtil;
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.jetbrains.php.debug.common.PhpLineBreakpointType;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.impl.StatementImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitFailedLineManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitTestFailedLineInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpMethod(Method method) {
        // Looked up for every visited method; most methods have no recorded failure and return at
        // the next check.
        PhpUnitFailedLineManager failedLineManager = holder.getProject().getService(PhpUnitFailedLineManager.class);
        PhpUnitFailedLineManager.FailedLine failedLine = failedLineManager.getFailedLine(method);
        if (failedLine == null) return;

        PsiFile file = method.getContainingFile();
        // A problem descriptor is anchored to a single element, so the failure range needs one
        // element that covers all of it.
        PsiElement parent = findCommonParent(file, failedLine.getTextRange());
        if (parent == null) return;

        // A range holding at least one PHP expression is highlighted exactly. Otherwise the whole
        // parent element's range is highlighted instead.
        TextRange failedLineRange = hasExpressionInRange(file, failedLine.getTextRange()) ? failedLine.getTextRange()
                                                                                          : parent.getTextRange();
        if (failedLineRange == null) return;
        // Descriptor ranges are relative to the anchor element. For example, failure range
        // 120..140 with parent text offset 100 becomes 20..40.
        TextRange relativeTextRange = failedLineRange.shiftLeft(parent.getTextOffset());
        // Ranges that fall past the parent's length are dropped rather than registered. With
        // parent length 50, a relative end of 60 is rejected.
        if (relativeTextRange.getStartOffset() >= parent.getTextLength()) return;
        if (relativeTextRange.getEndOffset() > parent.getTextLength()) return;

        List<LocalQuickFix> quickFixes = new ArrayList<>();
        quickFixes.add(new RunActionFix(parent));
        // The debug fix is offered only when a PHP line breakpoint can be placed on the line where
        // the highlight starts.
        if (DebugActionFix.isAvailable(parent, relativeTextRange.getStartOffset())) {
          quickFixes.add(new DebugActionFix(parent));
        }

        ProblemDescriptor problemDescriptor = InspectionManager.getInstance(holder.getProject())
          .createProblemDescriptor(parent, relativeTextRange, failedLine.getError(),
                                   ProblemHighlightType.GENERIC_ERROR_OR_WARNING, holder.isOnTheFly(), quickFixes
                                     .toArray(LocalQuickFix.EMPTY_ARRAY));
        // Overrides the default colors of the generic highlight type so the failure shows in
        // runtime-error style.
        problemDescriptor.setTextAttributes(CodeInsightColors.RUNTIME_ERROR);

        holder.registerProblem(problemDescriptor);
      }
    };
  }

  // A leaf parent is replaced by its enclosing statement.
  private static @Nullable PsiElement findCommonParent(PsiFile file, TextRange range) {
    // The common parent may be a leaf token, such as an identifier, when the range sits inside
    // one.
    PsiElement parent = CollectHighlightsUtil.findCommonParent(file, range.getStartOffset(), range.getEndOffset());
    if (parent == null) return null;
    if (parent.getFirstChild() != null) return parent;
    // Returns null when no statement encloses the leaf, and the visitor then registers nothing.
    return PsiTreeUtil.getParentOfType(parent, StatementImpl.class);
  }

  private static boolean hasExpressionInRange(PsiFile file, TextRange range) {
    List<PsiElement> elements = CollectHighlightsUtil.getElementsInRange(file, range.getStartOffset(), range.getEndOffset());
    return ContainerUtil.exists(elements, element -> element instanceof PhpExpression);
  }

  /**
   * Launches the run configuration that the highlighted element resolves to, using the stored
   * executor.
   */
  private static class RunActionFix implements LocalQuickFix, Iconable {

    private final Executor myExecutor;
    /**
     * Resolved once at construction and read only to build the fix's display name.
     */
    private final RunnerAndConfigurationSettings myConfiguration;

    RunActionFix(@NotNull PsiElement element) {
      myExecutor = DefaultRunExecutor.getRunExecutorInstance();
      myConfiguration = new ConfigurationContext(element).getConfiguration();
    }

    protected RunActionFix(@NotNull Executor executor, @NotNull PsiElement element) {
      this.myExecutor = executor;
      myConfiguration = new ConfigurationContext(element).getConfiguration();
    }

    @Override
    public @NotNull String getFamilyName() {
      // The executor's start-action text around the shortened configuration name, with any
      // mnemonic marker stripped.
      return UIUtil.removeMnemonic(
        myExecutor.getStartActionText(ProgramRunnerUtil.shortenName(myConfiguration.getName(), 0)));
    }

    @Override
    public boolean availableInBatchMode() {
      // Running a configuration launches a process, so the fix is kept out of batch application.
      return false;
    }

    @Override
    public void applyFix(final @NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The configuration is looked up again from the descriptor's element when the fix is
      // applied, so the stored one is not used here. If none resolves, nothing is launched.
      RunnerAndConfigurationSettings context = new ConfigurationContext(descriptor.getPsiElement()).getConfiguration();
      if (context == null) return;
      ExecutionUtil.runConfiguration(context, myExecutor);
    }

    @Override
    public Icon getIcon(int flags) {
      return myExecutor.getIcon();
    }

    @Override
    public @NotNull IntentionPreviewInfo generatePreview(@NotNull Project project, @NotNull ProblemDescriptor previewDescriptor) {
      // No preview is shown, because the fix starts an execution instead of editing the file.
      return IntentionPreviewInfo.EMPTY;
    }
  }

  /**
   * Same launch as the run fix, but through the debug executor, after ensuring a breakpoint on the
   * failing line.
   */
  private static class DebugActionFix extends RunActionFix {
    private DebugActionFix(@NotNull PsiElement element) {
      super(DefaultDebugExecutor.getDebugExecutorInstance(), element);
    }

    @Override
    public boolean availableInBatchMode() {
      return false;
    }

    static boolean isAvailable(@NotNull PsiElement element, int offset) {
      int lineNumber = getLineNumber(element, offset);
      if (lineNumber < 0) return false;
      return PhpLineBreakpointType.getInstance().canPutAt(element.getContainingFile().getVirtualFile(), lineNumber, element.getProject());
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      // The same offset that isAvailable checked, so the breakpoint lands on the line where the
      // highlight starts.
      int lineNumber = getLineNumber(element, descriptor.getTextRangeInElement().getStartOffset());
      if (lineNumber < 0) return;
      XBreakpointManager manager = XDebuggerManager.getInstance(project).getBreakpointManager();
      PhpLineBreakpointType breakpointType = PhpLineBreakpointType.getInstance();
      VirtualFile vFile = element.getContainingFile().getVirtualFile();
      // Skips adding a breakpoint when one of this type already sits on the line, so repeated use
      // does not stack duplicates.
      if (manager.findBreakpointAtLine(breakpointType, vFile, lineNumber) == null) {
        manager.addLineBreakpoint(breakpointType, vFile.getUrl(), lineNumber, null, false);
      }
      // The inherited apply resolves the configuration and launches it with the debug executor
      // passed to the constructor.
      super.applyFix(project, descriptor);
    }

    /**
     * Gives the zero-based document line of an offset inside the element, or -1 when there is no
     * file or document.
     */
    private static int getLineNumber(@NotNull PsiElement element, int offset) {
      PsiFile file = element.getContainingFile();
      if (file == null) {
        return -1;
      }
      Document document = PsiDocumentManager.getInstance(element.getProject()).getDocument(file);
      if (document == null) {
        return -1;
      }
      // The offset is relative to the element. With element text offset 100 and offset 20, the
      // line containing document offset 120 is returned.
      return document.getLineNumber(element.getTextOffset() + offset);
    }
  }
}
