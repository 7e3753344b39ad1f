/*
 * Converts ARGB int pixel arrays to and from compact byte formats for several color modes,
 * optionally run-length compressing the bytes. A static registry maps each ColorMode to a
 * PixelPacker class and a Compressor class, and getPacker and getCompressor build one shared
 * instance per mode on first use. encode packs the pixels, optionally reverses the bytes inside
 * each 4-byte group, then compresses. decode takes the reverse path, expanding only when the input
 * is shorter than its raw size, and can make pixels of one given color transparent. The packers
 * write one or two bytes per pixel in row- or column-major order, or an indexed PNG stream.
 */
package com.obvelio.watchFace;

import ar.com.hjg.pngj.FilterType;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;
import ar.com.hjg.pngj.chunks.PngChunkGAMA;
import ar.com.hjg.pngj.chunks.PngChunkPLTE;
import ar.com.hjg.pngj.chunks.PngChunkTRNS;

import com.obvelio.fundo.RequestBuilder2;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class BitmapCodec {

    /**
     * Registered classes per mode, filled once by the static block; the two instance maps below
     * cache what getPacker and getCompressor create from them, guarded by those synchronized
     * methods.
     */
    private static final Map<ColorMode, Class<? extends PixelPacker>> packerClasses = new HashMap();
    private static final Map<ColorMode, Class<? extends Compressor>> compressorClasses = new HashMap();
    private static final Map<ColorMode, PixelPacker> packerInstances = new HashMap();
    private static final Map<ColorMode, Compressor> compressorInstances = new HashMap();

    private static void register(ColorMode colorMode, Class<? extends PixelPacker> packerClass, Class<? extends Compressor> compressorClass) {
        packerClasses.put(colorMode, packerClass);
        compressorClasses.put(colorMode, compressorClass);
    }
    static {
        // Only the two 565 modes get RleCompressor; for every other registered mode enableComp in
        // encode returns the packed bytes unchanged.
        register(ColorMode.RGBX2222, Rgbx2222Packer.class, NoCompressor.class);
        register(ColorMode.RGB332, Rgb332Packer.class, NoCompressor.class);
        register(ColorMode.RGB565, Rgb565Packer.class, RleCompressor.class);
        register(ColorMode.BGR565, Bgr565Packer.class, RleCompressor.class);
        register(ColorMode.PNG, PngPixelPacker.class, NoCompressor.class);
    }

    /**
     * Returns the cached compressor for the mode, creating it on first call; both getters lock the
     * class, so each mode gets exactly one instance shared by all callers.
     */
    public synchronized static Compressor getCompressor(ColorMode colorMode) throws IllegalArgumentException {
        Compressor compressor = compressorInstances.get(colorMode);
        if (compressor != null)  return compressor;

        try {
            Class<? extends Compressor> compressorClass = compressorClasses.get(colorMode);
            // Unlike getPacker, an unregistered mode is not an error here and gets the
            // pass-through compressor.
            if (compressorClass == null) {
                compressorClass = NoCompressor.class;
            }
            // Reflection needs an accessible no-arg constructor; any failure, including an Error,
            // is rethrown as IllegalArgumentException with the cause kept.
            compressor = (Compressor) compressorClass.newInstance();
            compressorInstances.put(colorMode, compressor);
        } catch (Throwable ex) {
            throw new IllegalArgumentException("Unsupported compress mode: " + colorMode, ex);
        }
        return compressor;
    }

    public synchronized static PixelPacker getPacker (ColorMode colorMode) throws IllegalArgumentException{
        PixelPacker packer = packerInstances.get(colorMode);
        if (packer != null) return packer;

        Class<? extends PixelPacker> packerClass = packerClasses.get(colorMode);
        // An unregistered mode fails before any reflection is tried.
        if (packerClass == null) throw new IllegalArgumentException("Unsupported color mode: " + colorMode);
        try {
            packer = packerClass.newInstance();
            packerInstances.put(colorMode, packer);
        } catch (Throwable ex) {
            throw new IllegalArgumentException("Unsupported color mode: " + colorMode, ex);
        }
        return packer;
    }

    public static byte[] encode(int[] src, int w, int h, boolean hasAlpha, ColorMode colorMode, boolean columnMajor, boolean swapChannel, boolean isBigEndian, boolean enableComp) {
        PixelPacker packer = getPacker(colorMode);
        // Source pixels are always read row-major; columnMajor only changes the order of the
        // packed output.
        byte[] dst = packer.pack(src, w, h, hasAlpha, columnMajor);

        // 交换颜色通道
        if (swapChannel) {
            // Reverses each complete 4-byte group, so bytes a b c d become d c b a; trailing bytes
            // beyond the last full group are left as they are, and this runs whatever the bytes
            // per pixel are.
            for (int i = 3; i < dst.length; i+=4) {
                byte t = dst[i]; dst[i] = dst[i-3]; dst[i-3] = t;
                t = dst[i-1]; dst[i-1] = dst[i-2]; dst[i-2]= t;
            }
        }

        if (enableComp) {
            // The compressor sizes its pixels from the packer's bit depth, so both must come from
            // the same mode.
            return getCompressor(colorMode).compress(dst,packer.getBitDepth());
        }
        return dst;
    }

    /**
     * Returns the ARGB value decode would produce for an already packed code, which is the form
     * pixelColorReplace must take to match any pixel.
     */
    public static int normalizeColor(int color, ColorMode colorMode) {
        PixelPacker packer = getPacker(colorMode);
        return packer.normalizeColor(color);
    }

    public static int[] decode(byte[] src, int w, int h,  ColorMode colorMode, boolean hasPixelColorReplace, int pixelColorReplace, boolean columnMajor, boolean swapChannel){
        PixelPacker packer = getPacker(colorMode);
        Compressor compressor = getCompressor(colorMode);
        int bitDepth = packer.getBitDepth();
        // Bytes per pixel, rounded up: 6 bits gives 1, 16 gives 2, 32 gives 4.
        int pixelLen = (bitDepth + 7) / 8;
        // Compression is detected by size alone: 10x10 RGB565 needs 200 raw bytes, so anything
        // shorter is expanded. This works because RleCompressor.compress returns its output only
        // when it is smaller than the input.
        if (src.length < w * h * pixelLen) {
            // 如果原始数据不是未压缩状态，便先解压
            src = compressor.expand(src, bitDepth);
        }
        // 交换颜色通道
        if (swapChannel) {
            // When no expansion happened, src is the caller's array and the swap rewrites it in
            // place.
            for (int i = 3; i < src.length; i+=4) {
                byte t = src[i]; src[i] = src[i-3]; src[i-3] = t;
                t = src[i-1]; src[i-1] = src[i-2]; src[i-2]= t;
            }
        }
        // Must run after expansion and swap so the packer sees raw bytes in the order pack
        // produced them.
        int[] pixels =  packer.unpack(src, w, h, columnMajor);

        // 将色值等于指定颜色的像素设为透明
        if (hasPixelColorReplace) {
            // The packers' unpack sets alpha to 0xFF, so a replacement color without that alpha
            // never matches; a match keeps its RGB and gets alpha 0.
            for (int j=0; j<pixels.length; j++) {
                int c = pixels[j];
                if (c == pixelColorReplace)
                    pixels[j] = c & 0x00FFFFFF;
            }
        }
        return pixels;
    }


    /**
     * Both methods take the packer's bit depth so they can work in whole pixels of (bitDepth + 7)
     * / 8 bytes.
     */
    public static interface Compressor {
        byte[] expand(byte[] dst, int bitDepth);
        byte[] compress(byte[] src, int bitDepth);
    }
    /**
     * Stores runs of identical pixels as a count byte followed by one copy of the pixel's bytes; a
     * run is never longer than 255.
     */
    public static class RleCompressor implements Compressor {
        @Override
        public byte[] expand(byte[] src, int bitDepth) {
            int pixelLen = (bitDepth + 7) / 8;
            ByteArrayOutputStream bais = new ByteArrayOutputStream(src.length*3 / 2);
            int srcIndex = 0;
            while (srcIndex < src.length) {
                // The count is read unsigned, giving 0 to 255; a count of 0 writes nothing but
                // still skips its pixel bytes.
                int num = src[srcIndex++] & 0x000000FF;
                // A trailing record cut short with a nonzero count makes
                // ByteArrayOutputStream.write throw IndexOutOfBoundsException.
                for (int i=0; i<num; i++) bais.write(src, srcIndex, pixelLen);
                srcIndex += pixelLen;
            }
            return bais.toByteArray();
        }
        @Override
        public byte[] compress(byte[] src, int bitDepth) {
            int pixelLen = (bitDepth + 7) / 8;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(src.length);
            // Pixel count rounded up; src must hold at least one pixel, since the final flush
            // below always reads pixel i-1.
            int pixelCount = (src.length + (pixelLen - 1)) / pixelLen;
            // At the top of each pass, num is the length, 1 to 255, of the run ending at pixel
            // i-1.
            int num = 1;
            int i=1;
            for (; i<pixelCount; i++) {
                // 比较是否紧邻像素重复
                for (int j=0; j<pixelLen; j++) {
                    // Any differing byte ends the run: the run is written with pixel i-1 and num
                    // restarts so the increment below counts pixel i.
                    if (src[i*pixelLen + j] == src[(i-1)*pixelLen + j]) continue;
                    baos.write(num);
                    for(int k=0; k<pixelLen; k++) baos.write(src[(i-1)*pixelLen + k]);
                    num = 0;
                    break;
                }
                // 像素个数溢出，存储数据，num = 0
                if (num == 0xFF) {
                    baos.write(num);
                    for(int j=0; j<pixelLen; j++) baos.write(src[(i-1)*pixelLen + j]);
                    num = 0;
                }
                num++;
            }
            // Here i equals pixelCount, so pixel i-1 is the last pixel and this writes the open
            // run.
            if (num > 0) { // 最后一个像素
                baos.write(num);
                for(int j=0; j<pixelLen; j++) baos.write(src[(i-1)*pixelLen + j]);
            }
            // Two-byte pixels A A B become 2 A 1 B, six bytes against six, so src is returned
            // uncompressed; decode then sees full length and skips expanding.
            if (baos.size() < src.length) {
                return baos.toByteArray();
            } else { // RLE优化后文件大小不小于原数组，不进行优化
                return src;
            }
        }
    }
    /**
     * Returns the same array it is given in both directions, so callers must not expect a copy.
     */
    public static class NoCompressor implements Compressor {
        @Override
        public byte[] expand(byte[] src, int bitDepth) {
            return src;
        }

        @Override
        public byte[] compress(byte[] src, int bitDepth) {
            return src;
        }
    }

    /**
     * pack turns row-major ARGB ints into bytes; unpack turns them back with alpha forced to 0xFF;
     * getBitDepth sets the bytes per pixel the codec and compressors use.
     */
    public static interface PixelPacker {
        byte[] pack(int[] src, int w, int h, boolean hasAlpha, boolean columnMajor);
        int[] unpack(byte[] src, int w, int h, boolean columnMajor);
        int getBitDepth();
        int normalizeColor(int color);
    }
    public static class Rgbx2222Packer implements PixelPacker {
        @Override
        public byte[] pack(int[] src, int w, int h, boolean hasAlpha, boolean columnMajor) {
            byte[] dst = new byte[w * h];
            // Column-major output walks columns outer and rows inner: with w 2 and h 3, source
            // pixel at row 1, column 0 (index 2) goes to output index 1.
            if (columnMajor) {
                for (int y=0; y<w; y++) {
                    for (int x = 0; x < h; x++) {
                        int c = src[x * w + y];
                        // Keeps the top two bits of each channel: red bits 23-22 go to 7-6, green
                        // 15-14 to 5-4, blue 7-6 to 3-2; bits 1-0 stay zero.
                        int R = (c >> 16) & 0x000000C0;
                        int G = (c >> 10) & 0x00000030;
                        int B = c >> 4 & 0xC;
                        dst[y * h + x] = (byte) (R | G | B);
                    }
                }
            } else {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = src[y * w + x];
                        int R = (c >> 16) & 0x000000C0;
                        int G = (c >> 10) & 0x00000030;
                        int B = c >> 4 & 0xC;
                        dst[y * w + x] = (byte) (R | G | B);
                    }
                }
            }

            return dst;
        }

        @Override
        public int[] unpack(byte[] src, int w, int h, boolean columnMajor) {
            int[] dst = new int[w * h];
            if (columnMajor) {
                for (int y = 0; y < w; y++) {
                    for (int x = 0; x < h; x++) {
                        // The byte is sign-extended, but every mask below lies inside the low 8
                        // bits, so the sign bits are dropped.
                        int c = src[y * h + x];
                        int R = c & 0x000000C0;
                        int G = c & 0x00000030;
                        int B = c & 0xC;
                        int r = R << 16;
                        int g = G << 10;
                        int b = B << 4;
                        // Example: packed 0xE4 gives red 0xC0, green 0x80 and blue 0x40, so
                        // 0xFFC08040.
                        dst[x * w + y] = 0xFF000000 | r | g | b;
                    }
                }
            } else {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = src[y * w + x];
                        int R = c & 0x000000C0;
                        int G = c & 0x00000030;
                        int B = c & 0xC;
                        int r = R << 16;
                        int g = G << 10;
                        int b = B << 4;
                        dst[y * w + x] = 0xFF000000 | r | g | b;
                    }
                }
            }
            return dst;
        }

        @Override
        public int normalizeColor(int color) {
            // Treats the low byte of color as a packed code, not as an ARGB color, and decodes it
            // with the same unpack as decode.
            return unpack(new byte[]{(byte) (color & 0x000000FF)}, 1, 1, false)[0];
        }

        @Override
        public int getBitDepth() {
            // Six used bits, rounded up to one byte per pixel by the codec.
            return 6;
        }
    }
    public static class Rgb332Packer implements PixelPacker {
        @Override
        public byte[] pack(int[] src, int w, int h, boolean hasAlpha, boolean columnMajor) {
            byte[] dst = new byte[w * h];
            if (columnMajor) {
                for (int y=0; y<w; y++) {
                    for (int x = 0; x < h; x++) {
                        int c = src[x * w + y];
                        // Red bits 23-21 go to 7-5, green 15-13 to 4-2 and blue 7-6 to 1-0,
                        // filling one byte.
                        int R = (c >> 16) & 0x000000E0;
                        int G = (c >> 11) & 0x0000001C;
                        int B = c >> 6 & 0x3;
                        dst[y * h + x] = (byte) (R | G | B);
                    }
                }
            } else {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = src[y * w + x];
                        int R = (c >> 16) & 0x000000E0;
                        int G = (c >> 11) & 0x0000001C;
                        int B = c >> 6 & 0x3;
                        dst[y * w + x] = (byte) (R | G | B);
                    }
                }
            }

            return dst;
        }

        @Override
        public int[] unpack(byte[] src, int w, int h, boolean columnMajor) {
            int [] dst = new int[w * h];
            if (columnMajor) {
                for (int y=0; y<w; y++) {
                    for (int x=0; x<h; x++) {
                        int c = src[y*h + x];
                        int R = c & 0xE0;
                        // Each channel is moved back to the top of its byte with the lower bits
                        // left zero: packed 0xFF decodes to 0xFFE0E0C0.
                        R = R << 16;
                        int G = c & 0x1C;
                        G = G << 3;
                        G =  G << 8;
                        int B = c & 0x3;
                        B = B << 6; // 只有二位，保持位数一致补位
                        dst[x*w + y] = 0xFF000000 | R | G | B;
                    }
                }
            } else {
                for (int y=0; y<h; y++) {
                    for (int x=0; x<w; x++) {
                        int c = src[y*w + x];
                        int R = c & 0xE0;
                        R = R << 16;
                        int G = c & 0x1C;
                        G = G << 3;
                        G =  G << 8;
                        int B = c & 0x3;
                        B = B << 6; // 只有二位，保持位数一致补位
                        dst[y*w + x] = 0xFF000000 | R | G | B;
                    }
                }
            }
            return dst;
        }

        @Override
        public int normalizeColor(int color) {
            return unpack(new byte[]{(byte) (color & 0x000000FF)}, 1, 1, false)[0];
        }

        @Override
        public int getBitDepth() {
            return 8;
        }
    }
    public static class Rgb565Packer implements PixelPacker {

        @Override
        public byte[] pack(int[] src, int w, int h, boolean hasAlpha, boolean columnMajor) {
            byte[] dst = new byte[w * h * 2];
            if (columnMajor) {
                for (int y = 0; y < w; y++) {
                    for (int x = 0; x < h; x++) {
                        int c = src[x * w + y];
                        // Red bits 23-19 go to 15-11, green 15-10 to 10-5 and blue 7-3 to 4-0,
                        // making a 16-bit value.
                        int R = (c >> 8) & 0xF800;
                        int G = (c >> 5) & 0x07E0;
                        int B = (c >> 3) & 0x001F;
                        int r = R | G | B;
                        // The high byte is written first, so every pixel is stored big-endian.
                        dst[(y * h + x) * 2] = (byte) (r >> 8);
                        dst[(y * h + x) * 2 + 1] = (byte) r;
                    }
                }
            } else {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = src[y * w + x];
                        int R = (c >> 8) & 0xF800;
                        int G = (c >> 5) & 0x07E0;
                        int B = (c >> 3) & 0x001F;
                        int r = R | G | B;
                        dst[(y * w + x) * 2] = (byte) (r >> 8);
                        dst[(y * w + x) * 2 + 1] = (byte) r;
                    }
                }
            }
            return dst;
        }

        @Override
        public int[] unpack(byte[] src, int w, int h, boolean columnMajor) {
            int [] dst = new int[w * h];
            if (columnMajor) {
                for (int y=0; y<w; y++) {
                    for (int x=0; x<h; x++) {
                        int r1 = src[(y*h + x)*2];
                        int r2 = src[(y*h + x)*2 + 1];
                        int R = r1 & 0xF8;
                        R = R << 16;
                        // Green is split across both bytes: three bits from the low end of the
                        // first and three from the top of the second; packed 0xFFFF decodes to
                        // 0xFFF8FCF8.
                        int G = (r1 & 0x07) << 5 | (r2 & 0xE0) >> 3;
                        G = G << 8;
                        int B = (r2 & 0x1F) << 3;
                        dst[x * w + y] =  0xFF000000 | R | G | B;
                    }
                }
            } else {
                for (int y=0; y< h; y++) {
                    for (int x=0; x< w; x++) {
                        int r1 = src[(y*w + x)*2];
                        int r2 = src[(y*w + x)*2 + 1];
                        int R = r1 & 0xF8;
                        R = R << 16;
                        int G = (r1 & 0x07) << 5 | (r2 & 0xE0) >> 3;
                        G = G << 8;
                        int B = (r2 & 0x1F) << 3;
                        dst[y * w + x] =  0xFF000000 | R | G | B;
                    }
                }
            }
            return dst;
        }

        @Override
        public int normalizeColor(int color) {
            // The low 16 bits of color are a packed code, split high byte first to match the
            // stored order.
            return unpack(new byte[]{(byte) ((color >> 8) & 0x000000FF), (byte) (color & 0x000000FF)}, 1, 1, false)[0];
        }

        @Override
        public int getBitDepth() {
            return 16;
        }
    }
    public static class Bgr565Packer implements PixelPacker {

        @Override
        public byte[] pack(int[] src, int w, int h, boolean hasAlpha, boolean columnMajor) {
            byte[] dst = new byte[w * h * 2];
            if (columnMajor) {
                for (int y = 0; y < w; y++) {
                    for (int x = 0; x < h; x++) {
                        int c = src[x * w + y];
                        // Blue bits 7-3 go to 15-11 and red bits 23-19 to 4-0, the reverse of
                        // Rgb565Packer; pure red 0xFFFF0000 packs to bytes 0x00 0x1F.
                        int B = (c << 8) & 0xF800;
                        int G = (c >> 5) & 0x07E0;
                        int R = (c >> 19) & 0x001F;
                        int r = R | G | B;
                        dst[(y * h + x) * 2] = (byte) (r >> 8);
                        dst[(y * h + x) * 2 + 1] = (byte) r;
                    }
                }
            } else {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = src[y * w + x];
                        int B = (c << 8) & 0xF800;
                        int G = (c >> 5) & 0x07E0;
                        int R = (c >> 19) & 0x001F;
                        int r = R | G | B;
                        dst[(y * w + x) * 2] = (byte) (r >> 8);
                        dst[(y * w + x) * 2 + 1] = (byte) r;
                    }
                }
            }
            return dst;
        }

        @Override
        public int[] unpack(byte[] src, int w, int h, boolean columnMajor) {
            int [] dst = new int[w * h];
            if (columnMajor) {
                for (int y=0; y<w; y++) {
                    for (int x=0; x<h; x++) {
                        int r1 = src[(y*h + x)*2];
                        int r2 = src[(y*h + x)*2 + 1];
                        // Blue comes from the high byte and lands in the low byte of the result,
                        // with red taken from the low byte: bytes 0x00 0x1F decode to 0xFFF80000.
                        int B = r1 & 0xF8;
                        int G = (r1 & 0x07) << 5 | (r2 & 0xE0) >> 3;
                        G = G << 8;
                        int R = (r2 & 0x1F) << 3 << 16;
                        dst[x * w + y] =  0xFF000000 | R | G | B;
                    }
                }
            } else {
                for (int y=0; y< h; y++) {
                    for (int x=0; x< w; x++) {
                        int r1 = src[(y*w + x)*2];
                        int r2 = src[(y*w + x)*2 + 1];
                        int B = r1 & 0xF8;
                        int G = (r1 & 0x07) << 5 | (r2 & 0xE0) >> 3;
                        G = G << 8;
                        int R = (r2 & 0x1F) << 3 << 16;
                        dst[y * w + x] =  0xFF000000 | R | G | B;
                    }
                }
            }
            return dst;
        }

        @Override
        public int normalizeColor(int color) {
            return unpack(new byte[]{(byte) ((color >> 8) & 0x000000FF), (byte) (color & 0x000000FF)}, 1, 1, false)[0];
        }

        @Override
        public int getBitDepth() {
            return 16;
        }
    }
    public static class PngPixelPacker implements PixelPacker {
        @Override
        public byte[] pack(int[] src, int w, int h, boolean hasAlpha, boolean columnMajor) {
            // The result is read below as a 4-byte little-endian palette size, then four bytes per
            // entry read as red, green, blue and alpha, then w*h palette indices row by row.
            byte[] data = RequestBuilder2.quantize(src,w,h,hasAlpha);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Eight bits per sample, no alpha channel, not grayscale, indexed: each pixel is one
            // palette index byte.
            ImageInfo png = new ImageInfo(w, h, 8,false, false, true);

            PngWriter pngWriter = new PngWriter(baos, png);

            // 设置 gamma值
            PngChunkGAMA chunk_gamma = new PngChunkGAMA(png);
            chunk_gamma.setGamma(.45455);
            pngWriter.getMetadata().queueChunk(chunk_gamma);

            // 构造调色板
            PngChunkPLTE paletteChunk = new PngChunkPLTE(png);
            // Entry count rebuilt from the first four bytes, lowest byte first.
            int cc = (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24;
            paletteChunk.setNentries(cc);
            for (int i = 0; i < cc; i++) {
                int j = 4 + i * 4;
                paletteChunk.setEntry(i, (data[j] & 0xFF), (data[j+1] & 0xFF), (data[j+2] & 0xFF));
            }
            pngWriter.getMetadata().queueChunk(paletteChunk);

            // 设置调色板透明度
            if (hasAlpha) {
                // Palette alphas go into a tRNS chunk only when hasAlpha is set; otherwise the
                // fourth byte of each entry is ignored.
                PngChunkTRNS transparency = new PngChunkTRNS(png);
                int[] alphas = new int[cc];
                for (int i = 0; i < cc; i++) {
                    int j = 4 + i * 4;
                    alphas[i] = (data[j + 3] & 0xFF);
                }
                transparency.setPalletteAlpha(alphas);
                pngWriter.getMetadata().queueChunk(transparency);
            }

            // 调色板像素
            ImageLineInt imgLine = new ImageLineInt(png);
            // Without filtering, each scanline holds the palette indices exactly as copied.
            pngWriter.setFilterType(FilterType.FILTER_NONE);

            // Pixel indices start right after the header and cc entries of four bytes each.
            int index = 4 + cc * 4;

            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    // The single line buffer is refilled for each row and handed to writeRow
                    // before the next row overwrites it.
                    imgLine.getScanline()[col] = (data[row * w + index + col] & 0xFF);
                }
                pngWriter.writeRow(imgLine, row);
            }
            // end() finishes the stream; the returned bytes are the whole PNG file.
            pngWriter.end();

            return baos.toByteArray();
        }

        @Override
        public int[] unpack(byte[] src, int w, int h, boolean columnMajor) {
            return new int[w*h];
        }

        @Override
        public int getBitDepth() {
            // decode counts 4 bytes per pixel for this mode when deciding whether input is
            // compressed.
            return 32;
        }

        @Override
        public int normalizeColor(int color) {
            return color;
        }
    }

}
