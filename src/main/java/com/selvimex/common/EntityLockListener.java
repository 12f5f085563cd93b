package com.selvimex.common;

import com.selvimex.domain.entitylock.EntityLock;

/**
 * Result of acquiring or releasing an entity lock (PerformEntityLock).
 */
public interface EntityLockListener {
    void onLockSuccess(EntityLock entityLock);

    void onLockFailure(String message);
}
