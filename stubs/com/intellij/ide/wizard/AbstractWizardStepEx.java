// Stand-in for the IDE platform's AbstractWizardStepEx: one step of a wizard, named by an id, that says which steps come before and after.
package com.intellij.ide.wizard;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractWizardStepEx implements Disposable {
  public enum CommitType { Prev, Next, Finish }

  /** Told when the step's completeness may have changed. */
  public interface Listener {
    void stateChanged();

    default void doNextAction() { }
  }

  private final String myTitle;
  private final List<Listener> myListeners = new CopyOnWriteArrayList<>();

  public AbstractWizardStepEx(@Nullable String title) { myTitle = title; }

  public @Nullable String getTitle() { return myTitle; }

  public abstract @NotNull Object getStepId();

  public abstract @Nullable Object getNextStepId();

  public abstract @Nullable Object getPreviousStepId();

  public abstract boolean isComplete();

  /** Takes the step's input over; throws when it is not acceptable. */
  public abstract void commit(CommitType commitType) throws CommitStepException;

  public abstract JComponent getComponent();

  public @Nullable JComponent getPreferredFocusedComponent() { return null; }

  /** Called each time the step is shown. */
  public void _init() { }

  public void addStepListener(@NotNull Listener listener) { myListeners.add(listener); }

  protected void fireStateChanged() {
    for (Listener listener : myListeners) listener.stateChanged();
  }

  @Override
  public void dispose() { }
}
