package com.selvimex.domain.form;

/**
 * The filled-in copy of a form definition held by an inspection.
 */
public class FormInstance {
    private FormDefinition formDefinition;
    private double progress;

    public FormDefinition getFormDefinition() {
        return formDefinition;
    }

    public void setFormDefinition(FormDefinition formDefinition) {
        this.formDefinition = formDefinition;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }
}
