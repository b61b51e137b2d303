/*
 * Supplies new-class creation data without showing a dialog. getMockProvider can override the
 * passed name, namespace, file name and kind from a JSON file in the target directory, then builds
 * the provider. The constructor asks a PhpDirectoryProvider where the namespace should live, finds
 * the nearest existing ancestor of that location, and keeps the remaining relative path. The
 * superclass and interface getters, like the inheritance flags, read the mutable template kind,
 * which setData can change. getFilePath joins the relative path with the file name plus ".php",
 * relative to getBaseDirectory.
 */
package com.jetbrains.php.actions;

import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonPsiUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.actions.newClassDataProvider.ClassCreationType;
import com.jetbrains.php.roots.PhpDirectoryProvider;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpNewClassMockDataProvider implements PhpNewClassDataProvider {

  public static final String DIALOG_JSON_FILE = "PhpNewClassMockDataProvider.json";

  private String myClassName;
  private String myNamespaceName;
  private final String myFileName;
  private ClassCreationType myKindOfTemplate;
  private String myFullPathToDir;
  private PsiDirectory myExistingDirectory;
  @Nullable
  private final String mySuperFqn;
  @NotNull
  private final Collection<String> myInterfacesToImplement;

  public PhpNewClassMockDataProvider(@NotNull Project project, @Nullable String className,
                                     @NotNull String namespaceName,
                                     @NotNull ClassCreationType kindOfTemplate,
                                     @Nullable String fileName,
                                     final @NotNull PhpDirectoryProvider provider,
                                     @NotNull final PsiDirectory contextDir) {
    // Delegates with no superclass and an empty interface list.
    this(project, className, namespaceName, kindOfTemplate, fileName, provider, contextDir, null,
         Collections.emptyList());
  }

  public PhpNewClassMockDataProvider(@NotNull Project project, @Nullable String className,
                                     @NotNull String namespaceName,
                                     @NotNull ClassCreationType kindOfTemplate,
                                     @Nullable String fileName,
                                     final @NotNull PhpDirectoryProvider provider,
                                     @NotNull final PsiDirectory contextDir,
                                     @Nullable final String superFqn,
                                     @NotNull final Collection<String> interfacesToImplement) {

    // An empty relative path means the file goes straight into the base directory; it stays empty
    // when no ancestor of the suggested path exists.
    myFullPathToDir = "";
    myClassName = className;
    myNamespaceName = namespaceName;
    myKindOfTemplate = kindOfTemplate;
    myFileName = fileName;
    myExistingDirectory = contextDir;

    List<String> suggestedPaths4Directory =
      provider.suggestDirectories(project, contextDir.getVirtualFile(), namespaceName);
    // Only the first suggested directory is used, so the provider must return at least one.
    String fullPathToDir = PathUtil.toSystemIndependentName(suggestedPaths4Directory.get(0));
    final PsiDirectory existingTargetParent = findExistingParent(contextDir, fullPathToDir);
    if (existingTargetParent != null) {
      String existingParentPath = existingTargetParent.getVirtualFile().getPath();
      // Example: existing parent "/p/src" and suggested "/p/src/App/Models" give the relative path
      // "App/Models".
      myFullPathToDir = FileUtil.toCanonicalPath(FileUtil.getRelativePath(existingParentPath, fullPathToDir, '/'));
      myExistingDirectory = existingTargetParent;
    }

    // The superclass is kept only when the dialog's check accepts it; otherwise it is dropped to
    // null.
    mySuperFqn = superFqn != null && PhpNewClassDialog.isOverridableClass(project, superFqn) ? superFqn : null;
    // Interfaces that fail the dialog's implementability check are filtered out here, once, at
    // construction.
    myInterfacesToImplement = ContainerUtil.filter(interfacesToImplement,
                                                   fqn -> PhpNewClassDialog.isImplementableInterface(project, fqn));
  }


  /**
   * Walks up from the context directory. The non-strict isAncestor check lets the directory itself
   * match when it equals the path. Returns null once the walk passes the root without a match.
   */
  private static @Nullable PsiDirectory findExistingParent(@Nullable PsiDirectory contextDirectory, @NotNull String path) {
    while (contextDirectory != null) {
      if (FileUtil.isAncestor(contextDirectory.getVirtualFile().getPath(), path, false)) {
        return contextDirectory;
      }
      else {
        contextDirectory = contextDirectory.getParent();
      }
    }
    return null;
  }

  @Override
  public String getClassName() {
    return myClassName;
  }

  @Override
  public String getNamespaceName() {
    return myNamespaceName;
  }

  @Override
  public @NotNull String getFileName() {
    return myFileName;
  }

  @Override
  public @Nullable String getSuperFqn() {
    // Even a stored superclass is hidden when the current kind cannot extend a class.
    if (PhpNewClassDialog.canOverrideSuperClass(myKindOfTemplate)) {
      return mySuperFqn;
    }
    return null;
  }

  @Override
  public @NotNull Collection<String> getInterfaceFqnsToImplement() {
    return PhpNewClassDialog.canImplementInterface(myKindOfTemplate) ? myInterfacesToImplement : Collections.emptyList();
  }

  @Override
  public boolean canInheritSuperClasses() {
    // True if the kind allows either a superclass or interfaces.
    return PhpNewClassDialog.canOverrideSuperClass(myKindOfTemplate) || PhpNewClassDialog.canImplementInterface(myKindOfTemplate);
  }

  @Override
  public boolean shouldImplementAbstractMethods() {
    return PhpNewClassDialog.canOverrideSuperClass(myKindOfTemplate);
  }

  @Override
  public void setData(String className, ClassCreationType kindOfTemplate, String filePath, final String namespacePrefill) {
    myClassName = className;
    myNamespaceName = namespacePrefill;
    myKindOfTemplate = kindOfTemplate;
  }

  @Override
  public @NotNull String getTemplateName() {
    return myKindOfTemplate.getTemplateName();
  }

  @Override
  public @NotNull String getFilePath() {
    String filePath = getFileName() + ".php";
    // Example: file name "Foo" with an empty path gives "Foo.php". With "App/Models" it gives
    // "App/Models/Foo.php", using the platform's separator.
    if (StringUtil.isEmpty(myFullPathToDir)) return filePath;// current directory
    return PathUtil.toSystemDependentName(myFullPathToDir) + File.separator + filePath;
  }

  @Override
  public @NotNull PsiDirectory getBaseDirectory() {
    // Either the context directory or the existing ancestor found in the constructor, which
    // matches the relative path kept in myFullPathToDir.
    return myExistingDirectory;
  }

  @Override
  public @NotNull Properties getProperties(@NotNull PsiDirectory directory) {
    // No custom attributes are added, only the project's default template properties.
    return FileTemplateManager.getInstance(directory.getProject()).getDefaultProperties();
  }

  /**
   * Any key missing from the JSON, or a missing file or top-level object, leaves the passed
   * argument in place.
   */
  public static @NotNull PhpNewClassDataProvider getMockProvider(@NotNull Project project,
                                                                 @NotNull ClassCreationType kindOfTemplate,
                                                                 String namespacePrefill,
                                                                 String className,
                                                                 String filename,
                                                                 PsiDirectory directory,
                                                                 PhpDirectoryProvider directoryProvider) {
    PsiFile jsonPropertiesFile = directory.findFile(DIALOG_JSON_FILE);
    if (jsonPropertiesFile instanceof JsonFile) {
      Properties properties = new Properties();
      // Only a top-level JSON object is read; any other first child means no overrides.
      final JsonObject propertiesObject = ObjectUtils.tryCast(jsonPropertiesFile.getFirstChild(), JsonObject.class);
      if (propertiesObject != null) {
        propertiesObject.getPropertyList()
          .forEach(
            e -> properties.setProperty(e.getName(), Objects
              .requireNonNull(JsonPsiUtil.stripQuotes(Objects.requireNonNull(e.getValue()).getText())))
          );
        className = getProperty(className, properties, "NAME");
        // The raw JSON text keeps escape sequences, so "App\\Models" in the file arrives with two
        // backslashes and is reduced to the single PHP separator "App\Models".
        namespacePrefill = getProperty(namespacePrefill, properties, "NAMESPACE").replace("\\\\", "\\");
        filename = getProperty(filename, properties, "FILENAME");
        ClassCreationType customKind = ClassCreationType.fromString(properties.getProperty("KIND"));
        // When fromString yields null, as for an absent KIND, the passed kind is kept.
        kindOfTemplate = customKind != null ? customKind : kindOfTemplate;
      }
    }
    // Uses the short constructor, so this path never sets a superclass or interfaces.
    return new PhpNewClassMockDataProvider(project, className, namespacePrefill, kindOfTemplate, filename, directoryProvider, directory);
  }

  /**
   * Returns the value for the key if present, else the given fallback; the fallback parameter
   * serves every key, not only the name.
   */
  private static String getProperty(String className, Properties properties, String key) {
    String newClassName = properties.getProperty(key);
    className = newClassName != null ? newClassName : className;
    return className;
  }
}
