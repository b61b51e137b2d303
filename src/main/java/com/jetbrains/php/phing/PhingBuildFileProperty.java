/*
 * Holds one command-line property as a name/value pair. The XML serializer writes it as a property
 * tag with name and value attributes and uses the no-argument constructor when reading it back.
 */
package com.jetbrains.php.phing;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * Represents command-line property stored in the workspace file
 */
@Tag("property")
public class PhingBuildFileProperty {

  private String myName;
  private String myValue;

  public PhingBuildFileProperty(@Nullable final String name, @Nullable final String value) {
    myName = name;
    myValue = value;
  }

  public PhingBuildFileProperty() {
    this(null, null);
  }

  @Attribute("name")
  @Nullable
  public String getName() {
    return myName;
  }

  public void setName(@Nullable final String name) {
    myName = name;
  }

  @Attribute("value")
  @Nullable
  public String getValue() {
    return myValue;
  }

  public void setValue(@Nullable final String value) {
    myValue = value;
  }
}
