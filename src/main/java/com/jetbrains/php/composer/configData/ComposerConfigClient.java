package com.jetbrains.php.composer.configData;

import com.google.gson.JsonElement;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Implementations receive the values at their paths, turn them into one value, and get that value
 * back only when it changes or a refresh is forced.
 */
@ApiStatus.Internal
public interface ComposerConfigClient<T> {
  /**
   * Extensions registered here are picked up at service construction and tracked dynamically
   * afterwards.
   */
  ExtensionPointName<ComposerConfigClient<?>> EP_NAME = ExtensionPointName.create("com.jetbrains.php.composerConfigClient");

  /**
   * Notifies about new content for this extension.
   *
   * @param project  the project the composer config belongs to
   * @param elements found JSON elements, keyed by the last segment of each path from {@link #getPath()}
   * @return data for consuming
   */
  T parse(@NotNull Project project, @NotNull Map<String, JsonElement> elements);

  /**
   * The method for consuming data presumably assignment. Called when the data differs from the previous one
   * or when an initialization is requested.
   *
   * @param data    parsed information
   * @param project the project the composer config belongs to
   */
  void consume(T data, @NotNull Project project);

  /**
   * JSON paths for additional information, supports only key search.
   * Each path is a "/"-separated sequence of keys, i.e. path "require/php" will return "7.2" from JSON element:
   * <p>
   * "require": {
   * "php": "7.2"
   * }
   * </p>
   */
  @NotNull
  List<String> getPath();
}
