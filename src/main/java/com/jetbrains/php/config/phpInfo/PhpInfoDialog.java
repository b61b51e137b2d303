/*
 * Renders a parsed PHP interpreter description as a read-only HTML page inside a non-modal dialog
 * that has only an OK button. The constructors store the two info objects and then call init(),
 * which sets up the editor pane and fills it with the string built by toHtml. createCenterPanel
 * wraps that same pane in a scroll pane. The static show overloads build the dialog and display it
 * on the event dispatch thread, and createNotificationListener lets a click on a notification
 * hyperlink open it.
 */
package com.jetbrains.php.config.phpInfo;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.jetbrains.annotations.NotNull;

public class PhpInfoDialog extends DialogWrapper {

  /**
   * Created when the field is initialized, so it already exists by the time init() and
   * createCenterPanel use it.
   */
  private final JEditorPane myPhpInfoEditorPane = new JEditorPane();
  private final @NotNull PhpInfo myPhpInfo;
  private final PhpNonPersistedInfo myPhpNonPersistedInfo;

  public PhpInfoDialog(@NotNull Project project, @NotNull PhpInfo phpInfo, @NotNull PhpNonPersistedInfo phpNonPersistedInfo) {
    super(project, false);
    myPhpInfo = phpInfo;
    myPhpNonPersistedInfo = phpNonPersistedInfo;
    // Called last, after both info fields are assigned, because init() reads them to build the
    // HTML.
    init();
  }

  public PhpInfoDialog(@NotNull JComponent parent, @NotNull PhpInfo phpInfo, @NotNull PhpNonPersistedInfo phpNonPersistedInfo) {
    super(parent, false);
    myPhpInfo = phpInfo;
    myPhpNonPersistedInfo = phpNonPersistedInfo;
    init();
  }

  @Override
  protected void init() {
    super.init();
    setTitle(PhpBundle.message("php.information.dialog.title"));
    // Non-modal, so other IDE windows stay usable while the dialog is open.
    setModal(false);
    myPhpInfoEditorPane.setEditable(false);
    myPhpInfoEditorPane.setEditorKit(new HTMLEditorKit());
    myPhpInfoEditorPane.setDocument(new HTMLDocument());
    try {
      // The page content comes entirely from toHtml, and an IOException from reading the in-memory
      // string is ignored.
      myPhpInfoEditorPane.read(new StringReader(toHtml(myPhpInfo, myPhpNonPersistedInfo)), null);
    }
    catch (IOException ignored) {
    }
  }

  /**
   * Builds the page top to bottom as one string: the version heading, the CLI and CGI paths, the
   * loaded ini file, any extra ini files, the debuggers, the extensions and an options table. A
   * missing CGI path, ini file or debugger prints placeholder text, while a missing CLI path or
   * extra ini list drops its line entirely.
   */
  private static @NotNull String toHtml(@NotNull PhpInfo phpInfo, @NotNull PhpNonPersistedInfo phpNonPersistedInfo) {
    StringBuilder htmlBuilder = new StringBuilder();
    htmlBuilder.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"\n" +
                       "    \"http://www.w3.org/TR/html4/loose.dtd\">");
    htmlBuilder.append("<html><body>");
    htmlBuilder.append("<h2><b> PHP version: </b>").append(phpInfo.getVersion()).append("</h2>");

    if (StringUtil.isNotEmpty(phpInfo.getCliPath())) {
      htmlBuilder.append("<b>PHP CLI: </b>").append(phpInfo.getCliPath()).append("<br/>");
    }

    htmlBuilder.append("<b>PHP CGI: </b>");

    if (StringUtil.isNotEmpty(phpInfo.getCgiPath())) {
      htmlBuilder.append(phpInfo.getCgiPath());
    }
    else {
      htmlBuilder.append("Not Installed <i>(php-cgi sapi is necessary to use built-in web server)</i>");
    }
    htmlBuilder.append("<br/>");


    htmlBuilder.append("<p><b>Loaded Configuration File: </b>");
    if (StringUtil.isNotEmpty(phpInfo.getConfigurationFile())) {
      htmlBuilder.append(phpInfo.getConfigurationFile());
    }
    else {
      htmlBuilder.append("Not Found");
    }
    htmlBuilder.append("</p>");

