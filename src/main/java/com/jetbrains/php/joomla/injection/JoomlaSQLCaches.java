/*
 * Project service that caches analysed JDatabaseQuery results by PSI element in a synchronized
 * map. The cache is cleared on any PSI change, on low memory and on disposal. Clearing publishes a
 * fresh map before emptying the old one, so code that reads the field afterwards sees the new
 * empty map.
 */
package com.jetbrains.php.joomla.injection;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.LowMemoryWatcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final public class JoomlaSQLCaches implements Disposable {

  private final LowMemoryWatcher myLowMemoryWatcher;
  /**
   * Public and replaced on every clear, so callers should read the field each time rather than
   * keep the map.
   */
  public Map<PsiElement, JDatabaseQuery> SQL_CACHE = Collections.synchronizedMap(new HashMap<>());

  final Project myProject;


  public JoomlaSQLCaches(final Project project) {
    myProject = project;
    myLowMemoryWatcher = LowMemoryWatcher.register(this::clearCaches);

    // The connection is tied to this disposable, so the subscription ends on dispose.
    MessageBusConnection connection = myProject.getMessageBus().connect(this);
    // Any PSI modification may make a cached analysis stale.
    connection.subscribe(PsiModificationTracker.TOPIC, (PsiModificationTracker.Listener)this::clearCaches);
  }

  @Override
  public void dispose() {
    myLowMemoryWatcher.stop();
    clearCaches();
  }

  private void clearCaches() {
    // The old map is kept so it can be emptied after the new one is published; an empty cache is
    // left in place.
    Map<PsiElement, JDatabaseQuery> type_cache = SQL_CACHE;
    if (SQL_CACHE.size() > 0) {
      SQL_CACHE = Collections.synchronizedMap(new HashMap<>());
      type_cache.clear();
    }
  }

  public static JoomlaSQLCaches getInstance(final Project project) {
    // One instance per project, obtained from the project's service registry.
    return project.getService(JoomlaSQLCaches.class);
  }
}
