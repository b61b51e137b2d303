package com.jetbrains.php.refactoring.makeStatic;

import com.intellij.refactoring.util.AbstractVariableData;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A parameter the static method gets in place of the object or of one of its fields: a row of the
 * make-static dialog, with the field it replaces and the references to that field in the method.
 * Two infos for the same field and name are equal, so each field becomes one parameter.
 */
public class PhpMakeStaticParameterInfo extends AbstractVariableData {
  /**
   * The same parameter for change signature; its name follows the (editable) name of this row.
   */
  public final PhpParameterInfo info;
  public Field field;
  /**
   * Filled by callers with the references to field inside the method.
   */
  public final List<FieldReference> fieldReferences = new ArrayList<>();

  public PhpMakeStaticParameterInfo(int oldIndex, @NotNull String name, boolean passAsParameter) {
    this.name = name;
    this.originalName = name;
    this.passAsParameter = passAsParameter;
    // oldIndex keeps the position in the old signature. The name is not copied: both the getter
    // and the setter go through this row, so a rename on either side is seen by both.
    this.info = new PhpParameterInfo(oldIndex, name) {
      @Override
      public @NotNull String getName() {
        return PhpMakeStaticParameterInfo.this.name;
      }

      @Override
      public void setName(String newName) {
        PhpMakeStaticParameterInfo.this.name = newName;
      }
    };
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PhpMakeStaticParameterInfo)) return false;
    PhpMakeStaticParameterInfo other = (PhpMakeStaticParameterInfo)o;
    // Equality uses the original name, not the editable one, so renaming a row keeps its hash and
    // its place in a set. Two rows with the same name and a null field are equal.
    return Objects.equals(originalName, other.originalName) && Objects.equals(field, other.field);
  }

  @Override
  public int hashCode() {
    return Objects.hash(originalName, field);
  }
}
