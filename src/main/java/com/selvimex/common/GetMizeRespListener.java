package com.selvimex.common;

import com.selvimex.domain.MizeResponse;

/**
 * Callbacks of GetMizeRespAsyncTaskPost.
 */
public interface GetMizeRespListener extends TaskListener<MizeResponse> {
}
