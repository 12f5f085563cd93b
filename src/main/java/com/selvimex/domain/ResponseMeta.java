package com.selvimex.domain;

import com.selvimex.domain.common.Meta;

/**
 * The meta block of a MizeResponse. Callers read it also as a common Meta.
 */
public class ResponseMeta extends Meta {
}
