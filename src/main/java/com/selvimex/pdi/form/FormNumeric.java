/*
 * Builds a numeric or decimal input row for one form field, which it finds in the shared field
 * list by alias. The row has a label, a red validation message and, when the field allows it, a
 * "Not Applicable" switch that sets the field's skip-rules flag. Each edit is written back to the
 * field and revalidated, through the AGCO or the generic validation helper depending on a client
 * feature. An edit may also refresh the current page when another field's formula mentions this
 * alias. At construction the widget registers its views in FormFragment's static maps, applies
 * hidden and display-only attribute rules, and starts a background task that fills the input from
 * the field's own formula, evaluated as JavaScript or with DalneLio when the formula contains '['.
 */
package com.selvimex.pdi.form;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evgenii.jsevaluator.JsEvaluator;
import com.evgenii.jsevaluator.interfaces.JsCallback;
import com.selvimex.Constants;
import com.selvimex.androidutils.EvalListener;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.common.AgcoValidationHelper;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MizeUtil;
import com.selvimex.common.ValidationHelper;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.FormNestedFieldGroupActivity;
import com.selvimex.pdi.activity.FormTableViewActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.fragment.ExpandableListFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.validation.FormValidatorImpl;
import com.selvimex.validation.ValidatorFactory;
import com.selvimex.widget.EditTextChangeListener;
import com.selvimex.widget.EditTextWatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import dalnelio.niltonvasques.com.dalnelio.DalneLio;

public class FormNumeric extends FormWidget{

	protected AppCompatActivity _activity;
	protected EditText _input;
    protected TextView _label;
    /**
     * Position in _fieldData of the field whose alias matches the constructor's alias; it stays 0
     * when no alias matches, so the widget then binds to the first field.
     */
    protected int _index;
	/**
	 * The caller's list; listeners write value and skip-rules changes straight into its Field
	 * objects, so the caller sees them without any copy-back.
	 */
	protected List<Field> _fieldData;
	protected Switch _checkboxCanSkipRule;
	protected TextView checkTextCanSkipRule;
	/**
	 * Messages keyed by the field id as a string; an entry for this field is shown in its
	 * validation label at construction.
	 */
	protected Map<String,String> _appMesagesMap;
	protected Form mForm;

