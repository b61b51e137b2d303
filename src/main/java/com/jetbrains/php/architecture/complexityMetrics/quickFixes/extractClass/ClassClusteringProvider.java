/*
 * Chooses a group of class members that could be moved out into a new class. Members are first
 * narrowed to those the complex-class inspection considers, with pure delegating methods dropped.
 * The remaining non-magic members are clustered by single-link Jaccard distance, and the kept
 * clusters are ranked by how far each lies from the rest of the class. The highest-ranked
 * cluster's members form the result.
 */
package com.jetbrains.php.architecture.complexityMetrics.quickFixes.extractClass;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.architecture.complexityMetrics.inspections.clazz.PhpClassHasTooManyDeclaredMembersInspection;
import com.jetbrains.php.architecture.complexityMetrics.inspections.clazz.PhpComplexClassInspection;
import com.jetbrains.php.architecture.complexityMetrics.inspections.method.PhpMemberCanBePulledUpInspection;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ClassClusteringProvider {

  /**
   * Builds a clustering of the given class members, leaving out magic methods.
   *
   * @param classMembers class members belonging to clustering
   * @return clustering object for the given set of class members
   */
  public static Clustering<PhpClassMember> getClustering(List<PhpClassMember> classMembers,
                                                         JaccardDistance<PhpClassMember> jaccardDistance) {
    // Fields are always kept, and only magic methods are removed. A merged cluster is kept only if
    // it holds a method, has more than two members and has fewer than half of the unfiltered
    // member count; for 21 members, 21 / 2 is 10, so sizes 3 to 9 qualify.
    return new Clustering<>(ContainerUtil.filter(classMembers, v -> !(v instanceof Method) || !PhpLangUtil.isMagicMethod(v.getName())),
                            new MinimalClusterDistance<>(jaccardDistance),
                            v -> v.getEntities().stream().anyMatch(e -> e instanceof Method) &&
                                 v.getEntities().size() > 2 && v.getEntities().size() < classMembers.size() / 2);
  }

  /**
   * The Jaccard distance is built from the full list, while clustering sees it without magic
   * methods; this returns an empty set when no cluster passed the size rules.
   */
  public static Set<PhpClassMember> doClusteringAndGetTheBestCluster(List<PhpClassMember> classMembers) {
    JaccardDistance<PhpClassMember> jaccardDistance = PhpClassHasTooManyDeclaredMembersInspection.createJaccardDistance(classMembers);
    Clustering<PhpClassMember> clustering = getClustering(classMembers, jaccardDistance);
    clustering.sort(jaccardDistance);
    return clustering.getEntitySetFromTheFirstCluster();
  }

  @NotNull
  public static Condition<PhpClassMember> notDelegatingMethod() {
    // Yields false only for a method whose body has exactly one child, where that child holds a
    // method call resolving to a Method with a fully compatible declaration, meaning a pure
    // delegate. Fields and all other methods yield true.
    return phpClassMember -> {
      if (phpClassMember instanceof Method) {
        PsiElement methodBody = PhpPsiUtil.getChildByCondition(phpClassMember, GroupStatement.INSTANCEOF);
        if (methodBody != null && methodBody.getChildren().length == 1) {
          PsiElement statement = PhpPsiUtil.getChildByCondition(methodBody, Statement.INSTANCEOF);
          PsiElement memberReference = PhpPsiUtil.getChildByCondition(statement, MemberReference.INSTANCEOF);
          if (memberReference instanceof MethodReference) {
            PsiElement resolve = ((MethodReference)memberReference).resolve();
            if (resolve instanceof Method &&
                PhpMemberCanBePulledUpInspection.areDeclarationsFullyCompatible((Method)phpClassMember, (Method)resolve)) {
              return false;
            }
          }
        }
      }
      return true;
    };
  }

  @NotNull
  public static List<PhpClassMember> filterClassMembers(List<PhpClassMember> fields) {
    // Filtering runs in two passes: first the inspection's member test, then removal of delegating
    // methods.
    fields = ContainerUtil.filter(fields, PhpComplexClassInspection::isMemberToConsider);

    List<PhpClassMember> condition = ContainerUtil.filter(fields, notDelegatingMethod());
    return condition;
  }
}
