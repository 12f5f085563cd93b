package com.selvimex.brandingapi;

/**
 * Hands out a branding manager.
 */
public class BrandingFactory {

    public static MZBrandingManager getBrandingManager() {
        return new MZBrandingManagerImpl();
    }
}
