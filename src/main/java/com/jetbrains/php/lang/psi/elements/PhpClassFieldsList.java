package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.StubBasedPsiElement;
import com.intellij.util.ArrayFactory;
import com.jetbrains.php.lang.psi.stubs.PhpClassFieldsListStub;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a list of declared fields of a class with the common modifier.
 * <p><em>Example:</em>
 * <p> If a piece of code is written like this:
 * <pre>{@code
 *     class myPoint
 *     {
 *         private int $x;
 *         protected int $y;
 *     }
 * }</pre>
 * then this fragment includes two of such lists. Each list, respectively,
 * has a single item: {@code int $x} and {@code int $y}.
 * </p>
 */
public interface PhpClassFieldsList extends StubBasedPsiElement<PhpClassFieldsListStub>, PhpPsiElement, PhpAttributesOwner {
  /**
   * Shared empty array, so zero-length requests never allocate.
   */
  PhpClassFieldsList[] EMPTY = new PhpClassFieldsList[0];
  /**
   * Requests for zero or fewer elements return the shared EMPTY array rather than a new one.
   */
  ArrayFactory<PhpClassFieldsList> ARRAY_FACTORY = count -> count > 0 ? new PhpClassFieldsList[count] : EMPTY;

  /**
   * Every field declared in this single declaration; never null.
   */
  @NotNull Collection<@NotNull Field> getFields();

  /**
   * The modifiers shared by all fields in the list, or null when none are present.
   */
  @Nullable
  PhpModifierList getModifierList();
}
