/*
 * Reports concrete classes that name, in their implements or extends list, a type whose hierarchy
 * includes the \Serializable interface, unless the class's methods include public non-static
 * __serialize and __unserialize. The problem is attached to that reference, and its quick fix adds
 * stubs for whichever of the two methods the class lacks, taking them from the methods of the
 * class returned by PhpClassHierarchyUtils.getObject. It then moves the caret into the inserted
 * stub whose name sorts first. PHP 8.1 is reported as the minimum supported language level.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiEditorUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.actions.generation.PhpDocCreationOption;
import com.jetbrains.php.lang.inspections.classes.PhpAddMethodStubsQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDeprecatedSerializableUsageInspection extends PhpInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClass(PhpClass clazz) {
        // Abstract classes are skipped, so only concrete classes are reported.
        if (clazz.isAbstract()) return;

        List<ClassReference> classReferences = ContainerUtil.concat(clazz.getImplementsList().getReferenceElements(),
                                                                    clazz.getExtendsList().getReferenceElements());
        // Implements references are checked before extends references, and the first match is
        // where the problem is shown.
        ClassReference serializableClassReference = ContainerUtil.find(classReferences,
                                                                      reference -> implementsSerializable(reference));
        if (serializableClassReference == null) return;
        if (hasSerializeMagicMethods(clazz)) return;

        holder.registerProblem(serializableClassReference,
                               PhpBundle.message("class.implements.the.serializable.interface.which.is.deprecated"),
                               new PhpAddSerializeMagicMethodsQuickFix(clazz));
      }
    };
  }

  /**
   * A reference counts only if it resolves to at least one class and every candidate reaches
   * Serializable. The emptiness check matters because all() over an empty collection would be
   * true, which would flag unresolved references.
   */
  private static boolean implementsSerializable(@NotNull ClassReference classReference) {
    Collection<PhpClass> classes = classReference.multiResolveStrict(PhpClass.class);
    return !classes.isEmpty() && ContainerUtil.all(classes, PhpDeprecatedSerializableUsageInspection::implementsSerializable);
  }

  public static boolean implementsSerializable(@NotNull PhpClass clazz) {
    Ref<Boolean> result = new Ref<>(false);
    // The processor returns false once the interface is found, which stops the walk early.
    PhpClassHierarchyUtils.processSupers(clazz, true, false, i -> {
      // Only an interface whose FQN equals \Serializable, ignoring case, matches.
      if (i.isInterface() && StringUtil.equalsIgnoreCase(i.getFQN(), "\\Serializable")) {
        result.set(true);
      }
      return !result.get();
    });
    return result.get();
  }

  private static boolean hasSerializeMagicMethods(@NotNull PhpClass clazz) {
    Ref<Boolean> hasSerializeMagicMethod = new Ref<>(false);
    Ref<Boolean> hasUnserializeMagicMethod = new Ref<>(false);
    // Only public non-static methods count. The walk stops as soon as both names have been seen,
    // and methods of any other kind are skipped while the walk continues.
    PhpClassHierarchyUtils.processMethods(clazz, clazz, (method, subClass, baseClass) -> {
      if (!method.isStatic() && method.getAccess().isPublic()) {
        if (PhpLangUtil.equalsFunctionNames("__serialize", method.getName())) {
          hasSerializeMagicMethod.set(true);
        }
        if (PhpLangUtil.equalsFunctionNames("__unserialize", method.getName())) {
          hasUnserializeMagicMethod.set(true);
        }
        return !hasSerializeMagicMethod.get() || !hasUnserializeMagicMethod.get();
      }
      return true;
    }, false, false);
    return hasSerializeMagicMethod.get() && hasUnserializeMagicMethod.get();
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP810;
  }

  /**
   * Returns an empty list when there is no object class; otherwise it returns that class's methods
   * named __serialize or __unserialize, which serve as templates for the stubs.
   */
  public static List<Method> getSerializeMagicMethods(@NotNull Project project) {
    PhpClass object = PhpClassHierarchyUtils.getObject(project);
    if (object == null) return Collections.emptyList();

    return ContainerUtil.filter(object.getMethods(), m ->
      PhpLangUtil.equalsFunctionNames("__serialize", m.getName()) || PhpLangUtil.equalsFunctionNames("__unserialize", m.getName()));
  }

  static class PhpAddSerializeMagicMethodsQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    /**
     * Quoted names such as '__serialize' are captured when the problem is registered and are used
     * only for the fix's text; invoke recomputes the list.
     */
    private final @NotNull List<String> myMethodNames;

    PhpAddSerializeMagicMethodsQuickFix(@NotNull PhpClass clazz) {
      super(clazz);
      myMethodNames = ContainerUtil.map(getNotImplementedSerializeMagicMethods(clazz), m -> "'" + m.getName() + "'");
    }

    @Override
    public @NotNull String getText() {
      // With both methods missing, the text lists "'__serialize', '__unserialize'"; with one
      // missing it uses the single-method message; with none it falls back to the family name.
      if (myMethodNames.size() > 1) {
        return PhpBundle.message("add.serialize.magic.methods", String.join(", ", myMethodNames));
      }
      if (myMethodNames.size() == 1) {
        return PhpBundle.message("add.serialize.magic.method", myMethodNames.get(0));
      }
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("add.serialize.magic.methods", "'__serialize'/'__unserialize'");
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PhpClass clazz = ObjectUtils.tryCast(startElement, PhpClass.class);
      if (clazz == null) return;

      // Recomputed here because the class may have gained one of the methods since the problem was
      // registered.
      List<Method> notImplementedSerializableMagicMethods = getNotImplementedSerializeMagicMethods(clazz);
      // Only results that are Methods are kept, so a stub that fails to insert does not take part
      // in placing the caret.
      Set<Method> insertedMethods = StreamEx.of(notImplementedSerializableMagicMethods)
        .map(m -> PhpAddMethodStubsQuickFix.addMethodStub(clazz, m, PhpDocCreationOption.NONE))
        .select(Method.class)
        .collect(Collectors.toSet());
      // Sorting by name puts __serialize before __unserialize, so when both are added the caret
      // goes into __serialize.
      Optional<Method> firstInsertedMethod = insertedMethods.stream().min(Comparator.comparing(PhpNamedElement::getName));
      if (firstInsertedMethod.isEmpty()) return;

      moveCaretInsideMethod(firstInsertedMethod.get());
    }

    private static @NotNull List<Method> getNotImplementedSerializeMagicMethods(@NotNull PhpClass clazz) {
      List<Method> serializeMagicMethods = getSerializeMagicMethods(clazz.getProject());
      if (serializeMagicMethods.isEmpty()) return serializeMagicMethods;

      // Each method reported for the class removes the template with the same name, and the walk
      // stops once no templates are left. The list returned holds only the methods still missing.
      PhpClassHierarchyUtils.processMethods(clazz, clazz, (method, baseClass, subClass) -> {
        serializeMagicMethods.removeIf(m -> PhpLangUtil.equalsFunctionNames(method.getName(), m.getName()));
        return !serializeMagicMethods.isEmpty();
      }, false, false);
      return serializeMagicMethods;
    }

    /**
     * Without an editor for the method's file, the caret is left where it is.
     */
    private static void moveCaretInsideMethod(@NotNull Method method) {
      Editor editor = PsiEditorUtil.findEditor(method);
      if (editor == null) return;

      PsiElement groupStatement = PsiTreeUtil.findChildOfType(method, GroupStatement.class);
      if (groupStatement == null) return;

      // The body offset is taken from the first sibling after the group statement's first child,
      // ignoring whitespace. If there is no such sibling, the caret is not moved.
      PsiElement body = ObjectUtils.doIfNotNull(groupStatement.getFirstChild(),
                                                f -> PhpPsiUtil.getNextSiblingIgnoreWhitespace(f, true));
      if (body != null) {
        editor.getCaretModel().moveToOffset(body.getTextOffset());
        editor.getScrollingModel().scrollToCaret(ScrollType.RELATIVE);
      }
    }
  }
}
