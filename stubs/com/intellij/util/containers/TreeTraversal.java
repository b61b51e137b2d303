// Stand-in for the IDE platform's TreeTraversal: orders in which a tree's nodes are visited.
package com.intellij.util.containers;

import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public abstract class TreeTraversal {
  private final String myName;

  protected TreeTraversal(@NotNull String name) { myName = name; }

  /** The nodes under (and including) the root, in this order. */
  public abstract <T> @NotNull List<T> traverse(@NotNull T root, @NotNull Function<? super T, ? extends Iterable<? extends T>> children);

  @Override public String toString() { return myName; }

  public static final TreeTraversal PRE_ORDER_DFS = new TreeTraversal("PRE_ORDER_DFS") {
    @Override
    public <T> @NotNull List<T> traverse(@NotNull T root, @NotNull Function<? super T, ? extends Iterable<? extends T>> children) {
      // Builds the whole list at once; the platform's traversals are lazy iterables.
      List<T> result = new ArrayList<>();
      Deque<T> stack = new ArrayDeque<>();
      stack.push(root);
      while (!stack.isEmpty()) {
        T node = stack.pop();
        result.add(node);
        List<T> kids = new ArrayList<>();
        for (T kid : children.fun(node)) kids.add(kid);
        for (int i = kids.size() - 1; i >= 0; i--) stack.push(kids.get(i));
      }
      return result;
    }
  };

  public static final TreeTraversal POST_ORDER_DFS = new TreeTraversal("POST_ORDER_DFS") {
    @Override
    public <T> @NotNull List<T> traverse(@NotNull T root, @NotNull Function<? super T, ? extends Iterable<? extends T>> children) {
      List<T> result = new ArrayList<>();
      post(root, children, result);
      return result;
    }

    private <T> void post(T node, Function<? super T, ? extends Iterable<? extends T>> children, List<T> result) {
      for (T kid : children.fun(node)) post(kid, children, result);
      result.add(node);
    }
  };

  public static final TreeTraversal PLAIN_BFS = new TreeTraversal("PLAIN_BFS") {
    @Override
    public <T> @NotNull List<T> traverse(@NotNull T root, @NotNull Function<? super T, ? extends Iterable<? extends T>> children) {
      List<T> result = new ArrayList<>();
      Deque<T> queue = new ArrayDeque<>();
      queue.add(root);
      while (!queue.isEmpty()) {
        T node = queue.poll();
        result.add(node);
        for (T kid : children.fun(node)) queue.add(kid);
      }
      return result;
    }
  };

  /** The leaves only, breadth first. */
  public static final TreeTraversal LEAVES_BFS = new TreeTraversal("LEAVES_BFS") {
    @Override
    public <T> @NotNull List<T> traverse(@NotNull T root, @NotNull Function<? super T, ? extends Iterable<? extends T>> children) {
      List<T> result = new ArrayList<>();
      for (T node : PLAIN_BFS.traverse(root, children)) {
        if (!children.fun(node).iterator().hasNext()) result.add(node);
      }
      return result;
    }
  };

  /** The leaves only, depth first. */
  public static final TreeTraversal LEAVES_DFS = new TreeTraversal("LEAVES_DFS") {
    @Override
    public <T> @NotNull List<T> traverse(@NotNull T root, @NotNull Function<? super T, ? extends Iterable<? extends T>> children) {
      List<T> result = new ArrayList<>();
      for (T node : PRE_ORDER_DFS.traverse(root, children)) {
        if (!children.fun(node).iterator().hasNext()) result.add(node);
      }
      return result;
    }
  };
}
