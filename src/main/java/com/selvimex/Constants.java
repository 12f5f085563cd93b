/*
 * Holds the shared string keys, codes and tuning values that the rest of the application refers to
 * by name: bundle and preference keys, server field and entity names, status words, menu codes,
 * request and result codes, file extensions, date patterns, page sizes and feature switches. Every
 * member is implicitly public, static and final, so code reads them as Constants.NAME or, by
 * implementing the interface, unqualified. Each value is a compile-time constant that javac copies
 * into the classes that use it, so after changing one, every using class must be recompiled or it
 * keeps the old value. Several names share one value, and several values differ from a sibling
 * only in case, spacing or punctuation; String.equals compares them exactly as written.
 */
package com.selvimex;

/**
 * No methods are declared, so implementing this interface only adds these names to a class's
 * scope; a field or local variable of the same name declared in that class hides the inherited
 * constant without any warning.
 */
public interface Constants {
	/**
	 * Where a value simply repeats its own name, as here, the string serves only as a lookup key
	 * and must match character for character wherever the same entry is written and read.
	 */
	String LIST_OF_URLS = "LIST_OF_URLS";
	/**
	 * These upper-case words are compared exactly; LABEL_SUCCESS holds the same "SUCCESS" text,
	 * while KC_ADVANCESEARCH_FAILURE and BARCODE_FAILURE hold lower-case "failure", which equals()
	 * does not match against "FAILURE".
	 */
	String SERVICE_RESPONSE_FAILURE = "FAILURE";
	String SERVICE_RESPONSE_SUCCESS = "SUCCESS";
	String REQUEST_TYPE = "REQUEST_TYPE";
	/**
	 * The three values are spelled as the HTTP method tokens, which HTTP treats as case-sensitive,
	 * so "Post" or "get" would not name the same method.
	 */
	String REQUEST_TYPE_POST = "POST";
	String REQUEST_TYPE_GET = "GET";
	String REQUEST_TYPE_DELETE = "DELETE";
	String REQUEST_NAME = "REQUEST_NAME";
	String DB_NAME = "dbName";
	String DOWNLOADS_KEY = "downloads_key";
	/**
	 * Single-letter flags; LABEL_YES holds "YES" and CODE_YES holds "yes", so a value written with
	 * one of these forms is not equal to the others.
	 */
	String YES = "Y";
	String NO = "N";
	/**
	 * SB_HOME is lower-case "house" while HOME further down is "HOUSE"; a case-sensitive
	 * comparison tells the two apart.
	 */
	String SB_HOME = "house";
	String SB_REFRESH = "refresh";
	String IS_BUSINESS_ENTITY = "IS_BUSINESS_ENTITY";
	/**
	 * SERVICE_ENTITY holds the identical "ServiceEntity" string, so either name may be used when
	 * the same entity is meant.
	 */
	String SERVICEENTITY = "ServiceEntity";
	String SERVICE_REQUEST_TYPE = "ServiceRequestType";
	String SERVICE_QUOTE = "ServiceQuote";
	String TECH_SERVICE_ORDER = "TechServiceOrder";
	String RETURN_REQUEST_ENTITYNAME = "ReturnRequest";
	String SB_REGISTRATION_NAME = "REGISTRATION";
	String WITH_OUT_LOGIN_SERVICE_URL = "with_out_login_service_url";
	String WITH_OUT_LOGIN_ENTITY_DEF_URL = "with_out_login_entity_url";
	/**
	 * BUNDLE_KEY_SERVICE_URL below holds the same "service_url" text, so both names address one
	 * entry; a map or Bundle keeps only the last value written under that key.
	 */
	String BUNDLE_SERVICE_URL = "service_url";
	String RETRIEVE_XREF = "RETRIEVE_XREF";
	String BUNDLE_KEY_SERVICE_URL = "service_url";
	String KNOWLEDGEOBJECT_SEARCH = "KNOWLEDGEOBJECT_SEARCH";
	/**
	 * The address ends with a slash, while the relative path constants further down begin with
	 * one, so joining the two directly produces a doubled slash between them.
	 */
	String MIZE_URL = "http://vendor.example/";

	/**
	 * Request codes in this block are compared only by value, so a reply is matched by equality
	 * against the named constant; moving one to a new number is harmless as long as no other code
	 * handled by the same receiver already uses it.
	 */
	int SCANNER_REQUEST_CODE = 1006;
	int SERIAL_SCANNER_REQUEST_CODE = 1077;
	int PARENT_SERIAL_SCANNER_REQUEST_CODE = 1066;
	int ORIGINAL_SERIAL_SCANNER_REQUEST_CODE = 1966;
	int SCANNER_REQUEST_CODE_SEARCH_HISTORY = 1011;
	int ACTIVITY_REQ_CODE_PRODUCT_SERIAL_1 = 1001;
	int ACTIVITY_REQ_CODE_PRODUCT_CATEGORY = 1002;
	int ACTIVITY_REQ_CODE_PRODUCT_SERIAL_2 = 1004;
	int ACTIVITY_REQ_CODE_MODEL = 1003;
	int ACTIVITY_REQ_CODE_PURCHASE_LOCATION = 1005;
	int ACTIVITY_REQ_CODE_CUSTOMER = 1007;
	int ACTIVITY_REQ_CODE_CUSTOMER_REF = 1008;
	int ACTIVITY_REQ_CODE_POLICY_NUMBER = 1009;
	int ACTIVITY_REQ_CODE_COVERAGE_NUMBER = 1010;
	int ACTIVITY_REQ_CODE_CAUSAL_PARTS = 1015;
	int ACTIVITY_REQ_CODE_PART_SERIALS = 1016;
	int ACTIVITY_REQ_CODE_CART = 1017;
	int ACTIVITY_REQ_CODE_PART_NO = 1018;
	int ACTIVITY_REQ_CODE_PARENT_MODEL = 1019;
	int ACTIVITY_REQ_CODE_PARENT_SERIAL = 1020;
	int ACTIVITY_REQ_PURLOCNAME_CODE = 1021;
	int ACTIVITY_REQ_COMPONENT_CODE = 1021;
	int ACTIVITY_REQ_CODE_EMAIL = 1013;
	int ACTIVITY_REQ_CODE_LOCATION_NO = 1014;
	int ACTIVITY_REG_SW_CODE = 1022;
	/**
	 * MULTI_SCANNER_REQUEST_CODE and SERIAL_SCANNER_REQUEST_CODE sit outside the 1001 to 1022 run
	 * used by most ACTIVITY_REQ_CODE entries, which keeps the scanner codes apart from that
	 * sequence.
	 */
	int MULTI_SCANNER_REQUEST_CODE = 1777;
	int REG_ACTIVITY_TO_HOME = 1212;
	
	/**
	 * From here the codes spread over much wider ranges, up to 31116, so no contiguous numbering
	 * can be assumed when adding a new one.
	 */
	int ACTIVITY_REQUESTER_ALTERNATE_CONTACT = 2017;
	int ACTIVITY_CUSTOMER_BUSINESS_ENTITY_ADDRESS = 1028;
	int ACTIVITY_BOM_WEB_SERVICE = 1029;
	int ACTIVITY_REMEDY_SERVICE_BULLETIN = 1030;
	int ACTIVITY_REQUESTEREXTN02CODE = 1031;
	int ACTIVITY_REQUESTERCONTACT = 1026;
	int ACTIVITY_COMPONENT_CUSTOMER_CODE = 3100;
	int ACTIVITY_COMPONENT_ADDRESS_CODE  = 3101;
	int ACTIVITY_ACCESSORIESLOOKUP = 1027;
	int ACTIVITY_SERVICERCONTACT = 31011;
	int ACTIVITY_SHIPPING_ADRESS = 31012;
	int ACTIVITY_BUSINESS_ENTITY_CONTACT = 31013;
	int ACTIVITY_RESET_VALUES = 31014;
	int ACTIVITY_PORVIDER_CODE = 31015;
	int ACTIVITY_INSPECTED_BY = 31016;
	int ACTIVITY_IMPORT_CHECKOUT_CART = 31017;
	int ACTIVITY_MOVE_TO_PARTS_CATALOG = 3637;
	int ACTIVITY_COPY_MODE = 3638;
	int ACTIVITY_PART_SERIAL_PART_CODE = 3639;
	int ACTIVITY_PART_SERIAL_SUPPLIER_CODE = 3640;
	int ACTIVITY_PART_COMPONENTCODE = 3641;
	int ACTIVITY_INSPECT_BUTTON = 3000;
	int ACTIVITY_SUMMERY_BUTTON = 3330;
	int ACTIVITY_BUSINESS_ENTITY_ALTERNATE_CONTACT = 31113;
	int ACTIVITY_ADDITIONAL_REP = 31115;
	int ACTIVITY_CARE_REP = 31114;
	int ACTIVITY_TECHNICAL_ASSISTANT = 31116;
	
	/**
	 * The string key and the int request code beside it are separate constants; one is compared
	 * with equals(), the other with ==, and they are never interchangeable.
	 */
	String ACTIVITY_CUSTOMER_360_VIEW="ACTIVITY_CUSTOMER_360_VIEW";
	int ACTIVITY_REQ_CODE_CUSTOMER360 = 9999;
	
	String ACTIVITY_FORMS_NEW = "ACTIVITY_FORMS_NEW";
	
	int ACTIVITY_INBOX_REFINE_SEARCH = 2449;

	
	/**
	 * ACTIVITY holds "Activity" with a capital A, while the ACTIVITY_TYPE_* words near the end are
	 * all lower case.
	 */
	String ACTIVITY = "Activity";
	/**
	 * The value starts with a space, so equals() against "Product Purchase Location" is false;
	 * trim() on either side is needed for those to match.
	 */
	String PRODUCT_PURCHASE_LOCATION = " Product Purchase Location";

	/**
	 * MODEL is capitalised "Model" while PRODUCT_MODEL below is lower-case "model"; likewise
	 * CATEGORY is "ProductCategory" and PRODUCT_CATEGORY is "category", so the pairs are not
	 * interchangeable.
	 */
	String MODEL = "Model";
	String PRODUCT_MODEL = "model";
	String CATEGORY = "ProductCategory";
	String PRODUCT_CATEGORY = "category";
	String SUPPORT_REQUEST = "SupportRequest";
	/**
	 * The value is a dotted path of two segments, "brand" then "name", unlike the flat camel-case
	 * keys around it.
	 */
	String BRAND_NAME = "brand.name";
	String BRAND_CODE = "brandCode";
	String BRAND = "Brand";
	String BASE_URL = "BASE_URL";
	String ACCESS_URL = "ACCESS_URL";
	String AUTH_USER_PSWRD = "AUTH_USER_PSWRD";
	String IS_MOBILE_ENABLED = "isMobileEnabled";
	String ENTITY_ID = "entityId";
	String SERVICE_REQUESTTYPE = "service_RequestType";
	String IS_USER_SESION_INFO_REQRD = "IS_USER_SESION_INFO_REQRD";

	/**
	 * These ACTIVITY_* strings repeat their names and act as keys or identifiers; the misspelled
	 * ACTIVITY_REGISTARTION_META keeps the same misspelling in its value, so both sides of any
	 * comparison must use it.
	 */
	String ACTIVITY_PRODUCT_INFORMATION_VIEW = "ACTIVITY_PRODUCT_INFORMATION_VIEW";
	String ACTIVITY_REGISTRATION_VIEW = "ACTIVITY_REGISTRATION_VIEW";
	String ACTIVITY_REGISTRATION_NEW = "ACTIVITY_REGISTRATION_NEW";
	String ACTIVITY_REGISTRATION_EDIT = "ACTIVITY_REGISTRATION_EDIT";
	String ACTIVITY_REGISTARTION_META = "ACTIVITY_REGISTARTION_META";
	String ACTIVITY_PURCHASE_ORDER_VIEW = "ACTIVITY_PURCHASE_ORDER_VIEW";
	String ACTIVITY_PURCHASE_ORDER_EDIT = "ACTIVITY_PURCHASE_ORDER_EDIT";
	String ACTIVITY_SUPPORT_VIEW = "ACTIVITY_SUPPORT_VIEW";
	String ACTIVITY_SUPPORT_NEW = "ACTIVITY_SUPPORT_NEW";
	String ACTIVITY_SUPPORT_EDIT = "ACTIVITY_SUPPORT_EDIT";
	String ACTIVITY_SUPPORT_META = "ACTIVITY_SUPPORT_META";
	
	
	
	String ACTIVITY_PURCHASE_ORDER_VIEW_SO_TEMPLATE = "ACTIVITY_PURCHASE_ORDER_VIEW_SO_TEMPLATE";
	String ACTIVITY_RETURNS_VIEW_SO_TEMPLATE = "ACTIVITY_RETURNS_VIEW_SO_TEMPLATE";
	String ACTIVITY_RETURNS_EDIT = "ACTIVITY_RETURNS_EDIT";
	String ACTIVITY_INSP_NEW = "ACTIVITY_INSP_NEW";
	String ACTIVITY_INSP_VIEW ="ACTIVITY_INSP_VIEW";
	String ACTIVITY_INSP_FORM_ACTIVITY = "ACTIVITY_INSP_FORM_ACTIVITY";
	
	String ACTIVITY_SERVICE_QUOTE_NEW = "ACTIVITY_SERVICE_QUOTE_NEW";
	String ACTIVITY_SERVICE_QUOTE_VIEW = "ACTIVITY_SERVICE_QUOTE_VIEW";
	String ACTIVITY_SERVICE_ORDER_NEW = "ACTIVITY_SERVICE_ORDER_NEW";
	String ACTIVITY_SERVICE_ORDER_VIEW = "ACTIVITY_SERVICE_ORDER_VIEW";
	
	String ACTIVITY_WARRANTY_CLAIM_NEW="ACTIVITY_WARRANTY_CLAIM_NEW";
	String ACTIVITY_WARRANTY_CLAIM_VIEW="ACTIVITY_WARRANTY_CLAIM_VIEW";
	
	String ACTIVITY_SERVICE_PLAN_TEMPLATE  ="ACTIVITY_SERVICE_PLAN_TEMPLATE";
	String ACTIVITY_PRODUCT_DETAILS = "ACTIVITY_PRODUCT_DETAILS";
	
	String IMPORT_ON_CLICK_URL = "import_on_click_url";
	String LOGOUT = "logout";
	
	/**
	 * CREATE_TIME_REPORT_REQ_CODE is a five-digit int like EXPANDABLE_LOOKUP_LISTENER_CODE further
	 * down, which differs from it only in the last digit.
	 */
	int CREATE_TIME_REPORT_REQ_CODE = 12368;
	
	String SHARED_PREF_USER_NAME = "USER_NAME";

	String ISPRODUCTFILTERDATASAVED = "ISPRODUCTFILTERDATASAVED";
	String ISMYPRODUCT = "isMyProducts";
	String ISKNOWLEDGECENTERHINTSHOWN = "ISKNOWLEDGECENTERHINTSHOWN";
	String ISPARTS = "ISPARTS";
	String PRODUCT_SERIAL = "Serial";
	String IS_COMPLETE_META = "IS_COMPLETE_META";
	String META_DATA_BASE_URL = "META_DATA_BASE_URL";
	String META_DATA_BASE_URL_ELASTIC = "META_DATA_BASE_URL_ELASTIC";
	String META_TYPE = "META_TYPE";
	
	/**
	 * Zero-based column positions: the part code is the first cell of a row and the quantity the
	 * second, so a row with only one cell has no quantity.
	 */
	int COLUMN_PART_CODE = 0;
	int COLUMN_PART_QUANTITY = 1;
	
	String COMMENTS_LIST_OBJ = "COMMENTS_LIST_OBJ";
	
	String ACTION_BAR_NAME = "ACTION_BAR_NAME";
	
	/**
	 * Values do not follow one prefix rule: SB_PURCHASE_ORDER holds "PURCHASE_ORDER" without the
	 * SB_ prefix, while SB_RETURNS and SB_INSPECTION keep it, so the value cannot be derived from
	 * the name.
	 */
	String SB_PURCHASE_ORDER = "PURCHASE_ORDER";
	String SB_RETURNS = "SB_RETURNS";
	String SB_INSPECTION = "SB_INSPECTION";
	String SB_PARTS_SUPPORT = "SB_PARTS_SUPPORT";
	String SB_SUPPORT = "SB_SUPPORT";
	
	/**
	 * The three service values drop the SB_ prefix, and SB_USER_PROFILE does too; SB_WARRANTY,
	 * SB_REGISTRATION and SB_PLAN_REGISTRATION keep it.
	 */
	String SB_SERVICE_PLAN ="SERVICE_PLAN";
	String SB_SERVICE_ORDER ="SERVICE_ORDER";
	String SB_SERVICE_QUOTE ="SERVICE_QUOTE";
	
	String SB_WARRANTY ="SB_WARRANTY";
	String SB_REGISTRATION ="SB_REGISTRATION";
	String SB_PLAN_REGISTRATION ="SB_PLAN_REGISTRATION";
	
	String SB_USER_PROFILE = "USER_PROFILE";
	
