/*
 * Types PhpSpec collaborators inside spec classes. getType marks parameters of spec methods as
 * Collaborator, and for method calls on a variable emits each of the variable's types as a
 * signature keyed with getKey. getBySignature later receives such a signature and, when it
 * resolves to the Collaborator class, answers with MethodProphecy. Calling a method on a
 * collaborator parameter therefore yields a method prophecy.
 */
package com.jetbrains.php.phpspec.resolve.type;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.phpspec.PhpSpecUtil;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PhpSpecParameterTypeProvider extends PhpSpecBaseTypeProvider {

  private static final String COLLABORATOR =  "\\PhpSpec\\Wrapper\\Collaborator";
  private static final String METHOD_PROPHECY =  "\\Prophecy\\Prophecy\\MethodProphecy";

  @Override
  public char getKey() {
    return '\u01A4';
  }

  @Nullable
  @Override
  public PhpType getType(PsiElement e) {
    final Project project = e.getProject();

    // Null adds no type; this happens when PhpSpec support is off, when the element lies in no
    // method, or when that method's class is not a spec class.
    if (!isEnabled(project)) {
      return null;
    }

    final Method method = (Method)PhpPsiUtil.getParentByCondition(e, Method.INSTANCEOF);
    final PhpClass containerClass = method != null ? method.getContainingClass() : null;
    if (containerClass == null || !PhpSpecUtil.isSpecTestClass(project, containerClass.getFQN())) {
      return null;
    }
    if (e instanceof Parameter && PhpSpecUtil.isSpecMethod(method)) {
      return new PhpType().add(COLLABORATOR);
    } else if (e instanceof MethodReference) {
      final PhpExpression classReference = ((MethodReference) e).getClassReference();
      if (classReference instanceof Variable) {
        final PhpType type = classReference.getType();
        PhpType result = new PhpType();
        // Each type t becomes "#" + key + t, so a variable typed \Foo yields "#" + key + "\Foo",
        // which defers resolution to getBySignature below.
        type.getTypes().stream().map(t -> "#" + this.getKey() + t).forEach(result::add);
        return result;
      }
    }
    return null;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String s, Set<String> set, int i,
                                                              Project project) {
    PhpIndex index = PhpIndex.getInstance(project);
    // A signature that is still unresolved goes back through the index; a plain name is looked up
    // as a fully qualified name.
    final Collection<? extends PhpNamedElement> elements = PhpType.isUnresolved(s) ? index.getBySignature(s, set, i) : index.getAnyByFQN(s);

    final boolean present = elements.stream().anyMatch(element -> element instanceof PhpClass && PhpLangUtil.equalsClassNames(element.getFQN(), COLLABORATOR));
    // When none of the resolved elements is the Collaborator class, null adds no type.
    return present ? index.getAnyByFQN(METHOD_PROPHECY) : null;
  }
}
