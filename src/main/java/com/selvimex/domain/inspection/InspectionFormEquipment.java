/*
 * Describes one inspected piece of equipment by model and serial text, plus extension values in
 * two shapes: a single Extension and an ArrayList of ExtensionList entries. The list field is
 * declared as ArrayList rather than List, so a caller of the setter must pass that concrete type.
 * Every field is null until set.
 */
package com.selvimex.domain.inspection;

import java.util.ArrayList;

/**
 * One inspected equipment: model, serial and extension values.
 */
public class InspectionFormEquipment {
    private String equipmentModel;
    private String equipmentSerial;
    private Extension extension;
    private ArrayList<ExtensionList> extensionList;

    public String getEquipmentModel() {
        return equipmentModel;
    }

    public void setEquipmentModel(String equipmentModel) {
        this.equipmentModel = equipmentModel;
    }

    public String getEquipmentSerial() {
        return equipmentSerial;
    }

    public void setEquipmentSerial(String equipmentSerial) {
        this.equipmentSerial = equipmentSerial;
    }

    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public ArrayList<ExtensionList> getExtensionList() {
        return extensionList;
    }

    public void setExtensionList(ArrayList<ExtensionList> extensionList) {
        this.extensionList = extensionList;
    }
}