	/**
	 * "serialNumber" is also the value of BUNDLE_SERIAL_NUMBER and FIELD_PART_SRL_PART_SRLNUM,
	 * while BUNDLE_KEY_SERIAL_NUMBER is the separate upper-case "SERIAL_NUMBER".
	 */
	String FIELD_SERIAL_NUMBER = "serialNumber";
	String RECORD_ID = "RECORD_ID";
	String SEARCH_REQUEST = "search_request";
	String ENTITY_TYPE = "entityType";
	String SERVICE_ORDER_WQ_ENTITY_NAME = "TechServiceOrderWQ";
	String SERVICE_QUOTE_WQ_ENTITY_NAME = "WQServiceQuote";
	String SERVICE_PLAN_WQ_ENTITY_NAME = "WQServicePlan";
	/**
	 * A display sentence rather than a key; changing its wording changes what equals() comparisons
	 * against it match.
	 */
	String SERVICE_TYPE_SPINNER_HINT = "Select ServiceRequest";
	
	String PLAN_REGISTRATION_WQ_ENTITY_NAME = "WQPlanRegistration";
	String PLAN_REGISTRATION = "PlanRegistration";
	String PRODUCT_REGISTRATION_TYPES_CATALOG = "ProductRegistrationType";
	String PRODUCT_INDUSTRY_TYPES_CATALOG = "ProductIndustry";
	String REGISTRATION_INDUSTRY_TYPES_CATALOG = "RegistrationIndustryType";
	String REGISTRATION_USED_AS_CATALOG = "ProductUsedAs";
	/**
	 * These three values equal SUPPORT_REC_STATUS, SUPPORT_RELATED_ID and
	 * SUPPORT_RELATED_ID_STATUS near the end, so registration and support read and write the same
	 * keys.
	 */
	String REGISTRATION_REC_STATUS = "recordStatus";
	String REGISTRATION_RELATED_ID = "relatedId";
	String REGISTRATION_RELATED_CUR_STATUS = "currentStatus";
	String REGISTRATION_RELATED_ID_STATUS = "relatedIdStatus";
	String REGISTRATION_CATALOGS = "REGISTRATION_CATALOGS";
	String CATALOG_DEFN = "CATALOG_DEFN";
	String GEN_SEARCH_DEFN = "GEN_SEARCH_DEFN";
	String LABEL_RESULT_LIST = "resultList";
	String LABEL_RESULT_DEFN = "resultDefn";
	/**
	 * LAUNCH_DATE is the key; its pattern LAUNCH_DATE_FORMAT further down is "yyyy/MM/dd",
	 * four-digit year, two-digit month and two-digit day joined by slashes.
	 */
	String LAUNCH_DATE = "LAUNCH_DATE";
	String VIDEO_STREAM_NAME = "VIDEO_STREAM_NAME";
	String VIDEO_STREAM_TYPE = "VIDEO_STREAM_TYPE";
	/**
	 * The two signature request codes are consecutive, 2018 then 2019, and pair with
	 * TYPE_CUSTMR_SIGNATURE and TYPE_DLR_SIGNATURE just below.
	 */
	int SIGNATURE_CODE = 2018;
	int SIGNATURE_DLR_CODE = 2019;
	String TYPE_DLR_SIGNATURE = "DealerSignature";
	String TYPE_CUSTMR_SIGNATURE = "CustomerSignature";
	
	
	String SP_ENTITY_NAME_PRODUCT_SERIAL = "ProductSerial";
		
	String OVERVIEW_NEW = "OVERVIEW_NEW";
	/**
	 * In SimpleDateFormat patterns upper-case MM is the month and lower-case mm the minutes, so
	 * swapping the case here would silently put minutes where the month should be.
	 */
	String LAUNCH_DATE_FORMAT = "yyyy/MM/dd";
	/**
	 * Display text with a space, not a status code, and it differs from STATUS_NEW, which is just
	 * "New".
	 */
	String REG_NEW_STATUS = "New Status";
	String LABEL_PRODUCT_REGISTRATION_WQ = "WQProductRegistration";
	String SB_REGISTRATION_WQ_ENTITY_NAME = "ProductRegistrationWQ";
	String SB_REGISTRATION_USER_WQ_ENTITY_NAME = "ProductRegistrationUserWQ";
	String SB_REGISTRATION_TRIMBL_USER_WQ_ENTITY_NAME = "ProductRegistrationUser";
	String SB_SERVICE_WQ_ENTITY_NAME = "ServiceOrderWQ";
	
	String PRODUCT_REQUESTER_CONTACT = "master_Requester_ContactPhone";
	String PRODUCT_REQUESTER_CONTACT_EXT = "master_Requester_ContactPhoneExt";
	String PRODUCT_CUSTOMER_PHONE1 = "master_Requester_Phone1";
	String PRODUCT_CUSTOMER_PHONE1_EXT = "master_Requester_Phone1Ext";
	String PRODUCT_CUSTOMER_PHONES_PHONEVALUE = "product_Customer_phones_PhoneValue";
	
	String SERVICE_PRODUCT_CUSTOMER_ADDRESS1 = "master_Requester_Address1";
	String SERVICE_PRODUCT_CUSTOMER_ADDRESS2 = "master_Requester_Address2";
	String SERVICE_PRODUCT_CUSTOMER_ADDRESS3 = "master_Requester_Address3";
	String SERVICE_PRODUCT_CUSTOMER_CITY = "master_Requester_City";
	String SERVICE_PRODUCT_CUSTOMER_STATE = "master_Requester_State";
	String SERVICE_PRODUCT_CUSTOMER_ZIP = "master_Requester_Zip";
	String SERVICE_PRODUCT_CUSTOMER_COUNTRYNAME = "master_Requester_CountryName";
	
	String SERVICE_PRODUCT_CUSTOMERNAME = "master_Requester_Name";
	
	/**
	 * Tab positions start at 1, not 0; the support tabs below reuse 1 and 3 with no 2.
	 */
	int REGISTRATION_TAB_INBOX_INDEX = 1;
	int REGISTRATION_TAB_NEW_INDEX = 2;
	int REGISTRATION_TAB_SEARCH_INDEX = 3;
	String REGISTRATION_TAB_KEY = "tabIndex";
	String REGISTRATION_TAB_PRODUCT_NUMBER = "productNumber";

	/**
	 * Same "tabIndex" key as REGISTRATION_TAB_KEY, so a value stored under one name is read back
	 * under the other.
	 */
	String SUPPORT_TAB_KEY = "tabIndex";
	String SUPPORT_TAB_PRODUCT_NUMBER = "supportNumber";
	int SUPPORT_TAB_INBOX_INDEX = 1;
	int SUPPORT_TAB_SEARCH_INDEX = 3;
	
	String PART_KEY = "PRTKEY";
	String PART_PRICE_KEY = "PRTPRICE";
	/**
	 * Despite its name the value is the part number key, identical to LABEL_MASTER_PART_NUMBER and
	 * PART_MASTER_PART_NAME's sibling LABEL_MASTER_PART_NAME is a different key,
	 * "master_PartName".
	 */
	String PART_MASTER_PART_NAME = "master_PartNumber";
	String PART_KITITEMS_KEY = "PRTKITITEMS";
	String CODE = "code";
	
	String SEARCH_KEYWORD = "SEARCH_KEYWORD";
	/**
	 * Holds "Mobile", the same text as TARGET_MOBILE further down.
	 */
	String EXTENSION_15_VALUE = "Mobile";
	int ACTIVITY_REQ_CODE_SECTOR = 7651;
	String REFINE_SEARCH_CRITERIA_CODE = "SEARCH002";

	/**
	 * Each master_ key is followed by its rel_ counterpart for the same item: business-entity
	 * reference, parent code and parent type code, in that order.
	 */
	String LABEL_REG_CUSTOMER_MASTER_BEREF = "master_BusinessEntityReference";
	String LABEL_REG_CUSTOMER_BEREF = "rel_BeReference";
	String LABEL_REG_CUSTOMER_MSTR_PRNT_BE_CODE = "master_ParentBECode";
	String LABEL_REG_CUSTOMER_BE_CODE = "rel_BeCode";
	String LABEL_REG_CUSTOMER_MSTR_PRNT_BE_TYPECODE = "master_ParentBETypeCode";
	String LABEL_REG_CUSTOMER_BE_TYPECODE = "rel_BeTypeCode";
	
	String REPORT_TIME = "ReportTime";
	String REG_PROD_REGISTRATION_OBJ = "ProductRegistration";
	String REPORT_TIME_SEARCH = "REPORT_TIME_SEARCH";
	
	int EXPANDABLE_LOOKUP_LISTENER_CODE = 12365;
	String EXPANDABLE_LOOKUP_LISTENER = "expandable_lookup_listener";
	String SB_COMMERCE_WQ_ENTITY_NAME = "";
	String SB_OFFERS_WQ_ENTITY_NAME = "";
	String SB_LOYALITY_WQ_ENTITY_NAME = "";
	String SB_PLANS_WQ_ENTITY_NAME = "";
	String SB_PARTS_WQ_ENTITY_NAME = "";
	String SB_PARTS_SUPPORT_WQ_ENTITY_NAME = "WQPartsSupport";
	String SB_COMMUNITY_WQ_ENTITY_NAME = "";
	String SB_KNOWLEDGE_WQ_ENTITY_NAME = "";
	
	String SB_WARRANTY_WQ_ENTITY_NAME = "";
	String SB_SUPPORT_WQ_ENTITY_NAME = "WQProductSupport";
	String SB_FEEDBACK_WQ_ENTITY_NAME = "";
	String SB_DISCOVERY_WQ_ENTITY_NAME = "";
	String SB_SOCIALIZE_WQ_ENTITY_NAME = "";
	String SB_INSPECTION_WQ_ENTITY_NAME = "InspectionFormWQ";
	String SB_INSPECTION_FORM_DEF_ASSET_ENTITY_NAME = "FormDefinitionAssets";
	String SB_FORMS_WQ_ENTITY_NAME = "PDIWQ";
	String SB_LOCATOR_WQ_ENTITY_NAME = "";
	String SB_IMG_FONT = "sb_img_font";

	String SB_RATINGS_WQ_ENTITY_NAME = "";
	String SB_SUBSCRIPTION_WQ_ENTITY_NAME = "";

	String META_JSON = "META_JSON";
	String IS_QUICK_SEARCH = "IS_QUICK_SEARCH";

	String RECENTS_PARTSCATALOG_ENTITY_TYPE = "PARTSCATALOG";

	int REASON_CODE = 21888;
	int CANCELLED_REASON_CODE = 2020;
	int RETURN_REQUEST_REASON_CODE = 21889;
	int IMPORT_JOB_CODE = 20188;
	int CANCEL_CODE = 22188;
	String REASON_TYPE_COMMENTS = "Comments";

	String LABEL_NONE = "NONE";
	
	String SERVICE_ENTITY ="ServiceEntity";
	String SERVICE_PLAN = "ServicePlan";
	String SERVICE_ORDER = "ServiceOrder";
	String ORDER_RETURNS = "OrderReturn";
	
	int SO_DISPATCH_INTENT_REQUEST_CODE = 11133;
	/**
	 * A constant true; because javac treats a constant boolean as known at compile time, any
	 * branch guarded by it is fixed when the using class is built, not read at run time.
	 */
	boolean IS_EMAIL_VALID_CHECK = true;
	
	String ENTITY_NAME_CUSTOMER_BUSINESS_ENTITY_INFO = "CustomerBusinessEntity_Info";
	String REG_ENITITY_NAME_PRODUCT_CATALOG = "ProductCatalog";
	String REG_ENITITY_NAME_PRODUCT_REGISTRATION ="ProductRegistration";
	String REG_ENITITY_NAME_BUSINESS_ENTITY = "BusinessEntityLookup";
	String REG_ENTITY_NAME_PRODUCT_SERIAL_LOOKUP = "ProductSerialLookup";
	/**
	 * The two keys are dotted paths under "productSerial";
	 * REG_SW_PRODUCT_SERIAL_PRODUCT_TYPE_VALUE and LABEL_MASTER_PRODUCT_TYPE_VALUE both hold
	 * "Software".
	 */
	String REG_SW_PRODUCT_SERIAL = "productSerial.serialNumber";
	String REG_SW_PRODUCT_SERIAL_PRODUCT_TYPE = "productSerial.productType";
	String REG_SW_PRODUCT_SERIAL_PRODUCT_TYPE_VALUE = "Software";
	/**
	 * The field key is "master_Lock_LockedByUser", while MASTER_LOCK_LOCKEDBYUSER_LABEL near the
	 * end is the short "lockedBy"; they are different keys.
	 */
	String MASTER_LOCK_LOCKEDBYUSER= "master_Lock_LockedByUser"; 
	
	String ENTITY_NAME_CUSTOMER_PRODUCTS = "CustomerProducts";
	String ENTITY_NAME_KNOWLWDGE_SERVICE_BULLETIN = "KnowledgeSB";
	String ENTITY_NAME_EMAIL_CONTACTS = "BusinessEntityContacts";
	
	
	String ENTITY_BRAND_PANEL = "BrandPanel";
	String ENTITY_MODEL_PANEL = "ModelPanel";
	String ENTITY_CATEGORY_PANEL = "CategoryPanel";
	String REG_ENTITY_NAME_PRODUCT_SERIAL = "ProductSerial";
	String REG_ENTITY_NAME_PRODUCT_SERIAL_CUSTOMER = "CustomerProductSerialLookup";
	String REG_ENITITY_NAME_ATTACHMENT_ENTITY = "Registration";
	String REG_ENITITY_NAME_PRODUCT_CATALOG_LOOKUP =  "ProductCatalogLookup";
	String REG_ENITITY_NAME_PRODUCT_CATEGORY = "ProductCategory";
	String REG_ENTITY_NAME_EMAIL = "BusinessEntityContact";
	String REG_ENTITY_NAME_CUSTOMER_BUSINESS_ENTITY = "CustomerBusinessEntity";
	String REG_ENTITY_NAME_RELATIONAL_BUSINESS_ENTITY = "RelationalBusinessEntity";
	String REG_ENTITY_NAME_DISTRIBUTION_PARTNER_LOOKUP = "DistributionPartnerLookup";
	String ENTITY_NAME_KNOWLEDGE_ALL_LANGUAGES = "KnowledgeAllLanguages";
	String ENTITY_NAME_KNOWLEDGE_PRODUCT_SERIAL = "KnowledgeProductSerialLookup";

	
	
	
	String LABEL_ENTITY_LABEL = "entityLabel";
	String LABEL_ENTITY_TYPE = "entityType";
	String LABEL_ENTITY_NAME = "entityName";
	String LABEL_ID = "id";
	String LABEL_TYPE = "type";
	String LABEL_VIDEO = "VIDEO";
	String LABEL_VALUE= "value";
	String LABEL_NAME= "name";
	String LABEL_LABEL= "label";
	String LABEL_HIDDEN= "hidden";
	String LABEL_ENTITY_NAME_IN_CAPS= "ENTITY_NAME";
	String LABEL_SERVICE_COMPLAINT_DESC= "service_ComplaintDesc";
	String LABEL_TYPE_REASON_FOR_REPAIR_VALUE= "LABEL_TYPE_REASON_FOR_REPAIR_VALUE";
	String LABEL_TYPE_COMPLAINT_VALUE= "LABEL_TYPE_COMPLAINT_VALUE";
	String LABEL_TYPE_CAUSE_VALUE= "LABEL_TYPE_CAUSE_VALUE";
	String LABEL_TYPE_SUB_CATGORY_VALUE= "LABEL_TYPE_SUB_CATGORY_VALUE";
	String LABEL_TYPE_SEARCH= "type_of_search";
	/**
	 * These two values equal LABEL_MASTER_PROD_SERIAL and LABEL_MASTER_PARENT_SERIAL below, so
	 * search criteria and record fields share the same keys.
	 */
	String LABEL_SERIAL_SEARCH_CRITERIA= "master_ProductSerialNumber";
	String LABEL_SERIAL_SEARCH__PARENT_CRITERIA= "master_ParentSerialNumber";
	/**
	 * LABEL_MASTER_BOM_BRAND and LABEL_MASTER_BOM_MODEL hold "link_Brand" and "link_Model",
	 * identical to LABEL_LINK_BRAND and LABEL_LINK_MODEL further down.
	 */
	String LABEL_MASTER_BOM_CODE = "master_BomCode";
	String LABEL_MASTER_BOM_BRAND = "link_Brand";
	String LABEL_MASTER_BOM_MODEL = "link_Model";
	String LABEL_FACET_ATTRS = "facets";
	
	String LABEL_DISPLAY_REFERENCE= "displayReference";
	
	/*
	 * Feedback
	 */
	String QUALITY_BUSINESS_AREA = "Quality Business Area";
	/**
	 * Display text with spaces, as is QUALITY_BUSINESS_AREA above it; both are compared exactly,
	 * including case.
	 */
	String QUALITY_PRODUCT_LINE = "Quality Product Line";
	
