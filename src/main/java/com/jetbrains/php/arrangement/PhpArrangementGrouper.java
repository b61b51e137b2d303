/*
 * Groups PHP arrangement entries by adding ordering dependencies between them so that related
 * members stay together. createInstance picks one grouper from a grouping rule. The arrangement
 * code then feeds it each class, method and field through the register calls, and finally calls
 * addGroupingDependencies, which chains the matching entries with addDependency. The variants
 * group a field's getters and setters (or a class's __get/__set pair), methods overriding members
 * of the same base class, and methods linked by calls walked depth or breadth first. Members
 * registered after addGroupingDependencies runs are not linked by that run.
 */
package com.jetbrains.php.arrangement;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.arrangement.ArrangementEntry;
import com.intellij.psi.codeStyle.arrangement.group.ArrangementGroupingRule;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementTokens;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorsGenerator;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.impl.MethodReferenceImpl;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import gnu.trove.THashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpArrangementGrouper {

  /**
   * Name given to entries that are not PhpElementArrangementEntry instances when sorting by name.
   * For example, it sorts after "Alpha" and before "foo", because uppercase letters compare lower
   * than lowercase ones.
   */
  private static final String NO_NAME = "No name";

  @Nullable
  public static PhpArrangementGrouper createInstance(@NotNull ArrangementGroupingRule rule) {
    final ArrangementSettingsToken type = rule.getGroupingType();
    if (StdArrangementTokens.Grouping.GETTERS_AND_SETTERS.equals(type)) {
      return new PhpGettersAndSettersGrouper();
    }
    else if (StdArrangementTokens.Grouping.OVERRIDDEN_METHODS.equals(type)) {
      return new PhpOverriddenMethodGrouper(rule.getOrderType());
    }
    else if (StdArrangementTokens.Grouping.DEPENDENT_METHODS.equals(type)) {
      return new PhpMethodDependenciesGrouper(rule.getOrderType());
    }

    return null;
  }

  /**
   * Runs after all register calls and turns what they collected into addDependency links between
   * entries held by info.
   */
  public abstract void addGroupingDependencies(@NotNull PhpArrangementInfo info);

  /**
   * Empty by default; only the getters-and-setters grouper needs class-level data.
   */
  public void registerClass(@NotNull final PhpClass clazz, @NotNull final PhpElementArrangementEntryBase entry) {}

  public abstract void registerMethod(@NotNull final Method method, @NotNull final PhpElementArrangementEntryBase entry);

  public abstract void registerField(@NotNull final Field field, @NotNull final PhpElementArrangementEntryBase entry);

  private static final class PhpOverriddenMethodGrouper extends PhpArrangementGrouper {

    /**
     * Keyed by the FQN of the base class whose method is overridden. The linked map keeps groups
     * and their entries in registration order.
     */
    private final MultiMap<String, PhpElementArrangementEntryBase> myOverriddenMethods = MultiMap.createLinked();
    private final ArrangementSettingsToken myOrderType;

    private PhpOverriddenMethodGrouper(ArrangementSettingsToken orderType) {
      myOrderType = orderType;
    }

    @Override
    public void addGroupingDependencies(@NotNull final PhpArrangementInfo info) {
      for (Map.Entry<String, Collection<PhpElementArrangementEntryBase>> overriddenMethods : myOverriddenMethods.entrySet()) {
        PhpElementArrangementEntryBase previous = null;
        // Sorting works on a copy so the multimap's own collection is left unchanged.
        final List<PhpElementArrangementEntryBase> values = new ArrayList<>(overriddenMethods.getValue());
        sortByType(values);

        for (PhpElementArrangementEntryBase entry : values) {
          // Chains each group in list order, so for entries A, B, C, B depends on A and C depends
          // on B. The assert expects canUpdateDependence to reject the null previous passed for
          // the first entry of each group.
          if (entry.canUpdateDependence(previous)) {
            assert previous != null;
            entry.addDependency(previous);
          }
          previous = entry;
        }
      }
    }

    @Override
    public void registerMethod(@NotNull final Method method, @NotNull final PhpElementArrangementEntryBase entry) {
      // Entries of any other type are ignored even when they wrap a Method.
      if (StdArrangementTokens.EntryType.METHOD.equals(entry.getType())) {
        processOverriddenMethod(method, entry);
      }
    }

    @Override
    public void registerField(@NotNull final Field field, @NotNull final PhpElementArrangementEntryBase entry) {
    }

    private void sortByType(@NotNull final List<PhpElementArrangementEntryBase> entries) {
      // Only BY_NAME sorts. Any other order type keeps registration order.
      if (StdArrangementTokens.Order.BY_NAME.equals(myOrderType)) {
        entries.sort((entry1, entry2) -> {
          final String name = entry1 instanceof PhpElementArrangementEntry ? ((PhpElementArrangementEntry)entry1).getName() : NO_NAME;
          // A null first name sorts before the other entry. The second name is asserted non-null
          // rather than handled.
          if (name == null) return -1;

          final String name2 = entry2 instanceof PhpElementArrangementEntry ? ((PhpElementArrangementEntry)entry2).getName() : NO_NAME;
          assert name2 != null;
          return name.compareTo(name2);
        });
      }
    }

    private void processOverriddenMethod(@NotNull final Method method, @NotNull final PhpElementArrangementEntryBase entry) {
      // Non-physical methods are never grouped.
      if (!method.isPhysical()) {
        return;
      }

      final Ref<String> supperClassNameRef = new Ref<>(null);
      // remember the base class of the first super method found and stop processing
      PhpClassHierarchyUtils.processSuperMethods(method, (classMember, subClass, baseClass) -> {
            supperClassNameRef.set(baseClass.getFQN());
            return false;
          }
      );

      // A method that overrides nothing has no FQN recorded and is left out of every group.
      if (!supperClassNameRef.isNull()) {
        myOverriddenMethods.putValue(supperClassNameRef.get(), entry);
      }
    }
  }

  private static class PhpGettersAndSettersGrouper extends PhpArrangementGrouper {
    /**
     * Each info is one accessor group. Iteration follows the hash set, not registration order.
     */
    private final Set<PhpGetterSetterArrangementInfo> myGetterSetterInfos = new THashSet<>();

    @Override
    public void addGroupingDependencies(@NotNull final PhpArrangementInfo info) {
      for (PhpGetterSetterArrangementInfo getterSetterInfo : myGetterSetterInfos) {
        // Getters come first, then setters, and they are chained in that order. For getter g and
        // setter s, s depends on g.
        final List<PhpElementArrangementEntryBase> entries = info.getEntries(getterSetterInfo.getGetters());
        entries.addAll(info.getEntries(getterSetterInfo.getSetters()));

        // The list is empty when none of the accessor methods has an entry in info.
        if (!entries.isEmpty()) {
          PhpElementArrangementEntryBase entry = entries.get(0);
          for (int i = 1; i < entries.size(); i++) {
            PhpElementArrangementEntryBase next = entries.get(i);
            if (next.canUpdateDependence(entry)) {
              next.addDependency(entry);
            }
            entry = next;
          }
        }
      }
    }

    @Override
    public void registerMethod(@NotNull Method method, @NotNull PhpElementArrangementEntryBase entry) {
    }

    @Override
    public void registerField(@NotNull Field field, @NotNull PhpElementArrangementEntryBase entry) {
      // Accessors are looked up for this field. A field with neither a getter nor a setter adds no
      // group.
      final PhpAccessorsGenerator accessorsGenerator = new PhpAccessorsGenerator(field);
      final Method[] getters = accessorsGenerator.findGetters();
      final Method[] setters = accessorsGenerator.findSetters();

      if (getters.length > 0 || setters.length > 0) {
        myGetterSetterInfos.add(new PhpGetterSetterArrangementInfo(getters, setters));
      }
    }

    @Override
    public void registerClass(@NotNull final PhpClass clazz, @NotNull final PhpElementArrangementEntryBase entry) {
      // The magic pair is grouped only when the class itself declares both __get and __set.
      final Method getter = clazz.findOwnMethodByName("__get");
      if (getter != null) {
        final Method setter = clazz.findOwnMethodByName("__set");
        if (setter != null) {
          myGetterSetterInfos.add(new PhpGetterSetterArrangementInfo(new Method[]{getter}, new Method[]{setter}));
        }
      }
    }

    /**
     * Holds the getter and setter methods of one group, as passed in.
     */
    private static class PhpGetterSetterArrangementInfo {
      private final Method[] myGetters;
      private final Method[] mySetters;

      PhpGetterSetterArrangementInfo(@NotNull final Method[] getter, @NotNull final Method[] setter) {
        myGetters = getter;
        mySetters = setter;
      }

      @NotNull
      public Method[] getGetters() {
        return myGetters;
      }

      @NotNull
      public Method[] getSetters() {
        return mySetters;
      }
    }
  }

  private static final class PhpMethodDependenciesGrouper extends PhpArrangementGrouper {

    /**
     * Maps each registered method to the other methods it calls. The linked map keeps registration
     * order.
     */
    private final MultiMap<PsiElement, PsiElement> myDependencies = MultiMap.createLinked();
    /**
     * Methods not called by any method registered before them. A root is removed once a later
     * method is found to call it.
     */
    private final Set<PsiElement> myDependenciesRoots = new LinkedHashSet<>();
    /**
     * Entry form of myDependencies, built lazily from info by rebuildDependencies.
     */
    private final MultiMap<PhpElementArrangementEntryBase, PhpElementArrangementEntryBase> myDependencyEntries = new MultiMap<>();
    private final List<PhpElementArrangementEntryBase> myDependencyEntryRoots = new ArrayList<>();
    private final ArrangementSettingsToken myOrderType;
    /**
     * Set by each method registration and cleared after a rebuild, so the entry maps are rebuilt
     * only when they are stale.
     */
    private boolean myRebuildDependencies = false;

    private PhpMethodDependenciesGrouper(ArrangementSettingsToken orderType) {
      myOrderType = orderType;
    }

    @Override
    public void addGroupingDependencies(@NotNull final PhpArrangementInfo info) {
      // Order types other than depth-first and breadth-first add no dependencies.
      if (StdArrangementTokens.Order.DEPTH_FIRST.equals(myOrderType)) {
        for (PhpElementArrangementEntryBase root : getDependencyRoots(info)) {
          setupDepthFirstDependency(info, root);
        }
      }
      else if (StdArrangementTokens.Order.BREADTH_FIRST.equals(myOrderType)) {
        for (PhpElementArrangementEntryBase root : getDependencyRoots(info)) {
          setupBreadthFirstDependency(info, root);
        }
      }
    }

    public List<PhpElementArrangementEntryBase> getDependencyRoots(@NotNull final PhpArrangementInfo info) {
      if (myRebuildDependencies) {
        rebuildDependencies(info);
      }

      return myDependencyEntryRoots;
    }

    public Collection<PhpElementArrangementEntryBase> getDependencies(@NotNull final PhpArrangementInfo info,
                                                                      @NotNull final PhpElementArrangementEntryBase entry) {
      if (myRebuildDependencies) {
        rebuildDependencies(info);
      }

      return myDependencyEntries.get(entry);
    }

    private void rebuildDependencies(@NotNull final PhpArrangementInfo info) {
      myDependencyEntries.clear();
      myDependencyEntryRoots.clear();

      for (Map.Entry<PsiElement, Collection<PsiElement>> element : myDependencies.entrySet()) {
        // A method without an entry in info is dropped, both as a key and, through
        // convertElementsToEntries, as a callee.
        final PhpElementArrangementEntryBase rootEntry = info.getEntry(element.getKey());
        if (rootEntry != null) {
          final List<PhpElementArrangementEntryBase> entries = convertElementsToEntries(info, element.getKey());

          myDependencyEntries.put(rootEntry, entries);
          if (myDependenciesRoots.contains(element.getKey())) {
            myDependencyEntryRoots.add(rootEntry);
          }
        }
      }

      myRebuildDependencies = false;
    }

    private List<PhpElementArrangementEntryBase> convertElementsToEntries(@NotNull final PhpArrangementInfo info,
                                                                          @NotNull final PsiElement root) {
      final List<PhpElementArrangementEntryBase> entries = new ArrayList<>();
      for (PsiElement element : myDependencies.get(root)) {
        final PhpElementArrangementEntryBase entry = info.getEntry(element);
        if (entry != null) {
          entries.add(entry);
        }
      }

      return entries;
    }

    private PhpElementArrangementEntryBase setupDepthFirstDependency(@NotNull final PhpArrangementInfo info,
                                                                     @NotNull final PhpElementArrangementEntryBase entry) {
      // Returns the last entry linked in this subtree, so the next sibling chains after the whole
      // subtree. For example, root R calls A and B, and A calls C: A depends on R, C on A, the
      // call returns C, and B depends on C, giving R, A, C, B.
      PhpElementArrangementEntryBase previous = entry;
      for (PhpElementArrangementEntryBase current : getDependencies(info, entry)) {
        if (current.canUpdateDependence(previous)) {
          // Skips a callee that is already reachable through previous's dependency chain, since
          // linking it again would form a cycle.
          if (!hasCircularDependency(current, previous)) {
            current.addDependency(previous);

            previous = setupDepthFirstDependency(info, current);
          }
        }
      }
      return previous;
    }

    private void setupBreadthFirstDependency(@NotNull final PhpArrangementInfo info, @NotNull final PhpElementArrangementEntryBase entry) {
      // A single previous is shared across the whole walk, so every linked entry chains after the
      // last one. With the same R, A, B, C example: A depends on R, B on A, then C on B, giving R,
      // A, B, C.
      PhpElementArrangementEntryBase previous = entry;
      final Deque<PhpElementArrangementEntryBase> toProcess = new ArrayDeque<>();
      toProcess.add(entry);

      while (!toProcess.isEmpty()) {
        final PhpElementArrangementEntryBase current = toProcess.removeFirst();

        for (PhpElementArrangementEntryBase dependency : getDependencies(info, current)) {
          if (dependency.canUpdateDependence(previous)) {
            if (!hasCircularDependency(dependency, previous)) {
              dependency.addDependency(previous);
              toProcess.addLast(dependency);
              previous = dependency;
            }
          }
        }
      }
    }

    // true if current is already reachable through the dependency chain of previous
    private static boolean hasCircularDependency(@NotNull PhpElementArrangementEntryBase current, @Nullable PhpElementArrangementEntryBase previous) {
      // Walks previous's dependency chain recursively, with depth equal to the chain length. A
      // null previous or one without dependencies yields false. Nested entries are cast to
      // PhpElementArrangementEntry.
      final List<? extends ArrangementEntry> dependencies = previous == null ? null : previous.getDependencies();
      if (dependencies != null) {
        for (ArrangementEntry entry : dependencies) {
          if (entry == current || hasCircularDependency(current, (PhpElementArrangementEntry)entry)) {
            return true;
          }
        }
      }
      return false;
    }

    @Override
    public void registerMethod(@NotNull final Method method, @NotNull final PhpElementArrangementEntryBase entry) {
      processMethodDependencies(method);
    }

    @Override
    public void registerField(@NotNull final Field field, @NotNull final PhpElementArrangementEntryBase entry) {
    }

    private void processMethodDependencies(@NotNull final Method method) {
      final Project project = method.getProject();
      final PhpClass clazz = method.getContainingClass();

      // Methods outside a class, or whose class has no FQN, are not registered at all.
      final CharSequence fqn = clazz == null ? null : clazz.getFQN();
      if (fqn != null) {
        final Set<PsiElement> dependent = new LinkedHashSet<>();

        method.acceptChildren(new PhpRecursiveElementVisitor() {
          @Override
          public void visitPhpMethodReference(MethodReference reference) {
            // While indexes are unavailable (dumb mode), references are not resolved, so the
            // method is recorded with no callees.
            if (!DumbService.isDumb(project)) {
              // Resolves against the containing class and keeps only Method results other than the
              // method itself, so direct recursion adds no edge.
              final Set<PhpNamedElement> elements = ((MethodReferenceImpl)reference).resolveMember(clazz, true);
              dependent.addAll(ContainerUtil.filter(elements, (PhpNamedElement e) -> (e instanceof Method) && (e != method)));
            }
            super.visitPhpMethodReference(reference);
          }
        });

        // The PSI data just changed, so the entry maps must be rebuilt before the next read.
        myRebuildDependencies = true;
        myDependencies.putValues(method, dependent);
        // Example: register A, which calls B, then register B. A becomes a root; B is already a
        // value of A, so it is not a root. In the reverse order B becomes a root first, then A
        // becomes one and removes B, leaving only A.
        if (shouldBeDependenceRoot(method)) {
          myDependenciesRoots.removeAll(dependent);
          myDependenciesRoots.add(method);
        }
      }
    }

    private boolean shouldBeDependenceRoot(@NotNull final Method method) {
      // Scans every recorded callee of every registered method, so each registration costs time
      // proportional to all edges so far.
      for (PsiElement dependence : myDependencies.values()) {
        if (dependence.equals(method)) {
          return false;
        }
      }

      return true;
    }
  }
}
