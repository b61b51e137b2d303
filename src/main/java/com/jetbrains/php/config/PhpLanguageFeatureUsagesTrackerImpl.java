/*
 * Records, per project location hash, the PHP language features seen in use, and persists them
 * through the platform's state mechanism. A lookup creates an empty set on first request and
 * returns the stored set itself. getState writes the map as XML, and loadState merges XML back
 * into it.
 */
package com.jetbrains.php.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "PhpLanguageFeatureUsagesStatistics", storages = @Storage("$CACHE_FILE$"))
public class PhpLanguageFeatureUsagesTrackerImpl implements PersistentStateComponent<Element>, PhpLanguageFeatureUsagesTracker{
  private final Map<String, EnumSet<PhpLanguageFeature>> myUsedFeatures = new ConcurrentHashMap<>();

  @Override
  @NotNull
  public EnumSet<PhpLanguageFeature> getUsedFeatures(@NotNull Project project) {
    return getUsedFeatures(project.getLocationHash());
  }

  @NotNull
  private EnumSet<PhpLanguageFeature> getUsedFeatures(@NotNull String hash) {
    // For an unseen hash, an empty set is inserted atomically. Callers get that same set, so
    // whatever they add is what getState later saves.
    return myUsedFeatures.computeIfAbsent(hash,k -> EnumSet.noneOf(PhpLanguageFeature.class));
  }

  @Override
  @Nullable
  public Element getState() {
    Element state = new Element("state");
    for (Map.Entry<String, EnumSet<PhpLanguageFeature>> entry : myUsedFeatures.entrySet()) {
      Element project = new Element("project");
      project.setAttribute("hash", entry.getKey());
      // EnumSet iterates by ordinal, so a project with GENERATORS and TRAITS is written with
      // TRAITS first. Each feature becomes a feature element carrying its name().
      for (PhpLanguageFeature feature : entry.getValue()) {
        Element featureElement = new Element("feature");
        featureElement.setAttribute("name", feature.name());
        project.addContent(featureElement);
      }
      state.addContent(project);
    }
    return state;
  }

  @Override
  public void loadState(@NotNull Element element) {
    // Existing entries are not cleared. Each child that has a hash attribute has its names added
    // to that hash's set, whatever the child's tag.
    for (Element project : element.getChildren()) {
      Attribute hash = project.getAttribute("hash");
      if (hash == null) {
        continue;
      }
      EnumSet<PhpLanguageFeature> usedFeatures = getUsedFeatures(hash.getValue());
      for (Element featureElement : project.getChildren()) {
        Attribute name = featureElement.getAttribute("name");
        if (name == null) {
          continue;
        }
        try {
          // valueOf throws for a name that no constant has; that entry is skipped so the rest
          // still load.
          PhpLanguageFeature phpLanguageFeature = PhpLanguageFeature.valueOf(name.getValue());
          usedFeatures.add(phpLanguageFeature);
        }
        catch (IllegalArgumentException ignored) {
          // unknown feature name, skipped
        }
      }
    }
  }
}
