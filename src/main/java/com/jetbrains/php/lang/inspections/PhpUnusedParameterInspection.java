/*
 * Finds parameters of PHP functions and methods that are never read, or are only overwritten
 * before any read, and reports each on its name with quick fixes that remove it. The visitor in
 * buildVisitor filters functions and methods by the option flags, then calls getUnusedParameters.
 * That method first scans the control flow for calls to func_get_args, func_num_args or
 * func_get_arg, then sorts each remaining parameter into a ParameterNotUsedReason. For methods,
 * any index that an overriding method uses is dropped from the result before reporting. The
 * checkboxes in OptionsPanel write straight into the public boolean fields, which the visitor and
 * the remove-all fix read on each run.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils.TypedHierarchyMemberProcessor;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpRemoveParametersQuickFix;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpUnusedMethodParametersIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.awt.Insets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.codeInspection.ProblemHighlightType.LIKE_UNUSED_SYMBOL;
import static com.jetbrains.php.PhpClassHierarchyUtils.processOverridingMethods;
import static com.jetbrains.php.PhpClassHierarchyUtils.processSuperMethods;
import static com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil.processSuccessors;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.getChildOfType;
import static com.jetbrains.php.lang.psi.elements.Method.MethodType.CONSTRUCTOR;

public final class PhpUnusedParameterInspection extends PhpInspection {

    /**
     * Shared fix that removes one parameter; reportProblem uses it unless the owner is a private
     * method being inspected on the fly.
     */
    public static final PhpRemoveParametersQuickFix REMOVE_PARAMETER = new PhpRemoveParametersQuickFix();
    /**
     * Returned as is when an access to all arguments is found, and shared by every call. All
     * callers in this class return early on an empty map, so none of them writes to it.
     */
    private static final Int2ObjectMap<ParameterNotUsedReason> EMPTY_MAP = new Int2ObjectOpenHashMap<>();

    /**
     * Offered in place of REMOVE_PARAMETER for private methods during on-the-fly highlighting.
     */
    private static final LocalQuickFix REMOVE_PARAMETER_WITH_PROPAGATION = new PhpRemoveParameterWithPropagationQuickFix();
    /**
     * Not static because the inner fix class calls the instance getUnusedParameters, which reads
     * this inspection's option flags.
     */
    private final PhpRemoveAllUnusedParametersQuickFix REMOVE_ALL_UNUSED_PARAMETERS = new PhpRemoveAllUnusedParametersQuickFix();
    /**
     * Names of the PHP built-ins that read arguments without naming them; collectIndirectAccess
     * matches calls against these three names.
     */
    public static final String ALL_PARAMETER_ACCESS_FUNCTION = "func_get_args";
    public static final String PARAMETER_ACCESS_FUNCTION = "func_get_arg";
    public static final String PARAMETER_COUNT_ACCESS_FUNCTION = "func_num_args";

    /**
     * Removes every parameter of the enclosing function that getUnusedParameters reports at the
     * moment the fix is applied, recomputing the set instead of relying on the state seen when the
     * problem was registered.
     */
    private class PhpRemoveAllUnusedParametersQuickFix extends PhpRemoveParametersQuickFix {
        @Override
        @Nls
        @NotNull
        public String getName() {
            final String message = PhpBundle.message("php.remove.all.unused.parameters.quick.fix.text");
            return message;
        }

        @Override
        public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
            // The descriptor's element is a parameter's name identifier, so the nearest Function
            // ancestor is the function that owns that parameter.
            final Function function = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), Function.class);
            if (function == null) {
                return;
            }

            final Parameter[] parameters = function.getParameters();
            if (parameters.length == 0) {
                return;
            }

            // Keys of the map are positions in parameters; the map comes from the same option
            // flags the visitor used.
            final Int2ObjectMap<ParameterNotUsedReason> unused = getUnusedParameters(parameters, function);
            if (unused.isEmpty()) {
                return;
            }

            // Converts the positions back into Parameter objects before handing them to the
            // inherited removal.
            removeParameters(function, getParams(parameters, unused.keySet().toIntArray()));
        }

        /**
         * Each key must be a valid index into parameters, which holds for keys produced by
         * getUnusedParameters on this same array.
         */
        private Set<Parameter> getParams(final Parameter[] parameters, final int[] keys) {
            final Set<Parameter> result = new HashSet<>(keys.length);
            for (int key : keys) {
                result.add(parameters[key]);
            }
            return result;
        }
    }


    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
        return new PhpElementVisitor() {
            // Runs the checks from cheapest to most costly: class and name filters first, then the
            // control-flow scan, then the empty-body and super-method checks, and the subclass
            // index walk last.
            @Override
            public void visitPhpMethod(final Method method) {
                final PhpClass phpClass = method.getContainingClass();
                // Functions outside a class and interface methods are skipped here.
                if (phpClass == null || phpClass.isInterface()) {
                    return;
                }
                if (isDontReportAbstractClass() && phpClass.isAbstract()) {
                    return;
                }

                final CharSequence name = method.getNameCS();
                // Because && binds tighter than ||, an empty name always returns. A magic method
                // returns unless isNewStyleConstructor accepts its name.
                if (StringUtil.isEmpty(name) || PhpLangUtil.isMagicMethod(name) && !PhpLangUtil.isNewStyleConstructor(name)) {
                    return;
                }

                if (method.isAbstract()) {
                    return;
                }

                final Parameter[] parameters = method.getParameters();
                if (parameters.length == 0) {
                    return;
                }

                final Int2ObjectMap<ParameterNotUsedReason> unused = getUnusedParameters(parameters, method);
                if (unused.isEmpty()) {
                    return;
                }

                if (isDontReportEmptyBody() && PhpCodeInsightUtil.isEmptyBody(method)) {
                    return;
                }

                // With the option on, a method counts as an override when the walk finds a super
                // method other than itself that is not a non-abstract constructor. A constructor
                // that only redefines a parent's concrete constructor is therefore still reported.
                // Returning false stops the walk at the first match.
                if (isDontReportOverride()) {
                    final Ref<Boolean> isOverride = new Ref<>(false);
                    processSuperMethods(method, (member, subClass, baseClass) -> {
                        if (member != method &&
                            !(member.getMethodType(false) == CONSTRUCTOR && !member.isAbstract())) {

                            isOverride.set(true);
                            return false;
                        }
                        return true;
                    });
                    if (isOverride.get()) {
                        return;
                    }
                }
                // Mutates unused in place, dropping every index that some overriding method uses,
                // so the report loop below sees only the remaining indexes.
                removeUsedParametersInHierarchy(unused, method);

                // The size is taken after hierarchy filtering, so the remove-all fix appears only
                // when at least two parameters are still reported.
                final PhpRemoveAllUnusedParametersQuickFix removeAllQuickFix = removeAllQuickFix(unused.size());
                for (int index : unused.keySet()) {
                    reportProblem(holder, parameters[index], removeAllQuickFix, unused.get(index));
                }
            }


            @Override
            public void visitPhpFunction(final Function function) {
                // Closures are skipped only when the option is on; named functions are always
                // analysed.
                if (isDontReportAnonymous() && function.isClosure()) {
                    return;
                }

                final Parameter[] parameters = function.getParameters();
                if (parameters.length == 0) {
                    return;
                }

                final Int2ObjectMap<ParameterNotUsedReason> unused = getUnusedParameters(parameters, function);
                if (unused.isEmpty()) {
                    return;
                }

                if (isDontReportEmptyBody() && PhpCodeInsightUtil.isEmptyBody(function)) {
                    return;
                }
                // For closures only unused parameters after the last used one are reported.
                // Example: ($a, $b, $c) with $a and $c unused gives last used index 1, so only $c
                // at index 2 is reported. For named functions the bound is -1, so every unused
                // index is reported.
                int minIndexToReport = function.isClosure() ? getLastUsedParameterIndex(parameters, unused) : -1;
                final PhpRemoveAllUnusedParametersQuickFix removeAllQuickFix = removeAllQuickFix(unused.size());
                for (int index : unused.keySet()) {
                    if (index > minIndexToReport) {
                        reportProblem(holder, parameters[index], removeAllQuickFix, unused.get(index));
                    }
                }
            }


            // Returns null for a single unused parameter, and reportProblem then registers only
            // the one-parameter fix.
            private PhpRemoveAllUnusedParametersQuickFix removeAllQuickFix(int unusedCasesSize) {
                return unusedCasesSize > 1 ? REMOVE_ALL_UNUSED_PARAMETERS : null;
            }
        };
    }

    /**
     * Highest index that is not in unused, or -1 when every parameter is unused (for example, all
     * three of three).
     */
    private static int getLastUsedParameterIndex(Parameter[] parameters, Int2ObjectMap<ParameterNotUsedReason> unused) {
        return IntStream.range(0, parameters.length).filter(i -> !unused.containsKey(i)).max().orElse(-1);
    }

    /**
     * For each overriding method, reads from the index the names recorded as unused there, and
     * removes every position whose parameter in that override is not among them. Matching is by
     * position, not by name: base foo($a, $b) with $b unused and override foo($x, $y) that reads
     * $y removes index 1. Positions beyond the override's own parameter count are left alone.
     * Returning false ends the walk once nothing is left to report.
     */
    private static void removeUsedParametersInHierarchy(final Int2ObjectMap<ParameterNotUsedReason> unusedLocal, final Method method) {
        processOverridingMethods(method, new TypedHierarchyMemberProcessor<Method>() {
            @Override
            public boolean process(Method member, PhpClass subClass, PhpClass baseClass) {
                final Collection<String> unusedParameters = PhpUnusedMethodParametersIndex.getUnusedParametersNames(member.getProject(), member);
                final Parameter[] parameters = member.getParameters();
                for (int i = 0; i < parameters.length; ++i) {
                    if (!unusedParameters.contains(parameters[i].getName())) {
                        unusedLocal.remove(i);
                    }
                }
                return !unusedLocal.isEmpty();
            }
        });
    }

    private static void reportProblem(@NotNull final ProblemsHolder holder, @NotNull final Parameter parameter, @Nullable LocalQuickFix quickFix, ParameterNotUsedReason unusedCase) {
        // The problem is anchored on the name identifier, which the assert requires to exist.
        final PsiElement namePsi = parameter.getNameIdentifier();
        assert namePsi != null;
        String description = PhpBundle.message("inspection.unused.parameter.problem", parameter.getName(), getDescriptionByNumber(unusedCase));

        final Function function = PhpPsiUtil.getParentByCondition(parameter, Function.INSTANCEOF);
        // The propagating fix is chosen only in on-the-fly mode and only for private methods;
        // every other case gets the plain REMOVE_PARAMETER.
        LocalQuickFix removeParameterQuickFix =
          holder.isOnTheFly() && function instanceof Method && ((Method)function).getAccess().isPrivate() ?
          REMOVE_PARAMETER_WITH_PROPAGATION : REMOVE_PARAMETER;

        // A null quickFix means only one parameter is reported, so only the single-parameter fix
        // is attached.
        if (quickFix == null) {
            holder.registerProblem(namePsi,
                                   description,
                                   LIKE_UNUSED_SYMBOL,
                                   removeParameterQuickFix);
        }
        else
            holder.registerProblem(namePsi,
                                   description,
                                   LIKE_UNUSED_SYMBOL,
                                   removeParameterQuickFix, quickFix); // REMOVE_ALL_UNUSED_PARAMETERS
    }


    /**
     * For methods, the positions that usedParameterIndexesByDataProvider returns are treated as
     * used before the control-flow analysis runs.
     */
    public Int2ObjectMap<ParameterNotUsedReason> getUnusedParameters(@NotNull final Parameter[] parameters, @NotNull PhpScopeHolder scopeHolder) {
        Set<Integer> indirectParameterAccess = new HashSet<>();
        if (scopeHolder instanceof Method)
            indirectParameterAccess.addAll(usedParameterIndexesByDataProvider(((Method) scopeHolder)));
        return getUnusedParameters(parameters, scopeHolder, isDontReportParametersCountAccess(), indirectParameterAccess);
    }

    /**
     * Why a parameter counts as unused. NOT_USED means no access follows the entry point.
     * OVERWRITTEN_IMMEDIATELY means every following access is a plain write. The REFERENCE_
     * variants are the same two cases for by-reference parameters.
     */
    public enum ParameterNotUsedReason {
        NOT_USED,
        OVERWRITTEN_IMMEDIATELY,
        REFERENCE_NOT_USED,
        REFERENCE_OVERWRITTEN_IMMEDIATELY
    }

    /**
     * Variant with no indirect indexes; the set passed on is a fresh mutable HashSet because
     * collectIndirectAccess adds indexes to it.
     */
    public @NotNull
    static Int2ObjectMap<ParameterNotUsedReason> getUnusedParameters(@NotNull final Parameter[] parameters, @NotNull PhpScopeHolder scopeHolder,
                                                                     boolean dontReportParametersCountAccess) {
        return getUnusedParameters(parameters, scopeHolder, dontReportParametersCountAccess, new HashSet<>());
    }

    /**
     * Returns a map from parameter position to reason. The map is empty when every parameter is
     * used, and it is the shared EMPTY_MAP when the body calls func_get_args, or func_num_args
     * while the flag is true. Indexes collected from func_get_arg calls or data providers are
     * never reported.
     */
    public @NotNull
    static Int2ObjectMap<ParameterNotUsedReason> getUnusedParameters(@NotNull final Parameter[] parameters, @NotNull PhpScopeHolder scopeHolder,
                                                                     boolean dontReportParametersCountAccess, Set<Integer> indirectParameterAccess) {
        // Runs before the per-parameter loop, because it also fills indirectParameterAccess with
        // the func_get_arg indexes that the loop then skips.
        if (collectIndirectAccess(scopeHolder, indirectParameterAccess, dontReportParametersCountAccess)) {
            return EMPTY_MAP;
        }

        final Int2ObjectMap<ParameterNotUsedReason> unusedIndexesDescriptions = new Int2ObjectOpenHashMap<>();
        // The label lets the inner access loops move straight on to the next parameter without
        // recording it.
        next_accesses:
        for (int i = 0, parametersLength = parameters.length; i < parametersLength; i++) {
            if (indirectParameterAccess.contains(i))
                continue;
            final Parameter parameter = parameters[i];
            final String parameterName = parameter.getName();
            // A parameter without a name cannot be matched to variable accesses, so it is never
            // reported.
            if (StringUtil.isEmpty(parameterName)) {
                continue;
            }
            final PhpAccessVariableInstruction[] followingAccesses =
              PhpControlFlowUtil.getFollowingVariableAccessInstructions(scopeHolder.getControlFlow().getEntryPoint(), parameterName, true);
            // No access at all: a by-reference parameter gets REFERENCE_NOT_USED, any other gets
            // NOT_USED.
            if (followingAccesses.length == 0) {
                if (parameter.isPassByRef()) {
                    unusedIndexesDescriptions.put(i, ParameterNotUsedReason.REFERENCE_NOT_USED);
                }
                else {
                    unusedIndexesDescriptions.put(i, ParameterNotUsedReason.NOT_USED);
                }
                continue;
            }
            // A by-reference parameter is reported only when every following access is a write by
            // reference; any other kind of access keeps it out of the map.
            if (parameter.isPassByRef()) {
                for (PhpAccessVariableInstruction followingAccess : followingAccesses) {
                    if (!followingAccess.getAccess().isWriteRef()) {
                        continue next_accesses;
                    }
                }
                unusedIndexesDescriptions.put(i, ParameterNotUsedReason.REFERENCE_OVERWRITTEN_IMMEDIATELY);
                continue;
            }
            // A plain parameter stays used as soon as one following access is a read, a
            // read-or-read-by-reference access, or not a write. Only when all following accesses
            // are pure writes is it reported as overwritten.
            for (PhpAccessVariableInstruction followingAccess : followingAccesses) {
                PhpAccessInstruction.Access access = followingAccess.getAccess();
                if (!access.isWrite() || access instanceof PhpAccessInstruction.ReadOrReadRefAccess || access.isRead()) {
                    continue next_accesses;
                }
            }
            unusedIndexesDescriptions.put(i, ParameterNotUsedReason.OVERWRITTEN_IMMEDIATELY);
        }
        return unusedIndexesDescriptions;
    }

    /**
     * For a method with data-provider tags that PhpUnitUtil treats as a test method, every
     * position except the last counts as used. Example: three parameters give {0, 1}, so only the
     * third can be reported; one parameter gives the empty range 0 to 0.
     */
    private static Collection<Integer> usedParameterIndexesByDataProvider(@NotNull Method method) {
        if (PhpUnitUndefinedDataProviderInspection.getDataProvidersTags(method).length > 0) {
            final PhpClass phpClass = method.getContainingClass();
            if (phpClass != null && PhpUnitUtil.isTestMethod(phpClass, method)) {
                return IntStream.range(0, method.getParameters().length - 1).boxed().collect(Collectors.toSet());
            }
        }
        return Collections.emptySet();
    }

    /**
     * @return true if we do not need to report any parameter as not used
     */
    private static boolean collectIndirectAccess(@NotNull PhpScopeHolder scopeHolder, @NotNull Set<Integer> accessedParameters, boolean reportParametersCountAccess) {
        // Walks every instruction reachable from the entry point. The processor returns false once
        // an access to all arguments is seen, which ends the walk early.
        final Ref<Boolean> hasAccessToAllParameters = new Ref<>(false);
        processSuccessors(scopeHolder.getControlFlow().getEntryPoint(), false, new PhpInstructionProcessor() {
            @Override
            public boolean processInstruction(PhpInstruction instruction) {
                if (instruction instanceof PhpCallInstruction) {
                    final FunctionReference functionReference = ((PhpCallInstruction)instruction).getFunctionReference();
                    final CharSequence functionName = functionReference.getNameCS();
                    if (PhpLangUtil.equalsFunctionNames(functionName, ALL_PARAMETER_ACCESS_FUNCTION) ||
                        (reportParametersCountAccess && PhpLangUtil.equalsFunctionNames(functionName, PARAMETER_COUNT_ACCESS_FUNCTION))) {
                        hasAccessToAllParameters.set(true);
                    }
                    else if (PhpLangUtil.equalsFunctionNames(functionName, PARAMETER_ACCESS_FUNCTION)) {
                        final ParameterList parameterList = functionReference.getParameterList();
                        if (parameterList != null) {
                            // Only a literal number child of the argument list is read;
                            // func_get_arg($i) or func_get_arg(1 + $j) adds no index.
                            final PsiElement indexElement = getChildOfType(parameterList, PhpElementTypes.NUMBER);
                            if (indexElement != null) {
                                final Integer index = PhpCodeInsightUtil.toInt(indexElement);
                                if (index != null){
                                    accessedParameters.add(index);
                                }
                            }
                        }
                    }
                }
                return !hasAccessToAllParameters.get();
            }
        });
        return hasAccessToAllParameters.get();
    }

    @NotNull
    private static String getDescriptionByNumber(ParameterNotUsedReason num) {
        // Maps each reason to its localized phrase, which reportProblem places into the problem
        // message; all four constants return, so the trailing null is reached by none of them.
        switch (num) {
            case NOT_USED:
                final String message1 = PhpBundle.message("inspection.unused.parameter.problem.case1");
                return message1;
            case OVERWRITTEN_IMMEDIATELY:
                final String message2 = PhpBundle.message("inspection.unused.parameter.problem.case2");
                return message2;
            case REFERENCE_NOT_USED:
                final String message3 = PhpBundle.message("inspection.unused.parameter.problem.case3");
                return message3;
            case REFERENCE_OVERWRITTEN_IMMEDIATELY:
                final String message4 = PhpBundle.message("inspection.unused.parameter.problem.case4");
                return message4;
        }
        return null;
    }

    /**
     * Option flags read through the getters below and written by OptionsPanel. By default empty
     * bodies and overriding methods are skipped, while abstract classes, closures and
     * func_num_args are not.
     */
    public boolean DONT_REPORT_EMPTY_BODY = true;
    public boolean DONT_REPORT_OVERRIDE = true;
    public boolean DONT_REPORT_ABSTRACT_CLASS = false;
    public boolean DONT_REPORT_ANONYMOUS = false;
    public boolean DONT_REPORT_PARAMETERS_COUNT_ACCESS = false;

    public boolean isDontReportEmptyBody() {
        return DONT_REPORT_EMPTY_BODY;
    }

    public boolean isDontReportAbstractClass() {
        return DONT_REPORT_ABSTRACT_CLASS;
    }

    public boolean isDontReportOverride() {
        return DONT_REPORT_OVERRIDE;
    }

    public boolean isDontReportAnonymous() {
        return DONT_REPORT_ANONYMOUS;
    }

    public boolean isDontReportParametersCountAccess() {
        return DONT_REPORT_PARAMETERS_COUNT_ACCESS;
    }

    @Override
    public JComponent createOptionsPanel() {
        return new OptionsPanel().getComponent();
    }

    /**
     * Built anew on each createOptionsPanel call; each checkbox starts from its field's value and
     * writes back to that field on every change.
     */
    public class OptionsPanel {
        private JPanel myOptionsPanel;
        private JCheckBox myDontReportEmptyBodyCheckBox;
        private JCheckBox myDontReportOverrideCheckBox;
        private JCheckBox myDontReportAbstractCheckBox;
        private JCheckBox myDontReportAnonymousCheckBox;
        private JCheckBox myDontReportParametersCountAccess;

        public OptionsPanel() {
            // Must run first, because the calls below use the checkboxes that setupUI creates.
            setupUI();
            myDontReportEmptyBodyCheckBox.setSelected(DONT_REPORT_EMPTY_BODY);
            // The listener sits on the button model, so any change of the selected state updates
            // the field, including changes made in code.
            myDontReportEmptyBodyCheckBox.getModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    DONT_REPORT_EMPTY_BODY = myDontReportEmptyBodyCheckBox.isSelected();
                }
            });
            myDontReportOverrideCheckBox.setSelected(DONT_REPORT_OVERRIDE);
            myDontReportOverrideCheckBox.getModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    DONT_REPORT_OVERRIDE = myDontReportOverrideCheckBox.isSelected();
                }
            });
            myDontReportAbstractCheckBox.setSelected(DONT_REPORT_ABSTRACT_CLASS);
            myDontReportAbstractCheckBox.getModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    DONT_REPORT_ABSTRACT_CLASS = myDontReportAbstractCheckBox.isSelected();
                }
            });
            myDontReportAnonymousCheckBox.setSelected(DONT_REPORT_ANONYMOUS);
            myDontReportAnonymousCheckBox.getModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    DONT_REPORT_ANONYMOUS = myDontReportAnonymousCheckBox.isSelected();
                }
            });
            myDontReportParametersCountAccess.setSelected(DONT_REPORT_PARAMETERS_COUNT_ACCESS);
            myDontReportParametersCountAccess.getModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    DONT_REPORT_PARAMETERS_COUNT_ACCESS = myDontReportParametersCountAccess.isSelected();
                }
            });
        }

        public JPanel getComponent() {
            return myOptionsPanel;
        }

        private void setupUI() {
            myOptionsPanel = new JPanel();
            // Six rows in one column: the five checkboxes fill rows 0 to 4, and the spacer in row
            // 5 takes the leftover height.
            myOptionsPanel.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));

            myDontReportEmptyBodyCheckBox = new JCheckBox();
            loadButtonText(myDontReportEmptyBodyCheckBox,
                           DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                             .getString("inspection.unused.parameter.option.description.empty.body"));
            myOptionsPanel.add(myDontReportEmptyBodyCheckBox, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
            myOptionsPanel.add(new Spacer(), new GridConstraints(5, 0, 1, 1, 0, 2, 1, 6, null, null, null));

            myDontReportOverrideCheckBox = new JCheckBox();
            loadButtonText(myDontReportOverrideCheckBox,
                           DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                             .getString("inspection.unused.parameter.option.description.empty.override"));
            myOptionsPanel.add(myDontReportOverrideCheckBox, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

            myDontReportAbstractCheckBox = new JCheckBox();
            // This false is replaced later, when the constructor sets the box from
            // DONT_REPORT_ABSTRACT_CLASS after setupUI returns.
            myDontReportAbstractCheckBox.setSelected(false);
            loadButtonText(myDontReportAbstractCheckBox,
                           DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                             .getString("inspection.unused.parameter.option.description.empty.abstract"));
            myOptionsPanel.add(myDontReportAbstractCheckBox, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));

            myDontReportAnonymousCheckBox = new JCheckBox();
            myDontReportAnonymousCheckBox.setSelected(false);
            loadButtonText(myDontReportAnonymousCheckBox,
                           DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                             .getString("inspection.unused.parameter.option.description.empty.anonymous"));
            myOptionsPanel.add(myDontReportAnonymousCheckBox, new GridConstraints(3, 0, 1, 1, 8, 0, 3, 0, null, null, null));

            myDontReportParametersCountAccess = new JCheckBox();
            loadButtonText(myDontReportParametersCountAccess,
                           DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
                             .getString("inspection.unused.parameter.option.description.parameter.count"));
            myOptionsPanel.add(myDontReportParametersCountAccess, new GridConstraints(4, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        }

        // '&' marks the mnemonic character, '&&' stands for a literal ampersand
        private void loadButtonText(AbstractButton button, String text) {
            // Only the first single '&' sets the mnemonic; later ones are just dropped, and a
            // trailing lone '&' is dropped by the break. Example: "&Skip && more" gives text "Skip
            // & more", mnemonic 'S' at index 0, since the second pair appends one '&' and sets no
            // mnemonic.
            final StringBuilder result = new StringBuilder();
            boolean haveMnemonic = false;
            char mnemonic = '\0';
            int mnemonicIndex = -1;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '&') {
                    i++;
                    if (i == text.length()) {
                        break;
                    }
                    if (!haveMnemonic && text.charAt(i) != '&') {
                        haveMnemonic = true;
                        mnemonic = text.charAt(i);
                        // The index is taken from the built text before the character is appended,
                        // so it ignores every '&' removed earlier.
                        mnemonicIndex = result.length();
                    }
                }
                result.append(text.charAt(i));
            }
            button.setText(result.toString());
            if (haveMnemonic) {
                button.setMnemonic(mnemonic);
                button.setDisplayedMnemonicIndex(mnemonicIndex);
            }
        }
    }
}
