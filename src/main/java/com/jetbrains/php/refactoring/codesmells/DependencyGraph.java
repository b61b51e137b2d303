/*
 * Splits a node collection into connected components by walking an adjacency map, and the
 * constructor runs the whole computation, so getComponents is ready at once. Nodes are removed
 * from the collection passed in as they are visited, so the caller's collection ends up empty and
 * a second calculateGraphComponents call yields no components.
 */
package com.jetbrains.php.refactoring.codesmells;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class DependencyGraph<T> {
  private final Collection<T> myNotVisitedNodes;
  private final DependencyMap<T, T> myAdjacencyList;
  private List<Set<T>> myComponents;

  public List<Set<T>> getComponents() {
    return myComponents;
  }

  public DependencyGraph(Collection<T> nodes, DependencyMap<T, T> list) {
    myNotVisitedNodes = nodes;
    myAdjacencyList = list;
    calculateGraphComponents();
  }

  @Nullable
  public Set<T> getContainingGraphComponent(T node) {
    for (Set<T> component : myComponents) {
      if (component.contains(node)) {
        return component;
      }
    }
    return null;
  }

  public void calculateGraphComponents() {
    myComponents = new ArrayList<>();
    while (!myNotVisitedNodes.isEmpty()) {
      Deque<T> stack = new ArrayDeque<>();
      stack.add(myNotVisitedNodes.iterator().next());
      Set<T> component = new HashSet<>();
      while (!stack.isEmpty()) {
        // poll takes from the head while add appends to the tail, so the walk is breadth-first; a
        // node queued twice is expanded once, because the contains check fails the second time.
        T member = stack.poll();
        component.add(member);
        if (myNotVisitedNodes.contains(member)) {
          myNotVisitedNodes.remove(member);
          // Only edges listed under the visited node are followed.
          Dependency<T> dependencies = myAdjacencyList.dependencyMap.get(member);
          if (dependencies == null) continue;
          for (T classMember : dependencies.usedEntries.keySet()) {
            if (myNotVisitedNodes.contains(classMember)) {
              stack.add(classMember);
            }
          }
        }
      }
      myComponents.add(component);
    }
  }
}
