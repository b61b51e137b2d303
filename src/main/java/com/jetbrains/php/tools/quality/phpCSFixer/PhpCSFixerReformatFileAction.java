/*
 * Supplies the PHP CS Fixer side of the reformat-file action. It finds the fixer inspection in the
 * current profile and asks it for the fix command line for the file, with no dry run. It also
 * resolves the selected tool configuration and turns the option list into command arguments and a
 * working directory. The option list is positional: fillArguments expects the file path at index
 * 1, which is where getCommandLineOptions puts it.
 */
package com.jetbrains.php.tools.quality.phpCSFixer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.PathUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.tools.quality.QualityToolReformatFileAction;
import com.jetbrains.php.tools.quality.QualityToolValidationException;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSFixerReformatFileAction extends QualityToolReformatFileAction<PhpCSFixerValidationInspection> {

  PhpCSFixerReformatFileAction() {
  }

  @NotNull
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public String getText() {
    return PhpBundle.message("quality.tool.cs.fixer.reformat.action");
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return "PHP CS Fixer";
  }

  @Override
  public PhpCSFixerConfiguration getCurrentConfiguration(@NotNull Project project) {
    // If the selected configuration fails validation, the message is logged as a warning and null
    // is returned instead of throwing.
    try {
      return PhpCSFixerProjectConfiguration.getInstance(project).findSelectedConfiguration(project);
    }
    catch (QualityToolValidationException e) {
      LOG.warn(e.getMessage());
    }

    return null;
  }

  @Override
  public void fillArguments(List<String> options, PhpCommandSettings command, String workDirectory) {
    // Index 1 goes through addPathArgument rather than addArgument; every other option, such as
    // "fix" at index 0 and "--diff", is added as a plain argument.
    for (int i = 0; i < options.size(); i++) {
      // the second option is the path of the file to fix
      if (i != 1) {
        command.addArgument(options.get(i));
      }
      else {
        command.addPathArgument(options.get(i));
      }
    }
    // A null or empty directory leaves the command's working directory as it was.
    if (StringUtil.isNotEmpty(workDirectory)) {
      command.setWorkingDir(workDirectory);
    }
  }

  @Override
  public String getWorkingDir(@NotNull Project project, @NotNull PhpCSFixerValidationInspection inspection) {
    // Takes the Custom config file's parent directory when a path is set: /p/cfg/.php_cs gives
    // /p/cfg. Otherwise it takes the project base path.
    String workingDirectory = "Custom".equals(inspection.CODING_STANDARD) && StringUtil.isNotEmpty(inspection.CUSTOM_RULESET_PATH)
                              ? PathUtil.getParentPath(inspection.CUSTOM_RULESET_PATH)
                              : project.getBasePath();
    return workingDirectory;
  }

  @Nullable
  @Override
  public PhpCSFixerValidationInspection getInspection(@NotNull Project project, PsiFile file) {
    // Looks the entry up in the current profile by the fixer inspection's short name, scoped to
    // this file; the cast assumes that entry is a PhpCSFixerValidationInspection.
    return (PhpCSFixerValidationInspection)InspectionProjectProfileManager.getInstance(project).getCurrentProfile()
      .getUnwrappedTool((new PhpCSFixerValidationInspection()).getShortName(), file);
  }

  @NotNull
  @Override
  public List<String> getOptions(@NotNull VirtualFile virtualFile, @NotNull PhpCSFixerValidationInspection inspection, @NotNull Project project) {
    // Passing false leaves out --dry-run, so the tool is asked to rewrite the file.
    return inspection.getCommandLineOptions(virtualFile.getPath(), false, project);
  }
}