	String LABEL_MASTER_NAME= "master_Name";
	String LABEL_MASTER_ERROR_SEVERITY= "master_ErrorSeverity";
	String LABEL_MASTER_ID= "master_Id";
	String LABEL_MASTER_ENTITY_ID= "master_EntityId";
	String LABEL_MASTER_PROD_SERIAL_ID= "master_ProductSerialId";
	String LABEL_MASTER_PROD_SERIAL= "master_ProductSerialNumber";
	String LABEL_MASTER_PARENT_SERIAL= "master_ParentSerialNumber";
	String LABEL_MASTER_ENTITY_TYPE= "master_EntityType";
	/**
	 * LABEL_REG_MODEL holds the same "master_Model" key, so the two names are interchangeable.
	 */
	String LABEL_MASTER_MODEL= "master_Model";
	String LABEL_MASTER_CODE ="master_Code";
	String LABEL_MASTER_START_DATE= "master_StartDate";
	String LABEL_MASTER_END_DATE= "master_EndDate";
	String LABEL_MASTER_BRAND_CODE= "master_BrandCode";
	String LABEL_MASTER_BRAND_NAME= "master_BrandName";
	String LABEL_MASTER_TYPE_CODE= "master_TypeCode";
	String LABEL_MASTER_TYPE_NAME= "master_TypeName";
	String LABEL_MASTER_TYPE= "master_Type";
	String LABEL_MASTER_SUB_TYPE= "master_SubType";
	String LABEL_MASTER_SUB_TYPE_NAME= "master_SubTypeName";
	String LABEL_MASTER_INVOICE_BUSINESS_ENTITY_NUMBER= "master_InvoiceBusinessEntityNumber";
	String LABEL_MASTER_PRODUCT_NAME= "master_ProductName";
	String LABEL_MASTER_ITEM_NAME= "master_ItemName";
	String LABEL_MASTER_PART_NUMBER= "master_PartNumber";
	String LABEL_MASTER_PART_NAME= "master_PartName";
	String LABEL_MASTER_SERIAL_NUMBER= "master_SerialNumber";
	String LABEL_MASTER_DESCRIPTION= "master_Description";
	String LABEL_MASTER_STATUS_CODE= "master_StatusCode";
	String LABEL_MASTER_STATUS_CODE_NAME= "master_StatusCodeName";
	String LABEL_MASTER_STATUS= "master_Status";
	String LABEL_MASTER_STATUS_NAME= "master_StatusName";
	String LABEL_MASTER_REGISTRATION_DATE= "master_RegistrationDate";
	String LABEL_MASTER_ENTITY_STATUS= "master_EntityStatus";
	String LABEL_MASTER_ENTITY_STATUS_NAME= "master_EntityStatusName";
	String LABEL_MASTER_ENTITY_CODE= "master_EntityCode";
	String LABEL_MASTER_CUSTOMER_ID= "master_CustomerId";
	String LABEL_MASTER_CUSTOMER_NAME= "master_CustomerName";
	String LABEL_MASTER_CUSTOMER_NUMBER= "master_CustomerNumber";
	/**
	 * Unlike its neighbours this value carries no "master_" prefix; it is the bare word
	 * "Progress".
	 */
	String LABEL_MASTER_FORM_PROGRESS = "Progress";
	
	/**
	 * Both names start with a lower-case l; the second supplies the registration id key
	 * "master_RegistrationId", whatever its name suggests.
	 */
	String lABEL_MASTER_PROD_DESCRIPTION= "master_ProductDesc";
	String lABEL_RELATED_CATEGORY= "master_RegistrationId";
	
	String LABEL_MASTER_EXT01_CODE= "master_Extn01Code";
	String LABEL_MASTER_EXT01_DATE_TIME= "master_Extn01DateTime";
	
	String LABEL_REG_WARRANTY_TERM_SUBTYPE = "term_SubType";
	String LABEL_REG_MODEL = "master_Model";
	String LABEL_REG_RELATED_BUNDLE = "regRelBundle";
	String LABEL_REG_CUSTOMER_DETAILS = "CUSTOMER_DETAILS";
	String LABEL_REG_CUST_TYPE_VALUES = "CUSTOMER_TYPE_VALUES";
	String LABEL_REG_CUST_TYPE_STATE_VALUES = "STATE_VALUES";
	String LABEL_REG_CUST_TYPE_COUNTRY_VALUES = "COUNTRY_VALUES";
	String LABEL_REG_CUST_ADDRTYPE_VALUES = "ADDRESS_TYPE_VALUES";
	/**
	 * "eng" is the three-letter ISO 639-2 language code and "USA" the three-letter ISO 3166-1
	 * alpha-3 country code, not the two-letter forms "en" and "US".
	 */
	String LABEL_REG_CUST_LANG_CODE ="eng";
	String LABEL_REG_CUST_COUNTRYCODE_VALUE = "USA";
	String LABEL_REGISTRATION_FORM = "registration_form";
	
	String PMS_TICKETS = "PMSTickets";
	String LABEL_MASTER_TYPE_ADDR1= "master_Address1";
	String LABEL_MASTER_TYPE_CITY= "master_City";
	String LABEL_MASTER_TYPE_STATE= "master_State";
	String LABEL_MASTER_TYPE_ZIP= "master_Zip";
	String LABEL_MASTER_UPDATED_DATE = "master_UpdatedDate";
	String LABEL_MASTER_FIRST_NAME = "master_FirstName";
	String LABEL_MASTER_LAST_NAME = "master_LastName";
	String LABEL_MASTER_DEPARTMENT = "master_Department";
	String LABEL_MASTER_CONTACT_TYPE = "master_ContactType";
	String LABEL_MACHINE_TYPE = "machineType";
	String LABEL_MACHINE_TYPE_CODE = "machineTypeCode";
	/**
	 * The key is spelled with a double f, "Preffered", and must keep that spelling to match;
	 * CATALOG_PREFERREDCONTACTMETHOD's value uses the single-f "Preferred".
	 */
	String LABEL_MASTER_PREFFERED_CONTACT_METHOD = "master_PrefferedContactMethod";
	String LABEL_MASTER_CREATED_BY_NAME = "master_CreatedByName";
	String LABEL_MASTER_EMAIL = "master_Email";
	String LABEL_MASTER_PHONE = "master_Phone";
	String LABEL_MASTER_PHONE_EXT = "master_PhoneExt";
	String LABEL_MASTER_UPDATED_BY_NAME = "master_UpdatedByName";
	String MASTER_TOTALAMT_ADJUSTED_LABORHRS = "master_TotalAmt_AdjustedLaborHrs";
	
	String LABEL_MASTER_EXT03_VALUE = "master_Extn03Value";
	
	String MASTER_ENTITYREFERENCE = "master_EntityReference";
	String LABEL_MASTER_NOTIFICATION_NOTIFICATION_FORM = "master_Notification_NotificationFrom";
	String LABEL_MASTER_LATEST_COMMENTS = "master_LatestComments";

	/**
	 * LABEL_DOCUMENTTYPES and LABEL_DOCUMENT_TYPES both hold "documentTypes";
	 * LABEL_STRUCTURE_CODES holds "publicationIds", not a structure-code key.
	 */
	String LABEL_BNRAND_NAME = "brandName";
	String LABEL_BNRAND_NAMES = "brandNames";
	String LABEL_MODELS = "models";
	String LABEL_CATEGORY_NAMES = "categoryNames";
	String LABEL_DOCUMENTTYPES = "documentTypes";
	String LABEL_SUB_CATEGORY_NAMES = "subcategoryNames";
	String LABEL_SERIES_TXT = "series_text";
	String LABEL_STRUCTURE_CODES = "publicationIds";
	String LABEL_DOCUMENT_TYPES = "documentTypes";
	String LABEL_LANGUAGE_CODES = "languageCodes";
	/**
	 * Lower-case joining words, unlike the upper-case codes further down.
	 */
	String LABEL_AND = "and";
	String LABEL_OR = "or";
	String LABEL_CREATE_LIST = "criteriaList";
	String LABEL_ATTRIBUTES = "attributes";
	String LABEL_ATTRIBUTE_PARENTATTRCODE = "attribute_ParentAttrCode";
	String LABEL_ATTRIBUTE_PARENTATTR_ID = "attribute_ParentAttrId";
	
	String LABEL_MASTER_CATEGORY_NAME = "master_CategoryName";
	String LABEL_MASTER_CATEGORY_CODE = "master_CategoryCode";
	String LABEL_INST = "INST";
	String LABEL_SERVICE_PART = "Service Part";
	int VIDEO_DURATION = 30;
	String LABEL_CHANGED_SERIAL_NUMBER_ATTRIBUTE = "changed_serial_search_attribute";
	
	
	/**
	 * Short codes compared as exact upper-case text; LABEL_SR_KO contains a hyphen, and
	 * LABEL_INTERNAL, LABEL_EXTERNAL and LABEL_NULL are mixed or lower case.
	 */
	String LABEL_GE = "GE";
	String LABEL_LE = "LE";
	String LABEL_EQ = "EQ";
	String LABEL_EQN = "EQN";
	String LABEL_HNV = "HNV";
	String LABEL_KO = "KO";
	String LABEL_AI = "AI";
	String LABEL_FC = "FC";
	String LABEL_SB = "SB";
	String LABEL_FT = "FT";
	String LABEL_IN = "IN";
	String LABEL_NIN = "NIN";
	String LABEL_AD = "AD";
	String LABEL_SR_KO = "SR-KO";
	String LABEL_OM = "OM";
	String LABEL_WSM = "WSM";
	String LABEL_INTERNAL = "Internal";
	String LABEL_EXTERNAL = "External";
	String LABEL_RANGE = "RANGE";
	String LABEL_CONTAINS = "CONTAINS";
	/**
	 * The four-letter text "null", not a null reference: "null".equals(x) is false when x is a
	 * null reference and true only for that literal text.
	 */
	String LABEL_NULL = "null";
	String LABEL_SUCCESS = "SUCCESS";
	
	
	String KEY_INBOX_CARD_FORMAT = "cardDisplayFormat";
	String KEY_ITEM_NAME = "item_name";
	String KEY_ITEM_SRC = "item_src";
	
	
	/**
	 * At 4 per page, the 5 records of LATEST_SERVICE_FLASHES_TOTAL_NO_OF_RECORS fill one full page
	 * of 4 and leave 1 for a second.
	 */
	int LATEST_RESULTS_PAGE_SIZE = 4;
	int LATEST_SERVICE_FLASHES_TOTAL_NO_OF_RECORS = 5;
	
	/**
	 * Comma-separated codes with no spaces: splitting the internal list on "," yields three
	 * entries, the external one yields one, and the single external code is also the first
	 * internal one.
	 */
	String DOCUMENT_TYPE_INTERNAL_LATEST_SERVICE_FLASHES = "SF,ISF,ITT";
	String DOCUMENT_TYPE_EXTERNAL_LATEST_SERVICE_FLASHES = "SF";
	
	String ENITITY_NAME_PRODUCT_CATALOG_LOOKUP = "ProductCatalogLookup";
	String ENTITY_NAME_PART_SERIAL = "PartSerial";
	String ENTITY_NAME_KNOWLEDGE_WSM = "KnowledgeWSM";
	String ENTITY_NAME_KNOWLEDGE_OM = "KnowledgeOM";
	String ENTITY_NAME_KNOWLEDGE_LANGUAGE = "KnowledgeLanguage";
	String ENTITY_NAME_KNOWLEDGE_FT = "KnowledgeFT";
	String ENTITY_NAME_KNOWLEDGE_AI = "KnowledgeAI";
	String ENTITY_NAME_MYORGSUPPORTREQUESTWQ = "MyOrgSupportRequestWQ";
	String ENITITY_NAME_PART = "Part";
	/**
	 * With PAGE_SIZE at 10, 45 records span ceil(45 / 10) = 5 pages; lookups use their own size of
	 * 20, which gives 3 pages for the same 45.
	 */
	int PAGE_SIZE = 10;
	int LAUNCH_DATA_LOAD_GAP = 1;
	int LOOK_UP_PAGE_SIZE = 20;

	String SELECTED_LOOKUP_TAB_ITEM = "SELECTED_LOOKUP_TAB_ITEM";
	String LOOKUP_DEFN = "LOOKUP_DEFN";
	String IS_MULTI_TAB_LOOKUP = "IS_MULTI_TAB_LOOKUP";
	String IS_IN_NEW_MODE = "IS_IN_NEW_MODE";
	String IS_IN_EDIT_MODE = "IS_IN_EDIT_MODE";
	String LOOKUP_TAB_ITEM_LIST = "LOOKUP_TAB_ITEM_LIST";
	String DEVICE_UUID = "DEVICE_UUID";
	String IS_HIDE_SUMMARY = "IS_HIDE_SUMMARY";

	String MASTER_SUPPLIER_BE_ID = "master_SupplierBeId";
	String IS_NEW = "IS_NEW";
	String IS_IT_FROM_WORK_ITEMS = "IS_IT_FROM_WORK_ITEMS";

	/**
	 * "part_code" is also the value of FIELD_PART_SRL_PART_CODE and LABEL_PART_CODE, so all three
	 * address the same field.
	 */
	String PART_CODE = "part_code";
	String PART_SUBSTITUTECODE_CATALOG_NAME = "SubstituteCodeType";
	String PART_LABOUR_HOURS = "partLabourHrs";
	String PART_PRICEMETHOD_CATALOG_NAME = "PartKitPriceMethod";
	String PART_CODE_SERACH_ENTITYNAME = "Part";
	String PART_COMPONENTCODE_SERACH_ENTITYNAME = "ComponentCodeLookup";
	String PART_SUPPLIER_CATALOG_NAME = "PartSupplier";
	String PART_TYPE_CATALOG_NAME = "PartType";
	
	
	String PART_AVAILABILITIES_KEY = "PRTAVLBLE";
	
	/**
	 * Relative paths beginning with a slash, joined to a service base; PART_SERIAL_DEL holds the
	 * same "/partSerial", and PART_KIT_DEL matches PART_RLTD_PARTKIT_URL's "/part/kit", so each
	 * pair shares one path.
	 */
	String PART_RLTD_SERIALINFO_URL = "/partSerial";
	
	String PART_RLTD_PARTKIT_URL = "/part/kit";
	String PART_SUBST_DEL = "/part/substitute/delete";
	String PART_RLTD_SERVICEURL = "serviceURL";
	String PART_RLTD_COMPONENT_URL = "/partComponent/retrieve";
	String PART_COMPONENT_DEL = "/partComponent/delete";

	String PART_RLTD_VALIDATEPART_URL = "/part/substitute/validatePart";
	String PART_RLTD_SUBSTITUTE_URL = "/part/substitute/retrieve";

	/**
	 * The PRT-prefixed values are short keys, while the Related_ values name entities;
	 * PART_RLTD_WHERE_USED_ENTITYNAME is the exception and holds "PartSearch".
	 */
	String PART_RLTD_CMPNT = "PRTRLTDCMPNT";
	String PART_RLTD_KIT_ENTITYNAME = "Related_PartKit";
	String PART_RLTD_COMPONENT_ENTITYNAME = "Related_PartComponent";
	String PART_RLTD_PRTKIT = "PRTRLTDKIT";
	String PART_RLTD_WHERE_USED_ENTITYNAME = "PartSearch";
	String PART_RLTD_WHRUSE = "PRTRLTDWHRUSE";
	String PART_RLTD_SUBSITUTE = "PRTRLTDSUBST";
	String PART_RLTD_SERIAL_ENTITYNAME = "Related_PartSerial";
	String PART_RLTD_SERIAL = "PRTRLTDSERIAL";
	String PART_RLTD_SUBSTITUTE_ENTITYNAME = "Related_PartSubstitute";
	String PART_SERIAL_DEL = "/partSerial";
	String SERVICE_PART = "SERVICE PART";

	String LABEL_ENTRYINTL_NAME = "entryIntl_Name";
	String LABEL_PAGE_SIZE = "pageSize";
	String LABEL_PAGE_INDEX = "pageIndex";
	String LABEL_LINK_MODEL = "link_Model";
	String LABEL_LINK_BRAND = "link_Brand";
	String LABEL_LINK_CATEGORY = "link_Category";
	String LABEL_PRICE_CURRENCY_CODE = "price_CurrencyCode";
	String LABEL_PROD_DESCRIPTION = "intl_Description";
	String LABEL_ATTRIBUTE_PART_PRICE_CONVERSION_FACTOR = "partPriceConversionFactor";
	String LABEL_ENTRY_ID = "entry_Id";
	String LABEL_FILTER_BRAND = "FILTERBRAND";
	String LABEL_FILTER_SERIES = "FILTERSERIES";
	String LABEL_FILTER_CAEGORY = "FILTERCATEGORY";

	String LOOKUP_PRODUCT_CATALOG = "ProductCatalog";
	String LOOKUP_PRODUCTCATEGORY = "ProductCategory";
	String LOOKUP_CONDITION_NAME = "LOOKUP_CONDITION_NAME";
	String LOOKUP_COUNT_NAME = "LOOKUP_COUNT_NAME";
	/**
	 * Defaults applied together: a condition of "Good" and a count of 1.
	 */
	String LOOKUP_CONDITION_DEFAULT = "Good";
	int LOOKUP_DEFAULT_COUNT = 1;
	String MULTI_LOOKUP_DEFN = "MULTI_LOOKUP_DEFN";

	String PART_SUPPORT = "PartSupport";

