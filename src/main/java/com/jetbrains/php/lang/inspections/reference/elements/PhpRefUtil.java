package com.jetbrains.php.lang.inspections.reference.elements;

import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.WritableRefEntity;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.reference.PhpRefManager;
import com.jetbrains.php.lang.inspections.reference.util.PhpRefScopeUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Building the PHP part of the reference graph: finding or making the node of a declaration, placing a node under
 * the node of what contains it, and recording the references that expressions, types and doc tags make from one
 * declaration to others.
 */
public final class PhpRefUtil {
  private PhpRefUtil() {
  }

  /**
   * The node of the declaration, made and initialized when first asked for: namespaces come from the PHP graph
   * extension, everything else from the graph. Null for no element and for elements the graph does not keep.
   */
  public static @Nullable RefElement getReferenceEx(@Nullable PsiElement psi, @NotNull RefManager manager) {
    // Invalid PSI yields no node, so nothing is ever attached to a dead element.
    if (psi == null || !psi.isValid()) return null;
    // Namespace nodes come only from the PHP extension. They are null when the manager has none.
    if (psi instanceof PhpNamespace) {
      PhpRefManager extension = PhpRefManager.getInstance(manager);
      return extension != null ? extension.getNamespace((PhpNamespace)psi) : null;
    }
    return manager.getReference(psi);
  }

  /** Places the node under the node of what contains its declaration: its class, else its namespace, else its file. */
  public static void attachRefToOuter(@NotNull RefManager manager, @NotNull PhpPsiElement element, @NotNull PhpRefElementImpl refElement) {
    // A node that already has an owner is left in place, so calling this twice neither moves it
    // nor adds it twice.
    if (refElement.getOwner() != null) return;
    RefElement outer = null;
    if (element instanceof PhpClassMember) {
      outer = getReferenceEx(((PhpClassMember)element).getContainingClass(), manager);
    }
    if (outer == null) {
      PhpNamespace namespace = PsiTreeUtil.getParentOfType(element, PhpNamespace.class);
      // A namespace is not placed under itself; it falls through to its file.
      if (namespace != null && namespace != element) outer = getReferenceEx(namespace, manager);
    }
    if (outer == null) {
      PsiFile file = element.getContainingFile();
      if (file != null && file != element) outer = getReferenceEx(file, manager);
    }
    // A node is never added inside itself.
    if (outer instanceof WritableRefEntity && outer != refElement) {
      ((WritableRefEntity)outer).add(refElement);
    }
  }

  /**
   * Records a reference from the node to every declaration that a reference inside the expression resolves to:
   * functions, methods, fields, constants and classes, by call, access, name string or type. A field or variable
   * assigned to is used for writing, anything else for reading.
   */
  public static void addReferencesTo(@NotNull PsiElement scope, @NotNull RefElement from, @Nullable PsiElement expression) {
    if (expression == null || !(from instanceof PhpRefEntity)) return;
    RefManager manager = from.getRefManager();
    PhpPsiElement expressionFrom = expression instanceof PhpPsiElement ? (PhpPsiElement)expression : null;
    List<PsiElement> elements = new ArrayList<>();
    // Flattens the whole subtree, the expression included. The recursion depth follows the tree
    // depth.
    collect(expression, elements);
    for (PsiElement element : elements) {
      // Strings are resolved too, which covers classes and functions named by text.
      if (!(element instanceof PhpReference) && !(element instanceof StringLiteralExpression)) continue;
      // forReading is always the opposite of forWriting, so an assigned field counts as written
      // but not read.
      boolean forWriting = isWritten(element);
      for (PsiElement declaration : resolve(element)) {
        // A reference from a declaration to itself, such as a recursive call, is not recorded.
        if (declaration == scope || !isDeclaration(declaration)) continue;
        RefElement refWhat = getReferenceEx(declaration, manager);
        if (refWhat != null && refWhat != from) {
          ((PhpRefEntity)from).addReference(refWhat, declaration, element, forWriting, !forWriting, expressionFrom);
        }
      }
    }
  }

  private static void collect(@NotNull PsiElement element, @NotNull List<PsiElement> into) {
    into.add(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collect(child, into);
    }
  }

  private static boolean isDeclaration(@NotNull PsiElement element) {
    return element instanceof Function || element instanceof Field || element instanceof PhpClass || element instanceof Constant;
  }

  private static boolean isWritten(@NotNull PsiElement reference) {
    PsiElement parent = reference.getParent();
    // Only the assigned side counts: in "$x = $this->f", the field is read.
    return parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getVariable() == reference;
  }

  private static @NotNull Set<PsiElement> resolve(@NotNull PsiElement element) {
    Set<PsiElement> result = new LinkedHashSet<>();
    for (PsiReference reference : element.getReferences()) {
      // Every resolve variant is kept, so an ambiguous reference links to all candidates. The set
      // records a target reached by two references once, in first-seen order.
      if (reference instanceof PsiPolyVariantReference) {
        for (ResolveResult resolveResult : ((PsiPolyVariantReference)reference).multiResolve(false)) {
          if (resolveResult.getElement() != null) result.add(resolveResult.getElement());
        }
      }
      else {
        PsiElement resolved = reference.resolve();
        if (resolved != null) result.add(resolved);
      }
    }
    // An element that is itself a poly-variant reference but offers no PsiReference is resolved
    // directly.
    if (element instanceof PsiPolyVariantReference && element.getReferences().length == 0) {
      for (ResolveResult resolveResult : ((PsiPolyVariantReference)element).multiResolve(false)) {
        if (resolveResult.getElement() != null) result.add(resolveResult.getElement());
      }
    }
    return result;
  }

