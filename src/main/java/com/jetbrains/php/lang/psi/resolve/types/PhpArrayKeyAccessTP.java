/*
 * Infers the type of a foreach key variable. getType asks every PhpKeyTypeProvider extension for
 * the key type of the iterated expression and joins their results with SEPARATOR behind a '#' and
 * KEY prefix. complete splits that string back into parts and completes each part through its
 * matching key providers, or else through the parameters of an iterable type. When nothing else
 * settles it, complete falls back to numeric. getBySignature resolves the parts to the members
 * they name through the array-key providers.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayKeyAccessTP implements PhpTypeProvider4 {
  private static final char KEY = 'Y';

  private static final String SEPARATOR = "\u3899";

  @Override
  public char getKey() {
    return KEY;
  }

  @Nullable
  @Override
  public PhpType getType(PsiElement e) {
    if (e instanceof Variable) {
      final ForeachStatement foreach = ObjectUtils.tryCast(e.getParent(), ForeachStatement.class);
      if (foreach != null && foreach.getKey() == e) {
        final PhpTypedElement array = (PhpTypedElement)foreach.getArray();
        if (array != null) {
          final PhpType type = new PhpType();

          for (final PhpKeyTypeProvider extension : PhpKeyTypeProvider.EP_NAME.getExtensions()) {
            type.add(extension.getType(array));
          }

          // no key providers found
          if (type.isEmpty()) {
            return PhpType.NUMERIC;
          }
          // Parametrised parts are kept in each type string so complete can read them again.
          return new PhpType().add("#" + KEY + StringUtil.join(type.getTypesWithParametrisedParts(), SEPARATOR));
        }
      }
    }

    return null;
  }

  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    final PhpType type = new PhpType();

    boolean hasSuitableType = false;

    // substring(2) drops the '#' and KEY prefix written by getType.
    final List<String> types = StringUtil.split(expression.substring(2), SEPARATOR);
    for (String s : types) {
      final Collection<PhpKeyTypeProvider> providers = PhpKeyTypeProvider.getProviders(s);
      for (final PhpKeyTypeProvider extension : providers) {
        final PhpType typeFromExtension = extension.complete(s, project);
        // A part counts as suitable only if its provider's result is non-empty and fully known.
        // Unknown types are filtered out of the union either way.
        if (!typeFromExtension.hasUnknown() && !typeFromExtension.isEmpty()) {
          hasSuitableType = true;
        }
        type.add(typeFromExtension.filterUnknown());
      }
      if (providers.isEmpty() && PhpType.hasParameterizedPart(s)) {
        List<String> parts = PhpType.getParametrizedParts(s);
        // Int ranges such as int<0, 10> also have two parametrised parts but describe a number
        // rather than a collection, so they are excluded.
        if (parts.size() == 2 && !isIntRange(s)) {
          // probably an array list or a list
          if (PhpType.ITERABLE.isConvertibleFrom(project, PhpType.global(project, s))) {
            // The first of the two parametrised parts is taken as the key type, but only if it is
            // already resolved.
            final String item = ContainerUtil.getFirstItem(parts);
            if (!PhpType.isUnresolved(item)) {
              type.add(item);
              hasSuitableType = true;
            }
          }
        }
      }
    }
    // A non-empty union built without any suitable part is widened with numeric.
    if (!hasSuitableType && !type.isEmpty()) {
      type.add(PhpType.NUMERIC);
    }

    // An unambiguous union is final, while an ambiguous or empty one still goes through the checks
    // below.
    if (!type.isAmbiguous()) {
      return type;
    }

    // If any part's signature, minus its prefix, leads to members through the array-key providers,
    // null is returned and the type stays unresolved here. Otherwise the key defaults to numeric.
    for (String s : types) {
      final Collection<? extends PhpNamedElement> bySignature = PhpIndex.getInstance(project).getBySignature(s.substring(2));
      if (!getBySignature(bySignature, PhpIndex.getInstance(project), new HashSet<>(), 0).isEmpty()) {
        return null;
      }
    }

    return PhpType.NUMERIC;
  }

  /**
   * Strips the plural marker and the parametrised part, so a type counts as an int range when only
   * \int remains.
   */
  private static boolean isIntRange(final String s) {
    return "\\int".equals(PhpType.removeParametrisedType(PhpType.unpluralize(s)));
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String entityName,
                                                              Set<String> visited,
                                                              int depth,
                                                              Project project) {

    final PhpIndex index = PhpIndex.getInstance(project);

    // Parts that have key providers lose their two-character prefix before lookup, and parts
    // without providers are looked up as they are.
    return StringUtil.split(entityName, SEPARATOR)
      .stream()
      .map(e -> PhpKeyTypeProvider.getProviders(e).isEmpty() ? e : e.substring(2))
      .flatMap(s -> {
        final Collection<? extends PsiElement> bySignature = index.getBySignature(s, visited, depth + 1);

        return getBySignature(bySignature, index, visited, depth).stream();
      })
      .collect(Collectors.toSet());
  }

  /**
   * Signs every type name as a class when unsigned and collects the members getTypeMethods finds
   * for it through the array-key providers, one depth level deeper.
   */
  private static @NotNull List<PhpNamedElement> getBySignature(Collection<? extends PsiElement> bySignature,
                                                               PhpIndex index,
                                                               Set<String> visited,
                                                               int depth) {
    List<PhpNamedElement> elements = new SmartList<>();

    for (PsiElement psiElement : bySignature) {
      if (psiElement instanceof PhpTypedElement) {
        PhpType type = ((PhpTypedElement)psiElement).getType();

        Set<String> strings = type.getTypes();
        for (String name : strings) {
          elements.addAll(index.getTypeMethods(PhpTypeSignatureKey.CLASS.signIfUnsigned(name),
                                               visited,
                                               PhpIndexImpl.ARRAY_KEY_PROVIDERS,
                                               depth + 1));
        }
      }
    }

    return elements;
  }
}
