/*
 * Checks a user-chosen ruleset path before the dialog accepts it. validatePath rejects an empty
 * path; for local setups it also rejects a missing path, a directory without ruleset.xml, or a
 * file that is not xml or dist. Remote setups get only the emptiness check.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.tools.quality.CustomRulesSetupDialog;

import java.awt.Component;
import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSCustomRulesSetupDialog extends CustomRulesSetupDialog {

  /**
   * Exact, case-sensitive child name that a ruleset directory must hold.
   */
  private static final String RULE_SET_FILE = "ruleset.xml";

  protected PhpCSCustomRulesSetupDialog(@Nullable Project project,
                                        @Nullable PhpInterpreter interpreter,
                                        @NotNull Component parent,
                                        @NotNull String rulesetPath) {
    super(project, interpreter, parent, rulesetPath, true);
  }

  @Override
  protected boolean containsRulesetXml(@Nullable VirtualFile rulesetFile) {
    // Null gives false. For a directory only its immediate children are searched, so a ruleset.xml
    // in a subfolder is missed; a plain file passes on its extension alone.
    return rulesetFile != null
           ? (rulesetFile.isDirectory() ? ContainerUtil.exists(rulesetFile.getChildren(), f -> RULE_SET_FILE.equals(f.getName())) :
              isCodingStandardFile(rulesetFile.getPath())) : false;
  }

  @Nullable
  @Override
  protected ValidationInfo validatePath(String path) {
    if (path != null && !path.isEmpty()) {
      // A remote path can't be checked on the local disk, so any non-empty remote path is
      // accepted.
      if (!myIsRemote) {
        File rulesetFile = new File(path);
        if (!rulesetFile.exists()) {
          return new ValidationInfo(PhpBundle.message("quality.tool.file.not.found"), myTopPanel);
        }
        if (rulesetFile.isDirectory()) {
          // If the lookup yields null, containsRulesetXml returns false and the directory error is
          // shown.
          if (!containsRulesetXml(VfsUtil.findFileByIoFile(rulesetFile, true))) {
            return new ValidationInfo(PhpBundle.message("quality.tool.php.dir.does.not.contain", RULE_SET_FILE));
          }
        }
        else if (!isCodingStandardFile(path)) {
          return new ValidationInfo(PhpBundle.message("quality.tool.phpcs.custom.rules.validation.not.xml"));
        }
      }
    }
    else {
      return new ValidationInfo(PhpBundle.message("quality.tool.path.must.not.be.empty"), myTopPanel);
    }
    return null;
  }

  /**
   * Compares only the last extension, ignoring case: "phpcs.xml.dist" passes via "dist", and a
   * path with no dot fails.
   */
  public static boolean isCodingStandardFile(@NotNull String path) {
    final String extension = FileUtilRt.getExtension(path);
    return StringUtil.equalsIgnoreCase(extension, "xml") ||
           StringUtil.equalsIgnoreCase(extension, "dist");
  }
}
