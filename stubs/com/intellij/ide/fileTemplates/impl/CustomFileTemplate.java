// Stand-in for the IDE platform's CustomFileTemplate: a file template held in memory.
package com.intellij.ide.fileTemplates.impl;

import com.intellij.ide.fileTemplates.FileTemplate;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomFileTemplate implements FileTemplate {
  private static final Pattern VARIABLE = Pattern.compile("\\$\\{([A-Za-z_][A-Za-z0-9_]*)}|\\$([A-Za-z_][A-Za-z0-9_]*)");

  private final String myName;
  private final String myExtension;
  private String myText = "";
  private boolean myReformatCode = true;
  private boolean myLiveTemplateEnabled;

  public CustomFileTemplate(@NotNull String name, @NotNull String extension) {
    myName = name;
    myExtension = extension;
  }

  @Override
  public @NotNull String getName() { return myName; }

  @Override
  public @NotNull String getExtension() { return myExtension; }

  @Override
  public @NotNull String getText() { return myText; }

  @Override
  public void setText(String text) { myText = text == null ? "" : text.replace("\r\n", "\n"); }

  @Override
  public @NotNull String getText(@NotNull Properties attributes) {
    return merge(name -> attributes.getProperty(name));
  }

  @Override
  public @NotNull String getText(@NotNull Map<String, Object> attributes) {
    return merge(name -> {
      Object value = attributes.get(name);
      return value == null ? null : value.toString();
    });
  }

  /** A block "#if (${NAME})" ... "#end" (each on a line of its own), kept only where the variable has a value that is not empty. */
  private static final Pattern IF_BLOCK = Pattern.compile("(?s)#if\\s*\\(\\s*\\$\\{?([A-Za-z_][A-Za-z0-9_]*)}?\\s*\\)[ \t]*\n?(.*?)#end[ \t]*\n?");

  /**
   * Only flat #if ... #end blocks and variable references are merged; #else, #set, #parse and
   * nested blocks stay as text, unlike the platform's full Velocity engine.
   */
  private String merge(java.util.function.Function<String, String> values) {
    Matcher block = IF_BLOCK.matcher(myText);
    StringBuilder kept = new StringBuilder();
    while (block.find()) {
      String value = values.apply(block.group(1));
      block.appendReplacement(kept, Matcher.quoteReplacement(value == null || value.isEmpty() ? "" : block.group(2)));
    }
    block.appendTail(kept);
    Matcher matcher = VARIABLE.matcher(kept);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
      String value = values.apply(name);
      matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  @Override
  public boolean isReformatCode() { return myReformatCode; }

  @Override
  public void setReformatCode(boolean reformat) { myReformatCode = reformat; }

  @Override
  public boolean isLiveTemplateEnabled() { return myLiveTemplateEnabled; }

  @Override
  public void setLiveTemplateEnabled(boolean value) { myLiveTemplateEnabled = value; }

  @Override
  public String toString() { return myName + "." + myExtension; }
}
