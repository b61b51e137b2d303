/*
 * Finds PHP declarations that cannot be reached from any entry point and reports them as unused,
 * working over the global reference graph built by the inspection framework. runInspection first
 * infers implicit and inherited usages and registers test, implicitly used and suppressed elements
 * as entry points, then resets the phase state. The framework then calls
 * queryExternalUsagesRequests repeatedly: each call recomputes reachability from the entry points
 * with CodeScanner and, while the scope is narrower than the project, queues reference searches
 * whose hits turn elements into entry points. OptionsPanel edits the public flags and the
 * project's patterns and suppressed annotations.
 */
package com.jetbrains.php.lang.inspections.deadcode;

import com.intellij.DynamicBundle;
import com.intellij.analysis.AnalysisBundle;
import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.GlobalInspectionTool;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptionsProcessor;
import com.intellij.codeInspection.ex.GlobalInspectionContextBase;
import com.intellij.codeInspection.ex.JobDescriptor;
import com.intellij.codeInspection.reference.EntryPoint;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefElementImpl;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.ui.AddEditRemovePanel;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.ui.components.JBTabbedPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.deadcode.coreDeclaration.PhpCoreHandler;
import com.jetbrains.php.lang.inspections.deadcode.filters.PhpCommonRefFilter;
import com.jetbrains.php.lang.inspections.deadcode.filters.PhpRefUnreachableFilter;
import com.jetbrains.php.lang.inspections.deadcode.filters.PhpStrictUnreferencedFilter;
import com.jetbrains.php.lang.inspections.deadcode.local.PhpUnusedSymbolsInspection;
import com.jetbrains.php.lang.inspections.deadcode.magicDeclaration.PhpMagicContext;
import com.jetbrains.php.lang.inspections.reference.PhpClassPatternsPanel;
import com.jetbrains.php.lang.inspections.reference.PhpEntryPointsManager;
import com.jetbrains.php.lang.inspections.reference.PhpEntryPointsManagerImpl;
import com.jetbrains.php.lang.inspections.reference.PhpGlobalInspectionContext;
import com.jetbrains.php.lang.inspections.reference.PhpMembersToReportOptionsPanel;
import com.jetbrains.php.lang.inspections.reference.PhpRefManager;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClassImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClassMember;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClassMemberImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefConstant;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefConstantImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElement;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElementImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefField;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFileImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFunction;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFunctionImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethodImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefNamespaceImpl;
import com.jetbrains.php.lang.inspections.reference.util.PhpRefScopeUtil;
import com.jetbrains.php.lang.inspections.reference.visitors.PhpRefVisitor;

