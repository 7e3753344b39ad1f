package com.valbelia.command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Documents an MTK text command builder: its key, what it does and the protocol versions that
 * have it.
 */
@Target(ElementType.METHOD)
public @interface KctMtkComment {
    double addedInProtocolVersion();

    String desc();

    String key();

    String usableProtocolVersion();
}
