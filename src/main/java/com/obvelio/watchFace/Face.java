/*
 * Holds a decoded watch face: the header plus the main, secondary, extra and aux item groups, all
 * filled in by FaceDecoder. The static loaders delegate to FaceDecoder. loadFile and parse use
 * non-strict mode, where version and count mismatches are printed instead of thrown. The item
 * fields are public and mutable, and only the header is fixed at construction.
 */
package com.obvelio.watchFace;

import com.obvelio.watchFace.exception.WatchFaceDataException;
import com.obvelio.watchFace.exception.WatchFaceException;
import com.obvelio.watchFace.head.BaseHeader;
import com.obvelio.watchFace.head.WatchHead;
import com.obvelio.watchFace.item.WatchItem;

import java.io.File;
import java.io.IOException;

public class Face {
    final public WatchHead header;
    public WatchItem mainItems;
    public WatchItem secondaryItems;
    public WatchItem[] extraItems;
    public WatchItem[] auxItems;

    public Face(WatchHead head) {
        this.header = head;
    }

    /**
     * Returns -1 when there is no header; otherwise the header must be a BaseHeader for the cast
     * to succeed.
     */
    public int getCrc() {
        if (this.header != null) {
            return ((BaseHeader) header).crc;
        }
        return -1;
    }

    public int getMagic() {
        if (this.header != null) {
            return ((BaseHeader) header).magic.getMagicValue();
        }
        return -1;
    }

    public static Face loadFile(File file) throws IOException, WatchFaceException, WatchFaceDataException {
        return loadFileChecked(file, false);
    }

    public static Face loadFileChecked(File file, boolean strictMode) throws IOException, WatchFaceException, WatchFaceDataException {
        return FaceDecoder.loadFace(file, strictMode);
    }

    public static Face parse(byte[] faceData) throws WatchFaceException, WatchFaceDataException {
        return parseChecked(faceData, false);
    }

    public static Face parseChecked(byte[] faceData, boolean strictMode) throws WatchFaceException, WatchFaceDataException {
        return FaceDecoder.parseFace(faceData, strictMode);
    }
}
