/*
 * Reads the init packet that opens a DBGp debugging session and keeps its session key, user id,
 * decoded file URI, language version and engine version for the getters. deserialize fills each
 * field from the packet's attributes. It then requires an engine child in the DBGp namespace and
 * throws IOException when that child is absent. toString joins the parsed values for logging.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.io.URLUtil;
import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;

import java.io.IOException;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public class InitNotification extends DbgpInputMessage {
  public static final String IDE_KEY_ATTR = "idekey";
  public static final String CLOUDID_ATTR = "userid";
  public static final String FILE_URI_ATTR = "fileuri";
  private static final String ENGINE_ELEMENT = "engine";

  private String mySessionId;
  private String myCloudId;
  private String myFileUri;
  private String myEngineVersion;
  private String myLanguageVersion;

  public String getCloudId() {
    return myCloudId;
  }

  public String getSessionId() {
    return mySessionId;
  }

  public String getFileUri() {
    return myFileUri;
  }

  public String getEngineVersion() {
    return myEngineVersion;
  }

  @Nullable
  public String getLanguageVersion() {
    return myLanguageVersion;
  }

  @Override
  public DbgpInputMessage deserialize(final Element packet) throws IOException {
    mySessionId = StringUtil.notNullize(packet.getAttributeValue(IDE_KEY_ATTR));
    myCloudId = StringUtil.notNullize(DbgpUtil.getXdebugAttribute(CLOUDID_ATTR, packet));
    myFileUri = URLUtil.decode(packet.getAttributeValue("fileuri"));
    myLanguageVersion = DbgpUtil.getXdebugAttribute("language_version", packet);
    Element engineElement = packet.getChild(ENGINE_ELEMENT, DbgpUtil.DBGP_NAMESPACE);
    if (engineElement != null) {
      // The version can still be null if the engine tag has no version attribute.
      myEngineVersion = engineElement.getAttributeValue("version");
    }
    else {
      throw new IOException("Cannot find <engine> child");
    }
    return this;
  }

  @Override
  public String toString() {
    return "idekey='" + mySessionId + "', fileuri='" + myFileUri + "', language_version='" + myLanguageVersion + "', engine='" +
           myEngineVersion + "'";
  }
}
