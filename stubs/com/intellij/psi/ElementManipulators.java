// Stand-in for the IDE platform's ElementManipulators: finds the manipulator registered for an element's class and lets it change the element's content.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class ElementManipulators {
  private static final Map<Class<?>, ElementManipulator<?>> ourManipulators = new HashMap<>();

  public static final com.intellij.openapi.extensions.ExtensionPointName<com.intellij.openapi.util.ClassExtensionPoint<ElementManipulator<?>>> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.lang.elementManipulator");

  private ElementManipulators() {
  }

  /** Registers the manipulator of a class of elements (and its subclasses). */
  public static synchronized void register(@NotNull Class<?> elementClass, @NotNull ElementManipulator<?> manipulator) {
    ourManipulators.put(elementClass, manipulator);
  }

  @SuppressWarnings("unchecked")
  public static synchronized <T extends PsiElement> @Nullable ElementManipulator<T> getManipulator(@NotNull T element) {
    // Unlike the platform's lookup, only superclasses are walked, so an interface key is never
    // found.
    for (Class<?> c = element.getClass(); c != null; c = c.getSuperclass()) {
      ElementManipulator<?> manipulator = ourManipulators.get(c);
      if (manipulator != null) return (ElementManipulator<T>)manipulator;
    }
    // the manipulators registered in the descriptors (EP lang.elementManipulator), the nearest class first
    ElementManipulator<?> found = null;
    Class<?> foundFor = null;
    if (com.intellij.openapi.application.ApplicationManager.getApplication() == null) return null;
    for (com.intellij.openapi.util.ClassExtensionPoint<?> point : EP_NAME.getExtensionList()) {
      Class<?> forClass = point.getForClass();
      if (forClass != null && forClass.isInstance(element) && (foundFor == null || foundFor.isAssignableFrom(forClass))) {
        found = (ElementManipulator<?>)point.getInstance();
        foundFor = forClass;
      }
    }
    return (ElementManipulator<T>)found;
  }

  public static <T extends PsiElement> @NotNull T handleContentChange(@NotNull T element, String text) {
    ElementManipulator<T> manipulator = getManipulator(element);
    if (manipulator == null) throw new IncorrectOperationException("no manipulator for " + element);
    T result = manipulator.handleContentChange(element, text);
    return result == null ? element : result;
  }

  /** Replaces the text of the given range inside the element. */
  public static <T extends PsiElement> @NotNull T handleContentChange(@NotNull T element, @NotNull TextRange range, String text) {
    ElementManipulator<T> manipulator = getManipulator(element);
    if (manipulator == null) throw new IncorrectOperationException("no manipulator for " + element);
    T result = manipulator.handleContentChange(element, range, text);
    return result == null ? element : result;
  }

  /** The offset of the element's value (the text inside quotes and the like) in the element. */
  public static int getOffsetInElement(@NotNull PsiElement element) {
    return getValueTextRange(element).getStartOffset();
  }

  public static @NotNull TextRange getValueTextRange(@NotNull PsiElement element) {
    ElementManipulator<PsiElement> manipulator = getManipulator(element);
    return manipulator == null ? TextRange.from(0, element.getTextLength()) : manipulator.getRangeInElement(element);
  }
}
