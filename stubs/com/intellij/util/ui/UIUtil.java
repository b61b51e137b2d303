// Stand-in for the IDE platform's UIUtil colors.
package com.intellij.util.ui;

import javax.swing.*;
import java.awt.*;

public final class UIUtil {
  public static boolean isRetina() {
    if (java.awt.GraphicsEnvironment.isHeadless()) return false;
    return java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getDefaultTransform().getScaleX() >= 2.0;
  }

  private UIUtil() { }

  /** The text with its mnemonic marker (a single '&') taken out; "&&" stands for one '&'. */
  /** The text without its mnemonic marks ('&' before a letter; a doubled mark stays as one). */
  public static @org.jetbrains.annotations.NotNull String removeMnemonic(@org.jetbrains.annotations.NotNull String text) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '&' && i + 1 < text.length()) {
        if (text.charAt(i + 1) == c) { sb.append(c); i++; }
        continue;
      }
      sb.append(c);
    }
    return sb.toString();
  }

  public static String replaceMnemonicAmpersand(String text) {
    if (text == null || text.indexOf('&') < 0) return text;
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '&') {
        if (i + 1 < text.length() && text.charAt(i + 1) == '&') { result.append('&'); i++; }
        continue;
      }
      result.append(c);
    }
    return result.toString();
  }

  /** Gives the action the mnemonic marked in the text by '&' (and the text without the marker as its name). */
  public static void assignMnemonic(String text, javax.swing.Action action) {
    if (text == null) return;
    for (int i = 0; i + 1 < text.length(); i++) {
      if (text.charAt(i) != '&') continue;
      if (text.charAt(i + 1) == '&') { i++; continue; }
      action.putValue(javax.swing.Action.MNEMONIC_KEY, java.awt.event.KeyEvent.getExtendedKeyCodeForChar(text.charAt(i + 1)));
      action.putValue(javax.swing.Action.NAME, replaceMnemonicAmpersand(text));
      return;
    }
  }

  /**
   * These colors are fixed here whatever the look-and-feel, while the platform's follow the
   * current theme.
   */
  public static Color getErrorForeground() { return new Color(0xC7222D); }

  public static Color getLabelDisabledForeground() { return new Color(0x8C8C8C); }

  public static Color getLabelSuccessForeground() { return new Color(0x368746); }

  public static Color getInactiveTextColor() {
    Color color = UIManager.getColor("Label.disabledForeground");
    return color != null ? color : Color.GRAY;
  }

  public static Color getLabelForeground() {
    Color color = UIManager.getColor("Label.foreground");
    return color != null ? color : Color.BLACK;
  }

  public static javax.swing.Icon getBalloonErrorIcon() { return com.intellij.icons.AllIcons.General.Error; }

  public static javax.swing.Icon getBalloonWarningIcon() { return com.intellij.openapi.util.IconLoader.getIcon("/general/balloonWarning.svg", UIUtil.class); }

  /** Runs the code on the event thread and waits for it (at once when already there). */
  public static void invokeAndWaitIfNeeded(@org.jetbrains.annotations.NotNull Runnable runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      javax.swing.SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    }
  }

  public static void invokeLaterIfNeeded(@org.jetbrains.annotations.NotNull Runnable runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) runnable.run();
    else javax.swing.SwingUtilities.invokeLater(runnable);
  }

  /** The size styles of small components. */
  public enum ComponentStyle {LARGE, REGULAR, SMALL, MINI}

  /** The font sizes of small text. */
  public enum FontSize {NORMAL, SMALL, MINI}

  /** The font colors of secondary text. */
  public enum FontColor {NORMAL, BRIGHTER}

  /** Enables or disables the component and, when recursively is set, all components inside it. */
  public static void setEnabled(@org.jetbrains.annotations.Nullable java.awt.Component component, boolean enabled, boolean recursively) {
    if (component == null) return;
    component.setEnabled(enabled);
    if (recursively && component instanceof java.awt.Container) {
      for (java.awt.Component child : ((java.awt.Container)component).getComponents()) {
        setEnabled(child, enabled, true);
      }
    }
  }

  public static javax.swing.Icon getBalloonInformationIcon() { return com.intellij.icons.AllIcons.General.Information; }

  public static javax.swing.Icon getQuestionIcon() { return javax.swing.UIManager.getIcon("OptionPane.questionIcon"); }

  public static Color getPanelBackground() {
    Color color = javax.swing.UIManager.getColor("Panel.background");
    return color != null ? color : new Color(0xF2F2F2);
  }

  /**
   * hasFocus is ignored here; the platform's gives another selection background when the list has
   * no focus.
   */
  public static Color getListBackground(boolean isSelected, boolean hasFocus) {
    Color color = javax.swing.UIManager.getColor(isSelected ? "List.selectionBackground" : "List.background");
    return color != null ? color : isSelected ? new Color(0x2675BF) : Color.WHITE;
  }

  public static Color getBoundsColor() { return Color.GRAY; }

  /** Gives the component and all its children the background. */
  public static void setBackgroundRecursively(@org.jetbrains.annotations.NotNull java.awt.Component component, Color bg) {
    component.setBackground(bg);
    if (component instanceof java.awt.Container container) for (java.awt.Component child : container.getComponents()) setBackgroundRecursively(child, bg);
  }

  /** Gives the component and all its children the foreground. */
  public static void setForegroundRecursively(@org.jetbrains.annotations.NotNull java.awt.Component component, Color fg) {
    component.setForeground(fg);
    if (component instanceof java.awt.Container container) for (java.awt.Component child : container.getComponents()) setForegroundRecursively(child, fg);
  }

  public static Color getListSelectionBackground(boolean focused) {
    // focused is ignored here, unlike the platform, which has its own color for an unfocused
    // selection.
    Color color = javax.swing.UIManager.getColor("List.selectionBackground");
    return color != null ? color : new Color(0x2675BF);
  }

  public static Color getListForeground(boolean selected, boolean focused) {
    // focused is ignored here, unlike the platform's selection foreground.
    Color color = javax.swing.UIManager.getColor(selected ? "List.selectionForeground" : "List.foreground");
    return color != null ? color : (selected ? Color.WHITE : Color.BLACK);
  }

  /** Window header decoration is drawn by the window system here, so the root pane is left as it is. */
  public static void decorateWindowHeader(javax.swing.JRootPane pane) { }

  public static Color getLabelBackground() {
    Color color = javax.swing.UIManager.getColor("Label.background");
    return color != null ? color : getPanelBackground();
  }

  /** The font of labels, made smaller for the smaller sizes. */
  public static Font getLabelFont(@org.jetbrains.annotations.NotNull FontSize size) {
    Font font = javax.swing.UIManager.getFont("Label.font");
    if (font == null) font = new Font(Font.DIALOG, Font.PLAIN, 13);
    float factor = size == FontSize.MINI ? 0.75f : size == FontSize.SMALL ? 0.875f : 1f;
    return font.deriveFont(font.getSize2D() * factor);
  }

  /** Gives the label the font of the style. */
  public static void applyStyle(@org.jetbrains.annotations.NotNull ComponentStyle style, @org.jetbrains.annotations.NotNull Component component) {
    FontSize size = style == ComponentStyle.MINI ? FontSize.MINI : style == ComponentStyle.SMALL ? FontSize.SMALL : FontSize.NORMAL;
    component.setFont(getLabelFont(size));
  }

  /** The arrow put between the two sides of a mapping. */
  public static @org.jetbrains.annotations.NotNull String rightArrow() { return "\u2192"; }
}
