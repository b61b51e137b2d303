/*
 * Key type provider for the keys that generators yield. getType wraps each type of the given
 * expression in a signature with this key, class-signing types that are not yet signed. complete()
 * strips the prefix and resolves the rest through the index to elements. It then collects each
 * element's yield key types from the generator operands index and globalizes them.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpGeneratorsOperandsTypeIndex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Key type provider resolving the types of keys yielded by generators.
 */
public class PhpYieldKeyTP implements PhpKeyTypeProvider {

  private static final char KEY = '\u8710';

  @Override
  public char getKey() {
    return KEY;
  }

  @Override
  public @NotNull PhpType getType(PsiElement array) {
    PhpType r = new PhpType();
    for (String t : new PhpType().add(array).getTypes()) {
      r.add("#" + KEY + PhpTypeSignatureKey.CLASS.signIfUnsigned(t));
    }
    return r;
  }

  @Override
  public @NotNull PhpType complete(String signature, Project project) {
    // substring(2) drops '#' and the key, leaving the inner signature.
    Collection<? extends PsiElement> bySignature = PhpIndex.getInstance(project).getBySignature(signature.substring(2), new HashSet<>(), 0);
    PhpType type = new PhpType();
    for (PsiElement element : bySignature) {
      for (PhpType keyType : PhpGeneratorsOperandsTypeIndex.getYieldKeyTypes(element)) {
        PhpType global = keyType.global(project);
        if (global.hasUnknown() || global.isEmpty()) {
          // An unknown or empty global key type adds a placeholder entry next to whatever the
          // global type holds.
          type.add("?#" + KEY + "DUMMY");
        }
        type.add(global);
      }
    }
    return type;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String signature, Set<String> visited, int depth, Project project) {
    // The inner signature after '#' and the key resolves through the index, sharing the caller's
    // visited set and depth.
    return PhpIndex.getInstance(project).getBySignature(signature.substring(2), visited, depth);
  }
}
