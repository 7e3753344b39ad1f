package com.caltenex.image;

import java.io.Closeable;

/**
 * One image of a firmware binary, opened at its start address: its 12-byte control header
 * (ic type, secure version, control flags, image id, crc16, payload length, little-endian) and the
 * data after it.
 */
public interface IImage extends Closeable {
    void setHeaderData(byte[] headerData);

    void setCrc(int crc);

    void parseHeader();

    int getBinStart();

    int getBinId();

    int getImageId();

    byte[] getHeaderData();

    int getCrc();

    String getLabel();
}
