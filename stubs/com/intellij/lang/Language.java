// Stand-in for the IDE platform's Language: a language with its id, registered by id.
package com.intellij.lang;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Language {
  private static final Map<String, Language> ourRegistry = new LinkedHashMap<>();

  public static final Language ANY = new Language("") {
  };

  private final String myID;
  private final Language myBaseLanguage;
  private final String[] myMimeTypes;

  protected Language(@NonNls @NotNull String id) {
    this((Language)null, id);
  }

  protected Language(@NonNls @NotNull String id, @NonNls String @NotNull ... mimeTypes) {
    this(null, id, mimeTypes);
  }

  protected Language(@Nullable Language baseLanguage, @NonNls @NotNull String id, @NonNls String @NotNull ... mimeTypes) {
    myBaseLanguage = baseLanguage;
    myID = id;
    myMimeTypes = mimeTypes;
    synchronized (ourRegistry) {
      if (ourRegistry.containsKey(id)) {
        throw new IllegalStateException("Language with ID '" + id + "' is already registered");
      }
      ourRegistry.put(id, this);
    }
  }

  public @NotNull String getID() {
    return myID;
  }

  public @NotNull String getDisplayName() {
    return myID;
  }

  public String @NotNull [] getMimeTypes() {
    return myMimeTypes.clone();
  }

  public @Nullable Language getBaseLanguage() {
    return myBaseLanguage;
  }

  public final boolean is(Language another) {
    return this == another;
  }

  public boolean isKindOf(Language another) {
    for (Language l = this; l != null; l = l.getBaseLanguage()) {
      if (l.equals(another)) return true;
    }
    return false;
  }

  public boolean isCaseSensitive() {
    return false;
  }

  /** The registered file type of this language, if any. */
  public @Nullable com.intellij.openapi.fileTypes.LanguageFileType getAssociatedFileType() {
    for (com.intellij.openapi.fileTypes.FileType type : com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getRegisteredFileTypes()) {
      if (type instanceof com.intellij.openapi.fileTypes.LanguageFileType && ((com.intellij.openapi.fileTypes.LanguageFileType)type).getLanguage() == this) return (com.intellij.openapi.fileTypes.LanguageFileType)type;
    }
    return null;
  }

  public static @Nullable Language findLanguageByID(String id) {
    synchronized (ourRegistry) {
      return id == null ? null : ourRegistry.get(id);
    }
  }

  public static @NotNull Collection<Language> getRegisteredLanguages() {
    synchronized (ourRegistry) {
      return new ArrayList<>(ourRegistry.values());
    }
  }

  /**
   * Matches subclasses too and returns the first registered one; the platform looks the language
   * up by its exact class.
   */
  @SuppressWarnings("unchecked")
  public static <T extends Language> T findInstance(@NotNull Class<T> klass) {
    synchronized (ourRegistry) {
      for (Language l : ourRegistry.values()) {
        if (klass.isInstance(l)) return (T)l;
      }
    }
    return null;
  }

  public @NotNull List<Language> getDialects() {
    List<Language> result = new ArrayList<>();
    synchronized (ourRegistry) {
      for (Language l : ourRegistry.values()) {
        if (l.getBaseLanguage() == this) result.add(l);
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
