/*
 * Shows product cards from a list of HomeList entries and lets the user add a product to the
 * tenant's cart. getView reuses or inflates a card, and populateRow fills it from the entry's
 * name/value attributes. It loads the product image with Glide from the attachment endpoint and
 * wires the card's button to addToCart. addToCart reads the tenant's pick list from the shared
 * data source, then either creates it or adds or increments an item. It saves the change, shows a
 * Snackbar on success and refreshes the cart-count text. The two-argument constructor does not set
 * mainLayout or txtCartCount, though addToCart uses both.
 */
package com.selvimex.channelconnect.products;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.cart.ProductDetailsDataSource;
import com.selvimex.channelconnect.R;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.partscatalog.Part;
import com.selvimex.domain.partscatalog.PartIntl;
import com.selvimex.domain.partscatalog.PickListItem;
import com.selvimex.domain.partscatalog.PickListTemp;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ProductInfoListAdapter extends ArrayAdapter<HomeList>{

    private AppCompatActivity activity;

    private Typeface typeface;

    private int rowLayout;

    private ProductDetailsDataSource dataSource;

    /**
     * Anchor view for the "Added to Cart" Snackbar; only the four-argument constructor sets it.
     */
    private LinearLayout mainLayout;

    /**
     * Receives the tenant's cart count after each add; only the four-argument constructor sets it.
     */
    private TextView txtCartCount;

    /**
     * Backing list for getCount and populateRow; it is not passed to super, so ArrayAdapter's own
     * list stays empty and getCount is overridden to report this list's size.
     */
    private List<HomeList> homeList;

    public ProductInfoListAdapter(AppCompatActivity activity, List<HomeList> homeList)
    {
        // Only the layout id goes to ArrayAdapter; rows are inflated by getView itself.
        super(activity, R.layout.product_info_cardlayout);
        this.activity = activity;
        this.homeList = homeList;
        // Loaded once per adapter and applied to the cart icon text of every row.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ccmize.ttf");
        // Takes the data source from the ProductInformationActivity singleton, so that activity's
        // instance must exist when the adapter is built.
        dataSource = ProductInformationActivity.getInstance().dataSource;
    }

    public ProductInfoListAdapter(AppCompatActivity activity, List<HomeList> homeList, LinearLayout mainLayout, TextView txtCartCount)
    {
        super(activity, R.layout.product_info_cardlayout);
        this.activity = activity;
        this.homeList = homeList;
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ccmize.ttf");
        dataSource = ProductInformationActivity.getInstance().dataSource;
        this.mainLayout = mainLayout;
        this.txtCartCount = txtCartCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled view is reused as is; only a missing one is inflated, with attachToRoot false
        // because the list attaches rows itself.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.product_info_cardlayout,parent,false);
        }

        // Runs on every call, because a recycled view still holds the previous row's text, image
        // and click listener.
        populateRow(rowView, position);

        return rowView;
    }

    private void populateRow(View rowView, int position) {

        // Any exception while binding is printed and the row keeps whatever it showed before.
        try{

            TextView productName = (TextView) rowView.findViewById(R.id.productName);
            ImageView productImage = (ImageView) rowView.findViewById(R.id.productImage);
            TextView tvCart = (TextView) rowView.findViewById(R.id.addCartIcon);
            tvCart.setTypeface(typeface);

            LinearLayout addCartLayout = (LinearLayout) rowView.findViewById(R.id.addCartLayout);
            // A new rounded orange background with a 3-pixel grey border is built on each bind
            // rather than shared between rows.
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setCornerRadius( 8 );
            shapeDrawable.setStroke(3,activity.getResources().getColor(R.color.border_grey));
            shapeDrawable.setColor(activity.getResources().getColor(R.color.orange));
            addCartLayout.setBackground(shapeDrawable);

            // These defaults reach the click listener unchanged when an attribute is absent, so
            // the cart then receives an empty model and name.
            String productNameValue = "";
            String productModel = "";
            String imageUrl = null;
            String generatedFileName = null;

            if(homeList != null && !homeList.isEmpty()){
                Attributes[] attributes = homeList.get(position).getAttributes();
                for(int i = 0 ; i < attributes.length ; i ++) {

                    String key = attributes[i].getName();
                    String value = attributes[i].getValue();
                    // Unknown attribute names are ignored; if a name repeats, the later value
                    // wins.
                    switch (key) {
                        case "intl_Name":
                            productNameValue = value;
                            break;
                        case "master_Model" :
                            productModel = value;
                            break;
                        // attachments_Name_Value supplies the fileName query parameter and
                        // attachments_Url_Value the generatedFileName parameter of the request
                        // below.
                        case "attachments_Name_Value":
                            imageUrl = value;
                            break;
                        case "attachments_Url_Value":
                            generatedFileName = value;
                            break;
                    }
                }

                productName.setText(productNameValue);

                // The image is requested only when both attachment values are non-empty; otherwise
                // the else branch clears the view.
                if (imageUrl != null && !imageUrl.isEmpty() && generatedFileName != null && !generatedFileName.isEmpty()) {

                    String baseUrl = CommonUtilities.getInstance().getBaseURL(activity);

                    // Both values are form-encoded; for example, base B with "a b.png" and "g1"
                    // gives B/attachment/file?fileName=a+b.png&generatedFileName=g1.
                    String loadImageURL = baseUrl+"/attachment/file?"+"fileName="+URLEncoder.encode(imageUrl, "UTF-8")+"&generatedFileName="+URLEncoder.encode(generatedFileName, "UTF-8");

                    System.out.println("ProductName ==>  "+ productNameValue);
                    System.out.println("loadURL ==> "+loadImageURL);

                    Glide.with(activity)
                            .load(loadImageURL)
                            .placeholder(R.drawable.cc_placeholder_img)
                            .error(R.drawable.cc_placeholder_img)
                            .into(productImage);
                } else {
                    // Clearing cancels any pending load, so a recycled row does not keep showing
                    // the previous product's picture.
                    Glide.with(activity).clear(productImage);
                }
            }

            // The listener captures these copies, so a click adds the product bound in this pass.
            String finalProductModel = productModel;
            String finalProductNameValue = productNameValue;
            addCartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addToCart(finalProductModel, finalProductNameValue);
                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Merges one unit of the product identified by model into the tenant's stored pick list and
     * saves it. An existing list goes through updateCartList; a missing list goes through
     * addToCartList.
     */
    public void addToCart(String model, String productName)
    {
        String tenantCode = CommonUtilities.getInstance().getTenantCode(activity);
        PickListTemp pickListTemp = null;
        List<PickListItem> pickListItemList = new ArrayList<>();

        pickListTemp = dataSource.getPickList(tenantCode);

        // No saved pick list for this tenant: a new one with a single item of quantity 1 is
        // created and inserted.
        if (pickListTemp == null)
        {
            pickListTemp = new PickListTemp();
            PickListItem pickListItem = new PickListItem();
            Part part = new Part();
            part.setCode(model);
            part.setType("Product");
            List<PartIntl> partIntlList = new ArrayList<>();
            PartIntl partIntl = new PartIntl();
            partIntl.setName(productName);
            partIntlList.add(partIntl);
            part.setPartIntl(partIntlList);
            pickListItem.setPart(part);
            pickListItem.setPartQty(BigDecimal.valueOf(1));
            pickListItemList.add(pickListItem);
            pickListTemp.setListItems(pickListItemList);

            // The Snackbar appears only when the insert reports at least one row, but the count
            // text is refreshed either way.
            if(dataSource.addToCartList(tenantCode, pickListTemp) >= 1)
            {
                Snackbar.make(mainLayout, "Added to Cart", Snackbar.LENGTH_SHORT).show();
            }

            txtCartCount.setText(dataSource.getCartCount(tenantCode)+"");

            return;
        }

        if(pickListTemp.getListItems() != null)
        {
            pickListItemList = pickListTemp.getListItems();
        }
        else
        {
            pickListItemList = new ArrayList<>();
        }

        if (pickListItemList != null)
        {
            boolean isFound = true;
            // Items are matched by part code, ignoring case. The first match gains one unit, and
            // intValue truncates fractions, so 2.5 becomes 3.
            for(int i=0; i<pickListItemList.size(); i++)
            {
                if(pickListItemList.get(i).getPart() != null && pickListItemList.get(i).getPart().getCode() != null
                        && pickListItemList.get(i).getPart().getCode().equalsIgnoreCase(model))
                {
                    PickListItem pickListItem = pickListItemList.get(i);
                    pickListItem.setPartQty(BigDecimal.valueOf(pickListItem.getPartQty().intValue() + 1));
                    isFound = false;
                    break;
                }
            }

            // isFound stays true only when no existing item matched, so true means a new item must
            // be appended.
            if(isFound)
            {
                PickListItem pickListItem = new PickListItem();
                Part part = new Part();
                part.setCode(model);
                part.setType("Product");
                List<PartIntl> partIntlList = new ArrayList<>();
                PartIntl partIntl = new PartIntl();
                partIntl.setName(productName);
                partIntlList.add(partIntl);
                part.setPartIntl(partIntlList);
                pickListItem.setPart(part);
                pickListItem.setPartQty(BigDecimal.valueOf(1));
                pickListItemList.add(pickListItem);
                pickListTemp.setListItems(pickListItemList);
            }

            // The whole pick list, now modified, is written back; the Snackbar again depends on a
            // result of at least 1.
            if(dataSource.updateCartList(tenantCode, pickListTemp) >= 1)
            {
                Snackbar.make(mainLayout, "Added to Cart", Snackbar.LENGTH_SHORT).show();
            }

            txtCartCount.setText(dataSource.getCartCount(tenantCode)+"");

            return;
        }
    }

    @Override
    public int getCount() {
        super.getCount();
        // Reports the size of the adapter's own list, since ArrayAdapter's internal list is empty.
        return (homeList.size());
    }
}
