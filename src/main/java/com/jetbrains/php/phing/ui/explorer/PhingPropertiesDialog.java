package com.jetbrains.php.phing.ui.explorer;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.phing.PhingBuildFile;
import com.jetbrains.php.phing.PhingBuildFileProperty;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Edits the run options of one build file: the extra command-line options, the properties passed
 * with -D (one name=value per line) and the targets hidden in the explorer (one per line). OK
 * writes them back to the build file.
 */
public final class PhingPropertiesDialog extends DialogWrapper {
  @NonNls private static final String SEPARATOR = "=";

  private final PhingBuildFile myBuildFile;
  private final JTextField myOptionsField = new JTextField(40);
  private final JTextArea myPropertiesArea = new JTextArea(6, 40);
  private final JTextArea myHiddenTargetsArea = new JTextArea(4, 40);

  public PhingPropertiesDialog(@NotNull PhingBuildFile buildFile) {
    super(buildFile.getProject());
    myBuildFile = buildFile;
    setTitle("Build File Properties: " + buildFile.getPresentableName());
    // Null options show as an empty field. On OK, a blank field is stored as null again.
    myOptionsField.setText(StringUtil.notNullize(buildFile.getCommandLineOptions()));
    myPropertiesArea.setText(propertiesToText(buildFile.getCommandLineProperties()));
    myHiddenTargetsArea.setText(StringUtil.join(buildFile.getTargetsToHide(), "\n"));
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    panel.add(new JLabel("Command-line options:"));
    panel.add(myOptionsField);
    panel.add(new JLabel("Properties (name=value, one per line):"));
    panel.add(new JScrollPane(myPropertiesArea));
    panel.add(new JLabel("Hidden targets (one per line):"));
    panel.add(new JScrollPane(myHiddenTargetsArea));
    return panel;
  }

  @Override
  protected void doOKAction() {
    // Trimmed, and a blank field becomes null, so no options are stored rather than an empty
    // string.
    myBuildFile.setCommandLineOptions(StringUtil.nullize(myOptionsField.getText().trim()));
    myBuildFile.setCommandLineProperties(textToProperties(myPropertiesArea.getText()));
    myBuildFile.setTargetsToHide(lines(myHiddenTargetsArea.getText()));
    // The values are written to the build file before the dialog closes.
    super.doOKAction();
  }

  /**
   * Writes one "name=value" line per property, with a null name or value written as empty.
   * textToProperties splits at the first '=', so "a=b=c" reads back as name "a" and value "b=c".
   */
  static @NotNull String propertiesToText(@NotNull List<PhingBuildFileProperty> properties) {
    final List<String> lines = new ArrayList<>();
    for (PhingBuildFileProperty property : properties) {
      lines.add(StringUtil.notNullize(property.getName()) + SEPARATOR + StringUtil.notNullize(property.getValue()));
    }
    return StringUtil.join(lines, "\n");
  }

  /** Lines without a name are dropped; a line without '=' is a property with an empty value. */
  static @NotNull List<PhingBuildFileProperty> textToProperties(@NotNull String text) {
    final List<PhingBuildFileProperty> result = new ArrayList<>();
    for (String line : lines(text)) {
      // Only the first '=' separates. For example, " opts = -x=1 " gives name "opts" and value
      // "-x=1", both trimmed.
      final int index = line.indexOf(SEPARATOR);
      final String name = (index < 0 ? line : line.substring(0, index)).trim();
      if (name.isEmpty()) continue;
      result.add(new PhingBuildFileProperty(name, index < 0 ? "" : line.substring(index + 1).trim()));
    }
    return result;
  }

  private static @NotNull List<String> lines(@NotNull String text) {
    final List<String> result = new ArrayList<>();
    // Splits on '\n' only; trim also removes the '\r' of Windows line ends. Blank lines are
    // dropped and duplicates are kept.
    for (String line : text.split("\n")) {
      if (!line.trim().isEmpty()) result.add(line.trim());
    }
    return result;
  }
}
