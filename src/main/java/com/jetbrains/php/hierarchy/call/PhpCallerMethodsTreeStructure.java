/*
 * Builds the caller side of a PHP call hierarchy, where each node's children are the elements that
 * call the node's function or a same-named method in its superclasses. buildChildren picks a
 * search scope from the scope name given at construction. It runs a reference search for every
 * method that getOverriddenMethods returns and drops declaration hits, parent:: hits into
 * superclasses and non-class references inside new expressions. It then groups the remaining
 * references by their enclosing element, so each caller becomes one node that holds a usage count
 * and its references.
 */
package com.jetbrains.php.hierarchy.call;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.psi.search.scope.packageSet.NamedScopesHolder;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.hierarchy.PhpHierarchyUtils;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpCallerMethodsTreeStructure extends HierarchyTreeStructure {
  /**
   * Scope name chosen in the view; "This Class", "Production" and "Test" are matched literally,
   * and any other value is looked up as a named scope.
   */
  private final String myScopeType;

  public PhpCallerMethodsTreeStructure(Project project, Function method, String scopeType) {
    super(project, new PhpCallHierarchyNodeDescriptor(project, null, method, true, false));
    myScopeType = scopeType;
  }

  @Override
  protected Object @NotNull [] buildChildren(@NotNull final HierarchyNodeDescriptor descriptor) {
    PhpPsiElement enclosingElement = ((PhpCallHierarchyNodeDescriptor)descriptor).getEnclosingElement();


    // Only functions and methods have callers to search for; any other enclosing element becomes a
    // leaf with no children.
    if (!(enclosingElement instanceof Function)) return ArrayUtilRt.EMPTY_OBJECT_ARRAY;
    final Function function = (Function)enclosingElement;

    SearchScope searchScope;
    if ("This Class".equals(myScopeType)) {
      // "This Class" limits the search to the class of the root method, not of the node being
      // expanded, so every level keeps the same class limit.
      Function baseMethod = (Function)((PhpCallHierarchyNodeDescriptor)getBaseDescriptor()).getTargetElement();
      searchScope = GlobalSearchScope.allScope(myProject);
      if (baseMethod instanceof Method) {
        PhpClass aClass = ((Method)baseMethod).getContainingClass();
        // A method with no containing class gets an empty scope and so no callers, while a plain
        // function keeps the all-scope set above.
        searchScope = aClass == null ? GlobalSearchScope.EMPTY_SCOPE : new LocalSearchScope(aClass);
      }
    }
    else if ("Production".equals(myScopeType)) {
      searchScope = GlobalSearchScopesCore.projectProductionScope(myProject);
    }
    else if ("Test".equals(myScopeType)) {
      searchScope = GlobalSearchScopesCore.projectTestScope(myProject);
    }
    else {
      NamedScope predefinedScope = NamedScopesHolder.getScope(myProject, myScopeType);
      // An unknown scope name falls back to all scope instead of failing.
      searchScope = predefinedScope != null ? GlobalSearchScopesCore.filterScope(myProject, predefinedScope) : GlobalSearchScope.allScope(myProject);
    }

    // Keyed by caller, so three calls inside one function give a single child: the first call
    // creates the node, the next two each raise its usage count, and all three references are
    // added to it.
    final Map<PhpPsiElement, PhpCallHierarchyNodeDescriptor> methodToDescriptorMap = new HashMap<>();
    // Searching the superclass methods as well finds calls written against a parent type.
    for (Function method : getOverriddenMethods(function)) {
      // Every branch of the processor returns true, so a skipped reference never stops the search.
      ReferencesSearch.search(method, searchScope, true).forEach((Processor<PsiReference>)reference -> {
        if (reference.getElement().getParent() instanceof Function) {
          return true; // skip references whose element is a function declaration
        }
        if (function instanceof Method && reference instanceof MethodReference) {
          PhpExpression classReference = ((MethodReference)reference).getClassReference();
          if (classReference == null) return true;
          ClassReference ref = null;
          // The qualifier is either a class reference itself or a reference that resolves to one;
          // anything else leaves ref null and skips the parent:: check.
          if (classReference instanceof ClassReference) ref = (ClassReference)classReference;
          else if (classReference instanceof PhpReference) {
            PsiElement resolve = ((PhpReference)classReference).resolve();
            if (resolve instanceof ClassReference) ref = (ClassReference)resolve;
          }

          if (ref != null && "parent".equals(ref.getText())) {
            PsiElement resolve = ref.resolve();
            if (resolve instanceof PhpClass) {
              PhpClass phpClass = (PhpClass)resolve;
              // skip parent:: calls resolved to a superclass of the method's class
              PhpClass containingClass = ((Method)function).getContainingClass();
              if (containingClass != null && PhpClassHierarchyUtils.isSuperClass(phpClass, containingClass, false)) {
                return true;
              }
            }
          }
        }

        if (!(reference instanceof PsiElement)) return true;
        PsiElement parent = ((PsiElement)reference).getParent();
        // Under a new expression only the reference that is its class-reference child counts; any
        // other reference directly under it is skipped.
        if (parent instanceof NewExpression &&
            PhpPsiUtil.getChildOfType(parent, PhpElementTypes.CLASS_REFERENCE) != reference) {
          return true;
        }

        final PsiElement element = reference.getElement();
        final PhpPsiElement key = PhpCallHierarchyNodeDescriptor.getEnclosingElement(element);
        // References with no enclosing element have no caller node and are dropped.
        if (key == null) return true;
        PhpCallHierarchyNodeDescriptor d = methodToDescriptorMap.get(key);
        if (d == null) {
          d = new PhpCallHierarchyNodeDescriptor(myProject, descriptor, element, false, true);
          methodToDescriptorMap.put(key, d);
        }
        else {
          d.incrementUsageCount();
        }
        d.addReference(reference);
        return true;
      });
    }
    // One child per distinct caller, in hash-map order.
    return ArrayUtil.toObjectArray(methodToDescriptorMap.values());
  }


  /**
   * Returns the function itself, followed by every own method of the classes that
   * findSuperClassesForMethod returns whose name matches under equalsMethodNames; a plain
   * function, or a method without a class, gives a one-element list.
   */
  private static Collection<Function> getOverriddenMethods(final Function function) {
    final Collection<Function> result = new SmartList<>(function);

    if (function instanceof Method) {
      Method method = (Method)function;
      PhpClass phpClass = method.getContainingClass();
      String methodName = method.getName();
      if (phpClass != null) {
        List<PhpClass> superClasses = PhpHierarchyUtils.findSuperClassesForMethod(phpClass, method);
        for (PhpClass clazz : superClasses) {
          for (Method clazzMethod : clazz.getOwnMethods()) {
            if (PhpLangUtil.equalsMethodNames(methodName, clazzMethod.getName())) {
              result.add(clazzMethod);
            }
          }
        }
      }
    }

    return result;
  }

  @Override
  public boolean isAlwaysShowPlus() {
    // Children are found only by a reference search on expansion, so the expand marker is shown
    // before it is known whether any exist.
    return true;
  }
}
