package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.completion.PhpCompletionSorting;
import com.jetbrains.php.completion.PhpLookupElement;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inserts a reference to a named PHP element (class, function, constant) and makes it resolve: the
 * element is imported with a use statement when auto-import allows, otherwise its namespace is
 * written in front of the name. Subclasses add what follows the name.
 */
public class PhpReferenceInsertHandler implements InsertHandler<LookupElement> {
  /**
   * Language constructs and the literal constants that read like functions or constants but are
   * never imported or qualified.
   */
  public static final Set<String> SPECIAL_REFERENCES =
    Set.of("array", "isset", "empty", "unset", "list", "eval", "exit", "die", "print", "echo", "true", "false", "null");

  private static final PhpReferenceInsertHandler INSTANCE = new PhpReferenceInsertHandler();

  public static PhpReferenceInsertHandler getInstance() {
    return INSTANCE;
  }

  protected PhpReferenceInsertHandler() {
  }

  /** Whether handleInsert imports or qualifies the name. */
  protected boolean shouldProcessReferenceImport() {
    return true;
  }

  /**
   * Whether handleInsert itself puts a use alias of the element in place of its name; subclasses
   * that add more text first, and replace it themselves afterwards, say no.
   */
  protected boolean shouldTryToReplaceReferenceWithAliasAfterInsertion() {
    return true;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement lookupElement) {
    if (shouldTryToReplaceReferenceWithAliasAfterInsertion()) {
      tryToReplaceReferenceWithAlias(context, lookupElement, false);
    }
    String fqn = getFQN(lookupElement);
    if (fqn == null || isRootNamespace(fqn) || SPECIAL_REFERENCES.contains(PhpLangUtil.toShortName(fqn).toLowerCase())) return;
    PhpReference reference = findReference(context);
    if (reference == null) return;
    // A name that was typed with its namespace already resolves.
    String text = reference.getText();
    if (text != null && text.contains("\\")) return;
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(reference);
    if (scope == null || PhpCodeInsightUtil.isSameNamespace(scope, fqn)) return;
    if (!PhpCodeEditUtil.importIfNeeded(reference, fqn, scope)) {
      insertQualifier(context, fqn);
    }
    commit(context);
  }

  /**
   * When the element is imported under an alias in the scope, the inserted name is replaced by the
   * alias. With onlyInNamespace, only scopes that are namespaces are looked at.
   */
  protected static void tryToReplaceReferenceWithAlias(@NotNull InsertionContext context, @NotNull LookupElement lookupElement,
                                                       boolean onlyInNamespace) {
    String fqn = getFQN(lookupElement);
    PhpReference reference = findReference(context);
    if (fqn == null || reference == null) return;
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(reference);
    if (scope == null || onlyInNamespace && !(scope instanceof com.jetbrains.php.lang.psi.elements.PhpNamespace)) return;
    for (PhpUse use : PsiTreeUtil.findChildrenOfType(scope, PhpUse.class)) {
      String alias = use.getAliasName();
      if (alias != null && PhpLangUtil.equalsClassNames(use.getFQN(), fqn)) {
        int start = context.getStartOffset();
        int end = start + lookupElement.getLookupString().length();
        if (end <= context.getDocument().getTextLength()) {
          context.getDocument().replaceString(start, end, alias);
          context.getEditor().getCaretModel().moveToOffset(start + alias.length());
          commit(context);
        }
        return;
      }
    }
  }

  /**
   * A field or method completed as a bare name inside its class gets "$this->" in front, or
   * "static::" for a static member and "self::" for a class constant.
   */
  protected static void possiblyInsertThis(@NotNull InsertionContext context, @NotNull LookupElement lookupElement) {
    PsiElement object = PhpCompletionSorting.unwrapLookupElement(lookupElement).getPsiElement();
    if (!(object instanceof PhpClassMember)) return;
    commit(context);
    PsiElement leaf = context.getFile().findElementAt(context.getStartOffset());
    PsiElement parent = leaf == null ? null : leaf.getParent();
    if (parent instanceof MemberReference || !(parent instanceof ConstantReference || parent instanceof FunctionReference)) return;
    PhpClassMember member = (PhpClassMember)object;
    String prefix;
    if (member instanceof Field && ((Field)member).isConstant()) {
      prefix = "self::";
    }
    else if (member.getModifier().isStatic()) {
      prefix = member instanceof Field ? "static::$" : "static::";
    }
    else {
      prefix = "$this->";
    }
    context.getDocument().insertString(context.getStartOffset(), prefix);
    commit(context);
  }

  /** Puts the namespace of fqn, with its separators, before the completed name. */
  public static void insertQualifier(@NotNull InsertionContext context, @NotNull String fqn) {
    PhpInsertHandlerUtil.insertQualifier(context, fqn);
  }

  /** Whether fqn names an element of the global namespace. */
  public static boolean isRootNamespace(@NotNull String fqn) {
    String parent = PhpLangUtil.getParentQualifiedName(fqn);
    return parent.isEmpty() || "\\".equals(parent);
  }

  private static @Nullable String getFQN(@NotNull LookupElement lookupElement) {
    LookupElement unwrapped = PhpCompletionSorting.unwrapLookupElement(lookupElement);
    PhpNamedElement element = unwrapped instanceof PhpLookupElement
                              ? ((PhpLookupElement)unwrapped).getNamedElement()
                              : unwrapped.getPsiElement() instanceof PhpNamedElement ? (PhpNamedElement)unwrapped.getPsiElement() : null;
    return element == null ? null : element.getFQN();
  }

  private static @Nullable PhpReference findReference(@NotNull InsertionContext context) {
    commit(context);
    PsiElement leaf = context.getFile().findElementAt(context.getStartOffset());
    return PsiTreeUtil.getParentOfType(leaf, PhpReference.class, false);
  }

  private static void commit(@NotNull InsertionContext context) {
    PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
  }
}
