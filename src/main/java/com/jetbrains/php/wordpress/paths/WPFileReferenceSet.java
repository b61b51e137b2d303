/*
 * Builds file references for a PHP path expression in which WordPress calls stand for directories.
 * It collects every ancestor of the containing file's path. Calls to get_template_directory_uri()
 * are then treated as if they returned any of those ancestors, and the resulting candidate path
 * prefixes feed the base PHP file reference set.
 */
package com.jetbrains.php.wordpress.paths;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpFilePathUtils;
import com.jetbrains.php.lang.psi.elements.impl.PhpFileReferenceSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WPFileReferenceSet extends PhpFileReferenceSet {
  public static final String WP_THEME_GET_TEMPLATE_DIRECTORY_URI = "get_template_directory_uri";

  public WPFileReferenceSet(@NotNull PsiElement element, @Nullable PhpPsiElement argument, @Nullable PsiReferenceProvider provider) {
    super(element, argument, provider);
  }

  @NotNull
  @Override
  protected List<String> getDynamicPaths() {
    // The base set calls this to get the candidate prefixes for the dynamic start of the path,
    // computed from the argument element.
    return returnDynamicPartOfThePath(argument);
  }

  @NotNull
  private List<String> returnDynamicPartOfThePath(PhpPsiElement psiElement) {
    List<String> paths = new ArrayList<>();
    // collect every parent directory of the containing file
    String currentPath = PhpFilePathUtils.getPathToFileContaining(psiElement);
    // Cuts one segment per pass. For "/var/www/theme" it adds "/var/www", then "/var", then "",
    // and stops once the path is empty. A path with no slash adds nothing.
    while (currentPath.length() > 0) {
      int lastIndexOfSlash = currentPath.lastIndexOf('/');
      if (lastIndexOfSlash == -1) {
        break;
      }
      currentPath = currentPath.substring(0, lastIndexOfSlash);
      paths.add(currentPath);
    }
    Function<PsiElement, List<String>> overrideValueSupplier = getOverrideValueSupplier(paths);

    List<@NotNull String> dynamicPaths = PhpFilePathUtils.getDynamicPaths(psiElement, () -> PhpFilePathUtils.getFileNames(psiElement, overrideValueSupplier));
    // A null result from the path utilities becomes an empty list, so callers never receive null.
    return ContainerUtil.notNullize(dynamicPaths);
  }

  // get_template_directory_uri() may resolve to any of the given parent directories
  @NotNull
  private Function<PsiElement, List<String>> getOverrideValueSupplier(List<String> paths) {
    return element -> {
      // Only a call named get_template_directory_uri is replaced by the ancestor list. Any other
      // element yields null.
      if (element instanceof FunctionReference && PhpLangUtil.equalsFunctionNames(WP_THEME_GET_TEMPLATE_DIRECTORY_URI, ((FunctionReference)element).getName())) {
        return paths;
      }
      return null;
    };
  }
}
