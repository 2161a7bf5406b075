/*
 * Drives MainActivity's browse, search, row detail, update and delete pages on a database made
 * before each test: table t holds 120 rows keyed by id, and nopk has a single row and no primary
 * key. Each test opens the table list, taps one of a table's buttons and follows the started
 * Intent with Ui.next. row(a, i) reads the texts of the i-th child of R.id.table, where child 0 is
 * the header row. The expected strings show how values are rendered: [NULL], text cut to 30
 * characters plus "...", and blobs as [BLOB:size].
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest
{
	String path;

	@Before
	public void makeDb(){
		// Only rows 1 and 2 get values: row 1 has a 40-character note and a 2500-byte zero blob,
		// row 2 has 'short' and a two-byte blob; every other row keeps null in both columns.
		path = db("create table t(id integer primary key, name text, note text, data blob)",
			"create table nopk(a text)",
			"insert into nopk values('only')",
			"with recursive n(i) as (select 1 union all select i+1 from n where i < 120)"
				+ " insert into t select i, 'n'||i, null, null from n",
			"update t set note = '" + "abcdefghij".repeat(4) + "', data = zeroblob(2500) where id = 1",
			"update t set note = 'short', data = x'0102' where id = 2");
	}

	static String row(Activity a, int i){
		return texts(((ViewGroup)a.findViewById(R.id.table)).getChildAt(i));
	}

	static String message(Activity a){
		return ((TextView)a.findViewById(R.id.message)).getText().toString();
	}

	Activity browse(String table){
		Activity list = open(path);
		tapTable(list, table, "Browse");
		return next(list);
	}

	@Test
	public void browsesAHundredRowsAPageWithNullsCutTextAndBlobs(){
		Activity a = browse("t");
		assertEquals("1 - 100 / 120", message(a));
		assertEquals("id name note data", row(a, 0));
		// The 40-character note shows only its first 30 characters, and 2500 bytes read as 2.5kB
		// while 2 bytes read as 2.0byte, one decimal in both.
		assertEquals("1 n1 abcdefghijabcdefghijabcdefghij... [BLOB:2.5kB] Detail Delete", row(a, 1));
		assertEquals("2 n2 short [BLOB:2.0byte] Detail Delete", row(a, 2));
		assertEquals("3 n3 [NULL] [NULL] Detail Delete", row(a, 3));
		// 101 children: the header plus 100 rows, one full page.
		assertEquals(101, ((ViewGroup)a.findViewById(R.id.table)).getChildCount());
		// The first page hides Prev, and the last page hides Next.
		assertEquals(View.GONE, a.findViewById(R.id.prev).getVisibility());

		tap(a.findViewById(R.id._main), "Next");
		Activity page2 = next(a);
		assertEquals("101 - 120 / 120", message(page2));
		assertEquals("101 n101 [NULL] [NULL] Detail Delete", row(page2, 1));
		assertEquals(View.GONE, page2.findViewById(R.id.next).getVisibility());
		tap(page2.findViewById(R.id._main), "Prev");
		assertEquals("1 - 100 / 120", message(next(page2)));
	}

	@Test
	public void aTableWithoutPrimaryKeyHasNoRowActions(){
		// Without a primary key, rows show no Detail or Delete buttons, so row 1 is just "only".
		Activity a = browse("nopk");
		assertEquals("1 - 1 / 1", message(a));
		assertEquals("a", row(a, 0));
		assertEquals("only", row(a, 1));
	}

	@Test
	public void valuesOfAnyOtherDeclaredTypeShowAsText(){
		// db() writes to the same test.db, so table loose is added beside t and nopk; its columns
		// have no type, bool and timestamp.
		db("create table loose(k integer primary key, a, b bool, c timestamp)",
			"insert into loose values(1, 'x', 1, '2026-12-17 10:00'), (2, 7, 0, null)");
		Activity a = browse("loose");
		assertEquals("k a b c", row(a, 0));
		assertEquals("1 x 1 2026-12-17 10:00 Detail Delete", row(a, 1));
		assertEquals("2 7 0 [NULL] Detail Delete", row(a, 2));
	}

	static ViewGroup searchRow(String column){
		// Finds the TextView showing the column name within the dialog's root view and returns its
		// parent, the row holding that column's operator spinner and inputs.
		return (ViewGroup)find(dialog().findViewById(R.id.operator).getRootView(), column).getParent();
	}

	@Test
	public void searchesOneColumnAndBetweenAndPagingKeepsTheSearch(){
		Activity a = browse("t");
		tap(a.findViewById(R.id._main), "Search");
		assertEquals(a.getString(R.string.search_from, "t"), org.robolectric.Shadows.shadowOf(dialog()).getTitle().toString());
		((TextView)searchRow("name").findViewById(R.id.input_single_text)).setText("n5");
		ok();
		Activity found = next(a);
		assertEquals("1 - 1 / 1", message(found));
		assertEquals("5 n5 [NULL] [NULL] Detail Delete", row(found, 1));

		tap(a.findViewById(R.id._main), "Search");
		ViewGroup id = searchRow("id");
		((Spinner)id.findViewById(R.id.operator)).setSelection(8);
		idle();
		assertEquals(View.VISIBLE, id.findViewById(R.id.input_and).getVisibility());
		assertEquals(View.GONE, id.findViewById(R.id.input_single).getVisibility());
		((TextView)id.findViewById(R.id.input_and_text1)).setText("3");
		((TextView)id.findViewById(R.id.input_and_text2)).setText("107");
		ok();
		Activity between = next(a);
		// Ids 3 to 107 inclusive give 107 - 3 + 1 = 105 rows: 100 on page one and 5 on page two,
		// starting at id 3 + 100 = 103.
		assertEquals("1 - 100 / 105", message(between));
		tap(between.findViewById(R.id._main), "Next");
		Activity page2 = next(between);
		assertEquals("101 - 105 / 105", message(page2));
		assertEquals("103 n103 [NULL] [NULL] Detail Delete", row(page2, 1));
	}

	@Test
	public void anEmptySearchDoesNothing(){
		Activity a = browse("t");
		tap(a.findViewById(R.id._main), "Search");
		// Confirming a search with every input empty starts no activity.
		ok();
		noneStarted(a);
	}

	@Test
	public void showsARowAndUpdatesItWithNull(){
		Activity a = browse("t");
		// Child 2 of the table is the row for id 2, since child 0 is the header.
		tap(((ViewGroup)a.findViewById(R.id.table)).getChildAt(2), "Detail");
		Activity detail = next(a);
		ViewGroup table = (ViewGroup)detail.findViewById(R.id.table);
		// Each detail row reads column name, type, null box and value.
		assertEquals("id integer [ ] 2", texts(table.getChildAt(1)));
		assertEquals("name text [ ] n2", texts(table.getChildAt(2)));
		assertEquals("note text [ ] short", texts(table.getChildAt(3)));
		assertEquals("[BLOB:2.0byte]", ((TextView)table.getChildAt(4).findViewById(R.id.value)).getText().toString());
		// The blob is shown only by its size, and its null box is disabled.
		assertFalse(table.getChildAt(4).findViewById(R.id._null).isEnabled());
		((TextView)table.getChildAt(2).findViewById(R.id.value)).setText("changed");
		((CompoundButton)table.getChildAt(3).findViewById(R.id._null)).setChecked(true);
		// Checking a column's null box disables its value field.
		assertFalse(table.getChildAt(3).findViewById(R.id.value).isEnabled());
		tap(detail.findViewById(R.id._main), "Update");
		assertEquals(detail.getString(R.string.updated), toast());
		// After Update, name holds the edited text, note is null and the blob keeps its 2 bytes.
		assertEquals("[2|changed|null|2]", rows(path, "select id, name, note, length(data) from t where id = 2").toString());
	}

	@Test
	public void deletesARowOnceConfirmed(){
		Activity a = browse("t");
		tap(((ViewGroup)a.findViewById(R.id.table)).getChildAt(3), "Delete");
		assertEquals(a.getString(R.string.confirm_delete), org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString());
		ok();
		// A count of 119 with sum(id = 3) = 0 shows exactly the row with id 3 was removed.
		assertEquals("[119|0]", rows(path, "select count(*), sum(id = 3) from t").toString());
		// After the delete, the started activity shows the table list.
		assertNotNull(next(a).findViewById(R.id.tables));

		// with a key of two columns only the row with both values goes
		db("create table pair(a integer, b text, primary key(a, b))", "insert into pair values(1, 'x'), (1, 'y')");
		Activity p = browse("pair");
		tap(((ViewGroup)p.findViewById(R.id.table)).getChildAt(1), "Delete");
		ok();
		// Deleting row (1, 'x') left (1, 'y'), so the delete matched both key columns; matching on
		// a alone would have removed both rows.
		assertEquals("[1|y]", rows(path, "select * from pair").toString());
	}
}
