package com.selvimex.domain.form;

/**
 * A file as the upload service answers it: the name sent and the name it was stored under.
 */
public class MZUploadFile {
    private String fileName;
    private String generatedFileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getGeneratedFileName() {
        return generatedFileName;
    }

    public void setGeneratedFileName(String generatedFileName) {
        this.generatedFileName = generatedFileName;
    }
}
