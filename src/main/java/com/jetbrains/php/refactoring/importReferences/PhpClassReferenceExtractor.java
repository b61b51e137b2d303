/*
 * Walks PHP PSI elements with one recursive visitor and reports every class, constant and function
 * reference, `$this` variable, typed-property type and PHPDoc type that names something
 * importable. Each visit method works out a fully qualified name and calls
 * processReferenceInternal, which splits the written text into a leading alias and the FQN that
 * alias stands for. It then calls processReference, the hook subclasses override. For ordinary
 * names the reported element is the alias identifier token; for special class names it is the
 * whole reference, named by the resolved class. myProcessKwParent is shared state that decides
 * whether `parent` is reported.
 */
package com.jetbrains.php.refactoring.importReferences;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpClassReferenceExtractor {
  protected boolean myProcessKwParent = true; // for extractor: if "parent" should be replaced
  /**
   * Single visitor instance reused by every processElement call; each visit method reports only a
   * non-empty FQN.
   */
  private final PhpElementVisitor myCollectorVisitor = new PhpRecursiveElementVisitor() {
    @Override
    public void visitPhpClassReference(ClassReference reference) {
      PsiElement resolve = reference.resolve();
      String fqn = null;
      if (!(resolve instanceof PhpClass)) {
        // When the reference resolves to something other than a class, its enclosing PhpClass is
        // used instead.
        resolve = PhpPsiUtil.getParentByCondition(resolve, PhpClass.INSTANCEOF);
      }
      // Special names such as `self` take the FQN of the resolved class; the cast relies on the
      // class lookup above.
      if (resolve != null && PhpLangUtil.isClassNameSpecial(reference.getText())) {
        fqn = ((PhpClass)resolve).getFQN(); // resolved "parent", "self", "static"
      }
      else if (PhpPsiUtil.isOfType(reference.getParent(), PhpDocElementTypes.phpDocMethodType)) {
        String type = reference.getText();
        // Inside a PHPDoc @method type a single trailing "[]" is stripped only for the primitive
        // check, so `Foo[]` is tested as `Foo`, while the reported FQN stays the reference's own.
        type = PhpType.isPluralType(type) ? StringUtil.trimEnd(type, "[]") : type;
        if (!PhpType.isPrimitiveType(type)) {
          fqn = reference.getFQN();
        }
      }
      else if (!PhpType.isPrimitiveType(reference.getFQN())) {
        fqn = reference.getFQN();
      }
      if (StringUtil.isNotEmpty(fqn)) { // process reference
        processReferenceInternal(reference, fqn);
      }
    }

    @Override
    public void visitPhpConstantReference(ConstantReference reference) {
      PsiElement element = reference.resolve();
      String fqn = reference.getFQN();
      // A resolved constant's FQN replaces the one from the reference text; unresolved references
      // keep the text-based FQN.
      if (element instanceof Constant) {
        fqn = ((Constant)element).getFQN();
      }
      if (StringUtil.isNotEmpty(fqn)) { // process reference
        processReferenceInternal(reference, fqn);
      }
    }

    @Override
    public void visitPhpFunctionCall(FunctionReference reference) {
      PsiElement element = reference.resolve();
      String fqn = reference.getFQN();
      // Same fallback as for constants: the resolved function's FQN wins when resolution succeeds.
      if (element instanceof Function) {
        fqn = ((Function)element).getFQN();
      }
      if (StringUtil.isNotEmpty(fqn)) { // process reference
        processReferenceInternal(reference, fqn);
      }
    }

    @Override
    public void visitPhpField(Field field) {
      // todo, check reference here
      PhpTypeDeclaration typeDeclaration = PhpPsiUtil.getPrevSiblingByCondition(field, PhpTypeDeclaration.class::isInstance);
      if (typeDeclaration != null) {
        typeDeclaration.getClassReferences().forEach(r -> r.accept(this));
      }
    }

    @Override
    public void visitPhpVariable(Variable variable) {
      // Only `$this` is reported, with the FQN of the class it resolves to; other variables are
      // ignored.
      if ("this".equals(variable.getName())) {
        PsiElement resolve = variable.resolve();
        if (resolve instanceof PhpClass) {
          processReferenceInternal(variable, ((PhpClass)resolve).getFQN());
        }
      }
    }

    @Override
    public void visitPhpDocType(PhpDocType docType) {
      for (String type : docType.getGlobalType().getTypes()) {
        // Each type of the union is reported after every array suffix is removed, e.g. `Foo[][]`
        // becomes `Foo`, unless it is primitive, resource or numeric.
        String fqn = trimPluralSuffix(type);
        if (!PhpType.isPrimitiveType(fqn) && !PhpType.isResourceOrNumberType(fqn)) {
          processReferenceInternal(docType, fqn);
        }
      }
    }

    private String trimPluralSuffix(@NotNull String type) {
      if (PhpType.isPluralType(type)) {
        return trimPluralSuffix(StringUtil.trimEnd(type, "[]"));
      }
      return type;
    }
  };

  @Nullable
  private static Pair<String, String> splitReference(@Nullable String reference, @NotNull String fqn) {
    if (reference != null && !PhpLangUtil.isFqn(reference)) {
      int i = reference.indexOf("\\");
      String alias = i > -1 ? reference.substring(0, i) : reference;
      int j = i > -1 ? fqn.lastIndexOf(reference.substring(i)) : -1;
      String importedFqn = j > -1 ? fqn.substring(0, j) : fqn;
      return Pair.create(alias, importedFqn);
    }
    return null;
  }

  @Nullable
  private static String getReferenceText(@NotNull final PhpReference reference) {
    PhpNamespaceReference namespace = PhpPsiUtil.getChildByCondition(reference, PhpNamespaceReference.INSTANCEOF);
    if (namespace == null) {
      // Without a namespace prefix the text is just the name; with one, the prefix text such as
      // `Sub\` is prepended.
      return reference.getName();
    }
    return namespace.getText() + reference.getName();
  }

  private void processReferenceInternal(@NotNull final PhpReference reference, @NotNull final String fqn) {
    String referenceText = getReferenceText(reference);
    Pair<String, String> split = splitReference(referenceText, fqn);
    String alias = Pair.getFirst(split);
    String importedFqn = split == null ? fqn : split.second;
    // A null alias means the reference is fully qualified or has no text, so there is nothing to
    // report; `static`, `parent` when disabled, and `self` in doc types are skipped too.
    if (alias == null || alias.equalsIgnoreCase("static") ||
        !myProcessKwParent && alias.equalsIgnoreCase("parent") ||
        reference instanceof PhpDocType && alias.equalsIgnoreCase("self")) {
      return;
    }
    // Ordinary names are reported with the alias identifier token as the element to rewrite;
    // without that token nothing is reported.
    if (alias.equalsIgnoreCase("static") || (!PhpLangUtil.isClassNameSpecial(alias) && !alias.equalsIgnoreCase("$this"))) {
      assert PhpLangUtil.isFqn(fqn);
      PsiElement identifier = getAliasedIdentifier(reference);
      if (identifier != null) {
        processReference(alias, importedFqn, identifier, reference);
      }
      return;
    }
    String name = null;
    // Special names are reported under the resolved class's short name, and only when the
    // reference resolves to a PhpClass.
    PsiElement resolvedElement = reference.resolve();
    PhpClass resolvedClass = null;
    if (resolvedElement instanceof PhpClass) {
      resolvedClass = ((PhpClass)resolvedElement);
      name = resolvedClass.getName();
    }
    if (name != null) {
      if (importedFqn.equalsIgnoreCase("$this") || importedFqn.equalsIgnoreCase("parent")) {
        // Keywords that cannot serve as an FQN are swapped for the resolved class's FQN, and the
        // whole reference is reported as the identifier.
        importedFqn = resolvedClass.getFQN(); // "$this" resolved to this class, "parent" - to parent
      }
      processReference(name, importedFqn, reference, reference);
    }
  }

  @Nullable
  protected static PsiElement getAliasedIdentifier(@NotNull final PhpReference reference) {
    final PhpNamespaceReference namespace = PhpPsiUtil.getChildByCondition(reference, PhpNamespaceReference.INSTANCEOF);
    // Code references look for an IDENTIFIER token and doc types for DOC_IDENTIFIER, searched in
    // the namespace prefix when there is one, otherwise in the reference itself.
    IElementType token =
      (reference instanceof ClassReference || reference instanceof FunctionReference || reference instanceof ConstantReference) ?
      PhpTokenTypes.IDENTIFIER : PhpDocTokenTypes.DOC_IDENTIFIER;
    return PhpPsiUtil.getChildOfType(namespace == null ? reference : namespace, token);
  }

  @Deprecated(forRemoval = true)
  protected void processReference(@NotNull String name, @NotNull String fqn, @NotNull PsiElement identifier) {
  }

  @SuppressWarnings({"unused", "deprecation"})
  protected void processReference(@NotNull String name, @NotNull String fqn, @NotNull PsiElement identifier, @NotNull PhpReference reference) {
    processReference(name, fqn, identifier);
  }

  public void processElement(@NotNull PsiElement element, boolean withPhpDoc) {
    //todo in the case of property, type should be processed as well
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.CLASS_FIELDS) || PhpPsiUtil.isOfType(element, PhpElementTypes.CLASS_CONSTANTS)) {
      List<PsiElement> fields = PhpPsiUtil.getChildren(element, Field.INSTANCEOF);
      if (!fields.isEmpty()) {
        processElements(fields, withPhpDoc);
      }
    }
    if (withPhpDoc && element instanceof PhpNamedElement) {
      PhpDocComment comment = ((PhpNamedElement)element).getDocComment();
      if (comment != null) {
        comment.accept(myCollectorVisitor);
      }
    }
    // The element itself is always visited last, after its fields and doc comment.
    element.accept(myCollectorVisitor);
  }

  public void processElements(@NotNull Collection<? extends PsiElement> originalElements, boolean withPhpDoc) {
    // Elements are processed in collection order with no deduplication, so repeated elements are
    // reported again.
    for (PsiElement element : originalElements) {
      processElement(element, withPhpDoc);
    }
  }
}
