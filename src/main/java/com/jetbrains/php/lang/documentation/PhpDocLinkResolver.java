/*
 * Resolves the text of a PHPDoc link to PSI elements relative to a context element. The link can
 * name a class, a member, a function, a variable or a constant. The static resolve method splits
 * the link into an optional class part and a function, variable or plain name. It then tries
 * lookups in a fixed order and stops at the first one that yields anything. For unqualified names,
 * the find helpers first try a namespace reference under the context's parent, then use imports in
 * scope, then a project-wide index search by short name.
 */
package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocLinkResolver {
  @NotNull private final String myLink;
  @NotNull private final PsiElement myContext;

  public PhpDocLinkResolver(@NotNull String link, @NotNull PsiElement context) {
    myLink = link;
    myContext = context;
  }

  /**
   * The result is in lookup order and is empty when nothing matches. A trailing "()" sets
   * functionName before the prefix checks run, so "Foo::bar()" gets className Foo, functionName
   * bar, and also unqualifiedName bar().
   */
  @NotNull
  public static Collection<@NotNull Result> resolve(@NotNull String myLink, @NotNull PsiElement myContext) {
    List<Result> result = new SmartList<>();
    String className = null;
    String functionName = null;
    String fieldName = null;
    String unqualifiedName = null;

    // Only an index above zero counts, so a link that starts with "::" keeps className null and
    // keeps the whole text as its name.
    int doubleColIndex = myLink.indexOf("::");
    if (doubleColIndex > 0) {
      className = myLink.substring(0, doubleColIndex);
    }
    // A "[]" suffix overrides any class part taken from "::". For "Foo[]", the member lookups then
    // use the name "Foo[]", and if they find nothing the classes themselves are returned.
    int bracketIndex = myLink.indexOf("[]");
    if (bracketIndex > 0) {
      className = myLink.substring(0, bracketIndex);
    }
    if (myLink.endsWith("()")) {
      // When doubleColIndex is -1, indexOf searches from the start, so "bar()" yields "bar".
      functionName = myLink.substring(doubleColIndex > 0 ? doubleColIndex + 2 : 0, myLink.indexOf("()", doubleColIndex));
    }

    if (myLink.startsWith("function ")) {
      // This overrides any name taken from "()". For example, "function foo()" becomes " foo()"
      // and then "foo()" after trim.
      functionName = myLink.substring("function".length()).trim();
    }
    else if (myLink.contains("$")) {
      int nameStart = myLink.indexOf("$") + 1;
      if (nameStart <= myLink.length()) {
        // Everything after the first "$" becomes the name, so "Foo::$bar" gives "bar" and keeps
        // Foo as className.
        fieldName = myLink.substring(nameStart);
      }
    }

    else {
      unqualifiedName = myLink.substring(doubleColIndex > 0 ? doubleColIndex + 2 : 0);
    }

    if (className == null) {
      // TODO: It is difficult to figure out what kind of symbol is it: class, method, function, constant, variable.
      //There is only so much we can reasonably do. Let's try.
      PhpClass clazz = (PhpClass)PhpPsiUtil.getParentByCondition(myContext, false, PhpClass.INSTANCEOF, PhpNamespace.INSTANCEOF);
      // Without a class part, global functions come first, and a same-named method of the
      // enclosing class is used only when none is found.
      if (functionName != null) {
        addAll(result, findFunctions(functionName, myContext));
        if (result.isEmpty() && clazz != null) {
          addIfNotNull(result, clazz, clazz.findMethodByName(functionName));
        }
      }
      else if (fieldName != null) {
        addAll(result, findVariable(fieldName, myContext));
        if (result.isEmpty() && clazz != null) {
          addIfNotNull(result, clazz, clazz.findFieldByName(fieldName, false));
        }
      }
      else if (unqualifiedName != null) {
        // For a bare name the order is: method, field with false, classes, functions without a
        // trailing "()", and finally the field with true together with the constants, both added
        // rather than one replacing the other.
        if (clazz != null) {
          addIfNotNull(result, clazz, clazz.findMethodByName(unqualifiedName));
          if (result.isEmpty()) {
            addIfNotNull(result, clazz, clazz.findFieldByName(unqualifiedName, false));
          }
        }
        if (result.isEmpty()) {
          addAll(result, findClasses(unqualifiedName, myContext));
        }
        if (result.isEmpty()) {
          addAll(result, findFunctions(StringUtil.trimEnd(unqualifiedName, "()"), myContext));
        }
        if (result.isEmpty()) {
          if (clazz != null) {
            addIfNotNull(result, clazz, clazz.findFieldByName(unqualifiedName, true));
          }
          addAll(result, findConstants(unqualifiedName, myContext));
        }
      }
    }

    else {
      PhpIndex index = PhpIndex.getInstance(myContext.getProject());
      // Classes come from two sources merged into a set, so duplicates collapse. One is the type
      // that the special-name handling of ClassReferenceImpl gives for className, looked up by
      // signature; the other is the regular findClasses search.
      Collection<PhpClass> classes = StreamEx.of(ClassReferenceImpl.resolveClassTypeFromSpecialName(myContext, className).getTypes())
        .map(PhpTypeSignatureKey.CLASS::signIfUnsigned)
        .flatMap(fqn -> index.getBySignature(fqn).stream())
        .select(PhpClass.class)
        .append(findClasses(className, myContext))
        .collect(Collectors.toSet());
      for (PhpClass clazz : classes) {
        // Each class is tried for a method, then findFieldByName with false, then with true. An
        // explicit function or field name wins over unqualifiedName.
        PhpClassMember resolved = clazz.findMethodByName(functionName == null ? unqualifiedName : functionName);
        if (resolved == null) {
          resolved = clazz.findFieldByName(fieldName == null ? unqualifiedName : fieldName, false);
        }
        if (resolved == null) {
          resolved = clazz.findFieldByName(fieldName == null ? unqualifiedName : fieldName, true);
        }
        addIfNotNull(result, clazz, resolved);
      }
      // When no class has the member, the link is taken to mean the classes themselves, as for
      // "Foo[]" or "Foo::missing".
      if (result.isEmpty()) {
        addAll(result, classes);
      }
    }
    return result;
  }

  private static void addAll(@NotNull Collection<Result> result, @NotNull Collection<? extends PsiElement> elements) {
    for (PsiElement element : elements) {
      //noinspection UseBulkOperation
      result.add(new Result(element));
    }
  }

  /**
   * A null member adds nothing, which lets the callers' result.isEmpty() checks fall through to
   * the next lookup.
   */
  private static void addIfNotNull(@NotNull Collection<Result> result, @NotNull PhpClass phpClass, @Nullable PhpClassMember member) {
    if (member != null) {
      result.add(new Result(phpClass, member));
    }
  }

  /**
   * The first non-empty stage is returned. A class found through the namespace reference therefore
   * hides same-named imports and index entries.
   */
  private static Collection<PhpClass> findClasses(@NotNull String name, @NotNull PsiElement myContext) {
    final PhpIndex myIndex = PhpIndex.getInstance(myContext.getProject());
    final boolean qualified = PhpLangUtil.isFqn(name);

    if (!qualified) {
      final Collection<PhpClass> classesByResolvedFqn = getElementsByResolvedFqn(name, myContext.getParent(), myIndex::getAnyByFQN);
      if (!classesByResolvedFqn.isEmpty()) {
        return classesByResolvedFqn;
      }

      // Search among imports
      final Collection<PhpClass> phpClasses = findInImports(name, myContext, false, false).select(PhpClass.class).toList();
      if (!phpClasses.isEmpty()) {
        return phpClasses;
      }

      final List<PhpClass> result;
      result = new SmartList<>();

      // The last resort is every class, interface and trait with this short name in the project,
      // so there may be several.
      result.addAll(myIndex.getClassesByName(name));
      result.addAll(myIndex.getInterfacesByName(name));
      result.addAll(myIndex.getTraitsByName(name));

      return result;
    }
    return myIndex.getAnyByFQN(name);
  }

  @NotNull
  private static <T> Collection<T> getElementsByResolvedFqn(String name,
                                                            PsiElement docRef,
                                                            Function<String, Collection<T>> elementsSupplier) {
    // When docRef has no namespace reference child, the result is empty. Otherwise one FQN is
    // built from the namespace resolved by PhpReferenceImpl.findNamespaceName plus the short form
    // of name, so any namespace written inside name is dropped.
    PhpNamespaceReference namespace = (PhpNamespaceReference)PhpPsiUtil.getChildByCondition(docRef, PhpNamespaceReference.INSTANCEOF);
    if (namespace != null) {
      final String fqn = PhpLangUtil.concat(PhpReferenceImpl.findNamespaceName(namespace.getFullName(), docRef),
                                            PhpLangUtil.toShortName(name));

      return elementsSupplier.apply(fqn);
    }
    return ContainerUtil.emptyList();
  }


  private static Collection<com.jetbrains.php.lang.psi.elements.Function> findFunctions(@NotNull String name, @NotNull PsiElement context) {
    final boolean qualified = PhpLangUtil.isFqn(name);
    final PhpIndex index = PhpIndex.getInstance(context.getProject());
    if (!qualified) {
      final Collection<com.jetbrains.php.lang.psi.elements.Function> classesByResolvedFqn =
        getElementsByResolvedFqn(name, context.getParent(), index::getFunctionsByFQN);
      if (!classesByResolvedFqn.isEmpty()) {
        return classesByResolvedFqn;
      }
      final List<com.jetbrains.php.lang.psi.elements.Function> functions =
        findInImports(name, context, true, false).select(com.jetbrains.php.lang.psi.elements.Function.class).toList();
      // The name-based index search is used only when no function import matched.
      return functions.isEmpty() ? index.getFunctionsByName(name) : functions;
    }


    return index.getFunctionsByFQN(name);
  }

  private static Collection<Variable> findVariable(@NotNull String name, @NotNull PsiElement context) {
    return PhpIndex.getInstance(context.getProject()).getVariablesByName(name);
  }

  private static Collection<Constant> findConstants(@NotNull String name, @NotNull PsiElement context) {
    final boolean qualified = PhpLangUtil.isFqn(name);
    final PhpIndex index = PhpIndex.getInstance(context.getProject());
    Collection<Constant> constants;
    if (!qualified) {
      final Collection<Constant> classesByResolvedFqn = getElementsByResolvedFqn(name, context.getParent(), index::getConstantsByFQN);
      if (!classesByResolvedFqn.isEmpty()) {
        return classesByResolvedFqn;
      }
      // Constant imports are matched with exact case in findInImports.
      constants = findInImports(name, context, false, true).select(Constant.class).toList();
      if (!constants.isEmpty()) {
        return constants;
      }
      constants = index.getConstantsByName(name);
    }
    else {
      constants = index.getConstantsByFQN(name);
    }
    List<Constant> result = new SmartList<>();
    // Case-sensitive constants must match the short name exactly, so "FOO" does not keep a
    // case-sensitive "foo". Results from the namespace and import stages return earlier and skip
    // this check.
    for (Constant constant : constants) {
      // case sensitivity check
      if (!constant.isCaseSensitive() || PhpLangUtil.toShortName(name).equals(constant.getName())) {
        result.add(constant);
      }
    }
    return result;
  }

  private static StreamEx<PsiElement> findInImports(@NotNull String name,
                                                    @NotNull PsiElement myContext,
                                                    boolean function,
                                                    boolean constant) {
    // Without a scope for use statements there are no imports, and the stream is empty.
    final PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(myContext);
    if (scope != null) {
      // Declarations are narrowed to function or const imports when asked, then matched by name:
      // exactly for constants, ignoring case otherwise. With both flags false every import kind
      // passes and the caller filters by type. Each target may resolve to several elements, and
      // all of them are kept.
      return StreamEx.of(PhpCodeInsightUtil.collectImports(scope))
        .map(PhpUseList::getDeclarations)
        .flatMap(Arrays::stream)
        .filter(def -> !function || PhpUseImpl.isOfFunction(def))
        .filter(def -> !constant || PhpUseImpl.isOfConst(def))
        .filter(use -> constant ? name.equals(use.getName()) : name.equalsIgnoreCase(use.getName()))
        .map(PhpUse::getTargetReference)
        .nonNull()
        .map(reference -> reference.multiResolve(false))
        .flatMap(Arrays::stream)
        .map(ResolveResult::getElement);
    }
    return StreamEx.empty();
  }

  /**
   * A Result holds either a standalone element or a class paired with one of its members.
   * getElement returns the member when one is present.
   */
  public static final class Result {
    private final PsiElement myElement;
    private final PhpClassMember myMember;

    private Result(@NotNull PsiElement element) {
      myElement = element;
      myMember = null;
    }

    private Result(@NotNull PhpClass phpClass, @NotNull PhpClassMember member) {
      myElement = phpClass;
      myMember = member;
    }

    @NotNull
    public PsiElement getElement() {
      return myMember != null ? myMember : myElement;
    }

    @Nullable
    public PhpClass getPhpClass() {
      // This is also non-null for a standalone result whose element is itself a class; getMember
      // is then null.
      return myElement instanceof PhpClass ? (PhpClass)myElement : null;
    }

    @Nullable
    public PhpClassMember getMember() {
      return myMember;
    }
  }
}
