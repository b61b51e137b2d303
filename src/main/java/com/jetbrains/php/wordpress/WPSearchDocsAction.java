/*
 * Editor action that opens a developer.wordpress.org search for the selected text in the browser.
 * update shows the action only when there is a non-blank selection and the project's WordPress
 * integration is enabled. actionPerformed checks both conditions again before browsing. The static
 * URL builder is also used by the documentation provider.
 */
package com.jetbrains.php.wordpress;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.wordpress.settings.WPDataService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WPSearchDocsAction extends AnAction {
    @Override
    public void update(@NotNull AnActionEvent e) {
        final boolean enabled = getSelectedText(e) != null && getDataServiceIfEnabled(e) != null;
        e.getPresentation().setEnabledAndVisible(enabled);
    }

    @Nullable
    private static String getSelectedText(AnActionEvent e) {
        final Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (editor == null) {
            return null;
        }
        String selectedText = editor.getSelectionModel().getSelectedText();
        // With trimming, nullize turns a null, empty or whitespace-only selection into null, so a
        // selection of only spaces hides the action.
        return StringUtil.nullize(selectedText, true);
    }

    private static WPDataService getDataServiceIfEnabled(AnActionEvent e) {
        final Project project = e.getData(CommonDataKeys.PROJECT);
        // A missing project or the default project counts as disabled, and the settings service is
        // not queried for it.
        if (project == null || project.isDefault()) {
            return null;
        }
        WPDataService dataService = WPDataService.getInstance(project);
        if (!dataService.isEnabled()) {
            return null;
        }
        return dataService;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        String selectedText = getSelectedText(e);
        if (selectedText == null) {
            return;
        }

        WPDataService dataService = getDataServiceIfEnabled(e);
        if (dataService == null) {
            return;
        }

        BrowserUtil.browse(getSearchUrl(selectedText));
    }

    /**
     * The text is URL-encoded as UTF-8. For example, "add action" becomes s=add+action, and a
     * character like & is escaped instead of ending the query parameter.
     */
    @NonNls
    public static String getSearchUrl(@NotNull String textToSearch) {
      return "https://developer.wordpress.org/?s=" + URLEncoder.encode(textToSearch, StandardCharsets.UTF_8);
    }
}
