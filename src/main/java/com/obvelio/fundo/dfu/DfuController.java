package com.obvelio.fundo.dfu;

/**
 * Steers a running firmware update.
 */
public interface DfuController {
    void abort();

    void pause();

    void resume();
}
