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
import com.jetbrains.php.refactoring.PhpAliasImporter;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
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

  /**
   * One shared instance; the constructor is protected so subclasses can add what follows the name.
   */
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
    // This runs first, while the completed lookup string still starts at the start offset: the
    // alias replacement finds the end of the name from that string's length, and a qualifier
    // inserted earlier would shift it.
    if (shouldTryToReplaceReferenceWithAliasAfterInsertion()) {
      tryToReplaceReferenceWithAlias(context, lookupElement, false);
    }
    String fqn = getFQN(lookupElement);
    // Nothing is done for items without a PHP element, for global names, or for language
    // constructs. The short name is lowercased, so "\Foo\ISSET" is skipped as "isset".
    if (fqn == null || isRootNamespace(fqn) || SPECIAL_REFERENCES.contains(PhpLangUtil.toShortName(fqn).toLowerCase())) return;
    PhpReference reference = findReference(context);
    if (reference == null) return;
    // A name that was typed with its namespace already resolves.
    String text = reference.getText();
    if (text != null && text.contains("\\")) return;
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(reference);
    // Without a scope there is no place for a use statement. In the same namespace the short name
    // already resolves.
    if (scope == null || PhpCodeInsightUtil.isSameNamespace(scope, fqn)) return;
    // The qualifier is written only when no import was made.
    if (!importIfNeeded(reference, fqn, scope, getElement(lookupElement))) {
      insertQualifier(context, fqn);
    }
    // The document is committed so that what runs after this sees the import or qualifier in the
    // PSI.
    commit(context);
  }

  /** A class is imported as the project's code imports classes; a function with "use function", a constant with "use const". */
  private static boolean importIfNeeded(@NotNull PhpReference reference, @NotNull String fqn, @NotNull PhpPsiElement scope,
                                        @Nullable PhpNamedElement element) {
    // Methods are Functions too; excluding them keeps them from getting "use function". They take
    // the class path.
    PhpGroupUseElement.PhpUseKeyword keyword = element instanceof Function && !(element instanceof Method) ? PhpGroupUseElement.PhpUseKeyword.FUNCTION
                                               : element instanceof Constant ? PhpGroupUseElement.PhpUseKeyword.CONSTANT : null;
    if (keyword == null) return PhpCodeEditUtil.importIfNeeded(reference, fqn, scope);
    // The name is already imported, so it resolves: return true and write no qualifier.
    if (PhpCodeInsightUtil.findImportedName(scope, fqn, keyword) != null) return true;
    // Any refusal (auto-import off, import not allowed, name conflict) returns false so that the
    // caller qualifies the name instead.
    if (!PhpCodeInsightUtil.isAutoImportEnabled(scope) || !PhpCodeInsightUtil.canImport(scope, fqn, keyword) ||
        PhpCodeInsightUtil.hasNameConflicts(scope, fqn, PhpCodeInsightUtil.ImportElementType.valueOf(keyword.name()))) {
      return false;
    }
    PhpAliasImporter.insertUseStatementWithKeyword(keyword.getValue(), fqn, null, scope);
    return true;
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
    // Read as: no scope, or onlyInNamespace is set and the scope is not a namespace.
    if (scope == null || onlyInNamespace && !(scope instanceof com.jetbrains.php.lang.psi.elements.PhpNamespace)) return;
    for (PhpUse use : PsiTreeUtil.findChildrenOfType(scope, PhpUse.class)) {
      String alias = use.getAliasName();
      // Only aliased uses count. The first matching use ends the search, even when its range check
      // fails.
      if (alias != null && PhpLangUtil.equalsClassNames(use.getFQN(), fqn)) {
        int start = context.getStartOffset();
        // Example: start 10 and lookup string "Foo" give end 13; with alias "F" the range 10 to 13
        // becomes "F" and the caret goes to 11.
        int end = start + lookupElement.getLookupString().length();
        // If the document is shorter than the lookup string expects, nothing is replaced.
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
    // The commit makes the PSI at the start offset reflect the inserted name before it is read.
    commit(context);
    PsiElement leaf = context.getFile().findElementAt(context.getStartOffset());
    PsiElement parent = leaf == null ? null : leaf.getParent();
    // An already qualified reference (a MemberReference) is left alone, and so is anything that is
    // not a bare constant or function reference.
    if (parent instanceof MemberReference || !(parent instanceof ConstantReference || parent instanceof FunctionReference)) return;
    PhpClassMember member = (PhpClassMember)object;
    String prefix;
    // Class constants are Fields marked constant and take "self::". A static field needs "$" after
    // "::": "count" becomes "static::$count".
    if (member instanceof Field && ((Field)member).isConstant()) {
      prefix = "self::";
    }
    else if (member.getModifier().isStatic()) {
      prefix = member instanceof Field ? "static::$" : "static::";
    }
    else {
      prefix = "$this->";
    }
    // The prefix goes in front of the name, so the name's text moves right by the prefix's length.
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
    // Both an empty parent and a lone backslash mean the global namespace.
    return parent.isEmpty() || "\\".equals(parent);
  }

  private static @Nullable String getFQN(@NotNull LookupElement lookupElement) {
    PhpNamedElement element = getElement(lookupElement);
    return element == null ? null : element.getFQN();
  }

  private static @Nullable PhpNamedElement getElement(@NotNull LookupElement lookupElement) {
    LookupElement unwrapped = PhpCompletionSorting.unwrapLookupElement(lookupElement);
    // A PhpLookupElement gives its named element directly; other items fall back to their PSI
    // element when it is a named PHP element.
    return unwrapped instanceof PhpLookupElement
           ? ((PhpLookupElement)unwrapped).getNamedElement()
           : unwrapped.getPsiElement() instanceof PhpNamedElement ? (PhpNamedElement)unwrapped.getPsiElement() : null;
  }

  private static @Nullable PhpReference findReference(@NotNull InsertionContext context) {
    // The document is committed first so that the PSI matches the inserted text at the start
    // offset.
    commit(context);
    PsiElement leaf = context.getFile().findElementAt(context.getStartOffset());
    // The leaf itself counts (not strict), as well as its ancestors.
    return PsiTreeUtil.getParentOfType(leaf, PhpReference.class, false);
  }

  private static void commit(@NotNull InsertionContext context) {
    PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
  }
}
