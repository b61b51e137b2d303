// Stand-in for the IDE platform's JBPopupFactory: creates popups, list popups and balloons (without a screen they are not painted).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkListener;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public enum ActionSelectionAid {NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS}

  public static @NotNull JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public <T> @NotNull IPopupChooserBuilder<T> createPopupChooserBuilder(@NotNull List<? extends T> list) {
    return new PopupChooserBuilder<>(new JList<>(new java.util.Vector<T>(list)));
  }

  public <T> @NotNull PopupChooserBuilder<T> createListPopupBuilder(@NotNull JList<T> list) {
    return new PopupChooserBuilder<>(list);
  }

  public @NotNull ListPopup createListPopup(@NotNull ListPopupStep step) {
    return new PlainListPopup(step);
  }

  /**
   * Choosing an entry here only closes the popup and never runs the action, unlike the IDE's
   * action group popup. The data context, selection aid and showDisabledActions are ignored.
   */
  public @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                   @Nullable ActionSelectionAid aid, boolean showDisabledActions) {
    List<AnAction> actions = new ArrayList<>(java.util.Arrays.asList(actionGroup.getChildren(null)));
    return new PlainListPopup(new com.intellij.openapi.ui.popup.util.BaseListPopupStep<AnAction>(title, actions) {
      @Override
      public @NotNull String getTextFor(AnAction value) {
        return String.valueOf(value.getTemplatePresentation().getText());
      }
    });
  }

  /**
   * The preferred focus component is ignored in this stub.
   */
  public @NotNull ComponentPopupBuilder createComponentPopupBuilder(@NotNull JComponent content, @Nullable JComponent preferableFocusComponent) {
    return new PlainComponentPopupBuilder(content);
  }

  /**
   * Icon, fill colour and hyperlink listener are ignored in this stub, while the IDE's balloon
   * uses them.
   */
  public @NotNull BalloonBuilder createHtmlTextBalloonBuilder(@NotNull String htmlContent, @Nullable Icon icon, Color fillColor,
                                                              @Nullable HyperlinkListener listener) {
    return new PlainBalloonBuilder(htmlContent);
  }

  public @NotNull BalloonBuilder createHtmlTextBalloonBuilder(@NotNull String htmlContent, @NotNull MessageType messageType,
                                                              @Nullable HyperlinkListener listener) {
    return new PlainBalloonBuilder(htmlContent);
  }

  /**
   * This is always (0, 0) on a new panel in this stub, not a place worked out from the context or
   * editor as in the IDE.
   */
  public @NotNull RelativePoint guessBestPopupLocation(@NotNull DataContext dataContext) {
    return new RelativePoint(new JPanel(), new Point(0, 0));
  }

  public @NotNull RelativePoint guessBestPopupLocation(@NotNull Editor editor) {
    return new RelativePoint(new JPanel(), new Point(0, 0));
  }

  /** A popup without a screen: it keeps its state and tells its listeners when it shows and closes. */
  public static class PlainPopup implements JBPopup {
    private final JComponent myContent;
    private final String myTitle;
    private final Runnable myOnOk;
    private final List<JBPopupListener> myListeners = new ArrayList<>();
    private boolean myVisible;
    private boolean myDisposed;

    public PlainPopup(@Nullable JComponent content, @Nullable String title, @Nullable Runnable onOk) {
      myContent = content;
      myTitle = title;
      myOnOk = onOk;
    }

    public @Nullable String getTitle() {
      return myTitle;
    }

    private void doShow() {
      if (myDisposed || myVisible) return;
      myVisible = true;
      for (JBPopupListener listener : new ArrayList<>(myListeners)) listener.beforeShown(new LightweightWindowEvent(this));
    }

    private void close(boolean ok) {
      if (myDisposed) return;
      myVisible = false;
      if (ok && myOnOk != null) myOnOk.run();
      for (JBPopupListener listener : new ArrayList<>(myListeners)) listener.onClosed(new LightweightWindowEvent(this, ok));
      Disposer.dispose(this);
    }

    @Override public void show(@NotNull RelativePoint point) { doShow(); }
    @Override public void showInBestPositionFor(@NotNull Editor editor) { doShow(); }
    @Override public void showInCenterOf(@NotNull Component component) { doShow(); }
    @Override public void showUnderneathOf(@NotNull Component component) { doShow(); }
    @Override public void showInScreenCoordinates(@NotNull Component owner, @NotNull Point point) { doShow(); }
    @Override public void showInFocusCenter() { doShow(); }
    @Override public void addListener(@NotNull JBPopupListener listener) { myListeners.add(listener); }
    @Override public void removeListener(@NotNull JBPopupListener listener) { myListeners.remove(listener); }
    @Override public boolean isVisible() { return myVisible; }
    @Override public boolean isDisposed() { return myDisposed; }
    @Override public void cancel() { close(false); }
    @Override public void closeOk(@Nullable InputEvent e) { close(true); }
    @Override public @Nullable JComponent getContent() { return myContent; }
    @Override public void setRequestFocus(boolean requestFocus) { }
    @Override public void dispose() { myDisposed = true; myVisible = false; }
  }

  /** A list popup over a step; choosing runs the step's onChosen and its final runnable. */
  public static class PlainListPopup extends PlainPopup implements ListPopup {
    private final ListPopupStep myStep;
    private int mySelectedIndex;

    public PlainListPopup(@NotNull ListPopupStep step) {
      super(null, step.getTitle(), null);
      myStep = step;
      mySelectedIndex = Math.max(0, step.getDefaultOptionIndex());
    }

    @Override
    public @NotNull ListPopupStep getListStep() {
      return myStep;
    }

    public void setSelectedIndex(int index) {
      mySelectedIndex = index;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleSelect(boolean handleFinalChoices) {
      List<?> values = myStep.getValues();
      if (mySelectedIndex < 0 || mySelectedIndex >= values.size()) return;
      Object value = values.get(mySelectedIndex);
      if (!myStep.isSelectable(value)) return;
      // A non-null next step is dropped here, while the IDE's list popup opens it as a sub-popup.
      PopupStep<?> next = myStep.onChosen(value, handleFinalChoices);
      if (next == PopupStep.FINAL_CHOICE) {
        closeOk(null);
        Runnable runnable = myStep.getFinalRunnable();
        if (runnable != null) runnable.run();
      }
    }

    @Override
    public void cancel() {
      myStep.canceled();
      super.cancel();
    }
  }

  private static class PlainComponentPopupBuilder implements ComponentPopupBuilder {
    private final JComponent myContent;
    private final List<JBPopupListener> myListeners = new ArrayList<>();
    private String myTitle;

    PlainComponentPopupBuilder(JComponent content) {
      myContent = content;
    }

    @Override public @NotNull ComponentPopupBuilder setTitle(@Nullable String title) { myTitle = title; return this; }
    @Override public @NotNull ComponentPopupBuilder setMovable(boolean movable) { return this; }
    @Override public @NotNull ComponentPopupBuilder setResizable(boolean resizable) { return this; }
    @Override public @NotNull ComponentPopupBuilder setRequestFocus(boolean requestFocus) { return this; }
    @Override public @NotNull ComponentPopupBuilder setDimensionServiceKey(@Nullable Project project, @Nullable String key, boolean useForXYLocation) { return this; }
    @Override public @NotNull ComponentPopupBuilder setMinSize(Dimension minSize) { myContent.setMinimumSize(minSize); return this; }
    @Override public @NotNull ComponentPopupBuilder setCancelButton(@NotNull JComponent cancelButton) { return this; }
    @Override public @NotNull ComponentPopupBuilder addListener(@NotNull JBPopupListener listener) { myListeners.add(listener); return this; }

    @Override
    public @NotNull JBPopup createPopup() {
      PlainPopup popup = new PlainPopup(myContent, myTitle, null);
      for (JBPopupListener listener : myListeners) popup.addListener(listener);
      return popup;
    }
  }

  private static class PlainBalloonBuilder implements BalloonBuilder {
    private final String myText;

    PlainBalloonBuilder(String text) {
      myText = text;
    }

    @Override public @NotNull BalloonBuilder setFadeoutTime(long fadeoutTime) { return this; }
    @Override public @NotNull BalloonBuilder setShowCallout(boolean showCallout) { return this; }
    @Override public @NotNull BalloonBuilder setHideOnAction(boolean hideOnAction) { return this; }
    @Override public @NotNull BalloonBuilder setHideOnClickOutside(boolean hide) { return this; }
    @Override public @NotNull BalloonBuilder setHideOnKeyOutside(boolean hide) { return this; }
    @Override public @NotNull BalloonBuilder setHideOnFrameResize(boolean hide) { return this; }
    @Override public @NotNull BalloonBuilder setBlockClicksThroughBalloon(boolean block) { return this; }

    @Override
    public @NotNull Balloon createBalloon() {
      return new PlainBalloon(myText);
    }
  }

  /** A balloon without a screen: showing it logs its text; hiding tells its listeners. */
  private static class PlainBalloon implements Balloon {
    private final String myText;
    private final List<JBPopupListener> myListeners = new ArrayList<>();
    private boolean myDisposed;

    PlainBalloon(String text) {
      myText = text;
    }

    @Override public void show(@NotNull RelativePoint target, @NotNull Position preferredPosition) { shown(); }
    @Override public void showInCenterOf(@NotNull JComponent component) { shown(); }

    private void shown() {
      com.intellij.openapi.diagnostic.Logger.getInstance(JBPopupFactory.class).info("balloon: " + myText);
      for (JBPopupListener listener : new ArrayList<>(myListeners)) listener.beforeShown(new LightweightWindowEvent(this));
    }

    @Override public void addListener(@NotNull JBPopupListener listener) { myListeners.add(listener); }

    @Override
    public void hide() {
      if (myDisposed) return;
      for (JBPopupListener listener : new ArrayList<>(myListeners)) listener.onClosed(new LightweightWindowEvent(this));
      Disposer.dispose(this);
    }

    @Override public boolean isDisposed() { return myDisposed; }
    @Override public void dispose() { myDisposed = true; }
  }
}
