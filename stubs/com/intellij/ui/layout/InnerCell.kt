// Stand-in for the IDE platform's older UI builder InnerCell: a cell that holds several components side by side.
package com.intellij.ui.layout

abstract class InnerCell : Cell()
