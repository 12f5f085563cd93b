package com.selvimex.support.common;

import com.selvimex.serviceplan.meta.common.ServicePlanMetaUtils;

/**
 * Fits the support screen definition to a support request: the same fitting as the service plan
 * screens (each repeatable section becomes one section per entry of its mapModalKey array;
 * getUpdSGArr gives the groups).
 */
public class SupportMetaUtils extends ServicePlanMetaUtils {
}
