package com.obvelio.fundo.dfu.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A firmware package: a zip whose entries hold the parts of an update, by name. "init_packet.bin"
 * and "image0.bin" to "image4.bin" are the init packet and image slots; a package with one image
 * may name them "init.dat" and "image.bin" instead (the fallbacks). "application.bin",
 * "configuration.bin", "patch.bin" and "block_ADDR.bin" (ADDR in hex) are the parts of an ISP
 * update. Read as a stream, it gives the first image, else the application. A file that holds
 * none of these parts is refused.
 */
public class DfuImageFile extends InputStream {
    public static class Block {
        public final byte[] data;
        public final int address;

        Block(byte[] data, int address) {
            this.data = data;
            this.address = address;
        }
    }

    private final Map<String, byte[]> entries = new HashMap<>();
    private final List<Block> blocks = new ArrayList<>();
    private final byte[] main;
    private int position;

    public DfuImageFile(InputStream zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(zip)) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                String name = entry.getName();
                if (name.startsWith("block_") && name.endsWith(".bin")) {
                    blocks.add(new Block(out.toByteArray(), (int) Long.parseLong(name.substring(6, name.length() - 4), 16)));
                } else {
                    entries.put(name, out.toByteArray());
                }
            }
        }
        if (blocks.isEmpty() && entries.keySet().stream().noneMatch(name -> name.endsWith(".bin") && !name.equals("init_packet.bin"))) {
            throw new IOException("no firmware image in the package");
        }
        byte[] image = getImage0() != null ? getImage0() : getImage0Fallback();
        main = image != null ? image : getApplication() != null ? getApplication() : new byte[0];
    }

    public Block[] getBlocks() {
        return blocks.toArray(new Block[0]);
    }

    public byte[] getApplication() {
        return entries.get("application.bin");
    }

    public byte[] getConfiguration() {
        return entries.get("configuration.bin");
    }

    public byte[] getPatch() {
        return entries.get("patch.bin");
    }

    public byte[] getInitPacket() {
        return entries.get("init_packet.bin");
    }

    public byte[] getInitPacketFallback() {
        return entries.get("init.dat");
    }

    public byte[] getImage0() {
        return entries.get("image0.bin");
    }

    public byte[] getImage0Fallback() {
        return entries.get("image.bin");
    }

    public byte[] getImage1() {
        return entries.get("image1.bin");
    }

    public byte[] getImage2() {
        return entries.get("image2.bin");
    }

    public byte[] getImage3() {
        return entries.get("image3.bin");
    }

    public byte[] getImage4() {
        return entries.get("image4.bin");
    }

    @Override
    public int read() {
        return position < main.length ? main[position++] & 0xFF : -1;
    }

    @Override
    public int available() {
        return main.length - position;
    }
}
