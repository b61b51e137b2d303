package com.jetbrains.php.refactoring.move.clazz;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.refactoring.PhpAliasImporter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The usage standing for the declaration of the moved class. It runs in the second step, after the
 * references were rewritten, and changes the namespace the class is declared in: by renaming the
 * namespace statement, by adding one to a file without namespaces, or by taking the class out into
 * another namespace block or a new file. When a file path is given, the file ends up there.
 * <p>
 * Classes, functions and constants of the old namespace that the moved class used without qualification get use statements,
 * so they still resolve from the new namespace.
 */
public abstract class PhpMoveClassDeclarationInfo extends PhpMoveClassUsageInfo {
  private static final Pattern DECLARE_STATEMENTS = Pattern.compile("(\\s*declare\\s*\\([^)]*\\)\\s*;)+");
  private static final Pattern NAMESPACE_HEADER = Pattern.compile("^namespace(\\s+([\\w\\\\]+))?\\s*([;{])");

  protected PhpMoveClassDeclarationInfo(@NotNull PsiElement element, @NotNull String classFQN) {
    super(element, classFQN);
  }

  @Override
  public @Nullable PsiFile secondStepProcess(@NotNull Project project, @NotNull String namespaceName, @NotNull PhpClass clazz)
    throws IncorrectOperationException {
    if (!clazz.isValid()) return null;
    String oldNamespace = clazz.getNamespaceName();
    String className = clazz.getName();
    Map<String, PhpGroupUseElement.PhpUseKeyword> usedFromOldNamespace = collectUnqualifiedNamesOfNamespace(clazz, oldNamespace);
    PsiElement moved = moveClass(project, namespaceName, clazz);
    if (moved == null) return null;
    PsiFile file = moved.getContainingFile();
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    PhpClass movedClass = findClass(moved, className);
    if (movedClass != null && !PhpLangUtil.equalsClassNames(PhpLangUtil.toFQN(namespaceName), PhpLangUtil.toFQN(StringUtil.trimEnd(oldNamespace, "\\")))) {
      PhpPsiElement scopeHolder = PhpCodeInsightUtil.findScopeForUseOperator(movedClass);
      usedFromOldNamespace.forEach((fqn, keyword) -> importIfNeeded(scopeHolder, movedClass, fqn, keyword));
    }
    return file;
  }

  /**
   * Moves the class declaration to the namespace; returns an element inside the file (or namespace)
   * now holding the class, or null if nothing was moved.
   */
  protected abstract @Nullable PsiElement moveClass(@NotNull Project project, @NotNull String namespaceName, @NotNull PhpClass phpClass);

  private static @Nullable PhpClass findClass(@NotNull PsiElement holder, @Nullable String className) {
    if (holder instanceof PhpClass) return (PhpClass)holder;
    PsiElement root = holder instanceof PsiFile ? holder : holder.isValid() ? holder : null;
    if (root == null) return null;
    for (PhpClass candidate : PsiTreeUtil.findChildrenOfType(root, PhpClass.class)) {
      if (className != null && className.equals(candidate.getName())) return candidate;
    }
    return null;
  }

  /**
   * FQNs of classes, functions and constants in the given namespace that the class refers to without a namespace part, with
   * the keyword of their imports.
   */
  private static @NotNull Map<String, PhpGroupUseElement.PhpUseKeyword> collectUnqualifiedNamesOfNamespace(@NotNull PhpClass clazz,
                                                                                                             @NotNull String namespaceName) {
    Map<String, PhpGroupUseElement.PhpUseKeyword> result = new LinkedHashMap<>();
    for (PhpReference reference : PsiTreeUtil.<PhpReference>findChildrenOfAnyType(clazz, ClassReference.class, FunctionReference.class,
                                                                                  ConstantReference.class)) {
      String text = reference.getText();
      if (text == null || !reference.getImmediateNamespaceName().isEmpty() || PsiTreeUtil.getParentOfType(reference, PhpUse.class) != null) continue;
      if ("self".equalsIgnoreCase(text) || "static".equalsIgnoreCase(text) || "parent".equalsIgnoreCase(text)) continue;
      PsiElement resolved = reference.resolve();
      PhpGroupUseElement.PhpUseKeyword keyword = resolved instanceof PhpClass ? PhpGroupUseElement.PhpUseKeyword.CLASS
        : resolved instanceof Function && !(resolved instanceof Method) ? PhpGroupUseElement.PhpUseKeyword.FUNCTION
        : resolved instanceof Constant ? PhpGroupUseElement.PhpUseKeyword.CONSTANT : null;
      if (keyword != null && resolved != clazz && namespaceName.equals(((PhpNamedElement)resolved).getNamespaceName())) {
        result.put(((PhpNamedElement)resolved).getFQN(), keyword);
      }
    }
    return result;
  }

