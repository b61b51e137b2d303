// Stand-in for the IDE platform's DefinesXml: marks a DOM class whose elements define XML of their own.
package com.intellij.util.xml;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface DefinesXml {
}
