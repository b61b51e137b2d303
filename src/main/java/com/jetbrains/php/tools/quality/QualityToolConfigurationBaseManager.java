/*
 * Persists one quality tool's list of configurations as an XML element. getState writes each
 * serializable configuration under a single element named by getConfigurationRootName inside a
 * "root" element, and loadState reads that back. There, entries are loaded by the tool type's
 * provider when it accepts the element name, and at most one other entry through loadLocal.
 * loadState also accepts an older layout where options lie directly under the root, building one
 * configuration from its tool path and "timeoutMs" options. getSettings and setSettings hand out
 * and take the list itself, so changes made by callers change the stored state.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.configurationStore.XmlSerializer;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class QualityToolConfigurationBaseManager<C extends QualityToolConfiguration> implements PersistentStateComponent<Element> {

  private static final Logger LOG = Logger.getInstance(QualityToolConfigurationBaseManager.class);
  private static final String ROOT = "root";

  private List<C> mySettings = new ArrayList<>();

  public List<C> initLocalAndGetSettings() {
    // Adds a local configuration only when none is present, skipping null entries, so repeated
    // calls do not add duplicates.
    if (!ContainerUtil.exists(mySettings, config -> config != null && config.isLocal())) {
      initLocalSettings();
    }
    return mySettings;
  }

  public List<C> getSettings() {
    return mySettings;
  }

  public void setSettings(@NotNull List<C> settings) {
    mySettings = settings;
  }

  @NotNull
  protected C initLocalSettings() {
    // The created configuration is taken as the local entry; if it did not report isLocal, each
    // call of initLocalAndGetSettings would add another.
    final C localSettings = getQualityToolType().createConfiguration();
    mySettings.add(localSettings);
    return localSettings;
  }

  @Override
  @Nullable
  public Element getState() {
    final Element rootElement = new Element(ROOT);
    // An empty list is written as a bare root; loading that takes the old-style branch and yields
    // one default configuration, so an empty list does not survive a save and load.
    if (mySettings.isEmpty()) {
      return rootElement;
    }
    Element settingsElement = null;
    for (C settings : mySettings) {
      final Element serialize = XmlSerializer.serialize(settings);
      // Configurations that serialize to null are skipped, and the wrapper element is created only
      // when the first one succeeds, so if none do the root stays empty.
      if (serialize != null) {
        if (settingsElement == null) {
          settingsElement = new Element(getConfigurationRootName());
        }
        settingsElement.addContent(serialize);
      }
    }
    if (settingsElement != null) {
      rootElement.addContent(settingsElement);
    }
    return rootElement;
  }

  @Nullable
  private C load(@Nullable QualityToolConfigurationProvider<C> configurationProvider, @NotNull Element settingElement) {
    // The provider decides by element name alone whether it can load an entry; a null here hands
    // the element to loadLocal.
    if (configurationProvider != null && configurationProvider.canLoad(settingElement.getName())) {
      return configurationProvider.load(settingElement);
    }
    return null;
  }

  @NotNull
  protected abstract QualityToolType<C> getQualityToolType();

  @Override
  public void loadState(@NotNull Element rootElement) {
    // Clearing first makes a reload replace the previous entries; since the list is shared by
    // reference, callers holding it see it emptied and refilled.
    mySettings.clear();
    final Element rootSettingsElement = rootElement.getChild(getConfigurationRootName());
    if (rootSettingsElement == null) {
      // old-style format: options are stored directly under the root element
      final C oldStyleSettings = getQualityToolType().createConfiguration();
      for (Element optionElement : rootElement.getChildren("option")) {
        final Attribute name = optionElement.getAttribute("name");
        final Attribute value = optionElement.getAttribute("value");
        // Options lacking a name or value attribute are skipped rather than failing the load.
        if (name == null || value == null) {
          continue;
        }
        if (getOldStyleToolPathName().equals(name.getValue())) {
          final String path = value.getValue();
          // An empty stored path is ignored, leaving the path of the newly created configuration.
          if (StringUtil.isNotEmpty(path)) {
            oldStyleSettings.setToolPath(path);
          }
        }
        else if ("timeoutMs".equals(name.getValue())) {
          try {
            oldStyleSettings.setTimeout(Integer.parseInt(value.getValue()));
          }
          catch (NumberFormatException e) {
            // A value such as "abc" is logged and the new configuration keeps its own timeout.
            LOG.warn(getQualityToolType().getDisplayName() + " - Can not parse old-style local configuration: timeout");
          }
        }
      }
      mySettings.add(oldStyleSettings);
    }
    else {
      boolean localAdded = false;
      final QualityToolConfigurationProvider<C> provider = getQualityToolType().getConfigurationProvider();
      for (Element settingElement : rootSettingsElement.getChildren()) {
        C configuration = load(provider, settingElement);
        // Only elements the provider does not load go to loadLocal, and only until loadLocal
        // returns one configuration; after that, further unloaded elements are dropped. If
        // loadLocal returns null, the next such element is tried.
        if (configuration == null && !localAdded) {
          configuration = loadLocal(settingElement);
          localAdded = configuration != null;
        }
        if (configuration != null) {
          mySettings.add(configuration);
        }
      }
    }
  }

  @NotNull
  protected abstract String getOldStyleToolPathName();

  @NotNull
  protected abstract String getConfigurationRootName();

  @Nullable
  protected abstract C loadLocal(Element xmlElement);
}
