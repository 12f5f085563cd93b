package com.selvimex.brandingapi;

import java.io.InputStream;

/**
 * Gives the branding (colours, icons, texts) of a screen family, read from brand.properties.
 */
public interface MZBrandingManager {

    void init(InputStream brandProperties);

    Object getBrandingProperties(String brandingClassName);
}
