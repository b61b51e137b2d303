/*
 * Builds a type signature for `new` expressions that pass at least one argument: the class FQN
 * followed by one signature per argument, signed with KEY. getType produces that signature from
 * the PSI. getBySignature later reads its first part back and looks the class up in the PhpIndex.
 * complete adds no completion step of its own.
 */
package com.jetbrains.php.lang.psi.resolve.types.generics;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpCharBasedTypeKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpCharTypeKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpIntermediateTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves generic constructors.
 * E.g.
 * - new A('DBA', 'contacts', 'rw') -> A\{string,string,string}
 */
public class PhpGenericConstructorTypeProvider implements PhpIntermediateTypeProvider {
  /**
   * Key char that marks signatures produced by this provider; getKey reports it.
   */
  public static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey('\u8012');

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Nullable
  @Override
  public PhpType getType(PsiElement element) {
    if (element instanceof NewExpression) {
      ClassReference classReference = ((NewExpression)element).getClassReference();
      // A missing class reference or a special class name yields no FQN, so no type is produced.
      String fqn = classReference != null && !PhpLangUtil.isClassNameSpecial(classReference.getName()) ? classReference.getFQN() : null;
      if (fqn != null) {
        // Each argument becomes one string: all of its signatures are wrapped and concatenated, so
        // an argument with several possible signatures still takes exactly one slot.
        List<String> argumentsSignature = ContainerUtil.map(((NewExpression)element).getParameters(), p ->
          signatures(element, p).map(PhpParameterBasedTypeProvider::wrap).joining()
        );
        // A constructor call without arguments gives an empty list and falls through to null.
        if (!argumentsSignature.isEmpty()) {
          argumentsSignature = PhpParameterBasedTypeProvider.replaceTooLongWithEmptyParams(argumentsSignature);
          // The FQN is prepended so it is the first wrapped part, which getBySignature reads back
          // at index 0; for example `new A('x', $b)` gives the parts [A's FQN, \string, signature
          // of $b].
          return new PhpType().add(KEY.sign(PhpParameterBasedTypeProvider.wrapTypes(ContainerUtil.prepend(argumentsSignature, fqn))));
        }
      }
    }
    return null;
  }

  @NotNull
  private static StreamEx<String> signatures(PsiElement element, PsiElement p) {
    // Quoted string literals collapse to \string, so calls that differ only in literal values
    // share one signature, as in the class comment's example.
    return StreamEx.of(PhpParameterBasedTypeProvider.getParameterSignature(p, element)).map(s -> StringUtil.isQuotedString(s) ? "\\string" : s);
  }

  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    return null;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return PhpIndex.getInstance(project).getAnyByFQN(PhpParameterBasedTypeProvider.extractSignatures(expression, 0).get(0));
  }
}
