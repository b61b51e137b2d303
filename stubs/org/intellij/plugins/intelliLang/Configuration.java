// Stand-in for the IDE platform IntelliLang plug-in's Configuration: the language injections configured for the application, by injector id.
package org.intellij.plugins.intelliLang;

import org.intellij.plugins.intelliLang.inject.config.BaseInjection;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This stub keeps its injections in memory only, unlike the plug-in's Configuration, which saves
 * them as application state that lasts across restarts.
 */
public class Configuration {
  private static final Configuration ourInstance = new Configuration();
  private final Map<String, List<BaseInjection>> myInjections = new LinkedHashMap<>();
  private boolean myConfigsRead;

  public static @NotNull Configuration getInstance() {
    return ourInstance;
  }

  /** The injections of the injector (for example "php"), in the order they were added. */
  public synchronized @NotNull List<BaseInjection> getInjections(@NotNull String injectorId) {
    readConfigs();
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

  /** Every injection, of every injector id. */
  public synchronized @NotNull List<BaseInjection> getAllInjections() {
    readConfigs();
    List<BaseInjection> all = new ArrayList<>();
    myInjections.values().forEach(all::addAll);
    return all;
  }

  /**
   * Reads the data files the plug-ins register (EP injectionConfig), once: each
   * {@code <injection language="ID" injector-id="ID">} with its {@code <display-name>}, optional {@code <value-pattern>} and
   * {@code <place>} elements (the pattern text of each place).
   */
  private void readConfigs() {
    if (myConfigsRead) return;
    myConfigsRead = true;
    for (LanguageInjectionConfigBean bean : com.intellij.openapi.extensions.ExtensionPointName.<LanguageInjectionConfigBean>create(
      "org.intellij.intelliLang.injectionConfig").getExtensionList()) {
      java.net.URL url = Configuration.class.getClassLoader().getResource(bean.config);
      if (url == null) throw new IllegalStateException("no injection config " + bean.config);
      try (java.io.InputStream in = url.openStream()) {
        org.w3c.dom.NodeList injections = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
          .getElementsByTagName("injection");
        for (int i = 0; i < injections.getLength(); i++) {
          org.w3c.dom.Element element = (org.w3c.dom.Element)injections.item(i);
          BaseInjection injection = new BaseInjection(element.getAttribute("injector-id"));
          injection.setInjectedLanguageId(element.getAttribute("language"));
          // This stub reads only display-name, value-pattern and place; the plug-in also reads
          // other elements, such as ignore-pattern, which are dropped here.
          injection.setDisplayName(text(element, "display-name"));
          String valuePattern = text(element, "value-pattern");
          injection.setValuePattern(valuePattern.isEmpty() ? null : valuePattern);
          org.w3c.dom.NodeList places = element.getElementsByTagName("place");
          List<org.intellij.plugins.intelliLang.inject.config.InjectionPlace> list = new ArrayList<>();
          for (int k = 0; k < places.getLength(); k++) {
            list.add(new org.intellij.plugins.intelliLang.inject.config.InjectionPlace(places.item(k).getTextContent().trim(), true));
          }
          injection.setInjectionPlaces(list.toArray(org.intellij.plugins.intelliLang.inject.config.InjectionPlace.EMPTY_ARRAY));
          addInjection(injection);
        }
      }
      catch (java.io.IOException | javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
        throw new IllegalStateException("cannot read injection config " + bean.config + ": " + e, e);
      }
    }
  }

  private static @NotNull String text(@NotNull org.w3c.dom.Element element, @NotNull String tag) {
    org.w3c.dom.NodeList nodes = element.getElementsByTagName(tag);
    return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
  }
}
