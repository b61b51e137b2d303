/*
 * Documents a PHP class. The title is the class definition extracted from its PSI, and no return
 * type is given. Package and subpackage come from the first @package or @subpackage tag of the doc
 * comment. Either is null when there is no doc comment or no such tag.
 */
package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;

public class PhpClassDocSource extends PhpNamedElementDocSource {
    protected PhpClass myClass;

    public PhpClassDocSource(PhpClass phpClass) {
        super(phpClass);
        myClass = phpClass;
    }

    @Override
    public @NotNull @NlsSafe String getTitle() {
        return PhpDocUtil.extractDefinition(myClass);
    }

    @Override
    public String getReturnType() {
        // A class has no return type, so null replaces any inherited type lookup.
        return null;
    }

    @Override
    public String getPackage() {
        if (myDocComment == null) {
            return null;
        }
        // Only the first @package tag counts; later duplicates are ignored.
        PhpDocTag[] packageList = myDocComment.getTagElementsByName("@package");
        if (packageList.length == 0) {
            return null;
        }
        return PhpDocUtil.getTagValue(packageList[0]);
    }

    @Override
    public String getSubpackage() {
        if (myDocComment == null) {
            return null;
        }
        PhpDocTag[] subPackageList = myDocComment.getTagElementsByName("@subpackage");
        if (subPackageList.length == 0) {
            return null;
        }
        return PhpDocUtil.getTagValue(subPackageList[0]);
    }
}
