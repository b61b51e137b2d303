// Stand-in for the IDE platform's IntentionName: marks a string as a localized IntentionName text.
package com.intellij.codeInspection.util;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE, ElementType.TYPE_PARAMETER, ElementType.PACKAGE})
public @interface IntentionName {
}
