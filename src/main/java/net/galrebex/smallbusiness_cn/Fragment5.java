/*
 * Shows one row per item and spec for the current volume and a chosen year: quantities in and out,
 * the stock they leave, purchase money, sales money and profit. onViewCreated shows the volume and
 * this year, wires the two year arrows, then builds the list. Each arrow click changes the year
 * and rebuilds the list with a new query and adapter. The year is kept twice, in tv_year and in
 * FCurrentYear, and moveYear sets both.
 */
package net.galrebex.smallbusiness_cn;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Analysis tab: per item and spec of the current volume and the shown year, the quantities in and
 * out, the stock they leave, the purchase and sales money and the profit.
 */
public class Fragment5 extends Fragment {

	SimpleCursorAdapter adapter;
	ListView lv;
	TextView tv_year;
	String FCurrentYear;

	/**
	 * The order matches the view ids given in updatelistview. The binder counts cursor columns,
	 * where _id is column 0, so p_qty_in is index 3.
	 */
	String[] ColumnNames={"p_name","p_rule","p_qty_in","p_qty_out","p_qty","p_in_price","p_out_price","p_profit"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment5_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv=(ListView) getActivity().findViewById(R.id.listView_fragment5);
		TextView mCurrentVolume=(TextView)getActivity().findViewById(R.id.tv_CurrentVolume_Frag5);
		mCurrentVolume.setText(MainActivity.FCurrentVolume);

		tv_year=(TextView)getActivity().findViewById(R.id.tv_Year_frag5);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
		// Four digits, compared in the query with the first four characters of p_data1.
		FCurrentYear=sdf1.format(new Date());
		tv_year.setText(FCurrentYear);

		setYearButton();
		updatelistview();
	}

	private void setYearButton() {
		getActivity().findViewById(R.id.img_btn_year_left_frag5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveYear(-1);
			}
		});
		getActivity().findViewById(R.id.img_btn_year_right_frag5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveYear(1);
			}
		});
	}

	/**
	 * The year moves only while it is in 1901..2999, as on the List tab.
	 */
	private void moveYear(int step) {
		int year = Integer.parseInt(tv_year.getText().toString());
		// The test looks at the year before the step. From 1901 a left click gives 1900, and from
		// 2999 a right click gives 3000; after that neither arrow moves it.
		if (year>1900 && year<=2999) year=year+step;
		tv_year.setText(String.valueOf(year));
		FCurrentYear=String.valueOf(year);
		updatelistview();
	}

	public void updatelistview() {
		lv.setAdapter(null);
		// p_price is kept positive: p_data3=0 rows are purchases and p_data3=1 rows sales.
		String mSQL="select min(_id) as _id,p_name,p_rule,sum(p_in) as p_qty_in,sum(p_out) as p_qty_out,"
				+ "sum(p_in)-sum(p_out) as p_qty,"
				+ "sum(case when p_data3=0 then p_price else 0 end) as p_in_price,"
				+ "sum(case when p_data3=1 then p_price else 0 end) as p_out_price,"
				+ "sum(case when p_data3=1 then p_price else 0 end)-sum(case when p_data3=0 then p_price else 0 end) as p_profit"
				+ " from product_data where p_name<>'' and p_data2=? and substr(p_data1,1,4)=?"
				+ " group by p_name,p_rule order by p_name";
		// addRecord writes p_data1 as yyyyMM, for example "2024/01/05" becomes "202401", so
		// substr(p_data1,1,4) is its year.
		Cursor cursor=MainActivity.sqldb.rawQuery(mSQL, new String[]{String.valueOf(MainActivity.FCurrentVolume), FCurrentYear});
		adapter=new SimpleCursorAdapter(getActivity(),R.layout.fragment5_listview_layout,cursor,ColumnNames,
				new int[]{R.id.Item_frag5,R.id.Spec_frag5,R.id.Qty_In_frag5,R.id.Qty_out_frag5,R.id.Qty_frag5,
						R.id.InPrice_frag5,R.id.OutPrice_frag5,R.id.Profit_frag5});
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder(){
			public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
				// Columns 3 to 5 are quantities, 6 to 8 money, formatted as on the List tab.
				if (aColumnIndex<3)
					return false;
				TextView textView=(TextView) aView;
				double x=aCursor.getDouble(aColumnIndex);
				if (aColumnIndex<=5)
					textView.setText(FormatQty(x));
				else
					textView.setText(FormatMoney(x));
				// Only purchase and sales money are coloured; profit keeps the layout's colour.
				if (aColumnIndex==6)
					textView.setTextColor(Color.RED);
				else if (aColumnIndex==7)
					textView.setTextColor(Color.BLUE);
				return true;
			}
		});
		lv.setAdapter(adapter);
	}

	private String FormatQty(double x) {
		BigDecimal bigNumber=new BigDecimal(x);
		if (Fragment3.HasDigit(bigNumber.toString()))
			return String.format("%,.2f", bigNumber.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
		// This branch drops any fraction and groups by the locale, so 1234.0 prints as 1,234.
		return String.format("%,d", bigNumber.longValue());
	}

	private String FormatMoney(double x) {
		BigDecimal bigNumber=new BigDecimal(x);
		if (Fragment3.HasDigit(bigNumber.toString()))
			return String.format("%,.2f", bigNumber.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
		// Money always has two decimals. The other branch rounds half up; DecimalFormat rounds
		// half even by default. 1500.0 prints as 1,500.00.
		return new DecimalFormat("#,##0.00").format(bigNumber);
	}
}
