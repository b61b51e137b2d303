/*
 * Parses a 'context_get' reply into variables, wrapping each property element as a DbgpProperty.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;
import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Collects the top-level 'property' elements of a 'context_get' response.
 */
public class ContextGetResponse extends DbgpResponse {
  private final List<DbgpProperty> myProperties = new ArrayList<>();

  @Override
  public DbgpInputMessage deserialize(Element packet) throws IOException {
    super.deserialize(packet);
    // getChildren reads only direct children in the DBGP namespace; property elements without that
    // namespace are skipped.
    for (Element property : packet.getChildren("property", DbgpUtil.DBGP_NAMESPACE)) {
      myProperties.add(new DbgpProperty(property));
    }
    return this;
  }

  /**
   * Returns the internal list itself, so callers see later changes, and a second deserialize call
   * appends to it.
   */
  public List<DbgpProperty> getProperties() {
    return myProperties;
  }
}
