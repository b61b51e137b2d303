// Stand-in for the IDE platform's CodeStyleAbstractPanel: a code style settings tab with a preview of sample code (a plain Swing panel).
package com.intellij.application.options;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import java.awt.BorderLayout;

public abstract class CodeStyleAbstractPanel {
  private final CodeStyleSettings mySettings;
  private final CodeStyleSettings myCurrentSettings;
  private final JTextArea myPreview = new JTextArea();
  private boolean myUpdatingPreview;

  protected CodeStyleAbstractPanel(@NotNull CodeStyleSettings settings) {
    this(null, null, settings);
  }

  protected CodeStyleAbstractPanel(@Nullable com.intellij.lang.Language defaultLanguage, @Nullable CodeStyleSettings currentSettings,
                                   @NotNull CodeStyleSettings settings) {
    mySettings = settings;
    myCurrentSettings = currentSettings != null ? currentSettings : settings;
    myPreview.setEditable(false);
  }

  protected @NotNull CodeStyleSettings getSettings() { return mySettings; }

  protected @NotNull CodeStyleSettings getCurrentSettings() { return myCurrentSettings; }

  protected abstract int getRightMargin();

  protected abstract @Nullable EditorHighlighter createHighlighter(@NotNull EditorColorsScheme scheme);

  protected abstract @NotNull FileType getFileType();

  protected abstract @Nullable String getPreviewText();

  public abstract void apply(CodeStyleSettings settings) throws com.intellij.openapi.options.ConfigurationException;

  public abstract boolean isModified(CodeStyleSettings settings);

  public abstract @Nullable JComponent getPanel();

  protected abstract void resetImpl(CodeStyleSettings settings);

  protected @NotNull String getTabTitle() { return "Other"; }

  public final void reset(CodeStyleSettings settings) {
    resetImpl(settings);
    updatePreview(true);
  }

  /** Puts the preview into the given panel. */
  protected void installPreviewPanel(@NotNull JPanel previewPanel) {
    previewPanel.setLayout(new BorderLayout());
    previewPanel.add(myPreview, BorderLayout.CENTER);
    updatePreview(true);
  }

  /** An option changed: the preview shows the sample again. */
  protected void somethingChanged() {
    updatePreview(false);
  }

  /**
   * useDefaultSample is ignored here. The text is getPreviewText as it stands, unformatted and
   * unhighlighted, unlike the platform's preview editor.
   */
  public void updatePreview(boolean useDefaultSample) {
    if (myUpdatingPreview) return;
    myUpdatingPreview = true;
    try {
      String text = getPreviewText();
      myPreview.setText(text == null ? "" : text);
    }
    finally {
      myUpdatingPreview = false;
    }
  }

  public @NotNull String getPreviewTextShown() { return myPreview.getText(); }

  public void dispose() {
  }
}
