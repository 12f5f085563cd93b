package com.selvimex.partsorder.activity;

/**
 * The parts order screen opened from the parts order get-started screen (a new order or a recent
 * one).
 */
public class PartsOrderViewActivity extends PartsOrder_template_so {
}
