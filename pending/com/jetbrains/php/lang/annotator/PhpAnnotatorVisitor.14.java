package com.jetbrains.php.lang.annotator;

import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.containers.SmartHashSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  private static final @NotNull TokenSet CONSTANTS = TokenSet.create(PhpElementTypes.CONSTANT_REF, PhpElementTypes.NEW_EXPRESSION);

  private final AnnotationHolder holder;

  private static class PhpResolvedElementAccessDescriptor {
    static final PhpResolvedElementAccessDescriptor PUBLIC = new PhpResolvedElementAccessDescriptor(PhpModifier.Access.PUBLIC, PhpModifier.Access.PUBLIC, null);

    private final @NotNull PhpModifier.Access myResolvedElementAccess;
    private final @NotNull PhpModifier.Access myAccessibleInContextAccess;
    private final @Nullable String myResolvedClassMagicMethodName;

    private PhpResolvedElementAccessDescriptor(@NotNull PhpModifier.Access resolvedElementAccess,
                                               @NotNull PhpModifier.Access accessibleInContextAccess,
                                               @Nullable String resolvedClassMagicMethodName) {
      myResolvedElementAccess = resolvedElementAccess;
      myAccessibleInContextAccess = accessibleInContextAccess;
      myResolvedClassMagicMethodName = resolvedClassMagicMethodName;
    }
  }

  private class PhpDeclarationDuplicateCheckerVisitor extends PsiRecursiveElementWalkingVisitor {
    /**
     * PHP class and function names are case-insensitive, so the comparator makes "Foo" and "foo"
     * one entry; a TreeSet is used because it honours the comparator instead of equals.
     */
    final Set<String> classes = new TreeSet<>(String::compareToIgnoreCase);
    final Set<String> functions = new TreeSet<>(String::compareToIgnoreCase);
    /**
     * Keys are namespaces, compared case-insensitively; each namespace's constant names sit in a
     * hash set, so names inside it are case-sensitive.
     */
    final MultiMap<String, String> constants = new MultiMap<String, String>(new TreeMap<>(String::compareToIgnoreCase)) {
      @Override
      protected @NotNull Collection<String> createCollection() {
        return new SmartHashSet<>();
      }
    };

    @Override
    public void visitElement(@NotNull PsiElement element) {
      if (element instanceof PhpClass) {
        visitPhpClass((PhpClass)element);
      }
      if (element instanceof com.jetbrains.php.lang.psi.elements.Function) {
        visitPhpFunction((com.jetbrains.php.lang.psi.elements.Function)element);
      }
      if (element instanceof Constant) {
        visitPhpConstant((Constant)element);
      }
      if (element instanceof PhpUse) visitPhpUse((PhpUse)element);
      // do not descend into declarations or into statements other than groups and constant lists
      if (element instanceof PhpClass || element instanceof com.jetbrains.php.lang.psi.elements.Function
          || element instanceof Constant ||
          (element instanceof Statement) && !(element instanceof GroupStatement) && !(PhpPsiUtil.isOfType(element, PhpElementTypes.CONSTANTS))) {
        // The element itself was already checked above, so returning here only stops the walk from
        // entering bodies or non-group statements; nested declarations are not counted.
        return;
      }

      super.visitElement(element);
    }

    public void visitPhpUse(PhpUse use) {
      // Trait imports inside a class are not namespace imports and cannot clash with them.
      if (use.isTraitImport()) {
        return;
      }
      final String name = use.getName();
      String namespace = use.getNamespaceName();

      // The key is namespace plus name, so the same short name imported from two namespaces is not
      // a duplicate.
      if (PhpUseImpl.isOfFunction(use)) {
        checkUseDupe(use, namespace + name, functions);
      }
      else if (PhpUseImpl.isOfConst(use)) {
        checkUseDupe(use, name, constants.getModifiable(namespace));
      }
      else {
        checkUseDupe(use, namespace + name, classes);
      }
    }

    private void checkUseDupe(@NotNull PhpUse use, @NotNull String name, Collection<String> collection) {
      // The first occurrence is recorded; every later equal one is reported on the use statement.
      if (!collection.contains(name)) {
        collection.add(name);
      }
      else {
        createErrorAnnotation(holder, use, PhpBundle.message("annotator.duplicate.use.statement", use.getName()));
      }
    }

    public void visitPhpClass(PhpClass clazz) {
      checkDupe(clazz, classes);
    }

    public void visitPhpFunction(com.jetbrains.php.lang.psi.elements.Function function) {
      // Functions carrying this attribute are versioned stub variants that may share a name, so
      // they are skipped.
      if (!function.getAttributes("\\JetBrains\\PhpStorm\\Internal\\PhpStormStubsElementAvailable").isEmpty()) return;
      checkDupe(function, functions);
    }

    public void visitPhpConstant(@NotNull Constant constant) {
      ASTNode nameNode = constant.getNameNode();
      if (nameNode != null) {
        final String ns = constant.getNamespaceName();
        Collection<String> namespaceConstants = constants.getModifiable(ns);
        // This only checks names already put in by `use const` imports of the same namespace; the
        // constant never adds itself, so a clash is flagged only against an earlier import.
        if (namespaceConstants.contains(constant.getName())) {
          createErrorAnnotation(holder, nameNode, PhpBundle.message("another.definition.with.same.name.exists.in.this.file"));
        }
      }
    }

    void checkDupe(PhpNamedElement e, Set<String> set) {
      // Definitions under else/elseif are alternatives to the one in the if branch, so they are
      // not counted as duplicates.
      if (PsiTreeUtil.getParentOfType(e, Else.class) != null) return;
      if (PsiTreeUtil.getParentOfType(e, ElseIf.class) != null) return;
      final @NonNls String fqn = e.getFQN();
      ASTNode nameNode = e.getNameNode();
      // set.add returns false when a case-insensitive equal FQN is already there; an element
      // without a name node is never recorded.
      if (nameNode != null && !set.add(fqn)) {
        createErrorAnnotation(holder, nameNode, PhpBundle.message("another.definition.with.same.name.exists.in.this.file"));
      }
    }
  }
}
