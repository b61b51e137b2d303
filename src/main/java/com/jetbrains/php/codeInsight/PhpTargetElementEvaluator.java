/*
 * Tells the IDE which element a PHP element or reference targets: class alias calls in string
 * literals, variables, use imports and the class named in a new expression. getElementByReference
 * first looks for a top-level use statement in the same file whose alias the reference names
 * within the same use scope. Only then does it fall back to the constructor, or the class, for a
 * new expression. getName and referenceToAlias supply the compared name and the kind check that
 * this alias lookup relies on.
 */
package com.jetbrains.php.codeInsight;

import com.intellij.codeInsight.TargetElementEvaluatorEx2;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.classAlias.PhpClassAliasUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassAliasImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;

import java.util.Collection;

import kotlin.LazyKt;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTargetElementEvaluator extends TargetElementEvaluatorEx2 {

  /**
   * Both single- and double-quoted string tokens may name a class alias.
   */
  private static final TokenSet STRINGS = TokenSet.create(PhpTokenTypes.STRING_LITERAL, PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE);

  @Nullable
  @Override
  public PsiElement getNamedElement(@NotNull PsiElement element) {
    // Applies to a string inside a function call, searched up to the enclosing statement, that
    // PhpClassAliasUtil recognizes as an alias declaration. The target is then a synthetic alias
    // element holding the alias and original FQNs, which lazily points back at the call.
    if (PhpPsiUtil.isOfType(element, STRINGS)) {
      FunctionReference reference = PhpPsiUtil.getParentByCondition(element, true, FunctionReference.INSTANCEOF, Statement.INSTANCEOF);
      if (reference != null) {
        PhpClassAliasUtil.ExtractResult result = PhpClassAliasUtil.extractClassAlias(reference);
        if (result != null) {
          VirtualFile file = reference.getContainingFile().getVirtualFile();
          return new PhpClassAliasImpl(result.getAliasFqn(), result.getOriginalFqn(), reference.getProject(),
                                       file, LazyKt.lazyOf(reference));
        }
      }
    }
    return super.getNamedElement(element);
  }

  @Override
  public boolean isAcceptableNamedParent(@NotNull PsiElement parent) {
    // Doc-comment variables are never accepted as named parents. A plain variable is accepted if
    // it declares itself, or if every declaration found for its name is a non-declaring Variable,
    // which also holds when none is found.
    if (parent instanceof PhpDocVariable) {
      return false;
    }
    else if (parent instanceof Variable) {
      if (((Variable)parent).isDeclaration()) {
        return true;
      }

      return VariableImpl.collectDeclarations(parent, false, ((Variable)parent).getName()).stream()
        .allMatch(decl -> decl instanceof Variable && !((Variable)decl).isDeclaration());
    }
    return super.isAcceptableNamedParent(parent);
  }

  @Nullable
  public PsiElement getElementByReference(@NotNull PsiReference reference, int flags) {
    // A matching use alias takes priority over class resolution; the flags are not consulted.
    PhpUse useElement = PhpTargetElementEvaluator.getElementByReference(reference);
    if (useElement != null) {
      return useElement;
    }

    if (reference instanceof ClassReference) {
      PhpNamedElement resolvedClass = PhpTargetElementEvaluator.getTargetClass((ClassReference)reference);
      if (resolvedClass != null) {
        return resolvedClass;
      }
    }

    return null;
  }

  @Nullable
  public static PhpNamedElement getTargetClass(@NotNull ClassReference reference) {
    // Applies only to a reference that should resolve to a constructor and resolves globally to
    // exactly one element; getOnlyItem gives null for zero or several results. A class without its
    // own constructor yields the class itself.
    if (ClassReferenceImpl.shouldResolveToConstructor(reference)) {
      Collection<? extends PhpNamedElement> resolvedClasses =
        ClassReferenceImpl.resolveGlobal(reference, reference.getName(), reference.getNamespaceName(), true);
      PhpNamedElement resolvedClass = ContainerUtil.getOnlyItem(resolvedClasses);
      if (resolvedClass instanceof PhpClass) {
        return ObjectUtils.notNull(((PhpClass)resolvedClass).getOwnConstructor(), resolvedClass);
      }
    }
    return null;
  }

  /**
   * The class that the class name of "new Foo()" names (the reference leads to the constructor), which a rename or move at the
   * name acts on, as at the class's declaration.
   */
  @Nullable
  public static PhpClass getClassOfNew(@Nullable PsiReference reference) {
    // Unlike getTargetClass, this returns the class rather than its constructor, and null when the
    // single result is not a PhpClass.
    if (!(reference instanceof ClassReference) || !ClassReferenceImpl.shouldResolveToConstructor((ClassReference)reference)) return null;
    ClassReference ref = (ClassReference)reference;
    return ObjectUtils.tryCast(ContainerUtil.getOnlyItem(ClassReferenceImpl.resolveGlobal(ref, ref.getName(), ref.getNamespaceName(), true)), PhpClass.class);
  }

  @Nullable
  public static PhpUse getElementByReference(@NotNull PsiReference reference) {
    // Fully qualified names bypass use imports in PHP, so they never match an alias.
    if (reference instanceof PhpReference && ((PhpReference)reference).isAbsolute()) {
      return null;
    }

    PsiElement element = reference.getElement();
    PsiFile file = element.getContainingFile();
    if (file instanceof PhpFile) {
      String referenceName = getName(reference);
      // Scans only the file's top-level definitions and returns the first use statement whose
      // alias the reference points to.
      return StreamEx.of(((PhpFile)file).getTopLevelDefs().values())
        .select(PhpUse.class)
        .findFirst(declaration -> referenceToAlias(reference, element, referenceName, declaration))
        .orElse(null);
    }

    return null;
  }

  @NotNull
  private static String getName(@NotNull PsiReference reference) {
    PsiElement element = reference.getElement();
    // For a doc reference that starts with an identifier token, only that first token's text is
    // compared.
    if (element instanceof PhpDocRef && PhpPsiUtil.isOfType(element.getFirstChild(), PhpDocTokenTypes.DOC_IDENTIFIER)) {
      String name = element.getFirstChild().getText();
      return name;
    }
    if (reference instanceof PhpDocType) {
      ASTNode nameNode = ((PhpDocType)reference).getNameNode();
      if (nameNode != null) {
        // For a doc type, the text up to the end of its name node is taken, dropping anything
        // after it.
        String fqn = ((PhpDocType)reference).getText()
          .substring(0, nameNode.getPsi().getTextRangeInParent().getEndOffset());
        return fqn;
      }
    }
    String name = reference.getCanonicalText();
    return name;
  }

  private static boolean referenceToAlias(@NotNull PsiReference reference, PsiElement element, String referenceName, PhpUse use) {
    // Only constant references compare names case-sensitively; class, function and namespace names
    // match ignoring case, as in PHP.
    boolean caseSensitive = reference instanceof ConstantReference;
    boolean sameName = equals(referenceName, use.getAliasName(), caseSensitive);
    // Reference and use must map to the same use-operator scope, so an alias declared in another
    // scope does not apply.
    if (!sameName || PhpCodeInsightUtil.findScopeForUseOperator(element) != PhpCodeInsightUtil.findScopeForUseOperator(use)) {
      return false;
    }

    PhpUseList useList = PhpUseImpl.getUseList(element);
    // Inside a use list, the reference matches only when that list is a trait import.
    if (useList != null) {
      return useList.isTraitImport();
    }

    // Doc references match whatever kind the use imports.
    if (element instanceof PhpDocRef) {
      return true;
    }
    // Otherwise the use kind decides. Function uses match function references and callables, and
    // const uses match constant references. Namespace references match only when the reference
    // range starts at offset zero and they are not inside a namespace declaration. Any other use
    // matches class references and doc types.
    if (PhpUseImpl.isOfFunction(use)) {
      return reference instanceof FunctionReference || reference instanceof PhpCallableFunction;
    }
    else if (PhpUseImpl.isOfConst(use)) {
      return reference instanceof ConstantReference;
    }
    else if (element instanceof PhpNamespaceReference) {
      return reference.getRangeInElement().getStartOffset() == 0 && !(element.getParent() instanceof PhpNamespace);
    }
    else {
      return reference instanceof ClassReference || reference instanceof PhpDocType;
    }
  }

  private static boolean equals(String text, String aliasName, boolean caseSensitive) {
    return caseSensitive ? PhpLangUtil.equals(text, aliasName) : PhpLangUtil.equalsIgnoreCase(text, aliasName);
  }
}
