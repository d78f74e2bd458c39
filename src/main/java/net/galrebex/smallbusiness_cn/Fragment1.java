/*
 * Records stock movements for one month in the SQLite table product_data and lists them in a
 * sortable table, with an entry form above it. onViewCreated wires the views and listeners, then
 * loads the date, the spinners and the list in a fixed order. The item, spec and customer spinners
 * read their lists through DataHelper and add or remove data_list rows through a button row at
 * position 0. The adapters with a 2 suffix form a delete mode that the same button row leaves
 * again. Tapping a list row opens an edit popup that updates the row by _id, and a list delete
 * mode swaps in MySimpleCursorAdapter2 with a delete button on each row.
 */
package net.galrebex.smallbusiness_cn;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class Fragment1 extends Fragment {
	Spinner daySpinner;
	Spinner itemSpinner;
	Spinner specSpinner;
	Spinner custumerSpinner;
	ListView lv;
	EditText editText_item;
	EditText editText_spec;
	EditText editText_custumer;
	EditText popup_Item;
	EditText popup_OrderDate;
	EditText popup_Spec;
	EditText popup_Qty;
	Spinner Popup_WhoSpinner;
	EditText popup_Who;
	EditText popup_UnitPrice;
	EditText popup_Money;
	EditText popup_Comment;
	Spinner Popup_itemSpinner;
	Spinner Popup_SpecSpinner;

	EditText edtQty;
	TextView Title_Date;
	TextView Title_Item;
	TextView Title_Spec;
	TextView Title_In;
	TextView Title_Out;
	TextView Title_Who;
	TextView Title_UnitPrice;
	TextView Title_Price;
	TextView Title_Comment;
	Cursor cr;
	List<String> itemsList;
	List<String> specList;
	List<String> custumerList;
	List<String> popup_itemsList;
	List<String> popup_custumerList;
	List<String> popup_specList;
	SimpleCursorAdapter adapter;
	ListAdapter itemAdapter;
	EditText edtUnitPrice;
	EditText edtMoney;
	EditText edtComment;
	/**
	 * The column order matches the select list of both list queries and the view id arrays passed
	 * with it, so cursor indexes 4, 5, 7, 8 and 12 in the view binders are p_in, p_out,
	 * p_single_price, p_price and p_data3.
	 */
	String[] ColumnNames =
			{ "_id","p_date", "p_name", "p_rule", "p_in", "p_out", "p_who", "p_single_price",
					"p_price", "p_command", "p_data1","p_data2", "p_data3" };
	String[] Items_Column = { "data1" };
	/**
	 * fillDayOfMonth replaces this with an array one longer than the month's day count; entry 0
	 * stays blank, so a day number equals its spinner position.
	 */
	String[] DayOfMonth = new String[31];
	/**
	 * FCurrentDay, FCurrentMonth and FCurrentYear hold the selected date; the month is 1-based,
	 * and year and month together form the yyyyMM key that filters the list.
	 */
	Integer FCurrentDay;
	Integer FCurrentMonth;
	Integer FCurrentYear;
	ArrayList<Integer> DeleteItemList = new ArrayList<Integer>();
	String FCurrentItem = "";
	String FCurrentSpec = "";
	String FCurrentCustumer = "";
	/**
	 * Only ever holds the literal "IN" or "OUT", which is why the == comparisons against those
	 * literals elsewhere match. "IN" stores the quantity as p_in with p_data3 0 and loads customer
	 * list flag "0"; "OUT" uses p_out with p_data3 1 and flag "1".
	 */
	String FCurrentINOUT = "IN";
	String popup_FCurrentItem = "";
	String popup_FCurrentSpec = "";
	String popup_FCurrentCustumer = "";
	/**
	 * Direction chosen in the edit popup, kept apart from FCurrentINOUT so that editing a row does
	 * not change the entry form.
	 */
	String popup_FCurrentINOUT = "IN";
	/**
	 * Values of the row opened in the edit popup, written back into the popup fields when a
	 * spinner list does not contain the field's text.
	 */
	String popup_tempItem = "";
	String popup_tempSpec = "";
	String popup_tempWho = "";
	SegmentedRadioGroup mySegment;
	SegmentedRadioGroup mySegment_popup;
	/**
	 * FCurrentOrder is the SQL direction appended to the list query, and FCurrentOrderColumn is
	 * the last title column clicked; ChangeCurrentOrder compares against that column before it is
	 * updated.
	 */
	String FCurrentOrder="ASC";
	String FCurrentOrderColumn="p_date";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching, since the fragment manager adds the returned view to the
		// container itself.
		View view1 = inflater.inflate(R.layout.fragment1_layout, container, false);
		return view1;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The column title views also work as sort buttons, wired later in SetTitleClickable.
		Title_Date = (TextView) getActivity().findViewById(R.id.tv_date_frag1);
		Title_Item = (TextView) getActivity().findViewById(R.id.tv_item_frag1);
		Title_Spec = (TextView) getActivity().findViewById(R.id.tv_spec_frag1);
		Title_In = (TextView) getActivity().findViewById(R.id.tv_qty_in_frag1);
		Title_Out = (TextView) getActivity().findViewById(R.id.tv_qtu_out_frag1);
		Title_Who = (TextView) getActivity()
				.findViewById(R.id.tv_customer_frag1);
		Title_UnitPrice = (TextView) getActivity().findViewById(
				R.id.tv_unitPrice_frag1);
		Title_Price = (TextView) getActivity().findViewById(R.id.tv_money_frag1);
		Title_Comment = (TextView) getActivity().findViewById(R.id.tv_comment_frag1);
		TextView mCurrentVolume= (TextView) getActivity().findViewById(R.id.tv_CurrentVolume_Frag1);
		// Shows MainActivity.FCurrentVolume; the same value filters the list as p_data2 and is
		// stored with each new entry.
		mCurrentVolume.setText(MainActivity.FCurrentVolume);

		daySpinner = (Spinner) getActivity().findViewById(R.id.spinner_day);
		itemSpinner = (Spinner) getActivity().findViewById(R.id.spinner_Item);
		specSpinner = (Spinner) getActivity().findViewById(R.id.spinner_Spec);
		custumerSpinner = (Spinner) getActivity().findViewById(
				R.id.spinner_Customer);
		lv = (ListView) getActivity().findViewById(R.id.listView_fragment1);
		editText_item = (EditText) getActivity().findViewById(R.id.edt_item);
		editText_spec = (EditText) getActivity().findViewById(R.id.edt_spec);
		editText_custumer = (EditText) getActivity().findViewById(
				R.id.edt_custumer);
		edtUnitPrice = (EditText) getActivity().findViewById(R.id.ed_UnitPrice);
		edtMoney = (EditText) getActivity().findViewById(R.id.ed_Money);
		edtQty = (EditText) getActivity().findViewById(R.id.ed_Qty);
		edtComment = (EditText) getActivity().findViewById(R.id.ed_Comment);
		mySegment = (SegmentedRadioGroup) getActivity().findViewById(R.id.segment_switch_frag1);
		// Switching direction refills the customer spinner, because IN and OUT read different
		// customer lists from DataHelper.
		mySegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group == mySegment) {
					if (checkedId == R.id.button_IN) {
						FCurrentINOUT = "IN";
						fillCustumerSpinner();
					} else if (checkedId == R.id.button_OUT) {
						FCurrentINOUT = "OUT";
						fillCustumerSpinner();
					}
				}
			}
		});
		// at most two decimal places
		edtQty.addTextChangedListener(new TextWatcher() {
			// Trims the text after each change. When there is a dot at index 1 or later and more
			// than two digits follow it, the third decimal is deleted. For "1.234", posDot is 1
			// and 5 - 1 - 1 = 3 > 2, so index 4 goes and "1.23" remains. The deletion fires
			// afterTextChanged again, which repeats until two decimals are left. Text with no dot,
			// or with a dot in first place, is left alone.
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				if (posDot <= 0)
					return;
				if (temp.length() - posDot - 1 > 2) {
					s.delete(posDot + 3, posDot + 4);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		// Same two-decimal trimming as the quantity field.
		edtUnitPrice.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				if (posDot <= 0)
					return;
				if (temp.length() - posDot - 1 > 2) {
					s.delete(posDot + 3, posDot + 4);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		// Same two-decimal trimming, here for the amount field.
		edtMoney.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				if (posDot <= 0)
					return;
				if (temp.length() - posDot - 1 > 2) {
					s.delete(posDot + 3, posDot + 4);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Leaving the quantity field recomputes the amount as quantity times unit price, but only
		// when both are filled, because Double.valueOf throws on empty text.
		edtQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!edtQty.getText().toString().matches("")
							&& !edtUnitPrice.getText().toString().matches("")) {
						CaclMoney();
					}
				}
			}
		});
		// Leaving the unit price field recomputes the amount when quantity and price are both
		// filled. If the price was left empty while quantity and amount are filled, the price is
		// instead derived as amount divided by quantity.
		edtUnitPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!edtQty.getText().toString().matches("")
							&& !edtUnitPrice.getText().toString().matches("")) {
						CaclMoney();
					}
					if (edtUnitPrice.getText().toString().matches("")
							&& !edtQty.getText().toString().matches("")
							&& !edtMoney.getText().toString().matches("")) {
						CaclUnitPrice();
					}
				}
			}
		});
		// The amount field drives the most recalculation. Gaining focus refreshes the amount from
		// quantity and unit price. Losing focus runs up to three steps in order: unit price from
		// amount and quantity, then the amount again from quantity and the now rounded unit price,
		// then the quantity from amount and unit price if the quantity is empty.
		edtMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!edtUnitPrice.getText().toString().matches("")
							&& !edtQty.getText().toString().matches("")) {
						CaclMoney();
					}
				} else {
					// Worked case with all three fields filled: amount 10 and quantity 3 give a
					// unit price of 3.33. The next step sets the amount to 3.33 × 3 = 9.99, so a
					// typed amount can change to the product of the rounded price.
					if (!edtQty.getText().toString().matches("")
							&& !edtMoney.getText().toString().matches("")) {
						CaclUnitPrice();
					}
					if (!edtQty.getText().toString().matches("")
							&& !edtUnitPrice.getText().toString().matches("")) {
						CaclMoney();
					}
					// The quantity is derived last and only when it is empty, so this path does
					// not overwrite a typed quantity.
					if (edtQty.getText().toString().matches("")
							&& !edtUnitPrice.getText().toString().matches("")
							&& !edtMoney.getText().toString().matches("")) {
						CaclQty();
					}
				}
			}
		});

		Button btn_add = (Button) getActivity().findViewById(
				R.id.button_New_Item);
		// Validates the form, builds one product_data row from it and inserts it, then resets the
		// form and reloads the list.
		btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An entry is refused when quantity and unit price are both empty; either one
				// alone passes, and a missing quantity or amount is stored as 0.0.
				if (edtQty.getText().toString().matches("")&&edtUnitPrice.getText().toString().matches("")) {					
					MyMessageDialog(getString(R.string.QtyCheck_Frag1));
				}
				else if (editText_item.getText().toString().matches("")) {
					MyMessageDialog(getString(R.string.ItemCheck_Frag1));
				}
				else {
					// Month and day are zero-padded so that p_date reads yyyy/MM/dd; month 3 and
					// day 7 give "/03/07" after the year.
					String mMonth;
					if (FCurrentMonth <= 9) {
						mMonth = "0" + FCurrentMonth;
					} else {
						mMonth = String.valueOf(FCurrentMonth);
					}
					String mDay;
					if (FCurrentDay <= 9) {
						mDay = "0" + FCurrentDay;
					}
					else{
						mDay=String.valueOf(FCurrentDay);
					}
					String mDate1 = String.valueOf(FCurrentYear) + "/" + mMonth
							+ "/" + mDay;
					// mDate2 is the yyyyMM key stored in p_data1, the same key updatelistview
					// filters on, so a new entry appears in the month currently shown.
					String mDate2;
					if (FCurrentMonth <= 9) {
						mDate2 = String.valueOf(FCurrentYear) + "0"
								+ String.valueOf(FCurrentMonth);
					} else {
						mDate2 = String.valueOf(FCurrentYear) + String.valueOf(FCurrentMonth);
					}

					ContentValues values = new ContentValues();
					values.put("p_date", mDate1);
					values.put("p_name", editText_item.getText().toString());
					values.put("p_rule", editText_spec.getText().toString());
					// An empty amount or quantity falls back to 0.0; any other text that is not a
					// number makes Double.valueOf throw.
					Double mMoney;
					Double mQty;
					if (edtMoney.getText().toString().matches("")) {
						mMoney = 0.0;
					} else {
						mMoney = Double.valueOf(edtMoney.getText().toString());
					}
					if (edtQty.getText().toString().matches("")) {
						mQty = 0.0;
					} else {
						mQty = Double.valueOf(edtQty.getText().toString());
					}

					// IN puts the quantity in p_in and flag 0 in p_data3, while OUT uses p_out
					// with flag 1. The amount is stored unsigned either way, and the list query
					// gives it a sign from p_data3.
					if (FCurrentINOUT == "IN") {
						values.put("p_in", mQty);
						values.put("p_out", 0);
						values.put("p_data3", "0");
						values.put("p_price", mMoney);
					} else {
						values.put("p_in", 0);
						values.put("p_out", mQty);
						values.put("p_data3", 1);
						values.put("p_price", mMoney);
					}

					values.put("p_who", editText_custumer.getText().toString());
					// The unit price is stored as the field's raw text, so an empty field gives an
					// empty string rather than 0.
					values.put("p_single_price", edtUnitPrice.getText().toString());
					values.put("p_command", edtComment.getText().toString());
					values.put("p_data1", mDate2);
					// p_data2 ties the row to FCurrentVolume, the second filter of the list query.
					values.put("p_data2", MainActivity.FCurrentVolume);
					MainActivity.sqldb.insert("product_data", null, values);

					// Resetting all three spinners to position 0 and clearing every field readies
					// the form for the next entry.
					itemSpinner.setSelection(0);
					specSpinner.setSelection(0);
					custumerSpinner.setSelection(0);
					editText_item.setText("");
					editText_spec.setText("");
					editText_custumer.setText("");
					edtUnitPrice.setText("");
					edtMoney.setText("");
					edtQty.setText("");
					edtComment.setText("");
					// The reload sorts by p_date but keeps the current FCurrentOrder direction.
					updatelistview("p_date");
					// Hides the soft keyboard once the entry is saved.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(edtComment.getWindowToken(), 0); 
				}
			}
		});

		// Delete mode swaps the list to rows with their own delete buttons and shows a cancel
		// button in place of the delete button. Cancel reloads the normal sorted list and swaps
		// the buttons back.
		final Button btn_delete= (Button) getActivity().findViewById(R.id.button_DropItem);
		final Button btn_Delete_Cancel = (Button) getActivity().findViewById(R.id.button_CancelItem);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updatelistview_delete_data();
				btn_Delete_Cancel.setVisibility(View.VISIBLE);
				btn_delete.setVisibility(View.INVISIBLE);
				// The cancel listener is set again on every click of the delete button, and each
				// new one replaces the last.
				btn_Delete_Cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						updatelistview("p_date");
						btn_Delete_Cancel.setVisibility(View.INVISIBLE);
						btn_delete.setVisibility(View.VISIBLE);
					}
				} );
			}
		});
		
		SetTitleClickable();
		setYear_Month_Button();
		// setCurrentDate must give FCurrentYear, FCurrentMonth and FCurrentDay their values before
		// updatelistview builds its month key from them. fillItemSpinner runs before
		// fillSpecSpinner, which loads the specs of FCurrentItem.
		setCurrentDate();
		fillItemSpinner();
		fillSpecSpinner();
		fillCustumerSpinner();
		updatelistview("p_date");
		editText_item.requestFocus();
	}
	
	/**
	 * Makes each column title a sort button. ChangeCurrentOrder is called with the clicked column
	 * before FCurrentOrderColumn is set to it, so it can tell a repeat click, which flips the
	 * direction, from a new column, which starts ascending.
	 */
	private void SetTitleClickable(){
		Title_Date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Worked case: the order starts as p_date ascending, so the first click on the
                // date title counts as a repeat and sorts p_date descending.
                ChangeCurrentOrder("p_date");
                FCurrentOrderColumn="p_date";
				updatelistview("p_date");
			}
		});
		Title_Item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                ChangeCurrentOrder("p_name");
                FCurrentOrderColumn="p_name";
				updatelistview("p_name");
			}
		});
		Title_Spec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                ChangeCurrentOrder("p_rule");
                FCurrentOrderColumn="p_rule";
				updatelistview("p_rule");
			}
		});
		Title_In.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                ChangeCurrentOrder("p_in");
                FCurrentOrderColumn="p_in";
				updatelistview("p_in");
			}
		});
		Title_Out.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                ChangeCurrentOrder("p_out");
                FCurrentOrderColumn="p_out";
				updatelistview("p_out");
			}
		});
		Title_Who.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                ChangeCurrentOrder("p_who");
                FCurrentOrderColumn="p_who";
				updatelistview("p_who");
			}
		});
		Title_UnitPrice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                ChangeCurrentOrder("p_single_price");
                FCurrentOrderColumn="p_single_price";
				updatelistview("p_single_price");
			}
		});
		Title_Price.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                ChangeCurrentOrder("p_price");
                FCurrentOrderColumn="p_price";
				updatelistview("p_price");
			}
		});
		Title_Comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                ChangeCurrentOrder("p_command");
                FCurrentOrderColumn="p_command";
				updatelistview("p_command");
			}
		});

	}
    /**
     * Both comparisons are by identity. Every caller passes a string literal and both fields are
     * only assigned literals, so equal names are the same object.
     */
    private void ChangeCurrentOrder(String xOrderCoumn)
    {
        if(FCurrentOrderColumn!=xOrderCoumn)
        {
            FCurrentOrder="ASC";
        }
        else{
            if (FCurrentOrder == "ASC") {
                FCurrentOrder = "DESC";
            } else if (FCurrentOrder == "DESC") {
                FCurrentOrder = "ASC";
            }
        }
    }
	/**
	 * Sets the amount to unit price times quantity. new BigDecimal(double) gives the exact binary
	 * value, whose text has a dot only when there is a fraction. Fractions are rounded half up to
	 * two places, and whole values are shown without decimals. For 2.5 × 4 the product 10.0 shows
	 * as "10"; for 1.1 × 3 the product 3.3000000000000003 shows as "3.30".
	 */
	private void CaclMoney() {
		double mUnitPrice = Double.valueOf(edtUnitPrice.getText().toString());
		double mQty = Double.valueOf(edtQty.getText().toString());
		double mMoney = mUnitPrice * mQty;
		BigDecimal bigNumber = new BigDecimal(mMoney);
		if (HasDigit(String.valueOf(bigNumber))) {
			edtMoney.setText(bigNumber.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toString());
		} else {
			edtMoney.setText(String.valueOf(bigNumber));
		}
	}

	/**
	 * Derives the unit price as amount divided by quantity, with the same rounding as CaclMoney. A
	 * zero quantity leaves the field unchanged instead of dividing. Amount 10 and quantity 4 give
	 * 2.5, shown as "2.50".
	 */
	private void CaclUnitPrice() {
		double mMoney = Double.valueOf(edtMoney.getText().toString());
		double mQty = Double.valueOf(edtQty.getText().toString());
		if (mQty != 0.0) {
			double mUnitPrice = mMoney / mQty;
			BigDecimal bigNumber = new BigDecimal(mUnitPrice);
			if (HasDigit(String.valueOf(bigNumber))) {
				edtUnitPrice.setText(bigNumber.setScale(2,
						BigDecimal.ROUND_HALF_UP).toString());
			} else {
				edtUnitPrice.setText(String.valueOf(bigNumber));
			}
		}
	}

	/**
	 * Derives the quantity as amount divided by unit price, rounded half up to a whole number when
	 * there is a fraction. A zero unit price skips the update. Amount 10 and price 3 give 3.333…,
	 * shown as "3"; amount 10 and price 4 give 2.5, shown as "3".
	 */
	private void CaclQty() {
		double mMoney = Double.valueOf(edtMoney.getText().toString());
		double mUnitPrice = Double.valueOf(edtUnitPrice.getText().toString());
		if (mUnitPrice != 0.0) {
			double mQty = mMoney / mUnitPrice;
			BigDecimal bigNumber = new BigDecimal(mQty);
			if (HasDigit(String.valueOf(bigNumber))) {
				edtQty.setText(bigNumber.setScale(0, BigDecimal.ROUND_HALF_UP)
						.toString());
			} else {
				edtQty.setText(String.valueOf(bigNumber));
			}
		}
	}

	/**
	 * Sets year, month and day from the device clock and shows them. fillDayOfMonth must run
	 * before the day is selected, because it rebuilds the day adapter and selects day 1. The day
	 * number can be used as the position because entry 0 is blank.
	 */
	private void setCurrentDate() {
		TextView tv_year = (TextView) getActivity().findViewById(
				R.id.textView_year);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
		String currentDateandTime1 = sdf1.format(new Date());
		tv_year.setText(currentDateandTime1);
		FCurrentYear = Integer.valueOf(currentDateandTime1);

		TextView tv_month = (TextView) getActivity().findViewById(
				R.id.textView_month);
		SimpleDateFormat sdf2 = new SimpleDateFormat("M");
		String currentDateandTime2 = sdf2.format(new Date());
		tv_month.setText(currentDateandTime2);
		FCurrentMonth = Integer.valueOf(currentDateandTime2);
		fillDayOfMonth(FCurrentYear, FCurrentMonth);
		SimpleDateFormat sdf3 = new SimpleDateFormat("d");
		String currentDateandTime3 = sdf3.format(new Date());
		FCurrentDay = Integer.valueOf(currentDateandTime3);
		daySpinner.setSelection(FCurrentDay);
	}

	/**
	 * Reloads the list for the shown month and FCurrentVolume, sorted by xOrder in the
	 * FCurrentOrder direction, and attaches the edit popup to row taps.
	 */
	public void updatelistview(String xOrder) {
		// The old adapter is detached first; each call builds a new cursor and adapter.
		lv.setAdapter(null);
		String mMonth;
		// Builds the yyyyMM key, padding months below 10: month 3 gives the year followed by "03".
		if (FCurrentMonth <= 9) {
			mMonth = String.valueOf(FCurrentYear) + "0"
					+ String.valueOf(FCurrentMonth);
		} else {
			mMonth = String.valueOf(FCurrentYear)
					+ String.valueOf(FCurrentMonth);
		}
		// The inner select signs p_price from p_data3: flag 1 keeps it positive and flag 0 negates
		// it, so IN amounts show as negative. Any other p_data3 value yields NULL. The sort column
		// is spliced into the text, and this class only ever passes fixed column names; month and
		// volume go in as bound arguments.
		final String mSQL = "select _id,p_date,p_name,p_rule,p_in,p_out,p_who,p_single_price,p_price,p_command,p_data1,p_data2,p_data3 from"
				+ " (select _id,p_date,p_name,p_rule,p_in,p_out,p_who,p_single_price,"
				+ "(case when p_data3=1 then p_price when p_data3=0 then -p_price end) as p_price,"
				+ "p_command,p_data1,p_data2,p_data3"
				+ " from product_data) where p_data1=? and p_data2=? order by "+xOrder+" "+FCurrentOrder;
		Cursor cursor = MainActivity.sqldb.rawQuery(mSQL, new String[] { mMonth,
				String.valueOf(MainActivity.FCurrentVolume) });
		adapter = new MySimpleCursorAdapter(getActivity(),
				R.layout.fragment1_listview_layout,
				cursor,
				ColumnNames,
				new int[] { R.id.tv_id, R.id.OrderDate, R.id.Item, R.id.Spec,
						R.id.Qty_In, R.id.Qty_out, R.id.Customer, R.id.UnitPrice,
						R.id.Money, R.id.Comment, R.id.YearMonth,R.id.Volume,R.id.INOUT });
		// Formats the numeric columns 4, 5, 7 and 8 itself. For the rest it returns false, so
		// SimpleCursorAdapter binds them as plain text.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View aView, Cursor aCursor,
					int aColumnIndex) {
				if (aColumnIndex == 4 || aColumnIndex == 5 || aColumnIndex == 7
						|| aColumnIndex == 8) {
					TextView textView = (TextView) aView;
					// The cursor double becomes an exact BigDecimal, whose text contains a dot
					// only for fractional values; HasDigit uses that to pick the format.
					BigDecimal bigNumber = new BigDecimal(
							aCursor.getDouble(aColumnIndex));
					String s1 = bigNumber.toString();
					// The amount is coloured by p_data3 at index 12: red for flag 0 and blue for
					// flag 1. Any other value keeps the current colour.
					if (aColumnIndex == 8) {
						BigDecimal INOUT = new BigDecimal(
								aCursor.getDouble(12));
						if (INOUT.toString().equals("0")) {
							textView.setTextColor(Color.RED);
						} else if (INOUT.toString().equals("1")) {
							textView.setTextColor(Color.BLUE);
						}
					}
					// Unit price and money get thousands separators and two decimals. Quantities
					// show a whole value plainly, and any fraction is rounded to two places. The
					// edit popup strips the commas again before saving.
					if (aColumnIndex == 7 || aColumnIndex == 8) {
						// Worked case: 1234.5 has a fraction, so it rounds to 1234.50 and prints
						// as "1,234.50"; 1200 has none and the pattern prints "1,200.00". Both
						// formatters use the default locale, so the separators follow it.
						if (HasDigit(s1)) {
							BigDecimal b1 = bigNumber.setScale(2,
									BigDecimal.ROUND_HALF_UP);
							Double d1 = Double.parseDouble(b1.toString());
							textView.setText(String.format("%,.2f", d1));
							return true;
						} else {
							DecimalFormat formatter = new DecimalFormat(
									"#,##0.00");
							textView.setText(formatter.format(bigNumber));
							return true;
						}
					} else {
						// Quantities: 2.5 shows as "2.50" and 3 shows as "3".
						if (HasDigit(s1)) {
							textView.setText(bigNumber.setScale(2,
									BigDecimal.ROUND_HALF_UP).toString());
							return true;
						} else {
							textView.setText(bigNumber.toString());
							return true;
						}
					}
				} else
					return false;
			}
		});

		// One listener instance serves every row, so CurrentId, CurrentYear and CurrentMonth
		// always describe the row tapped last. The update button reads them when pressed, after
		// the date picker may have changed the year and month.
		final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			String CurrentId;
			String CurrentYear;
			String CurrentMonth;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap inflates a new edit popup and a separate date picker popup.
				LayoutInflater layoutInflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.popup_windows,
						null);
				final PopupWindow popupWindow = new PopupWindow(popupView,
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				// 显示日期选择窗口
				final View popupPickDateView = layoutInflater.inflate(
						R.layout.popup_pickdate, null);
				final PopupWindow popupPickDateWindow = new PopupWindow(popupPickDateView,
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				// The popup must be focusable for its text fields to take keyboard input.
				popupWindow.setFocusable(true);

				ImageButton btnDismiss = (ImageButton) popupView
						.findViewById(R.id.popup_Close);
				btnDismiss.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();						
					}
				});
				
				final Button btn_update = (Button) popupView
						.findViewById(R.id.btn_update_popup);
					// Saves the popup back to product_data. The quantity goes to p_in or p_out
					// according to popup_FCurrentINOUT, the other side becomes 0, and p_data3 gets
					// the matching flag.
					btn_update.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {						
						String mDate = popup_OrderDate.getText().toString();
						String mName = popup_Item.getText().toString();
						String mRule = popup_Spec.getText().toString();
						String mIn;
						String mOut;
						String mWho = popup_Who.getText().toString();
						String mpData3;
						if (popup_FCurrentINOUT.matches("IN")) {
							if (popup_Qty.getText().toString().matches("")) {
								mIn = "0.00";
							} else {
								mIn = popup_Qty.getText().toString();
							}
							mOut = "0";
							mpData3 = "0";
						} else {
							mIn = "0";
							if (popup_Qty.getText().toString().matches("")) {
								mOut = "0.00";
							} else {
								mOut = popup_Qty.getText().toString();
							}
							mpData3 = "1";
						}
						String mUnitPrice;
						// The commas from the list's thousands separators are removed so that
						// Double.valueOf can parse the price and the amount.
						if (popup_UnitPrice.getText().toString()
								.matches("")) {
							mUnitPrice = "0.00";
						} else {
							mUnitPrice = popup_UnitPrice.getText()
									.toString().replace(",", "");
						}
						String mPrice;
						if (popup_Money.getText().toString()
								.matches("")) {
							mPrice = "0.00";
						} else {
							mPrice = popup_Money.getText().toString()
									.replace(",", "");
						}
						String mComment = popup_Comment.getText().toString();
						// p_data1 is rebuilt from CurrentYear and CurrentMonth, so picking a date
						// in another month moves the row to that month's list.
						String mpData1 = CurrentYear + CurrentMonth;
						String mpData2=MainActivity.FCurrentVolume;
						ContentValues cv = new ContentValues();
						cv.put("p_date", mDate);
						cv.put("p_name", mName);
						cv.put("p_rule", mRule);
						cv.put("p_in", Double.valueOf(mIn));
						cv.put("p_out", Double.valueOf(mOut));
						cv.put("p_who", mWho);
						cv.put("p_single_price",
								Double.valueOf(mUnitPrice));
						// The amount is stored as its absolute value because IN rows display
						// negated, and the list query signs it again from p_data3. A displayed
						// -1,200.00 is stored as 1200.0.
						cv.put("p_price", Double.valueOf(Math
								.abs(Double.valueOf(mPrice))));
						cv.put("p_command", mComment);
						cv.put("p_data1", mpData1);
						cv.put("p_data2", mpData2);
						cv.put("p_data3", mpData3);
						// The row is matched by the _id bound into the tapped row's id view.
						MainActivity.sqldb.update("product_data", cv,
								"_id =" + CurrentId, null);
						updatelistview("p_date");
						popupWindow.dismiss();
						}
					});
				
				// The popup is filled from the tapped row's displayed texts, so numbers arrive in
				// their list format.
				CurrentId = ((TextView) view.findViewById(R.id.tv_id))
						.getText().toString();
				TextView OrderDate = (TextView) view.findViewById(R.id.OrderDate);
				TextView Item = (TextView) view.findViewById(R.id.Item);
				TextView Spec = (TextView) view.findViewById(R.id.Spec);
				TextView Qty_In = (TextView) view.findViewById(R.id.Qty_In);
				TextView Qty_Out = (TextView) view.findViewById(R.id.Qty_out);
				TextView Who = (TextView) view.findViewById(R.id.Customer);
				TextView UnitPrice = (TextView) view
						.findViewById(R.id.UnitPrice);
				TextView Money = (TextView) view.findViewById(R.id.Money);
				TextView Comment = (TextView) view.findViewById(R.id.Comment);
				TextView INOUT = (TextView) view.findViewById(R.id.INOUT);
				TextView YearMonth = (TextView) view
						.findViewById(R.id.YearMonth);
				// CurrentYear and CurrentMonth are cut from the p_data1 text, which must be four
				// year digits followed by a two-digit month, as the add path stores it.
				CurrentYear = YearMonth.getText().toString().substring(0, 4);
				CurrentMonth = YearMonth.getText().toString()
						.substring(4, 6);
				// The fixed size of 800 by 500 replaces the MATCH_PARENT size given at
				// construction.
				popupWindow.setHeight(500);
				popupWindow.setWidth(800);
				popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 1, 30);
				Popup_itemSpinner = (Spinner) popupView
						.findViewById(R.id.pop_spinner_Item);
				Popup_WhoSpinner = (Spinner) popupView
						.findViewById(R.id.pop_spinner_Who);
				Popup_SpecSpinner = (Spinner) popupView
						.findViewById(R.id.pop_spinner_Spec);
				popup_OrderDate = (EditText) popupView.findViewById(R.id.pop_edt_day);
				popup_OrderDate.setText(OrderDate.getText().toString());
				popup_Item = (EditText) popupView.findViewById(R.id.pop_edt_item);
				popup_Item.setText(Item.getText().toString());
				// popup_tempItem, popup_tempSpec and popup_tempWho keep the row's values so the
				// spinner fill methods can restore them.
				popup_tempItem = Item.getText().toString();
				popup_Spec = (EditText) popupView.findViewById(R.id.pop_edt_spec);
				popup_Spec.setText(Spec.getText().toString());
				popup_tempSpec = Spec.getText().toString();
				popup_Qty = (EditText) popupView.findViewById(R.id.pop_edt_qty);
				// A row whose p_in shows as "0" is an OUT row, so its p_out goes into the single
				// quantity field. Whole numbers show without decimals, which is why "0" matches.
				if (Qty_In.getText().toString().matches("0")) {
					popup_Qty.setText(Qty_Out.getText().toString());
				} else {
					popup_Qty.setText(Qty_In.getText().toString());
				}
				popup_Who = (EditText) popupView.findViewById(R.id.pop_edt_who);
				popup_Who.setText(Who.getText().toString());
				popup_tempWho = Who.getText().toString();
				popup_UnitPrice = (EditText) popupView
						.findViewById(R.id.pop_edt_unit_price);
				popup_UnitPrice.setText(UnitPrice.getText()
						.toString());
				popup_Money = (EditText) popupView
						.findViewById(R.id.pop_edt_price);
				popup_Money.setText(Money.getText().toString());
				popup_Comment = (EditText) popupView
						.findViewById(R.id.pop_edt_comment);
				popup_Comment.setText(Comment.getText().toString());

				mySegment_popup = (SegmentedRadioGroup) popupView
						.findViewById(R.id.segment_switch_popup);
				RadioButton button_IN = (RadioButton) popupView
						.findViewById(R.id.button_IN_popup);
				RadioButton button_OUT = (RadioButton) popupView
						.findViewById(R.id.button_OUT_popup);
				// The row's p_data3 text sets the popup direction: "0" means IN and anything else
				// means OUT.
				if (INOUT.getText().toString().matches("0")) {
					button_IN.setChecked(true);
					button_OUT.setChecked(false);
					popup_FCurrentINOUT = "IN";
				} else {
					button_IN.setChecked(false);
					button_OUT.setChecked(true);
					popup_FCurrentINOUT = "OUT";
				}
				// Switching direction in the popup refills only the popup customer spinner.
				mySegment_popup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								if (group == mySegment_popup) {
									if (checkedId == R.id.button_IN_popup) {
										popup_FCurrentINOUT = "IN";
										popup_fillCustumerSpinner();
									} else if (checkedId == R.id.button_OUT_popup) {
										popup_FCurrentINOUT = "OUT";
										popup_fillCustumerSpinner();
									}
								}
							}
						});
				// The item spinner is filled first. Its selection listener sets popup_FCurrentItem
				// and then reloads the spec spinner, so the spec list follows the item.
				popup_fillItemSpinner();
				popup_fillCustumerSpinner();
				
				//DatePicker用コントル
				final DatePicker datePicker = (DatePicker) popupPickDateView.findViewById(R.id.datePicker1);
				final Button btnPickDate = (Button) popupPickDateView.findViewById(R.id.btn_PickDate);
				btnPickDate.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// DatePicker months are 0-based, so 1 is added here and 1 is subtracted
						// when feeding the month back in. CurrentMonth is padded to two digits for
						// the month key and, with the day, for the date (p_date is yyyy/MM/dd).
						int day = datePicker.getDayOfMonth();
						int month = datePicker.getMonth()+1;
						int year = datePicker.getYear();
						CurrentYear = String.valueOf(year);
						if (month <= 9) {
							CurrentMonth = "0" + String.valueOf(month);
						} else {
							CurrentMonth = String.valueOf(month);
						}
		
						popup_OrderDate.setText(String.valueOf(year)+"/"+CurrentMonth+"/"+(day<=9?"0":"")+String.valueOf(day));
						popupPickDateWindow.dismiss();
					}
				});
				// the date is chosen through the date picker popup, not typed
				popup_OrderDate.setInputType(InputType.TYPE_NULL);
				popup_OrderDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Seeds the picker from the current yyyy/MM/dd text and reduces the month
						// by one for the 0-based picker. The text must split into three numeric
						// parts at the slashes.
						String[] mDayString=popup_OrderDate.getText().toString().split("/");
						datePicker.updateDate(Integer.valueOf(mDayString[0]), Integer.valueOf(mDayString[1])-1, Integer.valueOf(mDayString[2]));
						
						popupPickDateWindow.setHeight(500);
						popupPickDateWindow.setWidth(800);					
						popupPickDateWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 1, 30);
					}
				});
				
			}
		};
		// On each reload the listener is set before the adapter.
		lv.setOnItemClickListener(onItemClickListener);
		lv.setAdapter(adapter);
	}

	/**
	 * Fills the popup item spinner and selects the entry equal to the popup item text. When no
	 * entry matches, the field is reset to the row's original item instead.
	 */
	private void popup_fillItemSpinner() {
		Popup_itemSpinner.setAdapter(null);
		DataHelper helper = new DataHelper(getActivity(), MainActivity.DB_NAME, null,
				MainActivity.DB_VERSION);
		popup_itemsList = helper.getItems();
		Popup_itemSpinner.setAdapter(new popup_MyItemAdapter(getActivity()
				.getApplicationContext(), R.layout.popup_item_spinner_layout,
				popup_itemsList));
		int x = popup_itemsList.indexOf(popup_Item.getText().toString());
		if (x == -1) {
			popup_Item.setText(popup_tempItem);
		} else {
			Popup_itemSpinner.setSelection(x);
		}
		// The spinner reports its selection after layout, so this listener also runs for the
		// initial selection. It copies the chosen item into the field and reloads the specs for
		// it.
		Popup_itemSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						popup_FCurrentItem = parentView.getSelectedItem()
								.toString();

						if (popup_FCurrentItem == "") {
							popup_Item.setText(popup_tempItem);
						} else {
							popup_Item.setText(popup_FCurrentItem);
						}

						popup_fillSpecSpinner();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						popup_FCurrentItem = "";
					}
				});
	}

	/**
	 * Loads the specs of popup_FCurrentItem, the item last chosen in the popup item spinner, and
	 * matches the popup spec text against them the same way the item spinner does.
	 */
	private void popup_fillSpecSpinner() {
		Popup_SpecSpinner.setAdapter(null);
		DataHelper helper = new DataHelper(getActivity(), MainActivity.DB_NAME, null,
				MainActivity.DB_VERSION);
		popup_specList = helper.getSpec(popup_FCurrentItem);
		Popup_SpecSpinner.setAdapter(new popup_MySpecAdapter(getActivity(),
				R.layout.popup_item_spinner_layout, popup_specList));
		int x = popup_specList.indexOf(popup_Spec.getText().toString());
		if (x == -1) {
			popup_Spec.setText(popup_tempSpec);
		} else {
			Popup_SpecSpinner.setSelection(x);
		}
		Popup_SpecSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						popup_FCurrentSpec = parentView.getSelectedItem()
								.toString();

						if (popup_FCurrentSpec == "") {
							popup_Spec.setText(popup_tempSpec);
						} else {
							popup_Spec.setText(popup_FCurrentSpec);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						popup_FCurrentSpec = "";
					}
				});
	}

	/**
	 * Loads the customer list for the popup direction, flag "0" for IN and "1" for OUT. It then
	 * selects the entry equal to the popup customer text, or restores the row's original.
	 */
	private void popup_fillCustumerSpinner() {
		Popup_WhoSpinner.setAdapter(null);
		DataHelper helper = new DataHelper(getActivity(), MainActivity.DB_NAME, null,
				MainActivity.DB_VERSION);
		if (popup_FCurrentINOUT == "IN") {
			popup_custumerList = helper.getCustumer("0");
		} else {
			popup_custumerList = helper.getCustumer("1");
		}
		Popup_WhoSpinner.setAdapter(new popup_MyCustumerAdapter(getActivity()
				.getApplicationContext(), R.layout.popup_item_spinner_layout,
				popup_custumerList));
		int x = popup_custumerList.indexOf(popup_Who.getText().toString());
		if (x == -1) {
			popup_Who.setText(popup_tempWho);
		} else {
			Popup_WhoSpinner.setSelection(x);
		}
		Popup_WhoSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// Position 0 is ignored, so the first list entry does not replace the
						// customer text.
						if (position > 0) {
							popup_FCurrentCustumer = parentView
									.getSelectedItem().toString();
							if (popup_FCurrentCustumer == "") {
								popup_Who.setText(popup_tempWho);
							} else {
								popup_Who.setText(popup_FCurrentCustumer);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						popup_FCurrentCustumer = "";
					}
				});
	}

	/**
	 * True when the text contains a dot. For BigDecimal text built from a double this means the
	 * value has a fractional part: "10" gives false and "2.5" gives true.
	 */
	public static boolean HasDigit(String str) {
		return !(str.indexOf('.') == -1);
	}
    
	/**
	 * Loads the same month and FCurrentVolume as updatelistview, but with no sort order and
	 * without setting a row tap listener. It uses MySimpleCursorAdapter2, which adds a delete
	 * button to every row, and is called again after each delete so the list shows the removal.
	 */
	public void updatelistview_delete_data(){
		lv.setAdapter(null);
		String mMonth;
		if (FCurrentMonth <= 9) {
			mMonth = String.valueOf(FCurrentYear) + "0"
					+ String.valueOf(FCurrentMonth);
		} else {
			mMonth = String.valueOf(FCurrentYear)
					+ String.valueOf(FCurrentMonth);
		}
		final String mSQL = "select _id,p_date,p_name,p_rule,p_in,p_out,p_who,p_single_price,p_price,p_command,p_data1,p_data2,p_data3 from"
				+ " (select _id,p_date,p_name,p_rule,p_in,p_out,p_who,p_single_price,"
				+ "(case when p_data3=1 then p_price when p_data3=0 then -p_price end) as p_price,"
				+ "p_command,p_data1,p_data2,p_data3"
				+ " from product_data) where p_data1=? and p_data2=?";
		Cursor cursor = MainActivity.sqldb.rawQuery(mSQL, new String[] { mMonth,
				String.valueOf(MainActivity.FCurrentVolume) });
		adapter = new MySimpleCursorAdapter2(getActivity(),
				R.layout.fragment1_listview_layout,
				cursor,
				ColumnNames,
				new int[] { R.id.tv_id, R.id.OrderDate, R.id.Item, R.id.Spec,
						R.id.Qty_In, R.id.Qty_out, R.id.Customer, R.id.UnitPrice,
						R.id.Money, R.id.Comment, R.id.YearMonth,R.id.Volume,R.id.INOUT });
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View aView, Cursor aCursor,
					int aColumnIndex) {
				if (aColumnIndex == 4 || aColumnIndex == 5 || aColumnIndex == 7
						|| aColumnIndex == 8) {
					TextView textView = (TextView) aView;
					BigDecimal bigNumber = new BigDecimal(
							aCursor.getDouble(aColumnIndex));
					String s1 = bigNumber.toString();
					if (aColumnIndex == 8) {
						BigDecimal INOUT = new BigDecimal(
								aCursor.getDouble(12));
						if (INOUT.toString().equals("0")) {
							textView.setTextColor(Color.RED);
						} else if (INOUT.toString().equals("1")) {
							textView.setTextColor(Color.BLUE);
						}
					}
					if (aColumnIndex == 7 || aColumnIndex == 8) {
						if (HasDigit(s1)) {
							BigDecimal b1 = bigNumber.setScale(2,
									BigDecimal.ROUND_HALF_UP);
							Double d1 = Double.parseDouble(b1.toString());
							textView.setText(String.format("%,.2f", d1));
							return true;
						} else {
							DecimalFormat formatter = new DecimalFormat(
									"#,##0.00");
							textView.setText(formatter.format(bigNumber));
							return true;
						}
					} else {
						if (HasDigit(s1)) {
							textView.setText(bigNumber.setScale(2,
									BigDecimal.ROUND_HALF_UP).toString());
							return true;
						} else {
							textView.setText(bigNumber.toString());
							return true;
						}
					}
				} else
					return false;
			}
		});
		lv.setAdapter(adapter);
	}

	/**
	 * Wires the month and year arrows. Each arrow reads the number shown, steps it within a range
	 * and writes it back to both the label and the field. It then rebuilds the day spinner and
	 * reloads the list.
	 */
	public void setYear_Month_Button() {
		ImageButton btn_left_month = (ImageButton) getActivity().findViewById(
				R.id.img_btn_mon_left);
		btn_left_month.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView tv_month = (TextView) getActivity().findViewById(
						R.id.textView_month);
				int month = Integer.parseInt(tv_month.getText().toString());
				// Months stop at 1 instead of rolling into the previous year; pressing left on 1
				// leaves 1.
				if (month > 1 && month <= 12) {
					month = month - 1;
				}
				tv_month.setText(String.valueOf(month));
				FCurrentMonth = month;
				fillDayOfMonth(FCurrentYear, FCurrentMonth);
				updatelistview("p_date");
			}
		});

		ImageButton btn_right_month = (ImageButton) getActivity().findViewById(
				R.id.img_btn_mon_right);
		btn_right_month.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView tv_month = (TextView) getActivity().findViewById(
						R.id.textView_month);
				int month = Integer.parseInt(tv_month.getText().toString());
				// Months stop at 12; pressing right on 12 leaves 12.
				if (month >= 1 && month < 12) {
					month = month + 1;
				}
				tv_month.setText(String.valueOf(month));
				FCurrentMonth = month;
				fillDayOfMonth(FCurrentYear, FCurrentMonth);
				updatelistview("p_date");
			}
		});

		ImageButton btn_left_year = (ImageButton) getActivity().findViewById(
				R.id.img_btn_year_left);
		btn_left_year.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView tv_year = (TextView) getActivity().findViewById(
						R.id.textView_year);
				int year = Integer.parseInt(tv_year.getText().toString());
				// The year only steps while the shown year lies between 1901 and 2999. Pressing
				// left on 1901 gives 1900, and after that the year stays put.
				if (year > 1900 && year <= 2999) {
					year = year - 1;
				}
				tv_year.setText(String.valueOf(year));
				FCurrentYear = year;
				fillDayOfMonth(FCurrentYear, FCurrentMonth);
				updatelistview("p_date");
			}
		});

		ImageButton btn_right_year = (ImageButton) getActivity().findViewById(
				R.id.img_btn_year_right);
		btn_right_year.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView tv_year = (TextView) getActivity().findViewById(
						R.id.textView_year);
				int year = Integer.parseInt(tv_year.getText().toString());
				// The same range check runs before the increment: 2999 becomes 3000, and after
				// that the right arrow no longer changes it.
				if (year > 1900 && year <= 2999) {
					year = year + 1;
				}
				tv_year.setText(String.valueOf(year));
				FCurrentYear = year;
				fillDayOfMonth(FCurrentYear, FCurrentMonth);
				updatelistview("p_date");
			}
		});
	}

	/**
	 * GregorianCalendar months are 0-based, hence xMonth - 1. Month 2 gives 29 in a leap year and
	 * 28 otherwise.
	 */
	public Integer getMaxDayOfMonth(Integer xYear, Integer xMonth) {
		Integer daysInMonth = new GregorianCalendar(xYear, xMonth - 1, 1)
				.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
		return daysInMonth;
	}

	/**
	 * Rebuilds the day list as a blank entry followed by 1 through the month's last day, so a
	 * 30-day month gives 31 entries and each position equals its day. It selects day 1, and the
	 * listener then keeps FCurrentDay equal to the selected number.
	 */
	public void fillDayOfMonth(int year, int month) {
		Arrays.fill(DayOfMonth, "");
		Integer mDayOfMonth = getMaxDayOfMonth(year, month);
		DayOfMonth = new String[mDayOfMonth + 1];
		DayOfMonth[0] = "";
		for (int i = 1; i <= mDayOfMonth; i++) {
			DayOfMonth[i] = String.valueOf(i);
		}
		daySpinner.setAdapter(new MyDayAdapter(getActivity()
				.getApplicationContext(), R.layout.day_spinner_layout,
				DayOfMonth));
		daySpinner.setSelection(1);
		daySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// The chosen text is parsed as the day. Entry 0 is blank, and MyDayAdapter
						// leaves it empty in the drop-down.
						FCurrentDay = Integer.valueOf(parentView
								.getSelectedItem().toString());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}
				});

	}

	/**
	 * Loads the item list into the entry spinner. Choosing an item copies it into the item field
	 * and reloads the specs for it.
	 */
	private void fillItemSpinner() {
		itemSpinner.setAdapter(null);
		DataHelper helper = new DataHelper(getActivity(), MainActivity.DB_NAME, null,
				MainActivity.DB_VERSION);
		itemsList = helper.getItems();
		itemSpinner.setAdapter(new MyItemAdapter(getActivity()
				.getApplicationContext(), R.layout.item_spinner_layout,
				itemsList));
		itemSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						FCurrentItem = parentView.getSelectedItem().toString();
						editText_item.setText(FCurrentItem);
						// fillSpecSpinner reads FCurrentItem, so it must run after the assignment
						// above.
						fillSpecSpinner();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						FCurrentItem = "";
					}
				});
	}

	/**
	 * Switches the item spinner into delete mode with MyItemAdapter2; no listener is set here.
	 */
	private void fillItemSpinner2() {
		itemSpinner.setAdapter(null);
		DataHelper helper = new DataHelper(getActivity(), MainActivity.DB_NAME, null,
				MainActivity.DB_VERSION);
		itemsList = helper.getItems();
		itemSpinner.setAdapter(new MyItemAdapter2(getActivity()
				.getApplicationContext(), R.layout.item_spinner_layout,
				itemsList));
		
	}

	/**
	 * Loads the specs of FCurrentItem; choosing one copies it into the spec field.
	 */
	private void fillSpecSpinner() {
		specSpinner.setAdapter(null);
		DataHelper helper = new DataHelper(getActivity(), MainActivity.DB_NAME, null,
				MainActivity.DB_VERSION);
		specList = helper.getSpec(FCurrentItem);
		specSpinner.setAdapter(new MySpecAdapter(getActivity(),
				R.layout.item_spinner_layout, specList)); 
		specSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						FCurrentSpec = parentView.getSelectedItem().toString();
						editText_spec.setText(FCurrentSpec);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						FCurrentSpec = "";
					}
				});
	}
	
	/**
	 * Delete mode for the spec spinner, listing the specs of FCurrentItem through MySpecAdapter2.
	 */
	private void fillSpecSpinner2() {
		specSpinner.setAdapter(null);
		DataHelper helper = new DataHelper(getActivity(), MainActivity.DB_NAME, null,
				MainActivity.DB_VERSION);
		specList = helper.getSpec(FCurrentItem);
		specSpinner.setAdapter(new MySpecAdapter2(getActivity().getApplicationContext(),
				R.layout.item_spinner_layout, specList));	
}

	/**
	 * Loads the customer list for the entry direction, flag "0" for IN and "1" for OUT. The
	 * listener skips position 0, so the first entry does not overwrite the customer field.
	 */
	private void fillCustumerSpinner() {
		custumerSpinner.setAdapter(null);
		DataHelper helper = new DataHelper(getActivity(), MainActivity.DB_NAME, null,
				MainActivity.DB_VERSION);
		if (FCurrentINOUT == "IN") {
			custumerList = helper.getCustumer("0");
		} else {
			custumerList = helper.getCustumer("1");
		}
		custumerSpinner.setAdapter(new MyCustumerAdapter(getActivity()
				.getApplicationContext(), R.layout.item_spinner_layout,
				custumerList));
		custumerSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						if (position > 0) {
							FCurrentCustumer = parentView.getSelectedItem()
									.toString();
							editText_custumer.setText(FCurrentCustumer);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						FCurrentCustumer = "";
					}
				});
	}
	
	/**
	 * Delete mode for the customer spinner, using the same direction flag as fillCustumerSpinner.
	 */
	private void fillCustumerSpinner2() {
		custumerSpinner.setAdapter(null);
		DataHelper helper = new DataHelper(getActivity(), MainActivity.DB_NAME, null,
				MainActivity.DB_VERSION);
		if (FCurrentINOUT == "IN") {
			custumerList = helper.getCustumer("0");
		} else {
			custumerList = helper.getCustumer("1");
		}
		custumerSpinner.setAdapter(new MyCustumerAdapter2(getActivity().getApplicationContext(),
				R.layout.item_spinner_layout, custumerList));
	}

	/**
	 * Item spinner adapter in normal mode. In the drop-down, position 0 is replaced by a row of
	 * New and Delete buttons and the other positions show the item text. The closed spinner shows
	 * the plain text row for any position.
	 */
	public class MyItemAdapter extends ArrayAdapter<String> {
		final Button btn_add;
		final Button btn_del;

		public MyItemAdapter(Context context, int textViewResourceId,
				List<String> items) {
			super(getActivity(), textViewResourceId, items);
			btn_add = new Button(getActivity());
			btn_del = new Button(getActivity());
		}

		@Override
		public View getDropDownView(final int position, View convertView,
				final ViewGroup parent) {
			final RelativeLayout layout = new RelativeLayout(getActivity());
			View view = layout;
			RelativeLayout.LayoutParams rela_btn_add = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rela_btn_del = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rela_btn_add.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rela_btn_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rela_btn_add.setMargins(5, 5, 5, 5);
			rela_btn_add.height = 45;
			rela_btn_del.setMargins(5, 5, 5, 5);
			rela_btn_del.height = 45;

			// Position 0 carries the action buttons in place of its list entry, with New on the
			// left and Delete on the right.
			if (position == 0) {
				Button btn_add = new Button(getActivity(), null,
						R.style.mybutton_text);
				btn_add.setText(R.string.New);
				int mColorid = getResources().getColor(R.color.white);
				btn_add.setTextColor(mColorid);
				btn_add.setGravity(Gravity.CENTER);
				btn_add.setLayoutParams(rela_btn_add);
				btn_add.setBackgroundResource(R.drawable.mybutton1);
				layout.addView(btn_add);

				Button btn_del = new Button(getActivity(), null,
						R.style.mybutton_text);
				btn_del.setText(R.string.Delete);
				btn_del.setTextColor(mColorid);
				btn_del.setGravity(Gravity.CENTER);
				btn_del.setLayoutParams(rela_btn_del);
				btn_del.setBackgroundResource(R.drawable.mydelbutton);
				layout.addView(btn_del);

				// New opens a dialog whose OK button inserts the name as data1 of a new data_list
				// row.
				btn_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Dialog dialog = new Dialog(getActivity());
						dialog.setContentView(R.layout.add_item_dialog_layout);
						dialog.setTitle(R.string.NewItem_Frag1);
						dialog.setCancelable(true);
						dialog.show();
						final EditText editTextItem = (EditText) dialog
								.findViewById(R.id.editText_add_item_dialog);
						final Button btnCancel = (Button) dialog
								.findViewById(R.id.btn_add_item_dialog_cancel);
						final Button btnOK = (Button) dialog
								.findViewById(R.id.btn_add_item_dialog_ok);
						btnCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE); 
								imm.hideSoftInputFromWindow(editTextItem.getWindowToken(), 0); 
								dialog.dismiss();
							}
						});
						btnOK.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String mItem = editTextItem.getText().toString();
								ContentValues values = new ContentValues();
								values.clear();
								values.put("data1", mItem);
								MainActivity.sqldb.insert("data_list", null, values);
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE); 
								imm.hideSoftInputFromWindow(editTextItem.getWindowToken(), 0); 
								dialog.dismiss();
								// close the open drop-down with a back key press
								View root = parent.getRootView();
								root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
								root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
								// Refilling reads the new row back from the database, and the new
								// name is then selected by its index in the reloaded list.
								fillItemSpinner();								
								itemSpinner.setSelection(itemsList.indexOf(mItem));
							}
						});
					}
				});
				// Delete switches the spinner to MyItemAdapter2, where each entry gets a delete
				// icon.
				btn_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fillItemSpinner2();
					}
				});
			} else {
				view = getCustomView(position, convertView, parent);
			}
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Inflates a new row on each call without reusing convertView and shows the itemsList
		 * entry at the position. The field must therefore hold the same list the adapter was built
		 * with.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			View row = getActivity().getLayoutInflater().inflate(
					R.layout.item_spinner_layout, parent, false);
			TextView label = (TextView) row.findViewById(R.id.tv_ItemSpinnger);
			label.setHeight(60);
			label.setTextColor(Color.WHITE);
			label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(5, 0, 0, 0);
			label.setLayoutParams(llp);
			label.setText(itemsList.get(position));
			return row;
		}
	}
	
	/**
	 * Delete-mode item adapter. Position 0 holds New, which has no listener here, and Cancel,
	 * which restores the normal adapter through fillItemSpinner. The other entries get a delete
	 * icon.
	 */
	public class MyItemAdapter2 extends ArrayAdapter<String> {
		public MyItemAdapter2(Context context, int textViewResourceId,
				List<String> items) {
			super(getActivity(), textViewResourceId, items);
		}

		@Override
		public View getDropDownView(final int position, View convertView,
				final ViewGroup parent) {
			final RelativeLayout layout = new RelativeLayout(getActivity());
			View view = layout;			
			RelativeLayout.LayoutParams rela_btn_add = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rela_btn_del = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			rela_btn_add.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rela_btn_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rela_btn_add.setMargins(5, 5, 5, 5);
			rela_btn_del.setMargins(5, 5, 5, 5);
			rela_btn_add.height = 45;
			rela_btn_del.height = 45;	
			if (position == 0) {
				Button btn_add = new Button(getActivity(), null,R.style.mybutton_text);
				btn_add.setText(R.string.New);
				int mColorid = getResources().getColor(R.color.white);
				btn_add.setTextColor(mColorid);
				btn_add.setGravity(Gravity.CENTER);
				btn_add.setLayoutParams(rela_btn_add);
				btn_add.setBackgroundResource(R.drawable.mybutton1);
				layout.addView(btn_add);

				Button btn_del = new Button(getActivity(), null,
						R.style.mybutton_text);
				btn_del.setText(R.string.Cancel);
				btn_del.setTextColor(mColorid);
				btn_del.setGravity(Gravity.CENTER);
				btn_del.setLayoutParams(rela_btn_del);
				btn_del.setBackgroundResource(R.drawable.mydelbutton);
				layout.addView(btn_del);

				btn_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fillItemSpinner();
					}
				});
			} else {
				view = getCustomView(position, convertView, parent);
			}
			return view;
		}

		/**
		 * Every position reports itself disabled, so the drop-down rows cannot be picked and only
		 * the buttons and icons inside them respond.
		 */
		@Override
		public boolean isEnabled(int position) {//true的时候是默认处理逻辑，false是不作处理
			return false;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(final int position, View convertView,
				ViewGroup parent) {
			View row = getActivity().getLayoutInflater().inflate(
					R.layout.item_spinner_layout, parent, false);
			final TextView label = (TextView) row.findViewById(R.id.tv_ItemSpinnger);	
			label.setTranslationX(15);
			label.setHeight(60);
			label.setTextColor(Color.WHITE);
			label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	          RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			     llp.setMargins(50, 0, 0, 0);
			     label.setLayoutParams(llp);
			label.setText(itemsList.get(position));
			// Entries from position 1 onward get the delete icon. The icon is set, and tagged with
			// its resource id, only while the row has no drawable.
			if(position>=1)			
			{
				final ImageView icon=(ImageView)row.findViewById(R.id.IV_ItemSpinner);
				final Button btn_DoDelete=(Button) row.findViewById(R.id.btn_ItemSpinner_DoDelete);
				if(icon.getDrawable()==null)
				{
				 icon.setImageResource(R.drawable.delete_item);
				 icon.setTag(R.drawable.delete_item);}
				 // Tapping the icon reveals the confirm button and moves the label from margin 50
				 // to 5. Confirming deletes every data_list row whose data1 equals the item, which
				 // includes the spec rows stored under that item, then rebuilds the delete-mode
				 // list.
				 icon.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) { 						
						btn_DoDelete.setVisibility(View.VISIBLE);
						icon.setImageResource(0);
						RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					     llp.setMargins(5, 0, 0, 0);
						label.setLayoutParams(llp);
						btn_DoDelete.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								String mWhere=itemsList.get(position);								
								MainActivity.sqldb.delete("data_list", "data1=?", new String[] { mWhere });
							    fillItemSpinner2();
							}});
					}
				});				
			}
			return row;
		}
	}

	/**
	 * Spec spinner adapter in normal mode, laid out like MyItemAdapter; new specs are stored under
	 * the current item.
	 */
	public class MySpecAdapter extends ArrayAdapter<String> {
		final Button btn_add;
		final Button btn_del;

		public MySpecAdapter(Context context, int textViewResourceId,
				List<String> items) {
			super(getActivity(), textViewResourceId, items);
			btn_add = new Button(getActivity());
			btn_del = new Button(getActivity());
		}

		// 下拉したリストのUI処理
		@Override
		public View getDropDownView(final int position, View convertView,
				final ViewGroup parent) {
			final RelativeLayout layout = new RelativeLayout(getActivity());
			View view = layout;
			RelativeLayout.LayoutParams rela_btn_add = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rela_btn_del = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rela_btn_add.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rela_btn_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rela_btn_add.setMargins(5, 5, 5, 5);
			rela_btn_add.height = 45;
			rela_btn_del.setMargins(5, 5, 5, 5);
			rela_btn_del.height = 45;

			if (position == 0) {
				Button btn_add = new Button(getActivity(), null,
						R.style.mybutton_text);
				btn_add.setText(R.string.New);
				int mColorid = getResources().getColor(R.color.white);
				btn_add.setTextColor(mColorid);
				btn_add.setGravity(Gravity.CENTER);
				btn_add.setLayoutParams(rela_btn_add);
				btn_add.setBackgroundResource(R.drawable.mybutton1);
				layout.addView(btn_add);

				Button btn_del = new Button(getActivity(), null,
						R.style.mybutton_text);
				btn_del.setText(R.string.Delete);
				btn_del.setTextColor(mColorid);
				btn_del.setGravity(Gravity.CENTER);
				btn_del.setLayoutParams(rela_btn_del);
				btn_del.setBackgroundResource(R.drawable.mydelbutton);
				layout.addView(btn_del);

				// A spec can only be added once an item is chosen. An empty selection shows a
				// message and closes the drop-down instead of opening the dialog.
				btn_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean check = !itemSpinner.getSelectedItem()// 此处为获取选择项的值
								.toString().matches("");
						if (!check) {// 没有选择则警告
							MyMessageDialog(getString(R.string.NewItemFirst_Frag1));
							// close the open drop-down with a back key press
							View root = parent.getRootView();
							root.dispatchKeyEvent(new KeyEvent(
									KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
							root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
									KeyEvent.KEYCODE_BACK));
							
						} else {
							final Dialog dialog = new Dialog(getActivity());
							dialog.setContentView(R.layout.add_item_dialog_layout); 
							dialog.setTitle(R.string.Title_NewSpec_Frag1);
							dialog.setCancelable(true);
							dialog.show();
							final EditText editTextItem = (EditText) dialog
									.findViewById(R.id.editText_add_item_dialog);
							final Button btnCancel = (Button) dialog
									.findViewById(R.id.btn_add_item_dialog_cancel);
							final Button btnOK = (Button) dialog
									.findViewById(R.id.btn_add_item_dialog_ok);
							btnCancel
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE); 
											imm.hideSoftInputFromWindow(editTextItem.getWindowToken(), 0); 
											dialog.dismiss();
										}
									});
							btnOK.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String mItem = editTextItem.getText()
											.toString();
									ContentValues values = new ContentValues();
									values.clear();
									// The spec row pairs FCurrentItem in data1 with the new spec
									// in data2, the same pair that the delete in MySpecAdapter2
									// matches on.
									values.put("data1", FCurrentItem);
									values.put("data2", mItem);
									MainActivity.sqldb
											.insert("data_list", null, values);
									InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE); 
									imm.hideSoftInputFromWindow(editTextItem.getWindowToken(), 0); 
									dialog.dismiss();
									View root = parent.getRootView();
									root.dispatchKeyEvent(new KeyEvent(
											KeyEvent.ACTION_DOWN,
											KeyEvent.KEYCODE_BACK));
									root.dispatchKeyEvent(new KeyEvent(
											KeyEvent.ACTION_UP,
											KeyEvent.KEYCODE_BACK));
									fillSpecSpinner();
									specSpinner
											.setSelection(specList.indexOf(mItem));
								}
							});
						}
					}
				});
				// Delete switches the spinner to MySpecAdapter2.
				btn_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fillSpecSpinner2();
					}
				});
			} else {
				view = getCustomView(position, convertView, parent);
			}
			return view;
		}

		// 选择后的UI处理
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Shows the specList entry at the position, in a newly inflated row on each call.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			View row = getActivity().getLayoutInflater().inflate(
					R.layout.item_spinner_layout, parent, false);
			TextView label = (TextView) row.findViewById(R.id.tv_ItemSpinnger);
			label.setHeight(60);
			label.setTextColor(Color.WHITE);
			label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		 
			llp.setMargins(5, 0, 0, 0);
			label.setLayoutParams(llp);
			label.setText(specList.get(position));
			return row;
		}
	}

	/**
	 * Delete-mode spec adapter, built like MyItemAdapter2. Cancel returns to MySpecAdapter, and
	 * each spec from position 1 onward gets a delete icon.
	 */
	public class MySpecAdapter2 extends ArrayAdapter<String> {
		  LayoutTransition mTransitioner;
		final Button btn_add;
		final Button btn_del;

		public MySpecAdapter2(Context context, int textViewResourceId,
				List<String> items) {
			super(getActivity(), textViewResourceId, items);
			btn_add = new Button(getActivity());
			btn_del = new Button(getActivity());
		}

		@Override
		public View getDropDownView(final int position, View convertView,
				final ViewGroup parent) {
			final RelativeLayout layout = new RelativeLayout(getActivity());
			View view = layout;
			RelativeLayout.LayoutParams rela_btn_add = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rela_btn_del = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			rela_btn_add.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rela_btn_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rela_btn_add.setMargins(5, 5, 5, 5);
			rela_btn_del.setMargins(5, 5, 5, 5);
			rela_btn_add.height = 45;
			rela_btn_del.height = 45;
			if (position == 0) {
				Button btn_add = new Button(getActivity(), null,R.style.mybutton_text);
				btn_add.setText(R.string.New);
				int mColorid = getResources().getColor(R.color.white);
				btn_add.setTextColor(mColorid);
				btn_add.setGravity(Gravity.CENTER);
				btn_add.setLayoutParams(rela_btn_add);
				btn_add.setBackgroundResource(R.drawable.mybutton1);
				layout.addView(btn_add);

				Button btn_del = new Button(getActivity(), null,
						R.style.mybutton_text);
				btn_del.setText(R.string.Cancel);
				btn_del.setTextColor(mColorid);
				btn_del.setGravity(Gravity.CENTER);
				btn_del.setLayoutParams(rela_btn_del);
				btn_del.setBackgroundResource(R.drawable.mydelbutton);
				layout.addView(btn_del);

				btn_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fillSpecSpinner();
					}
				});
			} else {
				view = getCustomView(position, convertView, parent);
			}
			return view;
		}

		/**
		 * Rows report themselves disabled, so the drop-down entries cannot be chosen while
		 * deleting.
		 */
		@Override
		public boolean isEnabled(int position) {//true的时候是默认处理逻辑，false是不作处理
			return false;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(final int position, View convertView,
				ViewGroup parent) {
			View row = getActivity().getLayoutInflater().inflate(
					R.layout.item_spinner_layout, parent, false);
			final TextView label = (TextView) row.findViewById(R.id.tv_ItemSpinnger);
			label.setTranslationX(15);
			label.setHeight(60);
			label.setTextColor(Color.WHITE);
			label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		     llp.setMargins(50, 0, 0, 0);
		     label.setLayoutParams(llp);
			label.setText(specList.get(position));
			if(position>=1)			
			{
				final ImageView icon=(ImageView)row.findViewById(R.id.IV_ItemSpinner);
				final Button btn_DoDelete=(Button) row.findViewById(R.id.btn_ItemSpinner_DoDelete);
				if(icon.getDrawable()==null)
				{
				 icon.setImageResource(R.drawable.delete_item);
				 icon.setTag(R.drawable.delete_item);}
				 icon.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							btn_DoDelete.setVisibility(View.VISIBLE);
							icon.setImageResource(0);
							RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						     llp.setMargins(5, 0, 0, 0);
							label.setLayoutParams(llp);
							btn_DoDelete.setOnClickListener(new View.OnClickListener() {								
								@Override
								public void onClick(View v) {									
									// Deletes only the rows that pair this spec with FCurrentItem,
									// so the same spec name under other items stays.
									String mWhere=specList.get(position);								
									MainActivity.sqldb.delete("data_list", "data2=? and data1=?", new String[] { mWhere, FCurrentItem });
								    fillSpecSpinner2();
								}});							
						}});					
					}
				return row;
		}
	}

	/**
	 * Customer spinner adapter in normal mode. New stores the name in data3 behind a direction
	 * prefix, "0##" for IN and "1##" for OUT, matching the flags fillCustumerSpinner passes to
	 * getCustumer.
	 */
	public class MyCustumerAdapter extends ArrayAdapter<String> {
		final Button btn_add;
		final Button btn_del;

		public MyCustumerAdapter(Context context, int textViewResourceId,
				List<String> items) {
			super(getActivity(), textViewResourceId, items);
			btn_add = new Button(getActivity());
			btn_del = new Button(getActivity());
		}

		@Override
		public View getDropDownView(final int position, View convertView,
				final ViewGroup parent) {
			final RelativeLayout layout = new RelativeLayout(getActivity());
			View view = layout;
			RelativeLayout.LayoutParams rela_btn_add = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rela_btn_del = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rela_btn_add.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rela_btn_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rela_btn_add.setMargins(5, 5, 5, 5);
			rela_btn_add.height = 45;
			rela_btn_del.setMargins(5, 5, 5, 5);
			rela_btn_del.height = 45;

			if (position == 0) {
				Button btn_add = new Button(getActivity(), null,
						R.style.mybutton_text);
				btn_add.setText(R.string.New);
				int mColorid = getResources().getColor(R.color.white);
				btn_add.setTextColor(mColorid);
				btn_add.setGravity(Gravity.CENTER);
				btn_add.setLayoutParams(rela_btn_add);
				btn_add.setBackgroundResource(R.drawable.mybutton1);
				layout.addView(btn_add);

				Button btn_del = new Button(getActivity(), null,
						R.style.mybutton_text);
				btn_del.setText(R.string.Delete);
				btn_del.setTextColor(mColorid);
				btn_del.setGravity(Gravity.CENTER);
				btn_del.setLayoutParams(rela_btn_del);
				btn_del.setBackgroundResource(R.drawable.mydelbutton);
				layout.addView(btn_del);

				btn_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Dialog dialog = new Dialog(getActivity());
						dialog.setContentView(R.layout.add_item_dialog_layout);
						// The dialog title depends on the entry direction.
						if (FCurrentINOUT == "IN") {
							dialog.setTitle(R.string.Dialog_NewSupplier_Frag1);
						} else {
							dialog.setTitle(R.string.Dialog_NewCustomer_Frag1);
						}
						dialog.setCancelable(true);
						dialog.show();
						final EditText editTextItem = (EditText) dialog
								.findViewById(R.id.editText_add_item_dialog);
						final Button btnCancel = (Button) dialog
								.findViewById(R.id.btn_add_item_dialog_cancel);
						final Button btnOK = (Button) dialog
								.findViewById(R.id.btn_add_item_dialog_ok);
						btnCancel
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE); 
										imm.hideSoftInputFromWindow(editTextItem.getWindowToken(), 0); 
										dialog.dismiss();
									}
								});
						btnOK.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String mItem = editTextItem.getText()
										.toString();
								ContentValues values = new ContentValues();
								values.clear();
								// Example: adding a name while OUT is selected stores "1##"
								// followed by the name.
								if (FCurrentINOUT == "IN") {
									values.put("data3", "0##" + mItem);
								} else {
									values.put("data3", "1##" + mItem);
								}
								MainActivity.sqldb.insert("data_list", null,
										values);
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE); 
								imm.hideSoftInputFromWindow(editTextItem.getWindowToken(), 0); 
								dialog.dismiss();
								View root = parent.getRootView();
								root.dispatchKeyEvent(new KeyEvent(
										KeyEvent.ACTION_DOWN,
										KeyEvent.KEYCODE_BACK));
								root.dispatchKeyEvent(new KeyEvent(
										KeyEvent.ACTION_UP,
										KeyEvent.KEYCODE_BACK));
								fillCustumerSpinner();
								custumerSpinner
										.setSelection(custumerList.indexOf(mItem));
							}
						});
					}
				});
				// Delete switches the spinner to MyCustumerAdapter2.
				btn_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fillCustumerSpinner2();
					}
				});
			} else {
				view = getCustomView(position, convertView, parent);
			}
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Shows the custumerList entry at the position in a newly inflated row.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			View row = getActivity().getLayoutInflater().inflate(
					R.layout.item_spinner_layout, parent, false);
			TextView label = (TextView) row.findViewById(R.id.tv_ItemSpinnger);
			label.setHeight(60);
			label.setTextColor(Color.WHITE);
			label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(5, 0, 0, 0);
			label.setLayoutParams(llp);
			label.setText(custumerList.get(position));
			return row;
		}
	}

	/**
	 * Delete-mode customer adapter with the same layout as the other delete-mode adapters; Cancel
	 * returns to MyCustumerAdapter.
	 */
	public class MyCustumerAdapter2 extends ArrayAdapter<String> {
		final Button btn_add;
		final Button btn_del;

		public MyCustumerAdapter2(Context context, int textViewResourceId,
				List<String> items) {
			super(getActivity(), textViewResourceId, items);
			btn_add = new Button(getActivity());
			btn_del = new Button(getActivity());
		}

		@Override
		public View getDropDownView(final int position, View convertView,
				final ViewGroup parent) {
			final RelativeLayout layout = new RelativeLayout(getActivity());
			View view = layout;
			RelativeLayout.LayoutParams rela_btn_add = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rela_btn_del = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			rela_btn_add.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rela_btn_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rela_btn_add.setMargins(5, 5, 5, 5);
			rela_btn_del.setMargins(5, 5, 5, 5);
			rela_btn_add.height = 45;
			rela_btn_del.height = 45;
			
			if (position == 0) {
				Button btn_add = new Button(getActivity(), null,
						R.style.mybutton_text);
				btn_add.setText(R.string.New);
				int mColorid = getResources().getColor(R.color.white);
				btn_add.setTextColor(mColorid);
				btn_add.setGravity(Gravity.CENTER);
				btn_add.setLayoutParams(rela_btn_add);
				btn_add.setBackgroundResource(R.drawable.mybutton1);
				layout.addView(btn_add);

				Button btn_del = new Button(getActivity(), null,
						R.style.mybutton_text);
				btn_del.setText(R.string.Cancel);
				btn_del.setTextColor(mColorid);
				btn_del.setGravity(Gravity.CENTER);
				btn_del.setLayoutParams(rela_btn_del);
				btn_del.setBackgroundResource(R.drawable.mydelbutton);
				layout.addView(btn_del);
				btn_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fillCustumerSpinner();
					}
				});
			} else {
				view = getCustomView(position, convertView, parent);
			}
			return view;
		}
		/**
		 * Rows report themselves disabled, which keeps the drop-down entries from being chosen
		 * while deleting.
		 */
		@Override
		public boolean isEnabled(int position) {//true的时候是默认处理逻辑，false是不作处理
			return false;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(final int position, View convertView,
				ViewGroup parent) {
			View row = getActivity().getLayoutInflater().inflate(
					R.layout.item_spinner_layout, parent, false);
			final TextView label = (TextView) row.findViewById(R.id.tv_ItemSpinnger);
			label.setTranslationX(15);
			label.setHeight(60);
			label.setTextColor(Color.WHITE);
			label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		     llp.setMargins(50, 0, 0, 0);
		     label.setLayoutParams(llp);
			label.setText(custumerList.get(position));
			if(position>=1)			
			{
				final ImageView icon=(ImageView)row.findViewById(R.id.IV_ItemSpinner);
				final Button btn_DoDelete=(Button) row.findViewById(R.id.btn_ItemSpinner_DoDelete);
				if(icon.getDrawable()==null)
				{
				 icon.setImageResource(R.drawable.delete_item);
				 icon.setTag(R.drawable.delete_item);}
				 icon.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							btn_DoDelete.setVisibility(View.VISIBLE);
							icon.setImageResource(0);
							RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						     llp.setMargins(5, 0, 0, 0);
							label.setLayoutParams(llp);
							btn_DoDelete.setOnClickListener(new View.OnClickListener() {								
								@Override
								public void onClick(View v) {									
									String mWhere=custumerList.get(position);
									// The prefix is rebuilt from FCurrentINOUT and must match the
									// one used on insert, so only the entry of the current
									// direction is removed.
									if(FCurrentINOUT=="IN"){
									MainActivity.sqldb.delete("data_list", "data3=?", new String[] { "0##"+mWhere });}
									else{
									MainActivity.sqldb.delete("data_list", "data3=?", new String[] { "1##"+mWhere });	}
								    fillCustumerSpinner2();
								}});							
						}});					
					}

			return row;
		}
	}

	/**
	 * Popup spec adapter. The drop-down shows an empty layout for position 0, while the closed
	 * spinner shows the text for any position.
	 */
	public class popup_MySpecAdapter extends ArrayAdapter<String> {
		public popup_MySpecAdapter(Context context, int textViewResourceId,
				List<String> items) {
			super(getActivity(), textViewResourceId, items);
		}

		@Override
		public View getDropDownView(final int position, View convertView,
				final ViewGroup parent) {
			View view = new RelativeLayout(getActivity());
			if (position == 0) {
				return view;
			} else {
				return getCustomView(position, convertView, parent);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			View row = getActivity().getLayoutInflater().inflate(
					R.layout.popup_item_spinner_layout, parent, false);
			TextView label = (TextView) row
					.findViewById(R.id.popup_tv_ItemSpinnger);
			label.setHeight(60);
			label.setTextColor(Color.BLACK);
			label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			llp.setMargins(5, 0, 0, 0);
			label.setLayoutParams(llp);
			label.setText(popup_specList.get(position));
			return row;
		}
	}

	/**
	 * Popup customer adapter with the same position-0 handling as the popup spec adapter; it lists
	 * popup_custumerList.
	 */
	public class popup_MyCustumerAdapter extends ArrayAdapter<String> {
		final Button btn_add;
		final Button btn_del;

		public popup_MyCustumerAdapter(Context context,
				int textViewResourceId, List<String> items) {
			super(getActivity(), textViewResourceId, items);
			btn_add = new Button(getActivity());
			btn_del = new Button(getActivity());
		}

		@Override
		public View getDropDownView(final int position, View convertView,
				final ViewGroup parent) {
			View view = new RelativeLayout(getActivity());
			if (position == 0) {
				return view;
			} else {
				return getCustomView(position, convertView, parent);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			View row = getActivity().getLayoutInflater().inflate(
					R.layout.popup_item_spinner_layout, parent, false);
			TextView label = (TextView) row
					.findViewById(R.id.popup_tv_ItemSpinnger);
			label.setHeight(60);
			label.setTextColor(Color.BLACK);
			label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(5, 0, 0, 0);
			label.setLayoutParams(llp);
			label.setText(popup_custumerList.get(position));
			return row;
		}
	}

	/**
	 * Adapter for the normal list. Both colours are white, so every row gets a white background.
	 * The final super.getView binds the cursor row into the view, whether it was reused or
	 * inflated by the first call.
	 */
	public class MySimpleCursorAdapter extends SimpleCursorAdapter {
		public MySimpleCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = super.getView(position, convertView, parent);
			}
			int[] colors = new int[] { 0xFFFFFFFF, 0xFFFFFFFF };

			int colorPos = position % colors.length;
			view.setBackgroundColor(colors[colorPos]);

			return super.getView(position, view, parent);
		}
	}

	/**
	 * Adapter for the list's delete mode. Each row's delete icon reveals a confirm button, and
	 * confirming deletes that product_data row by _id and reloads the delete list.
	 */
	public class MySimpleCursorAdapter2 extends SimpleCursorAdapter {
		public MySimpleCursorAdapter2(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused row is bound too, before its tv_id is read.
			View view = super.getView(position, convertView, parent);
			int[] colors = new int[] { 0xFFFFFFFF, 0xFFFFFFFF };
			int colorPos = position % colors.length;
			view.setBackgroundColor(colors[colorPos]);
			ImageButton btn_del=(ImageButton) view.findViewById(R.id.imgBtn_lv_del); 
			final Button btn_DoDelete=(Button) view.findViewById(R.id.lv_frag1_DoDelete);
			btn_del.setVisibility(View.VISIBLE);
			TextView tv_mId=(TextView) view.findViewById(R.id.tv_id); 
			// mId is captured separately for each row, so a confirm button deletes the row it
			// belongs to.
			final Integer mId=Integer.valueOf(tv_mId.getText().toString());       
				btn_del.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						btn_DoDelete.setVisibility(View.VISIBLE);
	                  btn_DoDelete.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								String mWhere=String.valueOf(mId);
								MainActivity.sqldb.delete("product_data", "_id=" +mWhere , null);
								updatelistview_delete_data();
							}});					
					}
				});
			// Binding again returns the same view with the same data.
			return super.getView(position, view, parent);
		}
	}

	/**
	 * Popup item adapter: the drop-down shows nothing for position 0, while other positions and
	 * the closed spinner show popup_itemsList entries.
	 */
	private class popup_MyItemAdapter extends ArrayAdapter<String> {
		public popup_MyItemAdapter(Context context, int textViewResourceId,
				List<String> items) {
			super(getActivity(), textViewResourceId, items);
		}

		@Override
		public View getDropDownView(final int position, View convertView,
				final ViewGroup parent) {
			View view = new RelativeLayout(getActivity());
			if (position == 0) {
				return view;
			} else {
				return getCustomView(position, convertView, parent);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			View row = getActivity().getLayoutInflater().inflate(
					R.layout.popup_item_spinner_layout, parent, false);
			TextView label = (TextView) row
					.findViewById(R.id.popup_tv_ItemSpinnger);
			label.setHeight(60);
			label.setTextColor(Color.BLACK);
			label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(5, 0, 0, 0);
			label.setLayoutParams(llp);
			label.setText(popup_itemsList.get(position));
			return row;
		}
	}

	/**
	 * Day spinner adapter over DayOfMonth. In the drop-down, the blank position 0 is replaced by
	 * an empty layout.
	 */
	public class MyDayAdapter extends ArrayAdapter<String> {
		public MyDayAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(getActivity(), textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(final int position, View convertView,
				final ViewGroup parent) {
			View view = new RelativeLayout(getActivity());
			RelativeLayout.LayoutParams rela_btn_add = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rela_btn_del = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rela_btn_add.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rela_btn_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			if (position == 0) {

				return view;
			} else {
				return getCustomView(position, convertView, parent);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			View row = getActivity().getLayoutInflater().inflate(
					R.layout.day_spinner_layout, parent, false);
			TextView label = (TextView) row.findViewById(R.id.tv_daySpinnger);
			label.setGravity(Gravity.CENTER);
			label.setHeight(45);
			label.setTextColor(Color.WHITE);
			// Reads DayOfMonth directly, so the field must hold the array the adapter was built
			// with; fillDayOfMonth replaces both together.
			label.setText(DayOfMonth[position]);
			return row;
		}
	}

	/**
	 * Returns the drawable resource id stored as a tag by the delete-mode adapters; the view must
	 * carry an Integer tag.
	 */
	private int getImageResource(ImageView iv) {
		return (Integer) iv.getTag();
	}
	
	/**
	 * Shows a message that back presses and outside taps cannot dismiss; only the dialog's button
	 * closes it.
	 */
	private void MyMessageDialog(String xmsg) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.message_dialog_layout);
		dialog.setTitle(R.string.Notice);
		dialog.setCancelable(false);
		dialog.show();
		TextView mtv_message = (TextView) dialog
				.findViewById(R.id.tv_message_dialog);
		mtv_message.setText(xmsg);
		Button mbtn_message = (Button) dialog.findViewById(R.id.btn_message_dialog);
		mbtn_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
