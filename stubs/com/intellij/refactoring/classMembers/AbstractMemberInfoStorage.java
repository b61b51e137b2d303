// Stand-in for the IDE platform's AbstractMemberInfoStorage: the member infos of a class (made once per class, through the subclass).
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractMemberInfoStorage<T extends PsiElement, C extends PsiElement, M extends MemberInfoBase<T>> {
  protected final C myClass;
  protected final MemberInfoBase.Filter<T> myFilter;
  private final Map<C, List<M>> myClassToMemberInfoMap = new HashMap<>();

  public AbstractMemberInfoStorage(C aClass, MemberInfoBase.Filter<T> memberInfoFilter) {
    myClass = aClass;
    myFilter = memberInfoFilter;
    buildSubClassesMap(aClass);
  }

  protected abstract boolean isInheritor(@NotNull C baseClass, @NotNull C aClass);

  protected abstract void buildSubClassesMap(@NotNull C aClass);

  protected abstract boolean memberConflict(T member1, T member);

  protected abstract void extractClassMembers(@NotNull C aClass, @NotNull ArrayList<M> temp);

  public List<M> getClassMemberInfos(C aClass) {
    return myClassToMemberInfoMap.computeIfAbsent(aClass, c -> {
      ArrayList<M> temp = new ArrayList<>();
      extractClassMembers(c, temp);
      temp.removeIf(info -> !myFilter.includeMember(info.getMember()));
      return temp;
    });
  }
}