	String LABEL_MASTER_ITEM_CODE = "master_ItemCode";

	String LAUNCH_DATA_PROGRESS = "LAUNCH_DATA_PROGRESS";

	String OFFLINE_FORM_OBJECT = "OFFLINE_FORM_OBJECT";

	/**
	 * Menu option codes are compared exactly; several are abbreviated with underscores, so
	 * "CLK_IN" and "CLKIN" are different codes.
	 */
	String MENU_OPTION_BREAK = "BREAK";
	String MENU_OPTION_CMPLTD = "CMPLTD";
	String MENU_OPTION_SAVE = "SAVE";
	String MENU_OPTION_NEED_INFO = "NEED_INFO";
	String MENU_OPTION_STP_WRK = "STP_WRK";
	String MENU_OPTION_TRAVEL = "TRAVEL";
	String MENU_OPTION_VIEW_ONLY = "VIEW_ONLY";
	String MENU_OPTION_DECLINE = "DECLINE";
	String MENU_OPTION_NOT_CMPLTD = "NOT_CMPLTD";
	String MENU_OPTION_CLK_IN = "CLK_IN";
	String MENU_OPTION_COPY = "COPY";
	
	/**
	 * Display-cased status words; many have a lower-case twin further down, and since equals() is
	 * case-sensitive each form matches only values written in that case.
	 */
	String STATUS_COMPLETED = "Completed";
    String STATUS_DENIED = "Denied"; 
	String STATUS_NEW = "New";
	String STATUS_PENDING = "Pending";
	String STATUS_OPEN = "Open";
	/**
	 * Three forms of the same status exist: "Open-Need Info" here, lower-case "open-need info",
	 * and OPEN_NEED_INFO near the end with the same text as this one.
	 */
	String STATUS_OPEN_NEED_INFO_SPACE = "Open-Need Info";
	String STATUS_NEED_INFO_SPACE = "Need Info";
	String STATUS_OPEN_NEED_INFO_SPACE_SMALL  = "open-need info";
	String STATUS_NEED_INFO_SPACE_SMALL  = "need info";
	/**
	 * "In Work" has a space, STATUS_INWORK_CODE is "InWork" and STATUS_INWORK_CODE_SMALL is
	 * "inwork"; the three differ under equals().
	 */
	String STATUS_INWORK = "In Work";
	String STATUS_DRAFT = "Draft";
	String STATUS_REJECTED = "Rejected";
	String STATUS_IN_PROGRESS = "In-Progress";
	String STATUS_AUTHORIZED = "Authorized";
	String STATUS_DELETED = "Deleted";
	
	String STATUS_EXPIRED = "Expired";
	String STATUS_AWAITING_ESTIMATE_APPROVAL = "Awaiting Estimate Approval";
	String STATUS_ESTIMATE_IN_PROCESS = "Estimate in Process";
	String STATUS_ON_HOLD = "On Hold";
	String STATUS_PRODUCT_ISSUE = "Product Issue";
    String STATUS_ESTIMATE_REJECTED = "Estimate Rejected";
    String STATUS_ESCALATED = "Escalated";
    String STATUS_ALLOCATED = "Allocated";
    String STATUS_REPAIR_COMPLETE = "Repair Complete";
    String STATUS_REPAIR_PENDING = "Repair Pending";
    String STATUS_REFURB_PENDING = "Refurb Pending";
	String STATUS_UNALLOCATED = "Unallocated";
	String STATUS_PENDING_PARTS = "Pending Parts";
	String STATUS_PENDING_ESTIMATES = "Pending Estimates";
	String STATUS_PENDING_SCRAP = "Pending Scrap";
	
	String STATUS_WIP = "WIP";
	/**
	 * "In-Process" uses a hyphen while STATUS_IN_PROCESS_CODE below uses an underscore,
	 * "In_Process".
	 */
	String STATUS_IN_PROCESS = "In-Process";
	String STATUS_IN_ASSIGNED = "Assigned";
	/**
	 * STATUS_AUTHORISED holds the same "Authorized" as STATUS_AUTHORIZED above, so the spelling of
	 * the name makes no difference to the value.
	 */
	String STATUS_AUTHORISED = "Authorized";
	String STATUS_RECEIVED = "Received";
	String STATUS_SHIPPED = "Shipped";
	String STATUS_STOLEN = "Stolen";
	String STATUS_REPLACE = "Replaced";
	String STATUS_REGISTERED = "Registered";
	String STATUS_TRANSFER = "Transferred";
	/**
	 * The lower-case twin on the next line differs only in case; equalsIgnoreCase() treats the two
	 * as equal where equals() does not.
	 */
	String STATUS_ADDITIONAL_INFO_REQUIRED_NAME="Additional Info Required";
	String STATUS_ADDITIONAL_INFO_REQUIRED_NAME_SMALL="additional info required";
	String COMPLETE = "Complete";
	String STATUS_RESOLVED_NEED_INFO_SPACE_SMALL  = "resolved-need info";
	String STATUS_RESOLVED_NEED_INFO_SPACE  = "Resolved-Need Info";
	/**
	 * "NeedInfo" has no space, unlike STATUS_NEED_INFO_SPACE's "Need Info", and is also one of the
	 * entries in SUPPORT_ENTITY_STATUSES.
	 */
	String STATUS_NEED_INFO = "NeedInfo";
	
	String STATUS_NEED_INFO_SMALL = "needinfo";
	String STATUS_IN_PROCESS_CODE = "In_Process";
	String STATUS_INWORK_CODE = "InWork";
	/**
	 * STATUS_COMPLETED, STATUS_COMPLETED_CODE and COMPLETED all hold "Completed", while COMPLETE
	 * holds the shorter "Complete".
	 */
	String STATUS_COMPLETED_CODE="Completed";
	String RESOLVED = "Resolved";

/*	Constants Starts With Low Case letters*/
	String STATUS_OPEN_SMALL = "open";
	/**
	 * Each value here is the all-lower-case form of a display status defined above, for
	 * comparisons against text already in lower case.
	 */
	String STATUS_REJECTED_SMALL = "rejected";
	String STATUS_DELETED_SMALL = "deleted";
	String STATUS_STOLEN_SMALL = "stolen";
	String STATUS_REGISTERED_SMALL = "registered";
	String STATUS_TRANSFER_SMALL = "transferred";
	String STATUS_REPLACE_SMALL = "replaced";
	String STATUS_ALLOCATED_SMALL ="allocated";
	String STATUS_UNALLOCATED_SMALL = "unallocated";
    String STATUS_DRAFT_SMALL = "draft";
    String STATUS_PENDING_SMALL = "pending";
    String RESOLVED_SMALL = "resolved";
	String COMPLETED_SMALL = "completed";
    String COMPLETE_SMALL = "complete";
    String STATUS_INWORK_CODE_SMALL = "inwork";
    /**
     * "ReOpen" differs from STATUS_RE_OPENED's "Re-Opened" and from MENU_OPTION_RE_OPN's "RE_OPN".
     */
    String STATUS_REOPEN = "ReOpen";
    String STATUS_REOPEN_SMALL="reopen";

	/**
	 * Display labels containing spaces, used as exact text.
	 */
	String CUSTOMER_REFERENCE = "Customer Reference";
	String POLICY_NUMBER = "Policy Number";
	String COVERAGE_NUMBER = "Coverage Number";
	String CUSTOMER_NUMBER = "Customer Number";
	String ORDER = "Order";
	String PURCHASEORDER = "PurchaseOrder";

	/**
	 * Abbreviated codes for actions; "APPR" and "RJCT" sit alongside the spelled-out statuses,
	 * which are separate values.
	 */
	String MENU_OPTION_STLN = "STLN";
	String MENU_OPTION_REG = "REG";
	String MENU_OPTION_TRNS = "TRNS";
	String MENU_OPTION_RPLC = "RPLC";
	String MENU_OPTION_SUBMIT = "SUBMIT";
	String MENU_OPTION_INWORK = "INWORK";
	String MENU_OPTION_APPR = "APPR";
	String MENU_OPTION_RE_OPN = "RE_OPN";
	String MENU_OPTION_RJCT = "RJCT";

	String MENU_OPTION_CREATECLM ="CREATECLM";
	String MENU_OPTION_CREATESO ="CREATESO";
	String MENU_OPTION_CREATEINSP = "CREATEINSP";
	String MENU_OPTION_CUST_SIGN = "CUST_SIGN";
	String MENU_OPTION_EMAIL = "EMAIL";
	String MENU_OPTION_PRNTIN_PDF = "PRNTIN_PDF";
	String MENU_OPTION_DELETE = "DELETE";
	String MENU_OPTION_EDIT = "EDIT";
	String MENU_OPTION_ACCEPT = "ACCEPT";
	String MENU_OPTION_CREATE_QUOTE ="CREATE_QUOTE";
	
	/**
	 * Bare file names without directories; where they are stored depends on the code that opens
	 * them.
	 */
	String SUPPORT_DB = "support.db";
	String IMPORT_LOOKUP_DB = "importlookup.db";

	String KC_DB = "knowledgecenter.db";
	String KC_ADVANCESEARCH_FAILURE = "failure";
	String KC_ADVANCESEARCH_CATEGORY_STRING = "categoryString";
	String KC_ADVANCESEARCH_BRAND_STRING = "brandString";
	String KC_ADVANCESEARCH_MODEL_STRING = "modelString";
	String KC_ADVANCESEARCH_PRODUCT_SERIAL_NUM_STRING = "productserialnumberString";
	int KC_ADVANCESEARCH_REQUEST_CODE = 1016;
	String BUNDLE_KEY_FAILURE_ALERT = "failure_alert";

	String LABEL_CRITERIA_CONDITION = "criteriaCondition";
	
	/**
	 * These four include the leading dot, whereas the LABEL_FILE_EXTENSION_* values further down
	 * do not; a name built from one group needs the dot added or removed to match the other.
	 */
	String LABEL_BMP_FORMAT = ".bmp";
	String LABEL_GIF_FORMAT = ".gif";
	String LABEL_JPEG_FORMAT = ".jpeg";
	String LABEL_PNG_FORMAT = ".png";
	
	/**
	 * "img_" is a name prefix; the next value holds exactly the 26 lower-case letters a to z,
	 * indices 0 to 25.
	 */
	String LABEL_PICTURE = "img_";
	String LABEL_IMG_FILE_NAME_RANDOM_STRING = "abcdefghijklmnopqrstuvwxyz";
	/**
	 * Document field names; KC_COUCH_DB_KEY_BRAND_NAME holds "folders" and
	 * KC_COUCH_DB_KEY_MASTER_ID holds "master_Id", so the key text cannot be inferred from the
	 * constant's name.
	 */
	String KC_COUCH_DB_KEY_TITLE = "title";
	String KC_COUCH_DB_KEY_CONTENT_TYPE = "contentType";
	String KC_COUCH_DB_KEY_TIME_STAMP = "timeStamp";
	String KC_COUCH_DB_KEY_CONTENT = "content";
	String KC_COUCH_DB_KEY_SOURCE = "source";
	String KC_COUCH_DB_KEY_LOGIN_ID = "loginId";
	String KC_COUCH_DB_KEY_ID_KEY = "id";
	String KC_COUCH_DB_KEY_MASTER_ID = "master_Id";
	String KC_COUCH_DB_KEY_ACCESS_URL = "accessURL";
	String KC_COUCH_DB_KEY_OFFLINE_FILE_URL = "offlineFileUrl";
	String KC_COUCH_DB_KEY_BRAND_NAME = "folders";
	String KC_COUCH_DB_KEY_DOWNLOAD_STATUS = "downloadStatus";
	String KC_COUCH_DB_KEY_ADDTL_TITLE = "addlTitle_string";
	String KC_COUCH_DB_KEY_BRAND_STRINGS = "brand_strings";
	String KC_COUCH_DB_KEY_PRODUCT_STRINGS = "product_strings";
	String KC_COUCH_DB_KEY_TYPE = "type";
	String KC_PRODUCTSERIALNUMBER = "kc_productserialNumber";
	String KC_PRODUCTFILTERDATA = "PRODUCTFILTERDATA";
	
	String LABEL_VIDEO_EXTENSION_AVI="avi";
	/**
	 * Unlike the other video extensions this value is upper case "FLV", so a case-sensitive
	 * comparison matches only that form.
	 */
	String LABEL_VIDEO_EXTENSION_FLV="FLV";
	String LABEL_VIDEO_EXTENSION_MP4="mp4";
	String LABEL_VIDEO_EXTENSION_3GP="3gp";
	String LABEL_VIDEO_EXTENSION_MOV="mov";
	String LABEL_VIDEO_EXTENSION_3G2="3g2";
	String LABEL_VIDEO_EXTENSION_VOB="vob";
	String LABEL_VIDEO_EXTENSION_MKV="mkv";
	String LABEL_VIDEO_EXTENSION_MOV_WITH_DOT=".mov";
	
	String LABEL_FILE_EXTENSION_PDF = "pdf";
	String LABEL_FILE_EXTENSION_GIF = "gif";
	String LABEL_FILE_EXTENSION_BMP = "bmp";
	/**
	 * LABEL_FILE_EXTENSION_CORRUPT and LABEL_FILE_EXTENSION_GEN hold the words "corrupt" and
	 * "other" rather than real extensions.
	 */
	String LABEL_FILE_EXTENSION_CORRUPT = "corrupt";
	String LABEL_FILE_EXTENSION_DOC = "doc";
	String LABEL_FILE_EXTENSION_XLS = "xls";
	String LABEL_FILE_EXTENSION_PPT = "ppt";
	String LABEL_FILE_EXTENSION_PPTX = "pptx";
	String LABEL_FILE_EXTENSION_DOCX = "docx";
	String LABEL_FILE_EXTENSION_XLSX = "xlsx";
	String LABEL_FILE_EXTENSION_PPTM = "pptm";
	String LABEL_FILE_EXTENSION_CSS = "css";
	String LABEL_FILE_EXTENSION_JPG = "jpg";
	String LABEL_FILE_EXTENSION_JPEG = "jpeg";
	String LABEL_FILE_EXTENSION_PNG = "png";
	String LABEL_FILE_EXTENSION_LOG = "log";
	String LABEL_FILE_EXTENSION_XML = "xml";
	String LABEL_FILE_EXTENSION_TXT = "txt";
	String LABEL_FILE_EXTENSION_GEN = "other";
	
	
	/**
	 * Ends with a colon and a space so field names can be appended directly: adding "Model,
	 * Serial" gives "Please fill mandatory fields: Model, Serial".
	 */
	String LABEL_PLEASE_FILL_MANDATORY_FIELDS = "Please fill mandatory fields: ";
	
	String LABEL_IMG_PICKER_MSG = "Select or take a new File";
	String LABEL_YES = "YES";
	String LABEL_NO = "NO";
	String LABEL_OK = "OK";

	/**
	 * LABEL_POLICY_TYPE and LABEL_POLICY_CODE hold "type" and "code", the same text as LABEL_TYPE
	 * and CODE.
	 */
	String LABEL_LABEL_CODE = "labelCode";
	String LABEL_POLICY_TYPE = "type";
	String LABEL_POLICY_CODE = "code";

	
	String KC_SELECTED_RECORD_ID = "SELECTED_RECORD_ID";
	String KC_RESULTS_DETAILS = "RESULTS_DETAILS";
	String KC_SUMMARY_TEXT = "SUMMARY_TEXT";
	String KC_RECORD_TITLE = "KC_RECORD_TITLE";
	String KC_SB_TYPE = "KC_SB_TYPE";
	

	
	
	/**
	 * The three STRING_NUMBER values below are the text forms "50", "100" and "200", so
	 * Integer.parseInt turns them into 50, 100 and 200.
	 */
	int PAGE_SIZE_100 = 100;
	int PAGE_SIZE_20 = 20;
	int PAGE_SIZE_50 = 50;
	int MAX_FILE_SIZE_MB = 50;
	int MAX_VIDEO_FILE_SIZE_MB = 20;
	int MAX_FILE_SIZE_KB = 1024;
	String STRING_NUMBER_FIFTY = "50";
	String STRING_NUMBER_ONE_HUNDRED = "100";
	String STRING_NUMBER_TWO_HUNDRED = "200";
	/**
	 * Computed as 20 * 1024 * 1024 = 20,971,520 bytes; the product is evaluated in int and fits
	 * easily below Integer.MAX_VALUE before widening to long.
	 */
	long MAX_VIDEO_SIZE_FROM_CAMERA = (20 * 1024 * 1024);
	boolean RESTRICT_VIDEO_SIZE_FROM_CAMERA = true;
	boolean REDUCE_VIDEO_SIZE_WITH_LESS_QUALITY = false;
	
	/**
	 * The l suffix makes the multiplication long: 1000 * 10 = 10,000 milliseconds here and 1000 *
	 * 60 * 5 = 300,000 milliseconds on the next line.
	 */
	long COUCH_PULL_LAPSED_TIME = 1000l * 10;// 10 sec
	long FIVE_MIN_INTERVAL = 1000l * 60 * 5; // 5 mins

	/**
	 * The standard charset name, accepted by Charset.forName and equivalent to
	 * StandardCharsets.UTF_8.
	 */
	String LABEL_UTF_8 = "UTF-8";

