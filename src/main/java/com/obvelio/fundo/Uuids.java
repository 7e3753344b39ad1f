/*
 * Holds the Bluetooth UUIDs used to find services and characteristics, as ParcelUuid constants
 * plus two raw java.util.UUID values. Many entries are aliases of others rather than new values:
 * UUID_ALIAS, BIND_BASE_MAC_SERVICE and SECONDARY_SERVICE all refer to UUID_5CB7, and BIND_SERVICE
 * and TERTIARY_SERVICE both refer to UUID_8307, so a check against either name matches the same
 * UUID.
 */
package com.obvelio.fundo;

import android.os.ParcelUuid;

import java.util.UUID;

public class Uuids {
    /**
     * Built from two raw longs instead of a string; the two constants share their low 64 bits and
     * differ only in the high 64.
     */
    public static final java.util.UUID UUID_FIRST = new UUID(26388279070720L, -9223371485494954757L);
    public static final java.util.UUID UUID_SECOND = new UUID(26392574038016L, -9223371485494954757L);

    public static final ParcelUuid DFU_SERVICE = ParcelUuid.fromString("00001530-1212-efde-1523-785feabcd123");
    /**
     * This and the SERVICE_ constants below sit on the Bluetooth base UUID
     * (-0000-1000-8000-00805f9b34fb), so each carries a 16-bit value in the last four digits of
     * its first group.
     */
    public static final ParcelUuid DFU_SECONDARY_SERVICE = ParcelUuid.fromString("0000fe59-0000-1000-8000-00805f9b34fb");

    public static final ParcelUuid TELINK_SERVICE = ParcelUuid.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final ParcelUuid TELINK_WRITE = ParcelUuid.fromString("a6ed0401-d344-460a-8075-b9e8ec90d71b");
    public static final ParcelUuid TELINK_NOTIFY = ParcelUuid.fromString("a6ed0701-d344-460a-8075-b9e8ec90d71b");

    public static final ParcelUuid FILE_SYSTEM_SERVICE = ParcelUuid.fromString("00000000-0000-0000-6473-5f696c666973");

    /**
     * The three control UUIDs differ only in the last hex digit of the first group.
     */
    public static final ParcelUuid CONTROL_UUID_A = ParcelUuid.fromString("C3E6FEA0-E966-1000-8000-BE99C223DF6A");
    public static final ParcelUuid CONTROL_UUID_B = ParcelUuid.fromString("C3E6FEA1-E966-1000-8000-BE99C223DF6A");
    public static final ParcelUuid CONTROL_UUID_C = ParcelUuid.fromString("C3E6FEA2-E966-1000-8000-BE99C223DF6A");

    public static final ParcelUuid SERVICE_FEA0 = ParcelUuid.fromString("0000fea0-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid SERVICE_FEE7 = ParcelUuid.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid SERVICE_2502 = ParcelUuid.fromString("00002502-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid SERVICE_2503 = ParcelUuid.fromString("00002503-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid SERVICE_3802 = ParcelUuid.fromString("00003802-0000-1000-8000-00805f9b34fb");

    /**
     * UUID.fromString ignores hex case, so this upper-case string and the lower-case ones below
     * parse to comparable values.
     */
    public static final ParcelUuid UUID_5CB7 = ParcelUuid.fromString("0783B03E-8535-B5A0-7140-A304D2495CB7");
    public static final ParcelUuid UUID_8307 = ParcelUuid.fromString("b75c49d2-04a3-4071-a0b5-35853eb08307");
    public static final ParcelUuid UUID_5CBA = ParcelUuid.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");
    public static final ParcelUuid UUID_5CB8 = ParcelUuid.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");

    public static final ParcelUuid SERVICE_4859 = ParcelUuid.fromString("00004859-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid SERVICE_72FF = ParcelUuid.fromString("000072ff-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid SERVICE_65FF = ParcelUuid.fromString("000065ff-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid SERVICE_6262 = ParcelUuid.fromString("00006262-0000-1000-8000-00805f9b34fb");

    /**
     * Same object as UUID_5CB7, so identity and equality comparisons both match.
     */
    public static final ParcelUuid UUID_ALIAS = UUID_5CB7;

    /**
     * Advertised by watches that pair before GATT connects: the byte-reversed (advertised) form of
     * UUID_5CB7, and UUID_5CB7 itself when the manufacturer data holds the base address.
     */
    public static final ParcelUuid BIND_SERVICE = UUID_8307;
    public static final ParcelUuid BIND_BASE_MAC_SERVICE = UUID_ALIAS;

    /** A second link service: the watch notifies on RX and is written on TX; a third service. */
    public static final ParcelUuid SECONDARY_SERVICE = UUID_5CB7;
    public static final ParcelUuid SECONDARY_RX = UUID_5CB8;
    public static final ParcelUuid SECONDARY_TX = UUID_5CBA;
    public static final ParcelUuid TERTIARY_SERVICE = UUID_8307;
}
