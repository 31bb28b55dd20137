/*
 * Plain constants with no attached codes, so only their names and ordinals tell them apart.
 */
package com.calveria.bypos.util;

public enum SynDataEnum {

    商品类别,
    商品信息,
    促销计划,
    销售设置,
    用户信息,
    上传流水;

}
