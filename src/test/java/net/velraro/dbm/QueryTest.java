/*
 * Tests the SQL and Explain dialogs opened from table t, made with two rows before each test.
 * run() taps a table button, replaces the query text when one is given, confirms and follows the
 * started activity. message() returns "" for a hidden message view, so no message and an empty
 * message compare the same.
 */
package net.velraro.dbm;

import static net.velraro.dbm.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryTest
{
	String path;
	Activity list;

	@Before
	public void openList(){
		path = db("create table t(id integer primary key, name text)", "insert into t values(1, 'ann'), (2, null)");
		list = open(path);
	}

	Activity run(String button, String query){
		tapTable(list, "t", button);
		if(query != null)
			((TextView)dialog().findViewById(R.id.query)).setText(query);
		ok();
		return next(list);
	}

	static String message(Activity a){
		TextView m = (TextView)a.findViewById(R.id.message);
		return m.getVisibility() == View.VISIBLE ? m.getText().toString() : "";
	}

	@Test
	public void runsTheDefaultQueryAndRequeriesTheEditedText(){
		tapTable(list, "t", "SQL");
		assertEquals("select * from t", ((TextView)dialog().findViewById(R.id.query)).getText().toString());
		ok();
		Activity q = next(list);
		assertEquals("select * from t", ((TextView)q.findViewById(R.id.query)).getText().toString());
		// The header row comes first, then the values, with the null name shown as [NULL].
		assertEquals("id name 1 ann 2 [NULL]", texts(q.findViewById(R.id.linear)));
		assertEquals("", message(q));

		((TextView)q.findViewById(R.id.query)).setText("select name, id * 10 from t where id = 1");
		// Requery runs the edited text, and the header shows the expression as written, "id * 10".
		tap(q.findViewById(R.id._main), "Requery");
		assertEquals("name id * 10 ann 10", texts(next(q).findViewById(R.id.linear)));
	}

	@Test
	public void explainsTheTableQuery(){
		tapTable(list, "t", "Explain");
		assertEquals(list.getString(R.string.explain_default, "t"), ((TextView)dialog().findViewById(R.id.query)).getText().toString());
		ok();
		Activity q = next(list);
		assertEquals("", message(q));
		// Only the plan step SCAN t is checked, the step for reading the whole table.
		assertTrue(texts(q.findViewById(R.id.linear)).contains("SCAN t"));
	}

	@Test
	public void aStatementWithoutColumnsRunsAndBadSqlShowsTheError(){
		Activity q = run("SQL", "update t set name = 'zed'");
		// A statement without result columns shows nooutput and still changes both rows.
		assertEquals(q.getString(R.string.nooutput), message(q));
		assertEquals("[zed, zed]", rows(path, "select name from t").toString());
		// Going back to the list through the Tables item before the second query.
		menu(q, "Tables");
		next(q);

		q = run("SQL", "select * from missing");
		// The error text starts with "Error: " and carries SQLite's message.
		assertTrue(message(q), message(q).startsWith("Error: ") && message(q).contains("no such table"));
	}

	@Test
	public void anEmptyStatementDoesNothing(){
		tapTable(list, "t", "SQL");
		((TextView)dialog().findViewById(R.id.query)).setText("");
		ok();
		noneStarted(list);
	}
}
