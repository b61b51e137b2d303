/*
 * Holds SDK data for a remote interpreter of a kind the code does not recognise, by keeping a
 * private deep copy of its whole XML element. loadRemote builds the instance from the element and
 * lets the base class load fill the fields it knows. save writes the kept content back around
 * those fields, and copy passes the kept element on to the new instance.
 */
package com.jetbrains.php.config.interpreters.remote;

import com.intellij.openapi.util.JDOMUtil;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnknownRemoteSdkAdditionalData extends PhpSdkAdditionalData {
  public static final String REMOTE_DATA = "remote_data";
  public static final String TYPE_DATA = "type_data";
  private final Element myElement;


  public PhpUnknownRemoteSdkAdditionalData(@Nullable Element element) {
    // Cloning detaches the kept tree from the caller's document, so later edits to the source
    // element do not change what save writes back.
    myElement = element != null ? element.clone() : null;
  }

  @NotNull
  public static PhpSdkAdditionalData loadRemote(@Nullable Element rootElement) {
    final PhpUnknownRemoteSdkAdditionalData remoteInterpreterAdditionalData = new PhpUnknownRemoteSdkAdditionalData(rootElement);

    load(remoteInterpreterAdditionalData, rootElement);

    return remoteInterpreterAdditionalData;
  }

  @Override
  public void save(@NotNull Element rootElement) {
    if (myElement != null) {
      // Only content that rootElement lacks is copied, and it is copied before the base class
      // writes its own fields.
      JDOMUtil.copyMissingContent(myElement, rootElement);
    }

    super.save(rootElement);
  }


  @Override
  @NotNull
  public PhpSdkAdditionalData copy() {
    PhpUnknownRemoteSdkAdditionalData data = new PhpUnknownRemoteSdkAdditionalData(myElement);

    copyTo(data);

    return data;
  }
}
