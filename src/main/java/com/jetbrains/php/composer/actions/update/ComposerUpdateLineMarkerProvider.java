/*
 * Adds a gutter icon next to each dependency key in the project's current composer.json when the
 * last update check recorded a newer version. Clicking the icon runs the update action for that
 * package.
 */
package com.jetbrains.php.composer.actions.update;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.json.psi.JsonProperty;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.actions.ComposerUpdatePackageAction;

import icons.PhpIcons;

import org.jetbrains.annotations.NotNull;

public class ComposerUpdateLineMarkerProvider implements LineMarkerProvider {
  /**
   * Keeps the package name so the click action can target it; the tooltip also names the package.
   */
  private final static class ComposerUpdateLineMarkerInfo extends LineMarkerInfo<PsiElement> {
    private final @NotNull String myPackageName;

    private ComposerUpdateLineMarkerInfo(@NotNull PsiElement element, @NotNull String packageName) {
      super(element, element.getTextRange(), PhpIcons.UpLevel, e -> PhpBundle.message("tooltip.update", packageName), null,
            GutterIconRenderer.Alignment.CENTER);
      myPackageName = packageName;
    }

    @Override
    public GutterIconRenderer createGutterRenderer() {
      // Returning true from isNavigateAction marks the icon as clickable, and the click creates a
      // fresh update action for the stored package.
      return new LineMarkerGutterIconRenderer<>(this) {
        @Override
        public AnAction getClickAction() {
          return new ComposerUpdatePackageAction(myPackageName);
        }

        @Override
        public boolean isNavigateAction() {
          return true;
        }
      };
    }
  }

  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
    // Working only on leaf elements attaches the marker to a single token rather than to a
    // composite element.
    if (!(element instanceof LeafPsiElement)) return null;
    if (!ComposerConfigUtils.belongsToCurrentComposerJson(element)) return null;
    // The search is non-strict, but a leaf is not itself a JsonProperty, so this yields the
    // enclosing property or null.
    JsonProperty property = PsiTreeUtil.getParentOfType(element, JsonProperty.class, false);
    if (!ComposerConfigUtils.isPropertyKey(element, property)) return null;

    String packageName = ComposerConfigUtils.getPackageName(property);
    if (packageName == null) return null;
    // Only whether a version is known matters here. Null also comes back while the setting is off,
    // which hides every marker.
    String availableUpdate = ComposerUpdateAvailabilityService.getInstance(element.getProject())
      .getUpdateAvailableVersion(packageName);
    if (availableUpdate == null) {
      return null;
    }
    return new ComposerUpdateLineMarkerInfo(element, packageName);
  }
}
