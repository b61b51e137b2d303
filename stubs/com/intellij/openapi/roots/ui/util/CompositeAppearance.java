// Stand-in for the IDE platform's CompositeAppearance: text built from attributed sections (beginning, main part, ending).
package com.intellij.openapi.roots.ui.util;

import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CompositeAppearance {
  private final List<Section> mySections = new ArrayList<>();
  private final DequeEnd myBeginning = new DequeEnd(true);
  private final DequeEnd myEnding = new DequeEnd(false);

  private static final class Section {
    final String text;
    final @Nullable TextAttributes attributes;

    Section(String text, @Nullable TextAttributes attributes) {
      this.text = text;
      this.attributes = attributes;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Section && text.equals(((Section)o).text) && Objects.equals(attributes, ((Section)o).attributes);
    }

    @Override
    public int hashCode() { return text.hashCode(); }
  }

  public final class DequeEnd {
    private final boolean myAtStart;

    private DequeEnd(boolean atStart) { myAtStart = atStart; }

    public void addText(@Nullable String text, @Nullable TextAttributes attributes) {
      if (text == null || text.isEmpty()) return;
      Section section = new Section(text, attributes);
      if (myAtStart) mySections.add(0, section); else mySections.add(section);
    }

    public void addText(@Nullable String text, @NotNull SimpleTextAttributes attributes) {
      addText(text, attributes.toTextAttributes());
    }

    public void addText(@Nullable String text) {
      addText(text, (TextAttributes)null);
    }

    public void addSurrounded(@Nullable String text, String prefix, String suffix, @Nullable TextAttributes attributes) {
      if (text != null && !text.trim().isEmpty()) addText(prefix + text + suffix, attributes);
    }
  }

  public @NotNull DequeEnd getBeginning() { return myBeginning; }

  public @NotNull DequeEnd getEnding() { return myEnding; }

  public @NotNull DequeEnd getSuffix() { return myEnding; }

  public @NotNull String getText() {
    StringBuilder sb = new StringBuilder();
    for (Section section : mySections) sb.append(section.text);
    return sb.toString();
  }

  public void customize(@NotNull SimpleColoredComponent component) {
    for (Section section : mySections) {
      component.append(section.text, SimpleTextAttributes.fromTextAttributes(section.attributes));
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CompositeAppearance && mySections.equals(((CompositeAppearance)o).mySections);
  }

  @Override
  public int hashCode() { return getText().hashCode(); }

  @Override
  public String toString() { return getText(); }
}
