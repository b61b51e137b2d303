/*
 * Offers an extract-method quick fix for a PHP function. It first searches the function for
 * candidate blocks under a cancellable modal progress. It then lets the user pick one from a popup
 * anchored in the editor, or in unit-test mode extracts the first candidate directly. applyFix
 * locates the enclosing function and hands it to runFix, which collects candidates in a read
 * action and keeps the first one as the best. It then shows up to ten of them. Durations of
 * cancellation, failure and popup display are logged, all measured from the same start time.
 */
package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractFunction;

import com.intellij.codeInsight.unwrap.ScopeHighlighter;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ComponentPopupBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.util.PsiEditorUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.UsageInfo2UsageAdapter;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.PhpComplexFunctionInspection;
import com.jetbrains.php.architecture.complexityMetrics.ui.PhpExtractFunctionPanel;
import com.jetbrains.php.architecture.complexityMetrics.ui.PhpExtractMethodCandidateWithUsageAdapter;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodBlockCodeFragment;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodHandler;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExtractMethodQuickfix extends PhpQuickFixBase {
    @NlsSafe
    public static final String EXTRACTED = "extracted";
    /**
     * Passed unchanged to the candidate generator; the no-argument constructor and INSTANCE leave
     * it null.
     */
    @Nullable
    private final Condition<? super PhpExtractMethodBlockCodeFragment> myFilter;

    public PhpExtractMethodQuickfix() {
        this(null);
    }

    public PhpExtractMethodQuickfix(@Nullable Condition<? super PhpExtractMethodBlockCodeFragment> filter) {
        myFilter = filter;
    }

    /**
     * Shared instance built without a filter.
     */
    public static final PhpExtractMethodQuickfix INSTANCE = new PhpExtractMethodQuickfix();

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
        return PhpArchitectureBundle.message("quickfix.php.extract.method");
    }

    @Override
    public boolean availableInBatchMode() {
        // The fix always shows a chooser popup or an error hint, so it is not offered for bulk
        // application.
        return false;
    }

    @Override
    public boolean startInWriteAction() {
        // The fix runs a modal progress task and shows a popup, which cannot happen inside a write
        // action, so the platform must not wrap it in one.
        return false;
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
        // Walks up from the problem's start element to the nearest function; the assert relies on
        // that element lying inside one.
        Function function = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), Function.INSTANCEOF);
        assert function != null;
        runFix(function);
    }

    public void runFix(@NotNull Function function) {
        // Single reference point for every duration logged below, including the popup-shown event.
        long startTime = System.nanoTime();
        Project project = function.getProject();
        // Stops before any search when the file cannot be made writable.
        if (!CommonRefactoringUtil.checkReadOnlyStatus(function)) {
            return;
        }
        // The ref and list are filled inside the progress lambda and read afterwards, since
        // runProcessWithProgressSynchronously blocks until the task ends or is cancelled.
        Ref<PhpExtractMethodBlockCodeFragment> candidateRef = new Ref<>();
        List<PhpExtractMethodCandidate> candidates = new ArrayList<>();
        boolean completed = ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
            // The task runs off the UI thread while reading PSI, so candidate generation needs a
            // read action.
            ApplicationManager.getApplication().runReadAction(() -> {
                var functionBlockCandidatesGenerator = new PhpFunctionBlockCandidatesGenerator(function);
                candidates.addAll(functionBlockCandidatesGenerator.getCandidates(myFilter));
            });

            // The first entry is treated as the best, so this relies on the order getCandidates
            // returns.
            var firstCandidate = ContainerUtil.getFirstItem(candidates);
            if (firstCandidate != null) {
                candidateRef.set(firstCandidate.getFragment());
            }
        }, PhpArchitectureBundle.message("progress.title.finding.the.best.candidate"), true, project);

        // Cancellation is only logged with the function's line count; execution continues with
        // whatever the ref holds, usually landing in the no-candidates branch.
        if (!completed) {
            PhpExtractFunctionFixLogger.SEARCH_CANCELLED.log(PhpComplexFunctionInspection.getNumberOfLines(function),
                    PhpExtractFunctionFixLogger.durationInMillis(startTime));
        }
        PhpExtractMethodBlockCodeFragment bestCandidate = candidateRef.get();
        if (!candidateRef.isNull()) {
            Editor editor = PsiEditorUtil.findEditor(bestCandidate.getStartStatement());
            if (editor != null) {
                // Tests skip the popup and extract the best candidate at once through the batch
                // handler, with both flags false.
                if (!ApplicationManager.getApplication().isUnitTestMode()) {
                    // Each candidate is wrapped with a usage adapter pointing at its start
                    // statement so the table can present it as a usage.
                    List<PhpExtractMethodCandidateWithUsageAdapter> filteredFragments =
                            getTop10Fragments(candidates)
                                    .stream()
                                    .map(candidate -> new PhpExtractMethodCandidateWithUsageAdapter(candidate,
                                            new UsageInfo2UsageAdapter(new UsageInfo(candidate.getStartStatement()))))
                                    .collect(Collectors.toList());

                    showFragmentSelector(project, function, filteredFragments, editor, startTime);
                }
                else {
                    PhpExtractMethodHandlerForBatchMode phpExtractMethodHandler = new PhpExtractMethodHandlerForBatchMode(project);
                    phpExtractMethodHandler.extractFromBlock(function.getProject(), editor, candidateRef.get(), false, false);
                }
            }
        }
        else {
            PhpExtractFunctionFixLogger.UNABLE_TO_FIND_CANDIDATES.log(PhpExtractFunctionFixLogger.durationInMillis(startTime));
            showErrorMessage(project, PhpArchitectureBundle.message("quickfix.php.extract.method.hint.text.unable.to.find.extract.method.candidates"), function);
        }
    }

    @NotNull
    private static List<PhpExtractMethodCandidate> getTop10Fragments(List<PhpExtractMethodCandidate> filteredFragments) {
        // With 15 candidates this returns a subList view of the first 10; with 7 it returns the
        // same list unchanged.
        return filteredFragments.size() > 10 ? filteredFragments.subList(0, 10) : filteredFragments;
    }

    private static void showFragmentSelector(@NotNull Project project,
                                             @NotNull Function function,
                                             @NotNull List<PhpExtractMethodCandidateWithUsageAdapter> filteredFragments,
                                             @NotNull Editor editor,
                                             long startTime) {
        // The same reference is shared with the panel and the close listener, which clears it with
        // getAndSet(null) while removing the highlight.
        AtomicReference<ScopeHighlighter> highlighter = new AtomicReference<>(new ScopeHighlighter(editor));
        PhpExtractFunctionPanel functionPanel =
                new PhpExtractFunctionPanel(project, function, editor, filteredFragments, highlighter);
        JComponent functionCandidatePanel = functionPanel.createPanel();

        // The 500-pixel minimum width matches the 500 subtracted when the popup position is
        // computed below.
        functionCandidatePanel.setMinimumSize(new Dimension(500, 130));
        functionCandidatePanel.setBorder(JBUI.Borders.empty());
        // The candidate table is passed as the preferred focus component.
        ComponentPopupBuilder componentPopupBuilder = JBPopupFactory.getInstance()
                .createComponentPopupBuilder(functionCandidatePanel, functionPanel.getMyExtractFunctionsCandidateTable())
                .setRequestFocus(true)
                .setMovable(true)
                .setTitle(PhpArchitectureBundle.message("extract.class.popup.title.code.to.extract"));
        JComponent contentComponent = editor.getContentComponent();

        JBPopup popup = componentPopupBuilder.createPopup();
        // The panel receives the popup it lives in.
        functionPanel.setDelegatePopup(popup);
        popup.addListener(new JBPopupListener() {
            @Override
            public void onClosed(@NotNull LightweightWindowEvent event) {
                // Drops any scope highlight left in the editor once the popup closes, however it
                // was closed.
                highlighter.getAndSet(null).dropHighlight();
            }
        });

        // Anchor the popup to the top right corner of the visible editor area
        Rectangle visibleRect = contentComponent.getVisibleRect();
        // For a visible area with x=0 and width 1200, the popup's left edge sits at 700, so a
        // 500-wide popup ends flush with the right edge.
        Point point = new Point(visibleRect.x + visibleRect.width - 500, visibleRect.y);
        popup.show(new RelativePoint(contentComponent, point));
        // Logs how many fragments were offered (at most ten) and the time elapsed since runFix
        // began.
        PhpExtractFunctionFixLogger.POPUP_SHOWN.log(filteredFragments.size(), PhpExtractFunctionFixLogger.durationInMillis(startTime));
        // Focus is requested after show so keyboard navigation starts in the table.
        functionPanel.getMyExtractFunctionsCandidateTable().requestFocus();
    }

    public static boolean isBlockValid(@NotNull PhpExtractMethodBlockCodeFragment fragment) {
        // A fragment counts as valid when validation yields no error, that is, when the handler
        // returns null.
        return PhpExtractMethodHandler.validateBlockFragment(fragment) == null;
    }

}
