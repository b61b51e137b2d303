/*
 * Collects, for each PHP file, the custom doc tag names used on class methods, class fields and
 * top-level definitions into one set stored under a Boolean key, with the set serialized by a
 * string-set externalizer.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.util.Conditions;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.jetbrains.php.lang.inspections.deadcode.PhpUnusedDeclarationPresentation;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class PhpDocTagNameIndex extends PhpFlatCollectionIndexBase<Set<String>> {

    @NonNls
    public static final ID<Boolean, Set<String>> KEY = ID.create("php.doctag.user.name");

    @Override
    protected Set<String> collectValues(@NotNull PhpFile file) {
        final Set<String> userTagNames = new HashSet<>();
        // Every class in the file is taken by the always-true condition, then top-level
        // definitions are appended; tag names repeated across elements collapse in the set.
        StreamEx.of(PhpPsiUtil.findClasses(file, Conditions.alwaysTrue())
                            .stream()
                            .flatMap(PhpDocTagNameIndex::getClassMethodsAndFields))
                .append(file.getTopLevelDefs().values())
                .flatMap(namedElement -> PhpUnusedDeclarationPresentation.getCustomDocTags(namedElement).stream())
                .forEach(userTagNames::add);
        return userTagNames;
    }

    @Override
    public @NotNull ID<Boolean, Set<String>> getName() {
        return KEY;
    }

    public @NotNull DataExternalizer<Set<String>> getValueExternalizer() {
        return StringSetDataExternalizer.INSTANCE;
    }

    private static Stream<PhpNamedElement> getClassMethodsAndFields(PhpClass myClass) {
        // Only members declared in this class itself, not inherited ones.
        return Stream.concat(Arrays.stream(myClass.getOwnMethods()), Arrays.stream(myClass.getOwnFields()));
    }
}
