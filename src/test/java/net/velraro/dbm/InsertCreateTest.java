/*
 * Tests the Insert dialog and the Create table dialog, both reached from the table list. insertRow
 * finds the dialog row that shows a column name. The Create table helpers address rows of
 * R.id.rows by index, setting col_name and choosing a col_type spinner position. Results are
 * checked by reading the file back through Ui.rows and through the table list started afterwards.
 */
package net.velraro.dbm;

import static net.velraro.dbm.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InsertCreateTest
{
	static View insertRow(String column){
		return (View)find(dialog().findViewById(R.id.check).getRootView(), column).getParent();
	}

	@Test
	public void insertsTheCheckedValuesAndShowsTheTableList(){
		String path = db("create table t(id integer primary key, name text, qty integer default 5, data blob)");
		Activity list = open(path);
		tapTable(list, "t", "Insert");
		// The blob column data gets no row; only name starts checked, and here id and qty start
		// unchecked with their inputs disabled.
		assertEquals("[ ] id [x] name [ ] qty", texts((View)insertRow("id").getParent()));
		assertFalse(insertRow("id").findViewById(R.id.input).isEnabled());
		assertFalse(insertRow("qty").findViewById(R.id.input).isEnabled());
		((TextView)insertRow("name").findViewById(R.id.input)).setText("bolt");
		ok();
		// Unchecked columns are left to SQLite: id becomes 1, qty takes its default 5, data stays
		// null.
		assertEquals("[1|bolt|5|null]", rows(path, "select * from t").toString());
		assertNotNull(find(next(list).findViewById(R.id.tables), "t"));

		tapTable(list, "t", "Insert");
		((CompoundButton)insertRow("id").findViewById(R.id.check)).setChecked(true);
		assertTrue(insertRow("id").findViewById(R.id.input).isEnabled());
		((TextView)insertRow("id").findViewById(R.id.input)).setText("1");
		// A second row with id 1 breaks the primary key, so the error shows as a toast and no
		// activity starts.
		ok();
		assertTrue(toast(), toast().startsWith("Error: "));
		noneStarted(list);
	}

	static ViewGroup columnRows(){
		return (ViewGroup)dialog().findViewById(R.id.rows);
	}

	static CompoundButton box(int row, int id){
		return (CompoundButton)columnRows().getChildAt(row).findViewById(id);
	}

	static void column(int row, String name, int type){
		((TextView)columnRows().getChildAt(row).findViewById(R.id.col_name)).setText(name);
		((Spinner)columnRows().getChildAt(row).findViewById(R.id.col_type)).setSelection(type);
	}

	@Test
	public void createsATableFromTheNamedRows(){
		String path = db("create table t(a text)");
		Activity list = open(path);
		tap(list.findViewById(R.id._main), "Create table");
		// The dialog starts with one row, so two Adds give three; row 2 stays unnamed and the SQL
		// below holds only two columns, so unnamed rows are skipped.
		tap(columnRows().getRootView(), "Add");
		tap(columnRows().getRootView(), "Add");
		// Type position 0 gives integer and position 1 gives text, as the expected SQL shows.
		column(0, "id", 0);
		box(0, R.id.primary).setChecked(true);
		column(1, "label", 1);
		box(1, R.id.unique).setChecked(true);
		// idle() lets the spinner and check box listeners run before OK reads the rows.
		idle();
		((TextView)dialog().findViewById(R.id.table_name)).setText("items");
		ok();
		// sqlite_master keeps the generated statement, with primary key and unique written as
		// column constraints.
		assertEquals("[CREATE TABLE items(id integer primary key,label text unique)]",
			rows(path, "select sql from sqlite_master where name = 'items'").toString());
		assertNotNull(find(next(list).findViewById(R.id.tables), "items"));
	}

	@Test
	public void rowBuilderAllowsOnePrimaryKeyAndNotBothInARow(){
		Activity list = open(db("create table t(a text)"));
		tap(list.findViewById(R.id._main), "Create table");
		tap(columnRows().getRootView(), "Add");
		box(0, R.id.primary).setChecked(true);
		// Checking primary on row 0 disables unique on that row and primary on every other row,
		// including one added afterwards.
		assertFalse(box(0, R.id.unique).isEnabled());
		assertFalse(box(1, R.id.primary).isEnabled());
		tap(columnRows().getRootView(), "Add");
		assertFalse(box(2, R.id.primary).isEnabled());
		box(0, R.id.primary).setChecked(false);
		assertTrue(box(0, R.id.unique).isEnabled());
		assertTrue(box(1, R.id.primary).isEnabled() && box(2, R.id.primary).isEnabled());
		box(1, R.id.unique).setChecked(true);
		assertFalse(box(1, R.id.primary).isEnabled());
		box(1, R.id.unique).setChecked(false);
		assertTrue(box(1, R.id.primary).isEnabled());
		// unchecking unique leaves primary off while another row holds the key
		box(0, R.id.primary).setChecked(true);
		box(1, R.id.unique).setChecked(true);
		box(1, R.id.unique).setChecked(false);
		// Unchecking unique re-enables primary only when no other row holds the key.
		assertFalse(box(1, R.id.primary).isEnabled());
	}

	@Test
	public void aTableNeedsANameAndANamedColumn(){
		Activity list = open(db("create table t(a text)"));
		tap(list.findViewById(R.id._main), "Create table");
		column(0, "id", 0);
		ok();
		// A named column without a table name gives tn_required; a table name with only an unnamed
		// row gives no_column.
		assertEquals(list.getString(R.string.tn_required), toast());
		tap(list.findViewById(R.id._main), "Create table");
		((TextView)dialog().findViewById(R.id.table_name)).setText("empty");
		ok();
		assertEquals(list.getString(R.string.no_column), toast());
		noneStarted(list);
	}
}
