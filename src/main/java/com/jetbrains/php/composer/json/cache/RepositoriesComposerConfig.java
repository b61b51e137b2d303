/*
 * Composer config client for the "repositories" path of composer.json. parse flattens that value
 * into a list of JSON strings, one for each repository, and consume publishes the list on an
 * application-level topic and then reloads the package cache for the project.
 */
package com.jetbrains.php.composer.json.cache;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.SmartList;
import com.intellij.util.messages.Topic;
import com.jetbrains.php.composer.configData.ComposerConfigClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RepositoriesComposerConfig implements ComposerConfigClient<List<String>> {
  @NotNull
  public static final Topic<ComposerRepositoriesChangedListener> TOPIC = Topic.create("composerRepositoriesChanged",
                                                                                      ComposerRepositoriesChangedListener.class);

  @Override
  public List<String> parse(@NotNull Project project, @NotNull Map<String, JsonElement> repos) {
    // An empty map gives null rather than an empty list.
    if (repos.isEmpty()) {
      return null;
    }
    List<String> packagesNames = new ArrayList<>();
    for (Map.Entry<String, JsonElement> entry : repos.entrySet()) {
      JsonElement value = entry.getValue();
      // Array form: each element is kept as its JSON text, so {"type":"vcs"} stays exactly as
      // written.
      if (value instanceof JsonArray) {
        for (int i = 0; i < ((JsonArray)value).size(); i++) {
          packagesNames.add(((JsonArray)value).get(i).toString());
        }
      }
      else if (value instanceof JsonObject) {
        for (String key : ((JsonObject)value).keySet()) {
          packagesNames.add(createObjectWithName(key, ((JsonObject)value).get(key)).toString());
        }
      }
    }
    return packagesNames;
  }

  @NotNull
  private static JsonObject createObjectWithName(String name, JsonElement element) {
    // The deep copy keeps the parsed input unchanged when the name is added.
    JsonObject res = element instanceof JsonObject ? ((JsonObject)element).deepCopy() : new JsonObject();
    res.addProperty("name", name);
    return res;
  }

  @Override
  public void consume(List<String> value, @NotNull Project project) {
    if (ApplicationManager.getApplication().isUnitTestMode() || ApplicationManager.getApplication().isHeadlessEnvironment()) return;
    // syncPublisher delivers the list to subscribers before the reload starts.
    ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).repositoriesChanged(value);
    ComposerPackagesCache.reload(project);
  }

  @NotNull
  @Override
  public List<String> getPath() {
    return new SmartList<>("repositories");
  }
}