import gnu.trove.THashSet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnusedDeclarationInspection extends GlobalInspectionTool {
    /**
     * Both identifiers hold the same text, and both are passed together whenever an element is
     * checked for a suppression comment.
     */
    @NonNls
    @NotNull
    public static final String SHORT_NAME = "PhpUnused";
    @NonNls
    @NotNull
    public static final String ALTERNATIVE_ID = "PhpUnused";

    /**
     * Extension point name from which the entry-point extensions are read in getExtensions.
     */
    @NonNls
    @NotNull
    private static final String DEAD_CODE_TOOL = "com.intellij.phpDeadCode";
    @NotNull
    private static final Logger LOG = Logger.getInstance(PhpUnusedDeclarationInspection.class);

    /**
     * Holds cloned and sorted entry-point extensions; as a copy-on-write list, each forEach or
     * ContainerUtil.or call walks a snapshot, so extensions added during iteration are not seen by
     * that walk.
     */
    @NotNull
    private final List<EntryPoint> myExtensions = ContainerUtil.createLockFreeCopyOnWriteList();
    @NotNull
    private final PhpMembersToReportOptionsPanel myMembersToReportOptionsPanel = new PhpMembersToReportOptionsPanel();

    /**
     * Local counterpart returned to the framework for on-the-fly highlighting; this global tool
     * keeps one instance for its whole life.
     */
    @NotNull
    private final PhpUnusedSymbolsInspection myUnusedSymbolsInspection = new PhpUnusedSymbolsInspection();

    /**
     * Public mutable flags that OptionsPanel writes directly from its change listeners; they are
     * read back through the is... accessors.
     */
    public boolean SUPPRESS_GETTERS_AND_SETTERS = false;
    public boolean SUPPRESS_TEST_ENTRIES = true;
    public boolean SHOW_UNUSED_BY_ENTRIES = true;

    /**
     * Phase of external-usage querying: 1 after runInspection, 2 once a round adds no request or
     * the whole project was scanned; it selects the filter in getFilter.
     */
    private int myPhase;
    /**
     * True when the analysed scope covers the whole project, in which case no external usage
     * search is needed and querying ends at once.
     */
    private boolean wasGraphFullyTraversed;

    /**
     * Elements already queued for an external usage search, so later rounds don't queue them
     * again; created in runInspection and set to null when querying ends.
     */
    @Nullable
    private Set<RefElement> myProcessedSuspicious;


    /**
     * Extensions are loaded eagerly so that readSettings can apply stored settings to them
     * straight after construction.
     */
    public PhpUnusedDeclarationInspection() {
        initExtensions();
    }

    @NotNull
    public PhpMembersToReportOptionsPanel getMembersToReportPanel() {
        return myMembersToReportOptionsPanel;
    }

    @Override
    @NotNull
    public String getShortName() {
        return SHORT_NAME;
    }

    /**
     * The framework uses this tool for per-file highlighting, while the global pass below handles
     * whole-scope reachability.
     */
    @Override
    @NotNull
    public LocalInspectionTool getSharedLocalInspectionTool() {
        return myUnusedSymbolsInspection;
    }

    /**
     * Builds this instance's extension list from the registered extensions; each one is cloned and
     * the clones receive settings, while a clone that throws is logged and left out.
     */
    public void initExtensions() {
        List<EntryPoint> deadCodeAddIns = new SmartList<>();
        for (EntryPoint entryPointTool : getExtensions()) {
            try {
                // A failed clone only drops that single extension; the loop goes on with the rest.
                deadCodeAddIns.add(entryPointTool.clone());
            } catch (Exception e) {
                LOG.error(e);
            }
        }
        // Sorting ignores case, so display names "alpha" and "Beta" come out as alpha, Beta rather
        // than Beta, alpha.
        ContainerUtil.sort(deadCodeAddIns, (o1, o2) -> {
            return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
        });
        myExtensions.addAll(deadCodeAddIns);
    }

    /**
     * Reads every extension registered under DEAD_CODE_TOOL in the root area; the result is cast
     * to EntryPoint[], so each registered extension must be an EntryPoint.
     */
    public static EntryPoint[] getExtensions() {
        return (EntryPoint[]) Extensions.getRootArea().getExtensionPoint(DEAD_CODE_TOOL).getExtensions();
    }

    /**
     * The base settings, the members-to-report panel and every extension all read from the same
     * element, so their stored attributes and children share one node.
     */
    @Override
    public void readSettings(@NotNull Element node) throws InvalidDataException {
        super.readSettings(node);

        // load settings for the members to report
        getMembersToReportPanel().readSettings(node);

        // Settings go into the cloned extensions held by this instance, which
        // isSuitedForEntryPoint later consults through isSelected.
        myExtensions.forEach(extension -> extension.readExternal(node));
    }

    /**
     * Writes to the same node and in the same order as readSettings, so each part finds its own
     * data again on load.
     */
    @Override
    public void writeSettings(@NotNull Element node) throws WriteExternalException {
        super.writeSettings(node);

        // write settings for the members to report
        getMembersToReportPanel().writeSettings(node);

        myExtensions.forEach(extension -> extension.writeExternal(node));
    }

    /**
     * Prepares the graph before reachability is computed: one pass infers implicit class usages
     * and usages through inheritance, a second pass turns suspicious elements into entry points
     * when they are tests, implicitly used, suppressed or excluded; it ends by entering phase 1
     * with an empty processed set.
     */
    @Override
    public void runInspection(@NotNull AnalysisScope scope, @NotNull InspectionManager manager, @NotNull GlobalInspectionContext globalContext, @NotNull ProblemDescriptionsProcessor problemDescriptionsProcessor) {
        final RefManager refManager = globalContext.getRefManager();

        // current scope includes the whole project?
        wasGraphFullyTraversed = PhpRefScopeUtil.containsProjectScope(globalContext.getProject(), ObjectUtils.notNull(refManager.getScope(), scope));

        // Inference must run over the whole graph before the second pass, because that pass reads
        // the implicitly-used flags set here.
        refManager.iterate(new PhpRefVisitor() {
            @Override
            public void visitRefClass(PhpRefClass refClass) {
                PhpRefClassImpl.acceptImplicitlyUsagesInfo((PhpRefClassImpl) refClass, wasGraphFullyTraversed, PhpUnusedDeclarationInspection.this.isWithTestEntries());
            }

            @Override
            public void visitRefMember(PhpRefClassMember refClassMember) {
                PhpRefClassMemberImpl.inferUsagesByInheritance(refClassMember);
            }
        });

        // Second pass over the same graph; it only adds entry points and marks nothing as
        // reachable.
        refManager.iterate(new PhpRefVisitor() {
            @Override
            @SuppressWarnings({"ConstantConditions"})
            public void visitElement(@NotNull RefEntity refEntity) {
                if (refEntity instanceof RefElementImpl) {
                    final RefElementImpl refElement = (RefElementImpl) refEntity;
                    // Elements that are not suspicious are left alone, so only possibly unused
                    // declarations can gain entry-point status here.
                    if (!refElement.isSuspicious()) {
                        return;
                    }

                    // Elements that are already entry points skip the test and implicit-use
                    // checks, but they still go through the suppression check below.
                    if (!refElement.isEntry()) {
                        acceptAsEntryTestElements(refElement);
                        acceptAsImplicitlyUsed(refElement);
                    }

                    // Elements without a containing file cannot be matched against the file
                    // checks, so suppression is not considered for them.
                    final PsiFile file = refElement.getContainingFile();
                    if (file != null) {
                        suppressRefElementAsEntry(refElement, file);
                    }
                }
            }

            // A function counts when its implicitly-used flag is set, a class when its constructor
            // is implicitly used; any other kind of element is ignored here.
            private void acceptAsImplicitlyUsed(@NotNull RefElementImpl refElement) {
                if (refElement instanceof PhpRefFunctionImpl) {
                    if (((PhpRefFunctionImpl) refElement).getImplicitlyUsed()) {
                        PhpRefManager.getEntryPointsManager(refManager).addEntryPoint(refElement, false);
                    }
                } else if (refElement instanceof PhpRefClassImpl) {
                    if (((PhpRefClassImpl) refElement).isConstructorImplicitlyUsed()) {
                        PhpRefManager.getEntryPointsManager(refManager).addEntryPoint(refElement, false);
                    }
                }
            }

            // Test methods and test classes become entry points whatever the SUPPRESS_TEST_ENTRIES
            // flag says; that flag only reaches the class inference in the first pass.
            private void acceptAsEntryTestElements(@NotNull RefElementImpl refElement) {
                if (refElement instanceof PhpRefMethod && ((PhpRefMethod) refElement).isTest()) {
                    PhpRefManager.getEntryPointsManager(refManager).addEntryPoint(refElement, false);
                } else if (refElement instanceof PhpRefClass && ((PhpRefClass) refElement).isTest()) {
                    PhpRefManager.getEntryPointsManager(refManager).addEntryPoint(refElement, false);
                }
            }

            // Decides by case: a suppressed element is always an entry point; an unsuppressed
            // element in a checked file returns early; an unsuppressed element in an unchecked
            // file returns early when the file is inside the scope and otherwise becomes an entry
            // point.
            private void suppressRefElementAsEntry(@NotNull RefElementImpl refElement, @NotNull PsiFile file) {
                // Neither suppressed using "@noinspection" nor excluded from the check
                if (!refElement.isSuppressed(getShortName(), ALTERNATIVE_ID) && ((GlobalInspectionContextBase) globalContext).isToCheckFile(file, PhpUnusedDeclarationInspection.this)) {
                    return;
                }

                // The element is inside the analysed scope and is not suppressed
                if (scope.contains(file) && !refElement.isSuppressed(getShortName(), ALTERNATIVE_ID)) {
                    return;
                }

                // Suppressed elements, and excluded elements outside the scope, are treated as entry points
                PhpRefManager.getEntryPointsManager(refManager).addEntryPoint(refElement, false);
            }
        });

        // queryExternalUsagesRequests relies on these being reset, so each run starts in phase 1
        // with nothing marked as processed.
        myPhase = 1;
        myProcessedSuspicious = new HashSet<>();
    }

    /**
     * The first phase uses the strict-unreferenced filter and any later phase the unreachable
     * filter; both are built on every call with this inspection and the context.
     */
    public PhpCommonRefFilter getFilter(@NotNull GlobalInspectionContext globalContext, boolean firstPhase) {
        return firstPhase ? new PhpStrictUnreferencedFilter(this, globalContext)
                : new PhpRefUnreachableFilter(this, globalContext);
    }

    /**
     * Called by the framework after each round of external searches; it returns true to ask for
     * another round. Trace for a partial scope: phase 1 queues nothing, so phase becomes 2 and it
     * returns true; the next call queues searches and returns true; the next queues nothing in
     * phase 2, clears the set and returns false.
     */
    @Override
    public boolean queryExternalUsagesRequests(@NotNull InspectionManager manager, @NotNull GlobalInspectionContext globalContext, @NotNull ProblemDescriptionsProcessor problemDescriptionsProcessor) {
        checkForReachableRefs(globalContext);
        // Reachability is recomputed before this check, so in a whole-project scope the single
        // call above already yields the final result.
        if (wasGraphFullyTraversed) {
            myPhase = 2;
            // release extra collections
            myProcessedSuspicious = null;
            return false;
        }

        // The filter is chosen from the phase as it stood at the start of this call, before this
        // call can change myPhase.
        final PhpCommonRefFilter refFilter = getFilter(globalContext, myPhase == 1);
        final Ref<Boolean> requestAdded = new Ref<>(false);
        final AnalysisScope analysisScope = globalContext.getRefManager().getScope();
        final RefManager refManager = globalContext.getRefManager();
        refManager.iterate(new PhpRefVisitor() {
            @Override
            public void visitElement(@NotNull RefEntity refEntity) {
                // With no scope on the ref manager nothing is queued, so requestAdded stays false
                // and the phase handling below ends the query after at most one extra round.
                if (analysisScope != null && refEntity instanceof PhpRefElementImpl) {
                    if (refEntity instanceof PhpRefClass && ((PhpRefClass) refEntity).isAnonymous()) {
                        return;
                    }

                    final PhpRefElementImpl refElement = (PhpRefElementImpl) refEntity;
                    // Only elements inside the scope, not from common code, accepted by the phase
                    // filter and not queued in an earlier round get a search.
                    final boolean accepts = refManager.belongsToScope(refElement.getPhpElement()) && !refElement.isFromCommon() && refFilter.accepts(refElement);
                    if (accepts && myProcessedSuspicious != null && !myProcessedSuspicious.contains(refElement)) {
                        refElement.accept(new PhpRefVisitor() {
                            // Shared by every search queued for refElement: the first reference
                            // found makes the element an entry point and returns false to stop
                            // that search; isSensibleToProcess lets the search be skipped once the
                            // element is already an entry.
                            @NotNull
                            private final PhpGlobalInspectionContext.UsagesProcessor myUsagesProcessor = new PhpGlobalInspectionContext.UsagesProcessor() {
                                @Override
                                public boolean process(@Nullable PsiReference reference) {
                                    PhpRefManager.getEntryPointsManager(refManager).addEntryPoint(refElement, false);
                                    return false;
                                }

                                @Override
                                public boolean isSensibleToProcess() {
                                    return !refElement.isEntry();
                                }
                            };

                            @Override
                            public void visitRefField(@NotNull PhpRefField refField) {
                                myProcessedSuspicious.add(refField);

                                final PhpGlobalInspectionContext instance = PhpGlobalInspectionContext.getInstance(globalContext);
                                // Overrides of the field in derived classes count as uses too; any
                                // hit makes the field an entry point and stops the processing.
                                instance.enqueueDerivedFieldUsagesProcessor(refField, member -> {
                                    PhpRefManager.getEntryPointsManager(refManager).addEntryPoint(refField, false);
                                    return false;
                                });

                                // requestAdded is set after queueing so the framework runs another
                                // round of searches and then calls back into this method.
                                PhpGlobalInspectionContext.getInstance(globalContext).enqueueFieldUsagesProcessor(refField, myUsagesProcessor);

                                requestAdded.set(true);
                            }

                            @Override
                            public void visitRefFunction(@NotNull PhpRefFunction refFunction) {
                                myProcessedSuspicious.add(refFunction);

                                PhpGlobalInspectionContext.getInstance(globalContext).enqueueFunctionUsagesProcessor(refFunction, myUsagesProcessor);
                                requestAdded.set(true);
                            }

                            @Override
                            public void visitRefMethod(@NotNull PhpRefMethod refMethod) {
                                myProcessedSuspicious.add(refMethod);

                                // magic methods can be used by core at runtime, so we don't gather external usages and don't process derived methods
                                if (!PhpMagicContext.canHaveExternalReferences(refMethod)) {
                                    PhpRefManager.getEntryPointsManager(refManager).addEntryPoint(refMethod, false);
                                } else {
                                    PhpGlobalInspectionContext instance = PhpGlobalInspectionContext.getInstance(globalContext);
                                    instance.enqueueDerivedMethodUsagesProcessor(refMethod, member -> {
                                        PhpRefManager.getEntryPointsManager(refManager).addEntryPoint(refMethod, false);
                                        return false;
                                    });
                                    PhpGlobalInspectionContext.getInstance(globalContext).enqueueMethodUsagesProcessor(refMethod, myUsagesProcessor);
                                }

                                requestAdded.set(true);
                            }

                            @Override
                            public void visitRefClass(@NotNull PhpRefClass refClass) {
                                myProcessedSuspicious.add(refClass);

                                // Anonymous classes are already left out before this visitor runs;
                                // this check keeps them from any search and from setting
                                // requestAdded.
                                if (!refClass.isAnonymous()) {
                                    PhpGlobalInspectionContext instance = PhpGlobalInspectionContext.getInstance(globalContext);
                                    instance.enqueueDerivedClassesProcessor(refClass, clazz -> {
                                        PhpRefManager.getEntryPointsManager(refManager).addEntryPoint(refClass, false);
                                        return false;
                                    });
                                    PhpGlobalInspectionContext.getInstance(globalContext).enqueueClassUsagesProcessor(refClass, myUsagesProcessor);
                                    requestAdded.set(true);
                                }
                            }

                            @Override
                            public void visitRefConstant(PhpRefConstant refConstant) {
                                myProcessedSuspicious.add(refConstant);

                                // Constants with an empty name are marked as processed but are
                                // never searched for.
                                if (!refConstant.getName().isEmpty()) {
                                    PhpGlobalInspectionContext.getInstance(globalContext).enqueueConstantUsagesProcessor(refConstant, myUsagesProcessor);
                                }
                            }
                        });
                    }
                }
            }
        });

        // A round that queued nothing either advances from phase 1 to phase 2, which is answered
        // with true so the stricter filter gets one more round, or, already in phase 2, ends the
        // querying.
        if (!requestAdded.get()) {
            if (myPhase == 2) {
                // release extra collections
                myProcessedSuspicious = null;
                return false;
            }

            myPhase = 2;
        }
        return true;
    }

    /**
     * Recomputes reachability from scratch: every checked element is cleared, then CodeScanner
     * walks out from each entry point. Methods found before their class was instantiated are
     * delayed, so passes repeat while a pass instantiates new classes; since the instantiated set
     * only grows, the loop stops.
     */
    void checkForReachableRefs(@NotNull final GlobalInspectionContext context) {
        final RefManager refManager = context.getRefManager();

        // Clearing must come first, because the scanner skips fields and classes that are already
        // reachable and would otherwise keep stale results from an earlier round.
        cleanRefsReachability(context, refManager);

        final CodeScanner codeScanner = new CodeScanner();
        // New entry points added by search processors in earlier rounds are included, which is how
        // external usages widen what is reachable.
        for (RefElement entry : PhpRefManager.getEntryPointsManager(refManager).getEntryPoints(refManager)) {
            entry.accept(codeScanner);
        }
        // myInstantiatedClassesCount only rises when a class enters the instantiated set for the
        // first time. Example: a first walk instantiates 2 classes, so one delayed pass runs; if
        // it instantiates nothing new, the count stays 0 and the loop ends.
        while (codeScanner.myInstantiatedClassesCount != 0) { //do not do third path if no class were instantiated while the second one
            codeScanner.myInstantiatedClassesCount = 0; //clear state
            codeScanner.processDelayedMethods();
        }
    }

    /**
     * Only elements that the context says this inspection should check are cleared; other elements
     * keep their reachable flag.
     */
    void cleanRefsReachability(@NotNull GlobalInspectionContext context, @NotNull RefManager refManager) {
        refManager.iterate(new PhpRefVisitor() {
            @Override
            public void visitElement(@NotNull RefEntity refEntity) {
                if (refEntity instanceof PhpRefElementImpl) {
                    if (((GlobalInspectionContextBase) context).isToCheckMember((PhpRefElementImpl) refEntity, PhpUnusedDeclarationInspection.this)) {
                        ((PhpRefElementImpl) refEntity).setReachable(false);
                    }
                }
            }
        });

    }


    /**
     * Asks the framework to run both the graph-building job and the external-usage job, which the
     * queryExternalUsagesRequests rounds depend on.
     */
    @Override
    public JobDescriptor[] getAdditionalJobs(@NotNull GlobalInspectionContext context) {
        return new JobDescriptor[]{context.getStdJobDescriptors().BUILD_GRAPH, context.getStdJobDescriptors().FIND_EXTERNAL_USAGES};
    }

    /**
     * An element without a PSI element is never an entry point by extension or pattern.
     */
    public boolean isSuitedForEntryPoint(@NotNull RefElement refElement) {
        final PsiElement psiElement = refElement.getPsiElement();
        if (psiElement != null) {
            return isSuitedForEntryPoint(psiElement);
        }
        return false;
    }

    /**
     * True when any selected extension accepts the element or when the project's configured
     * patterns match it; unselected extensions are ignored.
     */
    public boolean isSuitedForEntryPoint(@NotNull PsiElement psiElement) {
        PhpEntryPointsManager pointsManager = PhpEntryPointsManager.getProjectInstance(psiElement.getProject());
        return ContainerUtil.or(myExtensions, extension -> extension.isSelected() && extension.isEntryPoint(psiElement)) || pointsManager.isAcceptedByPattern(psiElement);
    }

    public boolean isSuppressedGettersSetters() {
        return SUPPRESS_GETTERS_AND_SETTERS;
    }

    public boolean isWithTestEntries() {
        return SUPPRESS_TEST_ENTRIES;
    }

    public boolean isShowUnusedByEntries() {
        return SHOW_UNUSED_BY_ENTRIES;
    }

    @Override
    public JComponent createOptionsPanel() {
        JTabbedPane tabs = new JBTabbedPane(SwingConstants.TOP);
        tabs.add(PhpBundle.message("members.to.report"), ScrollPaneFactory.createScrollPane(myMembersToReportOptionsPanel.createOptionsPanel(), true));
        tabs.add(PhpBundle.message("entry.points"), ScrollPaneFactory.createScrollPane(new OptionsPanel().getComponent(), true));
        return tabs;
    }

    public boolean isWasGraphFullyTraversed() {
        return wasGraphFullyTraversed;
    }

    public static String getName() {
        return AnalysisBundle.message("inspection.dead.code.display.name");
    }

    /**
     * Reachability walker over the reference graph. It marks elements reachable and follows their
     * out-references, tracks which classes count as instantiated, and delays instance methods of
     * classes not yet instantiated until a later processDelayedMethods pass. Its state lives for
     * one checkForReachableRefs call.
     */
    private static class CodeScanner extends PhpRefVisitor {
        /**
         * Delayed instance methods grouped by their owner class; visitRefMethod processes an entry
         * once its owner appears in myInstantiatedClasses.
         */
        @NotNull
        private final Map<PhpRefClass, Set<PhpRefMethod>> myClassIDtoMethods = new HashMap<>();

        /**
         * Classes treated as instantiated; the set only grows, and being in it lets delayed and
         * instance methods of the class be made reachable.
         */
        @NotNull
        private final Set<PhpRefClass> myInstantiatedClasses = new HashSet<>();

        /**
         * Functions and methods already made reachable, so that recursive calls between them don't
         * loop.
         */
        @NotNull
        private final Set<PhpRefFunction> myProcessedFunctions = new HashSet<>();

        /**
         * Number of classes newly instantiated since the last reset; checkForReachableRefs uses it
         * to decide whether another delayed pass is needed.
         */
        private int myInstantiatedClassesCount;

        @Override
        public void visitRefConstant(@NotNull PhpRefConstant refConstant) {
            makeContentReachable((PhpRefConstantImpl) refConstant);
        }

        @Override
        public void visitRefFile(@NotNull PhpRefFileImpl refFile) {
            makeContentReachable(refFile);
        }

        @Override
        public void visitRefNamespace(@NotNull PhpRefNamespaceImpl refNamespace) {
            makeContentReachable(refNamespace);
        }

        /**
         * Set.add returning false means the function was already processed, which stops recursion
         * through call cycles.
         */
        @Override
        public void visitRefFunction(@NotNull PhpRefFunction refFunction) {
            if (myProcessedFunctions.add(refFunction)) {
                makeContentReachable((PhpRefFunctionImpl) refFunction);
            }
        }

        /**
         * Picks one of three paths. A method flagged with a static constructor instantiates its
         * class and all subclasses; a constructor or static method instantiates only its class and
         * superclasses; any other method is made reachable if its class is instantiated and
         * delayed if not. Example: method m of class A reached first is delayed; once A's
         * constructor is reached, the next delayed pass revisits m and marks it reachable.
         */
        @Override
        public void visitRefMethod(@NotNull PhpRefMethod refMethod) {
            if (!myProcessedFunctions.contains(refMethod)) {
                //class init that was invoked previously
                final boolean classWasInstantiated = isClassInstantiated(refMethod.getOwnerClass());
                // A method that is already delayed is only processed again once its class is
                // instantiated; otherwise every revisit would re-walk its derived members and
                // duplicates.
                final boolean allowedToProcess = !isDelayed(refMethod) || classWasInstantiated;
                // Derived methods are visited directly here because the owner and its subclasses
                // have all just been instantiated, so their overrides are processed at once
                // instead of being delayed.
                if (refMethod.isWithStaticConstructor()) {
                    myProcessedFunctions.add(refMethod);
                    addInstantiatedClassWithSubs(refMethod.getOwnerClass());
                    makeContentReachable((PhpRefMethodImpl) refMethod);
                    for (PhpRefMethod refDerived : refMethod.getDerivedMethods()) { //instance method can overrides inaccessible static method
                        visitRefMethod(refDerived);
                    }
                } else if (refMethod.isConstructor() || refMethod.isStatic()) {
                    // Such calls don't need an existing instance, so the method is reachable at
                    // once and its owner class counts as instantiated.
                    myProcessedFunctions.add(refMethod);
                    addInstantiatedClass(refMethod.getOwnerClass());
                    makeContentReachable((PhpRefMethodImpl) refMethod);
                } else if (allowedToProcess) {
                    // The method may already be in the delayed map; it stays there but is now
                    // marked processed, so later delayed passes skip it.
                    if (classWasInstantiated) {
                        //unreachable class became reachable
                        myProcessedFunctions.add(refMethod);
                        makeContentReachable((PhpRefMethodImpl) refMethod);
                    } else {
                        // Marked but not processed, so it is not added to myProcessedFunctions and
                        // will be visited again from processDelayedMethods.
                        addDelayedMethod(refMethod);
                    }
                    // Derived members are walked for a delayed method too, so overrides in classes
                    // that are instantiated don't wait for this class.
                    traverseDerivedMembers(refMethod);
                }

                // Duplicates and PHPDoc references of tests are followed only once the method is
                // processed or delayed for the first time, not on blocked revisits.
                if (allowedToProcess) {
                    traverseDuplicates((PhpRefClassMemberImpl) refMethod);

                    if (refMethod.isTest()) {
                        traversePhpDocReferences(refMethod);
                    }
                }
            }
        }

        /**
         * Members used only by their own class or a parent don't spread to overrides; otherwise
         * each derived member is visited.
         */
        private void traverseDerivedMembers(@NotNull PhpRefClassMember refClassMember) {
            if (!refClassMember.wasUsedBySelfOrParentOnly()) {
                for (PhpRefClassMember refDerived : refClassMember.getDerivedMembers()) {
                    apply(refDerived);
                }
            }
        }

        /**
         * Visits only duplicates other than the class itself that are not yet reachable, which
         * keeps mutual duplicates from recursing endlessly.
         */
        private void traverseDuplicates(@NotNull PhpRefClassImpl aClass) {
            if (aClass.isWithDuplicates()) {
                for (PhpRefClass duplicate : aClass.getDuplicates()) {
                    if (duplicate != aClass && !duplicate.isReachable()) {
                        apply(duplicate);
                    }
                }
            }
        }

        /**
         * Member duplicates are applied without a reachability check; the visit methods for fields
         * and methods do their own checks against repeats.
         */
        private void traverseDuplicates(@NotNull PhpRefClassMemberImpl member) {
            for (PhpRefClassMember duplicate : member.getDuplicates()) {
                apply(duplicate);
            }
        }

        /**
         * Follows every outgoing reference, so anything the element uses is visited in turn.
         */
        private void traverseOutReferences(@NotNull RefElement refElement) {
            for (RefElement refCallee : refElement.getOutReferences()) {
                refCallee.accept(this);
            }
        }

        /**
         * Instantiating a class counts its superclasses as instantiated too, so inherited instance
         * methods that were delayed can become reachable.
         */
        private void traverseSuperClasses(@NotNull PhpRefClass refClass) {
            for (PhpRefClass refSuperClass : refClass.getSuperClasses()) {
                addInstantiatedClass(refSuperClass);
            }
        }

        private void traversePhpDocReferences(@NotNull PhpRefElement refElement) {
            for (RefElement refCallee : refElement.getPhpDocReferences()) {
                refCallee.accept(this);
            }
        }

        /**
         * The class is set reachable before it is instantiated, so a reference back to it during
         * instantiation stops at this check.
         */
        @Override
        public void visitRefClass(@NotNull PhpRefClass refClass) {
            if (!refClass.isReachable()) {
                ((PhpRefClassImpl) refClass).setReachable(true);
                addInstantiatedClass(refClass);
            }
        }

        /**
         * A field is processed once; after that it is reachable and later visits stop here.
         */
        @Override
        public void visitRefField(@NotNull PhpRefField refField) {
            if (!refField.isReachable()) {
                makeContentReachable((PhpRefElementImpl) refField);
                makeClassInitializersReachable(refField.getOwnerClass());

                traverseDerivedMembers(refField);

                // The mirror is visited through the same check, so a mirror that points back to
                // this field stops at once, since this field is already reachable.
                final PhpRefField fieldMirror = refField.getRefMirror();
                if (fieldMirror != null) {
                    visitRefField(fieldMirror);
                }

                traverseDuplicates((PhpRefClassMemberImpl) refField);
            }
        }

        /**
         * Superclasses are visited only the first time a class is added, so a class hierarchy is
         * climbed once per scan.
         */
        protected void addInstantiatedClass(@NotNull PhpRefClass refClass) {
            if (myInstantiatedClasses.add(refClass)) {
                instantiateClass((PhpRefClassImpl) refClass);
                traverseSuperClasses(refClass);
            }
        }

        /**
         * The fresh set guards this one walk against cycles in the subclass graph, apart from the
         * instantiated set.
         */
        protected void addInstantiatedClassWithSubs(@NotNull PhpRefClass refClass) {
            addInstantiatedClassWithSubsInternal(refClass, new THashSet<>());
        }

        /**
         * Unlike addInstantiatedClass this descends to subclasses and visits each class's
         * constructor, but it does not climb to superclasses.
         */
        private void addInstantiatedClassWithSubsInternal(@NotNull PhpRefClass refClass, @NotNull Set<PhpRefClass> usedClasses) {
            if (usedClasses.add(refClass)) {
                if (myInstantiatedClasses.add(refClass)) {
                    instantiateClass((PhpRefClassImpl) refClass);
                }

                // The constructor is applied even when the class was already instantiated, as long
                // as this walk had not seen the class before.
                apply(refClass.getConstructor());

                for (PhpRefClass subClass : refClass.getSubClasses()) {
                    addInstantiatedClassWithSubsInternal(subClass, usedClasses);
                }
            }
        }

        /**
         * Only reached from the two add methods when a class enters myInstantiatedClasses, so each
         * class is set up at most once per scan.
         */
        private void instantiateClass(@NotNull PhpRefClassImpl refClass) {
            refClass.setReachable(true);
            // The increment signals checkForReachableRefs that delayed methods may have become
            // processable.
            myInstantiatedClassesCount++;

            makeClassInitializersReachable(refClass);

            if (refClass.isTest()) {
                traversePhpDocReferences(refClass);
            }

            if (refClass.isWithDuplicates()) {
                traverseDuplicates(refClass);
            }
        }

        /**
         * Null simply yields false, so a method without an owner class is never seen as having an
         * instantiated owner.
         */
        protected boolean isClassInstantiated(@Nullable PhpRefClass refClass) {
            return myInstantiatedClasses.contains(refClass);
        }

        /**
         * Marking before walking out-references lets reference cycles end at the reachable checks
         * in the visit methods.
         */
        protected void makeContentReachable(@NotNull RefElementImpl refElement) {
            refElement.setReachable(true);
            traverseOutReferences(refElement);

            // A member reached through a static reference also makes its derived members
            // reachable, since the call may dispatch to any of them.
            makeUsedByStaticReferenceReachable(refElement);
        }

        private void makeUsedByStaticReferenceReachable(@NotNull RefElementImpl refElement) {
            if (refElement instanceof PhpRefClassMember && ((PhpRefClassMember) refElement).wasUsedByStaticReference()) {
                makeClassMembersReachable((PhpRefClassMember) refElement);
            }
        }

        /**
         * Starts a fresh visited set for each call, so the same member can be walked again from a
         * later call.
         */
        protected void makeClassMembersReachable(@Nullable PhpRefClassMember refClassMember) {
            makeClassMembersReachableInternal(refClassMember, new THashSet<>());
        }

        /**
         * The visited set stops repeated walks through the derived-member graph; derived members
         * are handled before the member itself is applied.
         */
        private void makeClassMembersReachableInternal(@Nullable PhpRefClassMember refClassMember, @NotNull Set<PhpRefClassMember> members) {
            if (refClassMember != null && members.add(refClassMember)) {
                if (canToDescent(refClassMember)) {
                    for (PhpRefClassMember derivedMember : refClassMember.getDerivedMembers()) {
                        makeClassMembersReachableInternal(derivedMember, members);
                    }
                }

                apply(refClassMember);
            }
        }

        /**
         * Constructors don't descend: reaching a parent constructor does not make the subclasses'
         * constructors reachable.
         */
        private static boolean canToDescent(@NotNull PhpRefClassMember member) {
            if (member instanceof PhpRefMethod) {
                return !((PhpRefMethod) member).isConstructor();
            }

            return true;
        }

        /**
         * The instanceof check also rejects null, so callers may pass an owner class that may not
         * exist.
         */
        protected void makeClassInitializersReachable(@Nullable PhpRefClass refClass) {
            if (refClass instanceof PhpRefClassImpl) {
                final PhpRefClassImpl refClassImpl = (PhpRefClassImpl) refClass;

                traverseOutReferences(refClassImpl);

                makeImplicitlyUsedFieldsReachable(refClassImpl);
                makeImplicitlyUsedMethodsReachable(refClassImpl);

                makeImplicitlyUsedConstructorReachable(refClassImpl);
            }
        }

        /**
         * When the class's fields count as implicitly used, only its own public, non-static,
         * non-constant fields that are not yet reachable get marked.
         */
        private void makeImplicitlyUsedFieldsReachable(@NotNull PhpRefClassImpl refClass) {
            if (refClass.isFieldsImplicitlyUsed()) {
                refClass.getOwnFields()
                        // filter already used and ignored fields
                        .filter(element -> !element.isReachable())
                        .filter(field -> !field.isConstant())
                        .filter(member -> !member.isStatic())
                        .filter(PhpRefClassMemberImpl::isPublic)
                        .forEach(this::makeContentReachable);
            }
        }

        /**
         * A magic method is marked when it is referenced in its magic context; any other method is
         * marked when a core handler for the class infers an implicit use of that name.
         */
        private void makeImplicitlyUsedMethodsReachable(@NotNull PhpRefClassImpl refClass) {
            for (PhpRefMethodImpl phpRefMethod : refClass.getOwnMethods()) {
                if (PhpLangUtil.isMagicMethod(phpRefMethod.getName()) && PhpMagicContext.isMagicMethodReferenced(phpRefMethod, phpRefMethod.getName())) {
                    makeClassMembersReachable(phpRefMethod);
                } else {
                    PhpCoreHandler coreHandler = PhpCoreHandler.getCoreDeclarationProvider(refClass, phpRefMethod);
                    if (coreHandler != null && coreHandler.inferImplicitlyUsages(refClass, phpRefMethod.getName())) {
                        makeClassMembersReachable(phpRefMethod);
                    }
                }
            }
        }

        /**
         * Classes with only an implicit constructor have no constructor member to mark, so nothing
         * is done for them.
         */
        private void makeImplicitlyUsedConstructorReachable(@NotNull PhpRefClass refClass) {
            if (refClass.isConstructorImplicitlyUsed()) {
                if (!refClass.isWithImplicitConstructor()) {
                    makeClassMembersReachable(refClass.getConstructor());
                }
            }
        }

        /**
         * ObjectUtils.notNull builds a new set only when the class has none; putIfAbsent then
         * stores it, leaving an existing set in place.
         */
        protected void addDelayedMethod(@NotNull PhpRefMethod refMethod) {
            final PhpRefClass refClass = refMethod.getOwnerClass();
            final Set<PhpRefMethod> methods = ObjectUtils.notNull(myClassIDtoMethods.get(refClass), () -> new HashSet<>());

            myClassIDtoMethods.putIfAbsent(refClass, methods);
            methods.add(refMethod);
        }

        /**
         * True only for a method recorded under its owner class; a class with no delayed methods
         * gives false.
         */
        protected boolean isDelayed(@NotNull PhpRefMethod refMethod) {
            final Set<PhpRefMethod> refMethods = myClassIDtoMethods.get(refMethod.getOwnerClass());
            return refMethods != null && refMethods.contains(refMethod);
        }

        /**
         * Revisits every delayed method whose class is instantiated; visitRefMethod then finds
         * isDelayed and classWasInstantiated both true and makes the method reachable.
         */
        protected void processDelayedMethods() {
            // Both loops go over array copies, because visiting methods can add classes to
            // myInstantiatedClasses and methods to the delayed sets while the loops run.
            for (PhpRefClass refClass : myInstantiatedClasses.toArray(PhpRefClass.EMPTY_ARRAY)) {
                if (isClassInstantiated(refClass)) {
                    Set<PhpRefMethod> methods = ObjectUtils.notNull(myClassIDtoMethods.get(refClass), Collections.emptySet());
                    // Methods already processed are skipped inside visitRefMethod, so repeated
                    // passes over the same set are cheap.
                    for (PhpRefMethod method : methods.toArray(PhpRefMethod.EMPTY_ARRAY)) {
                        visitRefMethod(method);
                    }
                }
            }
        }
    }


    /**
     * Entry-point options tab: its controls write straight into the inspection's public flags, and
     * its buttons open dialogs that edit project-level patterns and suppressed annotations.
     */
    public class OptionsPanel {
        private JPanel myOptionsPanel;
        private JBCheckBox mySuppressGettersSetters;
        private JButton myCodePatternsButton;
        private JCheckBox mySuppressTestsAsEntries;
        private JBRadioButton myShowUnusedByEntries;
        private JBRadioButton myShowStrictlyUnused;
        private JButton mySuppressedAnnotationsButton;

        /**
         * The components must exist before the listeners below are attached, which is why the
         * layout is built first.
         */
        public OptionsPanel() {
            $$$setupUI$$$();
            myShowUnusedByEntries.setSelected(SHOW_UNUSED_BY_ENTRIES);
            // One listener serves both radio buttons, and the flag always follows the state of
            // myShowUnusedByEntries, whichever button fired.
            ChangeListener showUnusedChangeListener = e -> SHOW_UNUSED_BY_ENTRIES = myShowUnusedByEntries.isSelected();
            myShowStrictlyUnused.addChangeListener(showUnusedChangeListener);
            myShowUnusedByEntries.addChangeListener(showUnusedChangeListener);

            mySuppressTestsAsEntries.setSelected(SUPPRESS_TEST_ENTRIES);
            // Changes apply at once, with no separate apply step, because the listener writes the
            // inspection field directly.
            mySuppressTestsAsEntries.addChangeListener(e -> SUPPRESS_TEST_ENTRIES = mySuppressTestsAsEntries.isSelected());

            mySuppressGettersSetters.setSelected(SUPPRESS_GETTERS_AND_SETTERS);
            mySuppressGettersSetters.addChangeListener(e -> SUPPRESS_GETTERS_AND_SETTERS = mySuppressGettersSetters.isSelected());

            // The dialog edits a modifiable copy of the patterns, which is written back only when
            // OK passes validation.
            myCodePatternsButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Project project = ProjectUtil.guessCurrentProject(myCodePatternsButton);
                    PhpEntryPointsManagerImpl entryPointsManager = (PhpEntryPointsManagerImpl) PhpEntryPointsManager.getProjectInstance(project);
                    final PhpClassPatternsPanel panel = new PhpClassPatternsPanel(entryPointsManager.getModifiablePatterns());

                    new DialogWrapper(project) {
                        {
                            init();
                            setTitle(PhpBundle.message("dialog.title.configure.code.patterns"));
                        }

                        @Override
                        protected JComponent createCenterPanel() {
                            return panel;
                        }

                        @Override
                        protected void doOKAction() {
                            // A validation error shows a message and returns before
                            // super.doOKAction, so the dialog stays open with the edits kept.
                            String error = panel.getValidationError();
                            if (error != null) {
                                Messages.showErrorDialog(panel, error);
                                return;
                            }
                            // After saving, the daemon restarts so open files are analysed again
                            // with the new patterns.
                            entryPointsManager.updatePatterns(panel.getPatterns());
                            DaemonCodeAnalyzer.getInstance(project).restart();
                            super.doOKAction();
                        }
                    }.show();
                }
            });

            // Edits a copy of the project's suppressed annotations in an add/remove table and
            // saves it only on OK.
            mySuppressedAnnotationsButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Project project = ProjectUtil.guessCurrentProject(mySuppressedAnnotationsButton);

                    List<String> annotationsList = new ArrayList<>(((PhpEntryPointsManagerImpl) PhpEntryPointsManager.getProjectInstance(project)).getSuppressedAnnotations());
                    // New rows come from an input dialog; removal is always allowed, and editItem
                    // returning null means rows are not edited in place.
                    final AddEditRemovePanel<String> panel = new AddEditRemovePanel<String>(new MySuppressedAnnotationModel(), annotationsList) {
                        @Nullable
                        @Override
                        protected String addItem() {
                            return Messages.showInputDialog(project, PhpBundle.message("enter.annotation"), PhpBundle.message("suppressed.annotation.title"), null);
                        }

                        @Override
                        protected boolean removeItem(String o) {
                            return true;
                        }

                        @Nullable
                        @Override
                        protected String editItem(String o) {
                            return null;
                        }
                    };


                    new DialogWrapper(project) {
                        {
                            init();
                            setTitle(PhpBundle.message("configure.suppressed.annotations"));
                        }

                        @Override
                        protected JComponent createCenterPanel() {
                            return panel;
                        }

                        @Override
                        protected void doOKAction() {
                            ((PhpEntryPointsManagerImpl) PhpEntryPointsManager.getProjectInstance(project)).updateSuppressedAnnotations(panel.getData());
                            // Restarting the daemon applies the saved annotations to highlighting
                            // in open files.
                            DaemonCodeAnalyzer.getInstance(project).restart();
                            super.doOKAction();
                        }
                    }.show();
                }
            });
        }

        /**
         * Returns the root panel built by $$$setupUI$$$; createOptionsPanel wraps it in a scroll
         * pane.
         */
        public JPanel getComponent() {
            return myOptionsPanel;
        }

        /**
         * Builds the option controls and their layout.
         *
         * @noinspection ALL
         */
        private void $$$setupUI$$$() {
            myOptionsPanel = new JPanel();
            // Five rows in one column: row 0 holds the two buttons, row 1 the getters/setters
            // check box, row 2 the tests check box, row 3 the radio buttons and row 4 a growing
            // spacer that pushes them to the top.
            myOptionsPanel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, 2, false, false));
            final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
            myOptionsPanel.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
            final JPanel panel1 = new JPanel();
            panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
            myOptionsPanel.add(panel1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
            mySuppressTestsAsEntries = new JCheckBox();
            mySuppressTestsAsEntries.setLabel(ResourceBundle.getBundle("messages/PhpBundle").getString("inspection.unused.declaration.option.test.entry_points"));
            this.$$$loadButtonText$$$(mySuppressTestsAsEntries, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.unused.declaration.option.test.entry_points"));
            panel1.add(mySuppressTestsAsEntries, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK, 0, null, null, null));
            final JPanel panel2 = new JPanel();
            panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
            myOptionsPanel.add(panel2, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            myShowUnusedByEntries = new JBRadioButton();
            myShowUnusedByEntries.setSelected(false);
            this.$$$loadButtonText$$$(myShowUnusedByEntries, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.unused.declaration.option.show.unused_from_entries"));
            panel2.add(myShowUnusedByEntries, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final com.intellij.uiDesigner.core.Spacer spacer2 = new com.intellij.uiDesigner.core.Spacer();
            panel2.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
            myShowStrictlyUnused = new JBRadioButton();
            this.$$$loadButtonText$$$(myShowStrictlyUnused, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.unused.declaration.option.show_strictly_unused"));
            panel2.add(myShowStrictlyUnused, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
            final JPanel panel3 = new JPanel();
            panel3.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
            myOptionsPanel.add(panel3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
            mySuppressGettersSetters = new JBCheckBox();
            this.$$$loadButtonText$$$(mySuppressGettersSetters, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.unused.declaration.option.test.suppressGettersAndSetters"));
            panel3.add(mySuppressGettersSetters, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
            final com.intellij.uiDesigner.core.Spacer spacer3 = new com.intellij.uiDesigner.core.Spacer();
            panel3.add(spacer3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
            final JPanel panel4 = new JPanel();
            panel4.setLayout(new GridBagLayout());
            myOptionsPanel.add(panel4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
            myCodePatternsButton = new JButton();
            this.$$$loadButtonText$$$(myCodePatternsButton, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.unusedd.description.code.patterns.button.label"));
            GridBagConstraints gbc;
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            panel4.add(myCodePatternsButton, gbc);
            mySuppressedAnnotationsButton = new JButton();
            this.$$$loadButtonText$$$(mySuppressedAnnotationsButton, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.unused.description.code.suppressed.annotations"));
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            panel4.add(mySuppressedAnnotationsButton, gbc);
            // Grouping the radio buttons keeps at most one of them selected, which is what the
            // shared change listener assumes.
            final ButtonGroup buttonGroup;
            buttonGroup = new ButtonGroup();
            buttonGroup.add(myShowUnusedByEntries);
            buttonGroup.add(myShowStrictlyUnused);
        }

        /**
         * @noinspection ALL
         */
        public JComponent $$$getRootComponent$$$() {
            return myOptionsPanel;
        }

        /**
         * @noinspection ALL
         */
        private void $$$loadButtonText$$$(AbstractButton component, String text) {
            // Strips '&' markers from the label: the first '&' before a non-'&' character marks
            // the mnemonic, "&&" gives a literal '&', and a trailing '&' is dropped. Example:
            // "Code &Patterns" gives "Code Patterns" with mnemonic 'P' at index 5.
            StringBuffer result = new StringBuffer();
            boolean haveMnemonic = false;
            char mnemonic = '\0';
            int mnemonicIndex = -1;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '&') {
                    i++;
                    if (i == text.length()) break;
                    // Only the first marker counts; later single '&' markers are removed, but
                    // their characters carry no mnemonic.
                    if (!haveMnemonic && text.charAt(i) != '&') {
                        haveMnemonic = true;
                        mnemonic = text.charAt(i);
                        mnemonicIndex = result.length();
                    }
                }
                result.append(text.charAt(i));
            }
            component.setText(result.toString());
            // The index is the position in the stripped text, not in the original string, so the
            // underline falls on the right character.
            if (haveMnemonic) {
                component.setMnemonic(mnemonic);
                component.setDisplayedMnemonicIndex(mnemonicIndex);
            }
        }
    }

    /**
     * Table model for the suppressed-annotations list: one column whose cell value is the
     * annotation string itself.
     */
    private static class MySuppressedAnnotationModel extends AddEditRemovePanel.TableModel<String> {
        @Override
        public int getColumnCount() {
            return 1;
        }

        @Nullable
        @Override
        public String getColumnName(int columnIndex) {
            return PhpBundle.message("column.name.annotation.name");
        }

        /**
         * Every column index returns the whole string, which fits the single column declared
         * above.
         */
        @Override
        public Object getField(String o, int columnIndex) {
            return o;
        }
    }
}
