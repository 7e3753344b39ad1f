/*
 * BaseHeader subclass that only presets resource to HeadMagic.E3FCFA6F and inherits everything
 * else.
 */
package com.obvelio.watchFace.head;

import com.obvelio.watchFace.HeadMagic;

public class HeadTypeB extends BaseHeader {

    public HeadTypeB() {
        this.resource = HeadMagic.E3FCFA6F;
    }
}
