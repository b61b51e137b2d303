/*
 * Keeps a list of PHPUnit settings entries and persists it as XML. Each entry is serialized under
 * a settings element inside a root element. On load, the entries are rebuilt from their elements
 * by the first loader that accepts each one, and the registered state listeners are then notified.
 * When the manager is built with a project, it also listens for interpreter conflict resolution
 * and rewrites the interpreter ids of SDK-dependent entries.
 */
package com.jetbrains.php.phpunit;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.SerializationFilter;
import com.intellij.util.xmlb.SkipDefaultValuesSerializationFilters;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkDependentConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpUnitBaseSettingsManager implements PersistentStateComponent<Element> {
  /**
   * Fields left at their default values are not written, which keeps the stored XML short.
   */
  protected static final SerializationFilter myFilter = new SkipDefaultValuesSerializationFilters();
  protected static final String SETTINGS = "phpunit_settings";
  protected static final String ROOT = "root";
  protected final Project myProject;
  /**
   * getAllSettings hands out this live list, and setSettings replaces it with the caller's list,
   * so outside changes to either list change the stored state.
   */
  protected List<PhpUnitSettings> mySettings = new ArrayList<>();
  private final List<PhpTestFrameworkStateListener> myStateListeners = new SmartList<>();

  public PhpUnitBaseSettingsManager() {
    // Without a project, no interpreter listener is registered, and getSettingsByName passes a
    // null project to getPresentableName.
    this(null);
  }

  public PhpUnitBaseSettingsManager(@Nullable Project project) {
    myProject = project;
    if(myProject != null) {
      // The listener remaps ids through the given map, so an entry whose interpreter id is a key
      // receives the mapped id. Entries whose id is not a key are left unchanged.
      myProject.getMessageBus().connect().subscribe(PhpInterpretersManagerImpl.PhpInterpreterConflictResolveListener.TOPIC,
                                                    new PhpInterpretersManagerImpl.PhpInterpreterConflictResolveListener() {
        @Override
        public void resolveInterpreterConflict(@NotNull Map<String, String> oldInterpreterIdToNew) {
          // The list is read when the event arrives, so entries set after construction are covered
          // too.
          List<PhpUnitSettings> settings = getAllSettings();
          for(PhpUnitSettings setting: settings) {
            if (setting instanceof PhpSdkDependentConfiguration) {
              String oldInterpreterId = ((PhpSdkDependentConfiguration)setting).getInterpreterId();
              if (oldInterpreterIdToNew.containsKey(oldInterpreterId)) {
                ((PhpSdkDependentConfiguration)setting).setInterpreterId(oldInterpreterIdToNew.get(oldInterpreterId));
              }
            }
          }
        }
      });
    }

  }
  public List<PhpUnitSettings> getAllSettings() {
    return mySettings;
  }

  public void setSettings(@NotNull List<PhpUnitSettings> settings) {
    mySettings = settings;
  }

  @Nullable
  public PhpUnitSettings getSettingsByName(@Nullable String name) {
    // A null or empty name matches nothing and returns null without scanning.
    if (StringUtil.isEmpty(name)) {
      return null;
    }
    // When several entries share a presentable name, the first one in list order is returned.
    for (PhpUnitSettings setting : mySettings) {
      if (StringUtil.equals(setting.getPresentableName(myProject), name)) {
        return setting;
      }
    }
    return null;
  }

  @Override
  public Element getState() {
    Element root = new Element(ROOT);
    // An empty list is stored as a bare root with no settings child, and loadState then rebuilds
    // an empty list from it.
    if (mySettings.isEmpty()) {
      return root;
    }
    Element element = new Element(SETTINGS);
    for (PhpUnitSettings phpUnitSettings : mySettings) {
      // The element name produced here is what the loaders later match in canLoad.
      Element settingElement = XmlSerializer.serialize(phpUnitSettings, myFilter);
      element.addContent(settingElement);
    }
    root.addContent(element);
    return root;
  }

  @Override
  public void loadState(@NotNull Element element) {
    // The current list is cleared in place, so a list earlier passed to setSettings is emptied as
    // well.
    mySettings.clear();
    Element settings = element.getChild(SETTINGS);
    if (settings != null) {
      final PhpUnitSettingsLoader[] loaders = PhpUnitSettingsLoader.getInstances();
      for (Object child : settings.getChildren()) {
        Element settingElement = (Element)child;
        // Children that no loader accepts, or for which the loader returns null, are dropped
        // silently.
        PhpUnitSettings phpUnitSettings = load(loaders, settingElement);
        if (phpUnitSettings != null) {
          mySettings.add(phpUnitSettings);
        }
      }
    }
    // Listeners are notified even when no settings element was found.
    onSettingsUpdate();
  }

  @Nullable
  protected static PhpUnitSettings load(@NotNull PhpUnitSettingsLoader @NotNull [] loaders, @NotNull Element element) {
    // The first loader in getInstances order whose canLoad accepts the element name decides the
    // result, and later loaders are never tried.
    for (PhpUnitSettingsLoader loader : loaders) {
      if (loader.canLoad(element.getName())) {
        return loader.load(element);
      }
    }
    return null;
  }

  protected void onSettingsUpdate() {
    for (PhpTestFrameworkStateListener listener : myStateListeners) {
      listener.onSettingsUpdate();
    }
  }

  public void addListener(@NotNull Disposable parentDisposable, @NotNull PhpTestFrameworkStateListener listener) {
    // The listener is removed again when parentDisposable is disposed.
    ContainerUtil.add(listener, myStateListeners, parentDisposable);
  }

}
