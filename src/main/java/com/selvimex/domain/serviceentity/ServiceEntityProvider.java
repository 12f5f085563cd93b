package com.selvimex.domain.serviceentity;

/**
 * The business entity that provides a service, with its address.
 */
public class ServiceEntityProvider extends ServiceEntityParty {
}
