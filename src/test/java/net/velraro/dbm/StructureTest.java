/*
 * Tests the Structure page of table t, which has three columns and a unique two-column index ix,
 * opened before each test. row() reads the texts of one child of the columns or indexes table,
 * where child 0 is the header. The tests add a column and create an index through dialogs and
 * check the Structure page started afterwards.
 */
package net.velraro.dbm;

import static net.velraro.dbm.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StructureTest
{
	String path;
	Activity structure;

	@Before
	public void openStructure(){
		path = db("create table t(id integer primary key, name text not null default 'x', score real)",
			"create unique index ix on t(name, score)");
		Activity list = open(path);
		tapTable(list, "t", "Structure");
		structure = next(list);
	}

	static String row(ViewGroup table, int i){
		return texts(table.getChildAt(i));
	}

	@Test
	public void showsEachColumnAndIndex(){
		ViewGroup columns = (ViewGroup)structure.findViewById(R.id.columns);
		assertEquals(4, columns.getChildCount());
		// A row reads position from 1, name, type, Yes or No (No for the not null column), the
		// default as written in the schema or [Null], and Yes only for the key column.
		assertEquals("1 id integer Yes [Null] Yes", row(columns, 1));
		assertEquals("2 name text No 'x' No", row(columns, 2));
		assertEquals("3 score real Yes [Null] No", row(columns, 3));
		ViewGroup indexes = (ViewGroup)structure.findViewById(R.id.indexes);
		// Two children, the header and ix: the integer primary key adds no listed index. Index
		// columns are joined by " , ".
		assertEquals(2, indexes.getChildCount());
		assertEquals("ix Yes name , score", row(indexes, 1));
	}

	@Test
	public void addsAColumnAndShowsTheStructure(){
		tap(structure.findViewById(R.id._main), "Add column");
		ok();
		// An empty column name gives the cn_required toast and starts nothing.
		assertEquals(structure.getString(R.string.cn_required), toast());
		noneStarted(structure);

		tap(structure.findViewById(R.id._main), "Add column");
		((TextView)dialog().findViewById(R.id.col_name)).setText("age");
		((Spinner)dialog().findViewById(R.id.col_type)).setSelection(2);
		idle();
		ok();
		Activity after = next(structure);
		// Type position 2 shows as real; the new column is numbered 4 and has no default.
		assertEquals("4 age real Yes [Null] No", row((ViewGroup)after.findViewById(R.id.columns), 4));
	}

	@Test
	public void createsAUniqueIndexFromTheChosenColumns(){
		tap(structure.findViewById(R.id._main), "Create index");
		Spinner sp = (Spinner)dialog().findViewById(R.id.spinner);
		ViewGroup cols = (ViewGroup)dialog().findViewById(R.id.cols);
		// The spinner starts with all three columns; Add moves the selected one into cols and
		// removes it from the spinner.
		assertEquals(3, sp.getCount());
		sp.setSelection(2);
		idle();
		tap(dialog().findViewById(R.id.add).getRootView(), "Add");
		assertEquals("score", texts(cols));
		assertEquals(2, sp.getCount());
		tap(sp.getRootView(), "Add");
		// Each later Add takes the item then selected, here id and then name.
		assertEquals("score id", texts(cols));
		tap(sp.getRootView(), "Add");
		// With every column used, the spinner and Add are disabled.
		assertFalse(sp.isEnabled());
		assertFalse(dialog().findViewById(R.id.add).isEnabled());
		((TextView)dialog().findViewById(R.id.index_name)).setText("ix2");
		((CompoundButton)dialog().findViewById(R.id.unique)).setChecked(true);
		ok();
		assertEquals("[ix2|1]", rows(path, "select name, \"unique\" from pragma_index_list('t') where name = 'ix2'").toString());
		// The index keeps the columns in the order they were added: score, id, name.
		assertEquals("ix2 Yes score , id , name", row((ViewGroup)next(structure).findViewById(R.id.indexes), 1));
	}

	@Test
	public void anIndexNeedsANameAndAColumn(){
		tap(structure.findViewById(R.id._main), "Create index");
		ok();
		// An index with no name gives in_required; a name with no column gives no_column.
		assertEquals(structure.getString(R.string.in_required), toast());
		tap(structure.findViewById(R.id._main), "Create index");
		((TextView)dialog().findViewById(R.id.index_name)).setText("ix2");
		ok();
		assertEquals(structure.getString(R.string.no_column), toast());
		noneStarted(structure);
	}
}
