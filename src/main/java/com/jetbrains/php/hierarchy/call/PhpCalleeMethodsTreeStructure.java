/*
 * Builds the callee tree. A node's children are the functions and methods resolved from every call
 * inside that node's function, with one child per distinct target and a usage count for repeated
 * calls. When the root is a class method, callees are filtered by the chosen scope relative to
 * that class; a plain-function root is not filtered.
 */
package com.jetbrains.php.hierarchy.call;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.SmartList;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpCalleeMethodsTreeStructure extends HierarchyTreeStructure {
  private final String myScopeType;

  public PhpCalleeMethodsTreeStructure(Project project, Function method, String scopeType) {
    super(project, new PhpCallHierarchyNodeDescriptor(project, null, method, true, false));
    myScopeType = scopeType;
  }

  @Override
  protected Object @NotNull [] buildChildren(@NotNull HierarchyNodeDescriptor descriptor) {
    // Children are built per node, so expanding a callee repeats the walk over that callee's own
    // body.
    PhpPsiElement enclosingElement = ((PhpCallHierarchyNodeDescriptor) descriptor).getEnclosingElement();
    if (!(enclosingElement instanceof Function)) {
      return ArrayUtilRt.EMPTY_OBJECT_ARRAY;
    }

    // The scope filter is always judged against the root's class, not the class of the node being
    // expanded.
    Function function = (Function) ((PhpCallHierarchyNodeDescriptor)getBaseDescriptor()).getTargetElement();
    PhpClass baseClass = function instanceof Method ? ((Method) function).getContainingClass() : null;

    // Keyed by the resolved Function so that repeated calls fold into one node; calling foo()
    // three times gives one node whose count was incremented twice. HashMap iteration leaves the
    // child order unspecified until the browser's comparator sorts the children.
    final Map<Function, PhpCallHierarchyNodeDescriptor> functionToDescriptorMap = new HashMap<>();
    Collection<Function> callees = findCallees((Function) enclosingElement);
    for (Function callee : callees) {
      if (baseClass != null && !isInScope(baseClass, callee, myScopeType)) {
        continue;
      }

      PhpCallHierarchyNodeDescriptor calleeDescriptor = functionToDescriptorMap.get(callee);
      if (calleeDescriptor == null) {
        calleeDescriptor = new PhpCallHierarchyNodeDescriptor(myProject, descriptor, callee, false, false);
        functionToDescriptorMap.put(callee, calleeDescriptor);
      }
      else {
        calleeDescriptor.incrementUsageCount();
      }
    }
    return ArrayUtil.toObjectArray(functionToDescriptorMap.values());
  }

  @NotNull
  private Collection<Function> findCallees(Function function) {
    final Collection<Function> functions = new SmartList<>();
    function.accept(new PhpElementVisitor() {
      @Override
      public void visitPhpElement(PhpPsiElement element) {
        element.acceptChildren(this);
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        resolveAndAdd(reference);
        reference.acceptChildren(this);
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        resolveAndAdd(reference);
        reference.acceptChildren(this);
      }

      private void resolveAndAdd(FunctionReference reference) {
        PsiElement resolveResult = reference.resolve();
        if (resolveResult instanceof Function) {
          functions.add((Function) resolveResult);
        }
      }
    });
    return functions;
  }
}
