package com.selvimex.service.servicequote.activity;

import com.selvimex.service.serviceorder.activity.ServiceOrderGlobalSearchActivity;

/**
 * Search of service quotes from the quote inbox (entityName ServiceQuote in the extras).
 */
public class ServiceQuoteGlobalSearchActivity extends ServiceOrderGlobalSearchActivity {
}
