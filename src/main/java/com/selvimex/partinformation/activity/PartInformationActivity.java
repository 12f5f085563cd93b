/*
 * Shows part information in a single container frame. On creation it applies the branded theme and
 * loads the icon font. If the intent flag isFromOtherSB is set, it first initialises the parts
 * catalogue specs. It then builds a custom action bar with a localised title and a close control,
 * removes the left navigation drawer, and shows either the substitute fragment or the summary
 * fragment, depending on an intent extra. The latest instance and the two action bar text views
 * are kept in statics for other classes. Back presses pop fragments until one is left, then finish
 * the activity.
 */
package com.selvimex.partinformation.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selvimex.androidutils.MZNavigationdrawer;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.partinformation.fragments.PartInfoSummaryFragment;
import com.selvimex.partinformation.fragments.PartSubstituteFragment;
import com.selvimex.partscatalog.R;
import com.selvimex.partscatalog.common.PartsCatalogSpecs;

public class PartInformationActivity extends AppCompatActivity {
	/**
	 * Static, so other classes can reach these views; onDestroy clears them only from the instance
	 * that activityinstance still refers to.
	 */
	public static TextView txt_actionbar_title, txtcrossimg;
	private Typeface typeface;

	public MZNavigationdrawer mzNavigationdrawer;
	/**
	 * Set in onCreate and cleared in onDestroy only when it still refers to the destroyed
	 * instance, so while set it refers to the most recently created instance.
	 */
	public static PartInformationActivity activityinstance = null;

	public static PartInformationActivity getInstance() {
		return activityinstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before the action bar is set up below.
		this.setAppTheme();

		activityinstance = this;
		// Loaded before setUpActionBar, which applies this typeface to the close text; with the
		// order reversed the typeface would still be null there.
		typeface = Typeface.createFromAsset(this.getAssets(), "fonts/ccmize.ttf");

		boolean isFromOtherSB = getIntent().getBooleanExtra("isFromOtherSB", false);

		// Runs before the action bar and either fragment are set up, so the specs are initialised
		// when they read them.
		if (isFromOtherSB)
			PartsCatalogSpecs.getInstance().initPartsCatalogSpecsFromOtherSB(this, R.id.container_frame);

		setUpActionBar();
		mzNavigationdrawer = new MZNavigationdrawer(this, null, null, R.id.container_frame);
		mzNavigationdrawer.removeLeftNavDrawer();
		// When the extra is absent it defaults to false, so the summary fragment is shown.
		boolean isPartSubstituteReq = getIntent().getBooleanExtra("PART_SUBSTITITE_FROM_CTXMENU", false);

		if (isPartSubstituteReq) {
			PartSubstituteFragment partSubstituteFragment = new PartSubstituteFragment();
			moveToPartSubstFragment(partSubstituteFragment);

		} else {
			PartInfoSummaryFragment partInfoSummaryFragment = new PartInfoSummaryFragment();
			moveToSumaryFragment(partInfoSummaryFragment);
		}

	}

	private void setAppTheme() {
		CXBranding.getInstance().setAppTheme(this, R.style.BlueActionBarTheme2);
	}

	private void setUpActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);

		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.partinfo_actionbar_custom, null);
		CXBranding.getInstance().setActionBarColor(this, mCustomView);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		txt_actionbar_title = (TextView) mCustomView.findViewById(R.id.txt_actionbar_title);

		// The localisation helper is given a pair of string resources, with the activity held by
		// PartsCatalogSpecs as context rather than this instance.
		txt_actionbar_title.setText(LocalizationHelper.getInstance().getLocaleString(PartsCatalogSpecs.getInstance()
				.getActivityInstance(), R.string.lclpartinfo, R.string.partinfo));

		txtcrossimg = (TextView) mCustomView.findViewById(R.id.txtcrossimg);
		txtcrossimg.setTypeface(typeface);
		txtcrossimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		CXBranding.getInstance().setActionBarTitleColor(this, txt_actionbar_title);
		CXBranding.getInstance().setActionBarBackArrowColor(this, txtcrossimg);
		CXBranding.getInstance().setActionBarColor(this, mCustomView);
	}

	// Move to PartInfoSummaryFragment
	public void moveToSumaryFragment(final Fragment fragment) {
		// The fragment manager comes from the static getInstance, which is this activity while it
		// is the most recently created one; the transaction comes from this instance's own
		// manager.
		NavigationHandler.getInstance().navigateToFragment(
				R.id.container_frame,
				getInstance().getSupportFragmentManager(),
				getSupportFragmentManager().beginTransaction(), fragment);
	}

	// Move to PartSubstituteFragment
	public void moveToPartSubstFragment(final Fragment fragment) {
		// Makes the same navigation call as the summary path; only the fragment passed in differs.
		NavigationHandler.getInstance().navigateToFragment(
				R.id.container_frame,
				getInstance().getSupportFragmentManager(),
				getSupportFragmentManager().beginTransaction(), fragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is read again on every resume, so it reflects the helper's current string each
		// time the screen returns.
		txt_actionbar_title.setText(LocalizationHelper.getInstance().getLocaleString(PartsCatalogSpecs.getInstance()
				.getActivityInstance(), R.string.lclpartinfo, R.string.partinfo));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this check, destroying an older instance would clear the statics that belong to
		// a newer one.
		if (activityinstance == this) {
			activityinstance = null;
			txt_actionbar_title = null;
			txtcrossimg = null;
		}
	}

	@Override
	public void onBackPressed() {
		// With two or more back stack entries the top fragment is popped. At one or zero the
		// activity finishes instead, so the container is never left empty.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			super.onBackPressed();
		} else {
			finish();
		}
	}

}
