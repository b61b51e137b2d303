package com.jetbrains.php.lang.annotator;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpTargetElementEvaluator;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseListImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import gnu.trove.THashSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {

  private final AnnotationHolder holder;

  /**
   * Gets strictest access to the method which is accessible in the current class
   *
   * @param declaringClass Class in which method declared
   * @param current        The class in which access check happens
   * @param methodName     The name of the method whose access is being inspected
   * @return strictest access accessible in current class context
   */
  @NotNull
  private static PhpModifier.Access getStrictestAccessibleInContextReferenceAccess(@Nullable PhpClass declaringClass, @Nullable PhpClass current, @Nullable String methodName) {
    // With no enclosing class, only public members are reachable from the reference site.
    if (current == null) return PhpModifier.Access.PUBLIC;

    // An unresolved declaring class is treated as the same class, so nothing is reported as
    // inaccessible; the same class sees private members.
    if (declaringClass == null || PhpClassHierarchyUtils.classesEqual(current, declaringClass)) {
      return PhpModifier.Access.PRIVATE;
    }
    // A trait and its user share private members only when each side is either a trait or uses the
    // other as its trait; any other pairing involving a trait falls back to protected.
    if (current.isTrait() || declaringClass.isTrait()) {
      // TODO Check if actually, private refs is accessible between only one trait and it's user class
      if ((current.isTrait() || PhpClassHierarchyUtils.isMyTrait(current, declaringClass, null)) &&
          (declaringClass.isTrait() || PhpClassHierarchyUtils.isMyTrait(declaringClass, current, null))) {
        return PhpModifier.Access.PRIVATE;
      }
      return PhpModifier.Access.PROTECTED;
    }

    // Plain classes outside the same class get protected access only through inheritance, a common
    // super or a trait relation, otherwise public.
    return protectedAccessAccessibleInContext(declaringClass, current, methodName) ? PhpModifier.Access.PROTECTED : PhpModifier.Access.PUBLIC;
  }

  /**
   * Checks if class methods is accessible in the given context
   *
   * @param declaringClass Class in which method declared
   * @param current        The class in which access check happens
   * @param methodName     The name of the method whose access is being inspected
   * @return true if protected members of {@code declaringClass} are accessible from {@code current}
   */
  private static boolean protectedAccessAccessibleInContext(@NotNull PhpClass declaringClass, @NotNull PhpClass current, @Nullable String methodName) {
    // assume inheritance case
    if (PhpClassHierarchyUtils.isSuperClass(declaringClass, current, true)) {
      // Current is a subclass of the declaring class, so inherited protected members are visible.
      return true;
    }
    // assume closure inside a method of subclass
    if (PhpClassHierarchyUtils.isSuperClass(current, declaringClass, true)) {
      // The reverse direction covers a closure bound inside the subclass and referring to a parent
      // method.
      return true;
    }
    // assume siblings case (children of the common parent), considering that protected method maybe overridden in the subclass
    boolean isSibling = hasCommonSuper(declaringClass, current, methodName);
    if (isSibling) {
      return true;
    }
    // assume trait case, when we trying to access method of declaringClass in a trait
    if (current.isTrait() && !declaringClass.isTrait()) {
      // A trait has no hierarchy of its own, so access is decided by the classes that use it:
      // protected is granted if any of them extends the declaring class.
      final Collection<PhpClass> usages = PhpIndex.getInstance(declaringClass.getProject()).getTraitUsages(current);
      return usages.stream().anyMatch(usage -> PhpClassHierarchyUtils.isSuperClass(declaringClass, usage, true));
    }

    // No inheritance, sibling or trait relation was found, so only public access remains.
    return false;
  }

  /**
   * Checks if {@code current} class has the same super as {@code declaringClass}
   *
   * @param declaringClass A class with some method
   * @param current        An class which has access to the method of {@code declaringClass}
   * @return true if {@code current} class has the same (by class or by method name) super as {@code declaringClass}
   */
  private static boolean hasCommonSuper(@NotNull PhpClass declaringClass, @NotNull PhpClass current, @Nullable String methodName) {
    // A one-element array lets the lambda write the result, since captured locals must be
    // effectively final.
    final boolean[] commonSuper = {false};
    PhpClassHierarchyUtils.processSuperClasses(current, true, true, superClass -> {
      // assumption: if method is overridden in the subclass we can access the "parent" protected method
      if (PhpClassHierarchyUtils.isSuperClass(superClass, declaringClass, true) || (methodName != null && superClass.findMethodByName(methodName) != null)) {
        commonSuper[0] = true;
        // Returning false stops the walk at the first match; true keeps visiting further supers.
        return false;
      }
      return true;
    });
    return commonSuper[0];
  }

  @Nullable
  public static PhpClass resolveThis(@NotNull PsiElement position) {
    // Only the first declaration of $this is used; the class is taken from a doc-comment type next
    // to it, and any other kind of declaration yields null.
    PhpNamedElement aThis = ContainerUtil.getFirstItem(VariableImpl.collectDeclarations(position, false, "this"));

    if (aThis instanceof PhpDocVariable) {
      PhpDocType typeRef = PhpPsiUtil.getChildByCondition(aThis.getParent(), PhpDocType.INSTANCEOF);

      if (typeRef != null) {
        return (PhpClass) typeRef.resolve();
      }
    }

    return null;
  }

  @Override
  public void visitPhpFile(PhpFile file) {
    super.visitPhpFile(file);

    // Control flow and duplicate declarations are checked once per file here rather than per
    // element.
    checkControlFlow(file);

    file.accept(new PhpDeclarationDuplicateCheckerVisitor());

    GroupStatement groupStatement = PhpPsiUtil.getChildByCondition(file, GroupStatement.INSTANCEOF);
    checkNamespaceSyntax(groupStatement);
  }

  private void checkNamespaceSyntax(GroupStatement groupStatement) {
    if (groupStatement != null) {
      PsiElement[] children = groupStatement.getChildren();
      // Null until the first namespace is seen; that first namespace fixes the expected style, and
      // every later one with the other style is flagged.
      Boolean isBraced = null;
      for (PsiElement child : children) {
        if (child instanceof PhpNamespace) {
          PhpNamespace namespace = (PhpNamespace) child;
          String text =
            PhpBundle.message("multiple.namespaces.in.a.file.should.use.same.preferably.braced.syntax");
          if (isBraced == null) {
            isBraced = namespace.isBraced();
          }
          if (isBraced != namespace.isBraced()) {
            createErrorAnnotation(holder, namespace.getFirstChild(), text);
          }
        }
      }
    }
  }

  @Override
  public void visitPhpClassReference(ClassReference classReference) {
    super.visitPhpClassReference(classReference);

    final String referenceText = classReference.getText();
    if ("self".equalsIgnoreCase(referenceText) ||
        "parent".equalsIgnoreCase(referenceText) ||
        "static".equalsIgnoreCase(referenceText)) {

      // self, parent and static are matched case-insensitively, as PHP keywords are, and shown as
      // keywords instead of class names.
      highlightInfo(classReference.getNode(), PhpHighlightingData.KEYWORD);
    } else if (PhpTargetElementEvaluator.getElementByReference(classReference) != null) {
      highlightInfo(classReference.getNameNode(), PhpHighlightingData.ALIAS_REFERENCE);
    } else {
      final PsiElement parent = classReference.getParent();
      final IElementType parentType = PsiUtilCore.getElementType(parent);
      // Unresolved names are coloured as classes only in static member access, where the name can
      // only be a class.
      if (parent != null && (
        parentType == PhpElementTypes.METHOD_REFERENCE || parentType == PhpElementTypes.FIELD_REFERENCE || parentType == PhpElementTypes.CLASS_CONSTANT_REFERENCE
      )) {
        highlightInfo(classReference.getNameNode(), PhpHighlightingData.CLASS);
      }
    }

    if ("static".equalsIgnoreCase(referenceText)) {
      // look for an enclosing compile-time constant declaration
      PsiElement element = PhpPsiUtil.getParentByCondition(classReference, element1 ->
        element1 instanceof Field && ((Field) element1).isConstant());
      if (element != null) {
        createErrorAnnotation(holder, classReference.getNode(), PhpBundle.message("static.is.not.allowed.in.compile.time.constants"));
      }
    }
  }

  @Override
  public void visitPhpNamespaceReference(PhpNamespaceReference reference) {
    super.visitPhpNamespaceReference(reference);

    final PsiReference firstReference = ArrayUtil.getFirstElement(reference.getReferences());
    if (firstReference != null && PhpTargetElementEvaluator.getElementByReference(firstReference) != null) {
      highlightInfo(reference.getFirstChild().getNode(), PhpHighlightingData.ALIAS_REFERENCE);
    }
  }

  @Override
  public void visitPhpUseList(PhpUseList useList) {
    super.visitPhpUseList(useList);

    PsiElement parent = useList.getParent();
    PsiElement grandParent = parent != null ? parent.getParent() : null;

    // A use list is valid in a function (closure variables), in a class (traits) or in a group
    // statement directly under the file or a namespace; anywhere else it is an error.
    if (!(parent instanceof Function || parent instanceof PhpClass || parent instanceof GroupStatement) ||
         (parent instanceof GroupStatement && !(grandParent instanceof PhpFile || grandParent instanceof PhpNamespace))) {
      createErrorAnnotation(holder, useList,
                            PhpBundle.message("the.use.keyword.must.be.declared.in.the.outermost.scope.of.a.file.the.global.scope.or.inside.namespace.declarations"));
    } else {
      // trait import or variable import into closure or group-use or (non-group)-use on top level
      if (!(parent instanceof Function || parent instanceof PhpClass)) {
        if (!PhpProjectConfigurationFacade.getInstance(useList.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP720)) {
          final PsiElement trailingComma = PhpUseListImpl.getTrailingComma(useList);
          if (trailingComma != null) {
            createErrorAnnotation(holder, trailingComma, PhpBundle.message("trailing.comma.is.not.allowed"));
          }
        }
      }
    }

    if (parent instanceof Function && ((Function) parent).isClosure()) {
      // The set's add returns false for a repeated name, which marks the second and later
      // occurrences as duplicates.
      Set<String> usedVariableNames = new THashSet<>();
      for (Variable variable : PhpPsiUtil.getChildren(useList, Variable.INSTANCEOF)) {
        if (!usedVariableNames.add(variable.getName())) {
          createErrorAnnotation(holder, variable, PhpBundle.message("duplicate.variable.0", variable.getText()),
                                new PhpRemoveVariableIntention(variable));
        }
        if (!canBeUsedAsLexicalVariable(variable)) {
          createErrorAnnotation(holder, variable, PhpBundle.message("cannot.use.0.as.lexical.variable", variable.getName()));
        }
      }
    }
  }

  /**
   * All variable names can be used in lexical variables in closures except '$this' and super globals.
   */
  public static boolean canBeUsedAsLexicalVariable(@NotNull Variable variable) {
    String variableName = variable.getName();
    return !("this".equals(variableName) || PhpLangUtil.isSuperGlobal(variableName));
  }

  @Override
  public void visitPhpUse(PhpUse expression) {
    super.visitPhpUse(expression);

    // The search stops at a function, so a use inside a closure body does not count as a trait
    // import of the outer class.
    PhpClass containingClass = PhpPsiUtil.getParentByCondition(expression, true, PhpClass.INSTANCEOF, Function.INSTANCEOF);

    PhpReference reference = expression.getTargetReference();
    if (reference != null) {
      // A leading backslash is reported only inside group-use braces, where names are relative to
      // the group prefix.
      if (reference.getImmediateNamespaceName().startsWith("\\")) {
        if (PhpPsiUtil.getParentByCondition(expression, true, PhpUseImpl.USE_BRACES_CONDITION, PhpUseList.INSTANCEOF) != null) {
          createErrorAnnotation(holder, reference, PhpBundle.message("absolute.reference.is.not.allowed"));
        }
      }

      PsiElement resolvedElement = reference.resolve();
      if (resolvedElement instanceof PhpClass) {
        PhpClass resolvedClass = (PhpClass) resolvedElement;
        final boolean isTrait = resolvedClass.isTrait();
        if (expression.isTraitImport() && containingClass != null) {
          if (!isTrait) {
            createErrorAnnotation(holder, expression.getNode(), PhpBundle.message("trait.expected.class.found"));
          }

          if (containingClass.isInterface()) {
            createErrorAnnotation(holder, expression.getNode(), PhpBundle.message("cannot.use.traits.inside.of.interfaces"));
          } else if (containingClass.isEnum()) {
            // Enums cannot hold state, so a trait with properties is rejected before its methods
            // are checked.
            if (!resolvedClass.getFields().isEmpty()) {
              createErrorAnnotation(holder, expression.getNode(), PhpBundle.message("enums.may.not.include.properties"));
            } else {
              Collection<String> forbiddenMethodNames = findForbiddenMethodNames(resolvedClass);
              if (!forbiddenMethodNames.isEmpty()) {
                createErrorAnnotation(holder, expression.getNode(),
                                      PhpBundle.message("enum.may.not.include.0", StringUtil.join(new HashSet<>(forbiddenMethodNames), ", ")));
              }
            }
          }
        }
      }

      String alias = expression.getAliasName();
      // An alias may not be a reserved class name such as self, which would make the import
      // ambiguous.
      if (PhpLangUtil.isPhpReservedClassName(alias)) {
        createErrorAnnotation(holder, expression.getNameNode(),
                              PhpBundle.message("annotator.special.class.name", reference.getText(),
                                                alias));
      }
    }
  }

  @Override
  public void visitPhpConstantReference(ConstantReference constant) {
    super.visitPhpConstantReference(constant);
    if (PhpLangUtil.isBuiltInConstant(constant)) {
      // Built-in constants such as true or null are coloured as keywords; other constants get
      // constant highlighting on their name.
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION).
        textAttributes(PhpHighlightingData.KEYWORD).
        create();
    } else {
      highlightInfo(constant.getNameNode(), PhpHighlightingData.CONSTANT);
    }
  }
}
