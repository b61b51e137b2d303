// Stand-in for the IDE platform IntelliLang plug-in's Configuration: the language injections configured for the application, by injector id.
package org.intellij.plugins.intelliLang;

import org.intellij.plugins.intelliLang.inject.config.BaseInjection;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Configuration {
  private static final Configuration ourInstance = new Configuration();
  private final Map<String, List<BaseInjection>> myInjections = new LinkedHashMap<>();

  public static @NotNull Configuration getInstance() {
    return ourInstance;
  }

  /** The injections of the injector (for example "php"), in the order they were added. */
  public synchronized @NotNull List<BaseInjection> getInjections(@NotNull String injectorId) {
    List<BaseInjection> injections = myInjections.get(injectorId);
    return injections == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(injections));
  }

  public synchronized void addInjection(@NotNull BaseInjection injection) {
    myInjections.computeIfAbsent(injection.getSupportId(), k -> new ArrayList<>()).add(injection);
  }

  public synchronized boolean removeInjection(@NotNull BaseInjection injection) {
    List<BaseInjection> injections = myInjections.get(injection.getSupportId());
    return injections != null && injections.remove(injection);
  }
}
