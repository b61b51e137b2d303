/*
 * Turns links in test output into source elements for Codeception results. getLocationInfo splits
 * a link into a file path, which is mapped to a local file, and an optional method name.
 * findElement then resolves that to the whole file, or to the method found in a class the PHP file
 * declares.
 */
package com.jetbrains.php.codeception.run;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.phpunit.LocationInfo;
import com.jetbrains.php.phpunit.PhpUnitQualifiedNameLocationProvider;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeceptionLocationProvider extends PhpUnitQualifiedNameLocationProvider {
  public CodeceptionLocationProvider(@NotNull PhpPathMapper pathMapper) {
    super(pathMapper);
  }

  @Override
  protected @Nullable PsiElement findElement(final @Nullable LocationInfo locationInfo, final Project project) {
    if (locationInfo == null || locationInfo.getFile() == null) {
      return null;
    }

    final PsiFile file = PsiManager.getInstance(project).findFile(locationInfo.getFile());

    // A link with only a file path, e.g. "tests/unit/FooTest.php", navigates to the file itself.
    if (StringUtil.isEmpty(locationInfo.getMethodName())) {
      return file;
    }

    if (file instanceof PhpFile) {
      // The link carries no class name, so each class in the file is tried, and a location from
      // whichever one resolves the method is returned.
      return PhpPsiUtil.findAllClasses((PhpFile) file)
        .stream()
        .map((phpClass -> getLocation(project, locationInfo.getFile(), phpClass.getFQN(), locationInfo.getMethodName())))
        .filter(Objects::nonNull)
        .findAny()
        .orElse(null);
    }

    return null;
  }

  @Override
  protected @Nullable LocationInfo getLocationInfo(@NotNull final String link) {
    final String[] location = link.split("::");
    final int tokensNumber = location.length;

    // A link of just "::" splits to zero tokens, because split drops trailing empty strings. More
    // than three tokens are rejected, and a third token, when present, is ignored.
    if (tokensNumber <= 0 || tokensNumber > 3) {
      return null;
    }

    final String filePath = location[0];
    if (filePath == null) return null;

    final VirtualFile virtualFile = myPathMapper.getLocalFile(filePath);
    if (virtualFile == null) return null;

    final String methodName = tokensNumber > 1 ? location[1] : null;

    return new LocationInfo(null, methodName, virtualFile);
  }
}
