/*
 * Maps each parsed Blade AST node to its PSI class by element type. Directive nodes are split by
 * their first child: a closing keyword gives a closing-directive element, and anything else gives
 * a plain directive. Parameters, PHP blocks, injectable template text and injection hosts each get
 * their own class. Any other type becomes a translatable element if the injection mapping service
 * has non-directive info for it, or a generic composite element otherwise.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.blade.injection.BladeInjectionInfo;
import com.jetbrains.php.blade.injection.BladeInjectionMappingService;
import com.jetbrains.php.blade.parser.BladeCompositeElement;
import com.jetbrains.php.blade.parser.BladeDirectiveStructureData;
import com.jetbrains.php.blade.parser.BladeElementTypes;

public class BladePsiElementCreator {

    public static PsiElement create(ASTNode astNode) {
        IElementType type = astNode.getElementType();

        if (BladeElementTypes.DIRECTIVE == type) {
            // The directive keyword is the node's first child, and its type is looked up among the
            // values of CLOSING_DIRECTIVES.
            if (BladeDirectiveStructureData.CLOSING_DIRECTIVES.values().contains(astNode.getFirstChildNode().getElementType())) {
                return new BladeClosingDirectivePsiImpl(astNode);
            }
            else {
                return new BladeDirectivePsiImpl(astNode);
            }
        }
        else if (BladeElementTypes.DIRECTIVE_PARAMETER == type) {
            return new BladeDirectiveParameterPsiImpl(astNode);
        }
        else if (BladeElementTypes.PHP_DIRECTIVE_BLOCK == type) {
            return new BladePhpBlockPsiImpl(astNode);
        }
        else if (BladeElementTypes.INJECTABLE_TEMPLATE_HTML == type) {
            return new BladeInjectableTextImpl(astNode);
        }
        else if (BladeElementTypes.INJECTION_HOST == type) {
            return new BladePsiLanguageInjectionHost(astNode);
        }
        else {
            BladeInjectionInfo nonDirectiveInfo = BladeInjectionMappingService.getNonDirectiveInfo(type);
            if (nonDirectiveInfo != null) {
                return new BladeTranslatableElement(astNode);
            }
            else {
                return new BladeCompositeElement(astNode);
            }
        }
    }
}