	// EntityType Constants
	String BUSINESS_ENTITY_ADDRESS = "BUSINESS_ENTITY_ADDRESS";
	String SUPPLIER_CLAIM = "SupplierClaim";

	int WORK_COMP_OTP_REQUEST_INTENT_ID = 24449;
	int OTP_REQUEST_INTENT_ID = 2448;
	String SELECTED_SB = "selected_SmartBlox";
	String SELECTED_SB_SRC = "selected_smartBlox_src";
	String LOADING_MSG = "Loading....Please wait";
	String SMARTBLOX_NAME = "smartblox_name";
	/**
	 * KEY_META_JSON is the hyphenated "meta-json", a different key from META_JSON's "META_JSON".
	 */
	String KEY_META_JSON = "meta-json";
	String HOME = "HOUSE";
	String DOWNLOADS = "Downloads";
	String FEEDBACK = "Feedback";
	String SETTINGS = "settings";
	String CONTACTUS = "Contact Us";
	String ABOUT_US = "About Us";
	String CHANGE_PASSWOD = "Change Password";
	String PROFILE_KEY = "profile_key";
	String ABOUT = "About";
	String KNOWLEDGE_ITEM = "KNOWLEDGE_ITEM";
	String SERVICE_TYPE ="service_type";

    /**
     * The deactivation title and message are shown text; DEVICE_BLOCKED_CODE is the code compared
     * with equals().
     */
    String DEVICE_BLOCKED_CODE    = "DEVICE_BLOCKED";
    String DE_ACTIVATION_TITLE    = "Device Deactivated!";
    String DE_ACTIVATION_MSG      = "This device has been deactivated from the Tech Connect. Please contact your Tech Connect administrator.";
    String LAST_LOGGED_USER       = "LAST_LOGGED_USER";
    String COMP_STYLE             = "COMP_STYLE";
	String SRREQUEST = "SRRequest";
	
	String PDI = "PDI";
	
	String HELP = "Help";
	String PROFILE = "profile";
	String PRIVACY_POLICY = "privacy policy";
	String TOLL = "toll";
	String EULA = "eula";

	/**
	 * A dotted path of two segments, "searchEntity" then "entityType".
	 */
	String SEARCH_ENTITY_ENTITY_TYPE = "searchEntity.entityType";

	String APP_MSG = "App Message";

	String IS_LOOKUP_CONDITION_ENABLED = "IS_LOOKUP_CONDITION_ENABLED";
	String IS_LOOKUP_COUNT_ENABLED = "IS_LOOKUP_COUNT_ENABLED";
	String IS_MULTI_SELECTED_LOOKUP = "IS_MULTI_SELECTED_LOOKUP";

	String FILE_EXTENSION = "fileExtension";
	String GENERATED_FILE_NAME = "generatedFileName";
	String FILE_ATTACHMENT = "fileAttachment";
	String FILE_NAME = "fileName";
	String FILE_ATTACHMENT_NAME = "fileAttachmentName";
	String FILE_BYTE_ARRAY = "byteArray";
	String FILE_PATH = "filePath";

	String COMMENT_DESC = "commentDesc";
	String DATE_PICKER = "datePicker";
	String LABEL_FILE_TYPE = "file/*";
	String LABEL_IMAGE_TYPE = "image/*";
	String LABEL_VIDEO_TYPE = "video/*";

	String TMP_PRICE_CHAR = "TMPPriceChar";
	String COMMENT_TYPE = "comment_type";
	String INTERNAL_COMMENTS = "Internal Comments";
	String EXTERNAL_COMMENTS = "External Comments";
	String ACCESSORY = "accessory";
	String LABEL_ACCESSORY = "Accessory";

	String LABEL_ADDITIONAL_ATTRIBUTES = "additionalAttributes";

	String POSITION = "POSITION";
	String ITEM_SELECTED_PARCELABEL = "item_selected_parcelable";

	String PRODUCT_SUPPORT = "ProductSupport";
	String CODEC_KEY = "codec_key";
	String CODEC_KEY_DEFAULT = "YOUR_CODEC_KEY";
	String LABEL_LOCAE = "locale";
	String URL = "URL";
	String APP_PROPERTIES = "app_properties";

	/**
	 * ENABLEAMPMFORMAT near the end holds the same "enableAMPMFormat" key; the health-check key is
	 * spelled "helathCheckEnabled" and must stay that way to match.
	 */
	String APP_PROPERTY_ENABLE_AMPM_FORMAT = "enableAMPMFormat";
	String APP_PROPERTY_HEALTH_CHECK = "helathCheckEnabled";
	String APP_PROPERTY_ENABLE_ENTITY_LOCK = "enableEntityLock";

	String APP_CLIENT_PROPERTIES = "clientProperties";
	String BRANDING_JSON = "BRANDING_JSON";
	String ENV_NAME = "ENV_NAME";

	/**
	 * Boolean.parseBoolean returns true for this text, ignoring case.
	 */
	String CODE_TRUE = "true";
	String ID = "id";
	String TEMPLATE_JSON = "TEMPLATE_JSON";
	String CODE_YES = "yes";
	String BUNDLE_KEY_APP_PROPERTIES = "KEY_APP_PROPERTIES";
	String BUNDLE_KEY_CATALOG_NAMES_ARRAY = "KEY_CATALOG_NAMES_ARRAY";
	String BUNDLE_KEY_FILTER_PDF = "filterPdf";
	String BUNDLE_KEY_FULL_PDF = "fullPdf";
	String BUNDLE_KEY_PRINT_BLANK_PDF = "printBlankPdf";
	String BUNDLE_KEY_MOVE_TO_TRANSFER = "moveToTransferMode";
	String BUNDLE_KEY_CATALOGS = "KEY_CATALOGS";
	String BUNDLE_KEY_FORCE_DOWNLOAD = "FORCE_DOWNLOAD";
	String BUNDLE_KEY_HIDE_CERTIFICATE = "HIDE_CERTIFICATE";
	String BUNDLE_DOWNLOAD_TYPE_NAME = "DOWNLOAD_TYPE_NAME";
	String BUNDLE_KEY_DATE_FORMAT = "KEY_DATE_FORMAT";
	String BUNDLE_KEY_ENTITY_NAME_TAB1 = "ENTITY_NAME_TAB1";
	String BUNDLE_KEY_ENTITY_NAME_TAB2 = "ENTITY_NAME_TAB2";
	String BUNDLE_KEY_LABEL_NAME_TAB1 = "LABEL_NAME_TAB1";
	String BUNDLE_KEY_LABEL_NAME_TAB2 = "LABEL_NAME_TAB2";
	String BUNDLE_KEY_SB_INBOX_CLIENT_META = "SB_INBOX_CLIENT_META";
	String BUNDLE_KEY_LABEL_TYPE = "KEY_LABEL_TYPE";
	String BUNDLE_KEY_SYNC_CLIENT_META = "KEY_SYNC_CLIENT_META";
	String BUNDLE_KEY_ENTITY_RELATION_STRING = "ENTITY_RELATION_STRING";
	String BUNDLE_KEY_LOCALE = "KEY_LOCALE";
	String BUNDLE_KEY_META = "KEY_META";
	String BUNDLE_KEY_USER_ID = "KEY_USER_ID";
	String BUNDLE_KEY_LABELS = "KEY_LABELS";
	String BUNDLE_KEY_LABELS_OR_MESSAGES = "KEY_LABELS_OR_MESSAGES";
	String BUNDLE_KEY_IS_NEW_ITEM_CREATING = "IS_NEW_ITEM_CREATING";
	String BUNDLE_KEY_BRAND_CODE = "BRAND_CODE";
	String BUNDLE_KEY_IS_EMAIL_EDITABLE = "IS_EMAIL_EDITABLE";
	String BUNDLE_KEY_CONTACT = "contact";
	String BUNDLE_KEY_BUNDLE_KEY_SECTION = "section";
	String BUNDLE_KEY_BUNDLE_KEY_TAB = "tab";
	/**
	 * These values repeat keys defined elsewhere: "entityType" equals ENTITY_TYPE and
	 * LABEL_ENTITY_TYPE, "entityId" equals ENTITY_ID, so a map or Bundle keyed by them keeps only
	 * the last value put under each.
	 */
	String BUNDLE_KEY_BUNDLE_KEY_ENTITY_TYPE = "entityType";
	String BUNDLE_KEY_BUNDLE_KEY_ENTITY_CODE = "entityCode";
	String BUNDLE_KEY_BUNDLE_KEY_ENTITY_STATUS = "entityStatus";
	String BUNDLE_KEY_BUNDLE_KEY_ENTITY_ID = "entityId";
	String BUNDLE_KEY_MODEL = "MODEL";
	String BUNDLE_KEY_RETRIEVE_PRODUCT_DETAILS_FROM_SERIAL = "RETRIEVE_PRODUCT_DETAILS_FROM_SERIAL";
	String BUNDLE_KEY_EMAIL = "email";
	String BUNDLE_ENTITY_XREF_OBJECT = "entityXRef";
	String BUNDLE_KEY_IS_MAIL = "is_mail_check";
	String BUNDLE_KEY_PREVIOUS_SELECTED_DATE = "previous_selected_date";
	/**
	 * BUNDLE_SERIAL_NUMBER is camel-case "serialNumber" while BUNDLE_KEY_SERIAL_NUMBER is
	 * upper-case "SERIAL_NUMBER"; they are separate keys.
	 */
	String BUNDLE_SERIAL_NUMBER = "serialNumber";
	String BUNDLE_KEY_SERIAL_NUMBER = "SERIAL_NUMBER";
	/**
	 * The key is spelled "business_entity_conact" and must keep that spelling on both the writing
	 * and reading side.
	 */
	String BUNDLE_KEY_BUSINESSENTITYCONTACT_OBJ = "business_entity_conact";
	String BUNDLE_KEY_IS_VIEW_MODE = "IS_VIEW_MODE";
	String BUNDLE_KEY_SEARCHENTITYTYPE = "searchEntityType";
	String BUNDLE_KEY_SOURCEENTITYTYPE = "sourceEntityType";
	String BUNDLE_KEY_SOURCEENTITYID = "sourceEntityId";

	String CUSTOME_APP_PROPERTIES = "customProperties";
	String IS_FRM_SAVE_FAILURE = "isFrmSaveFailure";
	String IS_FROM_PROD_INFO = "IS_FROM_PROD_INFO";
	String IS_FROM_CART = "IS_FROM_CART";
	String IS_FROM_ACTIVITY = "IS_FROM_ACTIVITY";
	String IS_FROM_SO = "IS_FROM_SO";
	String IS_FROM_KO_OFFLINE = "IS_FROM_KO_OFFLINE";
	String IS_FROM_INBOX = "IS_FROM_INBOX";
	String IS_FROM_GLOBAL_ACTIVITY = "IS_FROM_GLOBAL_ACTIVITY";
	String IS_IT_FROM_GUIDED_MAP = "IS_IT_FROM_GUIDED_MAP";
	/**
	 * PURCHASE_LOCATION_CODE holds "code" like CODE, and PURCHASE_LOCATION_TYPE_CODE holds
	 * "typeCode" like TYPE_CODE.
	 */
	String PURCHASE_LOCATION_TYPE_CODE = "typeCode";
	String PURCHASE_LOCATION_CODE = "code";

	String LABEL_BRANDCODES = "brandCodes";
	String LABEL_MODELCODES = "modelCodes";
	String LABEL_DESCRIPTION = "description";

	/**
	 * Full addresses with scheme and host, unlike the relative paths above, so they cannot be
	 * joined to a service base.
	 */
	String TRIMBLE_FORGOT_PWD_URL = "https://support.customer.example/services/Accounts/forgotpassword";
	String TRIMBLE_CREATE_FREE_ACCOUNT_URL = "https://support.customer.example/services/Accounts/register";
	String TRIMBLE_PRIVACY_POLICY_URL = "http://www.customer.example/privacy.aspx";
	String TRIMBLE_EULA_URL = "https://files.customer.example/public/EULA.pdf";

	String SOURCE_TYPE = "SOURCE_TYPE";
	String LOCAL_JSON = "LOCAL_JSON";
	String INBOX_URL = "INBOX_URL";
	String INBOX_JSON = "INBOX_JSON";
	/**
	 * Starts with "&", so it can only be appended to an address that already has a query string.
	 */
	String SCHEMATICS_FOLDER_NAME_IN_SVG_URL = "&folder=knowledge";
	String LABEL_SVG = "SVG";

	/**
	 * "Mobile" matches EXTENSION_15_VALUE as well.
	 */
	String TARGET_WEB = "Web";
	String TARGET_MOBILE = "Mobile";
	String JSON_NAME = "json_name";
	String EXTERNAL_SYSTEM_REMEDY = "Remedy";
	String EXTERNAL_SYSTEM_SALESFORCE = "SalesForce";
	/**
	 * Bare asset file names ending in ".json"; each must match a file name exactly.
	 */
	String ELASTIC_BRANDING_JSON_NAME_ELECTROLUX = "elastic_brnding_electrolux.json";
	String ELASTIC_BRANDING_JSON_NAME_CSMD = "elastic_brnding_csmd.json";
	String GENERIC_SEARCH_DISPLAY_KEYS_JSON = "generic_search_display_keys.json";
	String WITH_OUT_LOGIN_USER = "with_out_login";
	String DWNDS_SB_INSPECTION = "sb_inspection";

	String BLUESTAR_SUPPORT_EMAIL_ID = "support@vendor.example";
	String SHOW_EMPTY_SCREEN = "ShowEmptyResults";
	String SB_REPORT_TIME = "ReportTime";

    String SB_NAME = "sb_name";

    String HOT_SPOT_OPTION_TAG = "Tag";
    String HOT_SPOT_OPTION_PRIVATE = "Private";
    String HOT_SPOT_OPTION_SHARE = "Share";
    /**
     * SB_PDI holds "sb_forms" and SB_FAULT_CODES "sb_faults"; KNOWLEDGE_CENTER near the end holds
     * the same "sb_knowledge_center" as SB_KNOWLEDGE_CENTER.
     */
    String SB_SERVICE_BULLETINS = "sb_servicebulletins";
    String SB_OPERATOR_MANUALS = "sb_operatormanuals";
    String SB_WORKSHOP_MANUALS = "sb_workshopmanuals";
    String SB_ASSEMBLY_INSTRUCTIONS = "sb_assembly_instructions";
    String SB_FAULT_CODES = "sb_faults";
    String SB_KNOWLEDGE_CENTER = "sb_knowledge_center";
    String SB_ADVANCED_INSPECTION = "sb_advanced_inspection";
    String SB_GUIDED_SOLUTIONS = "sb_guided_solutions";
    String SB_PDI = "sb_forms";
	
    String GUIDED_LIST = "GUIDED_LIST";
    /**
     * The two keys differ beyond their last word, "isSB_disabled" with lower-case d and
     * "isSB_Enabled" with upper-case E.
     */
    String SB_DISABLED = "isSB_disabled";
    String SB_ENABLED = "isSB_Enabled";
    
    //Push Notification Constants
    String NOTIFICATION_DEF_TYPE_EMAIL = "E-mail";
    /**
     * NOTIFICATION_DEF_TYPE_ALERT holds "Notify", not a word derived from its name.
     */
    String NOTIFICATION_DEF_TYPE_PUSH = "Push";
    String NOTIFICATION_DEF_TYPE_ALERT = "Notify";

    String LABEL_SERIES_NAME = "seriesName";
    String LABEL_SERIES_CODE = "seriesCode";
    String PARENT_GUIDED_LIST_TITLE = "PARENT_GUIDED_LIST_TITLE";
    
    String SB_TAB_OVERVIEW = "overview";
    String SB_TAB_INBOX = "inbox";
    String SB_TAB_NEW = "new";
	
	/**
	 * Two-digit month and day, four-digit year, then HH for the 24-hour clock, so a time after
	 * noon prints as 13 through 23 rather than with an AM or PM marker.
	 */
	String	SCHEDULE_DATE_FORMAT 		= "MM-dd-yyyy HH:mm:ss";
	/**
	 * "MMM" gives an abbreviated month name that depends on the formatter's locale;
	 * DEFAULT_DATE_FORMAT on the next line is the identical pattern.
	 */
	String	SCHEDULE_DATE_FORMAT_FOR_BS 		= "dd-MMM-yyyy HH:mm:ss";
	String DEFAULT_DATE_FORMAT = "dd-MMM-yyyy HH:mm:ss";
	/**
	 * Action and extra names share the "com.selvimex.kcma." prefix, while
	 * APPLICATION_LABELS_DOWNLOAD_COMPLETE_INTENT further down uses "com.selvimex.pdi.", so
	 * matching on one prefix misses the other.
	 */
	String GET_SERIAL_RETURN_INTENT = "com.selvimex.kcma.get_serial_return_intent";
	String GET_ENTITY_DEFN_RETURN_INTENT = "com.selvimex.kcma.get_entity_defn_return_intent";
	
	String GET_DEALER_DETAILS_RETURN_INTENT = "com.selvimex.kcma.get_dealer_details_return_intent";
	
