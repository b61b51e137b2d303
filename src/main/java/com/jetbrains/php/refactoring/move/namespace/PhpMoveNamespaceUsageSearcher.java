package com.jetbrains.php.refactoring.move.namespace;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.refactoring.util.NonCodeUsageInfo;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.refactoring.PhpFileCreationInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Finds what Move Namespace changes: every place where a qualified name starts with the old
 * namespace (namespace statements, use statements, fully qualified and imported names, also of
 * sub-namespaces), and the files declaring the namespace that go to another directory.
 * <p>
 * Names are matched in the text of PHP files: the old name must start the qualified name (optionally
 * after a leading backslash) and be followed by a backslash or the end of the name. Places in
 * comments and strings are reported as non-code usages when asked for.
 * Names relative to an enclosing namespace are not recognised.
 */
public final class PhpMoveNamespaceUsageSearcher {
  private final Project myProject;

  private PhpMoveNamespaceUsageSearcher(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull PhpMoveNamespaceUsageSearcher getInstance(@NotNull Project project) {
    return new PhpMoveNamespaceUsageSearcher(project);
  }

  public UsageInfo @NotNull [] findUsages(@NotNull Collection<PhpNamespace> namespaces,
                                          @NotNull SearchScope scope,
                                          @NotNull String newNamespaceName,
                                          @NotNull Map<String, PhpFileCreationInfo> oldPathToNew,
                                          boolean searchInStringsAndComments,
                                          boolean searchForTextOccurrences) {
    List<UsageInfo> result = new ArrayList<>();
    Set<String> oldNames = new LinkedHashSet<>();
    for (PhpNamespace namespace : namespaces) {
      String fqn = StringUtil.trimStart(StringUtil.trimEnd(namespace.getFQN(), "\\"), "\\");
      if (!fqn.isEmpty()) oldNames.add(fqn);
    }
    String newName = StringUtil.trimStart(StringUtil.trimEnd(newNamespaceName, "\\"), "\\");
    boolean withText = searchInStringsAndComments || searchForTextOccurrences;
    for (PsiFile file : filesIn(scope)) {
      Document document = PsiDocumentManager.getInstance(myProject).getDocument(file);
      if (document == null) continue;
      String text = document.getText();
      for (String oldName : oldNames) {
        for (int offset = text.indexOf(oldName); offset >= 0; offset = text.indexOf(oldName, offset + 1)) {
          int end = offset + oldName.length();
          if (!startsQualifiedName(text, offset) || !endsNamespacePart(text, end)) continue;
          PsiElement leaf = file.findElementAt(offset);
          if (leaf == null) continue;
          boolean nonCode = PsiTreeUtilLite.isInCommentOrString(leaf);
          if (nonCode && !withText) continue;
          if (!nonCode && oldName.indexOf('\\') < 0 && (end >= text.length() || text.charAt(end) != '\\')
              && !(leaf.getParent() instanceof PhpNamespace)) {
            continue;
          }
          if (nonCode) {
            // Renamed with the other non-code usages once the refactoring is done.
            result.add(NonCodeUsageInfo.create(file, offset, end, leaf, newName));
            continue;
          }
          result.add(new PhpMoveNamespaceUsage.NameUsage(leaf, document.createRangeMarker(offset, end), newName));
        }
      }
    }
    // File moves come last: they recreate the files, after all names in them were changed.
    for (PhpNamespace namespace : namespaces) {
      PsiFile file = namespace.getContainingFile();
      VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
      if (virtualFile == null) continue;
      PhpFileCreationInfo target = oldPathToNew.get(virtualFile.getPath());
      if (target != null && !target.getAbsolutePath().equals(virtualFile.getPath())) {
        result.add(new PhpMoveNamespaceUsage.FileMoveUsage(file, target));
      }
    }
    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  private @NotNull Collection<PsiFile> filesIn(@NotNull SearchScope scope) {
    Set<PsiFile> files = new LinkedHashSet<>();
    if (scope instanceof LocalSearchScope) {
      for (PsiElement element : ((LocalSearchScope)scope).getScope()) {
        PsiFile file = element.getContainingFile();
        if (file instanceof PhpFile) files.add(file);
      }
      return files;
    }
    for (VirtualFile file : FileBasedIndex.getInstance().getIndexableFiles(myProject)) {
      if (!scope.contains(file)) continue;
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
      if (psiFile instanceof PhpFile) files.add(psiFile);
    }
    return files;
  }

  private static boolean isNamePart(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c > 0x7f;
  }

  /** The name starts a qualified name: nothing name-like before it (a single leading backslash is allowed). */
  private static boolean startsQualifiedName(@NotNull String text, int offset) {
    int before = offset - 1;
    if (before >= 0 && text.charAt(before) == '\\') before--;
    if (before < 0) return true;
    char c = text.charAt(before);
    return !isNamePart(c) && c != '\\' && c != '$';
  }

  /** After the name comes a namespace separator or the end of the name. */
  private static boolean endsNamespacePart(@NotNull String text, int end) {
    if (end >= text.length()) return true;
    char c = text.charAt(end);
    return c == '\\' || !isNamePart(c);
  }

  private static final class PsiTreeUtilLite {
    static boolean isInCommentOrString(@NotNull PsiElement leaf) {
      for (PsiElement element = leaf; element != null && !(element instanceof PsiFile); element = element.getParent()) {
        if (element instanceof PsiComment || element instanceof StringLiteralExpression) return true;
      }
      return false;
    }
  }
}
