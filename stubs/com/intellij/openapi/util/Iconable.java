// Stand-in for the IDE platform's Iconable: something that has an icon, asked for with flags.
package com.intellij.openapi.util;

import javax.swing.Icon;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Iconable {
  int ICON_FLAG_VISIBILITY = 0x0001;
  int ICON_FLAG_READ_STATUS = 0x0002;

  @Retention(RetentionPolicy.SOURCE)
  @interface IconFlags {
  }

  Icon getIcon(@IconFlags int flags);
}
