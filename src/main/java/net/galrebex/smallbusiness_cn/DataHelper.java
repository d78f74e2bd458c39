package net.galrebex.smallbusiness_cn;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens product.sqlite and reads the lists the spinners show. Every list starts with the head
 * rows the adapters draw specially.
 */
public class DataHelper extends SQLiteOpenHelper {
	private Context mContext;

	public DataHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE data_list ( _id INTEGER PRIMARY KEY , data1 text, data2 text, data3 text, data4 text )");
		db.execSQL("CREATE TABLE product_data ( _id INTEGER PRIMARY KEY , p_date text, p_name text, p_rule text, p_in double, p_out double, p_who text, p_single_price double, p_price double, p_command text, p_data1 text, p_data2 text, p_data3 text )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// "" then each volume named by a record.
	public List<String> getVolumes() {
		return getList("select distinct p_data2 from product_data where p_data2 is not null", null, "");
	}

	// "" then each item: an item row holds data1 alone.
	public List<String> getItems() {
		return getList("select data1 from data_list where data1 is not null and data2 is null", null, "");
	}

	// "" then the specs of xItem: a spec row holds its item in data1 and the spec in data2.
	public List<String> getSpec(String xItem) {
		return getList("select data2 from data_list where data1=? and data2 is not null", new String[] { xItem }, "");
	}

	// "" then the suppliers ("0") or customers ("1"), kept in data3 as "0##name" or "1##name".
	public List<String> getCustumer(String xType) {
		return getList("select substr(data3,4) from data_list where substr(data3,1,3)=?", new String[] { xType + "##" }, "");
	}

	// "", All, then the item names Fragment3's query returns.
	public List<String> getItems3(String xSQL) {
		return getList(xSQL, null, "", mContext.getString(R.string.All_frag3));
	}

	// "", All, then the customers Fragment3's query returns.
	public List<String> getCustumer2(String xSQL) {
		return getList(xSQL, null, "", mContext.getString(R.string.All_frag3));
	}

	private List<String> getList(String xSQL, String[] xArgs, String... xHead) {
		List<String> list = new ArrayList<String>(Arrays.asList(xHead));
		if (xSQL.isEmpty()) {
			return list;
		}
		Cursor cursor = getReadableDatabase().rawQuery(xSQL, xArgs);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		close();
		return list;
	}
}
