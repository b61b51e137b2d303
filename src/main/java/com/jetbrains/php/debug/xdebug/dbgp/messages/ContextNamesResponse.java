/*
 * Parses a 'context_names' reply into a map from numeric context id to display name.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.text.StringUtilRt;
import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Maps context ids to context names from a 'context_names' response.
 * <p/>
 * &LT;response command="context_names" transaction_id="4"&GT;
 *   &LT;context name="Local" id="0"/&GT;
 *   &LT;context name="Global" id="1"/&GT;
 * &LT;/response&GT;
 */
public class ContextNamesResponse extends DbgpResponse {

  private final Map<Integer, String> myContexts = new HashMap<Integer, String>();

  @Override
  public DbgpInputMessage deserialize(Element packet) throws IOException {
    super.deserialize(packet);
    List<Element> contexts = packet.getChildren("context", DbgpUtil.DBGP_NAMESPACE);
    for (Element context : contexts) {
      // A missing or non-numeric id parses as 0 and shares that key; put replaces on a duplicate
      // key, so two entries with id 0 keep only the last name.
      int contextId = StringUtilRt.parseInt(context.getAttributeValue("id"), 0);
      String contextName = context.getAttributeValue("name");
      myContexts.put(contextId, contextName);
    }
    return this;
  }

  /**
   * The live map is returned, not a copy.
   */
  public Map<Integer, String> getContexts() {
    return myContexts;
  }
}
