/*
 * Puts a settings gutter icon on package-name keys inside composer.json package sections such as
 * require or require-dev; clicking it opens a settings page. A key of php opens the PHP settings,
 * and any other key opens the settings of a package config client extension registered for that
 * framework package. When neither case applies, no marker is returned.
 */
package com.jetbrains.php.composer.json;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.configData.ComposerConfigClient;
import com.jetbrains.php.composer.configData.PackageComposerConfigClient;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ComposerOpenSettingsLineMarkerProvider implements LineMarkerProvider {
  @NonNls private static final String PHP = "php";

  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
    // Markers go on leaf tokens only, so each key gets one icon instead of one per enclosing PSI
    // element.
    if (!(element instanceof LeafPsiElement)) {
      return null;
    }

    PsiFile file = element.getContainingFile();
    if (!PhpComposerJsonUtils.insideComposerJson(file)) {
      return null;
    }
    // The key check keeps version values out, so in "vendor/pkg": "^1.0" only the name gets the
    // icon.
    if (!PhpComposerJsonUtils.insidePackagesSection(element) || !PhpComposerJsonUtils.insidePropertyKey(element)) {
      return null;
    }

    // Token text still carries its quotes, so it is unquoted first; "PHP" or "php" both match here
    // because the comparison ignores case.
    if (StringUtil.equalsIgnoreCase(StringUtilRt.unquoteString(element.getText()), PHP)) {
      return new LineMarkerInfo<>(
        element,
        element.getTextRange(),
        AllIcons.General.Settings,
        c -> PhpBundle.message("composer.json.open.tool.settings.intention"),
        (c, e) -> ComposerLogMessageBuilder.Settings.PHP.show(e.getProject()),
        GutterIconRenderer.Alignment.LEFT
      );
    }

    // Unlike the php check, this comparison is exact and case-sensitive; if several extensions
    // claim the same package, findAny may pick any of them.
    PackageComposerConfigClient client = (PackageComposerConfigClient)ComposerConfigClient.EP_NAME.extensions()
      .filter(PackageComposerConfigClient.class::isInstance)
      .filter(r -> ((PackageComposerConfigClient)r).getFrameworkPackage().equals(StringUtilRt.unquoteString(element.getText())))
      .findAny().orElse(null);
    if (client != null && client.getSettings() != null) {
      PsiElement e = element;
      // Settings are captured once so the click handler reuses this non-null value instead of
      // calling getSettings again.
      ComposerLogMessageBuilder.Settings settings = client.getSettings();
      return new LineMarkerInfo<>(
        e,
        e.getTextRange(),
        AllIcons.General.Settings,
        c -> PhpBundle.message("composer.json.open.tool.settings.intention"),
        (c, q) -> settings.show(q.getProject()),
        GutterIconRenderer.Alignment.LEFT
      );
    }

    return null;
  }
}
