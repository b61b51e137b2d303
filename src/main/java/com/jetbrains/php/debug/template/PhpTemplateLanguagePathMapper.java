/*
 * An extension point that lets template engines map debugger positions between template files and
 * the PHP files generated from them, in both directions. The static helpers consult every
 * registered extension. isTemplateFile tests the file type, getInstance picks the mapper
 * responsible for a file, and getTemplatesMappingPaths gathers each engine's cache folder. The
 * default getTemplateMappingPaths finds that folder through the engine's own
 * PhpTemplateDebugStateService.
 */
package com.jetbrains.php.debug.template;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extension point for template engine accounting for
 * mapping template file path--row--column to php file path--row--column and back
 *
 */
@ApiStatus.Internal
public abstract class PhpTemplateLanguagePathMapper {
  public static final ExtensionPointName<PhpTemplateLanguagePathMapper> EP_NAME =
    ExtensionPointName.create("com.intellij.php.debug.templateLanguage");

  public abstract boolean isTemplateFileType(@NotNull FileType fileType);

  public abstract boolean isGeneratedFile(@NotNull VirtualFile virtualFile, @NotNull Project project);

  public abstract XSourcePosition mapToPhp(@NotNull XSourcePosition templatePosition, @NotNull Project project, @NotNull PhpPathMapper pathMapper);

  public abstract XSourcePosition mapToTemplate(@Nullable XSourcePosition xSourcePosition, @NotNull Project project, @NotNull PhpPathMapper phpPathMapper);

  public static boolean isTemplateFile(@NotNull VirtualFile virtualFile) {
    final FileType fileType = virtualFile.getFileType();

    // True if any registered mapper claims the file type, and false when none are registered.
    return ContainerUtil.exists(EP_NAME.getExtensions(), handler -> handler.isTemplateFileType(fileType));
  }

  public static PhpTemplateLanguagePathMapper getInstance(@NotNull VirtualFile sourceFile, @NotNull Project project) {
    // A file that is neither PHP nor plain text is treated as a template source and matched by
    // file type. A PHP or plain-text file is treated as possibly generated output and matched by
    // isGeneratedFile. Either way the first matching extension wins, and the result is null if
    // none matches.
    if (!FileTypeRegistry.getInstance().isFileOfType(sourceFile, PhpFileType.INSTANCE) &&
        !FileTypeRegistry.getInstance().isFileOfType(sourceFile, PlainTextFileType.INSTANCE)) {
      return ContainerUtil.find(EP_NAME.getExtensions(), handler -> handler.isTemplateFileType(sourceFile.getFileType()));
    }
    else {
      return ContainerUtil.find(EP_NAME.getExtensions(), handler -> handler.isGeneratedFile(sourceFile, project));
    }
  }

  @NotNull
  public static Collection<VirtualFile> getTemplatesMappingPaths(@NotNull Project project) {
    // Concatenates results in extension order, keeping duplicates if two engines report the same
    // folder.
    List<VirtualFile> mappingPaths = new SmartList<>();

    for (PhpTemplateLanguagePathMapper mapper : EP_NAME.getExtensions()) {
      mappingPaths.addAll(mapper.getTemplateMappingPaths(project));
    }

    return mappingPaths;
  }

  @NotNull
  protected Collection<VirtualFile> getTemplateMappingPaths(@NotNull Project project) {
    final PhpTemplateDebugStateService instance = getTemplateDebugInstance(project);
    // A missing service or a blank path yields no mapping paths rather than an error.
    if (instance == null || !instance.isWellConfigured()) {
      return ContainerUtil.emptyList();
    }

    final String cachePath = instance.getCachePath();
    // Looks up the folder with refresh enabled, so a folder created outside the IDE can still be
    // found. A path that does not exist gives null and so an empty result.
    final VirtualFile file = cachePath != null ? VfsUtil.findFile(Paths.get(cachePath), true) : null;

    return file != null ? new SmartList<>(file) : ContainerUtil.emptyList();
  }

  /**
   * Each engine supplies its own settings service. A null return is handled above as having no
   * mapping paths.
   */
  protected abstract PhpTemplateDebugStateService getTemplateDebugInstance(@NotNull Project project);
}
