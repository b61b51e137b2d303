package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocTypeImpl;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class name in code: "Foo", "\A\Foo", "A\Foo", or self, static and parent. It resolves through
 * the use imports of the file, then through the index by its fully qualified name.
 */
public class ClassReferenceImpl extends PhpReferenceImpl implements ClassReference {
  public ClassReferenceImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpClassReference(this);
  }

  /**
   * The name token: an identifier, or "static", "array" or "callable" used as a type.
   */
  @Override
  public @Nullable ASTNode getNameNode() {
    ASTNode name = super.getNameNode();
    if (name != null) return name;
    // Used only when the parent finds no name. A keyword in last place stands in as the name, and
    // any other last token gives null.
    ASTNode last = getNode().getLastChildNode();
    return last != null && PhpTokenTypes.tsKEYWORDS.contains(last.getElementType()) ? last : null;
  }

  /**
   * The fully qualified name: what a use import of the name stands for, the enclosing class for
   * self and static, or the namespace joined with the name.
   */
  @Override
  public @Nullable String getFQN() {
    String name = getName();
    if (name == null) return null;
    // Only an unqualified name that is not itself the name a use declaration brings in may stand
    // for an import. "A\Foo" always takes the namespace path below.
    if (getImmediateNamespaceName().isEmpty() && !isImportedName(this)) {
      // Special class names and primitive types are never prefixed with the namespace.
      if (PhpLangUtil.isClassNameSpecial(name) || PhpType.isPrimitiveType(name)) return PhpLangUtil.toFQN(name);
      for (PhpNamedElement element : resolveLocal(this, name, getNamespaceName())) {
        // The first class import found wins, even when several match.
        if (element instanceof PhpUse) return PhpLangUtil.toFQN(element.getFQN());
      }
    }
    // The namespace name is joined directly, with no separator added here.
    return getNamespaceName() + name;
  }

  @Override
  public @NotNull Collection<String> getSignatureParts() {
    String fqn = getFQN();
    // A single class-signed part, or none when the fully qualified name cannot be told.
    return fqn == null ? Collections.emptyList() : Collections.singletonList(PhpTypeSignatureKey.CLASS.sign(fqn));
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveLocal() {
    String name = getName();
    // Qualified names and names that are themselves imported have no local targets.
    return name == null || !getImmediateNamespaceName().isEmpty() || isImportedName(this) ? Collections.emptyList()
                                                                                          : resolveLocal(this, name, getNamespaceName());
  }

  @Override
  public @NotNull PhpType resolveLocalType() {
    String name = getName();
    if (name == null) return PhpType.EMPTY;
    PhpType special = resolveClassTypeFromSpecialName(this, name);
    // static (and self in a trait) stands for the class the member is used through: the polymorphic signature of this class
    if (!special.isEmpty() && PhpDocTypeImpl.isPolymorphicClassReference(PhpLangUtil.toName(name), PhpPsiUtil.getParentByCondition(this, false, PhpClass.INSTANCEOF))) {
      // Each class of the special type is signed as polymorphic, so the type follows the class the
      // member is used through.
      return special.map(PhpTypeSignatureKey.POLYMORPHIC_CLASS::sign);
    }
    // Other special names, such as parent or self outside a trait, keep the plain class type.
    if (!special.isEmpty()) return special;
    String fqn = getFQN();
    return fqn == null ? PhpType.EMPTY : new PhpType().add(fqn);
  }

  @Override
  public @NotNull Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    String name = getName();
    if (name == null) return Collections.emptyList();
    Set<PhpNamedElement> result = new LinkedHashSet<>();
    // Imports come first, and the index by name is consulted only when no import produced
    // anything. The set drops a class reached twice and keeps the first order.
    for (PhpNamedElement element : resolveLocal()) {
      if (element instanceof PhpUse) {
        result.addAll(PhpIndex.getInstance(getProject()).getAnyByFQN(PhpLangUtil.toFQN(element.getFQN())));
      }
    }
    if (result.isEmpty()) result.addAll(resolveGlobal(this, name, getNamespaceName(), incompleteCode));
    return extendedResolve2(this, result);
  }

  /**
   * The name of "new Foo()" leads to the constructor that the expression calls (the class's own or an inherited one), to the
   * class where it has none.
   */
  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    ResolveResult[] results = super.multiResolve(incompleteCode);
    // the name that a use import of a namespace brings in ("Util" in "use App\Util;") leads to the namespace
    if (results.length == 0 && isImportedName(this)) return PsiElementResolveResult.createResults(PhpIndex.getInstance(getProject()).getNamespacesByName(getFQN()));
    // Outside "new", the results stay classes.
    if (!shouldResolveToConstructor(this)) return results;
    List<PsiElement> targets = new ArrayList<>();
    for (ResolveResult result : results) {
      Method constructor = result.getElement() instanceof PhpClass ? ((PhpClass)result.getElement()).getConstructor() : null;
      // A class without a constructor, or a target that is not a class, is kept as it is, so the
      // results keep their count and order.
      targets.add(constructor != null ? constructor : result.getElement());
    }
    return PsiElementResolveResult.createResults(targets);
  }

  /**
   * The classes a name stands for: for self, static and parent the enclosing class or its parent,
   * for a name a use import brings in the classes it imports, otherwise the classes, interfaces,
   * traits and enums of the index with that fully qualified name.
   */
  public static @NotNull Collection<? extends PhpNamedElement> resolveGlobal(@NotNull PhpReference reference, @Nullable String name,
                                                                            @NotNull String namespaceName, boolean incompleteCode) {
    if (name == null) return Collections.emptyList();
    PhpIndex index = PhpIndex.getInstance(reference.getProject());
    PhpType special = resolveClassTypeFromSpecialName(reference, name);
    // A special name ends here even when the index finds no class for it. It never falls back to
    // imports or the namespace.
    if (!special.isEmpty()) {
      List<PhpClass> classes = new ArrayList<>();
      for (String fqn : special.getTypes()) classes.addAll(index.getAnyByFQN(fqn));
      return classes;
    }
    // an unqualified name that a use import brings in (as in a doc comment's type) stands for the class it imports
    if (reference.getImmediateNamespaceName().isEmpty()) {
      List<PhpNamedElement> imported = new ArrayList<>();
      for (PhpNamedElement element : resolveLocal(reference, name, namespaceName)) {
        if (element instanceof PhpUse) imported.addAll(index.getAnyByFQN(PhpLangUtil.toFQN(element.getFQN())));
      }
      if (!imported.isEmpty()) return imported;
    }
    // Otherwise the name is taken relative to the namespace.
    return index.getAnyByFQN(PhpLangUtil.toFQN(PhpLangUtil.concat(namespaceName, name)));
  }

  /**
   * The use imports of the context's file that bring the name into the namespace.
   */
  public static @NotNull Collection<? extends PhpNamedElement> resolveLocal(@NotNull PsiElement context, @NotNull String name,
                                                                           @NotNull String namespaceName) {
    PsiFile file = context.getContainingFile();
    if (!(file instanceof PhpFile)) return Collections.emptyList();
    List<PhpNamedElement> result = new ArrayList<>();
    // The file's top-level definitions are looked up by the namespace name joined directly with
    // the name, so both must be in the form the file uses for its keys.
    for (PhpNamedElement element : ((PhpFile)file).getTopLevelDefs().get(namespaceName + name)) {
      // Only class imports count. "use const", "use function" and trait "use" inside a class are
      // skipped.
      if (element instanceof PhpUse && !((PhpUse)element).isOfConst() && !((PhpUse)element).isOfFunction() &&
          !((PhpUse)element).isTraitImport()) {
        result.add(element);
      }
    }
    return result;
  }

  /**
   * The class that self or static stand for in the context (its enclosing class), or that parent
   * stands for (that class's parent); empty for any other name.
   */
  public static @NotNull PhpType resolveClassTypeFromSpecialName(@NotNull PsiElement context, @NotNull String name) {
    String plain = PhpLangUtil.toName(name);
    // The name may arrive fully qualified, so it is reduced to its plain form before the check.
    if (!PhpLangUtil.isClassNameSpecial(plain)) return PhpType.EMPTY;
    PhpClass containingClass = PhpPsiUtil.getParentByCondition(context, false, PhpClass.INSTANCEOF);
    // Outside a class, self, static and parent stand for nothing.
    if (containingClass == null) return PhpType.EMPTY;
    // Compared ignoring case, as PHP treats these names: "PARENT" works too.
    if ("parent".equalsIgnoreCase(plain)) {
      String superFQN = containingClass.getSuperFQN();
      // A class without a parent gives an empty type.
      return superFQN == null ? PhpType.EMPTY : new PhpType().add(superFQN);
    }
    return new PhpType().add(containingClass.getFQN());
  }

  /**
   * The classes a variable used as a class ("$class::CONST", "new $class") may hold: the class
   * names of its type.
   */
  public static @NotNull Collection<String> inferDynamicClassReferenceFQNs(@NotNull Variable variable) {
    List<String> result = new ArrayList<>();
    for (String type : variable.getType().global(variable.getProject()).getTypes()) {
      // Only names starting with a backslash that are not primitive types are kept. Everything
      // else in the type is dropped.
      if (!PhpType.isPrimitiveType(type) && type.startsWith("\\")) result.add(type);
    }
    return result;
  }

  /**
   * Whether the name in a type declaration is one of the language's own types, which need no import.
   */
  public static boolean isPrimitiveTypeDeclaration(@NotNull PsiElement element, @NotNull String fqn) {
    // A primitive name outside a type declaration does not count.
    return element.getParent() instanceof PhpTypeDeclaration && PhpType.isPrimitiveType(fqn);
  }

  /**
   * A name that a use declaration imports resolves to the declaration, and refers to the class that it imports as well; the class
   * name of "new Foo()" refers to the constructor that the expression calls (the class's own or an inherited one) too.
   */
  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    if (super.isReferenceTo(element)) return true;
    for (PhpNamedElement target : resolveGlobal(false)) {
      // Elements are compared with the manager's equivalence check rather than equals, so two
      // objects for the same declaration match.
      if (element.getManager().areElementsEquivalent(element, target)) return true;
      // The constructor counts only under "new", matching what multiResolve returns there.
      if (element instanceof Method && target instanceof PhpClass && shouldResolveToConstructor(this) &&
          element.getManager().areElementsEquivalent(element, ((PhpClass)target).getConstructor())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Whether going to the class of "new Foo()" should go to the constructor that the expression calls.
   */
  public static boolean shouldResolveToConstructor(@NotNull ClassReference reference) {
    return reference.getParent() instanceof NewExpression;
  }
}
