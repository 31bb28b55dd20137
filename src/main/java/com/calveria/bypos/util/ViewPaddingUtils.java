package com.calveria.bypos.util;

/**
 * View padding 的保存与恢复：Padding、getViewPadding、setViewPadding 均继承自 ViewUtils
 */
public class ViewPaddingUtils extends ViewUtils {
}
