/*
 * Describes what a watch reports about its dial faces: a Status with capability flags and the
 * current dial id, plus three optional blocks for dial id lists, dial compatibility and background
 * compatibility. Each nested class is immutable and carries its own nullable
 * legacyProtocolVersion; DialCompatInfo treats any non-null value there as the legacy protocol.
 * The outer fields are public and not final, so they can be set one at a time after construction.
 * Each nested class has a toString that gives a one-line dump for logs.
 */
package com.obvelio.fundo.bean;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CustomClockDial {
    @Nullable
    public BackgroundCompatInfo backgroundCompatInfo;
    @Nullable
    public DialIdList dialIdList;
    @Nullable
    public DialCompatInfo dialCompatInfo;
    /**
     * The class declares no constructor and gives status no initializer, so status must be
     * assigned before it is read despite its non-null mark.
     */
    @NonNull
    public Status status;


    public static class Status {
        public final boolean supportCustom;
        public final boolean supportSwitchDial;
        public final boolean supportChangeBackground;
        public final int currentDialId;

        /**
         * Null means this status did not come with a legacy protocol version.
         */
        @Nullable
        public final Integer legacyProtocolVersion;

        public Status(boolean supportCustom, boolean supportSwitchDial, boolean supportChangeBackground, int currentDialId, @Nullable Integer legacyProtocolVersion) {
            this.supportCustom = supportCustom;
            this.supportSwitchDial = supportSwitchDial;
            this.supportChangeBackground = supportChangeBackground;
            this.currentDialId = currentDialId;
            this.legacyProtocolVersion = legacyProtocolVersion;
        }

        @Override
        @NonNull
        public String toString() {
            return "supportCustom=" + supportCustom + " supportSwitchDial=" + supportSwitchDial + " supportChangeBackground=" + supportChangeBackground + " currentDialId=" + currentDialId + " legacyProtocolVersion=" + legacyProtocolVersion;
        }
    }

    public static class DialIdList {
        @NonNull
        public final int[] preset;
        @NonNull
        public final int[] custom;
        @Nullable
        public final Integer legacyProtocolVersion;

        public DialIdList(@NonNull int[] preset, @NonNull int[] custom, @Nullable Integer legacyProtocolVersion) {
            this.preset = preset;
            this.custom = custom;
            this.legacyProtocolVersion = legacyProtocolVersion;
        }

        /**
         * Joins each array with commas and no spaces: preset {1,2} with an empty custom array
         * gives "preset=[1,2] custom=[] legacyProtocolVersion=null".
         */
        @Override
        @NonNull
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("preset=[");
            // sep starts empty so the first element gets no leading comma, then becomes a comma
            // for the rest; it is reset before the second array.
            String sep = "";
            for (int x : preset) {
                sb.append(sep).append(x);
                sep = ",";
            }
            sb.append("] custom=[");
            sep = "";
            for (int x : custom) {
                sb.append(sep).append(x);
                sep = ",";
            }
            sb.append("] legacyProtocolVersion=").append(legacyProtocolVersion);
            return sb.toString();
        }
    }

    public static class DialCompatInfo {
        public final int magic;
        public final int supportVersion;
        public final int lcdW;
        public final int lcdH;
        public final int colorMode;
        public final long freeSpace;
        @NonNull
        public final byte[] feature;
        @Nullable
        public final Integer legacyProtocolVersion;
        /**
         * Derived once in the constructor from legacyProtocolVersion and never passed in.
         */
        public final boolean theSpaceInFeatureIsRemainingNotTotal;

        public DialCompatInfo(int magic, int supportVersion, int lcdW, int lcdH, int colorMode, long freeSpace, @NonNull byte[] feature, @Nullable Integer legacyProtocolVersion) {
            this.magic = magic;
            this.supportVersion = supportVersion;
            this.lcdW = lcdW;
            this.lcdH = lcdH;
            this.colorMode = colorMode;
            this.freeSpace = freeSpace;
            this.feature = feature;
            this.legacyProtocolVersion = legacyProtocolVersion;
            // True only when a legacy version is present and equals 0; the null check comes first
            // because unboxing a null Integer would throw NullPointerException. A version of 1 or
            // null both give false.
            this.theSpaceInFeatureIsRemainingNotTotal = legacyProtocolVersion != null && legacyProtocolVersion == 0;
        }

        /**
         * Any non-null version, including 0, counts as legacy, so this can be true while
         * theSpaceInFeatureIsRemainingNotTotal is false.
         */
        public boolean isLegacyProtocol() {
            return legacyProtocolVersion != null;
        }

        @Override
        @NonNull
        public String toString() {
            // featureString is appended last after a space, so an empty feature array leaves a
            // trailing space.
            return "magic=" + magic + " supportVersion=" + supportVersion + " " + lcdW + "x" + lcdH + " colorMode=" + colorMode + " space=" + freeSpace + " legacyProtocolVersion=" + legacyProtocolVersion + " " + featureString();
        }

        @NonNull
        public String featureString() {
            // An empty array returns an empty string without calling the encoder.
            if (feature.length == 0)
                return "";
            // Encodes as a single Base64 line without wrapping; for example the bytes 1, 2, 3 give
            // "AQID".
            return Base64.encodeToString(feature, Base64.NO_WRAP).trim();
        }
    }

    /**
     * Same screen fields as DialCompatInfo, but with maxSize where that class has freeSpace, and
     * no magic or feature bytes.
     */
    public static class BackgroundCompatInfo {
        public final int supportVersion;
        public final int lcdW;
        public final int lcdH;
        public final int colorMode;
        public final long maxSize;

        @Nullable
        public final Integer legacyProtocolVersion;

        public BackgroundCompatInfo(int supportVersion, int lcdW, int lcdH, int colorMode, long maxSize, @Nullable Integer legacyProtocolVersion) {
            this.supportVersion = supportVersion;
            this.lcdW = lcdW;
            this.lcdH = lcdH;
            this.colorMode = colorMode;
            this.maxSize = maxSize;
            this.legacyProtocolVersion = legacyProtocolVersion;
        }

        @Override
        @NonNull
        public String toString() {
            return "supportVersion=" + supportVersion + " " + lcdW + "x" + lcdH + " colorMode=" + colorMode + " maxSize=" + maxSize + " legacyProtocolVersion=" + legacyProtocolVersion;
        }
    }
}
