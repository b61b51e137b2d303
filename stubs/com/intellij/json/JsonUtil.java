// Stand-in for the IDE platform's JsonUtil: finding the top-level object and typed property values.
package com.intellij.json;

import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonUtil {
  private JsonUtil() { }

  /** The file's top-level value when it is an object. */
  public static @Nullable JsonObject getTopLevelObject(@Nullable JsonFile jsonFile) {
    if (jsonFile == null) return null;
    JsonValue value = jsonFile.getTopLevelValue();
    return value instanceof JsonObject ? (JsonObject)value : null;
  }

  /** The value of the object's property of the name when it is of the class. */
  public static @Nullable <T extends JsonValue> T getPropertyValueOfType(@NotNull JsonObject object, @NotNull String name, @NotNull Class<T> clazz) {
    JsonProperty property = object.findProperty(name);
    JsonValue value = property == null ? null : property.getValue();
    return clazz.isInstance(value) ? clazz.cast(value) : null;
  }
}
