/*
 * Types the subject under specification in PhpSpec spec classes. Inside a spec, $this is given a
 * class name derived from the spec class. A method call on a receiver typed as a spec class, or as
 * an earlier keyed signature, becomes the signature "#" + key + type + "." + method.
 * getBySignature splits that signature and returns the Subject wrapper class when the named type
 * lacks the method, so such calls are typed as Subject. A getWrappedObject call instead passes on
 * only the plain, non-spec types of its receiver.
 */
package com.jetbrains.php.phpspec.resolve.type;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.phpspec.PhpSpecUtil;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PhpSpecTypeProvider extends PhpSpecBaseTypeProvider {

  private static final String SUBJECT = "\\PhpSpec\\Wrapper\\Subject";
  private static final String GET_WRAPPED_OBJECT = "getWrappedObject";

  @Override
  public char getKey() {
    return '\u01A7';
  }

  @Nullable
  @Override
  public PhpType getType(PsiElement e) {
    final Project project = e.getProject();

    if (!isEnabled(project)) {
      return null;
    }

    final Method method = (Method)PhpPsiUtil.getParentByCondition(e, Method.INSTANCEOF);
    final PhpClass containerClass = method != null ? method.getContainingClass() : null;
    if (containerClass == null || !PhpSpecUtil.isSpecTestClass(project, containerClass.getFQN())) {
      return null;
    }

    if (PhpLangUtil.isThisReference(e)) {
      // $this is typed with the name toMockedClass derives from the spec class's fully qualified
      // name.
      return new PhpType().add(PhpSpecUtil.toMockedClass(project, containerClass.getFQN()));
    } else if (e instanceof MethodReference) {
      final PhpExpression classReference = ((MethodReference) e).getClassReference();
      if (classReference != null) {
        PhpType result = new PhpType();
        // For getWrappedObject, keyed signatures and spec classes are dropped, so the call's type
        // is just the receiver's remaining types.
        if (PhpLangUtil.equalsMethodNames(GET_WRAPPED_OBJECT, ((MethodReference) e).getName())) {
          classReference.getType().getTypes()
                        .stream()
                        .filter(t -> !t.startsWith("#" + this.getKey()) && !PhpSpecUtil.isSpecTestClass(project, t))
                        .forEach(result::add);
        } else {
          // Example: a receiver typed as spec class \FooSpec calling bar() yields "#" + key +
          // "\FooSpec.bar"; plain types are skipped here.
          classReference.getType().getTypes()
                        .stream()
                        .filter(t -> t.startsWith("#" + this.getKey()) || PhpSpecUtil.isSpecTestClass(project, t))
                        .map(t -> "#" + this.getKey() + t + "." + ((MethodReference)e).getName())
                        .forEach(result::add);
        }
        return result;
      }
    }

    return null;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String as, Set<String> set, int i,
                                                              Project project) {
    // signature has the form "<class signature>.<method name>"
    int dot = as.indexOf('.');
    // The first dot splits the signature; a signature with no dot, or with a dot at its start or
    // end, falls through to null.
    if (dot > 0 && as.length() > dot + 1) {
      final String typeName = as.substring(0, dot);
      final String methodName = as.substring(dot + 1);
      PhpIndex index = PhpIndex.getInstance(project);

      final boolean exists = (typeName.startsWith("#") ?
                              index.getBySignature(typeName, set, i) :
                              index.getAnyByFQN(typeName)).stream()
                                                          .anyMatch(c -> c instanceof PhpClass && ((PhpClass)c).findMethodByName(methodName) != null);
      // If any resolved class has a method of that name, null adds no type; only otherwise is the
      // call typed as Subject.
      if (!exists) {
        return index.getAnyByFQN(SUBJECT);
      }
    }
    return null;
  }

}