	public FormNumeric(List<Field> fieldData, Form form, Context context, String label, int position, String alias,
			Map<String, String> mesagesMap, String resultCode) {
		super(context, label);

		_appMesagesMap = mesagesMap;
		mForm = form;

		// The context must be an AppCompatActivity, or the cast throws ClassCastException; the
		// activity is needed later for runOnUiThread, resources and fragment refreshes.
		_activity = (AppCompatActivity) context;
		// Label params are full width and 25 dp high in pixels; the same object is also given to
		// the validation label before lparams is reassigned for the input.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) MizeUtil.convertDpToPixel(25,_activity));
		lparams.setMargins(10, 0, 10, 10);
		_fieldData = fieldData;
		// Alias match ignores case and the first match wins.
		for (int k = 0; k < _fieldData.size(); k++) {
			if (alias.equalsIgnoreCase(_fieldData.get(k).getAlias())) {
				_index = k;
				break;
			}
		}

		// The skip switch row is built only when canskiprules is "Y" in any case.
		if(_fieldData != null && _fieldData.get(_index) != null && _fieldData.get(_index).getCanskiprules() != null && _fieldData.get(_index).getCanskiprules().equalsIgnoreCase("Y")){
			LinearLayout layoutV = new LinearLayout(context);
			LinearLayout.LayoutParams paramCheckBox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramCheckBox.weight = 1;
			layoutV.setLayoutParams(paramCheckBox);
			layoutV.setGravity(Gravity.LEFT);
			layoutV.setPadding(10,0,0,0);
			layoutV.setOrientation(LinearLayout.HORIZONTAL);
			_checkboxCanSkipRule = new Switch(context);
			_checkboxCanSkipRule.setScaleX((float) 0.88);
			_checkboxCanSkipRule.setScaleY((float) 0.88);
			LinearLayout.LayoutParams checkboxCanSkipRule = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			checkboxCanSkipRule.setMargins(30, 10, 10, 0);
			checkboxCanSkipRule.weight = (float) 0.3;
			_checkboxCanSkipRule.setLayoutParams(checkboxCanSkipRule);
			_checkboxCanSkipRule.setText("   ");
			_checkboxCanSkipRule.setBackgroundColor(_activity.getResources().getColor(R.color.trans));
			_checkboxCanSkipRule.setTextOff("");
			_checkboxCanSkipRule.setTextOn("");
			_checkboxCanSkipRule.setButtonDrawable(_activity.getResources().getDrawable(R.drawable.toggle_selector));
			_checkboxCanSkipRule.setThumbDrawable(_activity.getResources().getDrawable(R.drawable.track_bg));
			_checkboxCanSkipRule.setTrackDrawable(_activity.getResources().getDrawable(R.drawable.track_bg));

			// The switch starts unchecked and is checked only when skiprules already equals "Y"
			// ignoring case, so it mirrors the stored flag.
			_checkboxCanSkipRule.setChecked(false);
			if(_fieldData.get(_index).getSkiprules() != null && _fieldData.get(_index).getSkiprules().equalsIgnoreCase("Y")) {
				_checkboxCanSkipRule.setChecked(true);
			}

			_checkboxCanSkipRule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Writes "Y" or "N" into the field, then rebuilds the form with that field;
					// validation reruns only when the field already has a value, and it uses the
					// input's current text.
					if(_checkboxCanSkipRule.isChecked())
						_fieldData.get(_index).setSkiprules("Y");
					else
						_fieldData.get(_index).setSkiprules("N");

					// FEATURE_AGCO_CLIENT selects AgcoValidationHelper, otherwise ValidationHelper
					// with FormFragment._tableType; the same switch decides every validation call
					// in this class.
					Form newForm = null;
					if(AccessControlManager.getInstance().isFeatureIncluded(
							MainActivity.getInstance(),
							"FEATURE_AGCO_CLIENT")){
						newForm = AgcoValidationHelper.getUpdatedForm(mForm, _fieldData.get(_index));
					}else{
						newForm = ValidationHelper.getUpdatedForm(mForm,_fieldData.get(_index),FormFragment._tableType);
					}

					if(_fieldData.get(_index).getValue() != null) {
						if(AccessControlManager.getInstance().isFeatureIncluded(
								MainActivity.getInstance(),
								"FEATURE_AGCO_CLIENT")){
							AgcoValidationHelper.validateField(_activity,
									newForm, _fieldData.get(_index), _index, _input.getText().toString());
						}else{
							ValidationHelper.validateField(_activity,
									newForm, _fieldData.get(_index), _index, _input.getText().toString());
						}
					}
				}
			});
			// The text takes weight 0.7 beside the switch's 0.3, and it is added before the switch
			// so it sits on the left of the horizontal row.
			checkTextCanSkipRule = new TextView(context);
			LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			paramText.weight = (float) 0.7;
			checkTextCanSkipRule.setLayoutParams(paramText);
			checkTextCanSkipRule.setText("Not Applicable");
			checkTextCanSkipRule.setGravity(Gravity.CENTER_VERTICAL);
			checkTextCanSkipRule.setTextSize(14);
			checkTextCanSkipRule.setTextColor(context.getResources()
					.getColor(R.color.form_label_checkbox_color));
			layoutV.addView(checkTextCanSkipRule);
			layoutV.addView(_checkboxCanSkipRule);
			// The row goes into _layout before the label and input are added below, so it appears
			// above them.
			_layout.addView(layoutV);
		}

		_label = new TextView(context);

		// Only an empty label is hidden; a null label leaves the view visible.
		if(label != null && label.isEmpty()){
			_label.setVisibility(View.GONE);
		}
		_label.setText(label);
		_label.setLayoutParams(lparams);
		_label.setTextSize(14);
		_label.setTextColor(_activity.getResources().getColor(R.color.form_label_color));

		// A fresh validation-message view is stored under this field's alias in FormFragment's
		// static map; it starts empty, red and GONE, and is filled below when a message exists for
		// the field id.
		FormFragment.validationLabels.put(_fieldData.get(_index).getAlias(), new TextView(context));
		FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setText("");
		FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setLayoutParams(lparams);
		FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setTextColor(context.getResources()
				.getColor(R.color.red));
		FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setTextSize(14);
		FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setVisibility(View.GONE);

		_input = new EditText(context);
		_input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// "numeric" allows signed integers and "decimal" also allows a decimal point; any other
		// type keeps EditText's default input type.
		if(fieldData.get(_index).getType().equalsIgnoreCase("numeric")) {
			_input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		} else if(fieldData.get(_index).getType().equalsIgnoreCase("decimal")){
			_input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}

		_input.setSingleLine(true);
		// The view id comes from the field id, narrowed to int.
		_input.setId(fieldData.get(_index).getId().intValue());
		_input.setPadding(25, 15, 5, 15);
		// A null value shows an empty box.
		if (fieldData.get(_index).getValue() != null){
			_input.setText(fieldData.get(_index).getValue());
		}else{
			_input.setText("");
		}

		// The input gets new params: full width and a fixed height of 75 px.
		lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 75);
		lparams.setMargins(10, 0, 10, 10);
		lparams.gravity = Gravity.RIGHT;
		_input.setGravity(Gravity.RIGHT);
		_input.setLayoutParams(lparams);
		_input.setBackground(context.getResources().getDrawable(
                R.drawable.background_border_form_def_elements));

		// The callback fires with Constants.EDIT_TEXT_CHANGE_DELAY. It stores the text as the
		// field value, revalidates against a form rebuilt with that value, and may refresh
		// dependants.
		EditTextWatcher watcher = new EditTextWatcher(
				_activity, _input,
				new EditTextChangeListener() {

					@Override
					public void OnEditTextChanged(String second) {
						ExpandableListFragment.isEdited = true;
						// The stored value is trimmed, while the validation calls below receive
						// the untrimmed text.
						_fieldData.get(_index).setValue(_input.getText().toString().trim());
						System.out.println("On Numeric Text change listener.....");

						if(AccessControlManager.getInstance().isFeatureIncluded(
								MainActivity.getInstance(),
								"FEATURE_AGCO_CLIENT")){
							Form newForm = AgcoValidationHelper.getUpdatedForm(mForm, _fieldData.get(_index));
							AgcoValidationHelper.validateField(_activity,
									newForm, _fieldData.get(_index), _index, _input.getText().toString());
						}else{
							Form newForm = ValidationHelper.getUpdatedForm(mForm,_fieldData.get(_index),FormFragment._tableType);
							ValidationHelper.validateField(_activity,
									newForm, _fieldData.get(_index), _index, _input.getText().toString(), true);
						}

						// Only refresh when the value actually changed and another field's formula depends on it
						if(!prevNumericValue.equalsIgnoreCase(_input.getText().toString())) {
							// isRefreshRequired looks for this alias in every field's formula as a
							// plain substring.
							if (isRefreshRequired(_fieldData.get(_index))) {
								// A table-view activity rebuilds the page for the pager's current
								// item through its adapter, which is skipped when the adapter is
								// null. A nested-group activity refreshes its current fragment.
								// Any other activity gets no refresh.
								if (_activity instanceof FormTableViewActivity) {
									if (((FormTableViewActivity) _activity).formTableViewPagerAdapter != null) {
										((FormTableViewActivity) _activity).formTableViewPagerAdapter.getView(
												((FormTableViewActivity) _activity).formTableViewPagerAdapter.formFragmentHashMap.get(
														((FormTableViewActivity) _activity).tableViewPager.getCurrentItem())
												, ((FormTableViewActivity) _activity).tableViewPager.getCurrentItem());
									}
								} else if (_activity instanceof FormNestedFieldGroupActivity) {
									//
									// Re-fresh Fragment
									//
									NavigationHandler.getInstance().refreshFragment(
											_activity.getSupportFragmentManager(),
											_activity.getSupportFragmentManager().beginTransaction(),
											NavigationHandler.getInstance().getCurrentFragment());
								}
							}
						}

					}
				}, Constants.EDIT_TEXT_CHANGE_DELAY, false);

		_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// This runs before every text change, setText calls included, so when the delayed
				// callback fires it holds the text from just before the latest change; typing 1
				// then 2 leaves "1" here while the box shows "12".
				prevNumericValue = _input.getText().toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// The final order in _layout is the optional skip row, then the label, the input and the
		// validation message.
		_layout.addView(_label);
		_layout.addView(_input);
		_layout.addView(FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()));
        // The layout is registered under the alias in both NumericFieldLayout and resultLayout,
        // and the input in NumericLayout; setValueMapping links the form's field with this input.
        FormFragment.NumericFieldLayout.put(_fieldData.get(_index).getAlias(), _layout);
        FormFragment.resultLayout.put(_fieldData.get(_index).getAlias(), _layout);
		FormFragment.NumericLayout.put(_fieldData.get(_index).getAlias(), _input);
		FormFragment.setValueMapping(mForm, _fieldData.get(_index), _input);
		// hiddenMap is read by position but written by alias. A true entry for this position hides
		// the whole layout, then false is stored under the alias. resultLayout holds the same
		// _layout just registered, so both hide calls act on one view.
		if(hiddenMap.size() != 0 && hiddenMap.get("" + position) != null && hiddenMap.get("" + position)) {

			_layout.setVisibility(View.GONE);
			if(FormFragment.resultLayout.get(_fieldData.get(_index).getAlias()) != null) {
				FormFragment.resultLayout.get(_fieldData.get(_index).getAlias()).setVisibility(View.GONE);
			}
			hiddenMap.put("" + _fieldData.get(_index).getAlias(), false);
		}


		// A stored message for this field id is shown only when neither MainActivity NA flag is
		// set.
		if(!MainActivity.getMainActivityInstance().getParentNAFlag() &&
				!MainActivity.getMainActivityInstance().getNAFlag() &&
				_appMesagesMap.get("" + _fieldData.get(_index).getId()) != null){
			String message = _appMesagesMap.get("" + _fieldData.get(_index).getId());
			FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setText(message);
			FormFragment.validationLabels.get(_fieldData.get(_index).getAlias()).setVisibility(View.VISIBLE);
		}

		// First the initial text is validated against the original form. Then validateResultCode
		// applies hidden and display-only rules. Last, the formula task starts; it writes into
		// _input, so it must come after the input exists.
		if(AccessControlManager.getInstance().isFeatureIncluded(
				MainActivity.getInstance(),
				"FEATURE_AGCO_CLIENT")){
			AgcoValidationHelper.validateField(_activity, form, fieldData.get(_index), _index, _input.getText().toString());
		}else{
			ValidationHelper.validateField(_activity, form, fieldData.get(_index), _index, _input.getText().toString());
		}
		validateResultCode();
		new CalculateFormulasAsyncTask(fieldData.get(_index)).execute();
	}

	/**
	 * Revalidates every field whose id is in the list that getFormulaFields returns for this
	 * field. A null value is first turned into "" so that getValue().toString() has a string to
	 * work on. Each id is compared with every field's id as a string, so duplicate ids each get
	 * validated.
	 */
	private void validateSpinner(Form form){
		List<String> archiveFieldIds = null;
		archiveFieldIds = ValidatorFactory.getFormValidator().getFormulaFields(_fieldData.get(_index), _fieldData);

		for (int ci=0;ci<archiveFieldIds.size();ci++){
			for (int cj=0;cj<_fieldData.size();cj++){
				if(archiveFieldIds.get(ci).equalsIgnoreCase(""+_fieldData.get(cj).getId())){
					if(_fieldData.get(cj).getValue() == null){
						_fieldData.get(cj).setValue("");
					}
					if(AccessControlManager.getInstance().isFeatureIncluded(
							MainActivity.getInstance(),
							"FEATURE_AGCO_CLIENT")){
						AgcoValidationHelper.validateField(_activity, mForm, _fieldData.get(cj), cj, _fieldData.get(cj).getValue().toString());
					}else{
						ValidationHelper.validateField(_activity, mForm, _fieldData.get(cj), cj, _fieldData.get(cj).getValue().toString());
					}
				}
			}
		}
	}

	@Override
	public String getValue() {
		return _input.getText().toString();
	}

	@Override
	public void setValue(String value) {
		_input.setText(value);
	}

	@Override
	public void setHint(String hint){
		_input.setHint(hint);
	}

	public static boolean isHidden = false;

	/**
	 * This map is static and shared by every FormNumeric; its keys are either a position number or
	 * a field alias, both as strings.
	 */
	public static Map<String,Boolean> hiddenMap = new HashMap<String, Boolean>();

	/**
	 * Counts occurrences of ch in text; "{a}+{b}" with '{' gives 2. The formula code uses it to
	 * require at least one '{' and as many '{' as '}'.
	 */
	private int getCountOf(String text, char ch) {

		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == ch) {
				count++;
			}

		}
		return count;

	}


	/**
	 * Text from just before the latest edit, set in beforeTextChanged; it is null until the first
	 * text change.
	 */
	protected String prevNumericValue=null;

	/**
	 * Returns true at the first field whose formula contains this field's alias anywhere as a
	 * substring; a null field, or a null or empty alias, gives false.
	 */
	private boolean isRefreshRequired(Field f){
		boolean isReqRefresh = false;
		if(f != null && f.getAlias() != null && !f.getAlias().isEmpty()){
			for (int m = 0;m<_fieldData.size();m++){
				if(_fieldData.get(m) != null && _fieldData.get(m).getFormula() != null && _fieldData.get(m).getFormula().contains(f.getAlias())){
					isReqRefresh = true;
					return isReqRefresh;
				}
			}
		}
		return isReqRefresh;
	}

	/**
	 * Fills the input from field f's own formula. Without '[', each {alias} becomes the alias's
	 * value from FormFragment's map and the expression runs as JavaScript. With '[', each
	 * ["{alias}"] becomes the value from FormFragment.getAliasKeyValue and DalneLio evaluates the
	 * lower-cased text. This runs on the AsyncTask's background thread, so every write to _input
	 * is posted with runOnUiThread.
	 */
	private void calculateFormula(Field f){
		if(f != null && f.getFormula() != null && !f.getFormula().isEmpty()){
			String fomulaConstraint = f.getFormula();
			String originalExp = f.getFormula();
			if(fomulaConstraint != null && !fomulaConstraint.contains("[")){
				// Substitution needs at least one '{' and equal '{' and '}' counts; otherwise
				// nothing is evaluated and the input keeps its text.
				if (getCountOf(fomulaConstraint, '{') > 0  && (getCountOf(fomulaConstraint, '{') == getCountOf(fomulaConstraint, '}'))) {
					int  countRegEx = getCountOf(fomulaConstraint, '{');
					// Each pass takes the first '{' and the first '}' after index 0 and replaces
					// that placeholder; a resolved placeholder loses its braces, so the next pass
					// reaches the next one. "{qty}*{price}" with 3 and 2.5 becomes "3*2.5", which
					// evaluates to "7.5".
					for (int m = 0; m < countRegEx; m++){
						int startIndex = fomulaConstraint.indexOf('{',0);
						int endIndex = fomulaConstraint.indexOf('}', 1);
						String StringresultValue = fomulaConstraint.substring(startIndex + 1, endIndex);

						if (StringresultValue.indexOf(' ')== -1){//block spaces
							String valueSting = FormFragment.getAliasKeyValueFromMap(StringresultValue);
							if(valueSting != null) {
								// toJsOperand leaves numeric text bare and quotes anything else,
								// so text values reach JavaScript as strings, not identifiers.
								fomulaConstraint = fomulaConstraint.replace("{" + StringresultValue + "}", toJsOperand(valueSting));
							}
						}
					}

					EvalListener evalListener = new EvalListener() {
						@Override
						public void onResult(String booleanResultValue) {
							Log.e("ON_RES",booleanResultValue);
							if(booleanResultValue != null){
								_activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										_input.setText(booleanResultValue);
									}
								});

							}
						}

						@Override
						public void onError(String errorMessage) {
							Log.e("ON_ERR",errorMessage);
						}
					};

					// Evaluate only when at least one placeholder was substituted
					if(fomulaConstraint != null && !fomulaConstraint.isEmpty() && !originalExp.equalsIgnoreCase(fomulaConstraint)) {
						JSEvaluateString(_activity,fomulaConstraint, evalListener);
					}

				}
			}else{
				// On the '[' path, placeholders are written as ["{alias}"], and the whole
				// bracketed, quoted token is replaced with the bare value, without quoting;
				// ["{a}"]+1 with a resolving to 4 becomes 4+1.
				if (getCountOf(fomulaConstraint, '{') > 0  && (getCountOf(fomulaConstraint, '{') == getCountOf(fomulaConstraint, '}'))) {
					int  countRegEx = getCountOf(fomulaConstraint, '{');
					DalneLio math = new DalneLio();
					for (int m = 0; m < countRegEx; m++){
						int startIndex = fomulaConstraint.indexOf('{',0);
						int endIndex = fomulaConstraint.indexOf('}', 1);
						String StringresultValue = fomulaConstraint.substring(startIndex + 1, endIndex);

						if (StringresultValue.indexOf(' ')== -1){//block spaces
							String valueSting = FormFragment.getAliasKeyValue(_fieldData, StringresultValue, fomulaConstraint, f.getType());
							if(valueSting != null) {
								fomulaConstraint = fomulaConstraint.replace("[\"{" + StringresultValue + "}\"]", "" + valueSting);
							}
						}
					}

					if(fomulaConstraint != null && !fomulaConstraint.isEmpty() && !originalExp.equalsIgnoreCase(fomulaConstraint)) {
						// The whole expression is lower-cased before DalneLio evaluates it,
						// substituted values included; a null result leaves the input unchanged.
						String result = math.eval(fomulaConstraint.toLowerCase());
						if (result != null) {

							_activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									_input.setText(result);
								}
							});

						}
					}
				}
			}

		}
	}




	/**
	 * Creates and runs JsEvaluator on the UI thread, because calculateFormula calls this from a
	 * background thread; result and error text are both forwarded to evalListener.
	 */
	public void JSEvaluateString(final Context context,final String finalExpression,final EvalListener evalListener) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new JsEvaluator(context).evaluate(finalExpression, new JsCallback() {
					@Override
					public void onResult(String result) {
						System.out.println("kim JSEvaluateString onResult: " + result);
						evalListener.onResult(result);
					}

					@Override
					public void onError(String errorMessage) {
						System.out.println("kim JSEvaluateString onError: " + errorMessage);
						evalListener.onError(errorMessage);
					}
				});

			}
		});
	}

	/**
	 * Returns value unchanged when it reads as a number: an optional sign, digits with an optional
	 * fraction or a leading-dot fraction, and an optional exponent, as in "-3", "2.50", ".5" or
	 * "1e3". Anything else, including "" and "3,5", becomes a quoted literal.
	 */
	private static String toJsOperand(String value) {
		if (value.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
			return value;
		}
		return toJsStringLiteral(value);
	}

	private static String toJsStringLiteral(String value) {
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.append('\'').toString();
	}

	/**
	 * Returns the value of the first field whose alias matches key ignoring case; it returns "0"
	 * when that field's value is null or empty, and null when no alias matches.
	 */
	private String getAliasKeyValue(List<Field> fields, String key){
		String result = null;

		for(int a = 0; a<fields.size(); a++){
			if(fields.get(a) != null && fields.get(a).getAlias() != null && fields.get(a).getAlias().equalsIgnoreCase(key)){
				if(fields.get(a).getValue() != null && !fields.get(a).getValue().isEmpty()) {
					result = fields.get(a).getValue();
				}else {
					result = "0";
				}
				return result;
			}
		}
		return result;
	}

	/**
	 * Applies attribute rules in two passes. First, for each field id that getFormulaFields
	 * returns for this field, the matching field's hidden="Y" formulas are evaluated and passed to
	 * FormFragment.hideOrShowFields for that field. Second come this field's own attributes: a
	 * hidden formula is evaluated the same way, and a hidden flag without one hides outright.
	 * displayonly="Y" disables the input when its condition holds or when it has no formula.
	 */
	public void validateResultCode(){
		System.out.println("Index in Numeric: "+_index);

		List<String> archiveFieldIds = null;
		archiveFieldIds = ValidatorFactory.getFormValidator().getFormulaFields(_fieldData.get(_index), _fieldData);
		if(archiveFieldIds.size()>0) {
			int resultCodeIndex = 0;
			for (int o =0;o<archiveFieldIds.size();o++){
				// Finds the field whose id, as a string, equals the formula field id ignoring
				// case; when none matches, the loop ends with resultCodeIndex equal to the list
				// size.
				for(resultCodeIndex = 0;resultCodeIndex<_fieldData.size();resultCodeIndex++){

					if(!archiveFieldIds.get(o).equalsIgnoreCase(""+_fieldData.get(resultCodeIndex).getId())){
						continue;
					}else{
						break;
					}
				}
				// Skip formula fields that are not present in this form
				if(resultCodeIndex < _fieldData.size() && _fieldData.get(resultCodeIndex).getAttrs() != null && _fieldData.get(resultCodeIndex).getAttrs().size()>0){
					for (int j = 0 ; j < _fieldData.get(resultCodeIndex).getAttrs().size();j++){
						if(_fieldData.get(resultCodeIndex).getAttrs().get(j).getName().equalsIgnoreCase("hidden")
								&& _fieldData.get(resultCodeIndex).getAttrs().get(j).getValue().equalsIgnoreCase("Y")){
							// Here a formula of exactly one space counts as absent, whereas the
							// second pass trims and tests for empty.
							if(_fieldData.get(resultCodeIndex).getAttrs().get(j).getFormula() != null && !_fieldData.get(resultCodeIndex).getAttrs().get(j).getFormula().equalsIgnoreCase(" ")){
								String fomulaConstraint = _fieldData.get(resultCodeIndex).getAttrs().get(j).getFormula();
								if (fomulaConstraint != null && fomulaConstraint.contains("{") && FormFragment.getCountOf(fomulaConstraint, '{') > 0  && (FormFragment.getCountOf(fomulaConstraint, '{') == FormFragment.getCountOf(fomulaConstraint, '}'))) {
									int  countRegEx = FormFragment.getCountOf(fomulaConstraint, '{');
									for (int m = 0; m < countRegEx; m++){
										int startIndex = fomulaConstraint.indexOf('{',0);
										int endIndex = fomulaConstraint.indexOf('}', 1);

										if(fomulaConstraint.contains("{")){
											String StringresultValue = fomulaConstraint.substring(startIndex + 1, endIndex);

											if(StringresultValue.indexOf(' ')== -1){//block spaces
												String valueSting = FormFragment.getAliasKeyValueFromMap(StringresultValue);

												if(valueSting != null) {
													// Every value is quoted as a JavaScript string,
													// unlike in calculateFormula, so the condition
													// compares text; "{status} == 'Y'" with status Y
													// becomes "'Y' == 'Y'" and evaluates to "true".
													fomulaConstraint = fomulaConstraint.replace("{" + StringresultValue + "}", toJsStringLiteral(valueSting));
												}
											}
										}

									}
									// This is copied into a final local because the listener runs
									// later and cannot capture resultCodeIndex, which the loop
									// keeps reassigning.
									final int fieldIndex = resultCodeIndex;
									EvalListener evalListener = new EvalListener() {
										@Override
										public void onResult(String booleanResultValue) {
											Log.e("ON_RES",booleanResultValue);
											if(booleanResultValue != null){
												FormFragment.hideOrShowFields(_fieldData, fieldIndex, booleanResultValue);
											}
										}

										@Override
										public void onError(String errorMessage) {
											Log.e("ON_ERR",errorMessage);
										}
									};
									FormFragment.JSEvaluateString(_activity,fomulaConstraint, evalListener);
								}
							}
						}
					}
				}
			}

		}

		// Second pass: the attributes of this widget's own field.
		int resultCodeIndex = _index;

		if(_fieldData.get(resultCodeIndex).getAttrs() !=null && _fieldData.get(resultCodeIndex).getAttrs().size()>0){
			for (int j = 0 ; j < _fieldData.get(resultCodeIndex).getAttrs().size();j++){

				if(_fieldData.get(resultCodeIndex).getAttrs().get(j).getName().equalsIgnoreCase("hidden")
						&& _fieldData.get(resultCodeIndex).getAttrs().get(j).getValue() != null
						&& _fieldData.get(resultCodeIndex).getAttrs().get(j).getValue().equalsIgnoreCase("Y")){

					if(_fieldData.get(resultCodeIndex).getAttrs().get(j).getFormula() != null && !_fieldData.get(resultCodeIndex).getAttrs().get(j).getFormula().trim().isEmpty()) {
						String fomulaConstraint = _fieldData.get(resultCodeIndex).getAttrs().get(j).getFormula();
						if (fomulaConstraint != null && fomulaConstraint.contains("{") && (FormFragment.getCountOf(fomulaConstraint, '{') > 0
								&& (FormFragment.getCountOf(fomulaConstraint, '{') == FormFragment.getCountOf(fomulaConstraint, '}')))) {
							int countRegEx = FormFragment.getCountOf(fomulaConstraint, '{');
							for (int m = 0; m < countRegEx; m++) {
								int startIndex = fomulaConstraint.indexOf('{', 0);
								int endIndex = fomulaConstraint.indexOf('}', 1);
								String StringresultValue = null;

								if (fomulaConstraint.contains("{")) {
									StringresultValue = fomulaConstraint.substring(startIndex + 1, endIndex);
								}

								// block spaces
								if (StringresultValue != null && StringresultValue.indexOf(' ') == -1) {
									String valueSting = FormFragment.getAliasKeyValueFromMap(StringresultValue);

									if (valueSting != null) {
										fomulaConstraint = fomulaConstraint.replace("{" + StringresultValue + "}", toJsStringLiteral(valueSting));
									}
								}

							}
							final int fieldIndex = resultCodeIndex;
							EvalListener evalListener = new EvalListener() {
								@Override
								public void onResult(String booleanResultValue) {
									Log.e("ON_RES", booleanResultValue);
									if (booleanResultValue != null) {
										FormFragment.hideOrShowFields(_fieldData, fieldIndex, booleanResultValue);
									}
								}

								@Override
								public void onError(String errorMessage) {
									Log.e("ON_ERR", errorMessage);
								}
							};
							FormFragment.JSEvaluateString(_activity, fomulaConstraint, evalListener);
						}
					}else{
						// A hidden flag without a formula passes "true" directly, with no
						// evaluation.
						FormFragment.hideOrShowFields(_fieldData, resultCodeIndex, "true");
					}
				}

				if(_fieldData.get(resultCodeIndex).getAttrs().get(j).getName().equalsIgnoreCase("displayonly")
						&& _fieldData.get(resultCodeIndex).getAttrs().get(j).getValue() != null
						&& _fieldData.get(resultCodeIndex).getAttrs().get(j).getValue().equalsIgnoreCase("Y")) {

					if(_fieldData.get(resultCodeIndex).getAttrs().get(j).getFormula() != null && !_fieldData.get(resultCodeIndex).getAttrs().get(j).getFormula().equalsIgnoreCase(" ")) {
						String fomulaConstraint = _fieldData.get(resultCodeIndex).getAttrs().get(j).getFormula();

						// After stripFormula, the condition is read as alias, operator and
						// literal. The alias is the text before the first '!' or '=' character,
						// because nextToken treats its argument as a set of delimiter characters;
						// "status != 'N'" gives "status".
						fomulaConstraint = FormValidatorImpl.stripFormula(fomulaConstraint);

						String aliasKey = null;

						if (fomulaConstraint.contains("!=")) {
							StringTokenizer stringTokenizer = new StringTokenizer(fomulaConstraint);
							aliasKey = stringTokenizer.nextToken("!=").trim();
						}else if(fomulaConstraint.contains("==")){
							StringTokenizer stringTokenizer = new StringTokenizer(fomulaConstraint);
							aliasKey = stringTokenizer.nextToken("==").trim();
						}

						// The first field whose alias matches decides. A true processFormula
						// result makes the input read-only with a grey background; otherwise only
						// setEnabled(true) is called.
						if(aliasKey != null && !aliasKey.isEmpty()) {
							for (int h = 0; h < _fieldData.size(); h++) {
								if (aliasKey.equalsIgnoreCase(_fieldData.get(h).getAlias())) {
									boolean result = processFormula(fomulaConstraint,h);
									if(result){
										_input.setEnabled(false);
										_input.setFocusable(false);
										_input.setBackgroundResource(com.selvimex.androidutils.R.drawable.grey_border_lightgrey_filled);
									}else{
										_input.setEnabled(true);
									}
									break;
								}
							}
						}

					}else{
						// displayonly="Y" without a formula, or with a single-space formula,
						// always makes the input read-only.
						_input.setEnabled(false);
						_input.setFocusable(false);
						_input.setBackgroundResource(com.selvimex.androidutils.R.drawable.grey_border_lightgrey_filled);
					}
				}
			}
		}
	}

	/**
	 * Compares the field at index j with the literal on the right. With "!=" the result is true
	 * unless they are equal, and with "==" it is true only if they are equal. Any other formula
	 * gives false. The comparison is case-sensitive after 'Y' and 'N' are unquoted. Both branches
	 * unquote "Y" and 'Y'. For example, "s == 'Y'" with s = "Y" returns true.
	 */
	public boolean processFormula(String fomulaConstraint, int j){
		boolean result = true;
		if(fomulaConstraint.contains("!=")){
			StringTokenizer stringTokenizer = new StringTokenizer(fomulaConstraint);
			// nextToken(String) also keeps '!' and '=' as delimiters for the later nextToken()
			// call, so "s != 'N'" yields "s " and " 'N'", trimmed to "s" and "'N'"; with nothing
			// after the operator, nextToken throws NoSuchElementException.
			String alias = stringTokenizer.nextToken("!=").trim();
			String value = stringTokenizer.nextToken().trim();
			// A null field value never equals the literal, so "!=" yields true and "==" yields
			// false.
			String currentFieldValue = _fieldData.get(j).getValue();

			if(value.equalsIgnoreCase("\"Y\"") || value.equalsIgnoreCase("'Y'")){
				value = "Y";
			}

			if(value.equalsIgnoreCase("\"N\"") || value.equalsIgnoreCase("'N'")){
				value = "N";
			}

			if(value.equals(currentFieldValue)){
				result = false;
			}

		}else if(fomulaConstraint.contains("==")){
			StringTokenizer stringTokenizer = new StringTokenizer(fomulaConstraint);
			String alias = stringTokenizer.nextToken("==").trim();
			String value = stringTokenizer.nextToken().trim();
			String currentFieldValue = _fieldData.get(j).getValue();

			if(value.equalsIgnoreCase("\"Y\"") || value.equalsIgnoreCase("'Y'")){
				value = "Y";
			}

			if(value.equalsIgnoreCase("\"N\"") || value.equalsIgnoreCase("'N'")){
				value = "N";
			}

			if(!value.equals(currentFieldValue)){
				result = false;
			}

		}else{
			result = false;
		}
		return result;
	}

	/**
	 * Compares the same way as the two-argument version, but against this widget's own field at
	 * _index. Its "==" branch unquotes only single-quoted 'Y' and 'N', so s == "Y" compares the
	 * text with its double quotes.
	 */
	public boolean processFormula(String fomulaConstraint){
		boolean result = true;
		if(fomulaConstraint.contains("!=")){
			StringTokenizer stringTokenizer = new StringTokenizer(fomulaConstraint);
			String alias = stringTokenizer.nextToken("!=").trim();
			String value = stringTokenizer.nextToken().trim();
			String currentFieldValue = _fieldData.get(_index).getValue();

			if(value.equalsIgnoreCase("\"Y\"") || value.equalsIgnoreCase("'Y'")){
				value = "Y";
			}

			if(value.equalsIgnoreCase("\"N\"") || value.equalsIgnoreCase("'N'")){
				value = "N";
			}

			if(value.equals(currentFieldValue)){
				result = false;
			}

		}else if(fomulaConstraint.contains("==")){
			StringTokenizer stringTokenizer = new StringTokenizer(fomulaConstraint);
			String alias = stringTokenizer.nextToken("==").trim();
			String value = stringTokenizer.nextToken().trim();
			String currentFieldValue = _fieldData.get(_index).getValue();

			if(value.equalsIgnoreCase("'Y'")){
				value = "Y";
			}

			if(value.equalsIgnoreCase("'N'")){
				value = "N";
			}

			if(!value.equals(currentFieldValue)){
				result = false;
			}

		}else{
			result = false;
		}
		return result;
	}

	/**
	 * Shows a blocking loading dialog while calculateFormula runs off the UI thread, and dismisses
	 * it when that call returns.
	 */
	private class CalculateFormulasAsyncTask extends AsyncTask<Void,Void,Void> {

		Field field;

		ProgressDialog progressBar;

		public CalculateFormulasAsyncTask(Field field){

			this.field = field;

		}

		@Override
		protected Void doInBackground(Void... params) {
			calculateFormula(field);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and not cancelable, so the user cannot close it; its
			// content view is replaced with R.layout.progress.
			progressBar = ProgressDialog.show(_activity, null, null,
					true, false);
			progressBar.setContentView(R.layout.progress);

			TextView loadingMsg = (TextView) progressBar
					.findViewById(R.id.txtLoading);
			// The loading text is set only when the localization lookup returns non-null;
			// otherwise the layout's own text stays.
			if(LocalizationHelper.getMessageDisplayValue(_activity
					.getResources().getString(R.string.Label_LoadingPlsWait)) != null){
				loadingMsg.setText(""
						+ LocalizationHelper.getMessageDisplayValue(_activity
						.getResources().getString(R.string.Label_LoadingPlsWait)));
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed once calculateFormula returns. On the JavaScript path that
			// happens before the evaluator delivers its result, which arrives later through the
			// listener.
			if(progressBar != null && progressBar.isShowing()){
				progressBar.dismiss();
			}
		}
	}




}
