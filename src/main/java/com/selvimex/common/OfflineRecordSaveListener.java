package com.selvimex.common;

import com.selvimex.domain.MizeResponse;

/**
 * Follows the save of a record kept offline, by its offline id.
 */
public interface OfflineRecordSaveListener {
    void saveInProgress(String id);

    void saveCompleted(MizeResponse mizeResponse, String id);
}
