package com.selvimex.knowledgecenter.common;

import java.util.List;

/**
 * Owner support for one product model (POST /productSupport/retrieve {"strModel": model}): the
 * model and the documents that support it.
 */
public class ProductSupport {

    private String model;
    private String description;
    private List<Document> documentList;

    public List<Document> getDocumentList() {
        return documentList;
    }
}
