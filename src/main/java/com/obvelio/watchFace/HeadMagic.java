/*
 * The two magic values a face header can carry as its resource.
 */
package com.obvelio.watchFace;

/**
 * 表头类型的魔术数字
 */
public enum HeadMagic {
    E3FCFA6D,
    E3FCFA6F
}
