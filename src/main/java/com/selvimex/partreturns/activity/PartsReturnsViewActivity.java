package com.selvimex.partreturns.activity;

/**
 * The parts return screen opened from the returns get-started screen (a new return or a recent
 * one).
 */
public class PartsReturnsViewActivity extends PartsReturns_template_so {
}
