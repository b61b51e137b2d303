// Stand-in for the IDE platform's DefaultInspectionToolPresentation: keeps one inspection's problems by graph element, which elements were ignored or excluded, and exports them.
package com.intellij.codeInspection.ui;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptionsProcessor;
import com.intellij.codeInspection.QuickFix;
import com.intellij.codeInspection.ex.GlobalInspectionContextImpl;
import com.intellij.codeInspection.ex.HTMLComposerImpl;
import com.intellij.codeInspection.ex.InspectionRVContentProvider;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.QuickFixAction;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.lang.annotation.HighlightSeverity;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class DefaultInspectionToolPresentation implements InspectionToolPresentation, ProblemDescriptionsProcessor {
  protected final @NotNull InspectionToolWrapper<?, ?> myToolWrapper;
  protected final @NotNull GlobalInspectionContextImpl myContext;
  /**
   * Every problem element is listed under one empty group name in this stub, while the platform
   * groups them by package.
   */
  private final Map<RefEntity, CommonProblemDescriptor[]> myProblemElements = Collections.synchronizedMap(new LinkedHashMap<>());
  private final Map<String, Set<RefEntity>> myContents = Collections.synchronizedMap(new LinkedHashMap<>());
  private final Set<RefEntity> myIgnoredElements = Collections.synchronizedSet(new java.util.HashSet<>());
  private final Set<RefEntity> myExcludedElements = Collections.synchronizedSet(new java.util.HashSet<>());

  public DefaultInspectionToolPresentation(@NotNull InspectionToolWrapper<?, ?> toolWrapper, @NotNull GlobalInspectionContextImpl context) {
    myToolWrapper = toolWrapper;
    myContext = context;
  }

  @Override
  public @NotNull InspectionToolWrapper<?, ?> getToolWrapper() { return myToolWrapper; }

  @Override
  public @NotNull GlobalInspectionContextImpl getContext() { return myContext; }

  public @NotNull com.intellij.codeInspection.reference.RefManager getRefManager() { return myContext.getRefManager(); }

  public boolean isDisposed() { return false; }

  @Override
  public void updateContent() {
    clearContents();
    synchronized (myProblemElements) {
      for (RefEntity entity : myProblemElements.keySet()) {
        if (!myIgnoredElements.contains(entity)) registerContentEntry(entity, "");
      }
    }
  }

  /** Forgets the elements shown so far. */
  protected void clearContents() { myContents.clear(); }

  /** Shows the element under its group (a package or namespace name). */
  protected void registerContentEntry(@NotNull RefEntity refEntity, @NotNull String packageName) {
    myContents.computeIfAbsent(packageName, k -> Collections.synchronizedSet(new java.util.LinkedHashSet<>())).add(refEntity);
  }

  /** The shown elements by group. */
  public @NotNull Map<String, Set<RefEntity>> getContent() { return myContents; }

  /** Drops the ignored elements from the problems. */
  protected void updateProblemElements() {
    synchronized (myProblemElements) {
      myProblemElements.keySet().removeAll(myIgnoredElements);
    }
  }

  @Override
  public @NotNull Map<RefEntity, CommonProblemDescriptor[]> getProblemElements() { return myProblemElements; }

  @Override
  public void addProblemElement(@Nullable RefEntity refElement, CommonProblemDescriptor @NotNull ... descriptions) {
    if (refElement == null || descriptions.length == 0) return;
    myProblemElements.merge(refElement, descriptions, (a, b) -> {
      List<CommonProblemDescriptor> all = new ArrayList<>(Arrays.asList(a));
      all.addAll(Arrays.asList(b));
      return all.toArray(CommonProblemDescriptor.EMPTY_ARRAY);
    });
  }

  @Override
  public CommonProblemDescriptor @Nullable [] getDescriptions(@NotNull RefEntity refEntity) { return myProblemElements.get(refEntity); }

  @Override
  public void ignoreElement(@NotNull RefEntity refEntity) {
    myIgnoredElements.add(refEntity);
    myProblemElements.remove(refEntity);
  }

  @Override
  public boolean isExcluded(@NotNull RefEntity entity) { return myExcludedElements.contains(entity); }

  @Override
  public void exclude(@NotNull RefEntity entity) { myExcludedElements.add(entity); }

  @Override
  public boolean isProblemResolved(@Nullable RefEntity entity) { return entity != null && myIgnoredElements.contains(entity); }

  /** Whether the inspection is suppressed on the element (by a comment or annotation). */
  public boolean isSuppressed(@NotNull RefEntity entity) {
    return entity instanceof RefElement element && element.isSuppressed(myToolWrapper.getShortName());
  }

  @Override
  public QuickFixAction @NotNull [] getQuickFixes(RefEntity @NotNull ... refElements) { return new QuickFixAction[0]; }

  @Override
  public @Nullable QuickFix<?> findQuickFixes(@NotNull CommonProblemDescriptor descriptor, RefEntity entity, String hint) {
    QuickFix<?>[] fixes = descriptor.getFixes();
    if (fixes == null || fixes.length == 0) return null;
    if (hint == null) return fixes[0];
    for (QuickFix<?> fix : fixes) if (hint.equals(fix.getName()) || hint.equals(fix.getFamilyName())) return fix;
    return null;
  }

  /** The level the profile gives the inspection, as a severity. */
  @Override
  public @Nullable HighlightSeverity getSeverity(@NotNull RefElement element) {
    HighlightDisplayKey key = HighlightDisplayKey.find(myToolWrapper.getShortName());
    HighlightDisplayLevel level = key != null ? myContext.getCurrentProfile().getErrorLevel(key, element.getPsiElement()) : HighlightDisplayLevel.WARNING;
    return level.getSeverity();
  }

  @Override
  public @NotNull RefElementNode createRefNode(@Nullable RefEntity entity, @NotNull InspectionTreeModel model, @NotNull InspectionTreeNode parent) {
    return new RefElementNode(entity, this, parent);
  }

  @Override
  public void patchToolNode(@NotNull InspectionTreeNode node, @NotNull InspectionRVContentProvider provider, boolean showStructure, boolean groupByStructure) { }

  /** Writes each problem of the element that is not excluded as a "problem" element. */
  @Override
  public void exportResults(@NotNull Consumer<? super Element> resultConsumer, @NotNull RefEntity refEntity,
                            @NotNull Predicate<? super CommonProblemDescriptor> excludedDescriptions) {
    CommonProblemDescriptor[] descriptors = myProblemElements.get(refEntity);
    if (descriptors == null) return;
    for (CommonProblemDescriptor descriptor : descriptors) {
      if (excludedDescriptions.test(descriptor)) continue;
      Element element = refEntity.getRefManager().export(refEntity);
      if (element == null) continue;
      Element problemClass = new Element("problem_class");
      problemClass.setAttribute("id", myToolWrapper.getShortName());
      problemClass.addContent(myToolWrapper.getDisplayName());
      element.addContent(problemClass);
      Element description = new Element("description");
      description.addContent(descriptor.getDescriptionTemplate());
      element.addContent(description);
      resultConsumer.accept(element);
    }
  }

  /** The HTML description of the results. */
  public @NotNull HTMLComposerImpl getComposer() { return new HTMLComposerImpl(); }

  @Override
  public void cleanup() {
    myProblemElements.clear();
    myContents.clear();
    myIgnoredElements.clear();
    myExcludedElements.clear();
  }
}
