package com.jetbrains.php.frameworks;

import com.intellij.application.options.CodeStyle;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.codeStyle.PredefinedCodeStyle;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Applies a framework's predefined code styles to a project and remembers, per project, which
 * ones were applied, so the offer to apply them is not repeated.
 */
public final class IntegrationUtil {
  /**
   * The project's location hash is appended to this key, so each project keeps its own record in
   * the application-wide properties.
   */
  private static final String APPLIED_STYLES_KEY = "php.framework.predefined.code.styles.";

  private IntegrationUtil() {
  }

  public static void setPredefinedCodeStyleToProject(@NotNull Project project, PredefinedCodeStyle @NotNull ... codeStyles) {
    // Names already stored are loaded first, so new names are added to them rather than replacing
    // them.
    final Set<String> applied = getAppliedStyles(project);
    for (PredefinedCodeStyle codeStyle : codeStyles) {
      codeStyle.apply(CodeStyle.getSettings(project));
      applied.add(codeStyle.getName());
    }
    // Names are stored one per line. For example, styles A and B are stored as "A\nB".
    PropertiesComponent.getInstance().setValue(APPLIED_STYLES_KEY + project.getLocationHash(), StringUtil.join(applied, "\n"));
  }

  public static boolean isFormattingStyleSet(@NotNull Project project, @NotNull PredefinedCodeStyle codeStyle) {
    return getAppliedStyles(project).contains(codeStyle.getName());
  }

  private static Set<String> getAppliedStyles(@NotNull Project project) {
    final String value = PropertiesComponent.getInstance().getValue(APPLIED_STYLES_KEY + project.getLocationHash());
    // A missing or empty value gives an empty set. The set is a fresh copy each time, kept in
    // insertion order and free of duplicates.
    return new LinkedHashSet<>(StringUtil.isEmpty(value) ? java.util.List.of() : StringUtil.split(value, "\n"));
  }
}
