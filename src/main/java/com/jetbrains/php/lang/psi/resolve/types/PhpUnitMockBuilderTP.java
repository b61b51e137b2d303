/*
 * Tracks PHPUnit mock builders through method chains. A $this->getMockBuilder(X) call gets a
 * builder-key signature holding the containing class FQN and X, joined by '.'. Calls whose
 * receiver traces back to such a builder keep the receiver's builder types. getMock-style calls
 * instead re-sign each builder payload with the mock key. complete() splits class and argument at
 * the first '.'. If the class is a PHPUnit test class, it returns the argument intersected with
 * MockObject.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitMockBuilderTP implements PhpTypeProvider4 {

  /**
   * Case-insensitive set, so a call spelled getmock also matches.
   */
  private static final Collection<String> MOCK_INIT_METHODS =
    CollectionFactory.createCaseInsensitiveStringSet(Arrays.asList("getMock", "getMockForAbstractClass", "getMockForTrait"));
  private static final PhpCharBasedTypeKey MOCK_TYPE_KEY = new PhpCharTypeKey('m');
  public static final PhpCharBasedTypeKey BUILDER_TYPE_KEY = new PhpCharTypeKey('b');

  @Override
  public char getKey() {
    return MOCK_TYPE_KEY.getKey();
  }

  @Override
  public @Nullable PhpType getType(PsiElement element) {
    if (element instanceof MethodReference) {
      PhpExpression classReference = ((MethodReference)element).getClassReference();
      if (classReference == null) {
        return null;
      }
      if (PhpLangUtil.isThisReference(classReference) &&
          PhpLangUtil.equalsMethodNames(((MethodReference)element).getName(), "getMockBuilder")) {
        // Takes the first argument's string contents or its ::class FQN. Any other argument form
        // gives no type.
        String parameterSignature = getParameterSignature(((MethodReference)element).getParameter(0));
        if (parameterSignature != null) {
          PhpClass containingClass = PhpClassImpl.getContainingClass(element);
          if (containingClass != null) {
            // Example: in test class \T, getMockBuilder(Foo::class) with Foo resolving to \Foo
            // yields the payload "\T.\Foo". PHP class names contain no '.', so complete() can
            // split at the first dot.
            return new PhpType().add(BUILDER_TYPE_KEY.sign(containingClass.getFQN() + "." + parameterSignature));
          }
        }
      }
      else if (mayReferenceToBuilderDeclaration(classReference, new HashSet<>())) {
        PhpType classReferenceType = classReference.getType();
        List<String> buildTypes = ContainerUtil.filter(classReferenceType.getTypes(), PhpUnitMockBuilderTP::isBuilderType);
        if (!buildTypes.isEmpty()) {
          if (MOCK_INIT_METHODS.contains(((MethodReference)element).getName())) {
            PhpType result = new PhpType();
            for (String s : buildTypes) {
              // substring(2) drops '#' and the builder key, so the same class-and-argument payload
              // is re-signed with the mock key.
              result.add(MOCK_TYPE_KEY.sign(s.substring(2)));
            }
            return result;
          }
          // Other calls on a builder, such as configuration methods, return the receiver's full
          // type so the chain stays a builder.
          return classReferenceType;
        }
      }
    }
    return null;
  }

  private static boolean mayReferenceToBuilderDeclaration(PsiElement reference, @NotNull Collection<PsiElement> visited) {
    // Returns false on null or on an element already seen, which stops loops such as $a =
    // $a->foo().
    if (reference == null || !visited.add(reference)) {
      return false;
    }
    if (reference instanceof MethodReference) {
      return mayReferenceToBuilderDeclaration(((MethodReference)reference).getClassReference(), visited);
    }
    if (reference instanceof Variable) {
      if (PhpLangUtil.isThisReference(reference)) {
        return true;
      }
      Collection<? extends PhpNamedElement> elements = ((Variable)reference).resolveLocal();
      if (!elements.isEmpty()) {
        // Every local declaration must be a builder assignment. A single other assignment rejects
        // the variable.
        return elements.stream().allMatch(e -> isBuilderDeclaration(e, visited));
      }
    }
    return false;
  }

  private static boolean isBuilderDeclaration(PhpNamedElement e, Collection<PsiElement> visited) {
    // Only declarations that are the target of an assignment can hold a builder.
    AssignmentExpression expression = ObjectUtils.tryCast(e.getParent(), AssignmentExpression.class);
    if (expression == null) return false;
    PhpPsiElement value = expression.getValue();
    if (value instanceof MethodReference) {
      PhpExpression cr = ((MethodReference)value).getClassReference();
      if (PhpLangUtil.isThisReference(cr)) {
        // A direct $this call counts when its inferred type already includes a builder signature.
        return ((MethodReference)value).getType().getTypes().stream().anyMatch(PhpUnitMockBuilderTP::isBuilderType);
      }
      else if (cr instanceof Variable) {
        return mayReferenceToBuilderDeclaration(cr, visited);
      }
    }
    return false;
  }

  public static boolean isBuilderType(String t) {
    // Checks the character right after '#' against the builder key.
    return t.startsWith("#") && BUILDER_TYPE_KEY.is(t.charAt(1));
  }

  @Override
  public @Nullable PhpType complete(String typeSignature, Project project) {
    final int i = typeSignature.indexOf('.');
    // Example: "#m\T.\Foo" gives containingClass "\T" and argument "\Foo", so the result is
    // "\Foo&\PHPUnit\Framework\MockObject\MockObject".
    final String containingClass = typeSignature.substring(2, i);
    final String argumentSignature = typeSignature.substring(i + 1);
    if (PhpUnitFiledInitializedInSetUpMethodsTP.isPhpUnitClass(project, containingClass)) {
      return new PhpType().add(argumentSignature + "&\\PHPUnit\\Framework\\MockObject\\MockObject");
    }
    return null;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String signature, Set<String> visited, int depth, Project project) {
    return null;
  }

  public static @Nullable String getParameterSignature(@Nullable PsiElement parameter) {
    if (parameter instanceof StringLiteralExpression) {
      // String literal contents are used as written, without resolving them as a class name.
      return ((StringLiteralExpression)parameter).getContents();
    }
    else if (parameter instanceof ClassConstantReference &&
             StringUtil.equals("class", ((ClassConstantReference)parameter).getNameCS())) {
      ClassReference reference = ObjectUtils.tryCast(((ClassConstantReference)parameter).getClassReference(), ClassReference.class);
      if (reference != null) {
        return reference.getFQN();
      }
    }
    return null;
  }
}
