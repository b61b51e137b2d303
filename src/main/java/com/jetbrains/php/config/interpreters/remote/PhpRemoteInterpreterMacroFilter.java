/*
 * Keeps path macros out of the HELPERS_PATH and INTERPRETER_PATH attributes of a remote_data
 * element. This holds only when that element sits directly inside an interpreter element; every
 * other attribute returns false.
 */
package com.jetbrains.php.config.interpreters.remote;

import com.intellij.openapi.application.PathMacroFilter;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

final class PhpRemoteInterpreterMacroFilter extends PathMacroFilter {
  @Override
  public boolean skipPathMacros(@NotNull Attribute attribute) {
    final Element remoteDataElement = attribute.getParent();
    if (remoteDataElement != null && PhpUnknownRemoteSdkAdditionalData.REMOTE_DATA.equals(remoteDataElement.getName())) {
      final String attributeName = attribute.getName();
      if ("HELPERS_PATH".equals(attributeName) ||
          "INTERPRETER_PATH".equals(attributeName)) {
        // The grandparent check limits the exemption to remote_data nested in an interpreter
        // element, so a remote_data element found elsewhere still gets macro substitution.
        final Element interpreterElement = remoteDataElement.getParentElement();
        return interpreterElement != null && "interpreter".equals(interpreterElement.getName());
      }
    }
    return false;
  }
}
