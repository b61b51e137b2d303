// Stand-in for the IDE platform's TabbedLanguageCodeStylePanel: a language's code style page made of tabs (a plain Swing tabbed pane).
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.PredefinedCodeStyle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public abstract class TabbedLanguageCodeStylePanel extends CodeStyleAbstractPanel {
  public interface PredefinedCodeStyleListener extends EventListener {
    void styleApplied(@NotNull PredefinedCodeStyle style);
  }

  private final Language myLanguage;
  private final List<CodeStyleAbstractPanel> myTabs = new ArrayList<>();
  private final List<PredefinedCodeStyleListener> myListeners = new ArrayList<>();
  private JTabbedPane myTabbedPane;

  protected TabbedLanguageCodeStylePanel(@Nullable Language language, CodeStyleSettings currentSettings, @NotNull CodeStyleSettings settings) {
    super(language, currentSettings, settings);
    myLanguage = language;
  }

  /** Adds the language's tabs; the base adds none of its own. */
  protected void initTabs(CodeStyleSettings settings) {
  }

  protected void addTab(@NotNull CodeStyleAbstractPanel tab) {
    myTabs.add(tab);
    if (myTabbedPane != null) {
      JComponent panel = tab.getPanel();
      if (panel != null) myTabbedPane.addTab(tab.getTabTitle(), panel);
    }
  }

  /** Adds the tab of the language's indent options (its provider's editor, else the plain one). */
  protected void addIndentOptionsTab(CodeStyleSettings settings) {
    LanguageCodeStyleSettingsProvider provider = myLanguage == null ? null : LanguageCodeStyleSettingsProvider.forLanguage(myLanguage);
    IndentOptionsEditor providerEditor = provider == null ? null : provider.getIndentOptionsEditor();
    IndentOptionsEditor editor = providerEditor != null ? providerEditor : new IndentOptionsEditor();
    addTab(new CodeStyleAbstractPanel(myLanguage, getCurrentSettings(), settings) {
      private JPanel myPanel;

      private CommonCodeStyleSettings.IndentOptions options(CodeStyleSettings s) {
        return myLanguage == null ? s.getIndentOptions() : s.getCommonSettings(myLanguage).getIndentOptions();
      }

      @Override protected int getRightMargin() { return -1; }
      @Override protected @Nullable EditorHighlighter createHighlighter(@NotNull EditorColorsScheme scheme) { return null; }
      @Override protected @NotNull FileType getFileType() { return TabbedLanguageCodeStylePanel.this.getFileType(); }
      @Override protected @Nullable String getPreviewText() { return null; }
      @Override protected @NotNull String getTabTitle() { return "Tabs and Indents"; }
      @Override public void apply(CodeStyleSettings s) { editor.apply(s, options(s)); }
      @Override public boolean isModified(CodeStyleSettings s) { return editor.isModified(s, options(s)); }
      @Override protected void resetImpl(CodeStyleSettings s) { editor.reset(s, options(s)); }

      @Override
      public @Nullable JComponent getPanel() {
        if (myPanel == null) myPanel = editor.createPanel();
        return myPanel;
      }
    });
  }

  public void addPredefinedCodeStyleListener(@NotNull PredefinedCodeStyleListener listener) { myListeners.add(listener); }

  /** Applies the predefined style to the settings and tells the listeners. */
  public void applyPredefinedStyle(@NotNull PredefinedCodeStyle style) {
    style.apply(getSettings());
    for (CodeStyleAbstractPanel tab : myTabs) tab.reset(getSettings());
    for (PredefinedCodeStyleListener listener : myListeners) listener.styleApplied(style);
  }

  public void changeTab(@NotNull String tabToSelect) {
    if (myTabbedPane == null) return;
    for (int i = 0; i < myTabbedPane.getTabCount(); i++) {
      if (myTabbedPane.getTitleAt(i).equals(tabToSelect)) {
        myTabbedPane.setSelectedIndex(i);
        return;
      }
    }
  }

  public @Nullable Language getDefaultLanguage() { return myLanguage; }

  @Override
  public @Nullable JComponent getPanel() {
    if (myTabbedPane == null) {
      myTabbedPane = new JTabbedPane();
      initTabs(getSettings());
      for (CodeStyleAbstractPanel tab : myTabs) {
        JComponent panel = tab.getPanel();
        if (panel != null) myTabbedPane.addTab(tab.getTabTitle(), panel);
      }
    }
    return myTabbedPane;
  }

  @Override
  protected int getRightMargin() { return -1; }

  @Override
  protected @Nullable EditorHighlighter createHighlighter(@NotNull EditorColorsScheme scheme) { return null; }

  @Override
  protected @NotNull FileType getFileType() {
    return myLanguage != null && myLanguage.getAssociatedFileType() != null ? myLanguage.getAssociatedFileType() : PlainTextFileType.INSTANCE;
  }

  @Override
  protected @Nullable String getPreviewText() { return null; }

  @Override
  public void apply(CodeStyleSettings settings) throws com.intellij.openapi.options.ConfigurationException {
    for (CodeStyleAbstractPanel tab : myTabs) tab.apply(settings);
  }

  @Override
  public boolean isModified(CodeStyleSettings settings) {
    for (CodeStyleAbstractPanel tab : myTabs) {
      if (tab.isModified(settings)) return true;
    }
    return false;
  }

  @Override
  protected void resetImpl(CodeStyleSettings settings) {
    for (CodeStyleAbstractPanel tab : myTabs) tab.reset(settings);
  }
}
