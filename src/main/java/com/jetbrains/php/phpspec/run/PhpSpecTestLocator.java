/*
 * Resolves the test locations that a phpspec run reports into PSI elements for the IDE.
 * getLocation accepts only the "phpspec" protocol and passes the path to findElements.
 * findElements looks the class up by fully qualified name in the PHP index and narrows to a method
 * when one is named. A null or empty result becomes an empty list.
 */
package com.jetbrains.php.phpspec.run;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PhpSpecTestLocator implements SMTestLocator {
  private static final String PROTOCOL_ID = "phpspec";

  @NotNull
  @Override
  public List<Location> getLocation(@NotNull String protocol, @NotNull String path, @NotNull Project project, @NotNull GlobalSearchScope globalSearchScope) {
    if (PROTOCOL_ID.equals(protocol)) {
      List<Location> locations = findElements(project, path);
      if (locations != null && !locations.isEmpty()) {
        return locations;
      }
    }

    return Collections.emptyList();
  }

  // path has the form "ClassFqn" or "ClassFqn::method"
  @Nullable
  private static List<Location> findElements(@NotNull Project project, @NotNull String path) {
    String[] location = path.split("::");
    int consistsOf = location.length;
    // Only a path such as "::" gives zero parts, because String.split drops trailing empty
    // strings.
    if (consistsOf == 0) {
      return null;
    }

    String classFqn = location[0];
    // A path like "::foo" splits into ["", "foo"], so the class name is empty. In dumb mode the
    // index cannot be queried, so nothing is returned.
    if (StringUtil.isEmpty(classFqn) || DumbService.isDumb(project)) {
      return null;
    }

    // The name may match several classes, and each match yields its own location.
    Stream<PhpClass> classes = PhpIndex.getInstance(project).getAnyByFQN(classFqn).stream();
    if (consistsOf == 1) {
      return classes.map(e -> new PsiLocation<>(project, e)).collect(Collectors.toList());
    }
    String method = location[1];
    // "Foo::::bar" splits into ["Foo", "", "bar"], giving an empty method name and null. Parts
    // after the second are ignored.
    if (StringUtil.isNotEmpty(method)) {
      // Classes without the method are dropped, so the list can be empty.
      return classes
        .map(c -> c.findMethodByName(method))
        .filter(m -> m != null)
        .map(e -> new PsiLocation<>(project, e))
        .collect(Collectors.toList());
    }
    return null;
  }
}
