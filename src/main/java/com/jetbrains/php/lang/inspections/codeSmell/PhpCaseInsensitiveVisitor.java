package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds references written in another case than the declaration they resolve to (PHP names of
 * functions, methods, classes and namespaces ignore case) and hands them to the processors.
 */
public abstract class PhpCaseInsensitiveVisitor extends PhpElementVisitor {
  public abstract @NotNull PhpCaseInsensitiveProcessor getFunctionMethodProcessor();

  public abstract @NotNull PhpCaseInsensitiveProcessor getClassReferenceProcessor();

  /**
   * A namespace written in another case than its declaration; the names are given with their
   * backslashes.
   */
  public abstract void processNamespaceReference(PhpNamespaceReference namespaceReference, String referenceName, String resolvedName);

  /**
   * A class reference in a use statement, with what it resolves to (a class or a namespace).
   */
  public abstract void visitClassReferenceInUseStatement(ClassReference classReference, PsiElement resolvedElement);

  @Override
  public void visitPhpFunctionCall(FunctionReference reference) {
    checkFunction(reference);
  }

  @Override
  public void visitPhpMethodReference(MethodReference reference) {
    checkFunction(reference);
  }

  private void checkFunction(@NotNull FunctionReference reference) {
    // Unresolved calls, and references resolving to something other than a Function, are never
    // reported.
    if (reference.resolve() instanceof Function function && differsInCaseOnly(reference.getName(), function.getName())) {
      getFunctionMethodProcessor().process(reference, function.getName());
    }
  }

  @Override
  public void visitPhpClassReference(ClassReference reference) {
    PsiElement resolved = reference.resolve();
    // A use statement's reference goes to the hook whatever it resolves to, a namespace or null
    // included, and is then still case-checked below when it is a class.
    if (reference.getParent() instanceof PhpUse) {
      visitClassReferenceInUseStatement(reference, resolved);
    }
    if (resolved instanceof PhpClass phpClass && differsInCaseOnly(reference.getName(), phpClass.getName())) {
      getClassReferenceProcessor().process(reference, phpClass.getName());
    }
  }

  @Override
  public void visitPhpNamespaceReference(PhpNamespaceReference reference) {
    String fullName = reference.getFullName();
    // Null and a one-character name, such as a lone "\", are skipped.
    if (fullName == null || fullName.length() <= 1) return;
    for (PhpNamespace namespace : PhpIndex.getInstance(reference.getProject()).getNamespacesByName(fullName)) {
      String declared = namespace.getFQN();
      // equalsCaseInsensitive is true only when the trimmed names differ, and only in case, so a
      // declaration that differs only in its delimiters is not reported.
      if (!fullName.equals(declared) && equalsCaseInsensitive(cutFirstAndLastDelimeter(fullName), cutFirstAndLastDelimeter(declared))) {
        processNamespaceReference(reference, reference.getText(), declared);
        // At most one report per reference, for the first declaration that differs in case.
        return;
      }
    }
  }

  private static boolean differsInCaseOnly(@Nullable String written, @Nullable String declared) {
    // Null on either side, or identical strings, give false.
    return written != null && declared != null && !written.equals(declared) && written.equalsIgnoreCase(declared);
  }

  /**
   * False for equal strings: true only when the two differ in case alone.
   */
  public boolean equalsCaseInsensitive(@Nullable String first, @Nullable String second) {
    return differsInCaseOnly(first, second);
  }

  /**
   * The name without one leading and one trailing backslash: "\Foo\Bar\" gives "Foo\Bar".
   */
  public @NotNull String cutFirstAndLastDelimeter(@NotNull String name) {
    return StringUtil.trimEnd(StringUtil.trimStart(name, "\\"), "\\");
  }

  /**
   * Writes the new name over the reference's text, keeping the leading and trailing backslash
   * that the reference was written with.
   */
  public void replaceReferenceWithDelimeter(@NotNull Project project, @NotNull PsiElement reference, @NotNull String referenceName, @NotNull String newName) {
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
    Document document = documentManager.getDocument(reference.getContainingFile());
    if (document == null) return;
    // A trailing backslash is kept only for names longer than one character, so a lone "\" is not
    // written twice; "\Foo\" with "foo" gives "\foo\".
    String text = (referenceName.startsWith("\\") ? "\\" : "") + newName + (referenceName.length() > 1 && referenceName.endsWith("\\") ? "\\" : "");
    TextRange range = reference.getTextRange();
    document.replaceString(range.getStartOffset(), range.getEndOffset(), text);
    // The document is committed so the PSI matches the new text before anything reads it again.
    documentManager.commitDocument(document);
  }
}
