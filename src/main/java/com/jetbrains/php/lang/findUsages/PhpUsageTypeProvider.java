/*
 * Assigns a PHP find-usages hit to a usage category, based on the element's PSI kind and the
 * element type of its immediate parent. Class references are sorted by the syntactic slot they
 * occupy: extends or implements list, new, instanceof, cast, catch, static member access,
 * parameter type or return type. Method references are checked for recursion and for delegation
 * within a shared hierarchy through haveCommonSuperMethod. Method declarations and function
 * references get fixed categories, and null means no category applies.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.usages.impl.rules.UsageType;
import com.intellij.usages.impl.rules.UsageTypeProvider;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;

import gnu.trove.THashSet;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpUsageTypeProvider implements UsageTypeProvider {
  /**
   * These categories carry localized labels; the remaining results reuse UsageType's predefined
   * constants.
   */
  private static final UsageType FUNCTION_CALL = new UsageType(PhpBundle.message("function.call"));
  private static final UsageType METHOD_CALL = new UsageType(PhpBundle.message("method.call"));
  private static final UsageType CLASS_EXTENDS_LIST = new UsageType(PhpBundle.message("usage.in.extends.clause"));
  private static final UsageType CLASS_IMPLEMENTS_LIST = new UsageType(PhpBundle.message("usage.in.implements.clause"));
  private static final UsageType TYPE_HINTING = new UsageType(PhpBundle.message("usage.in.type.hinting"));
  private static final UsageType OVERRIDING_IMPLEMENTING = new UsageType(PhpBundle.message("overriding.implementing.methods"));
  private static final UsageType IMPORT_STATEMENT = new UsageType(PhpBundle.message("usage.in.import.statement"));
  private static final UsageType RETURN_TYPE = new UsageType(PhpBundle.message("usage.in.return.type"));

  public UsageType getUsageType(@NotNull final PsiElement element) {
    // Elements that are not PHP PSI, and elements without a parent, get no category.
    if (!(element instanceof PhpPsiElement)) {
      return null;
    }

    final PsiElement parent = element.getParent();
    if (parent == null) {
      return null;
    }

    // The import check runs before the kind checks, so any PHP element directly under a use
    // statement is reported as an import, including a class reference.
    if (parent instanceof PhpUse) {
      return IMPORT_STATEMENT;
    }

    if (element instanceof ClassReference) {
      // Only the immediate parent is compared, so in `new Foo()` the parent NEW_EXPRESSION gives
      // CLASS_NEW_OPERATOR. A class reference whose parent matches none of these types falls
      // through to null.
      final IElementType type = parent.getNode().getElementType();
      if (PhpElementTypes.EXTENDS_LIST == type) {
        return CLASS_EXTENDS_LIST;
      }
      else if (PhpElementTypes.IMPLEMENTS_LIST == type) {
        return CLASS_IMPLEMENTS_LIST;
      }
      else if (PhpElementTypes.NEW_EXPRESSION == type) {
        return UsageType.CLASS_NEW_OPERATOR;
      }
      else if (PhpElementTypes.INSTANCEOF_EXPRESSION == type) {
        return UsageType.CLASS_INSTANCE_OF;
      }
      else if (PhpElementTypes.CAST_EXPRESSION == type) {
        return UsageType.CLASS_CAST_TO;
      }
      else if (PhpElementTypes.CATCH == type) {
        return UsageType.CLASS_CATCH_CLAUSE_PARAMETER_DECLARATION;
      }
      else if (PhpElementTypes.FIELD_REFERENCE == type || PhpElementTypes.METHOD_REFERENCE == type ||
               PhpElementTypes.CLASS_CONSTANT_REFERENCE == type) {
        // Foo::bar(), Foo::$x and Foo::CONST all count here, because the class reference is the
        // direct child of the member reference.
        return UsageType.CLASS_STATIC_MEMBER_ACCESS;
      }
      else if (PhpStubElementTypes.PARAMETER.contains(type)) {
        // PARAMETER is a token set, so set membership rather than identity decides a parameter
        // type hint.
        return TYPE_HINTING;
      }
      else if (PhpElementTypes.RETURN_TYPE == type) {
        return RETURN_TYPE;
      }
    }
    else if (element instanceof MethodReference) {
      final MethodReference methodReference = (MethodReference)element;
      // This is the nearest enclosing Method of the call site. If it is null, or the reference
      // does not resolve to a Method, the result falls back to METHOD_CALL.
      Method containingMethod = PhpPsiUtil.getParentByCondition(element, false, Method.INSTANCEOF);
      PsiElement callMethodElement = methodReference.resolve();
      if (containingMethod != null && callMethodElement instanceof Method) {
        Method callMethod = (Method)callMethodElement;
        // A call that resolves to the very method containing it is recursion, e.g. $this->foo()
        // inside foo().
        if (containingMethod == callMethod) return UsageType.RECURSION;
        PhpNamedElement containingClass = PhpPsiUtil.getParentByCondition(element, true, PhpClass.INSTANCEOF);
        // A shared super method means the call delegates. For B::foo calling parent::foo(), where
        // B extends A and A declares foo, the result is DELEGATE_TO_SUPER. A call of the form
        // $other->foo() inside B::foo gives DELEGATE_TO_ANOTHER_INSTANCE.
        if (containingClass != null && haveCommonSuperMethod(containingMethod, callMethod)) {
          PhpExpression classReference = methodReference.getClassReference();
          // The receiver text is compared with the keyword "parent" through equalsClassNames
          // rather than plain string equality.
          if (classReference != null && PhpLangUtil.equalsClassNames("parent", classReference.getText()))
            return UsageType.DELEGATE_TO_SUPER;
          return UsageType.DELEGATE_TO_ANOTHER_INSTANCE;
        }
      }
      return METHOD_CALL;
    } else if (element instanceof MethodImpl) {
      // A method declaration reached as a usage is listed under overriding/implementing methods.
      return OVERRIDING_IMPLEMENTING;
    }
    else if (element instanceof FunctionReference) {
      return FUNCTION_CALL;
    }
    return null;
  }

  /**
   * Collects each method's super methods plus the method itself into two sets and intersects them;
   * the result is true if any method is shared. Adding the method itself makes a direct override
   * count: with m1 = B::foo overriding m2 = A::foo, A::foo is in both sets. Each processor returns
   * true so that every super method is visited.
   */
  private static boolean haveCommonSuperMethod(@NotNull Method m1, @NotNull Method m2) {
    Set<Method> superMethods1 = new THashSet<>();
    Set<Method> superMethods2 = new THashSet<>();
    PhpClassHierarchyUtils.processSuperMethods(m1, (classMember, subClass, baseClass) -> {
      superMethods1.add(classMember);
      return true;
    });
    PhpClassHierarchyUtils.processSuperMethods(m2, (classMember, subClass, baseClass) -> {
      superMethods2.add(classMember);
      return true;
    });
    superMethods1.add(m1);
    superMethods2.add(m2);
    // retainAll turns superMethods1 into the intersection; superMethods2 is left unchanged.
    superMethods1.retainAll(superMethods2);
    //noinspection SizeReplaceableByIsEmpty
    return superMethods1.size() > 0;
  }

}
