/*
 * Lists the properties a tstamp task defines implicitly: DSTAMP, TSTAMP and TODAY, plus the one
 * named by its format child, all under an optional prefix.
 */
package com.jetbrains.php.phing.dom.predefined;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xml.GenericAttributeValue;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public abstract class PhingPredefinedTstampTask extends PhingPredefinedPropertyDefiningElement {

  @NonNls public static final String DSTAMP = "DSTAMP";
  @NonNls public static final String TSTAMP = "TSTAMP";
  @NonNls public static final String TODAY = "TODAY";

  public GenericAttributeValue<String> findPrefix() {
    return findAttributeValue("prefix");
  }

  public PhingPredefinedTstampCustomFormat findFormat() {
    return (PhingPredefinedTstampCustomFormat)findChild("format");
  }

  @Override
  protected List<String> getImplicitPropertyNames() {
    String additionalProperty = null;
    final PhingPredefinedTstampCustomFormat format = findFormat();
    if (format != null) {
      final GenericAttributeValue<String> property = format.findProperty();
      // findProperty is declared nullable, so a null attribute is treated like a missing format.
      additionalProperty = property == null ? null : property.getValue();
    }
    // For example, prefix build gives build.DSTAMP, build.TSTAMP and build.TODAY; with no prefix
    // the names are bare.
    String prefix = StringUtil.notNullize(findPrefix().getValue());
    if (!prefix.isEmpty()) {
      prefix += ".";
    }
    // An empty format property is skipped, so no name made only of the prefix is produced.
    if (!StringUtil.isEmpty(additionalProperty)) {
      return Arrays.asList(prefix + DSTAMP, prefix + TSTAMP, prefix + TODAY, prefix + additionalProperty);
    }
    return Arrays.asList(prefix + DSTAMP, prefix + TSTAMP, prefix + TODAY);
  }
}
