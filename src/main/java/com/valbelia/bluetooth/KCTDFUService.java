package com.valbelia.bluetooth;

import com.obvelio.fundo.dfu.DfuBaseService;

/**
 * The firmware update service the SDK starts for a KCT/FunDo watch.
 */
public class KCTDFUService extends DfuBaseService {
}
