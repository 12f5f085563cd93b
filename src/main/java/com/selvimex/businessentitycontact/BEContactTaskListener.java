package com.selvimex.businessentitycontact;

import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.businessentity.BusinessEntityContact;

/**
 * Told the answer of a business-entity contact request, then, when a contact was saved, the
 * contact the server returned.
 */
public interface BEContactTaskListener {
    void onBusinessEntityContactRetrieveTaskCompleted(MizeResponse response);

    void getBEContactAfterRetrieved(BusinessEntityContact businessEntityContact);
}
