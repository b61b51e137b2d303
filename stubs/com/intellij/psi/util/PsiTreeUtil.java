// Stand-in for the IDE platform's PsiTreeUtil: finding parents, children and siblings of a given class in the PSI tree.
package com.intellij.psi.util;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.StubElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public final class PsiTreeUtil {
  private PsiTreeUtil() { }

  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  @SafeVarargs
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict,
                                                                 Class<? extends PsiElement> @NotNull ... stopAt) {
    if (element == null) return null;
    PsiElement current = strict ? element.getParent() : element;
    while (current != null) {
      if (aClass.isInstance(current)) return aClass.cast(current);
      for (Class<? extends PsiElement> stop : stopAt) {
        if (stop.isInstance(current)) return null;
      }
      if (current instanceof PsiFile) return null;
      current = current.getParent();
    }
    return null;
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, Class<? extends T> @NotNull ... classes) {
    if (element == null) return null;
    for (PsiElement current = element.getParent(); current != null; current = current.getParent()) {
      for (Class<? extends T> aClass : classes) {
        if (aClass.isInstance(current)) return (T)current;
      }
      if (current instanceof PsiFile) return null;
    }
    return null;
  }

  public static <T extends PsiElement> @Nullable T getTopmostParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    T result = null;
    for (T parent = getParentOfType(element, aClass); parent != null; parent = getParentOfType(parent, aClass)) result = parent;
    return result;
  }

  public static <T extends PsiElement> @Nullable T getChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  public static <T extends PsiElement> T @Nullable [] getChildrenOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    List<T> result = getChildrenOfTypeAsList(element, aClass);
    if (result.isEmpty()) return null;
    @SuppressWarnings("unchecked") T[] array = (T[])Array.newInstance(aClass, result.size());
    return result.toArray(array);
  }

  public static <T extends PsiElement> @NotNull List<T> getChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  public static <T extends PsiElement> @Nullable T findChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return findChildOfType(element, aClass, true);
  }

  /** The first descendant of the class, depth first; with strict the element itself is not considered. */
  public static <T extends PsiElement> @Nullable T findChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict) {
    if (element == null) return null;
    if (!strict && aClass.isInstance(element)) return aClass.cast(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      T found = findChildOfType(child, aClass, false);
      if (found != null) return found;
    }
    return null;
  }

  public static <T extends PsiElement> @NotNull Collection<T> findChildrenOfType(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    return findChildrenOfAnyType(element, aClass);
  }

  @SafeVarargs
  public static <T extends PsiElement> @NotNull Collection<T> findChildrenOfAnyType(@Nullable PsiElement element,
                                                                                 Class<? extends T> @NotNull ... classes) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collect(child, classes, result);
    return result;
  }

  /** As findChildrenOfAnyType(element, classes); when not strict the element itself is tested too. */
  @SafeVarargs
  public static <T extends PsiElement> @NotNull Collection<T> findChildrenOfAnyType(@Nullable PsiElement element, boolean strict,
                                                                                 Class<? extends T> @NotNull ... classes) {
    if (element == null) return new ArrayList<>();
    if (strict) return findChildrenOfAnyType(element, classes);
    List<T> result = new ArrayList<>();
    collect(element, classes, result);
    return result;
  }

  @SuppressWarnings("unchecked")
  private static <T extends PsiElement> void collect(PsiElement element, Class<? extends T>[] classes, List<T> result) {
    for (Class<? extends T> aClass : classes) {
      if (aClass.isInstance(element)) {
        result.add((T)element);
        break;
      }
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collect(child, classes, result);
  }

  public static boolean isAncestor(@Nullable PsiElement ancestor, @NotNull PsiElement element, boolean strict) {
    if (ancestor == null) return false;
    for (PsiElement current = strict ? element.getParent() : element; current != null; current = current.getParent()) {
      if (current.equals(ancestor)) return true;
      if (current instanceof PsiFile) break;
    }
    return false;
  }

  public static <T extends PsiElement> @Nullable T getNextSiblingOfType(@Nullable PsiElement sibling, @NotNull Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement next = sibling.getNextSibling(); next != null; next = next.getNextSibling()) {
      if (aClass.isInstance(next)) return aClass.cast(next);
    }
    return null;
  }

  public static <T extends PsiElement> @Nullable T getPrevSiblingOfType(@Nullable PsiElement sibling, @NotNull Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement prev = sibling.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      if (aClass.isInstance(prev)) return aClass.cast(prev);
    }
    return null;
  }

  /** The deepest first descendant. */
  public static @NotNull PsiElement firstChild(@NotNull PsiElement element) {
    PsiElement current = element;
    while (current.getFirstChild() != null) current = current.getFirstChild();
    return current;
  }

  public static @NotNull PsiElement lastChild(@NotNull PsiElement element) {
    PsiElement current = element;
    while (current.getLastChild() != null) current = current.getLastChild();
    return current;
  }

  /** Like processElements, for the elements of the class only. */
  public static <T extends PsiElement> boolean processElements(@Nullable PsiElement element, @NotNull Class<T> elementClass,
                                                               @NotNull com.intellij.psi.search.PsiElementProcessor<? super T> processor) {
    return processElements(element, e -> !elementClass.isInstance(e) || processor.execute(elementClass.cast(e)));
  }

  /** Visits the element and its descendants depth first while the processor returns true; returns false when it stopped. */
  public static boolean processElements(@Nullable PsiElement element, @NotNull Predicate<? super PsiElement> processor) {
    if (element == null) return true;
    if (!processor.test(element)) return false;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!processElements(child, processor)) return false;
    }
    return true;
  }

  /** The leaf at the offset, then its parents, until one of the class; null when the class is not found or starts elsewhere with strictStart. */
  public static <T extends PsiElement> @Nullable T findElementOfClassAtOffset(@NotNull PsiFile file, int offset, @NotNull Class<T> aClass, boolean strictStart) {
    PsiElement leaf = file.findElementAt(offset);
    T result = getParentOfType(leaf, aClass, false);
    if (result != null && strictStart && result.getTextRange().getStartOffset() != offset) return null;
    return result;
  }

  public static @Nullable PsiElement getStubOrPsiParent(@Nullable PsiElement element) {
    if (element instanceof StubBasedPsiElementBase<?> base) {
      StubElement<?> stub = base.getStub();
      if (stub != null && stub.getParentStub() != null) return stub.getParentStub().getPsi();
    }
    return element == null ? null : element.getParent();
  }

  public static <T extends PsiElement> @Nullable T getStubOrPsiParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    for (PsiElement parent = getStubOrPsiParent(element); parent != null && !(parent instanceof PsiFile); parent = getStubOrPsiParent(parent)) {
      if (aClass.isInstance(parent)) return aClass.cast(parent);
    }
    return null;
  }

  public static <T extends PsiElement> @Nullable T getStubChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    List<T> children = getStubChildrenOfTypeAsList(element, aClass);
    return children.isEmpty() ? null : children.get(0);
  }

  public static <T extends PsiElement> @NotNull List<T> getStubChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    if (element instanceof StubBasedPsiElementBase<?> base && base.getStub() != null) {
      for (Object child : base.getStub().getChildrenStubs()) {
        PsiElement psi = ((StubElement<?>)child).getPsi();
        if (aClass.isInstance(psi)) result.add(aClass.cast(psi));
      }
      return result;
    }
    return getChildrenOfTypeAsList(element, aClass);
  }

  public static @Nullable PsiElement skipWhitespacesBackward(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement e = element.getPrevSibling();
    while (e instanceof com.intellij.psi.PsiWhiteSpace) e = e.getPrevSibling();
    return e;
  }

  public static @Nullable PsiElement skipWhitespacesForward(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement e = element.getNextSibling();
    while (e instanceof com.intellij.psi.PsiWhiteSpace) e = e.getNextSibling();
    return e;
  }

  public static @Nullable PsiElement skipWhitespacesAndCommentsBackward(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement e = element.getPrevSibling();
    while (e instanceof com.intellij.psi.PsiWhiteSpace || e instanceof com.intellij.psi.PsiComment) e = e.getPrevSibling();
    return e;
  }

  public static @Nullable PsiElement skipWhitespacesAndCommentsForward(@Nullable PsiElement element) {
    if (element == null) return null;
    PsiElement e = element.getNextSibling();
    while (e instanceof com.intellij.psi.PsiWhiteSpace || e instanceof com.intellij.psi.PsiComment) e = e.getNextSibling();
    return e;
  }

  public static @NotNull PsiElement getDeepestFirst(@NotNull PsiElement element) {
    PsiElement e = element;
    while (e.getFirstChild() != null) e = e.getFirstChild();
    return e;
  }

  public static @NotNull PsiElement getDeepestLast(@NotNull PsiElement element) {
    PsiElement e = element;
    while (e.getLastChild() != null) e = e.getLastChild();
    return e;
  }

  /** The first leaf after the element in the file. */
  public static @Nullable PsiElement nextLeaf(@NotNull PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      PsiElement next = e.getNextSibling();
      if (next != null) return getDeepestFirst(next);
    }
    return null;
  }

  /** The last leaf before the element in the file. */
  public static @Nullable PsiElement prevLeaf(@NotNull PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      PsiElement prev = e.getPrevSibling();
      if (prev != null) return getDeepestLast(prev);
    }
    return null;
  }

  public static @Nullable PsiElement nextVisibleLeaf(@NotNull PsiElement element) {
    PsiElement next = nextLeaf(element);
    while (next != null && (next instanceof com.intellij.psi.PsiWhiteSpace || next.getTextLength() == 0)) next = nextLeaf(next);
    return next;
  }

  public static @Nullable PsiElement prevVisibleLeaf(@NotNull PsiElement element) {
    PsiElement prev = prevLeaf(element);
    while (prev != null && (prev instanceof com.intellij.psi.PsiWhiteSpace || prev.getTextLength() == 0)) prev = prevLeaf(prev);
    return prev;
  }

  public static boolean hasErrorElements(@Nullable PsiElement element) {
    if (element == null) return false;
    if (element instanceof com.intellij.psi.PsiErrorElement) return true;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (hasErrorElements(child)) return true;
    }
    return false;
  }

  /** The siblings from start to end, both included. */
  public static @NotNull List<PsiElement> getElementsOfRange(@NotNull PsiElement start, @NotNull PsiElement end) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement e = start; e != null; e = e.getNextSibling()) {
      result.add(e);
      if (e == end) break;
    }
    return result;
  }

  public static @Nullable PsiElement findFirstParent(@Nullable PsiElement element, com.intellij.openapi.util.Condition<? super PsiElement> condition) {
    return findFirstParent(element, false, condition);
  }

  public static @Nullable PsiElement findFirstParent(@Nullable PsiElement element, boolean strict, com.intellij.openapi.util.Condition<? super PsiElement> condition) {
    PsiElement e = strict && element != null ? element.getParent() : element;
    while (e != null) {
      if (condition.value(e)) return e;
      if (e instanceof PsiFile) return null;
      e = e.getParent();
    }
    return null;
  }

  /** The smallest element of the class that covers the range exactly from its start. */
  public static <T extends PsiElement> @Nullable T findElementOfClassAtRange(@NotNull PsiFile file, int startOffset, int endOffset, @NotNull Class<T> aClass) {
    PsiElement leaf = file.findElementAt(startOffset);
    T result = null;
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      com.intellij.openapi.util.TextRange range = e.getTextRange();
      if (range.getStartOffset() != startOffset || range.getEndOffset() > endOffset) {
        if (range.getStartOffset() < startOffset || range.getEndOffset() > endOffset) break;
      }
      if (aClass.isInstance(e) && range.getEndOffset() <= endOffset) result = aClass.cast(e);
    }
    return result;
  }

  public static @Nullable PsiElement findCommonParent(@NotNull PsiElement element1, @NotNull PsiElement element2) {
    java.util.Set<PsiElement> parents = new java.util.HashSet<>();
    for (PsiElement e = element1; e != null; e = e instanceof PsiFile ? null : e.getParent()) parents.add(e);
    for (PsiElement e = element2; e != null; e = e instanceof PsiFile ? null : e.getParent()) {
      if (parents.contains(e)) return e;
    }
    return null;
  }

  public static @Nullable PsiElement findCommonParent(PsiElement @NotNull ... elements) {
    if (elements.length == 0) return null;
    PsiElement common = elements[0];
    for (int i = 1; i < elements.length && common != null; i++) common = findCommonParent(common, elements[i]);
    return common;
  }

  @SafeVarargs
  public static <T extends PsiElement> @Nullable T getNonStrictParentOfType(@Nullable PsiElement element, Class<? extends T> @NotNull ... classes) {
    for (PsiElement e = element; e != null; e = e instanceof PsiFile ? null : e.getParent()) {
      for (Class<? extends T> aClass : classes) {
        if (aClass.isInstance(e)) return aClass.cast(e);
      }
    }
    return null;
  }

  @SafeVarargs
  public static <T extends PsiElement> @Nullable T findChildOfAnyType(@Nullable PsiElement element, Class<? extends T> @NotNull ... classes) {
    Collection<T> found = findChildrenOfAnyType(element, classes);
    return found.isEmpty() ? null : found.iterator().next();
  }

  /** The element and every element under it that is of the class, in document order. */
  public static <T extends PsiElement> @NotNull Collection<T> collectElementsOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    element.accept(new com.intellij.psi.PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement e) {
        if (aClass.isInstance(e)) result.add(aClass.cast(e));
        super.visitElement(e);
      }
    });
    return result;
  }

  @SafeVarargs
  public static <T extends PsiElement> @Nullable T findChildOfAnyType(@Nullable PsiElement element, boolean strict, Class<? extends T> @NotNull ... classes) {
    Collection<T> found = findChildrenOfAnyType(element, strict, classes);
    return found.isEmpty() ? null : found.iterator().next();
  }

  /** The element and every element under it that the filter accepts, in document order. */
  public static PsiElement @NotNull [] collectElements(@Nullable PsiElement element, @NotNull PsiElementFilter filter) {
    List<PsiElement> result = new ArrayList<>();
    if (element == null) return PsiElement.EMPTY_ARRAY;
    element.accept(new com.intellij.psi.PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement e) {
        if (filter.isAccepted(e)) result.add(e);
        super.visitElement(e);
      }
    });
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }
}
