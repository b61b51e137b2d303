/*
 * Builds display data for PHP elements in navigation and lookup lists, and renders function
 * signatures as text. Each get*Presentation method pairs an element's name and icon with a
 * location string. That location comes from getPresentablePathForFile, either for the containing
 * file directly or through getPresentablePathForClass, which first climbs out of directories
 * matching the parts of an underscore-separated class name. For signatures, type strings are
 * collected per parameter and their short names are counted. A type is shown by its short name
 * only when no other collected type shares it. Lookups that need indexes fall back or are dropped
 * while indexing runs.
 */
package com.jetbrains.php;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpPresentationUtil {
  @NotNull
  public static final String FILE_SEPARATOR = "/";
  public static final char FILE_SEPARATOR_CHAR = '/';

  private PhpPresentationUtil() {
  }

  public static ItemPresentation getPresentation(@NotNull PhpNamedElement element) {
    String location = getPresentablePathForFile(element.getContainingFile().getVirtualFile(), element.getProject());
    return new PresentationData(element.getName(), location, element.getIcon(), null);
  }

  /**
   * Returns "?" when there is no class or no containing file. Example: class Foo_Bar_Baz in
   * Foo/Bar/Baz.php gives the parts in the order Baz, Bar, Foo. Baz matches the file name, so the
   * walk moves up to the Bar directory, then Bar's parent, then Foo's parent. The location shown
   * is therefore the directory above the Foo tree.
   */
  private static String getPresentablePathForClass(@Nullable PhpClass klass) {
    if (klass == null) return "?";
    PsiFile psiFile = klass.getContainingFile();
    if (psiFile == null) return "?";

    VirtualFile classRoot = psiFile.getVirtualFile();
    // Parts are reversed so that the last part is compared with the file name first and earlier
    // parts with the directories above it. The walk stops at the first mismatch, or when there is
    // no parent, in which case the path is "".
    String[] fileNames = ArrayUtil.reverseArray(klass.getName().split("_"));

    for (String fileName : fileNames) {
      if (fileName.equals(classRoot.getNameWithoutExtension())) {
        classRoot = classRoot.getParent();

        if (classRoot == null) {
          break;
        }
      }
      else {
        break;
      }
    }

    return getPresentablePathForFile(classRoot, klass.getProject());
  }

  /**
   * Returns "" for a null file. Inside a content root the result is ".../" plus the path relative
   * to that root, using '/'. The root's own name is inserted only when the project has more than
   * one content root. Example: src/B.php under root "app" gives ".../src/B.php" with one root and
   * ".../app/src/B.php" with two.
   */
  public static String getPresentablePathForFile(@Nullable VirtualFile file, Project project) {
    if (file == null) return "";
    ProjectRootManager projectRootManager = ProjectRootManager.getInstance(project);
    ProjectFileIndex fileIndex = projectRootManager.getFileIndex();
    VirtualFile contentRoot = fileIndex.getContentRootForFile(file);

    if (contentRoot != null) {
      String relativePath = VfsUtilCore.getRelativePath(file, contentRoot, '/');
      StringBuilder pathPresentationBuilder = new StringBuilder();
      pathPresentationBuilder.append("...").append("/");

      if (projectRootManager.getContentRoots().length > 1) {
        pathPresentationBuilder.append(contentRoot.getName()).append("/");
      }
      pathPresentationBuilder.append(relativePath);

      return pathPresentationBuilder.toString();
    }

    // Fallback for files with no content root. It checks each root's URL as a prefix, and the last
    // matching root wins. Here the relative path uses the platform separator, not '/'.
    VirtualFile[] roots = projectRootManager.getContentRoots();
    String location = "";
    for (VirtualFile root : roots) {
      if (file.getUrl().startsWith(root.getUrl())) {
        location = VfsUtilCore.getRelativePath(file, root, File.separatorChar);
      }
    }
    // Only an empty result is replaced by the canonical path. A null relative path, or a null
    // canonical path, ends up as ".../".
    if (location != null && location.isEmpty()) {
      location = file.getCanonicalPath();
    }
    return location == null ? ".../" : location;
  }

  public static ItemPresentation getClassPresentation(@NotNull PhpClass klass) {
    String location = getPresentablePathForClass(klass);
    // Text is the class name, three spaces, then the namespace name with one trailing backslash
    // removed.
    return new PresentationData(klass.getName() + "   " + StringUtil.trimEnd(klass.getNamespaceName(), "\\"), location, klass.getIcon(), null);
  }

  public static ItemPresentation getDirectoryPresentation(PsiDirectory directory) {
    String pathForFile = getPresentablePathForFile(directory.getVirtualFile(), directory.getProject());
    return new PresentationData(directory.getName(), pathForFile, PlatformIcons.FOLDER_ICON, null);
  }

  public static ItemPresentation getVarPresentation(@NotNull Variable variable) {
    String location = getPresentablePathForFile(variable.getContainingFile().getVirtualFile(), variable.getProject());
    return new PresentationData(variable.getName(), location, variable.getIcon(), null);
  }

  public static ItemPresentation getMethodPresentation(@NotNull Method method) {
    PhpClass parent = method.getContainingClass();
    // A missing class shows "?" both as the name and as the path.
    String location = (parent != null ? parent.getName() : "?") + " " + getPresentablePathForClass(parent);
    return new PresentationData(method.getName(), location, method.getIcon(), null);
  }

  public static ItemPresentation getFieldPresentation(@NotNull Field field) {
    PhpClass parent = field.getContainingClass();
    String location = (parent != null ? parent.getName() : "?") + " " + getPresentablePathForClass(parent);
    return new PresentationData(field.getName(), location, field.getIcon(), null);
  }

  public static ItemPresentation getFunctionPresentation(@NotNull Function function) {
    String location = getPresentablePathForFile(function.getContainingFile().getVirtualFile(), function.getProject());
    return new PresentationData(function.getName(), location, function.getIcon(), null);
  }

  public static ItemPresentation getConstantPresentation(@NotNull Constant constant) {
    String location = getPresentablePathForFile(constant.getContainingFile().getVirtualFile(), constant.getProject());
    return new PresentationData(constant.getName(), location, constant.getIcon(), null);
  }

  public static PresentationData getFilePresentation(@NotNull PhpFile phpFile) {
    VirtualFile virtualFile = phpFile.getVirtualFile();
    // Precondition: the file must be backed by a virtual file. With assertions off, a null file
    // yields an empty location.
    assert virtualFile != null;

    String location = getPresentablePathForFile(virtualFile, phpFile.getProject());
    return new PresentationData(phpFile.getName(), location, phpFile.getIcon(0), null);
  }

  public static PresentationData getNamespacePresentation(@NotNull PhpNamespace phpNamespace) {
    String location = getPresentablePathForFile(phpNamespace.getContainingFile().getVirtualFile(), phpNamespace.getProject());
    String fqn = phpNamespace.getFQN();
    // The global namespace "\" is kept as is; any other FQN goes through toPresentableFQN.
    String presentableText = "\\".equals(fqn)
                             ? fqn
                             : PhpLangUtil.toPresentableFQN(fqn);
    return new PresentationData(presentableText, location, phpNamespace.getIcon(), null);
  }

  /**
   * Any access other than private or protected, including null, gets the public icon.
   */
  public static Icon getAccessIcon(PhpModifier.Access modifier) {
    if (modifier == PhpModifier.Access.PRIVATE) {
      return PhpIcons.PRIVATE;
    }
    else if (modifier == PhpModifier.Access.PROTECTED) {
      return PhpIcons.PROTECTED;
    }
    return PhpIcons.PUBLIC;
  }

  /**
   * Optional parameters are wrapped in brackets that also enclose the default value. Example: an
   * optional parameter x with types int and null and default 1 renders as "[x: int|null = 1]".
   * Prefixes come in this order: attributes, then '&', then "...".
   */
  @NotNull
  public static String getParameterPresentation(@NotNull Parameter p, @NotNull Collection<String> parameterTypes) {
    final StringBuilder s = new StringBuilder();
    if (p.isOptional()) s.append('[');

    // Internal attributes and those without an FQN are dropped. The rest appear as "#[ShortName]",
    // deduplicated and joined by spaces.
    String attributes = p.getAttributes()
      .stream()
      .filter(Predicate.not(PhpDocUtil::isInternalAtribute))
      .map(a -> a.getFQN())
      .filter(Objects::nonNull)
      .map(fqn -> "#[" + PhpLangUtil.toShortName(fqn) + "]")
      .distinct()
      .collect(Collectors.joining(" "));

    if (!attributes.isEmpty()) {
      s.append(attributes);
      s.append(" ");
    }

    if (p.isPassByRef()) s.append('&');
    if (p.isVariadic()) s.append("...");
    s.append(p.getName());
    if (!parameterTypes.isEmpty()) {
      s.append(": ").append(String.join("|", parameterTypes));
    }
    if (p.isOptional()) {
      String def = p.getDefaultValuePresentation();
      appendDefaultValue(s, def);
      s.append(']');
    }
    return s.toString();
  }

  @NotNull
  public static Collection<String> getParameterTypesStrings(@NotNull Parameter p) {
    // In dumb mode the index is unavailable, so the parameter's own type strings are returned
    // without global resolution.
    if (DumbService.getInstance(p.getProject()).isDumb()) {
      return p.getType().getSortedTypesStrings(null);
    }

    PhpType type = p.getGlobalType();

    // An empty or plain null type produces no type strings, so the ": type" suffix is left out.
    if (type.isEmpty() || PhpType.NULL.equals(type)) {
      return Collections.emptyList();
    }

    return type.global(p.getProject()).getSortedTypesStrings(null);
  }

  public static void appendDefaultValue(@NotNull StringBuilder s, @Nullable String defaultValue) {
    if (defaultValue != null) {
      s.append(" = ");
      s.append(defaultValue);
    }
  }

  public static String formatFunction(@NotNull Function function) {
    // Closures have no usable name, so the bundled "lambda" text is shown instead.
    StringBuilder b = new StringBuilder().append(function.isClosure() ? PhpBundle.message("lambda") : function.getName());

    Parameter[] parameters = function.getParameters();

    formatParameters(b, parameters, parameterTypesWithShortenUniqueFqns(parameters));

    // The return type is added after the parameters unless it is empty or the function is a
    // constructor. If indexes are not ready, the signature is returned without a return type.
    try {
      PhpType phpType = function.getLocalType(false).global(function.getProject());

      if (!phpType.isEmpty() && (!(function instanceof Method) || ((Method)function).getMethodType(true) != Method.MethodType.CONSTRUCTOR)) {
        b.append(": ");
        b.append(joinShortenTypes(phpType, function.getNamespaceName()));
      }
    }
    catch (IndexNotReadyException e) {
      // fall through
    }

    return b.toString();
  }

  /**
   * Frequencies come from this single list, so a type stays fully qualified only when another type
   * in the same union has the same short name. Example: \A\Foo|\B\Foo stays as is, while
   * \A\Foo|int becomes Foo|int.
   */
  @NotNull
  private static String joinShortenTypes(@NotNull PhpType phpType, String namespaceName) {
    List<String> types = new SmartList<>(phpType.getSortedTypesStrings(namespaceName));
    Map<String, Long> frequency = getShortNamesFrequency(Collections.singletonList(types));

    return String.join("|", shortenUniqueFqns(frequency, types));
  }

  /**
   * Unknown types are filtered out first, and types are made relative to the global namespace "\".
   */
  public static void formatType(@NotNull StringBuilder builder, @NotNull PhpNamedElement e) {
    PhpType phpType = e.getType().filterUnknown();

    if (!phpType.isEmpty()) {
      builder.append(": ");
      builder.append(joinShortenTypes(phpType, "\\"));
    }
  }

  /**
   * Unlike formatFunction, this overload passes the type strings through without shortening them.
   */
  @NotNull
  public static StringBuilder formatParameters(@Nullable StringBuilder b, final Parameter @NotNull [] parameters) {
    final List<Collection<String>> fqns = ContainerUtil.map(parameters, PhpPresentationUtil::getParameterTypesStrings);

    return formatParameters(b, parameters, fqns);
  }

  /**
   * parametersTypes must be index-aligned with parameters. A null builder is replaced by a new
   * one, and ", " goes after every parameter except the last.
   */
  @NotNull
  private static StringBuilder formatParameters(@Nullable StringBuilder b, final Parameter @NotNull [] parameters, List<Collection<String>> parametersTypes) {
    if (b == null) {
      b = new StringBuilder();
    }
    b.append('(');

    for (int i = 0; i < parameters.length; i++) {
      b.append(getParameterPresentation(parameters[i], parametersTypes.get(i)));
      if (parameters.length - i > 1) {
        b.append(", ");
      }
    }
    b.append(')');

    return b;
  }

  /**
   * Short names are counted across the whole parameter list, so a type is shortened only when its
   * short name is unique across all parameters.
   */
  @NotNull
  public static List<Collection<String>> parameterTypesWithShortenUniqueFqns(final Parameter @NotNull [] parameters) {
    List<Collection<String>> parameterTypes = ContainerUtil.map(parameters, PhpPresentationUtil::getParameterTypesStrings);
    Map<String, Long> shortNamesFrequency = getShortNamesFrequency(parameterTypes);

    return ContainerUtil.map(parameterTypes, types -> shortenUniqueFqns(shortNamesFrequency, types));
  }

  private static Map<String, Long> getShortNamesFrequency(List<Collection<String>> parameterTypes) {
    return parameterTypes
      .stream()
      .flatMap(Collection::stream)
      .map(PhpLangUtil::toShortName)
      .collect(Collectors.groupingBy(java.util.function.Function.identity(), Collectors.counting()));
  }

  /**
   * A short name missing from the map counts as 1, so that type is shortened.
   */
  @NotNull
  private static List<String> shortenUniqueFqns(Map<String, Long> shortNamesFrequencies, Collection<String> fqns) {
    return ContainerUtil.map(fqns, fqn -> shortNamesFrequencies.getOrDefault(PhpLangUtil.toShortName(fqn), 1L) > 1L
                                          ? fqn
                                          : PhpLangUtil.toShortName(fqn));
  }
}
