// Stand-in for the IDE platform IntelliLang plug-in's BaseInjection: a configured injection of a language into the places of an injector.
package org.intellij.plugins.intelliLang.inject.config;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseInjection {
  private final String mySupportId;
  private String myDisplayName = "";
  private String myInjectedLanguageId = "";
  private String myPrefix = "";
  private String mySuffix = "";
  private InjectionPlace[] myPlaces = InjectionPlace.EMPTY_ARRAY;
  private @Nullable String myValuePattern;
  private java.util.regex.Pattern myCompiledValuePattern;
  private java.util.List<com.intellij.patterns.ElementPattern<?>> myCompiledPlaces;

  public BaseInjection(@NotNull String id) {
    mySupportId = id;
  }

  public @NotNull String getSupportId() { return mySupportId; }

  public @NotNull String getDisplayName() { return myDisplayName; }

  public void setDisplayName(@NotNull String displayName) { myDisplayName = displayName; }

  public @NotNull String getInjectedLanguageId() { return myInjectedLanguageId; }

  public void setInjectedLanguageId(@NotNull String id) { myInjectedLanguageId = id; }

  public @NotNull String getPrefix() { return myPrefix; }

  public void setPrefix(@Nullable String prefix) { myPrefix = prefix == null ? "" : prefix; }

  public @NotNull String getSuffix() { return mySuffix; }

  public void setSuffix(@Nullable String suffix) { mySuffix = suffix == null ? "" : suffix; }

  public InjectionPlace @NotNull [] getInjectionPlaces() { return myPlaces; }

  public void setInjectionPlaces(InjectionPlace @NotNull ... places) { myPlaces = places; }

  /** A regular expression over the host's value: its groups are the injected parts; null injects the whole value. */
  public @Nullable String getValuePattern() { return myValuePattern; }

  public void setValuePattern(@Nullable String pattern) {
    myValuePattern = pattern;
    myCompiledValuePattern = pattern == null ? null : java.util.regex.Pattern.compile(pattern);
  }

  /** Whether an enabled place accepts the element; the places are compiled against the pattern classes the first time. */
  public boolean acceptsPsiElement(@Nullable com.intellij.psi.PsiElement element, @NotNull java.util.List<Class<?>> patternClasses) {
    if (myCompiledPlaces == null) {
      com.intellij.patterns.compiler.PatternCompilerImpl compiler = new com.intellij.patterns.compiler.PatternCompilerImpl(patternClasses);
      java.util.List<com.intellij.patterns.ElementPattern<?>> compiled = new java.util.ArrayList<>();
      for (InjectionPlace place : myPlaces) if (place.isEnabled()) compiled.add(compiler.compileElementPattern(place.getText()));
      myCompiledPlaces = compiled;
    }
    for (com.intellij.patterns.ElementPattern<?> place : myCompiledPlaces) if (place.accepts(element)) return true;
    return false;
  }

  /** The ranges of the host (relative to it) that get the language: the value pattern's groups within its value, or the whole value. */
  public @NotNull java.util.List<com.intellij.openapi.util.TextRange> getInjectedArea(@NotNull com.intellij.psi.PsiElement host) {
    com.intellij.openapi.util.TextRange value = com.intellij.psi.ElementManipulators.getValueTextRange(host);
    if (myCompiledValuePattern == null) return java.util.List.of(value);
    java.util.List<com.intellij.openapi.util.TextRange> result = new java.util.ArrayList<>();
    java.util.regex.Matcher matcher = myCompiledValuePattern.matcher(value.substring(host.getText()));
    while (matcher.find()) {
      for (int group = 1; group <= matcher.groupCount(); group++) {
        if (matcher.start(group) >= 0) result.add(new com.intellij.openapi.util.TextRange(matcher.start(group), matcher.end(group)).shiftRight(value.getStartOffset()));
      }
    }
    return result;
  }

  @Override
  public String toString() { return mySupportId + " -> " + myInjectedLanguageId + " " + java.util.Arrays.toString(myPlaces); }
}
