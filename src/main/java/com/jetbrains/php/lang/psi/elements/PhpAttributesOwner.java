package com.jetbrains.php.lang.psi.elements;

import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Owner of {@link PhpAttribute PHP attributes}.
 *
 * @see PhpAttribute
 */
public interface PhpAttributesOwner extends PhpPsiElement {

  /**
   * @return Collection of all attributes. Collection is empty, if there are no attributes
   */
  @NotNull
  Collection<@NotNull PhpAttribute> getAttributes();

  /**
   * @return Collection of attributes with specified name (compared case-insensitively). Collection is empty, if there is no such one
   */
  default @NotNull Collection<@NotNull PhpAttribute> getAttributes(@NotNull String fqn) {
    // Name match ignores case, so "Foo\Bar" and "foo\bar" select the same attributes.
    List<PhpAttribute> attributes = ContainerUtil.filter(getAttributes(), attr -> fqn.equalsIgnoreCase(attr.getFQN()));
    return attributes;
  }
}
