/*
 * Models packets whose payload is a comma-separated text and builds the most specific subclass for
 * incoming data. Factory.valueOf decodes bytes with ParseUtils.UTF8_CHARSET. parseWithPrefix
 * strips an optional numbered PEDOMETER_PREFIX and sends WEATHER; text to TextPkt. Otherwise
 * createByKeys walks a nested registry over at most three comma fields and calls the chosen
 * class's (byte[], String, String[]) constructor by reflection. Each instance keeps its text and
 * fields. Subclasses override buildClasses to name the packet classes they accept; getClasses
 * caches that list, and matches and hasClasses consult it. getTimeout grows with the byte count.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

import com.obvelio.fundo.ParseUtils;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.utils.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class MtkPkt extends Pkt {

    /**
     * getClasses stores this shared empty array when buildClasses returns null, so the cache is
     * non-null after the first call and buildClasses is not run again.
     */
    private static final Class<? extends MtkPkt>[] NO_CLASSES = new Class[0];

    /**
     * Text prefix that parseWithPrefix removes together with the integer and the space after it;
     * the trailing space here is part of the match.
     */
    public static final String PEDOMETER_PREFIX = "KCT_PEDOMETER kct_pedometer 0 0 ";

    public static final byte[] PEDOMETER_NAME_BYTES = { 0x4b, 0x43, 0x54, 0x5f, 0x50, 0x45, 0x44, 0x4f, 0x4d, 0x45, 0x54, 0x45, 0x52 };
    public static final byte[] PEDOMETER_LOWER_BYTES = { 0x6b, 0x63, 0x74, 0x5f, 0x70, 0x65, 0x64, 0x6f, 0x6d, 0x65, 0x74, 0x65, 0x72 };
    public static final byte[] PEDOMETER_PREFIX_BYTES = { 0x4b, 0x43, 0x54, 0x5f, 0x50, 0x45, 0x44, 0x4f, 0x4d, 0x45, 0x54, 0x45, 0x52, 0x20,
            0x6b, 0x63, 0x74, 0x5f, 0x70, 0x65, 0x64, 0x6f, 0x6d, 0x65, 0x74, 0x65, 0x72, 0x20, 0x30, 0x20 };
    public static final byte[] PEDOMETER_PREFIX_ZERO_BYTES = { 0x4b, 0x43, 0x54, 0x5f, 0x50, 0x45, 0x44, 0x4f, 0x4d, 0x45, 0x54, 0x45, 0x52, 0x20,
            0x6b, 0x63, 0x74, 0x5f, 0x70, 0x65, 0x64, 0x6f, 0x6d, 0x65, 0x74, 0x65, 0x72, 0x20, 0x30, 0x20, 0x30, 0x20 };

    /**
     * Filled lazily by getClasses; null means not yet computed, while an empty list is stored as
     * NO_CLASSES.
     */
    private Class<? extends MtkPkt>[] cachedClasses;

    /**
     * Set once by the three-argument constructor, which every other constructor reaches through
     * this(...).
     */
    public final String text;
    public final String fields[];
    public byte[] rawBytes;


    /**
     * Decodes the bytes with ParseUtils.UTF8_CHARSET, then goes through the text constructor so
     * that fields are split the same way as for text input.
     */
    protected MtkPkt(byte[]rawBytes){
        this(rawBytes, new String(rawBytes, ParseUtils.UTF8_CHARSET));
    }

    /**
     * True only when pkt is an MtkPkt whose exact runtime class appears in this packet's class
     * list; any other Pkt gives false.
     */
    @Override
    public boolean matches(Pkt pkt) {
        return pkt instanceof MtkPkt && matchesPkt( (MtkPkt)pkt );
    }

    /**
     * Computes the answer once and keeps it in hasClassesCache. getClasses swaps a null list for
     * NO_CLASSES, so an override returning null reads as false here, like an empty list. A later
     * change in buildClasses is not seen.
     */
    @Override
    public synchronized boolean hasClasses() {
        if (this.hasClassesCache == null) {
            Class<? extends MtkPkt>[] mClasses = getClasses();
            this.hasClassesCache = (boolean) (mClasses == null || mClasses.length <= 0 ? false : true);
        }
        return this.hasClassesCache.booleanValue();
    }

    /**
     * 获取超时时间，随数据长度增加
     * @return
     */
    @Nullable
    @Override
    public Long getTimeout() {
        // bytes/0.48 is floating-point division truncated by the cast: 48 bytes give 100 + 10000 =
        // 10100, 480 bytes give 11000, and an empty packet gives 10000.
        int bytes = getBytes().length;
        long timeout = (long) (bytes/0.48)+10000;
        return timeout;
    }

    /**
     * Returns the stored text. SendSummaryPkt overrides this with a shortened summary, while its
     * text field still holds the full string.
     */
    public String getText(){
        return this.text;
    }

    /**
     * Synchronized, as is hasClasses, so buildClasses runs at most once per instance even when
     * threads race. The assignment inside the condition stores the built array before the null
     * test, and a null result is replaced by NO_CLASSES.
     */
    public synchronized Class<? extends MtkPkt>[] getClasses() {
        if (this.cachedClasses == null && (this.cachedClasses = buildClasses()) == null) {
            this.cachedClasses = NO_CLASSES;
        }
        return cachedClasses;
    }

    /**
     * A default of null means no matching classes; subclasses return classes(...) to list the
     * packet types their matches should accept.
     */
    protected Class<? extends MtkPkt>[] buildClasses() { return null; }

    /**
     * Varargs helper that returns the array Java builds from the arguments, giving subclasses a
     * typed Class array without writing a generic array creation.
     */
    protected final Class<? extends MtkPkt>[] classes( Class<? extends MtkPkt> ... classes) {
        return classes;
    }

    /**
     * Encodes the text with ParseUtils.UTF8_CHARSET to obtain the bytes, so both forms are
     * present.
     */
    protected MtkPkt(String text){ this(text.getBytes(ParseUtils.UTF8_CHARSET), text);}

    /**
     * Splits with limit -1 so trailing empty fields survive: "GET,0," gives {GET, 0, ""} rather
     * than {GET, 0}.
     */
    protected MtkPkt(byte[]rawBytes, String text){ this(rawBytes, text, text.split(",", -1)); }

    /**
     * Compares runtime classes with equals, so a subclass of a listed class does not match; an
     * empty list returns false at once.
     */
    protected boolean matchesPkt( MtkPkt other ) {
        Class<? extends MtkPkt>[] list = getClasses();
        if( list == null || list.length == 0 ){ return false; }
        for( Class clazz : list ){
            if (other.getClass().equals( clazz ) ){ return true; }
        }
        return false;
    }

    /**
     * Every constructor ends here. The bytes go to Pkt, and text and fields are stored as given,
     * so the two can disagree if a caller passes unrelated values.
     */
    protected MtkPkt(byte[]rawBytes, String text, String[] fields) {
        super(rawBytes);
        this.text = text;
        this.fields = fields;
    }

    public String getPrefix(){ return ""; }

    public String getKey(){ return ""; }

    @Nullable
    public java.lang.Integer getSubKey() { return null; }

    public boolean isSpecial() { return false; }

    /**
     * Turns raw data into the most specific registered MtkPkt subclass, falling back to a plain
     * MtkPkt when no class fits or construction fails.
     */
    public static class Factory {

        /**
         * Nested lookup tree in which each level maps one comma field to either a Class, which
         * ends the search, or a HashMap for the next field; it is filled only in the static block
         * below.
         */
        private static volatile Map<String, Object> registry = new HashMap<>();

        static {

            {
                // Under GET the second field picks the class directly, so "GET,9,..." yields
                // GetPkt9 after two lookups.
                Map<String, Object> map = new HashMap<>();
                registry.put("GET", map);

                map.put("0", GetStatusPkt.class);
                map.put("1", GetOnePkt.class);
                map.put("2", GetTwoPkt.class);
                map.put("3", SelfChainSPacket.class);
                map.put("4", SelfChainTPacket.class);

                map.put("9", GetPkt9.class);
                map.put("10", GetPkt10.class);
                map.put("11", PairedValuePktGet11.class);
                map.put("12", SelfTypedPktCharlie.class);
                map.put("13", PairedValuePktGet13.class);
                map.put("14", SelfTypedPktGolf.class);
                map.put("15", SelfTypedPktHotel.class);
                map.put("16", SelfTypedPktJuliet.class);
                map.put("17", SelfTypedPktKilo.class);

                map.put("18", BoundedDiffPkt.class);
                map.put("19", LoopPkt.class);
                map.put("20", PairedDiffPkt.class);
                map.put("21", SelfRefPkt.class);
                map.put("30", LinkPkt.class);
                map.put("35", SelfChainRPacket.class);

                map.put("51", SelfChainUPacket.class);
                map.put("52", SelfChainVPacket.class);
                map.put("60", SelfChainWPacket.class);
                map.put("63", SelfChainXPacket.class);
                map.put("64", SelfChainYPacket.class);
                map.put("65", MtkSelfChainedPkt.class);
                map.put("66", GetRecordPkt.class);
                map.put("69", GetSelfRefPkt.class);
                map.put("100", GetSelfPkt.class);
            }

            {
                Map<String, Object> map = new HashMap<>();
                registry.put("GETNEW", map);

                map.put("1", GetNewPktOne.class);
                map.put("3", GetNewPktThree.class);
            }

            {
                Map<String, Object> map = new HashMap<>();
                registry.put("SET", map);

                map.put("0", SelfChainPkt.class);
                map.put("1", SelfChainU3Packet.class);
                map.put("2", SelfTypedPktAlpha.class);
                map.put("6", BasePacketU4.class);
                map.put("10", ChainToConfigPkt.class);
                map.put("11", ChainToVersionPkt.class);
                map.put("12", ChainToBatteryPkt.class);
                map.put("13", ChainToAudioPkt.class);
                map.put("14", ChainToScanPkt.class);
                map.put("15", ChainToBasePkt.class);
                map.put("16", S1ChainPacket.class);
                map.put("17", T1ChainPacket.class);
                map.put("18", U1ChainPacket.class);
                map.put("19", V1ChainPacket.class);
                map.put("20", W1ChainPacket.class);
                map.put("21", X1ChainPacket.class);
                map.put("22", Y1ChainPacket.class);
                map.put("23", MtkTargetChainPkt.class);
                map.put("24", MtkChainedPkt.class);
                map.put("25", LinkedPkt4.class);
                map.put("26", LinkedPkt8.class);
                map.put("30", RelayPktDelta.class);
                map.put("31", RelayPktFoxtrot.class);
                map.put("32", RelayPktHotel.class);
                map.put("35", RelayPktJuliet.class);
                map.put("40", RelayPktLima.class);
                map.put("42", RelayPktOscar.class);


                map.put("43", ChainToReplyPkt.class);
                map.put("44", ChainToStatusPkt.class);
                map.put("45", EchoPkt.class);
                map.put("46", ChainToProbePkt.class);
                map.put("47", ChainToClockPkt.class);
                map.put("48", ChainToSensorPkt.class);
                map.put("52", ChainToDisplayPkt.class);
                map.put("61", Q2ChainPacket.class);
                map.put("62", R2ChainPacket.class);
                map.put("67", S2ChainPacket.class);
                map.put("68", T2ChainPacket.class);
                map.put("70", U2ChainPacket.class);
            }

            {
                Map<String, Object> map = new HashMap<>();
                registry.put("SETNEW", map);

                map.put("1", MtkSetNew1Pkt.class);
                map.put("2", SendSummaryPkt.class);
                map.put("3", SetNewPkt3.class);
                map.put("4", SetNewPktAlpha.class);
                map.put("5", SetNewPktBravo.class);
                map.put("11", SetnewV2ChainPacket.class);
                map.put("15", MtkSetNew15Pkt.class);
            }

            {
                Map<String, Object> map = new HashMap<>();
                registry.put("SEND", map);

                map.put("5", ZeroDelayPktFoxtrot.class);
                map.put("10", ZeroDelayPktAlpha.class);
                map.put("11", ZeroDelayPktBravo.class);
                map.put("12", ZeroDelayPktCharlie.class);
                map.put("13", ZeroDelayPktDelta.class);
                map.put("20", ZeroDelayPktEcho.class);
                map.put("100", MtkDefaultValuePkt.class);
                map.put("101", ZeroLengthPkt3.class);
                map.put("102", ZeroLengthPkt7.class);
            }

            {
                Map<String, Object> map = new HashMap<>();
                registry.put("SENDNEW", map);

                map.put("15", ZeroDelayPktGolf.class);
            }

            {
                Map<String, Object> map = new HashMap<>();
                // RET mixes classes and nested maps: "RET,1" stops at RetPkt after two fields,
                // while "RET,GET,10" needs all three fields to reach FlashPkt.
                registry.put("RET", map);

                map.put("1", RetPkt.class);
                map.put("2", HeaderPkt.class);
                map.put("3", ListPkt.class);

                map.put("9", ResetPkt.class);

                {
                    // Nested maps must be HashMap instances, because createByKeys descends only
                    // when instanceof HashMap holds.
                    Map<String, Object> map2 = new HashMap<>();
                    map.put("GET", map2);

                    map2.put("10", FlashPkt.class);
                    map2.put("11", TimedValuePkt.class);
                    map2.put("12", BasePacketR0.class);
                    map2.put("13", DelayedPacketS0.class);
                    map2.put("14", BasePacketT0.class);
                    map2.put("15", BasePacketU0.class);
                    map2.put("16", BasePacketV0.class);
                    map2.put("18", DelayedPacketW0.class);
                    map2.put("19", BasePacketX0.class);
                    map2.put("20", DelayedPacketY0.class);
                    map2.put("21", MtkBasicPkt.class);

                    map2.put("30", GenericPkt1.class);
                    map2.put("35", GenericPkt5.class);

                    map2.put("51", BasicPktAlpha.class);
                    map2.put("52", BasicPktCharlie.class);
                    map2.put("60", BasicPktEcho.class);

                    map2.put("63", BasicPktGolf.class);
                    map2.put("64", BasicPktIndia.class);
                    map2.put("65", BasicPktKilo.class);
                    map2.put("66", BasicPktNovember.class);

                    map2.put("69", SimplePkt.class);
                    map2.put("100", PowerPkt.class);
                }

                {
                    Map<String, Object> map2 = new HashMap<>();
                    map.put("SET", map2);

                    map2.put("10", ConfigPkt.class);
                    map2.put("11", VersionPkt.class);
                    map2.put("12", BatteryPkt.class);
                    map2.put("13", AudioPkt.class);
                    map2.put("14", ScanPkt.class);
                    map2.put("15", BasePacketR1.class);
                    map2.put("16", BasePacketS1.class);
                    map2.put("17", BasePacketT1.class);
                    map2.put("18", BasePacketU1.class);
                    map2.put("19", BasePacketV1.class);
                    map2.put("20", BasePacketW1.class);
                    map2.put("21", BasePacketX1.class);
                    map2.put("22", MtkSimplePkt.class);
                    map2.put("23", MtkTargetPkt.class);
                    map2.put("24", GenericPkt2.class);
                    map2.put("25", GenericPkt6.class);
                    map2.put("26", BasicPktBravo.class);

                    map2.put("30", BasicPktDelta.class);
                    map2.put("31", BasicPktFoxtrot.class);
                    map2.put("32", BasicPktHotel.class);
                    map2.put("35", BasicPktJuliet.class);

                    map2.put("40", BasicPktLima.class);
                    map2.put("42", BasicPktOscar.class);
                    map2.put("43", ReplyPkt.class);
                    map2.put("44", StatusPkt.class);
                    map2.put("45", TrailerPkt.class);
                    map2.put("46", ProbePkt.class);
                    map2.put("47", ClockPkt.class);
                    map2.put("48", SensorPkt.class);

                    map2.put("52", DisplayPkt.class);
                    map2.put("61", PairingPkt.class);
                    map2.put("62", BasePacketR2.class);
                    map2.put("67", BasePacketS2.class);
                    map2.put("68", BasePacketT2.class);
                    map2.put("70", BasePacketU2.class);
                }

                {
                    Map<String, Object> map2 = new HashMap<>();
                    map.put("SETNEW", map2);

                    map2.put("1", ReturnSetnewPacketX2.class);
                    map2.put("2", MtkSetNewResultPkt.class);
                    map2.put("11", ReturnSetnewPacket.class);
                    map2.put("15", ReturnSetnewPacketW2.class);
                }
            }

            {
                Map<String, Object> map = new HashMap<>();
                // Here the second field is a command word, not a number, so "PS,GET" yields
                // SelfTypedPktIndia.
                registry.put("PS", map);

                map.put("GET", SelfTypedPktIndia.class);
                map.put("SET", ChainStartPkt.class);
                map.put("RET", BasicPktMike.class);
            }

            {
                Map<String, Object> map = new HashMap<>();
                registry.put("GETC", map);

                map.put("20", SelfTypedPktBravo.class);
            }

            {
                Map<String, Object> map = new HashMap<>();
                registry.put("SETC", map);

                map.put("20", BasePacketW4.class);
            }

            // RET,GETC 挂在已有的 RET 表下
            {
                // Casts the RET map built earlier in this block. This step must stay after it, or
                // get would return null and the put below would throw.
                Map<String, Object> map = (Map<String, Object>) registry.get("RET");

                {
                    Map<String, Object> map2 = new HashMap<>();
                    map.put("GETC", map2);

                    map2.put("20", AckPkt.class);
                }
            }
        }

        /**
         * Removes an optional PEDOMETER_PREFIX, integer and space, then chooses TextPkt or the
         * registry. For PEDOMETER_PREFIX followed by "7 GET,0", pos is the space after 7; the 7
         * parses, the text becomes "GET,0", and the bytes are re-encoded from that text.
         */
        private static MtkPkt parseWithPrefix( byte[] rawBytes, String text ){

            byte[] newRawBytes = null;
            String newText = null;

            if( text.startsWith(PEDOMETER_PREFIX) ){
                int pos = text.indexOf(' ', PEDOMETER_PREFIX.length());
                // With no further space, or when the piece before it is not an integer, ac stays
                // null and the text is kept whole with the prefix included.
                if( pos >= 0 ){
                    Integer ac = null;
                    try{ ac = Integer.parseInt( text.substring(PEDOMETER_PREFIX.length(), pos) ); } catch (Throwable ignore) {}
                    if (ac != null) {
                        newText = text.substring(pos + 1);
                        newRawBytes = newText.getBytes(ParseUtils.UTF8_CHARSET);
                    }
                }
            }

            if (newText != null) {
                rawBytes = newRawBytes;
                text = newText;
            }
            // Text starting with WEATHER; is wrapped as a TextPkt before any comma split or
            // registry lookup.
            if (text.startsWith("WEATHER;")) return new TextPkt(rawBytes, text);
            return createByKeys( rawBytes, text, text.split(",", -1) );
        }

        /**
         * Both entry points supply matching text and bytes; this one decodes the bytes with
         * ParseUtils.UTF8_CHARSET before parsing.
         */
        public static MtkPkt valueOf(byte[] rawBytes) {
            return parseWithPrefix(rawBytes,  new String(rawBytes, ParseUtils.UTF8_CHARSET));
        }
        public static MtkPkt valueOf(String text) {
            return parseWithPrefix(text.getBytes(ParseUtils.UTF8_CHARSET), text);
        }

        /**
         * Picks a class by walking the registry with the leading fields, then builds it
         * reflectively. Any dead end yields a plain MtkPkt holding the same bytes, text and
         * fields.
         */
        private static MtkPkt createByKeys(byte[]rawBytes, String text,String[] keys) {

            Class<MtkPkt> clazz = null;

            // 遍历注册表获取class，最多查找前3层，在找到类时停止
            {
                int lv = 0;
                Map<String, Object>data = registry;
                // Stops after three fields or when the keys run out. A path that still ends at a
                // map, such as "RET,GET" alone, leaves clazz null.
                while( lv < 3 && lv < keys.length ) {
                    Object o = data.get(keys[lv]);
                    // An unregistered field, such as a first field of "FOO", ends the search with
                    // no class.
                    if( o == null ) { break; }

                    // For a registered class, o.getClass() is Class, and
                    // Class.isInstance(MtkPkt.class) is true, so any Class entry is taken here. A
                    // nested HashMap fails this test and is descended below.
                    if(o.getClass().isInstance(MtkPkt.class)) {
                        clazz = (Class<MtkPkt>) o;
                        break;
                    }else if (o instanceof HashMap) {
                        data = (Map<String, Object>)o;
                        lv++;
                    }else {
                        break;
                    }
                }
            }

            // 未找到类，直接创建
            if( clazz == null ) { return new MtkPkt(rawBytes, text, keys); }

            // 安全的创建新对象，无需考虑异常
            try {
                // Looks up the (byte[], String, String[]) constructor, which the subclasses
                // declare as protected; setAccessible allows calling it from here. A class without
                // one throws at this point.
                Constructor<MtkPkt> constructor = clazz.getDeclaredConstructor(byte[].class, String.class, String[].class);
                constructor.setAccessible(true);
                return constructor.newInstance(rawBytes, text, keys);
            } catch (Exception e) {
                // Any reflection failure, including an exception thrown inside the constructor, is
                // logged with the class name and falls through to a plain MtkPkt with the same
                // data.
                Log.w("Pkt", String.format("newInstance: %s", clazz.getSimpleName()), e);
            }
            return new MtkPkt(rawBytes, text, keys);
        }
    }
}