  /**
   * The text of a namespace block holding the class (with its doc comment):
   * {@code namespace A\B;} followed by the class, or {@code namespace A\B { ... }} when braced.
   */
  protected static @NotNull String createNamespaceContent(@NotNull String namespaceName, @NotNull PhpClass phpClass,
                                                          boolean braced, boolean withDocComment) {
    String name = StringUtil.trimStart(StringUtil.trimEnd(namespaceName, "\\"), "\\");
    PhpDocComment docComment = withDocComment ? phpClass.getDocComment() : null;
    String classText = (docComment != null ? docComment.getText() + "\n" : "") + phpClass.getText();
    String header = "namespace" + (name.isEmpty() ? "" : " " + name);
    if (braced || name.isEmpty()) {
      return header + " {\n\n" + classText + "\n}\n\n";
    }
    return header + ";\n\n" + classText + "\n\n";
  }

  /** Deletes the class and the doc comment in front of it. */
  protected static void deleteClassWithPhpDoc(@NotNull PhpClass phpClass) {
    PhpDocComment docComment = phpClass.getDocComment();
    if (docComment != null && docComment.isValid()) {
      docComment.delete();
    }
    phpClass.delete();
  }

  /** The namespace of the file with this FQN (leading backslash optional), or null. */
  protected static @Nullable PhpNamespace getNamespaceByFqn(@NotNull PsiFile file, @NotNull String fqn) {
    String wanted = PhpLangUtil.toFQN(StringUtil.trimEnd(fqn, "\\"));
    for (PhpNamespace namespace : PhpCodeInsightUtil.collectNamespaces(file)) {
      if (PhpLangUtil.equalsClassNames(PhpLangUtil.toFQN(namespace.getFQN()), wanted)) return namespace;
    }
    return null;
  }

  /**
   * A namespace may not be placed before a declare statement or the file header comment, nor
   * before the class's own doc comment.
   */
  protected static boolean canInsertNamespaceBefore(@NotNull PsiElement element, @Nullable PhpClass phpClass) {
    String text = element.getText();
    if (text != null && text.startsWith("declare")) return false;
    if (com.jetbrains.php.lang.formatter.PhpFormatterUtil.isFileHeader(element)) return false;
    return !(phpClass != null && element == phpClass.getDocComment());
  }

  /** Where the namespace statement of a file without namespaces goes: after the opening tag and any declare statements. */
  private static int namespaceInsertOffset(@NotNull PsiFile file) {
    String text = file.getText();
    int tag = text.indexOf("<?php");
    int offset = tag < 0 ? 0 : tag + "<?php".length();
    Matcher declare = DECLARE_STATEMENTS.matcher(text);
    declare.region(offset, text.length());
    if (declare.lookingAt()) offset = declare.end();
    return offset;
  }

  /** Puts the file at base directory + relative path when that is elsewhere; returns the file now holding the text. */
  public static @NotNull PsiFile relocate(@NotNull Project project, @NotNull PsiFile file,
                                             @Nullable PsiDirectory baseDirectory, @Nullable String relativePath) {
    if (baseDirectory == null || StringUtil.isEmpty(relativePath)) return file;
    VirtualFile current = file.getVirtualFile();
    VirtualFile target = baseDirectory.getVirtualFile().findFileByRelativePath(relativePath.replace('\\', '/'));
    if (current != null && current.equals(target)) return file;
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
    Document document = documentManager.getDocument(file);
    if (document != null) documentManager.doPostponedOperationsAndUnblockDocument(document);
    String text = document != null ? document.getText() : file.getText();
    PsiFile created = createFile(project, baseDirectory, relativePath, text);
    try {
      if (current != null) current.delete(PhpMoveClassDeclarationInfo.class);
    }
    catch (IOException e) {
      throw new IncorrectOperationException(e.getMessage());
    }
    return created;
  }

  /** Creates (or overwrites) the file at base directory + relative path with the text. */
  protected static @NotNull PsiFile createFile(@NotNull Project project, @NotNull PsiDirectory baseDirectory,
                                               @NotNull String relativePath, @NotNull String text) {
    String[] parts = relativePath.replace('\\', '/').split("/");
    PsiDirectory directory = baseDirectory;
    for (int i = 0; i < parts.length - 1; i++) {
      if (parts[i].isEmpty() || ".".equals(parts[i])) continue;
      PsiDirectory sub = directory.findSubdirectory(parts[i]);
      directory = sub != null ? sub : directory.createSubdirectory(parts[i]);
    }
    try {
      VirtualFile target = directory.getVirtualFile().findChild(parts[parts.length - 1]);
      if (target == null) target = directory.getVirtualFile().createChildData(PhpMoveClassDeclarationInfo.class, parts[parts.length - 1]);
      target.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
      PsiFile psiFile = PsiManager.getInstance(project).findFile(target);
      if (psiFile == null) throw new IncorrectOperationException("cannot open the created file " + target.getPath());
      return psiFile;
    }
    catch (IOException e) {
      throw new IncorrectOperationException(e.getMessage());
    }
  }

