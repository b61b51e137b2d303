package com.jetbrains.php.composer.configData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Informs one {@link ComposerConfigClient}.
 * It can track many paths for one client and checks changes of each path separately.
 */
class ComposerConfigListener<T> {

  private static final Logger LOG = Logger.getInstance(ComposerConfigListener.class);

  @NotNull
  private final ComposerConfigClient<T> myClient;
  private final List<ComposerConfigElement> myConfigElements;
  private T myOldData;

  ComposerConfigListener(@NotNull ComposerConfigClient<T> client) {
    myClient = client;
    myConfigElements = new SmartList<>();
    for (String path : client.getPath()) {
       myConfigElements.add(new ComposerConfigElement(path));
    }
  }

  /**
   * Inform client about changes in json content, doesn't send new data into consumer if the consumer data equals to the old one
   * and initialized is false.
   *
   * @param initialized if true, data will be sent to consume method even when no changes were found, unless both old and new data are null
   */
  public void inform(@Nullable JsonElement fileElement, @NotNull Project project, boolean initialized) {
    boolean wasUpdated = false;
    Map<String, JsonElement> updated = new HashMap<>();
    for (ComposerConfigElement configElement : myConfigElements) {
      JsonElement newElement = findElement(fileElement, configElement.path, 0);
      // The update call comes first so every element records its new value; with the order
      // swapped, a true flag would short-circuit and leave later elements stale.
      wasUpdated = configElement.update(newElement) || wasUpdated;
      // Keys are last path segments, so paths sharing a final key overwrite each other here, and
      // an absent element is still put with a null value.
      updated.put(configElement.getName(), newElement);
    }
    // Per-element tracking lets unchanged files skip parse entirely unless initialization is
    // forced.
    if (!initialized && !wasUpdated) {
      return;
    }

    T newData = myClient.parse(project, updated);
    // A null result only counts as unchanged when the old data is null too, even with initialized
    // set; otherwise an initialized call always reaches consume, and an equal non-null result is
    // dropped only when not initialized.
    if (newData == null ? myOldData == null : newData.equals(myOldData) && !initialized) {
      if (LOG.isTraceEnabled()) {
        LOG.trace("inform(), no changed with initialized=" + initialized + "\nold " + (myOldData == null ? "<null>" : myOldData)
                  + "\nnew " + (newData == null ? "<null>" : newData));
      }
      return;
    }
    myOldData = newData;
    myClient.consume(newData, project);
  }

  public boolean usesConfigClient(ComposerConfigClient<?> configClient) {
    return myClient == configClient;
  }

  @Nullable
  private static JsonElement findElement(@Nullable JsonElement element, @NotNull List<String> path, int index) {
    if (element == null) {
      return null;
    }
    if (index == path.size()) {
      return element;
    }

    if (element.isJsonObject()) {
      JsonObject object = element.getAsJsonObject();
      JsonElement childElement = object.get(path.get(index));
      return findElement(childElement, path, index + 1);
    }
    return null;
  }

  private static final class ComposerConfigElement {
    private final List<String> path;
    private JsonElement oldElement;

    private ComposerConfigElement(@NotNull String path) {
      this.path = StringUtil.split(path, "/");
    }

    public @NotNull String getName() {
      // An empty path maps to the empty-string key.
      return path.isEmpty() ? "" : path.get(path.size() - 1);
    }

    public boolean update(@Nullable JsonElement newElement) {
      // Gson elements compare by content, so a reparsed but identical subtree is not a change.
      boolean updated = !Objects.equals(newElement, oldElement);
      if (updated) {
        if (LOG.isTraceEnabled()) {
          LOG.trace("update() and found change:\nold " + (oldElement == null ? "<null>" : oldElement.toString())
                    + "\nnew " + (newElement == null ? "<null>" : newElement.toString()));
        }
        oldElement = newElement;
      }
      return updated;
    }
  }
}
