package com.selvimex.service.serviceorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.common.GetProductInfoAsyncTaskPost;
import com.selvimex.common.ProductInformationServiccePolicyAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.product.ProductRegistration;
import com.selvimex.domain.product.ProductSerial;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.domain.serviceentity.ServiceEntityRequestProduct;
import com.selvimex.dywidgets.MZActivity_template_SO;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service order screen that fills one service request card per request and opens product lookups
 * from a card's model and serial fields.
 */
public class ServiceOrder_template_so extends
        MZActivity_template_SO {

    private boolean isHPClient = false;

    /**
     * Binds one request card. The index is the request's zero-based position in the service order;
     * it drives the "n of m" counter and is passed to every loadDetailsScreen call. The model
     * field is overwritten here, and all listeners set below read it when tapped, not when bound.
     */
    private void updateSRdata(LinearLayout card, final ServiceEntityRequest sr, final int index) {

        final LinearLayout srCardLayout = card;
        final String tenantCode = sr.getTenantCode();

        srCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailsScreen(1, index);
            }
        });
        TextView partsAmountText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.partsAmountText);
        TextView laborAmountText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.laborAmountText);
        TextView otherAmountText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.otherAmountText);
        TextView srProductCountText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.srProductCountText);

        TextView partsLableText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.partsLableText);
        TextView laborLableText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.laborLableText);
        TextView otherLableText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.otherLableText);
        TextView srProductLableText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.srProductLableText);
        LinearLayout llProLine = (LinearLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.prblmSerailLayout);
        final LinearLayout llProblemLine = (LinearLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.ll_pblm_descp);
        LinearLayout llSectionsLayout = (LinearLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.ll_sections);
        LinearLayout installSumLayout = (LinearLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.installSumLayout);
        final TextView productCountText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.productCountText);
        RelativeLayout so_sr_parts_layout = (RelativeLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.so_sr_parts_layout);
        RelativeLayout so_sr_labor_layout = (RelativeLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.so_sr_labor_layout);
        RelativeLayout so_sr_others_layout = (RelativeLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.so_sr_others_layout);
        RelativeLayout so_sr_products_layout = (RelativeLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.so_sr_products_layout);

        // Section visibility is changed only under checkBlueStar; otherwise the layout's own
        // visibility stays. The status test ignores case and accepts both "In Work" and "InWork".
        if(checkBlueStar() && (serviceOrder != null && serviceOrder.getEntityStatus() != null)) {
            String parsedStatus = serviceOrder.getEntityStatus();
            if(parsedStatus.equalsIgnoreCase("In Work") || parsedStatus.equalsIgnoreCase("InWork") || parsedStatus.equalsIgnoreCase("MaterialPending") || parsedStatus.equalsIgnoreCase("Completed") || parsedStatus.equalsIgnoreCase("Cancelled")) {
                llSectionsLayout.setVisibility(View.VISIBLE);
            } else {
                llSectionsLayout.setVisibility(View.GONE);
            }
        }

        TextView addPartsIconText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.addPartsIconText);
        TextView addLaborIconText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.addLaborIconText);
        TextView addOtherIconText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.addOtherIconText);
        TextView addProductIconText =(TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.addProductIconText);

        TextView typeValueText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.typeValueText);
        TextView prblmDescValueText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.prblm_desc_text);

        TextView modelNumValueText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.model_num_text);
        TextView serialNumValueText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.serial_num_text);
        TextView srCountValueText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.sr_count_text);
        TextView srCardPreviousArrow = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.leftArrowIcon);
        TextView srCardNextArrow = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.rightArrowIcon);

        TextView serialInfoIconText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.serialInfoIconTxt);
        TextView modelInfoIconText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.modelInfoIconTxt);

        FrameLayout modelInfoFrame = (FrameLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.modelInfoIconFrame);
        FrameLayout serialInforFrame = (FrameLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.serialInfoIconFrame);


        // The arrow, info and add views use typeFace before their text is restyled below.
        serialInfoIconText.setTypeface(typeFace);
        modelInfoIconText.setTypeface(typeFace);
        srCardPreviousArrow.setTypeface(typeFace);
        srCardNextArrow.setTypeface(typeFace);

        addPartsIconText.setTypeface(typeFace);
        addLaborIconText.setTypeface(typeFace);
        addOtherIconText.setTypeface(typeFace);
        addProductIconText.setTypeface(typeFace);

        // getMediumText is applied to whatever text each add icon already holds, so the text comes
        // from the layout.
        addPartsIconText.setText(getMediumText(addPartsIconText.getText().toString()));
        addLaborIconText.setText(getMediumText(addLaborIconText.getText().toString()));
        addOtherIconText.setText(getMediumText(addOtherIconText.getText().toString()));
        addProductIconText.setText(getMediumText(addProductIconText.getText().toString()));

        partsLableText.setText(getMediumText("Parts"));
        laborLableText.setText(getMediumText("Labor"));
        otherLableText.setText(getMediumText("Others"));
        srProductLableText.setText(getMediumText("Products"));


        // Only the first product of the request feeds the model and serial fields and the product
        // lookups.
        String serialNumber = null;


        if(sr!=null && sr.getProduct() !=null && sr.getProduct().size()>0){
            // model is an instance field shared by all cards. If this request has no products, the
            // field keeps the value from the previous call.
            model = sr.getProduct().get(0).getModel();
            serialNumber = sr.getProduct().get(0).getSerialNumber();
        }



        srCardPreviousArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sr_card_pager.setCurrentItem(sr_card_pager.getCurrentItem() - 1);
            }
        });

        srCardNextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sr_card_pager.setCurrentItem(sr_card_pager.getCurrentItem() + 1);
            }
        });


        // The model info icon and link are wired only for a non-blank model. Under checkBlueStar
        // the icon keeps its layout visibility and taps do nothing.
        if(model!=null && !model.trim().isEmpty()){
            if(!checkBlueStar()) {

                modelInfoIconText.setVisibility(View.VISIBLE);
            }
            modelNumValueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!checkBlueStar()) {
                        launchProductInfo(tenantCode, model);
                    }
                }
            });
        }
        // Unlike the model icon, the serial icon is shown even under checkBlueStar, but taps still
        // do nothing there.
        if(serialNumber!=null  && !serialNumber.trim().isEmpty()){

            serialInfoIconText.setVisibility(View.VISIBLE);
            serialNumValueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!checkBlueStar()) {
                        // The first product is read again at tap time, so the lookup uses the
                        // list's contents when tapped.
                        launchProduct360(sr.getProduct().get(0).getSerialNumber(), sr.getProduct().get(0).getCategoryCode(), model, sr.getProduct().get(0).getBrandCode());
                    }
                }
            });
        }
        // The frame listeners are set whatever the model and serial values are.
        modelInfoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkBlueStar()) {
                    launchProductInfo(tenantCode, model);
                }
            }
        });
        serialInforFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkBlueStar()) {
                    launchProduct360(sr.getProduct().get(0).getSerialNumber(), sr.getProduct().get(0).getCategoryCode(), model, sr.getProduct().get(0).getBrandCode());
                }
            }
        });

        LinearLayout llAddParts = (LinearLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.addPartsLayout);


        // This check ignores case and hides the add icons with INVISIBLE, so they keep their space
        // in the card.
        if(serviceOrder.getEntityStatus().equalsIgnoreCase("completed")){
            addPartsIconText.setVisibility(View.INVISIBLE);
            addLaborIconText.setVisibility(View.INVISIBLE);
            addOtherIconText.setVisibility(View.INVISIBLE);
            addProductIconText.setVisibility(View.INVISIBLE);
        }

        llAddParts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailsScreen(2, index);
            }
        });

        so_sr_parts_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailsScreen(2, index);
            }
        });

        so_sr_labor_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailsScreen(3, index);
            }
        });

        so_sr_others_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under checkBlueStar the others section opens screen 3, the same one labor opens.
                // Otherwise it opens screen 4.
                if(checkBlueStar()) {
                    loadDetailsScreen(3, index);
                }else{
                    loadDetailsScreen(4, index);
                }
            }
        });

        if(sr != null){
            if(sr.getRequestType()!=null && !sr.getRequestType().isEmpty()){
                // The catalog name is shown when found. Otherwise the raw request type is shown as
                // it is.
                String requestType = com.selvimex.androidutils.catalogs.CatalogUtils.getInstance().getNameFromCatalog(this, "ServiceRequestType", sr.getRequestType().trim());
                if(requestType != null && !requestType.isEmpty()){
                    typeValueText.setText(requestType);
                }
                else {
                    typeValueText.setText(sr.getRequestType());
                }
            }else{
                typeValueText.setText("Not Available");
            }
            if(sr.getComplaintDescription()!=null && !sr.getComplaintDescription().trim().isEmpty()) {
                prblmDescValueText.setText(sr.getComplaintDescription());
            }else{
                prblmDescValueText.setText("Not Available");
            }
            if(sr!=null && sr.getProduct() !=null && sr.getProduct().size()>0
                    && sr.getProduct().get(0).getModel()!=null && !sr.getProduct().get(0).getModel().trim().isEmpty()){
                modelNumValueText.setText(sr.getProduct().get(0).getModel());
            }else{
                modelNumValueText.setText("Not Available");
            }

            if(sr!=null && sr.getProduct() !=null && sr.getProduct().size()>0
                    && sr.getProduct().get(0).getSerialNumber()!=null && !sr.getProduct().get(0).getSerialNumber().trim().isEmpty()) {
                serialNumValueText.setText(sr.getProduct().get(0).getSerialNumber());
            }else{
                serialNumValueText.setText("Not Available");
            }
            // The counter is one-based: index 0 of three requests shows "1 of 3".
            srCountValueText.setText((index+1) + " of " + serviceOrder.getServiceRequests().size());
            partsAmountText.setText(getPartsAmount(sr));
            laborAmountText.setText(getLaborAmount(sr));
            otherAmountText.setText(getOtherAmount(sr));
            // With a null product list the count view keeps its layout text.
            if(sr.getProduct() != null)
                srProductCountText.setText(sr.getProduct().size()+"");

            // Install requests hide the problem description and show a quantity line such as
            // "Quantity : 2". The summary layout is shown only when checkBlueStar is false.
            if(sr.getRequestType() != null && sr.getRequestType().equalsIgnoreCase("install")){
                llProblemLine.setVisibility(View.GONE);
                if (!checkBlueStar()) {
                    installSumLayout.setVisibility(View.VISIBLE);
                }
                if(sr.getProduct() != null)
                    productCountText.setText("Quantity" +" : "+ sr.getProduct().size());
                else
                    productCountText.setText("Quantity : 0");

            }else {
                // matches() needs the whole status to equal one listed value, with case. "In Work"
                // with a space, or "completed" in lower case, does not match, so the problem line
                // is hidden for those under checkBlueStar.
                if ((checkBlueStar() && (serviceOrder != null && serviceOrder.getEntityStatus() != null)) && !serviceOrder.getEntityStatus().matches("MaterialPending|InWork|Cancelled|Completed")) {
                    llProblemLine.setVisibility(View.GONE);
                } else {
                    llProblemLine.setVisibility(View.VISIBLE);
                }
                installSumLayout.setVisibility(View.GONE);
            }
        }

        if(isHPClient){
            so_sr_products_layout.setVisibility(View.VISIBLE);
        }

        so_sr_products_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailsScreen(1, index);
            }
        });

    }

    /**
     * The parts total is shown only when the request has at least one part. Labor and other depend
     * only on whether their amount object exists.
     */
    private CharSequence getPartsAmount(ServiceEntityRequest curSR) {
        String partsAmt = "";

        if(curSR !=null && curSR.getParts()!=null && curSR.getParts().size() > 0){
        BigDecimal dec_total_parts_amt = new BigDecimal( "0.00" );
            // Grouping commas are removed before parsing: "1,234.5" gives 1234.5, formatted as
            // "1234.50". A blank total stays 0.00. Any other non-numeric text throws
            // NumberFormatException, which this method does not catch.
            if(curSR.getPartAmount() != null && curSR.getPartAmount().getTotalAmount() != null && curSR.getPartAmount().getTotalAmount().trim().length() > 0)
               dec_total_parts_amt = new BigDecimal(curSR.getPartAmount().getTotalAmount().replaceAll(",", "").trim());

            // "0.00" always prints two decimals without grouping and rounds HALF_EVEN by default.
            // The BigDecimal goes through double first.
            DecimalFormat priceDecimalFormat = new DecimalFormat("0.00");
            partsAmt = priceDecimalFormat.format(dec_total_parts_amt.doubleValue());
        }else {
            DecimalFormat priceDecimalFormat = new DecimalFormat("0.00");
            partsAmt = priceDecimalFormat.format(0.00);

        }

        // The currency symbol is prepended with no space, e.g. "$" + "0.00".
        return curSymbol + partsAmt;
    }

    private CharSequence getLaborAmount(ServiceEntityRequest curSR) {
        String laborAmt = "";

        if(curSR !=null && curSR.getLaborAmount() != null){
            BigDecimal dec_total_labor_amt = new BigDecimal( "0.00" );
            // Same comma removal and blank-as-zero rule as the parts total.
            if(curSR.getLaborAmount().getTotalAmount() != null && curSR.getLaborAmount().getTotalAmount().trim().length() > 0)
                dec_total_labor_amt = new BigDecimal(curSR.getLaborAmount().getTotalAmount().replaceAll(",", "").trim());
            DecimalFormat priceDecimalFormat = new DecimalFormat("0.00");
            laborAmt =  priceDecimalFormat.format(dec_total_labor_amt.doubleValue());
        }else {
            DecimalFormat priceDecimalFormat = new DecimalFormat("0.00");
            laborAmt = priceDecimalFormat.format(0.00);
        }
        return curSymbol + laborAmt;
    }

    private CharSequence getOtherAmount(ServiceEntityRequest curSR) {
        String otherAmt = "";

        if(curSR !=null && curSR.getOtherAmount() != null ){
            BigDecimal dec_total_other_amt = new BigDecimal( "0.00" );
            // Same comma removal and blank-as-zero rule as the parts total.
            if(curSR.getOtherAmount().getTotalAmount() != null && curSR.getOtherAmount().getTotalAmount().trim().length() > 0)
                dec_total_other_amt = new BigDecimal(curSR.getOtherAmount().getTotalAmount().replaceAll(",", "").trim());
            DecimalFormat priceDecimalFormat = new DecimalFormat("0.00");
            otherAmt = priceDecimalFormat.format(dec_total_other_amt.doubleValue());
        }else {
            DecimalFormat priceDecimalFormat = new DecimalFormat("0.00");
            otherAmt = priceDecimalFormat.format(0.00);
        }

        return curSymbol + otherAmt;
    }

    /**
     * Looks up the registered product for one serial and opens its information view through
     * setProductSerialObj. Failures, including a null status, end in a caught and printed
     * exception, and nothing is shown.
     */
    private void launchProduct360(String serialNumber, String cateogoryCode, String model,String brandCode){

        final ProductSerial productSerialObj  = new ProductSerial();
        productSerialObj.setSerialNumber(serialNumber);
        productSerialObj.setCategoryCode(cateogoryCode);
        productSerialObj.setModel(model);
        productSerialObj.setBrandCode(brandCode);

        AsyncTaskListener regViewTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskCompleted(MizeResponse response) {
                try {
                    if (response != null && response.getMeta() != null) {
                        Gson gsonObj = getGson();
                        // The status check ignores case. Items are turned back into a JSON array
                        // string for setProductSerialObj.
                        if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            if (response.getItems() != null) {
                                String objString = gsonObj.toJson(response.getItems());
                                setProductSerialObj(objString);
                            }
                        }
                    }
                }catch (Exception e) {e.printStackTrace();}
            }

            @Override
            public void OnTaskInProgress(int percent) {

            }

            @Override
            public void OnTaskStarted() {

            }
        };
        String jsonString = getGson().toJson(productSerialObj);
        Bundle regViewParams = new Bundle();
        // The serialized ProductSerial is sent under the key "registrationObj".
        regViewParams.putString("registrationObj", jsonString);
        ProductInformationServiccePolicyAsyncTaskPost async = new ProductInformationServiccePolicyAsyncTaskPost(this, regViewParams, regViewTaskListener);
        async.executeOnExecutor(AsyncTaskManager.THREAD_POOL);

    }

    /**
     * Parses the lookup result and uses only the first element. An empty array shows nothing. A
     * found record needs a serial number and an id above zero to open the view. Otherwise a "no
     * results" dialog is shown.
     */
    private void setProductSerialObj(String str) {
        JSONObject jObject = null;
        JSONArray resArray;
        try {
                resArray = new JSONArray(str);

                if (resArray.length() > 0 ){
                    jObject = resArray.getJSONObject(0);
                    if(jObject != null){
                        // This assigns the productSerial field, so it holds the last lookup result
                        // even when the dialog is shown.
                        productSerial = getGson().fromJson(jObject.toString(), ProductSerial.class);
                        ProductRegistration registrationData = getGson().fromJson(jObject.toString(), ProductRegistration.class);
                        if(productSerial != null && productSerial.getSerialNumber() != null && productSerial.getId() != null && productSerial.getId() > 0) {
                            Bundle extra = new Bundle();
                            extra.putString("productNumber", "");
                            extra.putString("recordStatus", productSerial.getStatusCode());
                            extra.putInt("tabIndex", 1);
                            extra.putString("Serial", productSerial.getSerialNumber());
                            // The view gets the whole record as JSON plus its status and serial,
                            // and opens on tab index 1.
                            extra.putString("PROD_SERIAL_OBJ", getGson().toJson(productSerial));
                            // The activity action comes from the intent property
                            // "ACTIVITY_PRODUCT_INFORMATION_VIEW". setPackage limits resolution to
                            // this app's own package.
                            String prodinfoActivity = Utils.getInstance().getIntentProperty(this, "ACTIVITY_PRODUCT_INFORMATION_VIEW");
                            Intent i = new Intent(prodinfoActivity);
                            i.setPackage(getPackageName());
                            i.putExtra("regViewBundle", extra);
                            startActivity(i);
                        }else{
                            // No matching product serial was found

                            CommonUtilities.getInstance().showDialog(this, null, getString(com.selvimex.androidutils.R.string.REGISTRATION_INFO), getString(com.selvimex.androidutils.R.string.STRING_NO_RESULTS_FOUND),
                                    getString(com.selvimex.androidutils.R.string.REGISTRATION_OK));

                        }
                    }
               }
           }catch (JSONException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String model;

    /**
     * Fetches product details for a tenant and model and opens the details screen with the first
     * result. The model parameter hides the field of the same name.
     */
    private void launchProductInfo(final String selectedTenantId, final String model) {

        AsyncTaskListener prodDetailsListener = new AsyncTaskListener() {
            @Override
            public void OnTaskCompleted(MizeResponse response) {
            try {
             if (response != null && response.getMeta() != null) {
               if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                   if (response.getItems() != null) {

                       String prodDetailJsonArray = getGson().toJson(response.getItems());
                       if (prodDetailJsonArray != null) {
                           JSONArray resArray = new JSONArray(prodDetailJsonArray);
                           // An empty result opens nothing. Every failure is caught and printed,
                           // and the user gets no message.
                           if (resArray.length() > 0) {
                               JSONObject jObject = resArray.getJSONObject(0);
                               if (jObject != null) {
                                   Bundle extra = new Bundle();
                                       // The details screen gets the first item's raw JSON and
                                       // isFromSO set to true.
                                       extra.putString("JSON_STRING", jObject.toString());
                                       extra.putBoolean("isFromSO",true);
                                       // The activity action comes from the intent property
                                       // "ACTIVITY_PRODUCT_DETAILS", and resolution is limited to
                                       // this package.
                                       String mActivity = Utils.getInstance().getIntentProperty(ServiceOrder_template_so.this, "ACTIVITY_PRODUCT_DETAILS");
                                       Intent i = new Intent(mActivity);
                                       i.setPackage(getPackageName());
                                       i.putExtras(extra);
                                       ServiceOrder_template_so.this.startActivity(i);
                              }
                             }
                          }
                       }
                    }
                }
            } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void OnTaskInProgress(int percent) {

            }

            @Override
            public void OnTaskStarted() {

            }
        };

        Bundle productToFetch = new Bundle();
        // A null model or tenant code is still put into the bundle as it is.
        productToFetch.putString("model", model);
        productToFetch.putString("tenantCode", selectedTenantId);
        GetProductInfoAsyncTaskPost task = new GetProductInfoAsyncTaskPost(this, productToFetch, prodDetailsListener);
        task.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

}
