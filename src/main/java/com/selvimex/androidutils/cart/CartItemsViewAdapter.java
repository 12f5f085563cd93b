/*
 * Adapter that lists cart items (PickListItem) with name, code, type, unit price, extended amount,
 * an editable quantity, and plus, minus and delete controls. Each row is inflated fresh and filled
 * by populateRow, whose listeners capture the row's position. Quantity edits go into the
 * PickListDetails singleton: the temp pick list when isFromWithoutLogin is set, otherwise the main
 * pick list. Plus and minus set the extended amount to quantity times the requested amount, write
 * both back to the item, and push the list to the main pick list before notifyDataSetChanged
 * rebuilds the rows. Delete asks for confirmation, removes the item from the backing list, then
 * either stores the list in the temp pick list or saves the cart through CartActionHandler with
 * action "delete".
 */
package com.selvimex.androidutils.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.domain.partscatalog.PickListItem;

import java.math.BigDecimal;
import java.util.List;

public class CartItemsViewAdapter extends BaseAdapter {

	/**
	 * Backing list held by reference, so the delete handler's remove also changes the list the
	 * caller passed in.
	 */
	List<PickListItem> cartListItemsList;
	private TextView txtlextamt;
	AppCompatActivity activity;
	private Typeface typeFace;
	int rowLayout;
	/**
	 * Set only by the three-argument constructor; picks the temp pick list over the main one in
	 * the quantity watcher and the delete handler.
	 */
	boolean isFromWithoutLogin = false;
	boolean isTextChanged;
	PartItemCartPostRequest partItemCartPostRequest;
	private EditText edtQtyval;

	public CartItemsViewAdapter(AppCompatActivity activity, List<PickListItem> cartListItemsList) {
		this.activity = activity;
		this.cartListItemsList = cartListItemsList;
		rowLayout = R.layout.cartitems_row;
		typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/ccmize.ttf");
	}

	public CartItemsViewAdapter(AppCompatActivity activity, List<PickListItem> cartListItemsList, boolean isFromWithoutLogin) {
		this.activity = activity;
		this.cartListItemsList = cartListItemsList;
		rowLayout = R.layout.cartitems_row;
		typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/ccmize.ttf");
		this.isFromWithoutLogin = isFromWithoutLogin;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of failing.
		return cartListItemsList != null ? cartListItemsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the PickListItem; use getListItems for the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated each time, so every row gets its own
		// fresh listeners.
		convertView = activity.getLayoutInflater().inflate(rowLayout, parent, false);
		populateRow(convertView, position);
		return convertView;
	}

