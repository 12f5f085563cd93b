package com.selvimex.androidutils.enhancedschematics;

import org.jsoup.nodes.Element;

/**
 * One text of a schematic that matched the searched name, with its position and elements.
 */
public class SearchedTextContent {

    private float x;
    private float y;
    private String textName;
    private Element parentElement;
    private Element currentElement;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setTextName(String textName) {
        this.textName = textName;
    }

    public void setParentElement(Element parentElement) {
        this.parentElement = parentElement;
    }

    public void setCurrentElement(Element currentElement) {
        this.currentElement = currentElement;
    }
}
