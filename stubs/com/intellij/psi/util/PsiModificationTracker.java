// Stand-in for the IDE platform's PsiModificationTracker: counts the PSI changes of all projects.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.atomic.AtomicLong;

public final class PsiModificationTracker implements ModificationTracker {
  private static final AtomicLong ourCounter = new AtomicLong();
  private static final PsiModificationTracker ourInstance = new PsiModificationTracker();

  /** A dependency of cached values that is out of date after any PSI change. */
  public static final ModificationTracker MODIFICATION_COUNT = ourInstance;

  public static final Topic<Listener> TOPIC = new Topic<>("modification tracker", Listener.class);

  @FunctionalInterface
  public interface Listener {
    void modificationCountChanged();
  }

  private PsiModificationTracker() { }

  /**
   * One count for all projects here; the platform keeps one per project.
   */
  public static @NotNull PsiModificationTracker getInstance(@NotNull Project project) { return ourInstance; }

  @Override
  public long getModificationCount() { return ourCounter.get(); }

  public @NotNull ModificationTracker forLanguage(@NotNull com.intellij.lang.Language language) { return this; }

  /** Called when the PSI of a file changed (a file was parsed again from a changed text). */
  public void incCounter() { ourCounter.incrementAndGet(); }
}
