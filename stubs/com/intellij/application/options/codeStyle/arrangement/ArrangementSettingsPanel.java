// Stand-in for the IDE platform's ArrangementSettingsPanel: the code style tab of a language's member arrangement rules (a plain Swing panel).
package com.intellij.application.options.codeStyle.arrangement;

import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ArrangementSettingsPanel extends CodeStyleAbstractPanel {
  private final Language myLanguage;
  private final JPanel myPanel = new JPanel();

  public ArrangementSettingsPanel(@NotNull CodeStyleSettings settings, @NotNull Language language) {
    super(settings);
    myLanguage = language;
    myPanel.add(new JLabel(language.getDisplayName() + " arrangement rules"));
  }

  @Override protected int getRightMargin() { return -1; }
  @Override protected @Nullable EditorHighlighter createHighlighter(@NotNull EditorColorsScheme scheme) { return null; }

  @Override
  protected @NotNull FileType getFileType() {
    FileType type = myLanguage.getAssociatedFileType();
    return type != null ? type : PlainTextFileType.INSTANCE;
  }

  @Override protected @Nullable String getPreviewText() { return null; }
  /**
   * Writes no rules, unlike the platform panel, which stores them in the language's common
   * settings.
   */
  @Override public void apply(CodeStyleSettings settings) { }
  @Override public boolean isModified(CodeStyleSettings settings) { return false; }
  @Override public @Nullable JComponent getPanel() { return myPanel; }
  @Override protected void resetImpl(CodeStyleSettings settings) { }
  @Override protected @NotNull String getTabTitle() { return "Arrangement"; }
}
