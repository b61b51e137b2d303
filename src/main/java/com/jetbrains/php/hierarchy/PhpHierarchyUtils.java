/*
 * Helpers shared by the PHP hierarchy views: picking the node sort order from the hierarchy
 * browser settings, finding the PHP function under the caret or in the action's data context,
 * walking supertypes to find the methods a given method overrides, and showing an element's file
 * path. getFunction supplies call-hierarchy targets, while findBaseMethodInClass and
 * findMethodInSuperClasses are the building blocks of findSuperClassesForMethod. Apart from one
 * static comparator the helpers keep no state.
 */
package com.jetbrains.php.hierarchy;

import com.intellij.ide.hierarchy.HierarchyBrowserManager;
import com.intellij.ide.util.treeView.AlphaComparator;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHierarchyUtils {
  /**
   * Orders nodes by the index each descriptor reports; this is the order used when alphabetical
   * sorting is off.
   */
  private static final Comparator<NodeDescriptor<?>> NODE_DESCRIPTOR_COMPARATOR = Comparator.comparingInt(NodeDescriptor::getIndex);

  public static Comparator<NodeDescriptor<?>> getComparator(Project project){
    // The setting is read on every call, so switching the browser's sort toggle takes effect the
    // next time a comparator is requested.
    if (HierarchyBrowserManager.getInstance(project).getState().SORT_ALPHABETICALLY) {
      return AlphaComparator.INSTANCE;
    }
    return NODE_DESCRIPTOR_COMPARATOR;
  }

  /**
   * Looks up a method with baseMethod's case-sensitive name that is declared in aClass itself, and
   * only if there is none and checkBases is set, searches the supertypes. Static methods, private
   * methods and methods outside a class give null because they cannot override or be overridden.
   */
  @Nullable
  public static Method findBaseMethodInClass(Method baseMethod, PhpClass aClass, boolean checkBases) {
    if (baseMethod == null) return null;

    if (!canBeOverriddenOrOverriding(baseMethod)) {
      return null;
    }

    Method method = aClass.findOwnMethodByName(baseMethod.getNameCS());
    // Any result whose containing class is not aClass is dropped, so inherited matches never count
    // as aClass's own declaration.
    if (method != null && method.getContainingClass() != aClass) {
      method = null;
    }

    if (method == null && checkBases) {
      return findMethodInSuperClasses(aClass, baseMethod);
    }

    return method;
  }

  public static boolean canBeOverriddenOrOverriding(Method method) {
    PhpClass containingClass = method.getContainingClass();
    return containingClass != null &&
           !method.isStatic() &&
           method.getAccess() != PhpModifier.Access.PRIVATE;
  }

  @Nullable
  public static Method findMethodInSuperClasses(PhpClass aClass, Method lookInSupers) {
    PhpClass[] superClasses = aClass.getSupers();
    if (superClasses.length == 0) {
      return null;
    }

    for (PhpClass phpClass : superClasses) {
      if (phpClass == null) {
        continue;
      }
      Method method = phpClass.findMethodByName(lookInSupers.getNameCS());
      if (method != null) {
        return method;
      }
    }

    for (PhpClass phpClass : superClasses) {
      if (phpClass == null) {
        continue;
      }
      Method method = findMethodInSuperClasses(phpClass, lookInSupers);
      if (method != null) {
        return method;
      }
    }

    return null;
  }

  @Nullable
  private static Function getPhpFunction(PsiElement element) {
    // A non-strict parent lookup includes the element itself and stops at the nearest enclosing
    // Function or FunctionReference.
    PhpPsiElement phpElement = element == null ? null : PsiTreeUtil.getNonStrictParentOfType(element, FunctionReference.class, Function.class);
    Function method = null;
    if (phpElement instanceof Function) {
      method = (Function) phpElement;
    }
    else if (phpElement instanceof FunctionReference) {
      // A call site is resolved to its declaration; if it is unresolved or resolves to something
      // other than a Function, the result is null.
      PsiElement resolveResult = ((PsiReference) phpElement).resolve();
      if (resolveResult instanceof Function) {
        method = (Function) resolveResult;
      }
    }
    return method;
  }

  /**
   * Tries the PSI element from the data context first, then the element at the caret in the
   * editor's PHP file; without a project the result is always null.
   */
  @Nullable
  public static Function getFunction(DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null) return null;
    PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);

    Function method = getPhpFunction(element);
    if (method != null) {
      return method;
    }

    Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    if (editor == null) return null;

    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());

    // For a non-PHP file the element stays as the data-context value, so the final lookup repeats
    // the first one.
    if (file instanceof PhpFile) {
      int offset = editor.getCaretModel().getOffset();
      element = file.findElementAt(offset);
    }

    return getPhpFunction(element);
  }

  /**
   * Builds the chain of ancestors that declare the method themselves. At each level it takes the
   * first direct super whose own declaration qualifies (checkBases false), adds it, and continues
   * from that super. For C extends B extends A, with the method declared in C and A but not in B,
   * the chain stops at B and the list is empty.
   */
  public static List<PhpClass> findSuperClassesForMethod(@Nullable PhpClass phpClass, @Nullable Method method) {
    if (phpClass == null || method == null || !phpClass.isValid()) {
      return Collections.emptyList();
    }
    List<PhpClass> result = new SmartList<>();
    PhpClass superClass = phpClass;
    do {
      PhpClass[] supers = superClass.getSupers();
      superClass = null;
      for (PhpClass clazz : supers) {
        if (findBaseMethodInClass(method, clazz, false) != null) {
          superClass = clazz;
          break;
        }
      }

    } while (superClass != null && result.add(superClass));

    return result;
  }

  /**
   * Returns the path relative to the file's content root using the platform separator, or the
   * presentable URL for files outside any content root. It returns an empty string when the
   * element has no containing file or that file has no virtual file.
   */
  @NotNull
  @NlsSafe
  public static String getFileNameContainingElement(@NotNull PsiElement element) {
    ProjectFileIndex index = ProjectRootManager.getInstance(element.getProject()).getFileIndex();
    PsiFile containingFile = element.getContainingFile();
    if (containingFile == null) {
      return "";
    }
    VirtualFile elementFile = containingFile.getVirtualFile();
    if (elementFile == null) return "";
    VirtualFile sourceRoot = index.getContentRootForFile(elementFile);
    if (sourceRoot != null) {
      return StringUtil.notNullize(VfsUtilCore.getRelativePath(elementFile, sourceRoot, File.separatorChar));
    }
    return elementFile.getPresentableUrl();
  }
}
