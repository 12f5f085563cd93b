package com.selvimex.service.servicequote.activity;

import com.selvimex.service.serviceorder.activity.ServiceOrder_template_so;

/**
 * The service quote screen: the service order screen on a ServiceQuote entity (it leaves out the
 * requester card for quotes, and the save goes to /servicequote/save).
 */
public class ServiceQuote_template_so_activity extends ServiceOrder_template_so {
}
