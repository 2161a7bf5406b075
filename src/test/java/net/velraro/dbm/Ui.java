package net.velraro.dbm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// What a person does and sees, through Robolectric as the host.
final class Ui
{
	static void idle(){
		shadowOf(Looper.getMainLooper()).idle();
	}

	// a plain SQLite file that the test makes
	static String db(String... sql){
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "test.db");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		for(String s : sql)
			db.execSQL(s);
		db.close();
		return f.getPath();
	}

	// the rows of a query on the file, each as its columns joined by "|"
	static ArrayList<String> rows(String path, String sql){
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		ArrayList<String> rows = new ArrayList<String>();
		while(c.moveToNext()){
			String row = "";
			for(int i = 0; i < c.getColumnCount(); i++)
				row += (i > 0 ? "|" : "") + c.getString(i);
			rows.add(row);
		}
		c.close();
		db.close();
		return rows;
	}

	// each started activity's controller, which hands it the Intents that Android gives to it
	static final HashMap<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

	// the host as it is once the storage permissions were granted
	@SuppressWarnings("unchecked")
	static Activity start(Intent intent){
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		try {
			Class<? extends Activity> c = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, intent).setup();
			controllers.put(ac.get(), ac);
			idle();
			return ac.get();
		}
		catch(ClassNotFoundException e){
			throw new AssertionError(e);
		}
	}

	static Activity open(String path){
		return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("path", path));
	}

	// the activity that a started, as Android would start it: a SINGLE_TOP Intent of
	// MainActivity's for MainActivity goes to that same activity, any other to a new one
	static Activity next(Activity a){
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if(a instanceof MainActivity && intent.getComponent().getClassName().equals(MainActivity.class.getName())
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0){
			controllers.get(a).newIntent(intent);
			idle();
			return a;
		}
		return start(intent);
	}

	static void noneStarted(Activity a){
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	static View find(View v, String text){
		if(v instanceof TextView && ((TextView)v).getText().toString().equals(text))
			return v;
		if(v instanceof ViewGroup){
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++){
				View found = find(((ViewGroup)v).getChildAt(i), text);
				if(found != null)
					return found;
			}
		}
		return null;
	}

	static void tap(View root, String text){
		View v = find(root, text);
		assertNotNull("nothing shows " + text, v);
		assertTrue(v.performClick());
		idle();
	}

	// taps a button in the table list's row of this table
	static void tapTable(Activity list, String table, String button){
		tap((View)find(list.findViewById(R.id.tables), table).getParent().getParent(), button);
	}

	// the texts of every TextView below v, in order, with "[x]" or "[ ]" for check boxes
	static String texts(View v){
		if(v instanceof android.widget.CompoundButton)
			return ((android.widget.CompoundButton)v).isChecked() ? "[x]" : "[ ]";
		if(v instanceof TextView)
			return ((TextView)v).getText().toString();
		String s = "";
		if(v instanceof ViewGroup){
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++){
				String t = texts(((ViewGroup)v).getChildAt(i));
				if(!t.isEmpty())
					s += (s.isEmpty() ? "" : " ") + t;
			}
		}
		return s;
	}

	static AlertDialog dialog(){
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	static void ok(){
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String toast(){
		return ShadowToast.getTextOfLatestToast();
	}

	static Menu menu(View v){
		if(v instanceof ActionMenuView)
			return ((ActionMenuView)v).getMenu();
		if(v instanceof ViewGroup){
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++){
				Menu m = menu(((ViewGroup)v).getChildAt(i));
				if(m != null)
					return m;
			}
		}
		return null;
	}

	static String menuTitles(Activity a){
		idle();
		Menu m = menu(a.getWindow().getDecorView());
		String s = "";
		for(int i = 0; i < m.size(); i++)
			s += (i > 0 ? "," : "") + m.getItem(i).getTitle();
		return s;
	}

	// taps the item of the action bar's options menu that has this title
	static void menu(Activity a, String title){
		idle();
		Menu m = menu(a.getWindow().getDecorView());
		for(int i = 0; i < m.size(); i++){
			if(m.getItem(i).getTitle().toString().equals(title)){
				((MenuItemImpl)m.getItem(i)).invoke();
				idle();
				return;
			}
		}
		fail("no menu item " + title);
	}
}
