package com.valbelia.bluetooth.pkt.mtk;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The comma-separated key a packet class answers to in MtkPkt.Factory's registry, and the protocol
 * versions that have it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface g0 {
    String key();

    int addedInProtocolVersion() default 0;

    String usableProtocolVersion() default "";
}