  /** Records a reading reference from the node to every class that the type names. */
  public static void attachTypeToDeclaration(@Nullable PhpType type, @NotNull PsiElement declaration, @NotNull PhpRefElementImpl refElement) {
    if (type == null) return;
    Project project = declaration.getProject();
    for (String fqn : type.getTypes()) {
      // Names without a leading backslash are skipped as not class names. One trailing "[]" is
      // stripped, so "\Foo[]" uses "\Foo", while "\Foo[][]" is looked up as "\Foo[]".
      if (PhpType.isPrimitiveType(fqn) || !fqn.startsWith("\\")) continue;
      for (PhpClass phpClass : PhpIndex.getInstance(project).getAnyByFQN(fqn.endsWith("[]") ? fqn.substring(0, fqn.length() - 2) : fqn)) {
        RefElement refClass = getReferenceEx(phpClass, refElement.getRefManager());
        if (refClass != null && refClass != refElement) {
          refElement.addReference(refClass, phpClass, declaration, false, true, null);
        }
      }
    }
  }

  /** The nodes of the function's parameters, made through the PHP graph extension, in order. */
  public static PhpRefParameter @NotNull [] initializeParameterList(@NotNull PhpRefFunction refFunction, @NotNull Function function) {
    PhpRefManager extension = PhpRefManager.getInstance(refFunction.getRefManager());
    // Without the PHP extension, a function gets no parameter nodes.
    if (extension == null) return PhpRefParameter.EMPTY_ARRAY;
    List<PhpRefParameter> parameters = new ArrayList<>();
    Parameter[] psiParameters = function.getParameters();
    for (int i = 0; i < psiParameters.length; i++) {
      // i is the parameter's position in the signature. If earlier parameters got no node, array
      // positions no longer match these indices.
      PhpRefParameter refParameter = extension.createRefParameter(psiParameters[i], i, refFunction);
      if (refParameter != null) parameters.add(refParameter);
    }
    return parameters.toArray(PhpRefParameter.EMPTY_ARRAY);
  }

  /** Records references from the function to the classes its signature names: parameter types and the return type. */
  public static void buildFunctorReferences(@NotNull PhpRefFunction refFunction, @NotNull Function function) {
    if (!(refFunction instanceof PhpRefElementImpl)) return;
    List<PhpTypeDeclaration> declarations = new ArrayList<>();
    for (Parameter parameter : function.getParameters()) {
      // Only a type declaration that is a direct child of the parameter is taken.
      PhpTypeDeclaration declaration = PsiTreeUtil.getChildOfType(parameter, PhpTypeDeclaration.class);
      if (declaration != null) declarations.add(declaration);
    }
    PhpReturnType returnType = function.getReturnType();
    if (returnType != null) declarations.add(returnType);
    for (PhpTypeDeclaration declaration : declarations) {
      for (ClassReference classReference : declaration.getClassReferences()) {
        // Every class resolved by the name is referenced, so duplicate declarations are all
        // linked.
        for (PhpClass phpClass : classReference.multiResolveStrict(PhpClass.class)) {
          RefElement refClass = getReferenceEx(phpClass, refFunction.getRefManager());
          if (refClass != null && refClass != refFunction) {
            ((PhpRefElementImpl)refFunction).addReference(refClass, phpClass, classReference, false, true, classReference);
          }
        }
      }
    }
  }

  /**
   * A test method uses the methods its @dataProvider and @depends tags name in its class: they are recorded as
   * references and as doc references, which the traversal of test methods follows.
   */
  public static void traversePhpUnitDocTagsForReferences(@NotNull PhpRefMethod refMethod, @NotNull Method method) {
    PhpDocComment docComment = method.getDocComment();
    PhpClass containingClass = method.getContainingClass();
    if (docComment == null || containingClass == null) return;
    for (String tagName : new String[]{"@dataProvider", "@depends"}) {
      for (PhpDocTag tag : docComment.getTagElementsByName(tagName)) {
        String value = tag.getTagValue();
        if (value == null || value.isBlank()) continue;
        // Takes the first word and drops "()". For example, "@depends testFoo() extra" yields
        // "testFoo".
        String name = value.trim().split("\\s+")[0];
        if (name.endsWith("()")) name = name.substring(0, name.length() - 2);
        Method target = containingClass.findMethodByName(name);
        RefElement refTarget = target != null ? getReferenceEx(target, refMethod.getRefManager()) : null;
        if (refTarget instanceof PhpRefElement && refTarget != refMethod) {
          // Recorded both as a doc reference and as an ordinary reading reference.
          refMethod.addPhpDocReference((PhpRefElement)refTarget);
          if (refMethod instanceof PhpRefElementImpl) {
            ((PhpRefElementImpl)refMethod).addReference(refTarget, target, tag, false, true, null);
          }
        }
      }
    }
  }

  public static <T> void runOnCollection(@NotNull Consumer<? super T> action, T @NotNull [] items) {
    for (T item : items) {
      action.accept(item);
    }
  }

  /** The class of the node: the class itself, or the owner of a class member; null for other nodes. */
  public static @Nullable PhpRefClass getContainingRefClass(@Nullable RefElement refElement) {
    if (refElement instanceof PhpRefClass) return (PhpRefClass)refElement;
    if (refElement instanceof PhpRefClassMember) return ((PhpRefClassMember)refElement).getOwnerClass();
    return null;
  }

  /** Whether the file comes from a library (outside the project's content, or a bundled stub), not from the project's own code. */
  public static boolean isInLibrarySource(@NotNull PsiElement element, @Nullable VirtualFile file) {
    if (file == null) return false;
    // The bundled-library check runs first. Otherwise, anything outside the project content counts
    // as library code.
    return PhpRefScopeUtil.isByBuiltInLibrary(file) ||
           !ProjectRootManager.getInstance(element.getProject()).getFileIndex().isInContent(file);
  }
}
