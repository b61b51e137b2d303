/*
 * Puts a gutter icon on the "repositories" key of a composer.json file to report whether custom
 * repository packages are usable. getLineMarkerInfo narrows elements down to that key token,
 * checks the project's Composer config path, then its execution settings, and only when both pass
 * maps the shared packages cache status to an icon and message. Both getInfo overloads build the
 * marker over the element's own text range with a fixed tooltip. The two configuration warnings
 * also get a click handler that opens the matching settings.
 */
package com.jetbrains.php.composer.json;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerConfigurable;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.actions.log.ComposerLogMessageBuilder;
import com.jetbrains.php.composer.json.cache.ComposerPackagesCacheStatusProvider;
import com.jetbrains.php.ui.PhpUiUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerCustomReposLineMarkerProvider implements LineMarkerProvider {

  @NotNull
  private static LineMarkerInfo<@NotNull PsiElement> getInfo(@NotNull PsiElement element,
                                                             @NotNull Icon icon,
                                                             @NotNull @Nls(capitalization = Nls.Capitalization.Sentence) String msg) {
    return getInfo(element, icon, msg, null);
  }

  /**
   * The tooltip function ignores its argument and always returns msg; with a null handler,
   * clicking the icon does nothing.
   */
  @NotNull
  private static LineMarkerInfo<@NotNull PsiElement> getInfo(@NotNull PsiElement element,
                                                             @NotNull Icon icon,
                                                             @NotNull @Nls(capitalization = Nls.Capitalization.Sentence) String msg,
                                                             @Nullable GutterIconNavigationHandler<PsiElement> navHandler) {
    //noinspection DialogTitleCapitalization
    return new LineMarkerInfo<>(element, element.getTextRange(), icon, e -> msg, navHandler, GutterIconRenderer.Alignment.CENTER);
  }

  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
    // Markers go only on leaf tokens, so the composite JSON property and its parents never get
    // their own copy of the icon.
    if (!(element instanceof LeafPsiElement)) {
      return null;
    }

    if (!PhpComposerJsonUtils.insideComposerJson(element.getContainingFile())) {
      return null;
    }

    if (!PhpComposerJsonUtils.insideSection(element, "repositories")) {
      return null;
    }

    final String text = element.getText();
    // The key token carries its quotes, so they are stripped before a case-insensitive compare;
    // for example the token "Repositories" with quotes becomes Repositories and still matches.
    final boolean containsRepo = StringUtil.equalsIgnoreCase(StringUtilRt.unquoteString(text), "repositories");
    if (!containsRepo) {
      return null;
    }
    // Checks run from most basic to most specific, and the first one that fails decides the
    // marker; the cache status is consulted only once the config path and the execution are both
    // usable.
    final ComposerDataService cfgService = ComposerDataService.getInstance(element.getProject());
    if (!cfgService.isConfigWellConfigured()) {
      // Clicking this warning shows the Composer settings so the config path can be set.
      return getInfo(element, AllIcons.General.BalloonWarning12, PhpBundle.message("composer.json.path.not.configured"),
                     (e, elt) -> ComposerLogMessageBuilder.Settings.COMPOSER.show(elt.getProject()));
    }
    if (!cfgService.isExecutionWellConfigured(true)) {
      // Clicking this warning opens the Composer configurable in a settings editor to fix the
      // execution.
      return getInfo(element, AllIcons.General.BalloonWarning12, PhpBundle.message("composer.json.exec.not.configured"),
                     (e, elt) -> PhpUiUtil.editConfigurable(elt.getProject(), new ComposerConfigurable(elt.getProject(), true)));
    }
    // The status is taken from one application-wide provider instance, not from this file, so
    // every composer.json shows the same state.
    final ComposerPackagesCacheStatusProvider.Status status = ComposerPackagesCacheStatusProvider.getInstance().getStatus();
    switch (status) {
      case EMPTY:
        return getInfo(element, AllIcons.General.BalloonWarning12, PhpBundle.message("composer.json.custom.packages.empty"));
      case INVALID_JSON:
        return getInfo(element, AllIcons.Actions.Pause, PhpBundle.message("composer.json.custom.invalid.json"));
      case COMPOSER:
        return getInfo(element, AllIcons.Actions.Checked, PhpBundle.message("composer.json.custom.packages.done"));
      case PACKAGIST:
        return getInfo(element, AllIcons.General.BalloonWarning12, PhpBundle.message("composer.json.packagist.packages.done"));
      case NOT_DEFINED:
        return getInfo(element, AllIcons.General.BalloonWarning12, PhpBundle.message("composer.json.packages.loading.error"));
      case REFRESHING:
        return getInfo(element, AllIcons.General.Ellipsis, PhpBundle.message("composer.json.packages.refresh"));
    }
    // A status not listed in the switch produces no marker.
    return null;
  }
}
