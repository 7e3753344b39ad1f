package com.lorvevel.libfota.stage.model;

/**
 * Which stages a TWS update still needs after the partitions were compared.
 */
public enum StageSet {
    None,
    All_stages,
    Erase_stages,
    Client_Erase_stages,
    Sinlge_StateUpdate_stages
}
