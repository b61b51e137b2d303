/*
 * Warns on a PHP class declaration when the index holds declarations with the same fully qualified
 * name in other files. Through the base inspection's resolve callback, it also warns on class
 * references that resolve to several elements. In both checks, exactly two candidates where just
 * one is declared under an if-not-exists guard are accepted. Registered
 * PhpMultipleDeclarationFilter extensions can narrow the declaration candidates first. Other
 * elements are handed to the base inspection's visitor.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.fileEditor.UniqueVFilePathBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.PhpMultipleDeclarationFilter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpMultipleClassDeclarationsInspection extends PhpUndefinedClassInspectionBase {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    final PsiElementVisitor superVisitor = super.buildVisitor(holder, isOnTheFly);
    return new PhpElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        // Elements without a dedicated visit method go to the base visitor. PhpClass is handled in
        // visitPhpClass and is not passed on.
        element.accept(superVisitor);
      }

      @Override
      public void visitPhpClass(PhpClass clazz) {
        final PsiElement identifier = clazz.getNameIdentifier();

        // Without a name identifier there is no element to attach the warning to.
        if (identifier == null) {
          return;
        }

        final String fqn = clazz.getFQN();
        Collection<? extends PhpClass> classes = PhpIndex.getInstance(clazz.getProject()).getAnyByFQN(fqn);
        if (singleClassIsDeclaredSimultaneously(classes)) return;
        List<PhpMultipleDeclarationFilter> extensions = PhpMultipleDeclarationFilter.EP_NAME.getExtensionList();
        for (PhpMultipleDeclarationFilter resolver : extensions) {
          classes = resolver.filter(clazz, classes);
        }

        Map<VirtualFile, String> paths = new HashMap<VirtualFile, String>();
        int count = 0;
        for (PhpClass aClass : classes) {
          // The class itself and other declarations in the same file are not reported.
          if (clazz.equals(aClass) || clazz.getContainingFile().equals(aClass.getContainingFile())) {
            continue;
          }
          // In batch mode a single generic warning is registered at the first conflicting
          // declaration, without file paths.
          if (!isOnTheFly) {
            holder.registerProblem(identifier, PhpBundle.message("inspection.php.undefined.class.description5"), ProblemHighlightType.WEAK_WARNING);
            break;
          }

          final VirtualFile file = aClass.getContainingFile().getVirtualFile();
          assert file != null;
          // count counts distinct files, while paths keeps at most five of them. For example,
          // seven other files list five paths and the message adds "and 2".
          if (paths.get(file) == null) {
            count++;
            if (paths.size() < 5) {
              String relativePath = UniqueVFilePathBuilder.getInstance().getUniqueVirtualFilePath(clazz.getProject(), file);
              paths.put(file, relativePath);
            }
          }
        }

        if (paths.size() > 0) {
          final String values = StringUtil.join(paths.values(), ", ");
          // The "and N" form is chosen only when some counted files were left out of the list.
          final String messages = paths.size() < count ?
                                  PhpBundle
                                    .message("inspection.php.undefined.class.other.declaration.exists.and", values, count - paths.size()) :
                                  PhpBundle.message("inspection.php.undefined.class.other.declaration.exists", values);
          holder.registerProblem(identifier, messages, ProblemHighlightType.WEAK_WARNING);
        }
      }
    };
  }

  private static boolean singleClassIsDeclaredSimultaneously(Collection<? extends PhpClass> classes) {
    // For example, one plain declaration plus one declaration under a class_exists guard gives a
    // size of 2 with a count of 1, which is not treated as a conflict.
    return classes.size() == 2 && ContainerUtil.count(classes, c -> PhpClassImpl.isDeclaredIfNotExists(c)) == 1;
  }

  @Override
  protected void checkClassResolveResult(final PhpReference reference,
                                         final String name,
                                         final PsiElement anchor,
                                         final ResolveResult[] results,
                                         @NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    // The class names self and static are never reported here.
    if (name.equalsIgnoreCase("self") || name.equalsIgnoreCase("static")) {
      return;
    }

    if (results.length > 1) {
      List<PhpClass> classes =
        ContainerUtil.map(results, r -> ObjectUtils.tryCast(r.getElement(), PhpClass.class));

      if (!classes.contains(null) && singleClassIsDeclaredSimultaneously(classes)) {
        return;
      }

      holder.registerProblem(anchor, PhpBundle.message("inspection.php.undefined.class.description"));
    }
  }
}
