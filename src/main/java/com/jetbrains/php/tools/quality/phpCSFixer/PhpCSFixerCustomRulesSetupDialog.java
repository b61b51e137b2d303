/*
 * Dialog for picking a custom PHP CS Fixer rules file or directory, built on the shared
 * custom-rules dialog. A directory is accepted only when it directly contains a file with one of
 * the known config names. Path validation checks existence and that directory rule only for local
 * setups.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.tools.quality.CustomRulesSetupDialog;

import java.awt.Component;
import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSFixerCustomRulesSetupDialog extends CustomRulesSetupDialog {
  /**
   * Config file names accepted for PHP CS Fixer; used both for directory contents and for the
   * suffix match in isCodingStandardFile.
   */
  public static final List<String> PHP_CS_CONFIG = List.of(".php_cs", ".php-cs-fixer.php", ".php_cs.dist", ".php-cs-fixer.dist.php");

  protected PhpCSFixerCustomRulesSetupDialog(@Nullable Project project,
                                             @Nullable PhpInterpreter interpreter,
                                             @NotNull Component parent,
                                             @NotNull String rulesetPath) {
    super(project, interpreter, parent, rulesetPath, true);
  }

  /**
   * Null is rejected; a directory passes when any direct child has a name from PHP_CS_CONFIG, and
   * any other file passes whatever its name.
   */
  @Override
  protected boolean containsRulesetXml(@Nullable VirtualFile file) {
    if (file == null) return false;
    if (file.isDirectory()) {
      return ContainerUtil.exists(file.getChildren(), child -> PHP_CS_CONFIG.contains(child.getName()));
    }

    return true;
  }

  /**
   * A null or empty path fails first; when myIsRemote is set the remaining checks are skipped and
   * null, meaning valid, is returned.
   */
  @Override
  protected @Nullable ValidationInfo validatePath(String path) {
    if (path == null || path.isEmpty()) {
      return new ValidationInfo(PhpBundle.message("quality.tool.path.must.not.be.empty"), myTopPanel);
    }
    if (!myIsRemote) {
      File physicalFile = new File(path);
      if (!physicalFile.exists()) {
        return new ValidationInfo(PhpBundle.message("quality.tool.file.not.found"), myTopPanel);
      }
      // The directory is resolved through VFS with refresh enabled; if it cannot be resolved,
      // containsRulesetXml gets null and the check fails.
      if (physicalFile.isDirectory() && !containsRulesetXml(VfsUtil.findFileByIoFile(physicalFile, true))) {
        return new ValidationInfo(PhpBundle.message("quality.tool.php_cs.dir.does.not.contain.custom", StringUtil.join(PHP_CS_CONFIG, ", ")));
      }
    }
    return null;
  }

  /**
   * Suffix match, so "/app/.php-cs-fixer.dist.php" qualifies while "/app/config.php" does not.
   */
  public static boolean isCodingStandardFile(@NotNull String path) {
    return PHP_CS_CONFIG.stream().anyMatch(extension -> StringUtil.endsWith(path, extension));
  }
}
