/*
 * Supplies the PHP_CodeSniffer beautifier variant of the reformat-file action. It reuses the PhpCS
 * inspection from the current profile and the selected PhpCS configuration, but runs the
 * beautifier path from that configuration. getOptions builds a list whose last element is the file
 * path, and fillArguments depends on that order.
 */
package com.jetbrains.php.tools.quality.phpcs;

import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.tools.quality.QualityToolAnnotator;
import com.jetbrains.php.tools.quality.QualityToolConfiguration;
import com.jetbrains.php.tools.quality.QualityToolReformatFileAction;
import com.jetbrains.php.tools.quality.QualityToolValidationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCSBeautifierReformatFileAction extends QualityToolReformatFileAction<PhpCSValidationInspection> {

  private static final Logger LOG = Logger.getInstance(PhpCSBeautifierReformatFileAction.class);

  PhpCSBeautifierReformatFileAction() {
  }

  @NotNull
  @Override
  public String getText() {
    return PhpBundle.message("quality.tool.phpcbf.reformat.action");
  }

  @Nls(capitalization = Nls.Capitalization.Title)
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("quality.tool.phpcbf.name");
  }

  @Override
  public PhpCSConfiguration getCurrentConfiguration(@NotNull Project project) {
    try {
      return PhpCSProjectConfiguration.getInstance(project).findSelectedConfiguration(project);
    }
    catch (QualityToolValidationException e) {
      // If the selected configuration fails validation, a warning is logged and the method returns
      // null.
      LOG.warn(e.getMessage());
    }

    return null;
  }

  @Override
  public void fillArguments(List<String> options, PhpCommandSettings command, String workDirectory) {
    // All options but the last are plain arguments; the last, the file path, goes through
    // addPathArgument. The list must not be empty, and workDirectory is not applied here.
    for (int i = 0; i < options.size() - 1; i++) {
      command.addArgument(options.get(i));
    }

    command.addPathArgument(options.get(options.size() - 1));
  }

  @Nullable
  @Override
  public PhpCSValidationInspection getInspection(@NotNull Project project, PsiFile file) {
    // Finds the entry by the PhpCS inspection's short name in the current profile for this file;
    // the cast assumes it is a PhpCSValidationInspection.
    final InspectionProfileEntry inspection = InspectionProjectProfileManager.getInstance(project)
      .getCurrentProfile()
      .getUnwrappedTool(new PhpCSValidationInspection().getShortName(), file);
    return (PhpCSValidationInspection)inspection;
  }

  @NotNull
  @Override
  public List<String> getOptions(@NotNull VirtualFile virtualFile,
                                 @NotNull PhpCSValidationInspection inspection,
                                 @NotNull Project project) {
    @NonNls List<String> options = new ArrayList<>();

    // Follows the same standard rule as the annotator: Custom becomes the mapped ruleset path,
    // other non-empty names pass through, and an empty value adds nothing. No -n, report format or
    // installed paths are added here.
    if (!StringUtil.isEmpty(inspection.CODING_STANDARD)) {
      options.add("--standard=" + ("Custom".equals(inspection.CODING_STANDARD)
                                   ? QualityToolAnnotator
                                     .updateIfRemoteMappingExists(inspection.CUSTOM_RULESET_PATH, project, PhpCSQualityToolType.INSTANCE)
                                   : inspection.CODING_STANDARD));
    }

    options.add("--encoding=utf-8");
    options.add(inspection.getExtensions());
    // Must stay last, because fillArguments treats the final element as the path.
    options.add(virtualFile.getPath());

    return options;
  }

  @Override
  protected String getToolPath(QualityToolConfiguration settings) {
    // Takes the beautifier path from the shared PhpCS configuration instead of the sniffer path;
    // settings must be a PhpCSConfiguration for the cast.
    return ((PhpCSConfiguration)settings).getPhpCodeBeautifierPath();
  }
}
