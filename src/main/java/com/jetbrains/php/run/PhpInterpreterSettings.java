/*
 * Holds one interpreter name, serialized as an XML element tagged PhpTestInterpreterSettings. Two
 * instances are equal when they share a class and their names match, two null names included, and
 * the hash follows the same rule.
 */
package com.jetbrains.php.run;

import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.php.config.PhpInterpreterBasedConfig;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

@Tag("PhpTestInterpreterSettings")
public class PhpInterpreterSettings implements PhpInterpreterBasedConfig {

  @Nullable
  private String myInterpreterName;

  @Nullable
  @Override
  public String getInterpreterName() {
    return myInterpreterName;
  }

  @Override
  public void setInterpreterName(@Nullable String interpreterName) {
    this.myInterpreterName = interpreterName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass means an instance of a subclass never equals a base instance.
    if (o == null || getClass() != o.getClass()) return false;
    return Objects.equals(myInterpreterName, ((PhpInterpreterSettings)o).myInterpreterName);
  }

  @Override
  public int hashCode() {
    // A null name hashes to 0, consistent with equals treating two null names as equal.
    return myInterpreterName != null ? myInterpreterName.hashCode() : 0;
  }
}
