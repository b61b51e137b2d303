/*
 * Finds the property providers visible from a context element by walking a Phing project DOM in
 * two stages. The resolve-map stage visits the start project and, through imports, the projects it
 * pulls in. It registers each target under an effective name and records the names from its
 * depends attribute. The walk-up stage starts at the initial target and visits each target's
 * dependencies before the target's own elements, then visits any targets not reached yet. Each
 * PropertiesProvider element met on the way goes to the subclass's propertyProviderFound. A
 * subclass can call stop() to end the walk, and all walk state lives in instance fields.
 */
package com.jetbrains.php.phing.dom;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.containers.Stack;
import com.intellij.util.xml.DomElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedImportTask;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhingPropertyProviderFinder extends PhingDomRecursiveVisitor {
  public enum Stage {
    RESOLVE_MAP_BUILDING_STAGE,
    TARGETS_WALKUP_STAGE
  }

  private Stage myStage = Stage.RESOLVE_MAP_BUILDING_STAGE;

  /**
   * The top is the effective name of the target being walked; visitTarget peeks it in the walk-up
   * stage, so a target must be entered through processTarget and not visited directly.
   */
  private final Stack<String> myCurrentTargetEffectiveName = new Stack<String>();

  @Nullable
  private final PhingPredefinedElement myContextElement;

  private boolean myStopped;
  private final TargetsNameContext myNameContext = new TargetsNameContext();
  /**
   * Keys are effective names; a target from an imported project can sit here under both its
   * prefixed alias and its plain name.
   */
  private final Map<String, PhingPredefinedTarget> myTargetsResolveMap = new HashMap<String, PhingPredefinedTarget>();
  /**
   * Maps a target's effective name to the trimmed tokens of its depends attribute, in declaration
   * order, duplicates kept; names are resolved only when walked.
   */
  private final Map<String, List<String>> myDependenciesMap = new HashMap<String, List<String>>();
  /**
   * Marks targets already walked, which both prevents repeated visits and breaks cycles in depends
   * chains.
   */
  private final Set<String> myProcessedTargets = new HashSet<String>();

  /**
   * Holds only the projects on the current visit path; each is removed afterwards, so a project
   * imported twice is still visited twice, but a circular import cannot recurse forever.
   */
  private final Set<PhingPredefinedProject> myVisitedProjects = new HashSet<PhingPredefinedProject>();

  protected PhingPropertyProviderFinder(final DomElement contextElement) {
    // The non-strict lookup lets the context element itself count when it is already a
    // PhingPredefinedElement.
    myContextElement = contextElement != null ? contextElement.getParentOfType(PhingPredefinedElement.class, false) : null;
  }

  public void execute(final PhingPredefinedProject startProject, final String initialTargetName) {
    myStage = Stage.RESOLVE_MAP_BUILDING_STAGE;
    startProject.accept(this);
    // The hook runs even when the first stage was stopped, before the stop check below.
    stageCompleted(Stage.RESOLVE_MAP_BUILDING_STAGE, Stage.TARGETS_WALKUP_STAGE);

    if (myStopped) return;

    myStage = Stage.TARGETS_WALKUP_STAGE;

    // A null or unknown initial name skips straight to the loop over the remaining targets.
    PhingPredefinedTarget target = initialTargetName != null ? getTargetByName(initialTargetName) : null;

    if (target != null) processTarget(initialTargetName, target);

    // Targets not reachable from the initial one are walked afterwards in HashMap key order, so
    // their relative order is not defined.
    List<String> unprocessed = null;
    for (final String s : myTargetsResolveMap.keySet()) {
      if (!myProcessedTargets.contains(s)) {
        if (unprocessed == null) {
          unprocessed = new ArrayList<String>();
        }
        unprocessed.add(s);
      }
    }

    if (unprocessed != null) {
      for (final String targetName : unprocessed) {
        // An imported target stored under two keys is walked once per key, because
        // myProcessedTargets tracks names, not targets.
        processTarget(targetName, myTargetsResolveMap.get(targetName));
      }
    }
  }

  private void processTarget(final String targetEffectiveName, final PhingPredefinedTarget target) {
    myCurrentTargetEffectiveName.push(targetEffectiveName);
    try {
      // The finally pop keeps the name stack balanced even if a visit throws.
      target.accept(this);
    }
    finally {
      myCurrentTargetEffectiveName.pop();
    }
  }

  @Override
  public void visitTarget(final PhingPredefinedTarget target) {
    if (myStage == Stage.TARGETS_WALKUP_STAGE) {
      final String targetEffectiveName = myCurrentTargetEffectiveName.peek();
      // Marking before the dependencies are walked stops cycles: with a depending on b and b on a,
      // a is marked, b is walked and marked, and the inner a is skipped.
      if (!myProcessedTargets.contains(targetEffectiveName)) {
        myProcessedTargets.add(targetEffectiveName);
        final List<String> depsList = myDependenciesMap.get(targetEffectiveName);
        if (depsList != null) {
          for (String dependencyName : depsList) {
            final PhingPredefinedTarget dependency = getTargetByName(dependencyName);

            if (dependency != null) {
              processTarget(dependencyName, dependency);
            }
          }
        }
        // The target's own elements come after all its dependencies, so providers from
        // dependencies are reported first.
        super.visitTarget(target);
      }
    }
    else if (myStage == Stage.RESOLVE_MAP_BUILDING_STAGE) {
      final String declaredTargetName = target.findName().getRawText();
      final InclusionKind inclusionKind = myNameContext.getCurrentInclusionKind();
      String effectiveTargetName;
      // Example: a target "build" in an imported project named "common" gets the alias
      // "common.build"; if no "build" is registered yet, the target is stored under both names,
      // otherwise only under the alias.
      if (inclusionKind == InclusionKind.IMPORT) {
        final String alias = myNameContext.getShortPrefix() + declaredTargetName;
        if (!myTargetsResolveMap.containsKey(declaredTargetName)) {
          effectiveTargetName = declaredTargetName;
          myTargetsResolveMap.put(alias, target);
        }
        else {
          effectiveTargetName = alias;
        }
      }
      else {
        effectiveTargetName = declaredTargetName;
      }

      // Null only when the target has no name text, in which case the target is not registered.
      if (effectiveTargetName != null) {
        final PhingPredefinedTarget existingTarget = myTargetsResolveMap.get(effectiveTargetName);

        // A duplicate is reported only when both targets belong to the same project; a clash
        // across projects lets the later target replace the map entry.
        if (existingTarget != null && Comparing.equal(existingTarget.findPhingProject(), target.findPhingProject())) {
          duplicateTargetFound(existingTarget, target, effectiveTargetName);
        }
        else {
          myTargetsResolveMap.put(effectiveTargetName, target);
          final String dependsStr = target.findDependsList().getRawText();
          Map<String, Pair<PhingPredefinedTarget, String>> depsMap = Collections.emptyMap();
          if (dependsStr != null) {
            depsMap = new HashMap<String, Pair<PhingPredefinedTarget,String>>();
            // Example: depends="init, compile" yields the tokens "init" and "compile". depsMap
            // gets only those already registered at this point, but every token is recorded for
            // the walk-up stage.
            final StringTokenizer tokenizer = new StringTokenizer(dependsStr, ",", false);
            while (tokenizer.hasMoreTokens()) {
              final String token = tokenizer.nextToken().trim();
              String dependentTargetEffectiveName = token;
              final PhingPredefinedTarget dependent = getTargetByName(dependentTargetEffectiveName);

              if (dependent != null) {
                depsMap.put(token, Pair.create(dependent, dependentTargetEffectiveName));
              }
              addDependency(effectiveTargetName, dependentTargetEffectiveName);
            }
          }
          targetDefined(target, effectiveTargetName, depsMap);
        }
      }
    }
  }

  /**
   * Hook called once per registered target with the dependencies that could already be resolved.
   */
  protected void targetDefined(final PhingPredefinedTarget target, final String taregetEffectiveName, final Map<String, Pair<PhingPredefinedTarget, String>> dependenciesMap) {
    // default implementation does nothing
  }

  protected void duplicateTargetFound(final PhingPredefinedTarget existingTarget, final PhingPredefinedTarget duplicatingTarget, final String targetEffectiveName) {
    // default implementation does nothing
  }

  protected void stageCompleted(final Stage completedStage, final Stage startingStage) {
    // default implementation does nothing
  }

  /**
   * Used for both the initial target and each dependency during walk-up, so an override changes
   * both lookups.
   */
  @Nullable
  protected PhingPredefinedTarget getTargetByName(final String effectiveName) {
    return myTargetsResolveMap.get(effectiveName);
  }

  @NotNull
  public final Map<String, PhingPredefinedTarget> getDiscoveredTargets() {
    // A read-only view over the live map, so it reflects later registrations.
    return Collections.unmodifiableMap(myTargetsResolveMap);
  }

  public PhingPredefinedElement getContextElement() {
    return myContextElement;
  }

  protected void stop() {
    myStopped = true;
  }

  /**
   * A project other than the one enclosing the context element is replaced by its inner provider;
   * the enclosing project and any other provider are returned as they are.
   */
  protected PropertiesProvider checkPropertyProvider(PropertiesProvider propertiesProvider) {
    if (propertiesProvider instanceof PhingPredefinedProject) {
      PhingPredefinedProject parentProject = myContextElement != null ? myContextElement.getParentOfType(PhingPredefinedProject.class, false) : null;
      if (!propertiesProvider.equals(parentProject)) {
        propertiesProvider = ((PhingPredefinedProject)propertiesProvider).getInnerProvider();
      }
    }
    return propertiesProvider;
  }

  protected abstract void propertyProviderFound(PropertiesProvider propertiesProvider);

  @Override
  public void visitPhingDomElement(PhingPredefinedElement element) {
    // The flag is checked both before and after reporting, since propertyProviderFound may call
    // stop().
    if (myStopped) return;

    // The context element is never reported as a provider of itself.
    if (!element.equals(myContextElement) && element instanceof PropertiesProvider) {
      propertyProviderFound((PropertiesProvider) element);
    }
    if (myStopped) return;

    final Iterator<? extends PhingPredefinedElement> iterator = element.getBFChildrenIterator();
    while (iterator.hasNext()) {
      final PhingPredefinedElement child = iterator.next();
      child.accept(this);
      // Only the walk-up stage breaks out early; in the resolve-map stage the remaining siblings
      // are still visited after a stop.
      if (myStage == Stage.TARGETS_WALKUP_STAGE && myStopped) break;
    }
  }

  @Override
  public void visitImport(PhingPredefinedImportTask importTag) {
    // Reaching the import that is the context element ends the walk, so neither the imported file
    // nor anything after it is considered.
    if (importTag.equals(myContextElement)) stop();

    if (myStopped) return;

    final PsiFileSystemItem item = importTag.findFile().getValue();

    // A resolved value that is not a file is ignored, and only XML files can yield a project.
    if (item instanceof PsiFile) {
      PhingPredefinedProject slaveProject =  item instanceof XmlFile ?
          PhingUtils.getPhingDomProjectForcePhingFile((XmlFile)item) :
          null;

      if (slaveProject != null) {
        // While the prefix is pushed, targets in the imported project are seen as IMPORT and get
        // aliases; the finally pop keeps the prefix list balanced.
        myNameContext.pushPrefix(slaveProject);
        try {
          slaveProject.accept(this);
        }
        finally {
          myNameContext.popPrefix();
        }
      }
    }
  }

  @Override
  public void visitProject(PhingPredefinedProject project) {
    if (!myVisitedProjects.contains(project)) {
      myVisitedProjects.add(project);
      try {
        super.visitProject(project);
      }
      finally {
        myVisitedProjects.remove(project);
      }
    }
  }

  protected enum InclusionKind {
    IMPORT("imported"),
    TOPLEVEL("toplevel");
    private final String myDisplayName;

    InclusionKind(@NonNls final String displayName) {
      myDisplayName = displayName;
    }

    @Override
    public String toString() {
      return myDisplayName;
    }
  }

  /**
   * Only the innermost prefix is used. If the main project imports a project named "a", which
   * imports one named "b", the targets in "b" get "b." and not "a.b.".
   */
  protected static class TargetsNameContext {
    /**
     * Numbers unnamed imported projects per instance, so they get distinct prefixes.
     */
    private int myDefaultPrefixCounter = 0;
    private final LinkedList<String> myPrefixes = new LinkedList<String>();

    @NotNull
    public InclusionKind getCurrentInclusionKind() {
      return myPrefixes.isEmpty() ? InclusionKind.TOPLEVEL : InclusionKind.IMPORT;
    }

    @NotNull
    public String getShortPrefix() {
      String s = myPrefixes.isEmpty() ? "" : myPrefixes.getLast();
      return s;
    }

    public void pushPrefix(@NotNull final PhingPredefinedProject slaveProject) {
      final String separator = ".";
      @NonNls String prefix = slaveProject.findName().getRawText();
      if (prefix == null) {
        prefix = "anonymous" + (myDefaultPrefixCounter++);
      }
      // Ensures exactly one trailing dot: "common" becomes "common.", while "common." is kept as
      // it is.
      pushPrefix(prefix.endsWith(separator)? prefix : prefix + separator);
    }

    public void pushPrefix(String prefix) {
      myPrefixes.addLast(prefix);
    }

    /**
     * Must pair with a push; removeLast on an empty list throws NoSuchElementException.
     */
    public void popPrefix() {
      myPrefixes.removeLast();
    }
  }

  private void addDependency(final String effectiveTargetName, final String dependentTargetEffectiveName) {
    List<String> list = myDependenciesMap.get(effectiveTargetName);
    if (list == null) {
      myDependenciesMap.put(effectiveTargetName,list = new ArrayList<String>());
    }
    list.add(dependentTargetEffectiveName);
  }
}
