/*
 * Editor action that opens an api.drupal.org search for the selected text. update shows the action
 * only when the editor has a non-blank selection and the project's Drupal support is enabled with
 * a valid version. actionPerformed checks both conditions again before getSearchUrl builds the
 * address that is handed to the browser.
 */
package com.jetbrains.php.drupal;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.drupal.settings.DrupalDataService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DrupalSearchDocsAction extends AnAction  {

  @Override
  public void update(@NotNull AnActionEvent e) {
    boolean enabled = getSelectedText(e) != null && getDataServiceIfEnabled(e) != null;
    // The action is hidden, not just greyed out, when either condition fails.
    e.getPresentation().setEnabledAndVisible(enabled);
  }

  private static @Nullable String getSelectedText(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null) return null;
    String text = editor.getSelectionModel().getSelectedText();
    // A blank or whitespace-only selection becomes null, so it is treated like no selection at
    // all.
    return StringUtil.nullize(text, true);
  }

  private static DrupalDataService getDataServiceIfEnabled(AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    // A missing project or the default project is treated as having no Drupal configuration.
    if (project == null || project.isDefault()) return null;
    DrupalDataService dataService = DrupalDataService.getInstance(project);
    if (!dataService.isEnabled() || !dataService.isVersionValid()) return null;
    return dataService;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Both conditions are rechecked here because the selection or settings may have changed after
    // update ran.
    String selectedText = getSelectedText(e);
    if (selectedText == null) return;

    DrupalDataService dataService = getDataServiceIfEnabled(e);
    if (dataService == null) return;

    String searchUrl = getSearchUrl(selectedText, dataService.getVersion());
    BrowserUtil.browse(searchUrl);
  }

  public static @NonNls String getSearchUrl(@NotNull String textToSearch, @NotNull DrupalVersion version) {
    String versionString = version == DrupalVersion.EIGHT ? "8.9.x" : String.valueOf(version.getNumber());
    return "https://api.drupal.org/api/drupal/" + versionString + "/search/" + URLEncoder.encode(textToSearch, StandardCharsets.UTF_8);
  }
}
