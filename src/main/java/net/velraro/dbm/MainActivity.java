/*
 * Browses and edits a SQLite database file picked in FileSelect, and each screen is chosen by
 * Intent extras: "path" is required, "cmd" selects the browse, structure, query or row page, and
 * with no cmd the table list is shown. Buttons and dialogs never redraw the page themselves. They
 * start this same activity with FLAG_ACTIVITY_SINGLE_TOP and new extras, so onNewIntent empties
 * the _main container and showPage rebuilds it from the new Intent. Each page opens the file by
 * path, reads column metadata through tableInfo, inflates its rows and closes the handle again, so
 * no connection outlives a call. At the same time a bound billing service checks one in-app item
 * on a worker thread; if the item is not owned, its price goes into the shared state Bundle, which
 * the options menu reads to offer a purchase, and an ad view is added.
 */
package net.velraro.dbm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends Activity
{
	/**
	 * Per-instance flags, created fresh in onCreate: it holds the "hide_ad" price only while that
	 * item is unpurchased. The billing thread writes it, onCreateOptionsMenu reads it and
	 * onActivityResult removes it.
	 */
	Bundle state;
	/**
	 * Set when the billing service connects and cleared on disconnect; onDestroy unbinds only when
	 * it is non-null, and the buy button uses it.
	 */
	IInAppBillingService mService;
	// a damaged file fails with its error and is never deleted
	static final DatabaseErrorHandler keepFile = new DatabaseErrorHandler(){
		@Override
		public void onCorruption(SQLiteDatabase dbObj){
		}
	};

	/**
	 * The Handler is created inside onServiceConnected, which runs on the main thread, so the
	 * remote billing calls run on a separate thread and the UI work is posted back through it.
	 */
	ServiceConnection mServiceConn = new ServiceConnection(){
		@Override
		public void onServiceDisconnected(ComponentName name){
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service){
			mService = IInAppBillingService.Stub.asInterface(service);
			final Handler hand = new Handler();
			new Thread(new Runnable(){
				@Override
				public void run(){
					// check purchased
					try {
						// If the owned list holds "hide_ad" the thread ends with no menu item and
						// no ad. Any exception, including a missing list, ends it the same way, so
						// a failed check also shows neither.
						Bundle owns = mService.getPurchases(3, getPackageName(), "inapp", null);
						for(String sig : owns.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")){
							if(sig.equals("hide_ad"))
								return;
						}
					}
					catch(Exception e){
						return;
					}
					// not yet purchased
					Bundle req = new Bundle();
					// Asks for details of exactly one item id, so only the first DETAILS_LIST
					// entry is read below.
					ArrayList<String> req_list = new ArrayList<String>();
					req_list.add("hide_ad");
					req.putStringArrayList("ITEM_ID_LIST", req_list);
					try {
						Bundle res = mService.getSkuDetails(3, getPackageName(), "inapp", req);
						// With no DETAILS_LIST, or on any exception while parsing, nothing is
						// shown and the error is dropped.
						if(res.containsKey("DETAILS_LIST")){
							JSONObject json = new JSONObject(res.getStringArrayList("DETAILS_LIST").get(0));
							final String price = json.getString("price");
							// add a menu
							hand.post(new Runnable(){
								@Override
								public void run(){
									// The price must be stored before invalidateOptionsMenu,
									// because the rebuilt menu adds the purchase item only when
									// this key exists.
									state.putString("hide_ad", price);
									invalidateOptionsMenu();
									// add adview
									AdView mAdView = (AdView)getLayoutInflater().inflate(R.layout.adview, null);
									((ViewGroup)findViewById(R.id._root)).addView(mAdView);
									// The request marks the emulator as a test device.
									AdRequest adreq = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
									mAdView.loadAd(adreq);
								}
							});
						}
					}
					catch(Exception e){
					}
				}
			}).start();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		state = new Bundle();

		// check billing
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage makes the service Intent explicit, which bindService needs on newer platform
		// versions.
		intent.setPackage("com.android.vending");
		bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
		// permission
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			// The request does not block: showPage runs right after it without waiting for the
			// user's answer.
			ActivityCompat.requestPermissions(this, new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
		if(getIntent().hasExtra("path")){
			showPage();
		}
		else{
			Intent fs = new Intent(this, FileSelect.class);
			startActivity(fs);
			overridePendingTransition(0,0);
			finish();
		}
	}

	// the page that this activity's Intent asks for
	public void showPage(){
		Intent intent = getIntent();
		// open db
		File file = new File(intent.getStringExtra("path"));
		// An unreadable file ends with an empty page. An unwritable one only warns, because the
		// list, browse and structure pages open the file read-only.
		if(!file.canRead()){
			Toast.makeText(this, R.string.cant_read, Toast.LENGTH_LONG).show();
			return;
		}
		if(!file.canWrite())
			Toast.makeText(this, R.string.readonly, Toast.LENGTH_LONG).show();
		// proc
		if(intent.hasExtra("cmd")){
			// A cmd value other than the four below renders nothing.
			String cmd = intent.getStringExtra("cmd");
			if(cmd.equals("browse")){
				tableBrowse();
			}
			else if(cmd.equals("structure")){
				tableStructure();
			}
			else if(cmd.equals("query")){
				freeQuery();
			}
			else if(cmd.equals("row")){
				rowDetail();
			}
		}
		else{
			tableList();
		}
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// setIntent has to come first, because every page method reads getIntent(). The old views
		// are cleared because each page inflates with attach=true into _main and would otherwise
		// stack under the previous page.
		setIntent(intent);
		((ViewGroup)findViewById(R.id._main)).removeAllViews();
		showPage();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unbinds only if a connection was made; mService is null when the bind never connected or
		// the service disconnected.
		if(mService != null){
			unbindService(mServiceConn);
		}
	}

	public void tableList(){
		Intent intent = getIntent();
		getLayoutInflater().inflate(R.layout.tablelist, (ViewGroup)findViewById(R.id._main), true);
		ViewGroup tables = (ViewGroup)findViewById(R.id.tables);
		// open db
		SQLiteDatabase db = SQLiteDatabase.openDatabase(intent.getStringExtra("path"), null, SQLiteDatabase.OPEN_READONLY, keepFile);
		// openDatabase is outside this try, so only failures from the queries below turn into the
		// error_nosqlite message. Rows already added before a failure stay on screen.
		try {
			Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null);
			while(c.moveToNext()){
				ViewGroup row = (ViewGroup)getLayoutInflater().inflate(R.layout.tablelist_row, tables, false);
				String name = c.getString(0);
				((TextView)row.findViewById(R.id.name)).setText(name);
				Cursor q = db.rawQuery("pragma table_info('"+name+"')", null);
				((TextView)row.findViewById(R.id.columns)).setText(Integer.toString(q.getCount()));
				q.close();
				q = db.rawQuery("select count(*) from \""+name+"\"", null);
				// count(*) returns exactly one row, so one moveToNext positions it for column 0.
				q.moveToNext();
				((TextView)row.findViewById(R.id.rows)).setText(q.getString(0));
				q.close();
				tables.addView(row);
			}
			c.close();
		}
		catch(Exception e){
			TextView message = (TextView)findViewById(R.id.message);
			message.setText(R.string.error_nosqlite);
			message.setVisibility(View.VISIBLE);
		}
		db.close();
	}

	public ArrayList<Bundle> tableInfo(SQLiteDatabase db, String table){
		ArrayList<Bundle> col = new ArrayList<Bundle>();
		Cursor c = db.rawQuery("pragma table_info('"+table+"')", null);
		while(c.moveToNext()){
			Bundle b = new Bundle();
			b.putInt("cid", c.getInt(0));
			b.putString("name", c.getString(1));
			// An empty declared type becomes "" and matches no branch below, so it gets no type_af
			// key; callers read it with a "" default.
			String type = c.getString(2).toLowerCase();
			b.putString("type", type);
			// column affinity
			if(type.indexOf("int") != -1){
				b.putString("type_af", "integer");
			}
			else if(type.equals("text") || type.indexOf("char") != -1 || type.equals("clob")){
				b.putString("type_af", "text");
			}
			else if(type.equals("blob")){
				b.putString("type_af", "blob");
			}
			else if(type.equals("real") || type.equals("float") || type.indexOf("double") != -1){
				b.putString("type_af", "real");
			}
			else if(type.equals("numeric") || type.equals("decimal") || type.equals("boolean") || type.indexOf("date") != -1){
				b.putString("type_af", "numeric");
			}
			b.putBoolean("notnull", c.getInt(3) == 1);
			// A default is stored only when it is not NULL, so containsKey("default") tells
			// insertDialog and tableStructure whether the column has one.
			if(!c.isNull(4))
				b.putString("default", c.getString(4));
			b.putBoolean("primary", c.getInt(5) == 1);
			b.putInt("pk", c.getInt(5));
			col.add(b);
		}
		c.close();
		return col;
	}

	public void tableBrowse(){
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		String name = intent.getStringExtra("table");
		// With no extras the first page shows rows 0 to 99.
		int limit  = intent.getIntExtra("limit", 100);
		final int offset = intent.getIntExtra("offset", 0);
		// search
		String where = "";
		String[] conv = null;
		// The search Bundle holds parallel lists "col" and "operator", plus a flat "bind" list
		// with two values for each between and one for anything else. For col [age,name], operator
		// [between,like], bind [10,20,a%], this builds " where age between ? and ? and name like
		// ?" with conv [10,20,a%].
		if(intent.hasExtra("search")){
			where = " where ";
			Bundle b = intent.getBundleExtra("search");
			ArrayList<String> col = b.getStringArrayList("col");
			ArrayList<String> ope = b.getStringArrayList("operator");
			for(int i = 0; i < col.size(); i++){
				if(i > 0)
					where += " and ";
				if(ope.get(i).equals("between"))
					where += col.get(i)+" between ? and ?";
				else
					where += col.get(i)+" "+ope.get(i)+" ?";
			}
			ArrayList<String> bind = b.getStringArrayList("bind");
			conv = bind.toArray(new String[bind.size()]);
		}

		getLayoutInflater().inflate(R.layout.browse, (ViewGroup)findViewById(R.id._main), true);
		ViewGroup table = (ViewGroup)findViewById(R.id.table);
		// db open
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, keepFile);
		// The count uses the same where clause and binds, so the message and the next/prev buttons
		// reflect the filtered rows.
		Cursor c = db.rawQuery("select count(*) from \""+name+"\""+where, conv);
		c.moveToNext();
		int total = c.getInt(0);
		// message
		TextView message = (TextView)findViewById(R.id.message);
		// For offset 100, limit 100 and total 150 the range is 101 to 150 of 150. A total of 0
		// gives 0 to 0. Next appears only when more rows follow, and prev only when offset > 0.
		message.setText(getString(R.string.result,
					total == 0 ? 0 : offset+1,
					offset+limit < total ? offset+limit : total,
					total));
		if(offset+limit < total)
			findViewById(R.id.next).setVisibility(View.VISIBLE);
		if(offset > 0)
			findViewById(R.id.prev).setVisibility(View.VISIBLE);
		// col info
		ArrayList<Bundle> col = tableInfo(db, name);
		// Set when some column has pk 1. Only then do rows get an extra header cell and the
		// row_action buttons, because delete and detail need a key value.
		boolean hasPrimary = false;
		// ** table start
		// th
		ViewGroup row = (ViewGroup)getLayoutInflater().inflate(R.layout.table_row, table, false);
		for(Bundle b : col){
			TextView tv = (TextView)getLayoutInflater().inflate(R.layout.table_text_center, row, false);
			tv.setText(b.getString("name"));
			row.addView(tv);
			if(b.getBoolean("primary"))
				hasPrimary = true;
		}
		if(hasPrimary)
			row.addView(getLayoutInflater().inflate(R.layout.table_text, row, false));
		table.addView(row);
		// select
		String sql = "select ";
		for(int i = 0; i < col.size(); i++){
			if(i > 0)
				sql += ",";
			Bundle b = col.get(i);
			// Non-key text columns are fetched as substr(…,1,31). At most 31 characters are read,
			// yet the length > 30 test below can still tell which values need "...". Key columns
			// are fetched whole because their values go into the row tag. Columns declared blob
			// are fetched as length(), so their cells read a byte count.
			if(b.getString("type_af", "").equals("text") && b.getInt("pk") == 0){
				sql += "substr("+b.getString("name")+",1,31)";
			}
			else if(b.getString("type").equals("blob")){
				sql += "length("+b.getString("name")+")";
			}
			else{
				sql += b.getString("name");
			}
		}
		sql += " from \""+name+"\""+where+" limit "+limit+" offset "+offset;
		c = db.rawQuery(sql, conv);
		while(c.moveToNext()){
			// row
			row = (ViewGroup)getLayoutInflater().inflate(R.layout.table_row, table, false);
			// The tag carries "pv" for the pk 1 column and "pvN" for the Nth column of a composite
			// key. clickDeleteRow and clickDetailRow reach this Bundle through their button's
			// parent's parent. A NULL key value is never put in the tag.
			Bundle tag = new Bundle();
			row.setTag(tag);
			// col
			for(int i = 0; i < c.getColumnCount(); i++){
				TextView tv = null;
				if(c.isNull(i)){
					tv = (TextView)getLayoutInflater().inflate(R.layout.table_text, row, false);
					tv.setText("[NULL]");
				}
				else{
					Bundle b = col.get(i);
					if(b.getBoolean("primary"))
						tag.putString("pv", c.getString(i));
					if(b.getInt("pk") > 1)
						tag.putString("pv"+b.getInt("pk"), c.getString(i));
					String type_af = b.getString("type_af", "");
					// Integer and real values are right-aligned. Numeric affinity and columns with
					// no affinity fall into the plain last branch.
					if(type_af.equals("integer") || type_af.equals("real")){
						tv = (TextView)getLayoutInflater().inflate(R.layout.table_text_right, row, false);
						tv.setText(c.getString(i));
					}
					else if(type_af.equals("text")){
						tv = (TextView)getLayoutInflater().inflate(R.layout.table_text, row, false);
						String text = c.getString(i);
						if(text.length() > 30)
							tv.setText(text.substring(0, 30)+"...");
						else
							tv.setText(text);
					}
					else if(type_af.equals("blob")){
						// The cursor holds length(), so size is a byte count. 2,500,000 shows as
						// 2.5MB, 1,500 as 1.5kB, and 800 as 800.0byte, because Double.toString
						// keeps the decimal.
						double size = c.getDouble(i);
						tv = (TextView)getLayoutInflater().inflate(R.layout.table_text_center, row, false);
						if(size > 1000000){
							BigDecimal bd = new BigDecimal(size/1000000);
							tv.setText("[BLOB:"+bd.setScale(1, BigDecimal.ROUND_HALF_UP).toString()+"MB]");
						}
						else if(size > 1000){
							BigDecimal bd = new BigDecimal(size/1000);
							tv.setText("[BLOB:"+bd.setScale(1, BigDecimal.ROUND_HALF_UP).toString()+"kB]");
						}
						else{
							tv.setText("[BLOB:"+Double.toString(size)+"byte]");
						}
					}
					else{
						tv = (TextView)getLayoutInflater().inflate(R.layout.table_text, row, false);
						tv.setText(c.getString(i));
					}
				}
				row.addView(tv);
			}
			if(hasPrimary)
				getLayoutInflater().inflate(R.layout.row_action, row, true);
			table.addView(row);
		}
		db.close();
	}

	public void tableStructure(){
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		String name = intent.getStringExtra("table");
		// db open
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, keepFile);
		// All metadata is read and the file closed before any view is built.
		ArrayList<Bundle> col = tableInfo(db, name);
		ArrayList<Bundle> index = new ArrayList<Bundle>();
		Cursor c = db.rawQuery("pragma index_list('"+name+"')", null);
		while(c.moveToNext()){
			Bundle b = new Bundle();
			b.putInt("seq", c.getInt(0));
			b.putString("name", c.getString(1));
			b.putBoolean("unique", c.getInt(2) == 1);
			index.add(b);
		}
		for(int i = 0; i < index.size(); i++){
			// Each index_info row gives the indexed column's name in column 2, in index order; the
			// array is sized from the row count.
			c = db.rawQuery("pragma index_info('"+index.get(i).getString("name")+"')", null);
			String[] cname = new String[c.getCount()];
			int j = 0;
			while(c.moveToNext()){
				cname[j] = c.getString(2);
				j++;
			}
			index.get(i).putStringArray("cname", cname);
		}
		db.close();
		getLayoutInflater().inflate(R.layout.structure, (ViewGroup)findViewById(R.id._main), true);
		ViewGroup columns = (ViewGroup)findViewById(R.id.columns);
		for(int i = 0; i < col.size(); i++){
			ViewGroup row = (ViewGroup)getLayoutInflater().inflate(R.layout.columninfo_row, columns, false);
			((TextView)row.findViewById(R.id.cid)).setText(Integer.toString(col.get(i).getInt("cid")+1));
			((TextView)row.findViewById(R.id.name)).setText(col.get(i).getString("name"));
			((TextView)row.findViewById(R.id.type)).setText(col.get(i).getString("type"));
			((TextView)row.findViewById(R.id._null)).setText(col.get(i).getBoolean("notnull") ? "No" : "Yes");
			if(col.get(i).containsKey("default"))
				((TextView)row.findViewById(R.id._default)).setText(col.get(i).getString("default"));
			else
				((TextView)row.findViewById(R.id._default)).setText("[Null]");
			((TextView)row.findViewById(R.id.primary)).setText(col.get(i).getBoolean("primary") ? "Yes" : "No");
			columns.addView(row);
		}
		ViewGroup indexes = (ViewGroup)findViewById(R.id.indexes);
		for(int i = 0; i < index.size(); i++){
			ViewGroup row = (ViewGroup)getLayoutInflater().inflate(R.layout.indexinfo_row, indexes, false);
			((TextView)row.findViewById(R.id.name)).setText(index.get(i).getString("name"));
			((TextView)row.findViewById(R.id.unique)).setText(index.get(i).getBoolean("unique") ? "Yes" : "No");
			String[] cname = index.get(i).getStringArray("cname");
			// Index columns are joined as "a , b".
			String str = "";
			for(int j = 0; j < cname.length; j++){
				if(j > 0)
					str += " , ";
				str += cname[j];
			}
			((TextView)row.findViewById(R.id.column)).setText(str);
			indexes.addView(row);
		}
	}

	/**
	 * Runs the "query" extra exactly as typed, on a read-write handle. The text is also put into
	 * the R.id.query view, so clickRequery can send an edited copy. Every value is shown as
	 * centered text, and any failure shows the exception text in the message view.
	 */
	public void freeQuery(){
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		String query = intent.getStringExtra("query");

		getLayoutInflater().inflate(R.layout.query_result, (ViewGroup)findViewById(R.id._main), true);
		((TextView)findViewById(R.id.query)).setText(query);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE, keepFile);
		try {
			Cursor c = db.rawQuery(query, null);
			// table
			ViewGroup table = (ViewGroup)getLayoutInflater().inflate(R.layout.table, (ViewGroup)findViewById(R.id.linear), false);
			((ViewGroup)findViewById(R.id.linear)).addView(table);
			// th
			ViewGroup row = (ViewGroup)getLayoutInflater().inflate(R.layout.table_row, table, false);
			for(String s : c.getColumnNames()){
				TextView tv = (TextView)getLayoutInflater().inflate(R.layout.table_text_center, row, false);
				tv.setText(s);
				row.addView(tv);
			}
			table.addView(row);
			// select
			while(c.moveToNext()){
				row = (ViewGroup)getLayoutInflater().inflate(R.layout.table_row, table, false);
				for(int i = 0; i < c.getColumnCount(); i++){
					// Every cell is rendered through getString regardless of its type, with NULL
					// shown as [NULL].
					TextView tv = (TextView)getLayoutInflater().inflate(R.layout.table_text_center, row, false);
					if(c.isNull(i))
						tv.setText("[NULL]");
					else
						tv.setText(c.getString(i));
					row.addView(tv);
				}
				table.addView(row);
			}
			// warning
			if(c.getColumnCount() == 0){
				TextView message = (TextView)findViewById(R.id.message);
				message.setText(R.string.nooutput);
				message.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e){
			TextView message = (TextView)findViewById(R.id.message);
			message.setText("Error: "+e.toString());
			message.setVisibility(View.VISIBLE);
		}
		db.close();
	}

	/**
	 * Loads the single row whose "key" column equals "val" and builds one editable line per
	 * column, with name, type, a NULL checkbox and the value. Each line is tagged with its column
	 * name, and clickUpdate later reads these lines back.
	 */
	public void rowDetail(){
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		String name = intent.getStringExtra("table");
		final String key = intent.getStringExtra("key");
		String val = intent.getStringExtra("val");

		getLayoutInflater().inflate(R.layout.rowdetail, (ViewGroup)findViewById(R.id._main), true);
		ViewGroup table = (ViewGroup)findViewById(R.id.table);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE, keepFile);
		final ArrayList<Bundle> col = tableInfo(db, name);
		// select
		String sql = "select ";
		for(int i = 0; i < col.size(); i++){
			if(i > 0)
				sql += ",";
			Bundle b = col.get(i);
			// Same select list as the browse page but without substr, so full text values can be
			// edited.
			if(b.getString("type").equals("blob")){
				sql += "length("+b.getString("name")+")";
			}
			else{
				sql += b.getString("name");
			}
		}
		sql += " from "+name+" where "+key+"=?";
		try {
			Cursor c = db.rawQuery(sql, new String[]{val});
			// Exactly one row is required. Zero means no match; more can happen when key is only
			// the first column of a composite key and several rows share its value. The handle is
			// closed here because the return skips the close at the end.
			if(c.getCount() != 1){
				db.close();
				Toast.makeText(this, R.string.error_select_row, Toast.LENGTH_LONG).show();
				return;
			}
			c.moveToNext();
			for(int i = 0; i < c.getColumnCount(); i++){
				ViewGroup row = (ViewGroup)getLayoutInflater().inflate(R.layout.rowdetail_text, table, false);
				row.setTag(c.getColumnName(i));
				((TextView)row.findViewById(R.id.name)).setText(c.getColumnName(i));
				((TextView)row.findViewById(R.id.type)).setText(col.get(i).getString("type"));
				final CompoundButton check = (CompoundButton)row.findViewById(R.id._null);
				final TextView edit = (TextView)row.findViewById(R.id.value);
				if(c.isNull(i)){
					// This runs before any listener is attached to the checkbox, so a NULL
					// column's value field starts enabled.
					check.setChecked(true);
				}
				else{
					edit.setText(c.getString(i));
				}
				// Blob lines are read-only and show only their size; clickUpdate skips them by the
				// type text.
				if(col.get(i).getString("type").equals("blob")){
					check.setEnabled(false);
					edit.setEnabled(false);
					if(!c.isNull(i)){
						double size = c.getDouble(i);
						if(size > 1000000){
							BigDecimal bd = new BigDecimal(size/1000000);
							edit.setText("[BLOB:"+bd.setScale(1, BigDecimal.ROUND_HALF_UP).toString()+"MB]");
						}
						else if(size > 1000){
							BigDecimal bd = new BigDecimal(size/1000);
							edit.setText("[BLOB:"+bd.setScale(1, BigDecimal.ROUND_HALF_UP).toString()+"kB]");
						}
						else{
							edit.setText("[BLOB:"+Double.toString(size)+"byte]");
						}
					}
				}
				else{
					// Checking NULL greys out the value. Either way, clickUpdate reads only the
					// checkbox to decide between binding null and binding the text.
					check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
							if(isChecked){
								edit.setEnabled(false);
							}
							else{
								edit.setEnabled(true);
							}
						}
					});
				}
				table.addView(row);
			}
		}
		catch(Exception e){
			Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
		}
		db.close();
	}

	public void clickBrowse(View view){
		String table;
		if(getIntent().hasExtra("table"))
			table = getIntent().getStringExtra("table");
		else
			table = ((TextView)((ViewGroup)view.getParent().getParent()).findViewById(R.id.name)).getText().toString();
		// The new Intent carries no offset or search, so browsing starts again at the first page
		// with no filter.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("path", getIntent().getStringExtra("path"));
		intent.putExtra("cmd", "browse");
		intent.putExtra("table", table);
		startActivity(intent);
		overridePendingTransition(0,0);
	}

	public void clickSearch(View view){
		final String path = getIntent().getStringExtra("path");
		final String table;
		if(getIntent().hasExtra("table"))
			table = getIntent().getStringExtra("table");
		else
			table = ((TextView)((ViewGroup)view.getParent().getParent()).findViewById(R.id.name)).getText().toString();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, keepFile);
		ArrayList<Bundle> col = tableInfo(db, table);
		db.close();
		// One input line per column, with the declared type as hint. OK turns the filled lines
		// into the search Bundle format that tableBrowse reads.
		final ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.search, null);
		for(final Bundle b : col){
			final ViewGroup row = (ViewGroup)getLayoutInflater().inflate(R.layout.search_row, layout, false);
			((TextView)row.findViewById(R.id.name)).setText(b.getString("name"));
			((TextView)row.findViewById(R.id.input_single_text)).setHint(b.getString("type"));
			((TextView)row.findViewById(R.id.input_and_text1)).setHint(b.getString("type"));
			((TextView)row.findViewById(R.id.input_and_text2)).setHint(b.getString("type"));
			Spinner sp = (Spinner)row.findViewById(R.id.operator);
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int pos, long id){
					// Spinner position 8 is the between choice, which swaps in two input fields;
					// the OK handler maps the same position to "between".
					if(pos == 8){
						row.findViewById(R.id.input_single).setVisibility(View.GONE);
						row.findViewById(R.id.input_and).setVisibility(View.VISIBLE);
					}
					else{
						row.findViewById(R.id.input_single).setVisibility(View.VISIBLE);
						row.findViewById(R.id.input_and).setVisibility(View.GONE);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent){
				}
			});
			layout.addView(row);
		}
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.search_from, table))
			.setView(layout)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					ArrayList<String> col = new ArrayList<String>();
					ArrayList<String> operator = new ArrayList<String>();
					ArrayList<String> bind = new ArrayList<String>();
					for(int i = 0; i < layout.getChildCount(); i++){
						ViewGroup row = (ViewGroup)layout.getChildAt(i);
						Spinner sp = (Spinner)row.findViewById(R.id.operator);
						// A between line counts only when both bounds are filled, and then adds
						// two bind values.
						if(sp.getSelectedItemPosition() == 8){
							String bind1 = ((TextView)row.findViewById(R.id.input_and_text1)).getText().toString();
							String bind2 = ((TextView)row.findViewById(R.id.input_and_text2)).getText().toString();
							if(!bind1.isEmpty() && !bind2.isEmpty()){
								col.add(((TextView)row.findViewById(R.id.name)).getText().toString());
								operator.add("between");
								bind.add(bind1);
								bind.add(bind2);
							}
						}
						else{
							String bind1 = ((TextView)row.findViewById(R.id.input_single_text)).getText().toString();
							if(!bind1.isEmpty()){
								col.add(((TextView)row.findViewById(R.id.name)).getText().toString());
								// The operator is the spinner's visible text, placed verbatim in
								// the where clause, so the spinner items must be valid SQL
								// operators.
								operator.add(((TextView)sp.getSelectedView()).getText().toString());
								bind.add(bind1);
							}
						}
					}
					// If no line had input, nothing happens and the current page stays.
					if(!col.isEmpty()){
						Intent intent = new Intent(MainActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("path", path);
						intent.putExtra("cmd", "browse");
						intent.putExtra("table", table);
						Bundle b = new Bundle();
						b.putStringArrayList("col", col);
						b.putStringArrayList("operator", operator);
						b.putStringArrayList("bind", bind);
						intent.putExtra("search", b);
						startActivity(intent);
						overridePendingTransition(0,0);
					}
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}

	public void clickStructure(View view){
		String table;
		if(getIntent().hasExtra("table"))
			table = getIntent().getStringExtra("table");
		else
			table = ((TextView)((ViewGroup)view.getParent().getParent()).findViewById(R.id.name)).getText().toString();
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("path", getIntent().getStringExtra("path"));
		intent.putExtra("cmd", "structure");
		intent.putExtra("table", table);
		startActivity(intent);
		overridePendingTransition(0,0);
	}

	public void clickRequery(View view){
		// Reruns the text as edited on the result page, not the original "query" extra.
		String q = ((TextView)findViewById(R.id.query)).getText().toString();
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("path", getIntent().getStringExtra("path"));
		intent.putExtra("cmd", "query");
		intent.putExtra("table", getIntent().getStringExtra("table"));
		intent.putExtra("query", q);
		startActivity(intent);
		overridePendingTransition(0,0);
	}

	public void clickExplain(View view){
		String table;
		if(getIntent().hasExtra("table"))
			table = getIntent().getStringExtra("table");
		else
			table = ((TextView)((ViewGroup)view.getParent().getParent()).findViewById(R.id.name)).getText().toString();
		// The dialog opens with explain_default formatted with the table name; clickSQL below does
		// the same with query_default.
		queryDialog(table, getString(R.string.explain_default,table));
	}

	public void clickInsert(View view){
		String table;
		if(getIntent().hasExtra("table"))
			table = getIntent().getStringExtra("table");
		else
			table = ((TextView)((ViewGroup)view.getParent().getParent()).findViewById(R.id.name)).getText().toString();
		insertDialog(table);
	}

	public void clickSQL(View view){
		String table;
		if(getIntent().hasExtra("table"))
			table = getIntent().getStringExtra("table");
		else
			table = ((TextView)((ViewGroup)view.getParent().getParent()).findViewById(R.id.name)).getText().toString();
		queryDialog(table, getString(R.string.query_default,table));
	}

	public void queryDialog(final String table, String def){
		final ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.query_dialog, null);
		((TextView)layout.findViewById(R.id.query)).setText(def);
		new AlertDialog.Builder(this)
			.setTitle(R.string.statement)
			.setView(layout)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					String q = ((TextView)layout.findViewById(R.id.query)).getText().toString();
					// An empty statement closes the dialog without navigating.
					if(!q.isEmpty()){
						Intent intent = new Intent(MainActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("path", getIntent().getStringExtra("path"));
						intent.putExtra("cmd", "query");
						intent.putExtra("table", table);
						intent.putExtra("query", q);
						startActivity(intent);
						overridePendingTransition(0,0);
					}
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}

	/**
	 * One line per non-blob column, each with a checkbox that decides whether the column is
	 * included. On OK the checked lines become a parameterised insert, and success returns to the
	 * table list.
	 */
	public void insertDialog(final String table){
		final String path = getIntent().getStringExtra("path");
		final ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.insert, null);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, keepFile);
		ArrayList<Bundle> col = tableInfo(db, table);
		db.close();
		for(final Bundle b : col){
			if(b.getString("type").equals("blob"))
				continue;
			final ViewGroup row = (ViewGroup)getLayoutInflater().inflate(R.layout.insert_row, layout, false);
			((TextView)row.findViewById(R.id.name)).setText(b.getString("name"));
			final TextView input = (TextView)row.findViewById(R.id.input);
			final CompoundButton check = (CompoundButton)row.findViewById(R.id.check);
			input.setHint(b.getString("type"));
			// Columns with a default, and "integer" primary keys, start unchecked and disabled, so
			// the database fills them in. For example "id integer primary key" starts unchecked
			// while "name text" starts checked. An empty checked field inserts "", not NULL.
			if(b.containsKey("default") || (b.getString("type").equals("integer") && b.getBoolean("primary"))){
				input.setEnabled(false);
			}
			else{
				check.setChecked(true);
			}
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
					TextView tv = (TextView)row.findViewById(R.id.input);
					if(isChecked){
						tv.setEnabled(true);
					}
					else{
						tv.setEnabled(false);
					}
				}
			});
			layout.addView(row);
		}
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.insert_into, table))
			.setView(layout)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					ArrayList<String> col = new ArrayList<String>();
					ArrayList<String> value = new ArrayList<String>();
					// Only checked lines count, in layout order, keeping the column and value
					// lists parallel.
					for(int i = 0; i < layout.getChildCount(); i++){
						ViewGroup row = (ViewGroup)layout.getChildAt(i);
						if(((CompoundButton)row.findViewById(R.id.check)).isChecked()){
							String text = ((TextView)row.findViewById(R.id.input)).getText().toString();
							col.add(((TextView)row.findViewById(R.id.name)).getText().toString());
							value.add(text);
						}
					}
					if(!col.isEmpty()){
						SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE, keepFile);
						try {
							String sql = "insert into "+table+"(";
							for(int i = 0; i < col.size(); i++){
								if(i > 0)
									sql += ",";
								sql += col.get(i);
							}
							sql += ") values(";
							for(int i = 0; i < col.size(); i++){
								if(i > 0)
									sql += ",";
								sql += "?";
							}
							sql += ")";
							// Values are bound as strings, and SQLite converts them by the column
							// affinity when storing.
							db.execSQL(sql, value.toArray(new String[value.size()]));
							db.close();
							Intent intent = new Intent(MainActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("path", path);
							startActivity(intent);
							overridePendingTransition(0,0);
						}
						catch(Exception e){
							db.close();
							Toast.makeText(MainActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
						}
					}
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}

	public void clickDeleteRow(View view){
		// The row tag set in tableBrowse holds the key values of the clicked row.
		final Bundle tag = (Bundle)((View)view.getParent().getParent()).getTag();
		new AlertDialog.Builder(this)
			.setMessage(R.string.confirm_delete)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					String path = getIntent().getStringExtra("path");
					String table = getIntent().getStringExtra("table");
					SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE, keepFile);
					try {
						// The where clause starts from the pk 1 column and adds one "and" per
						// later key column with its "pvN" value. For primary key(a,b) and a row
						// a=1, b=x this gives "delete from t where a=? and b=?" with [1, x].
						ArrayList<Bundle> col = tableInfo(db, table);
						String pk = null;
						for(Bundle b : col){
							if(b.getBoolean("primary")){
								pk = b.getString("name");
								break;
							}
						}
						// Without a primary key column there is nothing to match on, so only an
						// error is shown.
						if(pk == null){
							db.close();
							Toast.makeText(MainActivity.this, R.string.error_select_row, Toast.LENGTH_LONG).show();
							return;
						}
						String sql = "delete from "+table+" where "+pk+"=?";
						ArrayList<String> pv = new ArrayList<String>();
						pv.add(tag.getString("pv"));
						for(Bundle b : col){
							if(b.getInt("pk") > 1){
								sql += " and "+b.getString("name")+"=?";
								pv.add(tag.getString("pv"+b.getInt("pk")));
							}
						}
						db.execSQL(sql, pv.toArray());
						db.close();
						Intent intent = new Intent(MainActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("path", path);
						startActivity(intent);
						overridePendingTransition(0,0);
					}
					catch(Exception e){
						db.close();
						Toast.makeText(MainActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
					}
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}

	public void clickDetailRow(View view){
		// Only the pk 1 column and its "pv" value are passed on, as "key" and "val"; rowDetail
		// selects with them.
		Bundle tag = (Bundle)((View)view.getParent().getParent()).getTag();
		String path = getIntent().getStringExtra("path");
		String table = getIntent().getStringExtra("table");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, keepFile);
		ArrayList<Bundle> col = tableInfo(db, table);
		String pk = null;
		for(Bundle b : col){
			if(b.getBoolean("primary")){
				pk = b.getString("name");
				break;
			}
		}
		db.close();
		if(pk == null){
			Toast.makeText(this, R.string.error_select_row, Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("path", path);
		intent.putExtra("table", table);
		intent.putExtra("cmd", "row");
		intent.putExtra("key", pk);
		intent.putExtra("val", tag.getString("pv"));
		startActivity(intent);
		overridePendingTransition(0,0);
	}

	/**
	 * Builds "update table set c1=?,c2=?… where key=?" from the lines rowDetail created. For
	 * columns [name, age] it binds [name text, age text, val].
	 */
	public void clickUpdate(View view){
		String path = getIntent().getStringExtra("path");
		String table = getIntent().getStringExtra("table");
		ArrayList<String> cols = new ArrayList<String>();
		// Raw list because it mixes null for NULL-checked lines with string values; execSQL takes
		// it as Object[].
		ArrayList bind = new ArrayList();
		String sql = "update "+table+" set ";
		ViewGroup layout = (ViewGroup)findViewById(R.id.table);
		// Starts at child 1, leaving out the first child of R.id.table; the lines that rowDetail
		// added come after it.
		for(int i = 1; i < layout.getChildCount(); i++){
			ViewGroup row = (ViewGroup)layout.getChildAt(i);
			if(((TextView)row.findViewById(R.id.type)).getText().toString().equals("blob"))
				continue;
			cols.add(((TextView)row.findViewById(R.id.name)).getText().toString());
			if(((CompoundButton)row.findViewById(R.id._null)).isChecked()){
				bind.add(null);
			}
			else{
				bind.add(((TextView)row.findViewById(R.id.value)).getText().toString());
			}
		}
		// The key value goes last, to match the where placeholder appended after the set list.
		bind.add(getIntent().getStringExtra("val"));
		for(int i = 0; i < cols.size(); i++){
			if(i > 0)
				sql += ",";
			sql += cols.get(i)+"=?";
		}
		sql += " where "+getIntent().getStringExtra("key")+"=?";
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE, keepFile);
		try {
			db.execSQL(sql, bind.toArray());
			// The page is not reloaded; only a toast confirms the change.
			Toast.makeText(this, R.string.updated, Toast.LENGTH_LONG).show();
		}
		catch(Exception e){
			Toast.makeText(this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
		}
		db.close();
	}

	public void createTable(View view){
		final ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.createtable_dialog, null);
		final ViewGroup rows = (ViewGroup)layout.findViewById(R.id.rows);
		// Starts the dialog with one empty column line; the add button appends more lines to the
		// same container.
		RowBuilder rb = new RowBuilder(this, rows);
		rb.addRow();
		((Button)layout.findViewById(R.id.add)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A fresh builder per click works because the builder keeps only the activity and
				// the container; all checkbox state lives in the views.
				new RowBuilder(MainActivity.this, rows).addRow();
			}
		});
		new AlertDialog.Builder(this)
			.setTitle(R.string.create_table)
			.setView(layout)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					String tn = ((TextView)layout.findViewById(R.id.table_name)).getText().toString();
					if(tn.isEmpty()){
						Toast.makeText(MainActivity.this, R.string.tn_required, Toast.LENGTH_LONG).show();
						return;
					}
					ArrayList<Bundle> col = new ArrayList<Bundle>();
					for(int i = 0; i < rows.getChildCount(); i++){
						ViewGroup row = (ViewGroup)rows.getChildAt(i);
						String cn = ((TextView)row.findViewById(R.id.col_name)).getText().toString();
						// Lines with an empty column name are skipped, and if every line is empty
						// the no_column message is shown.
						if(cn.isEmpty())
							continue;
						Bundle b = new Bundle();
						b.putString("name", cn);
						b.putString("type", ((TextView)((Spinner)row.findViewById(R.id.col_type)).getSelectedView()).getText().toString());
						if(((CompoundButton)row.findViewById(R.id.primary)).isChecked()){
							b.putBoolean("primary", true);
						}
						if(((CompoundButton)row.findViewById(R.id.unique)).isChecked()){
							b.putBoolean("unique", true);
						}
						col.add(b);
					}
					if(col.isEmpty()){
						Toast.makeText(MainActivity.this, R.string.no_column, Toast.LENGTH_LONG).show();
						return;
					}
					// build sql
					String sql = "create table "+tn+"(";
					for(int i = 0; i < col.size(); i++){
						if(i > 0)
							sql += ",";
						Bundle b = col.get(i);
						sql += b.getString("name");
						sql += " "+b.getString("type");
						if(b.containsKey("primary")){
							sql += " primary key";
						}
						if(b.containsKey("unique")){
							sql += " unique";
						}
					}
					sql += ")";
					// open
					String path = getIntent().getStringExtra("path");
					SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE, keepFile);
					try {
						db.execSQL(sql);
						db.close();
						Intent intent = new Intent(MainActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("path", path);
						startActivity(intent);
						overridePendingTransition(0,0);
					}
					catch(Exception e){
						db.close();
						Toast.makeText(MainActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
					}
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}

	// add column
	public void addColumn(View view){
		// The column type is the spinner's visible text. On success the structure page of the same
		// table is shown so the new column appears.
		final ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.addcolumn, null);
		final String path = getIntent().getStringExtra("path");
		final String table = getIntent().getStringExtra("table");
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.addcolumn_title, table))
			.setView(layout)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					String name = ((TextView)layout.findViewById(R.id.col_name)).getText().toString();
					if(name.isEmpty()){
						Toast.makeText(MainActivity.this, R.string.cn_required, Toast.LENGTH_LONG).show();
						return;
					}
					Spinner sp = (Spinner)layout.findViewById(R.id.col_type);
					String type = ((TextView)sp.getSelectedView()).getText().toString();
					String sql = "alter table "+table+" add column "+name+" "+type;
					SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE, keepFile);
					try {
						db.execSQL(sql);
						db.close();
						Intent intent = new Intent(MainActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("path", path);
						intent.putExtra("table", table);
						intent.putExtra("cmd", "structure");
						startActivity(intent);
						overridePendingTransition(0,0);
					}
					catch(Exception e){
						db.close();
						Toast.makeText(MainActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
					}
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}

	// create index
	public void createIndex(View view){
		final ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.createindex, null);
		final String path = getIntent().getStringExtra("path");
		final String table = getIntent().getStringExtra("table");

		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, keepFile);
		ArrayList<Bundle> list = tableInfo(db, table);
		db.close();
		ArrayList<String> cols = new ArrayList<String>();
		for(Bundle bundle : list){
			cols.add(bundle.getString("name"));
		}
		final Spinner sp = (Spinner)layout.findViewById(R.id.spinner);
		// The spinner starts with every column name, and Add moves the selected name into the cols
		// list, so each column can be picked once and the pick order becomes the index's column
		// order.
		sp.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_text, cols));
		((Button)layout.findViewById(R.id.add)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> adp = (ArrayAdapter)sp.getAdapter();
				int pos = sp.getSelectedItemPosition();
				String name = adp.getItem(pos);
				adp.remove(name);
				adp.notifyDataSetChanged();
				TextView tv = new TextView(MainActivity.this);
				tv.setText(name);
				((ViewGroup)layout.findViewById(R.id.cols)).addView(tv);
				// Once every column has been moved, the button and spinner are disabled; otherwise
				// the selection resets to the first remaining name.
				if(adp.isEmpty()){
					v.setEnabled(false);
					sp.setEnabled(false);
				}
				else{
					sp.setSelection(0);
				}
			}
		});
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.createindex_title, table))
			.setView(layout)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					String name = ((TextView)layout.findViewById(R.id.index_name)).getText().toString();
					if(name.isEmpty()){
						Toast.makeText(MainActivity.this, R.string.in_required, Toast.LENGTH_LONG).show();
						return;
					}
					ViewGroup cols = (ViewGroup)layout.findViewById(R.id.cols);
					// Both an index name and at least one chosen column are required.
					if(cols.getChildCount() == 0){
						Toast.makeText(MainActivity.this, R.string.no_column, Toast.LENGTH_LONG).show();
						return;
					}
					String unique = "";
					if(((CompoundButton)layout.findViewById(R.id.unique)).isChecked()){
						unique = "unique";
					}
					// With unique ticked this gives e.g. "create unique index ix on t(a,b)";
					// without it the extra space in "create  index" is harmless.
					String sql = "create "+unique+" index "+name+" on "+table+"(";
					for(int i = 0; i < cols.getChildCount(); i++){
						if(i > 0)
							sql += ",";
						sql += ((TextView)cols.getChildAt(i)).getText().toString();
					}
					sql += ")";
					SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE, keepFile);
					try {
						db.execSQL(sql);
						db.close();
						Intent intent = new Intent(MainActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("path", path);
						intent.putExtra("table", table);
						intent.putExtra("cmd", "structure");
						startActivity(intent);
						overridePendingTransition(0,0);
					}
					catch(Exception e){
						db.close();
						Toast.makeText(MainActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
					}
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}

	public void browsePage(View view){
		int offset = getIntent().getIntExtra("offset", 0);
		// Moves 100 rows either way, clamped at 0, so prev from offset 50 goes to 0. limit and any
		// search filter are carried forward unchanged.
		offset += view.getId() == R.id.next ? 100 : -100;
		if(offset < 0)
			offset = 0;
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("path", getIntent().getStringExtra("path"));
		intent.putExtra("cmd", "browse");
		intent.putExtra("table", getIntent().getStringExtra("table"));
		intent.putExtra("limit", getIntent().getIntExtra("limit", 100));
		intent.putExtra("offset", offset);
		if(getIntent().hasExtra("search")){
			intent.putExtra("search", getIntent().getBundleExtra("search"));
		}
		startActivity(intent);
		overridePendingTransition(0,0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Always opens the table list of the current file.
		menu.add(R.string.tables)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
				@Override
				public boolean onMenuItemClick(MenuItem item){
					Intent intent = new Intent(MainActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("path", getIntent().getStringExtra("path"));
					startActivity(intent);
					overridePendingTransition(0,0);
					return true;
				}
			});
		menu.add(R.string.another_db)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
				@Override
				public boolean onMenuItemClick(MenuItem item){
					// Opens FileSelect without finishing this activity.
					Intent intent = new Intent(MainActivity.this, FileSelect.class);
					startActivity(intent);
					overridePendingTransition(0,0);
					return true;
				}
			});

		// The purchase item exists only while the billing thread has stored a price;
		// invalidateOptionsMenu calls rebuild the menu when that changes.
		if(state.containsKey("hide_ad")){
			menu.add(R.string.hide_ad)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem item){
						String mes = getString(R.string.hide_ad_mes, state.getString("hide_ad"));
						AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
							.setTitle(R.string.hide_ad)
							.setMessage(mes)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									try {
										// The buy flow result comes back to onActivityResult under
										// request code 1001. Any failure here, including mService
										// being null, is dropped silently.
										Bundle req = mService.getBuyIntent(3, getPackageName(), "hide_ad", "inapp", "hide_ad");
										PendingIntent pi = req.getParcelable("BUY_INTENT");
										startIntentSenderForResult(pi.getIntentSender(), 1001, new Intent(),
											Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
									}
									catch(Exception e){
									}
								}
							})
							.setNegativeButton(android.R.string.cancel, null)
							.show();
						return true;
					}
				});
		}
		
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A successful purchase removes the price key, takes the ad view out of its parent and
		// rebuilds the menu so the purchase item disappears.
		if(requestCode == 1001 && resultCode == RESULT_OK){
			state.remove("hide_ad");
			View v = findViewById(R.id.adView);
			((ViewGroup)v.getParent()).removeView(v);
			invalidateOptionsMenu();
		}
	}
	
}
