/*
 * Represents a PHP constant reference and resolves it to constant definitions or `use const`
 * imports. resolveLocal searches only the containing file's top-level definitions. resolveGlobal
 * builds on those results: a matched import redirects the lookup to its target, and the project
 * index is consulted when no constant was found in the file. getFQN and isReferenceTo also reuse
 * the local results, while getType short-circuits the null, true and false literals.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.resolve.types.PhpPotentialGlobalEntryTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import gnu.trove.THashSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConstantReferenceImpl extends PhpReferenceImpl implements ConstantReference {

  public ConstantReferenceImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpConstantReference(this);
  }

  /**
   * Local matches come first; any Constant among them is kept, and a use import swaps in its
   * target's name and namespace for the index lookup. When several imports match, the last one
   * with a target wins. The index is queried only when no constant was found locally, and the
   * collected set is handed to extendedResolve2 for the final result.
   */
  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    Collection<? extends PhpNamedElement> resolved = resolveLocal();

    String name = getName();
    String namespace = getNamespaceName();
    boolean aliased = allowGlobal(this);

    Set<PhpNamedElement> result = new THashSet<>();

    for (PhpNamedElement el : resolved) {
      if (el instanceof PhpUse) {
        PhpReference target = ((PhpUse)el).getTargetReference();

        if (target != null) {
          name = target.getName();
          namespace = target.getNamespaceName();
          // An imported name points at one specific namespace, so it is passed to
          // filterByNamespace with the aliased flag cleared.
          aliased = false;
        }
      }
      else if (el instanceof Constant) {
        result.add(el);
      }
    }

    if (result.size() == 0) {
      final PhpIndex index = PhpIndex.getInstance(getProject());
      Collection<Constant> v = index.getConstantsByName(name);
      result.addAll(index.filterByNamespace(v, namespace, aliased));
    }

    return extendedResolve2(this, result);
  }

  @Override
  public @NotNull Collection<String> getSignatureParts() {
    String name = PhpTypeSignatureKey.CONSTANT.sign(getFQN());
    // An unqualified name inside a non-root namespace may, under PHP rules, fall back to a global
    // constant. For that case the CONSTANT signature is wrapped in the potential-global-entry key
    // rather than returned bare.
    if (getImmediateNamespaceName().isEmpty() && !"\\".equals(getNamespaceName())) {
      return Collections.singletonList(PhpPotentialGlobalEntryTP.TYPE_KEY.sign(name));
    }
    return Collections.singletonList(name);
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveLocal() {
    return resolveLocal(this);
  }

  @Override
  public @NotNull PhpType resolveLocalType() {
    return PhpCodeInsightUtil.getLocalType(this);
  }

  /**
   * Returns an empty set for an empty name, otherwise every top-level definition in this file
   * whose key is the reference's namespace name followed directly by its name. For example,
   * namespace name \A\ and name B give the key \A\B.
   */
  private static @NotNull Collection<? extends PhpNamedElement> resolveLocal(ConstantReferenceImpl ref) {
    String name = ref.getName();

    if (StringUtil.isEmpty(name)) {
      return Collections.emptySet();
    }
    final Set<PhpNamedElement> result = new HashSet<>();
    String namespace = ref.getImmediateNamespaceName();
    // The && pair binds first. The reference counts as global if it is fully qualified (leading
    // backslash), or if it sits inside a use statement that is not itself inside a class.
    boolean useAsGlobal = namespace.length() > 0 && namespace.charAt(0) == '\\' ||
      PhpPsiUtil.getParentByCondition(ref, false, PhpUse.INSTANCEOF) != null &&
      PhpPsiUtil.getParentByCondition(ref, true, PhpClass.INSTANCEOF) == null;

    MultiMap<String, PhpNamedElement> definitions = ((PhpFile)ref.getContainingFile()).getTopLevelDefs();
    String fqn = ref.getNamespaceName() + name;

    for (PhpNamedElement  el : definitions.get(fqn)) {
      // A candidate must match the name under constant naming rules. It must also be either a
      // Constant, or a const-kind use import, and only when the reference is unqualified and not
      // treated as global.
      if (!PhpLangUtil.equalsConstantNames(el.getName(), name) || !(el instanceof Constant ||
         (el instanceof PhpUse && !useAsGlobal && PhpUseImpl.isOfConst((PhpUse)el) && namespace.isEmpty()))) continue;

      result.add(el);
    }

    return result;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Only constants and use imports can be targets, so anything else is rejected before
    // resolving.
    if (!(element instanceof Constant || element instanceof PhpUse)) {
      return false;
    }

    if (element instanceof Constant){
      Constant constant = (Constant)element;
      // A matching FQN is accepted without resolving, compared with or without case according to
      // the constant's own sensitivity. Otherwise the check falls back to comparing the valid
      // multiResolve results with the element.
      if (constant.isCaseSensitive() ? PhpLangUtil.equals(getFQN(), constant.getFQN()) : PhpLangUtil.equalsIgnoreCase(getFQN(), constant.getFQN())){
        return true;
      }
    }

    return Arrays.stream(multiResolve(false))
                 .filter(ResolveResult::isValidResult)
                 .map(ResolveResult::getElement).anyMatch(element::equals);
  }

  @Override
  public @Nullable ASTNode getNameNode() {
    return getNode().findChildByType(PhpTokenTypes.IDENTIFIER);
  }

  @Override
  public @NotNull PhpType getType() {
    // The literals null, false and true get fixed types without resolution; note that true maps to
    // the general BOOLEAN type.
    if (PhpLangUtil.isNull(this)) {
      return PhpType.NULL;
    }
    else if (PhpLangUtil.isFalse(this)) {
      return PhpType.FALSE;
    }
    else if (PhpLangUtil.isTrue(this)) {
      return PhpType.BOOLEAN;
    }
    return super.getType();
  }

  @Override
  public @Nullable String getFQN() {
    String name = getName();
    // A built-in constant name is turned straight into its FQN. Otherwise a single unambiguous
    // local definition supplies the FQN, and zero or several matches defer to the superclass.
    if (name != null && PhpLangUtil.isBuiltInConstant(name)) {
      return PhpLangUtil.toFQN(name);
    }
    final Collection<? extends PhpNamedElement> elements = resolveLocal();
    if (elements.size() == 1) {
      return ContainerUtil.getFirstItem(elements).getFQN();
    }

    return super.getFQN();
  }
}