	String GET_SERIAL_SUCCESS_VALUE                = "com.selvimex.kcma.get_serial_success_value";
	String GET_SERIAL_RETURN_VALUES                = "com.selvimex.kcma.get_serial_return_object";
	
	String GET_ENTITY_DEFN_SUCCESS_VALUE                = "com.selvimex.kcma.get_entity_defn_success_value";
	String GET_ENTITY_DEFN_RETURN_VALUES                = "com.selvimex.kcma.get_entity_defn_return_object";
	String GET_DEALER_DETAILS_SUCCESS_VALUE                = "com.selvimex.kcma.get_dealer_details_success_value";
	String GET_DEALER_DETAILS_RETURN_VALUES                = "com.selvimex.kcma.get_dealer_details_return_object";

	String GET_LOCATION_DETAILS_SUCCESS_VALUE                = "com.selvimex.kcma.get_location_details_success_value";
	String GET_LOCATION_DETAILS_RETURN_VALUES                = "com.selvimex.kcma.get_location_details_return_object";
	String GET_LOCATION_DETAILS_RETURN_INTENT = "com.selvimex.kcma.get_location_details_return_intent";
	
	/**
	 * Values repeat across names, for example 2 for PARTS, PARTSCATALOG and PARTS_ORDER and 16 for
	 * DOWNLOADS and INSPECTION, so a value does not identify one name, and javac rejects two case
	 * labels with the same constant value in one switch.
	 */
	int HOME_SCREENITEM_KNOWLEDGE_CENTER = 9;
	int HOME_SCREENITEM_SERVICEBULLETINS = 12;
	int HOME_SCREENITEM_WORKSHOP_MANUALS = 14;
	int HOME_SCREENITEM_OPERATOR_MANUAL = 10;
	int HOME_SCREENITEM_FAULTCODES = 7;
	int HOME_SCREENITEM_ADVANCED_INSPECTION = 19;
	int HOME_SCREENITEM_ASSEMBLY_INSTRUCTIONS = 5;
	int HOME_SCREENITEM_DOWNLOADS = 16;
	int HOME_SCREENITEM_PDI = 3;
	int HOME_SCREENITEM_INSPECTION = 16;
	int HOME_SCREENITEM_REGISTRATION = 0;
	int HOME_SCREENITEM_PARTS = 2;
	int HOME_SCREENITEM_SERVICE_ORDER = 17;
	int HOME_SCREENITEM_SERVICE_QUOOTE = 18;
	int HOME_SCREENITEM_SERVICE_PLAN = 12;
	int HOME_SCREENITEM_TECH_PREP = 13;
	int HOME_SCREENITEM_COMPAIGN = 22;
	int HOME_SCREENITEM_CALENDAR = 20;
	int HOME_SCREENITEM_WARRANTY = 6;
	int HOME_SCREENITEM_SALES = 8;
	int HOME_SCREENITEM_SERVICE = 5;
	int HOME_SCREENITEM_PRODUCTS = 24;
	int HOME_SCREENITEM_PRODUCT360 = 23;
	int HOME_SCREENITEM_RETURNS =  21;
	int HOME_SCREENITEM_MYPRODUCTS =  10;
	int HOME_SCREENITEM_MAINTENANCE_INSPECTION = 9;
	int HOME_SCREENITEM_IOT = 11;
	int HOME_SCREENITEM_LOCATOR = 3;
	int HOME_SCREENITEM_SUPPORT = 4;
	int HOME_SCREENITEM_KNOWLEDGE = 1;
	int HOME_SCREENITEM_AGCO_SUPPORT = 4;
	int HOME_SCREENITEM_LIVE_SUPPORT_AGCO = 18;
	int HOME_SCREENITEM_LIVE_SUPPORT = 19;
	int HOME_SCREENITEM_PARTS_SUPPORT = 14;
	int HOME_SCREENITEM_OPTIMIZATION = 11;
	int HOME_SCREENITEM_MACHINE_HISTORY = 8;
	int HOME_SCREENITEM_MARKETING = 7;
	int HOME_SCREENITEM_PARTS_CATALOG = 13;
	int HOME_SCREENITEM_PARTSCATALOG = 2;
	int HOME_SCREENITEM_PARTS_ORDER = 2;
	int HOME_SCREENITEM_FORM = 1;
	int HOME_SCREENITEM_ENHANCED_SCHEMATICS = 6;
	int HOME_SCREENITEM_ENHACED_SCHEMATICS = 15;
	String PARTS_INFO_DB = "partsinfo.db";
	String LOCATOR_DB = "locator_lookup.db";
	String INSP_DB = "insp_lookup.db";
	String TECH_READY_DB = "techready.db";
	String APP_MESSAGES_LIST = "APP_MESSAGES_LIST";
	
	/**
	 * Constant false flags; a branch guarded by either is fixed when the using class is compiled.
	 */
	boolean SHOW_AS_SUB_SB_SUPPORT = false;
	boolean SHOW_AS_SUB_SB_PARTS = false;

	/**
	 * Mode values 3, 4 and 5 are distinct, so view, edit and new can share one int without
	 * clashing.
	 */
	int VIEW_MODE_CONSTATNT = 3;
	int EDIT_MODE_CONSTATNT = 4;
	int NEW_MODE_CONSTATNT = 5;
	/**
	 * Severities run from 1 to 5 with no gaps.
	 */
	int APP_MESSAGE_SEVERITY_1 = 1;
	int APP_MESSAGE_SEVERITY_2 = 2;
	int APP_MESSAGE_SEVERITY_3 = 3;
	int APP_MESSAGE_SEVERITY_4 = 4;
	int APP_MESSAGE_SEVERITY_5 = 5;
	/**
	 * Field keys for a scheduled event's start and end and the schedule's user.
	 */
	String TECH_START_DATE = "scheduleEvent_ScheduledStartDate";
	String TECH_END_DATE = "scheduleEvent_ScheduledEndDate";
	String TECH_USER_ID = "schedule_UserId";
	String TECH_HOME_ENTITY_DEF_NAME = "ServiceCalendarHome";
	String SERVICE_CALENDAR_ENTITY_NAME = "ServiceCalendarUser";
	
	String MR="OrderNew";
	
	int TENANT_ID = 17779;
	
	/**
	 * At most 25 attachments.
	 */
	int MAX_NO_ATTACHMENTS = 25;
	
	/**
	 * Relative paths starting with a slash, like the part paths above.
	 */
	String BECONTACT_SAVE_URL = "/beContact/save";
	String BECONTACT_USER_BY_EMAIL = "/user/byEmail";

    String ORGANIZATION_KCMA = "kcma";
    String ORGANIZATION_MIZE = "mize";

    /**
     * A ".properties" name, the format java.util.Properties loads as key=value lines.
     */
    String ORGANIZATION_FILE_NAME = "organization_settings.properties";

    String ORGANIZATION_TYPE_ADMIN = "admin";

    String ORGANIZATION_NAME = "ORGANIZATION_NAME";
    String CAMPAIGN_REQUEST = "CampaignRequest";
    String CAMPAIGN_DEFINITION = "CampaignDefinition";
    String ENTITY_TYPE_ORDER = "Order";
    /**
     * "COPY" equals MENU_OPTION_COPY, while COPY near the end holds "Copy".
     */
    String ENTITY_RELATION_COPY = "COPY";
    String ENTITY_RELATION_TYPE_SERVICE_ORDER = "ServiceOrder";
    /**
     * CUSTOMER_PARENT_ENTITY_TYPE_CATALOG further down holds the same "UserOrganizationType".
     */
    String ENTITY_TYPE_USER_ORGANIZATION_TYPE = "UserOrganizationType";

    String ACTION = "action";
    
    String ADD = "add";
    String REMOVE = "remove";
    
    String DELETED_ADDRESS_POSITION = "DELETED_ADDRESS_POSITION";
    
    String CATALOG_CODE_DEALER = "dealer";

    String ENTITY_PRODUCT_ATTRIBUTE_LOOKUP = "ProductAttributeLookup";
    /**
     * Form-encoded pairs joined by "&" for an OAuth 2.0 client-credentials request, with a scope
     * of three space-separated entries; the spaces are raw, so the text needs percent-encoding
     * before it goes into a URL.
     */
    String PC_3D_IMAGE_CLIENT_ID = "client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=client_credentials&scope=data:write data:read viewables:read";

    String LABEL_ALL_CATALOG ="allCatalog";

    String CUSTOMER_TYPE_CODE = "TYPE_CODE";
    String MZ_GLOBAL_SEARCH_DBNAME = "mz_inbox_database.db";
    String WARRANTY_GLOBAL_SEARCH_DBNAME = "warrantyclaims_databse.db";
    String WARRANTY_CLAIMS_WQ_ENTITY_NAME = "Claim";
    String PARTS_CATALOG_GLOBAL_SEARCH_DBNAME = "partcatalog_databse.db";
    String PARTS_ORDER_GLOBAL_SEARCH_DBNAME = "partsorder_databse.db";
    String PRODUCTREGSITRATION = "ProductRegistration";
	
    String KEY_BRANDING_ICONS = "icons";

    String INTENT_SERVICE_RESULT = "intent_service_result";
    String INTENT_SERVICE_LISTENER = "intent_service_listener";
    String INTENT_SERVICE_STATUS_UPDATE = "intent_service_status_update";
    String APPLICATION_LABELS_DOWNLOAD_COMPLETE_INTENT = "com.selvimex.pdi.app_labels_download_complete_intent";
    
    String REQ_TYPE_ISSUE = "Issue";

    int APP_CACHE_INTENT_REQUEST_CODE = 11111;

    /**
     * An int flag pair, 1 to call and 0 not to.
     */
    int	CALL_X_REF_SERVICES = 1;
    int	DONT_CALL_X_REF_SERVICES = 0;

    String CUSTOMER_PARENT_ENTITY_TYPE_CATALOG = "UserOrganizationType";
    /**
     * Same "BusinessEntityLookup" as REG_ENITITY_NAME_BUSINESS_ENTITY.
     */
    String CUSTOMER_PARENT_ENTITY_LOOKUP = "BusinessEntityLookup";

    /**
     * Three distinct result codes, 4321, 1234 and 12345.
     */
    int INTENT_SERVICE_RESULT_RESULT_CODE = 4321;
    int INTENT_SERVICE_STATUS_UPDATE_RESULT_CODE = 1234;
    int INTENT_SERVICE_ATTACHMENT_RESULT_CODE = 12345;
    
    
    String INTENT_SERVICE_WAITING_COUNT = "waitingIntentCount";
    String INTENT_SERVICE_TOTAL_COUNT = "totalCount";

    String ACTIVITY_TYPE_DESC = "activityTypeDesc";
    String ACTIVITY_TYPE_ID = "activityTypeId";

    String ENTITY_NAME_PRODUCT_SERIAL_LOOKUP = "ProductSerialLookup";
    
    String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	
	/**
	 * GLOBAL_SEARCH_RESULTS 0 and LOOKUP_SEARCH_RESULTS 1 are the two values stored under this
	 * key.
	 */
	String SEARCH_RESULTS_TYPE = "go_to_results";
	int GLOBAL_SEARCH_RESULTS = 0;
	int LOOKUP_SEARCH_RESULTS = 1;
	
	String IS_ENTITY_LOCKED = "isEntityLocked";

	String LABEL_MASTERID = "masterId";

	String LABEL_LANGUAGECODE ="languageCode";

