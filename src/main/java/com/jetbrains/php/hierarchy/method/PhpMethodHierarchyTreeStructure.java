/*
 * Builds the tree for a PHP method hierarchy view. The constructor assembles a chain of
 * descriptors from the topmost ancestor that declares the method down to the method's own class,
 * which is the base node. buildChildren then expands direct subclasses on demand, optionally
 * hiding ones that neither implement the method nor lead to one that does. The method is reached
 * only through a smart pointer, via getBaseMethod.
 */
package com.jetbrains.php.hierarchy.method;

import com.intellij.ide.hierarchy.HierarchyBrowserManager;
import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.hierarchy.PhpHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMethodHierarchyTreeStructure extends HierarchyTreeStructure {
  private final SmartPsiElementPointer myMethod;

  public PhpMethodHierarchyTreeStructure(final Project project, final Method method) {
    // The root is null here because the descriptors built next take this structure as an argument,
    // so they can only be made once construction has started.
    super(project, null);
    myBaseDescriptor = buildHierarchyElement(project, method);
    ((PhpMethodHierarchyNodeDescriptor)myBaseDescriptor).setTreeStructure(this);
    myMethod = SmartPointerManager.getInstance(myProject).createSmartPsiElementPointer(method);
    setBaseElement(myBaseDescriptor);
  }

  /**
   * Returns the bottom of the chain. Example: m is in C, C extends B extends A, and only B
   * declares m. The super list is [B, A], the trimming loop drops A, and the result is C as the
   * base node under B.
   */
  private HierarchyNodeDescriptor buildHierarchyElement(final Project project, final Method method) {
    final PhpClass baseClass = findSuitableBaseClass(method);
    HierarchyNodeDescriptor descriptor = null;
    ArrayList<PhpClass> superClasses = getDirectSuperClasses(baseClass);
    final PhpClass methodClass = method.getContainingClass();

    // When an interface was chosen as the base, the list holds that interface's ancestors, so the
    // interface itself goes first as the nearest one.
    if (baseClass != null && !baseClass.equals(methodClass)) {
      superClasses.add(0, baseClass);
    }

    // skip superclasses in which there are no base methods
    for (int i = superClasses.size() - 1; i >= 0; i--) {
      // Trimming starts at the topmost ancestor and stops at the first one that declares the
      // method itself. Classes below it that lack the method stay in the chain.
      PhpClass psiClass = superClasses.get(i);
      if (PhpHierarchyUtils.findBaseMethodInClass(method, psiClass, false) != null) {
        break;
      }
      superClasses.remove(i);
    }

    // Each node gets the next class toward the method's class as its only cached child.
    for (int i = superClasses.size() - 1; i >= 0; i--) {
      PhpClass superClass = superClasses.get(i);
      final HierarchyNodeDescriptor newDescriptor =
        new PhpMethodHierarchyNodeDescriptor(project, descriptor, superClass, false, this);
      if (descriptor != null) {
        descriptor.setCachedChildren(new HierarchyNodeDescriptor[] {newDescriptor});
      }
      descriptor = newDescriptor;
    }

    // The method's class is always the last node and the only one flagged as base. With an empty
    // chain it is the root.
    final HierarchyNodeDescriptor newDescriptor =
      new PhpMethodHierarchyNodeDescriptor(project, descriptor, methodClass, true, this);
    if (descriptor != null) {
      descriptor.setCachedChildren(new HierarchyNodeDescriptor[] {newDescriptor});
    }
    return newDescriptor;
  }

  /**
   * Walks one line of ancestors, nearest first, preferring the first non-interface super and
   * otherwise the first non-null one. It stops when none is left or a class repeats, so a cyclic
   * hierarchy ends. An invalid start class gives an empty list.
   */
  private static ArrayList<PhpClass> getDirectSuperClasses(PhpClass aClass) {
    if (!aClass.isValid()) {
      return new ArrayList<>();
    }
    final ArrayList<PhpClass> superClasses = new ArrayList<>();
    while (aClass != null) {
      final PhpClass[] superTypes = aClass.getSupers();
      PhpClass superType = null;
      for (PhpClass type : superTypes) {
        if (type != null && !type.isInterface()) {
          superType = type;
          break;
        }
      }
      if (superType == null) {
        for (PhpClass type : superTypes) {
          if (type != null) {
            superType = type;
            break;
          }
        }
      }
      if (superType == null || superClasses.contains(superType)) {
        break;
      }
      superClasses.add(superType);
      aClass = superType;
    }

    return superClasses;
  }

  @Nullable
  private static PhpClass findSuitableBaseClass(final Method method) {
    final PhpClass methodClass = method.getContainingClass();
    if (methodClass != null) {
      final Collection<PhpClass> superClasses = methodClass.getSuperClasses();
      if (superClasses.isEmpty() || ContainerUtil.exists(superClasses, superClass -> PhpHierarchyUtils.findBaseMethodInClass(method, superClass, true) == null)) {
        for (PhpClass anInterface : methodClass.getImplementedInterfaces()) {
          if (PhpHierarchyUtils.findBaseMethodInClass(method, anInterface, true) != null) {
            return anInterface;
          }
        }
      }
    }
    return methodClass;
  }

  @Nullable
  public final Method getBaseMethod() {
    final PsiElement element = myMethod.getElement();
    return element instanceof Method ? (Method) element : null;
  }

  @NotNull
  protected final Object[] buildChildren(@NotNull final HierarchyNodeDescriptor descriptor) {
    final PhpClass psiClass = ((PhpMethodHierarchyNodeDescriptor) descriptor).getPhpClass();
    final Collection<PhpClass> subclasses = PhpClassHierarchyUtils.getDirectSubclasses(psiClass);
    final ArrayList<HierarchyNodeDescriptor> descriptors = new ArrayList<>(subclasses.size());
    for (PhpClass aClass : subclasses) {
      if (HierarchyBrowserManager.getInstance(myProject).getState().HIDE_CLASSES_WHERE_METHOD_NOT_IMPLEMENTED) {
        if (shouldHideClass(aClass)) continue;
      }
      final PhpMethodHierarchyNodeDescriptor d =
        new PhpMethodHierarchyNodeDescriptor(myProject, descriptor, aClass, false, this);
      descriptors.add(d);
    }
    return descriptors.toArray(new HierarchyNodeDescriptor[0]);
  }

  /**
   * Apart from the two early exits, a class is hidden only when all its direct subclasses are
   * hidden, so a class with no subclasses that reaches the loop is hidden. Example: abstract A
   * inherits an abstract m and has subclass B declaring m. B is shown, so A is shown too.
   */
  private boolean shouldHideClass(final PhpClass psiClass) {
    final Method method = getMethod(psiClass, false);
    if (method != null) return false; // exists, don't hide
    if (!hasBaseClassMethod(psiClass)) {
      if (!psiClass.isAbstract()) return false; // anyway it doesn't have method, so we can show it
    }
    for (PhpClass subclass : PhpClassHierarchyUtils.getDirectSubclasses(psiClass)) {
      if (!shouldHideClass(subclass)) {
        return false;
      }
    }
    return true; // we hide a class when: it doesn't have method overridden & all its subclasses are hidden
  }

  /**
   * True only when the lookup through bases finds a method that is not abstract.
   */
  private boolean hasBaseClassMethod(final PhpClass psiClass) {
    final Method baseClassMethod = getMethod(psiClass, true);
    return baseClassMethod != null && !baseClassMethod.isAbstract();
  }

  @Nullable
  private Method getMethod(final PhpClass aClass, final boolean checkBases) {
    return PhpHierarchyUtils.findBaseMethodInClass(getBaseMethod(), aClass, checkBases);
  }

  /**
   * Searches depth-first over all supers, interfaces included. pathSet gathers every class already
   * expanded and is never pruned, so each class is searched once and a cycle ends in false. The
   * set is created on the first descent.
   */
  private static boolean checkClassHasParentOfAnotherOne(PhpClass aClass, final PhpClass parent, @Nullable Set<PhpClass> pathSet) {
    if (pathSet != null && pathSet.contains(aClass)) {
      return false;
    }
    final PhpClass[] superClasses = aClass.getSupers();
    for (final PhpClass superClazz : superClasses) {
      if (superClazz != null) {
        if (superClazz.isEquivalentTo(parent)) {
          return true;
        }

        if (pathSet == null) {
          pathSet = new HashSet<>();
        }
        pathSet.add(aClass);
        if (checkClassHasParentOfAnotherOne(superClazz, parent, pathSet)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * This is true when aClass is an ancestor of the base method's class. It is false
   * when the pointer is stale or the method has no class.
   */
  boolean isSuperClassForBaseClass(final PhpClass aClass) {
    Method baseMethod = getBaseMethod();
    if (baseMethod == null) {
      return false;
    }
    PhpClass baseClass = baseMethod.getContainingClass();
    if (baseClass == null) {
      return false;
    }
    return checkClassHasParentOfAnotherOne(baseClass, aClass, null);
  }
}
