/*
 * Groups two immutable reply records: one answers a write request with its category, version,
 * outcome and optional transfer parameters, and the other reports progress as a current and total
 * block count with a success flag. Both print one-line summaries for logs.
 */
package com.obvelio.fundo.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FlashData {
    public static class WriteResponse {
        public final int totalBlock;
        public final int currentBlock;
        public final boolean success;

        public WriteResponse(int totalBlock, int currentBlock, boolean success) {
            this.totalBlock = totalBlock;
            this.currentBlock = currentBlock;
            this.success = success;
        }

        @Override
        @NonNull
        public String toString() {
            // Prints the current block, a slash, the total, then the flag; block 3 of 10 that
            // succeeded gives "3/10 true".
            return currentBlock + "/" + totalBlock + " " + success;
        }
    }

    public static class RequireWriteResponse {
        public final int category;
        public final int version;
        public final boolean success;

        /**
         * The four boxed fields may be null, meaning the reply carried no such value; toString
         * prints them as "null".
         */
        @Nullable
        public final Long offset;
        @Nullable
        public final Integer compressMode;
        @Nullable
        public final Integer compressBlockSize;
        @Nullable
        public final Integer windowSize;


        public RequireWriteResponse(int category, int version, boolean success, @Nullable Long offset, @Nullable Integer compressMode, @Nullable Integer compressBlockSize, @Nullable Integer windowSize) {
            this.category = category;
            this.version = version;
            this.success = success;
            this.offset = offset;
            this.compressMode = compressMode;
            this.compressBlockSize = compressBlockSize;
            this.windowSize = windowSize;
        }

        @Override
        @NonNull
        public String toString() {
            // Prints every field, including nulls, in constructor order.
            return "category=" + category + " version=" + version + " success=" + success + " offset=" + offset + " compressMode=" + compressMode + " compressBlockSize=" + compressBlockSize + " windowSize=" + windowSize;
        }
    }
}