	String ACTIVITY_EMAIL_TEMPLATE_CODE = "ACTIVITY_EMAIL_TEMPLATE_CODE";
	String ACTIVITY_EMAIL_TEMPLATE_ID = "ACTIVITY_EMAIL_TEMPLATE_ID";
	String ACTIVITY_LIVE_SUPPORT = "ACTIVITY_LIVE_SUPPORT";
	String ACTIVITY_PARTS_SUPPORT_NEW = "ACTIVITY_PARTS_SUPPORT_NEW";
	String ACTIVITY_PART_INFORMATION = "ACTIVITY_PART_INFORMATION";
	int ACTIVITY_REQ_CODE_ACTIVITY_TYPES = 1979;
	int ACTIVITY_REQ_CODE_EMAIL_TEMPLATES = 2087;
	int ACTIVITY_REQ_CODE_IMAGE_EDIT = 1099;
	int ACTIVITY_REQ_CODE_ORIGINAL_SERIAL = 9087;
	int ACTIVITY_REQ_CODE_POSITION_CODES = 1017;
	int ACTIVITY_REQ_CODE_RELATED = 1012;
	int ACTIVITY_REQ_CODE_SALES_REP = 1044;
	String ACTIVITY_TO_OPEN_IF_IN_FOREGROUND = "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND";
	String ACTIVITY_TYPE = "ACTIVITY_TYPE";
	/**
	 * Lower-case words, several in singular and plural pairs; ACTIVITY_TYPE_ONVIDEO and
	 * ACTIVITY_TYPE_VIDEO both hold "video".
	 */
	String ACTIVITY_TYPE_ALL = "all";
	String ACTIVITY_TYPE_ASSIGN = "assign";
	String ACTIVITY_TYPE_ATTACHMENT = "attachment";
	String ACTIVITY_TYPE_ATTACHMENTS = "attachments";
	String ACTIVITY_TYPE_CALL = "call";
	String ACTIVITY_TYPE_CALLS = "calls";
	String ACTIVITY_TYPE_COMMENT = "comment";
	String ACTIVITY_TYPE_COMMENTS = "comments";
	String ACTIVITY_TYPE_EMAIL = "email";
	String ACTIVITY_TYPE_EMAILS = "emails";
	String ACTIVITY_TYPE_MODE = "ACTIVITY_TYPE_MODE";
	String ACTIVITY_TYPE_MODE_NEW = "new";
	String ACTIVITY_TYPE_MODE_VIEW = "view";
	String ACTIVITY_TYPE_NAME = "ACTIVITY_TYPE_NAME";
	String ACTIVITY_TYPE_ONVIDEO = "video";
	String ACTIVITY_TYPE_PRINT = "print";
	String ACTIVITY_TYPE_SMS = "sms";
	String ACTIVITY_TYPE_TEXT = "text";
	String ACTIVITY_TYPE_TEXT_NOTIFY_CODE = "Product_Share_Sms";
	String ACTIVITY_TYPE_VIDEO = "video";
	String ADD_NEW_CUSTOMER = "add_new_customer";
	String ALLOCATED_SMALL = "allocated";
	String ANDROID_UTILS_SERVICES = "android_utils_services";
	String APPLICATION = "Application";
	String APPROVED = "Approved";
	String APPROVED_SMALL = "approved";
	String ATTACHMENTS_COMMENTS = "attachments_comments_Side";
	String AUTO_DETERMINE_POLICY = "autoDeterminePolicy";
	String AUTO_DETERMINE_REGISTRATION_POLICY = "autoDetermineRegistrationPolicy";
	String BARCODE_FAILURE = "failure";
	String BARCODE_STRING = "barcodeString";
	String BE_BASIC_INFO = "BE_BASIC_INFO";
	String BULK_CHECKLIST = "Bulk CheckList";
	String BULK_CHECKLIST_CUSTOMER = "Customers";
	/**
	 * Twenty per batch: 45 entries make three batches of 20, 20 and 5.
	 */
	int BULK_CHECKLIST_SIZE = 20;
	String BULK_REGISTRATION_BY_INVOICE = "BULK_REGISTRATION_BY_INVOICE";
	String BUNDLE_KEY_FORM_ID = "formId";
	String BUSINESS_ENTITY_OBJ = "BUSINESS_ENTITY_OBJ";
	String CATALOG_BUSINESSENTITYCONTACTTYPE = "BusinessEntityContactType";
	String CATALOG_BUSINESSENTITYDEPARTMENTTYPE = "BusinessEntityDepartmentType";
	String CATALOG_CHARGEUOM = "ChargeUOM";
	/**
	 * The value contains "&", which must be percent-encoded as %26 if it is placed in a query
	 * string.
	 */
	String CATALOG_ENTRY_CLEAN_AND_CAL_CODE = "Clean & Cal";
	String CATALOG_ENTRY_CODE_OTHER = "Other";
	String CATALOG_ENTRY_CODE_PARTS_CATALOG = "PartsCatalog";
	String CATALOG_ENTRY_CODE_SHOPPING_CART = "ShoppingCart";
	String CATALOG_ENTRY_DESTINATION_CODE = "Destination";
	String CATALOG_ENTRY_PACKING_COST_CODE = "PackingCost";
	String CATALOG_ENTRY_TAX_CODE = "Tax";
	String CATALOG_GEOGRAPHICREGION = "GeographicRegion";
	String CATALOG_OTHERCHARGETYPE = "OtherChargeType";
	String CATALOG_PREFERREDCONTACTMETHOD = "PreferredContactMethod";
	String CATALOG_PROFORMAINVOICECOUNTRY = "ProformaInvoiceCountry";
	String CATALOG_SUPPORT_REQUEST_CATEGORY = "SupportRequestCategory";
	String CLAIM = "Claim";
	/**
	 * Inbox codes compared exactly; CLIENT_META_INBOX_FGR_CODE and CLIENT_META_INBOX_RTN_RQST_CODE
	 * hold the same "INBOX-RTN_RQST", so both select one entry.
	 */
	String CLIENT_META_INBOX_CLAIMS_CODE = "INBOX-CLMS";
	String CLIENT_META_INBOX_CMPNDEFN_CODE = "INBOX-CMPNDEFN";
	String CLIENT_META_INBOX_CMPNRQST_CODE = "INBOX-CMPNRQST";
	String CLIENT_META_INBOX_COST_CHANGE_CODE = "INBOX-COSTCHGRQST";
	String CLIENT_META_INBOX_DOCMNTS_CODE = "INBOX-DOCMNTS";
	String CLIENT_META_INBOX_FGR_CODE = "INBOX-RTN_RQST";
	String CLIENT_META_INBOX_INSP_CODE = "INBOX-INSP";
	String CLIENT_META_INBOX_PARTS_SPRT_CODE = "INBOX-PARTS_SPRT";
	String CLIENT_META_INBOX_PDI_CODE = "INBOX-PDI";
	String CLIENT_META_INBOX_PLANREGN_CODE = "INBOX-PLANREGN";
	String CLIENT_META_INBOX_PLAN_QUOTE_CODE = "INBOX-PLANQUOTE";
	String CLIENT_META_INBOX_PRD_SPRT_CODE = "INBOX-PRD_SPRT";
	String CLIENT_META_INBOX_PRTSODR_CODE = "INBOX-PRTSODR";
	String CLIENT_META_INBOX_QUOTE_CODE = "INBOX-QUOTE";
	String CLIENT_META_INBOX_REGN_CODE = "INBOX-REGN";
	String CLIENT_META_INBOX_REGN_CODE_TECH = "INBOX-REGN-TECH";
	String CLIENT_META_INBOX_RMA_CODE = "INBOX-RMA";
	String CLIENT_META_INBOX_RTN_RQST_CODE = "INBOX-RTN_RQST";
	String CLIENT_META_INBOX_SOQUOTE_CODE = "INBOX-SOQUOTE";
	String CLIENT_META_INBOX_SO_CODE = "INBOX-SO";
	String CLIENT_META_INBOX_SO_TECH_CODE = "INBOX-SO-TECHQUEUE";
	String CLIENT_META_INBOX_SRVCPLAN_CODE = "INBOX-SRVCPLAN";
	String CLIENT_META_INBOX_STKTRN_CODE = "INBOX-STKTRN";
	String CLIENT_META_INBOX_SWCLMS_CODE = "INBOX-SWCLMS";
	String CLIENT_META_INBOX_TRDIN_CODE = "INBOX-TRDIN";
	String CLIENT_META_TARGET = "target";
	String CLOSED = "Closed";
	String CLOSED_SMALL = "closed";
	String COMMENT_BY = "commentBy";
	String COMMENT_DATE = "commentDate";
	String COMPLETED = "Completed";
	String CONTENT_TYPE = "CONTENT_TYPE";
	/**
	 * Values 0, 1 and 2 each belong to two names, so the value alone does not tell which item it
	 * came from, and javac rejects two case labels with the same constant value in one switch.
	 */
	int CONTEXT_MENU_ITEM_CART = 0;
	int CONTEXT_MENU_ITEM_COMMENTS = 1;
	int CONTEXT_MENU_ITEM_COPY = 2;
	int CONTEXT_MENU_ITEM_DELETE = 0;
	int CONTEXT_MENU_ITEM_DOWNLOAD = 5;
	int CONTEXT_MENU_ITEM_EDIT = 1;
	int CONTEXT_MENU_ITEM_REOPEN = 7;
	int CONTEXT_MENU_ITEM_REPLACE = 4;
	int CONTEXT_MENU_ITEM_STOLEN = 3;
	int CONTEXT_MENU_ITEM_SUBSTITUTE = 2;
	int CONTEXT_MENU_ITEM_TRANSFER = 6;
	String COPY = "Copy";
	String COUNTRY_LIST = "COUNTRY_LIST";
	/**
	 * Type names are capitalised words, compared exactly.
	 */
	String DATE_FORMAT_DATE = "Date";
	String DATE_FORMAT_DATE_DECIMAL = "Decimal";
	String DATE_FORMAT_DATE_NUMBER = "Number";
	String DATE_FORMAT_DATE_TIME = "DateTime";
	/**
	 * DELETE holds "Deleted", the status word, whereas REQUEST_TYPE_DELETE and MENU_OPTION_DELETE
	 * hold upper-case "DELETE".
	 */
	String DELETE = "Deleted";
	String DELETE_SMALL = "deleted";
	String DISABLE_LESS_THAN_CURRENT_DATE_INDICATE_PICKER = "DISABLE_LESS_THAN_CURRENT_DATE_INDICATE_PICKER";
	String DISABLE_NEW_EMAIL_OPTION = "DISABLE_NEW_EMAIL_OPTION";
	String DISABLE_REPLY_COMMENT_OPTION = "DISABLE_REPLY_COMMENT_OPTION";
	String DISABLE_REPLY_EMAIL_OPTION = "DISABLE_REPLY_EMAIL_OPTION";
	String DOMAIN_OBJECT = "DOMAIN_OBJECT";
	String DOWNLOAD_OFFLINE_LABEL = "download_icon";
	String EDIT = "Edit";
	int EDIT_TEXT_CHANGE_DELAY = 1500;
	/**
	 * The value is 3500, not the 2500 its name suggests; code using it gets 3500.
	 */
	int EDIT_TEXT_CHANGE_DELAY_2500 = 3500;
	int EDIT_TEXT_CHANGE_DELAY_EXTENDED_2000 = 2000;
	int EDIT_TEXT_CHANGE_DELAY_EXTENDED_SUPPORT = 2000;
	/**
	 * Lower-case search type words, compared exactly.
	 */
	String ELASTIC_SEARCH_TYPE_COUNT = "count";
	String ELASTIC_SEARCH_TYPE_CURRENT_LOCATION = "current_location";
	String ELASTIC_SEARCH_TYPE_SEARCH = "search";
	String ENABLEAMPMFORMAT = "enableAMPMFormat";
	String ENABLE_MULTISCAN = "enableMultiScan";
	/**
	 * Constant false flags, fixed in each using class at compile time.
	 */
	boolean ENABLE_OFFLINE_DOWNLOAD = false;
	boolean ENABLE_PRINT_PDF = false;
	String ENTITLMENT_OBJ = "ENTITLMENT_OBJ";
	String ENTITYNAME_RETURNLOOKUP = "ReturnLookup";
	String ENTITY_LOCK_ENTITY_TYPE = "EntityLockEntityType";
	String ENTITY_NAME_BUSINESS_ENTITY_CONTACTS_LOOKUP = "BusinessEntityContactsLookup";
	String ENTITY_NAME_BUSINESS_ENTITY_FILTER = "BusinessEntityFilter";
	String ENTITY_NAME_RELATIONAL_BUSINESS_ENTITY_ADDRESS = "RelationalBusinessEntityAddress";
	String ENTITY_TYPE_NOTIFICATION_WQ = "NotificationWQ";
	String ENTITY_TYPE_RETURN = "Return";
	String ENTITY_TYPE_VALUE = "PlanRegistration";
	String FIELD_CONTRACT_CODE = "contractCode";
	String FIELD_CUSTOMER_CITY = "customerCity";
	String FIELD_CUSTOMER_NAME = "customerName";
	/**
	 * Holds "customer_code" although named for a customer number.
	 */
	String FIELD_CUSTOMER_NUMBER = "customer_code";
	String FIELD_CUSTOMER_STATE = "customerState";
	String FIELD_DEALER_CODE = "dealerCode";
	/**
	 * The txterr* values differ from the camel-case keys around them, such as "structureCode" and
	 * "sequenceNo".
	 */
	String FIELD_PART_CMP_CMPCODE = "txterrcompcode";
	String FIELD_PART_CMP_STRCODE = "structureCode";
	String FIELD_PART_KIT_ENDDATE = "txterrenddt";
	String FIELD_PART_KIT_LIST_ITEM_PART_CODE = "partKitItems_0_part_code";
	String FIELD_PART_KIT_LIST_ITEM_PART_QTY = "txterrqty";
	String FIELD_PART_KIT_PRCMETHOD = "txterrprcmethod";
	String FIELD_PART_KIT_STARTDATE = "txterrstartdt";
	String FIELD_PART_SRL_PART_CODE = "part_code";
	String FIELD_PART_SRL_PART_SRLNUM = "serialNumber";
	String FIELD_PART_SRL_PART_TYPE = "txtparttypeerr";
	String FIELD_PART_SUBST_CODE = "txterrsubstcode";
	String FIELD_PART_SUBST_DATE = "txterrsubstdate";
	String FIELD_PART_SUBST_FAMILYCODE = "txterrfamilycode";
	String FIELD_PART_SUBST_NEW_PARTCODE = "substitutedPart_code";
	String FIELD_PART_SUBST_ORIGINAL_PARTCODE = "originalPart_code";
	String FIELD_PART_SUBST_SEQ_NUM = "sequenceNo";
	String FIELD_REGION_CODE = "regionCode";
	String FIELD_REG_ATTACHMENTS = "attachments";
	String FIELD_REG_CUST_ADDR1 = "customerAddress_address1";
	String FIELD_REG_CUST_ADDR_CITY = "customerAddress_city";
	String FIELD_REG_CUST_ADDR_TYPE = "customerAddress_type";
	String FIELD_REG_CUST_ADDR_ZIP = "customerAddress_zip";
	String FIELD_REG_CUST_TYPE = "registrationTypeCode";
	String FIELD_REG_CUST_VALUE = "customerBECode";
	String FIELD_REG_INVOICE_NUMBER = "invoiceNumber";
	/**
	 * The "_0_" segment fixes the first element of the relations list; any other element needs a
	 * key with a different index, as does FIELD_PART_KIT_LIST_ITEM_PART_CODE.
	 */
	String FIELD_REG_PRODUCT_PARENT_SERIAL_NUMBER = "productSerial_productSerialRelations_0_parentSerialNumber";
	String FIELD_REG_PRODUCT_SERIAL_BRAND_CODE = "productSerial_brandCode";
	String FIELD_REG_PRODUCT_SERIAL_ID = "productSerial_serialNumber";
	String FIELD_REG_PROD_BRAND = "product_brand";
	String FIELD_REG_PROD_MODEL = "product_model";
	String FIELD_REG_PROD_SERIAL_MODEL = "productSerial_model";
	String FIELD_REG_PUR_LOC_TYPE = "invoiceBETypeCode";
	String FIELD_REG_PUR_LOC_VALUE = "invoiceBECode";
	String FIELD_REG_TYPE = "registration_type";
	String FIELD_REQUESTOR_TYPE_X0020 = "requestorTypeX0020";
	String FIELD_SUPPORT_LOCATION = "supportLocation";
	String FIELD_WARRANTY_MDL_CODE = "warrantyModelCode";
	String FIELD_WARRANTY_PRD_CODE = "warrantyProductCode";
	String FORM_DEFINITION_ASSETS = "off_form_definition";
	int FORWARD_SHIPMENT_REQ_CODE = 36271;
	String GLOBAL_FILTER_MODEL = "GLOBAL_FILTER_MODEL";
	int GLOBAL_HEADER_ITEM_APPLICATIONS = 25;
	int GLOBAL_HEADER_ITEM_SERVICES = 3;
	int GLOBAL_ITEM_COMMERCE = 4;
	int GLOBAL_ITEM_COMMUNNITY = 5;
	int GLOBAL_ITEM_DISCOVERY = 6;
	int GLOBAL_ITEM_DOWNLOADS = 2;
	int GLOBAL_ITEM_FEEDBACK = 7;
	int GLOBAL_ITEM_HELP = 26;
	int GLOBAL_ITEM_HOME = 0;
	int GLOBAL_ITEM_INBOX = 1;
	int GLOBAL_ITEM_INSPECTION = 8;
	int GLOBAL_ITEM_IOT = 9;
	int GLOBAL_ITEM_KNOWLEDGE = 10;
	int GLOBAL_ITEM_LOCATOR = 11;
	int GLOBAL_ITEM_LOGOUT = 29;
	int GLOBAL_ITEM_LOYALTY = 12;
	int GLOBAL_ITEM_MYPRODUCTS = 13;
	int GLOBAL_ITEM_OFFERS = 14;
	int GLOBAL_ITEM_PARTS = 15;
	int GLOBAL_ITEM_PLANS = 16;
	int GLOBAL_ITEM_PROFILE = 27;
	int GLOBAL_ITEM_RATINGS = 17;
	int GLOBAL_ITEM_REGISTRATION = 18;
	int GLOBAL_ITEM_SERVICE = 19;
	int GLOBAL_ITEM_SERVICE_PLAN = 20;
	int GLOBAL_ITEM_SETTINGS = 28;
	int GLOBAL_ITEM_SOCIALIZE = 21;
	int GLOBAL_ITEM_SUBSCRIPTIONS = 22;
	int GLOBAL_ITEM_SUPPORT = 23;
	int GLOBAL_ITEM_WARRANTY = 24;
	String HIDE_SEARCH_IN_LOOKUP = "HIDE_SEARCH_IN_LOOKUP";
	String HOCKEYAPP_ID = "HOCKEYAPP_ID";
	String HOCKEY_APP_PROPERTIES_FILE = "hockeyapp.properties";
	int IMPORT_ORDERS = 31126;
	int IMPORT_PICKLIST = 31125;
	int IMPORT_RETURNS = 31026;
	String IMPORT_TYPE = "import_type";
	String INBOX = "sb_inbox";
	String INSPECTIONFORM = "InspectionForm";
	String INSTANT_HELP_URL = "https://help.partner.example/open/team_page";
	String INTL_NAME = "intl_Name";
	String INWORK_SMALL = "inwork";
	String IS_EMAIL_REPLY = "IS_EMAIL_REPLY";
	String IS_FAVOURITE = "isFavourite";
	boolean IS_FORCE_DOWNLOAD_META_ENABLED = false;
	boolean IS_FORCE_DOWNLOAD_META_ENABLED_IN_HOME = false;
	String IS_FROM_KC_PRDT_SRL_LOOKUP = "IS_FROM_KC_PRDT_SRL_LOOKUP";
	String IS_HIDE_EMAIL_TEMPLATES = "IS_HIDE_EMAIL_TEMPLATES";
	String IS_IMPORT_LOOKUP = "isImportLookup";
	String IS_IT_FROM_WEB_VIEW_ACTIVITY = "IS_IT_FROM_WEB_VIEW_ACTIVITY";
	String IS_KO = "IS_KO";
	String IS_UPLOADING_FILE = "IS_UPLOADING_FILE";
	String ITEM_SELECTED = "item_selected";
	String KNOWLEDGE_CENTER = "sb_knowledge_center";
	/**
	 * LABEL holds plural "labels" and MESSAGE further down holds plural "messages".
	 */
	String LABEL = "labels";
	String LABEL_ADDR_ADDRESS1 = "addr_Address1";
	String LABEL_ADDR_ADDRESS2 = "addr_Address2";
	String LABEL_ADDR_ADDRESS3 = "addr_Address3";
	String LABEL_ADDR_CITY = "addr_City";
	String LABEL_ADDR_COUNTRYNAME = "addr_CountryName";
	String LABEL_ADDR_ID = "addr_Id";
	String LABEL_ADDR_STATE = "addr_State";
	String LABEL_ADDR_ZIP = "addr_Zip";
	String LABEL_ALIGNMENT = "alignment";
	String LABEL_BE_REFERENCE = "businessEntityRelationRef";
	String LABEL_BRAND_CODE = "BRAND_CODE";
	String LABEL_CONDITION = "condition";
	String LABEL_CONTACT_DEPARTMENT = "cnt_Department";
	String LABEL_CONTACT_EMAIL = "cnt_Email";
	String LABEL_CONTACT_FNAME = "cnt_FirstName";
	String LABEL_CONTACT_LNAME = "cnt_LastName";
	String LABEL_CONTACT_PHONE = "cnt_Phone";
	String LABEL_CONTACT_PHONE_EXT = "cnt_Phone_Ext";
	String LABEL_CONTACT_TYPE = "cnt_ContactType";
	String LABEL_COUNT = "count";
	String LABEL_COUNTRY_CODE = "countryCode";
	String LABEL_DISPLAY_TYPE = "displayType";
	String LABEL_ENTRY_INTL_NAME = "entry_Intl_Name";
	String LABEL_ENTRY_ITEM_CODE = "entry_ItemCode";
	String LABEL_GLOBAL_SEARCH = "global_search";
	String LABEL_INDEXEDTIME = "indexedTime";
	String LABEL_INTL_NAME = "intl_Name";
	String LABEL_IS_ACTIVE = "isActive";
	String LABEL_IS_REQUIRED = "isRequired";
	String LABEL_IS_REQUIRED_FOR_UPDATE = "isRequiredForUpdate";
	String LABEL_ITEM_ID = "item_id";
	String LABEL_ITEM_STRUCTURE_CODE = "item_structureCode";
	String LABEL_KNOWLEDGE_ITEM = "KnowledgeItem";
	String LABEL_LOOKUP_HAS_SUB_SECTION_OPTION = "hasSubSectionOption";
	String LABEL_LOOKUP_SEARCH = "lookup_search";
	String LABEL_MASTER_BE_CODE = "master_BeCode";
	String LABEL_MASTER_BE_TYPE_CODE = "master_BeTypeCode";
	String LABEL_MASTER_ITEM_POSTN_CODE = "master_ItemPostnCode";
	String LABEL_MASTER_ITEM_SERIAL_NO = "master_ItemSerialNo";
	String LABEL_MASTER_ITEM_STR_CODE = "master_ItemStrCode";
	String LABEL_MASTER_LATEST_ATTACHMENT_NAME = "master_LatestAttachmentName";
	String LABEL_MASTER_NUMBER = "master_Number";
	String LABEL_MASTER_PARTICIPANTS = "master_Participants";
	String LABEL_MASTER_PARTICIPANT_HOTSPOTS = "master_ParticipantHotSpots";
	String LABEL_MASTER_PRODUCT_SERIAL_BRAND_CODE = "master_ProductSerial_BrandCode";
	String LABEL_MASTER_PRODUCT_SERIAL_CATEGORY_CODE = "master_ProductSerial_CategoryCode";
	String LABEL_MASTER_PRODUCT_SERIAL_MODEL = "master_ProductSerial_Model";
	String LABEL_MASTER_PRODUCT_SERIAL_SERIAL_NUMBER = "master_ProductSerial_SerialNumber";
	String LABEL_MASTER_PRODUCT_TYPE = "master_ProductType";
	/**
	 * Same "Software" as REG_SW_PRODUCT_SERIAL_PRODUCT_TYPE_VALUE.
	 */
	String LABEL_MASTER_PRODUCT_TYPE_VALUE = "Software";
	String LABEL_MASTER_SERIAL_EXTND_WARRANTY_EXPIRY_DT = "master_SerialExtendedWarrantyExpiryDate";
	String LABEL_MASTER_SERIAL_STD_WARRANTY_EXPIRY_DT = "master_SerialStandardWarrantyExpiryDate";
	String LABEL_PARTS_ORDER_ENTITY = "porder";
	String LABEL_PARTS_ORDER_WQ = "PurchaseOrderWQ";
	String LABEL_PART_CODE = "part_code";
	String LABEL_PART_DESC = "partsDescription";
	String LABEL_PART_NAME = "part_name";
	String LABEL_PART_NMMBER = "partNumber";
	String LABEL_POST_STRING = "postString";
	String LABEL_PRODUCT_BRAND = "Brand";
	String LABEL_PRODUCT_MODEL = "Model";
	String LABEL_PRODUCT_SERIAL = "Product Serial";
	String LABEL_PUBLICATION_ID = "publicationID";
	String LABEL_PURCHASE_DATE = "Purchase Date";
	String LABEL_PURCHASE_LOCATION = "Purchase Location";
	String LABEL_PURCHASE_LOCATION_TYPE = "Purchase Location Type";
	String LABEL_PURCHASE_LOC_TYPE_CATLG_NAME = "PurchaseLocationType";
	String LABEL_REGISTRATION_TYPE = "Registration Type";
	String LABEL_REG_COVERAGE_TYPE = "REGISTRATION_COVERAGE_TYPE";
	String LABEL_REG_DEALER = "dealer";
	String LABEL_REG_MASTER_ACTIVE = "master_IsActive";
	String LABEL_REG_MIZE_DEALER = "MIZEDEALER";
	String LABEL_REG_NEW = "New";
	String LABEL_REG_TRANSFER = "Transfer";
	/**
	 * "Coverage#" and "Policy#" contain "#", which must be percent-encoded as %23 in a URL.
	 */
	String LABEL_REG_WARRANTY_COVERAGE_NUM = "Coverage#";
	String LABEL_REG_WARRANTY_COVERAGE_SHORT_TYPE = "CVRG_TYP";
	String LABEL_REG_WARRANTY_COVERAGE_TERM_CODE = "term_Code";
	String LABEL_REG_WARRANTY_COVERAGE_TERM_SHORT_CODE = "CVRG_CD";
	String LABEL_REG_WARRANTY_COVERAGE_TYPE = "CoverageType";
	String LABEL_REG_WARRANTY_PLCYTYPE = "PLCY_TYPE";
	String LABEL_REG_WARRANTY_POLICYNUM = "Policy#";
	String LABEL_REG_WARRANTY_POLICY_ID = "policyId";
	String LABEL_REG_WARRANTY_POLICY_NO = "PLCY_NO";
	String LABEL_REG_WARRANTY_POLICY_TYPE = "PolicyType";
	String LABEL_SEARCH_TEXT = "search_text";
	String LABEL_SEARCH_TEXT_VALUE = "LABEL_SEARCH_TEXT_VALUE";
	String LABEL_SERVICE_BOMID = "serviceBOMID";
	String LABEL_SERVICE_BULLETIN_CODE = "serviceBulletinCode";
	String LABEL_SERVICE_BULLETIN_ID = "serviceBulletinID";
	String LABEL_SERVICE_PLAN_WQ = "WQServicePlan";
	String LABEL_SORT_ATTRIBUTES = "sortAttributes";
	String LABEL_SORT_BY = "sort_by";
	String LABEL_STRING = "STRING";
	String LABEL_TENANT_CODE = "tenantCode";
	String LABEL_TENANT_ID = "tenantId";
	String LABEL_TITLE = "title";
	String LABEL_TOTAL_COUNT_RESTRICTED = "totalCountRestricted";
	String LABEL_WARRANTY_CLAIMS_ENTITY = "Claim";
	String LABEL_WARRANTY_CLAIMS_WQ = "ClaimWQ";
	String LABEL_YES_OR_NO = "YesOrNo";
	String LABEL_ZEROTH_HOME_LIST = "ZEROTH_HOME_LIST";
	String LAUNCH_SB_NAME = "launch_sb_name";
	/**
	 * A constant true flag fixed at compile time in each using class.
	 */
	boolean LOAD_NEW_UI_INBOX_CHANGES = true;
	String LOCALE_LIST = "LOCALE_LIST";
	String LOCATOR_HELP = "Locator Help";
	String MASTERDATA_TABLE_MAPPER = "MASTERMAPPER";
	String MASTER_DOWNLOAD_OFFLINE = "master_Download_Offline";
	String MASTER_EXTN01_VALUE = "master_Extn01Value";
	String MASTER_LOCK_LOCKEDBYUSER_LABEL = "lockedBy";
	String MASTER_PARENT_BE_CODE = "master_ParentBECode";
	String MASTER_PARENT_BE_TYPE_CODE = "master_ParentBETypeCode";
	String MENU_OPTION_ACCPT = "ACCPT";
	String MENU_OPTION_ATTD_RPRT = "ATTD_RPRT";
	String MENU_OPTION_CLK_OUT = "CLK_OUT";
	String MENU_OPTION_CRT_PO = "CRT_PO";
	String MENU_OPTION_CRT_RO = "CRT_RO";
	String MENU_OPTION_IS_ADMIN = "IS_ADMIN";
	String MENU_OPTION_IS_CUSTOMER = "IS_CUSTOMER";
	String MENU_OPTION_IS_USER = "IS_USER";
	String MENU_OPTION_PRNT_INVCPDF = "PRNT_INVCPDF";
	String MESSAGE = "messages";
	String MIZE_PART_TYPE = "mizePartType";
	String MIZE_RESPONSE = "mizeResponse";
	String MULTI_SELECT_CATALOG_NAME = "multi_select_catalog_name";
	/**
	 * Five recent locations.
	 */
	int NO_OF_RECENT_LOCATIONS = 5;
	String OFFLINE_PART_SPRT = "sb_parts_support";
	String OFFLINE_PRDT_SPRT = "sb_product_support";
	String OFFLINE_SUPPORT = "sb_support";
	String OPEN = "Open";
	String OPEN_NEED_INFO = "Open-Need Info";
	String OPEN_NEED_INFO_SMALL = "open-need info";
	String OPEN_SMALL = "open";
	int PADDING_SIZE = 5;
	String PARTS_RETURN = "PartsReturn";
	String PARTS_SUPPORT = "PartsSupport";
	String PART_ATTRIBUTE_KEY = "PRTATTR";
	String PART_KIT_DEL = "/part/kit";
	String PART_MASTER_ORIGINAL_PART = "master_OriginalPart";
	String PART_SUBSTITITE_FROM_CTXMENU = "PART_SUBSTITITE_FROM_CTXMENU";
	String PART_SUBSTITUTE_KEY = "PRTSUBST";
	/**
	 * PDI_COUCH_DB_IS_SYNC_READY is "SyncReady" and PDI_COUCH_DB_KEY_READY_TO_SYNC is
	 * "readyTosync"; they are distinct keys.
	 */
	String PDI_COUCH_DB_ENTITY_DATA = "entityData";
	String PDI_COUCH_DB_ENTITY_ID = "id";
	String PDI_COUCH_DB_ENTITY_SYNC = "entitySync";
	String PDI_COUCH_DB_IS_SYNC_READY = "SyncReady";
	String PDI_COUCH_DB_KEY_DOWNLOAD_DETAILS = "downloadDetails";
	String PDI_COUCH_DB_KEY_ENTITY_META = "entityMeta";
	String PDI_COUCH_DB_KEY_FORM_DEF_DATA = "formDefData";
	String PDI_COUCH_DB_KEY_FORM_DEF_ID = "formDefId";
	String PDI_COUCH_DB_KEY_FORM_DEF_NAME = "formDefName";
	String PDI_COUCH_DB_KEY_FORM_VALIDATION_DATA = "validationData";
	String PDI_COUCH_DB_KEY_FORM_VERSION = "formVersion";
	String PDI_COUCH_DB_KEY_IS_NEW_FORM = "isNewForm";
	String PDI_COUCH_DB_KEY_READY_TO_SYNC = "readyTosync";
	String PDI_COUCH_DB_KEY_iS_DOWNLOADED = "isDownloaded";
	String PDI_COUCH_DB_TYPE_VALUE = "type";
	/**
	 * Ends with a space so a number can be appended: "New Form " plus 3 gives "New Form 3".
	 */
	String PDI_OFFLINE_RECORD_NAME = "New Form ";
	String PLAN = "Plan";
	String PRODUCTFILTER_DONE = "PRODUCTFILTER_DONE";
	String PRODUCTFILTER_INSTANCE = "PRODUCTFILTER_INSTANCE";
	String PRODUCTFILTER_PRODUCT_REG_OBJECT = "productfilterproductregobject";
	String PRODUCTFILTER_PRODUCT_SERIAL_INCLUDE = "productfilter_product_serial_include";
	String PRODUCT_CATEGORY_VALUE = "master_Code";
	String PRODUCT_RELATED = "Related";
	String PROD_REG_OBJ = "PROD_REG_OBJ";
	String PROD_SERIAL_OBJ = "PROD_SERIAL_OBJ";
	String PURCHASE_CUST_LOC_CODE = "purLocationCode";
	String PURCHASE_CUST_LOC_NAME = "purLocationName";
	String PURCHASE_CUST_LOC_TYPE = "purLocationType";
	String PURCHASE__LOCATION_TYPES_CATALOG = "PurchaseLocationType";
	int READ_CSV_CODE = 31019;
	int READ_EXCEL_CODE = 31018;
	String REASON_CODE_DELETED_REASON = "Deleted_Reason";
	String REGISTRATION_APPLICATION_TYPES_CATALOG = "RegistrationApplicationType";
	String REGISTRATION_CUST_ADDRESS_CATAOG = "AddressType";
	String REGISTRATION_CUST_SUB_TYPE_CATAOG = "CustomerSubType";
	String REGISTRATION_CUST_TYPE_CATAOG = "RegistrationCustomerType";
	String REGISTRATION_DB = "registration.db";
	String REGISTRATION_OBJECT = "registrationObj";
	String REGISTRATION_POLICY_TYPE_CATALOG = "PolicyType";
	String REGISTRATION_USAGE_UOM_CATALOG = "UsageUOM";
	String REGSITRATION = "Registration";
	String REG_ENTITY_NAME_POLICY = "PolicyLookup";
	String REG_ENTITY_NAME_PRODUCT_SERIAL_LOOOKUP = "ProductSerialLookup";
	String REG_OBJ = "regObj";
	String REG_VIEW_BUNDLE = "regViewBundle";
	String REL_PROD_REGISTRATION = "ProductRegistration";
	String REL_PROD_REGISTRATION_CUSTOMER = "ProductRegistrationCustomer";
	String REP5PRO_LICENSEKEY = "YOUR_LICENSE_KEY";
	String RETURN = "Return";
	String RETURNS_ENTITY = "WQOrderReturn";
	String RETURNS_ENTITYNAME = "OrderReturn";
	/**
	 * ROLE_ADMIN holds "company"; ROLE_DEALER's "dealer" equals LABEL_REG_DEALER and
	 * CATALOG_CODE_DEALER.
	 */
	String ROLE_ADMIN = "company";
	String ROLE_CUSTOMER = "Customer";
	String ROLE_DEALER = "dealer";
	String SAVE_TO_REALM = "save_to_realm";
	String SB_BULK_REGISTRATION = "BULK_REGISTRATION";
	String SB_CHANGE_PASSWORD = "change_password";
	String SB_KC_ENTITY_NAME = "Knowledge";
	String SB_KC_OFFLINE_ENTITY_NAME = "Knowledge_offline";
	String SB_PRODUCT_INFORMATION = "Product Information";
	String SB_SERVICE_PLAN_WQ_ENTITY_NAME = "WQServicePlan";
	String SB_TITLE_KNOWLEDGE_CENTER = "Knowledge Center";
	String SB_TITLE_KNOWLEDGE_OBJECT = "Knowledge objects";
	String SB_TITLE_PDI = "PDI";
	String SB_TYPE_KNOWLEDGE_CENTER = "KO";
	String SERVICEURL = "serviceUrl";
	int SKU_REQ_CODE = 1301;
	String SP_ENITITY_NAME_SERVICE_PLAN = "ServicePlan";
	String SP_LABEL_MASTER_STATUS_CODE = "master_Status";
	String SP_OBJECT = "serviceplanObj";
	/**
	 * STATUS_DINED holds "Denied", the same text as STATUS_DENIED.
	 */
	String STATUS_APPROVED = "Approved";
	String STATUS_CORRECTED = "Corrected";
	String STATUS_DINED = "Denied";
	String STATUS_OBSOLETE = "Obsolete";
	String STATUS_RE_OPENED = "Re-Opened";
	String STATUS_UNDER_REVIEW = "Under Review";
	String SUB_STREAM_LIST = "SUB_STREAM_LIST";
	String SUPPORT_ACTION_PERFORMED_COPIED = "copied";
	String SUPPORT_ACTION_PERFORMED_SAVED = "saved";
	String SUPPORT_ACTION_PERFORMED_SUBMITTED = "submitted";
	String SUPPORT_ACTION_PERFORMED_VIEWED = "viewed";
	String SUPPORT_ENTITY_NAME_AAGCO_BRANCH_PDI = "MyOrgSupportRequestWQ";
	String SUPPORT_ENTITY_NAME_AAGCO_GLOBAL_SEARCH = "SupportRequest";
	String SUPPORT_ENTITY_NAME_GLOBAL_SEARCH = "ProductSupport";
	/**
	 * Five comma-separated statuses with no spaces; splitting on "," yields 5 entries, the last
	 * being "Resolved-WDF" with its hyphen intact.
	 */
	String SUPPORT_ENTITY_STATUSES = "Pending,NeedInfo,Resolved,Closed,Resolved-WDF";
	String SUPPORT_KO_AGCO_ENTITY_NAME = "KnowledgePanel";
	String SUPPORT_KO_ENTITY_NAME = "Knowledge";
	String SUPPORT_REC_STATUS = "recordStatus";
	String SUPPORT_RELATED_ID = "relatedId";
	String SUPPORT_RELATED_ID_STATUS = "relatedIdStatus";
	String TEMPLATE_TYPE = "templateType";
	String TEMPLATE_TYPE_VALUE = "WarrantyCertificate";
	String TRIMBLEPRODUCTSERIALSERVICELOCATOR = "TrimbleProductSerialServiceLocator";
	String TYPE_CODE = "typeCode";
	String TYPE_OF_ATTACHMENT = "typeOfAttachment";
	String USER_DEFAULT_BRAND = "USER_DEFAULT_BRAND";
	String USER_DEFAULT_BRAND_CODE = "USER_DEFAULT_BRAND_CODE";
	String USER_FEEDBACK_FORMCATEGORY = "formCategory";
	String USER_FEEDBACK_INSPECTIONTYPE = "inspectionType";
	String USER_PROFILE = "User Profile";
	String VIEW = "View";
	String WARRANTY_CLAIM_EDIT = "WARRANTY_CLAIM_EDIT";
	String WARRANTY_CLAIM_EDIT_STATUS = "WARRANTY_CLAIM_EDIT_STATUS";
	String WEBVIEW_TITLE = "WEBVIEW_TITLE";
	/**
	 * A lower-case name, but still an implicitly static final constant false.
	 */
	boolean isSkipEnabled = false;
	String svcPart = "svcPart";
}
