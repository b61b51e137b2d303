/*
 * Adds stub implementations of abstract methods to a PHP class. applyFix checks the class and
 * collects its abstract methods by name. On PHP 8.1 or later, when the class implements
 * Serializable, it also adds the serialize magic methods. The user then picks methods in a dialog,
 * and the chosen ones are passed to addMethodStubs inside a write action. addMethodStubs filters
 * the methods and registers each one with a reference resolver. It inserts the stubs in source
 * order, sends doc-declared methods to a separate magic-method handler, and finally imports the
 * references used by everything it inserted.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.actions.generation.PhpDocCreationOption;
import com.jetbrains.php.lang.actions.generation.PhpOverrideImplementMethodsHandlerBase;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpDeprecatedSerializableUsageInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpAddMethodStubsQuickFix extends PhpQuickFixBase {
  @Override
  public @NotNull String getName() {
    return PhpBundle.message("intention.name.add.method.stubs");
  }

  @Override
  public @NotNull String getFamilyName() {
    return getName();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    if (!(element instanceof PhpClass)) {
      return;
    }
    PhpClass klass = (PhpClass) element;
    // A non-empty validation message is shown to the user and the fix stops before any dialog
    // opens.
    String error = validateClass(project, klass);
    if (StringUtil.isNotEmpty(error)) {
      showErrorMessage(project, error, element);
      return;
    }

    // The map is keyed by method name, so a serialize method added below replaces an abstract
    // method with the same name instead of duplicating it.
    Map<String, Method> methodsToImplement = getAbstractMethodsFromSuperClass(klass);
    if (PhpLanguageLevel.current(project).isAtLeast(PhpLanguageLevel.PHP810) && PhpDeprecatedSerializableUsageInspection.implementsSerializable(klass)) {
      List<Method> serializeMagicMethods = PhpDeprecatedSerializableUsageInspection.getSerializeMagicMethods(project);
      serializeMagicMethods.forEach(m -> methodsToImplement.put(m.getName(), m));
    }
    PhpOverrideImplementMethodsHandlerBase.MethodsToOverrideInfo selectedMethods =
      PhpOverrideImplementMethodsHandlerBase.selectMethodsToOverride(project, methodsToImplement, PhpBundle.message("choose.methods.to.implement"), true);
    // A null result means the user cancelled the selection dialog, so nothing is changed.
    if (selectedMethods == null) {
      return;
    }

    // The edit needs an explicit write action because startInWriteAction returns false.
    ApplicationManager.getApplication().runWriteAction(() -> addMethodStubs(project, klass, selectedMethods.getSelectedMembers(), selectedMethods.getDocOption()));
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false keeps the selection dialog outside a write action; the PSI changes are
    // wrapped in one at the end of applyFix.
    return false;
  }

  /**
   * Keeps only abstract methods, one per name; if getMethods yields two abstract methods with the
   * same name, the later one in iteration order wins.
   */
  public static Map<String, Method> getAbstractMethodsFromSuperClass(@NotNull PhpClass klass) {
    // abstract methods from superclass and interfaces
    Map<String, Method> methodsToImplement = new HashMap<>();
    Collection<Method> methods = klass.getMethods(); // includes methods from implemented interfaces and abstract parent class
    for (Method method : methods) {
      if (method.isAbstract()) {
        methodsToImplement.put(method.getName(), method);
      }
    }

    return methodsToImplement;
  }

  public static void addMethodStubs(@NotNull Project project, @NotNull PhpClass klass, @NotNull Collection<Method> methodsToImplement) {
    addMethodStubs(project, klass, methodsToImplement, PhpDocCreationOption.INHERIT);
  }

  public static void addMethodStubs(@NotNull Project project, @NotNull PhpClass klass, @NotNull Collection<Method> methodsToImplement,
                                    @NotNull PhpDocCreationOption docCreationOption) {
    // Methods rejected by shouldAddMethodStub are dropped before any resolver work or insertion.
    Collection<Method> filteredMethodsToImplement = ContainerUtil.filter(methodsToImplement, m -> PhpHierarchyChecksInspection.shouldAddMethodStub(m, klass));
    PhpClassReferenceResolver referenceResolver = new PhpOverrideImplementMethodsHandlerBase.PhpIgnoreInternalAttributesReferenceResolver();

    for (Method method : filteredMethodsToImplement) {
      // True for COPY_ALWAYS and DEFAULT, and for COPY_IF_ABSTRACT only when the method is
      // abstract; INHERIT always gives false. For example, COPY_IF_ABSTRACT with a concrete method
      // gives false.
      boolean docOption = docCreationOption == PhpDocCreationOption.COPY_ALWAYS
        || docCreationOption == PhpDocCreationOption.DEFAULT
        || (docCreationOption == PhpDocCreationOption.COPY_IF_ABSTRACT && method.isAbstract());
      referenceResolver.processElement(method, docOption);
    }

    List<PsiElement> insertedStubs = new ArrayList<>();
    PhpImplementCallMagicMethodsHandler magicMethodsHandler = null;
    // Stubs are inserted in their declaration order, not in the order the collection happens to
    // hold them.
    for (Method m : orderMethodsAsInOriginalFiles(filteredMethodsToImplement)) {
      if (m instanceof PhpDocMethod) {
        // The handler is created lazily, so classes without doc-declared methods get no class doc
        // update or __call handling.
        if (magicMethodsHandler == null) magicMethodsHandler = new PhpImplementCallMagicMethodsHandler(project, klass);
        magicMethodsHandler.addDocMethod((PhpDocMethod)m);
      }
      else {
        PsiElement inserted = addMethodStub(klass, m, docCreationOption);
        if (inserted != null) {
          insertedStubs.add(inserted);
        }
      }
    }

    // The updated class doc and any generated __call override are added to the inserted list so
    // their references are imported as well.
    if (magicMethodsHandler != null) {
      PsiElement docComment = magicMethodsHandler.updateClassDoc();
      if (docComment != null) insertedStubs.add(docComment);
      PsiElement overridenMethodCall = magicMethodsHandler.overrideCallMethodIfNeeded();
      if (overridenMethodCall != null) insertedStubs.add(overridenMethodCall);
    }

    PhpPsiElement scopeHolder = PhpCodeInsightUtil.findScopeForUseOperator(klass);
    assert scopeHolder != null;

    // Every inserted element is given to the resolver, which adds the imports to the scope that
    // holds use statements.
    referenceResolver.importReferences(scopeHolder, insertedStubs);
  }

  /**
   * Builds the overriding method's text, parses it into a temporary class, and copies that class's
   * doc comments and method elements into klass before its last child. Returns the last method
   * inserted, or null when parsing fails or yields no method.
   */
  public static @Nullable PsiElement addMethodStub(PhpClass klass, Method method, PhpDocCreationOption option) {
    PsiElement insertedMethod = null;
    String template = PhpCodeUtil.createOverridingMethodText(klass, method, option);
    PhpClass container = PhpCodeUtil.createClassFromMethodTemplate(klass, klass.getProject(), template);
    if (container != null) {
      for (PsiElement childElement = container.getFirstPsiChild(); childElement != null; childElement = childElement.getNextSibling()) {
        ASTNode childNode = childElement.getNode();
        if (childNode == null) {
          continue;
        }
        if (childElement instanceof PhpDocComment) {
          // The doc comment comes before the method in the template, so inserting it first keeps
          // it directly above the copied method.
          klass.addBefore(childElement, klass.getLastChild());
        }
        if (childNode.getElementType() == PhpStubElementTypes.CLASS_METHOD) {
          insertedMethod = klass.addBefore(childElement, klass.getLastChild());
        }
      }
    }
    return insertedMethod;
  }

  public static Collection<Method> orderMethodsAsInOriginalFiles(Collection<Method> members) {
    // Copies the input so the caller's collection is not reordered; the cast below holds because
    // the copy is an ArrayList.
    members = new ArrayList<>(members);
    ((List<Method>) members).sort((o1, o2) -> {
      PsiElement psiElement = o1.getOriginalElement();
      PsiElement psiElement2 = o2.getOriginalElement();
      PsiFile containingFile = psiElement.getContainingFile();
      PsiFile containingFile2 = psiElement2.getContainingFile();
      if (containingFile == containingFile2) {
        // Within one file, methods are ordered by text offset; for example, offsets 40 and 120 put
        // the method at 40 first.
        return psiElement.getTextOffset() - psiElement2.getTextOffset();
      }
      else {
        // Methods from different files are ordered by file name, so A.php comes before B.php.
        // Different files with the same name compare equal and keep their relative order because
        // List.sort is stable.
        return containingFile.getName().compareTo(containingFile2.getName());
      }
    });

    return members;
  }
}
