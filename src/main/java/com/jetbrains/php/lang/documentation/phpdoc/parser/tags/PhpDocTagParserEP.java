/*
 * Describes one entry of the docTagParserExtension extension point. The tagName and
 * implementationClass attributes are read from plugin XML, and the base class creates the parser
 * lazily from that class name. PhpDocTagParserRegistry matches tagName against the tag text,
 * ignoring case and a leading `@`.
 */
package com.jetbrains.php.lang.documentation.phpdoc.parser.tags;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.serviceContainer.BaseKeyedLazyInstance;
import com.intellij.util.xmlb.annotations.Attribute;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public class PhpDocTagParserEP extends BaseKeyedLazyInstance<PhpDocTagParser> {
  public static final ExtensionPointName<PhpDocTagParserEP> EP_NAME = ExtensionPointName.create("com.jetbrains.php.docTagParserExtension");

  @Attribute("tagName")
  public String tagName;

  @Attribute("implementationClass")
  public String implementationClass;

  @Nullable
  @Override
  protected String getImplementationClassName() {
    return implementationClass;
  }

  @NotNull
  public String getTagName() {
    return tagName;
  }
}
