/*
 * Hosts the app's tabs and the state they share. It makes sure the external storage folder exists,
 * opens the writable database into the static sqldb that fragments query, and records today's date
 * with month and day kept zero-based. setTab then builds six fragment tabs through TabManager and
 * uses ConfigIni to remember the first launch date. When the third day after that date is reached,
 * a one-time notice offers to open the store page.
 */
package net.galrebex.smallbusiness_cn;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;

public class MainActivity extends FragmentActivity { 
	
	//sql
	public static String DB_NAME="product.sqlite";
	public static int DB_VERSION=1;
	/**
	 * Opened in onCreate; Fragment2.updatelistview queries it, so it must be open before any tab
	 * loads data.
	 */
	public static SQLiteDatabase sqldb;
	public String DB_TABLE="num";

	
	//other
	public static String FCurrentVolume;
	/**
	 * Month and day below are kept one less than the calendar value; setTab adds 1 back.
	 */
	int FCurrentYear;
	int FCurrentMonth;
	int FCurrentDay;
	
	/**
	 * Created when the activity is constructed; onCreate uses it to open sqldb.
	 */
	final DataHelper helper=new DataHelper(this,MainActivity.DB_NAME,null,MainActivity.DB_VERSION);
	
	private TabHost mTabHost;
    private TabManager mTabManager;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Same folder that Fragment2's CSV export writes into.
        File sd = Environment.getExternalStorageDirectory();
        File mDirectory = new File(sd + "/smallbusiness_cn/");
        if(mDirectory.isDirectory( )==false) {
            mDirectory.mkdir();
        }
        sqldb = helper.getWritableDatabase();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
    	String currentDateandTime = sdf.format(new Date());
    	FCurrentYear=Integer.valueOf(currentDateandTime);
    	SimpleDateFormat sdf3 = new SimpleDateFormat("M");
    	String currentDateandTime3 = sdf3.format(new Date());
    	// Pattern M gives 1 to 12, which is stored here as 0 to 11.
    	FCurrentMonth=Integer.valueOf(currentDateandTime3)-1;
    	SimpleDateFormat sdf4 = new SimpleDateFormat("d");
    	String currentDateandTime4 = sdf4.format(new Date());
    	FCurrentDay=Integer.valueOf(currentDateandTime4)-1;
        setTab();
         
    }
    

    public void setTab(){
    	
    	mTabHost = (TabHost) findViewById(android.R.id.tabhost);
    	mTabHost.setup();
        mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
        
        mTabManager.addTab(
                mTabHost.newTabSpec("Fragment0").setIndicator(createCustomTab(getString(R.string.TabName1),R.drawable.volumn)),
                Fragment0.class, null);
        
        mTabManager.addTab(
                mTabHost.newTabSpec("Fragment1").setIndicator(createCustomTab(getString(R.string.TabName2),R.drawable.add_new)),
                Fragment1.class, null);
        
        mTabManager.addTab(
                mTabHost.newTabSpec("Fragment2").setIndicator(createCustomTab(getString(R.string.TabName3),R.drawable.stock_new)),
                Fragment2.class, null);
        
        mTabManager.addTab(
                mTabHost.newTabSpec("Fragment3").setIndicator(createCustomTab(getString(R.string.TabName4),R.drawable.list_new)),
                Fragment3.class, null);
        
        // Tab five shows Fragment5 and tab six shows Fragment4; the tags follow the class names,
        // not the tab positions.
        mTabManager.addTab(
                mTabHost.newTabSpec("Fragment5").setIndicator(createCustomTab(getString(R.string.TabName5),R.drawable.chart)),
                Fragment5.class, null);
        
        mTabManager.addTab(
                mTabHost.newTabSpec("Fragment4").setIndicator(createCustomTab(getString(R.string.TabName6),R.drawable.settings_new)),
                Fragment4.class, null);
        
        mTabHost.setCurrentTabByTag("Fragment0");
    	
        ConfigIni config = new ConfigIni(this);
    	// Built with an unpadded month and day, e.g. month index 2 and day index 4 give year/3/5.
    	// This is the format that is stored and later split on slashes.
    	String CurrentDate=String.valueOf(FCurrentYear)+"/"+String.valueOf(FCurrentMonth+1)+"/"+String.valueOf(FCurrentDay+1);
    	config.load();
		String FirstInstallTime=config.get("install_date");
    	Integer Day_Interval=0;
    	// First launch: today's date is stored and Day_Interval stays 0.
    	if (FirstInstallTime==null){
    		config.load();
    		config.set("install_date",CurrentDate);
    		config.store();
    	}else{
    	// stored as year/month/day, parsed as day/month/year
    	String array[] =FirstInstallTime.split("/");
    	DateTime install_date=DateTime.parse(array[2]+"/"+array[1]+"/"+array[0]+" 00:00:00",DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss"));
    	DateTime date2 = DateTime.now();
    	// Counts whole days from midnight of the install date to now.
    	Day_Interval=Days.daysBetween(install_date, date2).getDays();
    	}
    	
    	// Only an interval of exactly 3 triggers anything.
    	switch (Day_Interval){
    	case 3:
    		config.load();
    		String mDay3Comment=config.get("Day3Comment");
    		// The flag makes the notice show once: it is set to 1 right after the dialog opens,
    		// whichever button is pressed later.
    		if (mDay3Comment==null || mDay3Comment.matches("0")){
			showNotify();
    		config.load();
    		config.set("Day3Comment","1");
    		config.store();
    		}
		
		break;
    	}
    	
    	
    }
    
    
    
    /**
     * The dialog cannot be cancelled, so it closes only through its two buttons.
     */
    private void showNotify(){
		final Dialog dialog = new Dialog(MainActivity.this);	
		dialog.setContentView(R.layout.message_dialog_layout_2);
		dialog.setTitle(R.string.Notice);
		dialog.setCancelable(false);
		dialog.show();
		
		
		
		TextView  tv_message_dialog2=(TextView)dialog.findViewById(R.id.tv_message_dialog2);
		tv_message_dialog2.setText(R.string.Message_Comment_frag4);
		
		Button mbtn_OK=(Button)dialog.findViewById(R.id.btn_message_dialog2_OK);
		Button mbtn_Cancel=(Button)dialog.findViewById(R.id.btn_message_dialog2_Cancel);
		
		mbtn_Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			} 
		}); 
		
		mbtn_OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the app's store listing with ACTION_VIEW; any exception, such as no app to
				// handle it, is ignored and the dialog still closes.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						   Uri.parse("https://play.google.com/store/apps/details?id=net.galrebex.smallbusiness_cn")); 
				try{
					MainActivity.this.startActivity(intent);
				}catch(Exception e){}   
				
				dialog.dismiss();
			} 
		});
		
		
	
	}
    
    
    
    
    /**
     * Inflates the custom tab layout and sets its label and its icon, used as the background
     * image.
     */
    private View createCustomTab(String label,int iconID){
    	View tab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
    	//set Tab label 
    	TextView text=(TextView) tab.findViewById(R.id.custom_tab_title);
    	text.setText(label);
    	//set Tab icon
    	ImageView img=(ImageView) tab.findViewById(R.id.custom_tab_icon);
    	img.setBackgroundResource(iconID); 
    	return tab;
    }
    
     
}
