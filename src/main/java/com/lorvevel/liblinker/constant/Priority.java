package com.lorvevel.liblinker.constant;

/**
 * Order of queued TX data: High first, Low last.
 */
public enum Priority {
    High,
    Middle,
    Low
}