    if (StringUtil.isNotEmpty(phpInfo.getAdditionalPhpIni())) {
      // The list is comma separated; a value made only of commas, such as ",", splits to an empty
      // array, which the length check below skips.
      String[] phpiniFiles = phpInfo.getAdditionalPhpIni().split(",");
      if (phpiniFiles.length > 0) {

        htmlBuilder.append("<p><b>Additional .ini files parsed: </b><br/>");
        // Every entry except the last ends with a line break, and the last one closes the
        // paragraph, so "a.ini,b.ini" becomes "a.ini<br/>b.ini</p>".
        for (int i = 0; i < phpiniFiles.length - 1; i++) {
          String phpini = phpiniFiles[i];
          htmlBuilder.append(phpini).append("<br/>");
        }
        htmlBuilder.append(phpiniFiles[phpiniFiles.length - 1]).append("</p>");
      }
    }

    htmlBuilder.append("<p><b> Debugger extension: </b>");
    if (phpInfo.getDebuggers().isEmpty()) {
      htmlBuilder.append("Not Found");
    }
    else {
      htmlBuilder.append(StringUtil.join(phpInfo.getDebuggers(), ", "));
    }
    htmlBuilder.append("</p>");

    htmlBuilder.append("<p><b> Loaded extensions: </b>");
    htmlBuilder.append("<br/>");

    // The extensions are copied into a new list before sorting, so the collection held by phpInfo
    // keeps its order. The sort ignores case, so "curl" comes before "Zip".
    List<String> loadedExtensionsList = new ArrayList<>(phpInfo.getLoadedExtensions());
    loadedExtensionsList.sort((o1, o2) -> o1.compareToIgnoreCase(o2));

    for (Iterator<String> extensionsIterator = loadedExtensionsList.iterator(); extensionsIterator.hasNext(); ) {
      String extension = extensionsIterator.next();
      htmlBuilder.append(extension);
      // The separator goes only between items, so a single extension prints with no trailing
      // comma.
      if (extensionsIterator.hasNext()) {
        htmlBuilder.append(", ");
      }
    }

    htmlBuilder.append("</p>");

    htmlBuilder.append("<p><b> Configuration options: </b>");
    htmlBuilder.append("<br/>");

    htmlBuilder.append("<table>");

    // The options come from the non-persisted info and appear one row per option, in
    // case-insensitive key order.
    List<Map.Entry<String, String>> entries = new ArrayList<>(phpNonPersistedInfo.getConfigurationOptions().entrySet());
    entries.sort((o1, o2) -> o1.getKey().compareToIgnoreCase(o2.getKey()));

    for (Map.Entry<String, String> configurationOption : entries) {
      htmlBuilder.append("<tr>").append("<td>").append(configurationOption.getKey()).append("</td>").append("<td>")
        .append(configurationOption.getValue()).append("</td>")
        .append("</tr>");
    }

    htmlBuilder.append("</table>");

    htmlBuilder.append("</p>");
    htmlBuilder.append("</body></html>");
    return htmlBuilder.toString();
  }

  @Override
  protected JComponent createCenterPanel() {
    return ScrollPaneFactory.createScrollPane(myPhpInfoEditorPane);
  }

  @Override
  protected String getDimensionServiceKey() {
    // DialogWrapper stores the dialog's size and position under this key and restores them the
    // next time the dialog opens.
    return "com.jetbrains.php.config.phpInfo.PhpInfo.PhpInfoDialog";
  }

  @Override
  protected Action @NotNull [] createActions() {
    // Returning only the OK action means the dialog has no Cancel button.
    return new Action[]{getOKAction()};
  }

  public static void show(@NotNull Project project, @NotNull PhpInfo phpInfo, @NotNull PhpNonPersistedInfo phpNonPersistedInfo) {
    final PhpInfoDialog phpInfoDialog = new PhpInfoDialog(project, phpInfo, phpNonPersistedInfo);
    // The dialog is constructed on the calling thread but shown on the event dispatch thread,
    // directly if the call is already on that thread.
    UIUtil.invokeLaterIfNeeded(() -> phpInfoDialog.show());
  }

  public static void show(@NotNull JComponent parent, @NotNull PhpInfo phpInfo, @NotNull PhpNonPersistedInfo phpNonPersistedInfo) {
    final PhpInfoDialog phpInfoDialog = new PhpInfoDialog(parent, phpInfo, phpNonPersistedInfo);
    UIUtil.invokeLaterIfNeeded(() -> phpInfoDialog.show());
  }

  public static NotificationListener createNotificationListener(@NotNull Project project,
                                                                @NotNull PhpInfo phpInfo,
                                                                @NotNull PhpNonPersistedInfo phpNonPersistedInfo) {
    return new NotificationListener() {
      @Override
      public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
        // Only a click (ACTIVATED) opens the dialog; hover enter and exit events are ignored. Each
        // click opens a new dialog instance.
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          PhpInfoDialog.show(project, phpInfo, phpNonPersistedInfo);
        }
      }
    };
  }
}
