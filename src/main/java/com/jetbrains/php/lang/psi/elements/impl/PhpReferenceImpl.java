package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The common part of PHP references: the name and the namespace as written, the namespace they
 * stand for once "namespace\", the enclosing namespace and use imports are applied, and resolving,
 * first in the file (locally) and then through the index (globally).
 */
public abstract class PhpReferenceImpl extends PhpTypedElementImpl implements PhpReference {
  protected PhpReferenceImpl(ASTNode node) {
    super(node);
  }

  /**
   * The name token: the last identifier child, or null when the name cannot be read.
   */
  @Override
  public @Nullable ASTNode getNameNode() {
    ASTNode result = null;
    // Only direct children are scanned and each IDENTIFIER replaces the one before it, so the last
    // one wins; identifiers nested inside the namespace reference child are never seen.
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == PhpTokenTypes.IDENTIFIER) result = child;
    }
    return result;
  }

  @Override
  public @Nullable String getName() {
    ASTNode nameNode = getNameNode();
    return nameNode != null ? nameNode.getText() : null;
  }

  @Override
  public @Nullable CharSequence getNameCS() {
    ASTNode nameNode = getNameNode();
    return nameNode != null ? nameNode.getChars() : null;
  }

  @Override
  public boolean canReadName() {
    return getNameNode() != null;
  }

  /**
   * "namespace\" and the text of the namespace reference child, as written: "A\B\", "\A\" or "".
   */
  @Override
  public @NotNull String getImmediateNamespaceName() {
    StringBuilder result = new StringBuilder();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType type = child.getElementType();
      // The keyword is kept as the text "namespace\" so that findNamespaceName can later replace
      // it with the enclosing namespace.
      if (type == PhpTokenTypes.kwNAMESPACE) {
        result.append("namespace\\");
      }
      else if (type == PhpElementTypes.NS_REFERENCE) {
        result.append(child.getText());
        // Everything after the namespace reference belongs to the name, so the scan stops here.
        break;
      }
      else if (type != PhpTokenTypes.NAMESPACE_RESOLUTION && type != PhpTokenTypes.WHITE_SPACE) {
        // Backslash tokens and whitespace are passed over without being appended; any other child
        // ends the qualifier, and an unqualified name gives "".
        break;
      }
    }
    return result.toString();
  }

  @Override
  public boolean isAbsolute() {
    // Only a written leading backslash makes the reference absolute; "namespace\A" and a relative
    // "A\" do not, even though both resolve to full names.
    return getImmediateNamespaceName().startsWith("\\");
  }

  @Override
  public @NotNull String getNamespaceName() {
    return findNamespaceName(getImmediateNamespaceName(), this);
  }

  /** Whether the reference is the name that a use declaration imports, which no import applies to. */
  static boolean isImportedName(@NotNull PsiElement reference) {
    return reference.getParent() instanceof PhpUse && !((PhpUse)reference.getParent()).isTraitImport();
  }

  @Override
  public @Nullable String getFQN() {
    String name = getName();
    // Example: namespace "\A\B\" and name "C" give "\A\B\C". An unreadable name gives null, not
    // the namespace alone.
    return name == null ? null : getNamespaceName() + name;
  }

  /**
   * The FQN as the reference is written: its namespace (resolved against the imports) and its
   * name, without resolving the reference itself.
   */
  protected static @NotNull String getFqn(@NotNull PhpReference reference) {
    String name = reference.getName();
    // Unlike getFQN, an unreadable name still yields the namespace, e.g. "\A\B\", instead of null.
    return reference.getNamespaceName() + (name == null ? "" : name);
  }

  @Override
  public @NotNull String getSignature() {
    // No parts gives "".
    return String.join("|", getSignatureParts());
  }

  @Override
  public @NotNull Collection<String> getSignatureParts() {
    return Collections.emptyList();
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveLocal() {
    return Collections.emptyList();
  }

  @Override
  public @NotNull PhpType resolveLocalType() {
    return PhpType.EMPTY;
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    return Collections.emptyList();
  }

  /**
   * The elements that the global resolve finds: those of the file, with a use import replaced by what it imports,
   * else those found through the index.
   */
  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    return multiResolve(this, incompleteCode);
  }

  /**
   * Resolves the given reference; member references replace this to flag results found only in
   * subclasses.
   */
  protected ResolveResult @NotNull [] multiResolve(@NotNull PhpReference expression, boolean incompleteCode) {
    Collection<? extends PhpNamedElement> elements = expression.resolveGlobal(incompleteCode);
    List<PsiElement> targets = new ArrayList<>();
    for (PhpNamedElement element : elements) {
      // Null entries from resolveGlobal are dropped before the results are built.
      if (element != null) targets.add(element);
    }
    return PsiElementResolveResult.createResults(targets);
  }

  /**
   * The one element the reference stands for, or null when none or several are found.
   */
  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // Several candidates count as no answer; callers that can use every candidate must call
    // multiResolve.
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return this;
  }

  @Override
  public PsiReference getReference() {
    // A reference without a readable name offers no PsiReference, so no reference ever has to
    // cover the whole element.
    return canReadName() ? this : null;
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  /**
   * The name inside the element, or all of it when the name cannot be read.
   */
  @Override
  public @NotNull TextRange getRangeInElement() {
    ASTNode nameNode = getNameNode();
    // With no name token the whole element is the range.
    if (nameNode == null) return new TextRange(0, getTextLength());
    // The offset is relative to the element. Example: element at 100, name at 105 with length 3
    // gives 5..8.
    int start = nameNode.getStartOffset() - getNode().getStartOffset();
    return new TextRange(start, start + nameNode.getTextLength());
  }

  /**
   * The name as written, with its qualifier (the text up to the end of the name): an import alias stays the alias.
   */
  @Override
  public @NotNull String getCanonicalText() {
    // Text after the name, such as call arguments, is cut off.
    return getText().substring(0, getRangeInElement().getEndOffset());
  }

  /**
   * Writes the new name into the name token.
   */
  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    ASTNode nameNode = getNameNode();
    if (nameNode == null) throw new IncorrectOperationException("the reference has no name to rename: " + getText());
    // The new leaf keeps the old token's element type, so only the text changes and the qualifier
    // is left as written.
    getNode().replaceChild(nameNode, ASTFactory.leaf(nameNode.getElementType(), newElementName));
    return this;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    if (!(element instanceof PhpNamedElement)) throw new IncorrectOperationException("cannot bind a PHP reference to " + element);
    // Binding only renames. The qualifier and the imports stay as they are.
    return handleElementRename(((PhpNamedElement)element).getName());
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    for (ResolveResult result : multiResolve(false)) {
      // Invalid results are skipped, and the comparison uses PsiManager equivalence rather than
      // identity.
      if (result.isValidResult() && element.getManager().areElementsEquivalent(element, result.getElement())) return true;
    }
    return false;
  }

  @Override
  public boolean isSoft() {
    return false;
  }

  /**
   * Whether an unqualified function or constant name may fall back to the global namespace, as
   * PHP does when the namespace has no such function or constant.
   */
  public static boolean allowGlobal(@NotNull PhpReference reference) {
    // Any qualifier, "namespace\" included, turns off the fallback.
    return reference.getImmediateNamespaceName().isEmpty();
  }

  /**
   * The namespace that a namespace written in a context stands for, with a trailing backslash:
   * a fully qualified one as is, "namespace\A" and a relative "A" inside the enclosing namespace,
   * and a first part that is a use import replaced by what it imports.
   */
  public static @NotNull String findNamespaceName(@NotNull String immediateNamespace, @NotNull PsiElement context) {
    // A fully qualified namespace is kept; only repeated backslashes collapse and a trailing one
    // is added.
    if (immediateNamespace.startsWith("\\")) return withTrailingSlash(immediateNamespace);
    // a name imported by a use statement is always fully qualified (a trait use in a class is not an import)
    PhpUse use = PhpPsiUtil.getParentByCondition(context, false, PhpUse.INSTANCEOF);
    if (use != null && !use.isTraitImport()) {
      // in a group use ("use A\{B, C}") the name goes on from the group's prefix
      PhpUseList list = PhpUseImpl.getUseList(use);
      PhpNamespaceReference prefix = list == null ? null : list.getNamespaceReference();
      // Example: in "use A\{B\C}" the qualifier "B\" gives "\A\B\". Outside a group it is "\" plus
      // the qualifier.
      return withTrailingSlash("\\" + (prefix == null ? "" : prefix.getText() + "\\") + immediateNamespace);
    }
    String current = enclosingNamespace(context);
    // An unqualified name lives in the enclosing namespace, or in "\" when there is none.
    if (immediateNamespace.isEmpty()) return current;
    // The keyword is matched without case, as PHP keywords are. Example: inside "\App\",
    // "namespace\Sub\" gives "\App\Sub\".
    if (immediateNamespace.regionMatches(true, 0, "namespace\\", 0, "namespace\\".length())) {
      return withTrailingSlash(current + immediateNamespace.substring("namespace\\".length()));
    }
    // Only the first segment can be an imported alias. "Tools\X\" splits into first "Tools" and
    // rest "X\".
    int slash = immediateNamespace.indexOf('\\');
    String first = slash < 0 ? immediateNamespace : immediateNamespace.substring(0, slash);
    String rest = slash < 0 ? "" : immediateNamespace.substring(slash + 1);
    PsiFile file = context.getContainingFile();
    if (file instanceof PhpFile) {
      // The file's top-level definitions are looked up under the enclosing namespace followed by
      // the first segment.
      for (PhpNamedElement element : ((PhpFile)file).getTopLevelDefs().get(current + first)) {
        // Function and constant imports do not apply to namespace qualifiers, so they are skipped.
        if (element instanceof PhpUse && !((PhpUse)element).isOfConst() && !((PhpUse)element).isOfFunction()) {
          // Example: with "use Lib\Tools;", the qualifier "Tools\X\" gives "\Lib\Tools\X\".
          return withTrailingSlash(PhpLangUtil.toFQN(((PhpUse)element).getFQN()) + "\\" + rest);
        }
      }
    }
    // With no matching import, the qualifier is relative to the enclosing namespace. Example: "A\"
    // in "\App\" gives "\App\A\".
    return withTrailingSlash(current + immediateNamespace);
  }

  private static @NotNull String enclosingNamespace(@NotNull PsiElement context) {
    PhpNamespace namespace = PhpPsiUtil.getParentByCondition(context, false, PhpNamespace.INSTANCEOF);
    // Outside any namespace block the global namespace "\" applies.
    return namespace == null ? "\\" : withTrailingSlash(PhpLangUtil.toFQN(namespace.getFQN()));
  }

  private static @NotNull String withTrailingSlash(@NotNull String namespace) {
    // Runs of backslashes collapse to one, so joining parts that already end in "\" is harmless.
    // Example: "\A\\B" gives "\A\B\".
    String result = namespace.replaceAll("\\\\+", "\\\\");
    return result.endsWith("\\") ? result : result + "\\";
  }

  /**
   * The resolve results as a list, each element once, in the order found.
   */
  public static <T extends PsiElement> @NotNull Collection<T> extendedResolve2(@NotNull PhpReference reference, @NotNull Collection<T> result) {
    // LinkedHashSet keeps the first occurrence of each element and the order in which elements
    // were found.
    Set<T> unique = new LinkedHashSet<>(result);
    unique.remove(null);
    return new ArrayList<>(unique);
  }
}
