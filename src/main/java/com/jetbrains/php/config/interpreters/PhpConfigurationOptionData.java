/*
 * XML-serializable name/value pair for one PHP configuration option, stored as a
 * configuration_option tag with name and value attributes. Copies are made through clone or
 * CLONE_FUNCTION, and equality compares both strings.
 */
package com.jetbrains.php.config.interpreters;

import com.intellij.util.Function;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;

import org.jetbrains.annotations.NotNull;

@Tag("configuration_option")
public class PhpConfigurationOptionData implements Cloneable {
  /**
   * Function form of clone, for copying a list element by element.
   */
  protected static final Function<PhpConfigurationOptionData,PhpConfigurationOptionData> CLONE_FUNCTION = new Function<PhpConfigurationOptionData, PhpConfigurationOptionData>() {
    @Override
    public PhpConfigurationOptionData fun(PhpConfigurationOptionData option) {
      return option.clone();
    }
  };

  /**
   * Both fields start as "", so equals and hashCode never hit null unless a setter is given null.
   */
  @NotNull private String myName = "";
  @NotNull private String myValue = "";

  @Attribute("name")
  @NotNull
  public String getName() {
    return myName;
  }

  public void setName(@NotNull String name) {
    myName = name;
  }

  @Attribute("value")
  @NotNull
  public String getValue() {
    return myValue;
  }

  public void setValue(@NotNull String value) {
    myValue = value;
  }

  @Override
  public PhpConfigurationOptionData clone() {
    // Builds a new instance instead of calling Object.clone, so no CloneNotSupportedException can
    // arise.
    PhpConfigurationOptionData wrapper = new PhpConfigurationOptionData();
    wrapper.setName(myName);
    wrapper.setValue(myValue);
    return wrapper;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Exact class match, so a subclass instance never equals a base instance even with the same
    // name and value.
    if (o == null || getClass() != o.getClass()) return false;

    PhpConfigurationOptionData that = (PhpConfigurationOptionData)o;

    if (!myName.equals(that.myName)) return false;
    if (!myValue.equals(that.myValue)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myName.hashCode();
    result = 31 * result + myValue.hashCode();
    return result;
  }
}