  /** Changes the name in the header of the namespace statement (the global namespace drops an unbraced statement). */
  private static void renameNamespaceStatement(@NotNull Document document, @NotNull PhpNamespace namespace, @NotNull String newName) {
    int start = namespace.getTextRange().getStartOffset();
    String text = namespace.getText();
    Matcher matcher = NAMESPACE_HEADER.matcher(text);
    if (!matcher.find()) return;
    String name = StringUtil.trimStart(StringUtil.trimEnd(newName, "\\"), "\\");
    boolean braced = "{".equals(matcher.group(3));
    if (name.isEmpty() && !braced) {
      document.deleteString(start, start + matcher.end());
      return;
    }
    String header = "namespace" + (name.isEmpty() ? "" : " " + name) + (braced ? " {" : ";");
    document.replaceString(start, start + matcher.end(), header);
  }

  /** The class is the only thing in a namespace: the namespace statement is renamed. */
  public static class NamespaceScopeHolderUsage extends PhpMoveClassDeclarationInfo {
    private final @Nullable String myFilePath;
    private final @Nullable PsiDirectory myBaseDirectory;

    public NamespaceScopeHolderUsage(@NotNull PhpNamespace namespace, @Nullable String filePath, @Nullable PsiDirectory baseDirectory,
                                     @NotNull PhpClass clazz) {
      super(namespace, clazz.getFQN());
      myFilePath = filePath;
      myBaseDirectory = baseDirectory;
    }

    @Override
    protected @Nullable PsiElement moveClass(@NotNull Project project, @NotNull String namespaceName, @NotNull PhpClass phpClass) {
      PsiElement element = getElement();
      if (!(element instanceof PhpNamespace)) return null;
      PsiFile file = element.getContainingFile();
      PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
      Document document = documentManager.getDocument(file);
      if (document == null) return null;
      documentManager.doPostponedOperationsAndUnblockDocument(document);
      renameNamespaceStatement(document, (PhpNamespace)element, namespaceName);
      documentManager.commitDocument(document);
      return relocate(project, file, myBaseDirectory, myFilePath);
    }
  }

  /** The class is the only class of a file without namespaces: a namespace statement is added. */
  public static class FileScopeHolderUsage extends PhpMoveClassDeclarationInfo {
    private final @Nullable String myFilePath;
    private final @Nullable PsiDirectory myBaseDirectory;

    public FileScopeHolderUsage(@NotNull PsiFile file, @Nullable String filePath, @Nullable PsiDirectory baseDirectory,
                                @NotNull PhpClass clazz) {
      super(file, clazz.getFQN());
      myFilePath = filePath;
      myBaseDirectory = baseDirectory;
    }

    @Override
    protected @Nullable PsiElement moveClass(@NotNull Project project, @NotNull String namespaceName, @NotNull PhpClass phpClass) {
      PsiFile file = phpClass.getContainingFile();
      PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
      Document document = documentManager.getDocument(file);
      if (document == null) return null;
      documentManager.doPostponedOperationsAndUnblockDocument(document);
      String name = StringUtil.trimStart(StringUtil.trimEnd(namespaceName, "\\"), "\\");
      if (!name.isEmpty()) {
        int offset = namespaceInsertOffset(file);
        document.insertString(offset, "\n\nnamespace " + name + ";\n");
        documentManager.commitDocument(document);
      }
      return relocate(project, file, myBaseDirectory, myFilePath);
    }
  }

  /** The class is taken out of a file holding more declarations into a new file. */
  public static class NewFileScopeHolderUsage extends PhpMoveClassDeclarationInfo {
    private final @NotNull PsiDirectory myBaseDirectory;
    private final @NotNull String myFilePath;

    public NewFileScopeHolderUsage(@NotNull PhpClass clazz, @NotNull PsiDirectory baseDirectory, @NotNull String filePath) {
      super(clazz, clazz.getFQN());
      myBaseDirectory = baseDirectory;
      myFilePath = filePath;
    }

    @Override
    protected @Nullable PsiElement moveClass(@NotNull Project project, @NotNull String namespaceName, @NotNull PhpClass phpClass) {
      String content = "<?php\n\n" + createNamespaceContent(namespaceName, phpClass, false, true);
      PsiFile created = createFile(project, myBaseDirectory, myFilePath, content);
      deleteClassWithPhpDoc(phpClass);
      PsiDocumentManager.getInstance(project).commitAllDocuments();
      return created;
    }
  }

  /** Range helper kept for subclasses that edit around the class. */
  protected static @NotNull TextRange rangeWithDocComment(@NotNull PhpClass phpClass) {
    PhpDocComment docComment = phpClass.getDocComment();
    return docComment == null ? phpClass.getTextRange() : phpClass.getTextRange().union(docComment.getTextRange());
  }
}
