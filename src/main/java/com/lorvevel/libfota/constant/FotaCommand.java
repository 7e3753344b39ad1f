/*
 * Enumerates the commands of a FOTA exchange, from inquiry and transaction start through erase,
 * program, compare, integrity check and commit, with Tws-prefixed counterparts of several steps,
 * plus role switch, start and cancel. None and Unknown bracket the list, and ordinal() follows
 * declaration order.
 */
package com.lorvevel.libfota.constant;

/**
 * Fota Command
 */
public enum FotaCommand {
    None, // no command
    InquiryFota,
    QueryState,
    StartTranscation,
    CheckIntegrity,
    Commit,
    DiffFlashPartitionEraseStorage,
    ProgramDiffFotaStorage,
    GetPartitionEraseStatusStorage,
    ComparePartitionV2Storage,
    WriteState,
    CheckAgentChannel,
    GetAgentClientVersion,
    GetAvaDst,
    TwsGetBatery,
    TwsQueryState,
    TwsStartTranscation,
    TwsGetPartitionEraseStatusStorage,
    TwsComparePartitionV2Storage,
    TwsDiffFlashPartitionEraseStorage,
    TwsProgramDiffFotaStorage,
    RoleSwitch,
    TwsCommit,
    TwsQueryPartition,
    TwsWriteState,
    Start,
    TwsActiveFotaPreparation,
    Cancel,

    GetModelName,
    GetLeLinkStatus,
    SetLeConnectionParam,


    Unknown
}
