package com.obvelio.watchFace.head;

import com.obvelio.watchFace.ColorMode;
import com.obvelio.watchFace.FaceMagic;
import com.obvelio.watchFace.HeadMagic;

/**
 * Header of an E3FCFA6C face file, as FaceDecoder reads it; the subclasses serve the other magics.
 */
public class BaseHeader extends WatchHead {
    public int crc;
    public FaceMagic magic;
    public int size;
    public int depth;
    public int version;
    public int mainOffset;
    public int secondaryOffset;
    public int extraOffset;
    public int auxOffset;
    public int extraCount;
    public int auxCount;
    /* design width and height of the face */
    public int reserved36;
    public int reserved38;
    public int reserved40;
    public int reserved44;
    public ColorMode colorMode;
    public HeadMagic resource;

    public int getHeadSize() {
        return 64;
    }

    /**
     * Each item record is as long as the header block.
     */
    public int getItemSize() {
        return getHeadSize();
    }

    @Override
    public int getWidth() {
        return reserved36;
    }

    @Override
    public int getHeight() {
        return reserved38;
    }
}
