package com.selvimex.dywidgets;

/**
 * A part of a meta-driven screen that can say what it renders (element type, component class)
 * and under which base view id.
 */
public interface DyUIComponent {
    String getUIElementType();

    void setUIElementType(String type);

    String getUIComponentType();

    void setUIComponentType(String type);

    int getIdNum();

    void setIdNum(int idNum);
}
