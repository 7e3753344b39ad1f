package com.obvelio.fundo.bean;

/**
 * A record of the watch's history: steps, sleep, heart rate or sports.
 */
public abstract class HistoryData {
}
