/*
 * Turns PHPUnit test links of the form file::class::method into IDE locations for the test runner,
 * for the "php_qn" protocol only. getLocation splits the link with getLocationInfo, which maps the
 * file part through the path mapper to a local file. findElement then resolves the most specific
 * element it can find (method, class or file) using only the first word of the method part. Any
 * further words form a data set label, which getDataSet pulls out and attaches to the returned
 * location.
 */
package com.jetbrains.php.phpunit;

import com.intellij.execution.Location;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitQualifiedNameLocationProvider implements SMTestLocator {
  private static final String PROTOCOL_ID = "php_qn";
  /**
   * split limit for the method part: "testFoo with data set #1" gives ["testFoo", "with", "data",
   * "set", "#1"], and any text past the fourth space stays in the last element.
   */
  public static final int WORDS_COUNT_IN_METHOD_WITH_DATASET = 5;

  /**
   * Maps the file paths in links to local files, such as those reported by a configured server.
   */
  @NotNull protected final PhpPathMapper myPathMapper;

  protected PhpUnitQualifiedNameLocationProvider(@NotNull PhpPathMapper pathMapper) {
    myPathMapper = pathMapper;
  }

  public static PhpUnitQualifiedNameLocationProvider create(@NotNull Project project, @NotNull String serverName) {
    PhpServer server = PhpProjectConfigurationFacade.getInstance(project).findServer(serverName);
    // If no server has this name, a mapper from PhpPathMapper.create() is used.
    return server == null ? new PhpUnitQualifiedNameLocationProvider(PhpPathMapper.create())
                          : new PhpUnitQualifiedNameLocationProvider(PhpPathMapper.create(server));
  }

  public static PhpUnitQualifiedNameLocationProvider create(@NotNull PhpPathMapper pathMapper) {
    return new PhpUnitQualifiedNameLocationProvider(pathMapper);
  }

  @NotNull
  public PhpPathMapper getPathMapper() {
    return myPathMapper;
  }

  @Override
  @NotNull
  public List<Location> getLocation(@NotNull String protocol, @NotNull String path, @NotNull Project project, @NotNull GlobalSearchScope scope) {
    if (PROTOCOL_ID.equals(protocol)) {
      // May be null for a malformed link; findElement then yields null and the result is empty.
      LocationInfo locationInfo = getLocationInfo(path);
      PsiElement element = findElement(locationInfo, project);
      if (element != null) {
        // The method may be declared in a parent class, so the location is tied to the test class
        // named in the link.
        if (element instanceof Method) { // location bound to the test class named in the link, not only to the method's declaring class
          PhpClass containingClass = ContainerUtil.getFirstItem(PhpIndex.getInstance(project).getClassesByFQN(locationInfo.getClassName()));
          if (containingClass != null) {
            return Collections.singletonList(new PhpMethodLocation(project, (Method)element, containingClass, getDataSet(locationInfo)));
          }
        }

        return Collections.singletonList(new PhpPsiLocationWithDataSet<>(project, element, getDataSet(locationInfo)));
      }
    }

    return Collections.emptyList();
  }

  @Nullable
  private static String getDataSet(@Nullable LocationInfo locationInfo) {
    String methodName = locationInfo != null ? locationInfo.getMethodName() : null;
    String[] methodNameParts = methodName != null ? methodName.split(" ", WORDS_COUNT_IN_METHOD_WITH_DATASET) : ArrayUtilRt.EMPTY_STRING_ARRAY;
    // A method part with no space has no data set; with 2 to 4 words this returns only the last
    // word.
    return methodNameParts.length > 1 ? ArrayUtil.getLastElement(methodNameParts) : null;
  }

  @Nullable
  protected LocationInfo getLocationInfo(@NotNull String link) {
    // String.split drops trailing empty tokens, so "::" gives 0 tokens, while "f.php::::testBar"
    // gives ["f.php", "", "testBar"] with an empty class name.
    String[] location = link.split("::");
    int tokensNumber = location.length;
    if (tokensNumber <= 0 || tokensNumber > 3) {
      return null;
    }
    String filePath = location[0];
    if (filePath == null) {
      return null;
    }

    String className = tokensNumber > 1 ? location[1] : null;
    String methodName = tokensNumber > 2 ? location[2] : null;

    // The file may be null if the mapper finds no local file; getLocation then returns null.
    return new LocationInfo(className, methodName, myPathMapper.getLocalFile(filePath));
  }

  @Nullable
  @Contract("null, _ -> null")
  protected PsiElement findElement(@Nullable LocationInfo locationInfo, Project project) {
    return locationInfo != null
           ? getLocation(project, locationInfo.getFile(), locationInfo.getClassName(), firstWord(locationInfo.getMethodName()))
           : null;
  }

  @Nullable
  private static String firstWord(@Nullable String s) {
    if (s == null) return null;
    // substringBefore returns null when there is no space, so a one-word name is kept whole.
    String head = StringUtil.substringBefore(s, " ");
    return head != null ? head : s;
  }

  @Nullable
  protected PsiElement getLocation(@NotNull Project project, @Nullable VirtualFile virtualFile, @Nullable String className, @Nullable String methodName) {
    if (virtualFile == null) return null;
    PhpFile file = ObjectUtils.tryCast(PsiManager.getInstance(project).findFile(virtualFile), PhpFile.class);
    if (file == null) return null;

    // With no class token, or while indexes are unavailable in dumb mode, the file itself is the
    // location.
    if (className != null) {
      // An empty class token means the test class is found from the file, and only its own methods
      // are searched.
      if (StringUtil.isEmpty(className)) {
        if (methodName != null && !DumbService.isDumb(project)) {
          PhpClass testClass = PhpUnitUtil.findTestClass(file);
          if (testClass != null) {
            return testClass.findOwnMethodByName(methodName);
          }
        }
        return null;
      }
      else if (!DumbService.isDumb(project)) {
        PhpClass phpClass = PhpPsiUtil.findClass(file, aClass -> PhpLangUtil.equalsClassNames(aClass.getFQN(), className));
        if (phpClass != null) {
          // Returns null if the class has no such method, not the class or file.
          return methodName != null ? phpClass.findMethodByName(methodName) : phpClass;
        }
      }
    }

    return file;
  }
}
