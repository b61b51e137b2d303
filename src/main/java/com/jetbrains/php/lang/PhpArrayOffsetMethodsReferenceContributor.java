/*
 * Attaches references from PHP array-access brackets to the offsetGet or offsetSet method of the
 * accessed object's class. A provider registered for every ArrayAccessExpression adds one
 * reference on the opening bracket and one on the closing bracket, if present. Each reference
 * resolves lazily through resolveElements. That method takes the indexed value's types, looks up
 * the classes for the fully qualified ones, and keeps the chosen offset method only where its
 * declaring class has ArrayAccess among its supers. For a nested access the value's types come
 * from the return types of the methods that the inner expression resolves to.
 */
package com.jetbrains.php.lang;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayOffsetMethodsReferenceContributor extends PsiReferenceContributor {
  /**
   * Compared through PhpLangUtil.equalsClassNames against each super's FQN, not by exact string
   * match.
   */
  private static final String ARRAY_ACCESS_FQN = "\\ArrayAccess";
  public static final String OFFSET_SET_METHOD_NAME = "offsetSet";
  public static final String OFFSET_GET_METHOD_NAME = "offsetGet";

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(ArrayAccessExpression.class),
                                        new PhpArrayOffsetMethodsReferenceProvider());
  }

  /**
   * Gives the first child of the given token type as a range relative to psiElement, or null when
   * the bracket is absent, e.g. in incomplete code.
   */
  @Nullable
  private static TextRange computeRange(PsiElement psiElement, IElementType childTokenToProvideTextRange) {
    ASTNode node = psiElement.getNode();
    ASTNode child = node.findChildByType(childTokenToProvideTextRange);
    return child != null ? child.getPsi().getTextRangeInParent() : null;
  }

  /**
   * Writing chooses offsetSet, reading chooses offsetGet: in $o['k'] = 1 the access is the
   * assignment's variable and gives offsetSet, while in $x = $o['k'] it is the assigned value and
   * gives offsetGet.
   */
  @NotNull
  private static String getOffsetMethodName(@NotNull ArrayAccessExpression expression) {
    boolean assignmentVariable = expression.getParent() instanceof AssignmentExpression &&
                                 ((AssignmentExpression)expression.getParent()).getVariable() == expression;
    return assignmentVariable ? OFFSET_SET_METHOD_NAME : OFFSET_GET_METHOD_NAME;
  }

  @NotNull
  public static Collection<ResolveResult> resolveElements(@NotNull ArrayAccessExpression expression) {
    // A value that is not typed cannot supply class types, so nothing resolves.
    PhpTypedElement value = ObjectUtils.tryCast(expression.getValue(), PhpTypedElement.class);
    if (value == null) {
      return Collections.emptyList();
    }

    PhpIndex index = PhpIndex.getInstance(value.getProject());
    String offsetMethodName = getOffsetMethodName(expression);

    // Non-FQN type strings are dropped; each FQN may map to several classes, and each class adds
    // its offset method if findArrayAccessOffsetMethod accepts it. Results are collected into a
    // set.
    return getTypes(value)
      .stream()
      .filter(PhpLangUtil::isFqn)
      .flatMap(type -> index.getAnyByFQN(type).stream())
      .map(aClass -> findArrayAccessOffsetMethod(aClass, offsetMethodName))
      .filter(Objects::nonNull)
      .map(PsiElementResolveResult::new)
      .collect(Collectors.toSet());
  }

  @Nullable
  public static Method findArrayAccessOffsetMethod(PhpClass aClass, String offsetMethodName) {
    Method offsetMethod = aClass.findMethodByName(offsetMethodName);
    if (offsetMethod == null) {
      return null;
    }

    // The ArrayAccess check runs on the class that declares the method, which may differ from
    // aClass.
    PhpClass methodContainingClass = offsetMethod.getContainingClass();
    if (methodContainingClass == null) {
      return null;
    }

    return isImplementsArrayAccess(methodContainingClass) ? offsetMethod : null;
  }

  /**
   * True when processSupers reaches a class whose FQN matches \ArrayAccess.
   */
  public static boolean isImplementsArrayAccess(@Nullable PhpClass aClass) {
    if (aClass == null) return false;

    Ref<Boolean> implementsArrayAccess = new Ref<>(false);
    // Returning false stops the traversal at the first match, so the Ref ends true exactly when a
    // match was seen; it stays false when no super matches.
    PhpClassHierarchyUtils.processSupers(aClass, true, true, given -> {
      implementsArrayAccess.set(PhpLangUtil.equalsClassNames(given.getFQN(), ARRAY_ACCESS_FQN));
      return !implementsArrayAccess.get();
    });
    return implementsArrayAccess.get();
  }

  private static Set<String> getTypes(PhpTypedElement value) {
    // For $a[1][2] the outer value is the inner access $a[1]; its references, such as this
    // contributor's bracket references, resolve to methods whose global return types are used.
    if (value instanceof ArrayAccessExpression) {
      return StreamEx.of(value.getReferences())
                     .map(PsiReference::resolve)
                     .select(Method.class)
                     .flatMap(method -> method.getGlobalType().getTypes().stream())
                     .collect(Collectors.toSet());
    }
    else {
      return value.getGlobalType().getTypes();
    }
  }

  /**
   * Yields zero, one or two references, one per bracket found; both resolve to the same methods.
   */
  private static class PhpArrayOffsetMethodsReferenceProvider extends PsiReferenceProvider {
    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      Collection<PsiReference> references = new SmartList<>();
      ContainerUtil.addIfNotNull(references, getArrayOffsetMethodReferenceOnToken(element, PhpTokenTypes.chLBRACKET));
      ContainerUtil.addIfNotNull(references, getArrayOffsetMethodReferenceOnToken(element, PhpTokenTypes.chRBRACKET));
      return references.toArray(PsiReference.EMPTY_ARRAY);
    }

    private static PhpArrayOffsetMethodReference getArrayOffsetMethodReferenceOnToken(@NotNull PsiElement element,
                                                                                      IElementType tokenType) {
      // Despite the name, this holds the range of whichever bracket tokenType selects.
      TextRange closeBracketRange = computeRange(element, tokenType);
      // The cast holds because the provider is registered only for the ArrayAccessExpression
      // pattern.
      return closeBracketRange != null
             ? new PhpArrayOffsetMethodReference((ArrayAccessExpression)element, closeBracketRange)
             : null;
    }
  }

  /**
   * Holds no cached result: every multiResolve call runs resolveElements again on the current
   * tree.
   */
  private static final class PhpArrayOffsetMethodReference extends PsiPolyVariantReferenceBase<ArrayAccessExpression> {
    @NotNull private final TextRange myRange;

    private PhpArrayOffsetMethodReference(@NotNull ArrayAccessExpression psiElement, @NotNull TextRange range) {
      super(psiElement);
      myRange = range;
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
      return resolveElements(myElement).toArray(ResolveResult.EMPTY_ARRAY);
    }

    @NotNull
    @Override
    public TextRange getRangeInElement() {
      return myRange;
    }
  }
}
