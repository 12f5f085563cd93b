package com.selvimex.networkmanager;

/**
 * Properties of the network manager; MZNetworkManagerImpl returns none.
 */
public class MZNetworkProperties {
}
