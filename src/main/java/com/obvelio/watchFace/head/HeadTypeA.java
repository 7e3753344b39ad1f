/*
 * BaseHeader subclass that presets resource to HeadMagic.E3FCFA6D and overrides getHeadSize to
 * return the constant 128.
 */
package com.obvelio.watchFace.head;

import com.obvelio.watchFace.HeadMagic;

public class HeadTypeA extends BaseHeader {
    public HeadTypeA() {
        this.resource = HeadMagic.E3FCFA6D;
    }

    @Override
    public int getHeadSize() {
        return 128;
    }

}