	private void populateRow(View row, int position) {
		// The final copy lets the listeners below act on this row's index in the list.
		final int pos = position;
		TextView txtPartName = row.findViewById(R.id.txtpartName);
		TextView txtType = row.findViewById(R.id.txtTypeVaue);
		edtQtyval = row.findViewById(R.id.editvalue);
		TextView txtUnitPrice = row.findViewById(R.id.txtunitprice);
		txtlextamt = row.findViewById(R.id.txtlextamt);
		TextView txtDelete = row.findViewById(R.id.txtdelete);
		TextView txtRemove = row.findViewById(R.id.txtremove);
		TextView txtAdd = row.findViewById(R.id.txtadd);
		TextView txtPartNo = row.findViewById(R.id.txtPartNo);


		txtDelete.setTypeface(typeFace);
		txtAdd.setTypeface(typeFace);
		// The tags tie this row's quantity field to its plus and minus buttons, so their handlers
		// read the right field through view.getTag().
		txtAdd.setTag(edtQtyval);
		txtRemove.setTag(edtQtyval);
		edtQtyval.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtRemove.setTypeface(typeFace);

		if(cartListItemsList.size() > 0) {
			if (cartListItemsList.get(position).getItemQty() != null) {
				// intValue truncates, so a quantity of 2.7 shows as "2".
				edtQtyval.setText(String.valueOf(cartListItemsList.get(position).getItemQty().intValue()));
			}

			if (cartListItemsList.get(position).getAmount() != null) {
				if (cartListItemsList.get(position).getAmount().getRequestedAmount() != null) {
					txtUnitPrice.setText(cartListItemsList.get(position).getAmount().getRequestedAmount().toString());
				}

				if (cartListItemsList.get(position).getAmount().getTotalAdjustedAmount() != null) {
					txtlextamt.setText(cartListItemsList.get(position).getAmount().getTotalAdjustedAmount().toString());
				}
			}

			if (cartListItemsList.get(position).getItemType() != null) {
				txtType.setText(cartListItemsList.get(position).getItemType());
			}
			// Name and code come from a different nested object per item type. Plan uses the first
			// term's name and the policy term code. Part uses the first part name and the part
			// code. Product uses the first product name and the product code. Any other type
			// leaves both text views as the layout sets them.
			if (cartListItemsList.get(position).getItemType() != null && cartListItemsList.get(position).getItemType().equalsIgnoreCase("Plan")) {
				if (cartListItemsList.get(position) != null && cartListItemsList.get(position).getPlan() != null &&
						cartListItemsList.get(position).getPlan().getServicePolicyTerm() != null &&
						cartListItemsList.get(position).getPlan().getServicePolicyTerm().getIntls() != null &&
						cartListItemsList.get(position).getPlan().getServicePolicyTerm().getIntls().get(0).getTermName() != null) {
					txtPartName.setText(cartListItemsList.get(position).getPlan().getServicePolicyTerm().getIntls().get(0).getTermName());
				}
				if (cartListItemsList.get(position) != null && cartListItemsList.get(position).getPlan() != null &&
						cartListItemsList.get(position).getPlan().getServicePolicyTerm() != null) {
					txtPartNo.setText(cartListItemsList.get(position).getPlan().getServicePolicyTerm().getCode());
				}
			} else if (cartListItemsList.get(position).getItemType().equalsIgnoreCase("Part")) {
				if (cartListItemsList.get(position).getPart().getPartIntl() != null &&
						cartListItemsList.get(position).getPart().getPartIntl().get(0) != null &&
						cartListItemsList.get(position).getPart().getPartIntl().get(0).getName() != null) {
					txtPartName.setText(cartListItemsList.get(position).getPart().getPartIntl().get(0).getName());
				}
				if (cartListItemsList.get(position).getPart() != null &&
						cartListItemsList.get(position).getPart().getCode() != null) {
					txtPartNo.setText(cartListItemsList.get(position).getPart().getCode());
				}
			} else if (cartListItemsList.get(position).getItemType().equalsIgnoreCase("Product")) {
				if (cartListItemsList.get(position).getProduct().getProductIntl() != null &&
						cartListItemsList.get(position).getProduct().getProductIntl().get(0) != null &&
						cartListItemsList.get(position).getProduct().getProductIntl().get(0).getName() != null) {
					txtPartName.setText(cartListItemsList.get(position).getProduct().getProductIntl().get(0).getName());
				}
				if (cartListItemsList.get(position).getProduct() != null &&
						cartListItemsList.get(position).getProduct().getProductCode() != null) {
					txtPartNo.setText(cartListItemsList.get(position).getProduct().getProductCode());
				}
			}
		}

		// The watcher is added after the setText above, so filling the row doesn't trigger it;
		// only later edits reach the singleton.
		edtQtyval.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (!charSequence.toString().isEmpty() && charSequence.toString() != null) {
					int qtyVal = Integer.parseInt(charSequence.toString());
					try {
						// Both branches store the same value, so zero is written to the pick list
						// just like a positive quantity.
						if (qtyVal > 0) {
							if (isFromWithoutLogin) {
								PickListDetails.getInstance().getPickListTemp().getListItems().get(
										pos).setPartQty(new BigDecimal(charSequence.toString()));
							} else {
								PickListDetails.getInstance().getPickList().getListItems()
										.get(pos).setPartQty(new BigDecimal(charSequence.toString()));
							}
						} else {
							if (isFromWithoutLogin) {
								PickListDetails.getInstance().getPickListTemp().getListItems().get(
										pos).setPartQty(new BigDecimal(charSequence.toString()));
							} else {
								PickListDetails.getInstance().getPickList().getListItems()
										.get(pos).setPartQty(new BigDecimal(charSequence.toString()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// An empty field counts as 0 before incrementing. Example: quantity 3 with a requested
		// amount of "12.5" becomes 4, and the extended amount becomes "50.0".
		txtAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// the quantity field of this row is stored as the button's tag
				EditText edtQty = (EditText) view.getTag();
				int qtyVal = 0;
				if (edtQty.getText() == null || edtQty.getText().toString().isEmpty()) {
					qtyVal = Integer.parseInt("0");
				} else {
					qtyVal = Integer.parseInt(edtQty.getText().toString());
				}
				if (qtyVal >= 0) {
					qtyVal++;
					edtQty.setText("" + qtyVal);
					if (cartListItemsList.get(pos).getAmount().getRequestedAmount() != null) {
						// The product is computed in float, and its string form is what gets
						// parsed into the BigDecimal total below.
						txtlextamt.setText("" + qtyVal * Float.valueOf(cartListItemsList.get(pos).getAmount().getRequestedAmount()).floatValue());
						cartListItemsList.get(pos).setItemQty(new BigDecimal(qtyVal));
						cartListItemsList.get(pos).getAmount().setTotalAdjustedAmount(
								new BigDecimal(txtlextamt.getText().toString()).toString());
						// Always updates the main pick list, whatever isFromWithoutLogin says,
						// then redraws all rows.
						PickListDetails.getInstance().getPickList().setListItems(cartListItemsList);
						notifyDataSetChanged();
					}
				}
			}
		});

		txtRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText edtQty = (EditText) view.getTag();
				int qtyVal = 0;
				if (edtQty.getText() == null || edtQty.getText().toString().isEmpty()) {
					qtyVal = Integer.parseInt("0");
				} else {
					qtyVal = Integer.parseInt(edtQty.getText().toString());
				}
				// Decrements only a non-empty quantity above 1, so minus can't take a row below 1;
				// a quantity of 1 stays 1.
				if ((edtQty.getText() != null && !edtQty.getText().toString().isEmpty()) && qtyVal > 1) {
					qtyVal--;
					edtQty.setText("" + qtyVal);
					if (cartListItemsList.get(pos).getAmount().getRequestedAmount() != null) {
						txtlextamt.setText("" + qtyVal * Float.valueOf(cartListItemsList.get(pos).getAmount().getRequestedAmount()).floatValue());
						cartListItemsList.get(pos).setItemQty(new BigDecimal(qtyVal));
						cartListItemsList.get(pos).getAmount().setTotalAdjustedAmount(new BigDecimal(txtlextamt.getText().toString()).toString());
						PickListDetails.getInstance().getPickList().setListItems(cartListItemsList);
						notifyDataSetChanged();
					}
				}
			}
		});

		txtDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog can't be dismissed by tapping outside it; only Yes or No closes it.
				AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
				builder1.setTitle("Warning !");
				builder1.setMessage("Are you sure you want to Delete?")
						.setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Removes by index, then refreshes so row positions match the
								// shrunken list.
								cartListItemsList.remove(pos);
								notifyDataSetChanged();
								if(isFromWithoutLogin) {
									PickListDetails.getInstance().getPickListTemp().setListItems(cartListItemsList);
								} else {
									CartActionHandler.getInstance().saveToCart(PickListDetails.getInstance().getPickList(), activity, "delete");
								}
								dialog.cancel();
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
		});
	}

	/**
	 * Returns the live backing list, or null when the adapter was built with none.
	 */
	public List<PickListItem> getListItems() {
		if (cartListItemsList == null) {
			return null;
		}
		return cartListItemsList;
	}
}
