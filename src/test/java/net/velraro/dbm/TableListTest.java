/*
 * Tests the table list MainActivity shows for a path: each table's name, column count, row count
 * and buttons, the error for a file that is not SQLite, the toast for a path that cannot be read,
 * and the options menu.
 */
package net.velraro.dbm;

import static net.velraro.dbm.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableListTest
{
	@Test
	public void listsEveryTableWithItsColumnsAndRows(){
		Activity a = open(db("create table people(id integer primary key, name text)",
			"create table notes(body text, at date, score real)",
			"insert into people(name) values('ann'), ('bob')",
			"insert into notes values('x', null, 1.5)"));
		// Tables appear in the order they were created, and the message view stays hidden when the
		// file opens.
		assertEquals("people Columns 2 Rows 2 Browse Search Structure SQL Insert Explain"
			+ " notes Columns 3 Rows 1 Browse Search Structure SQL Insert Explain",
			texts(a.findViewById(R.id.tables)));
		assertEquals(View.GONE, a.findViewById(R.id.message).getVisibility());
	}

	@Test
	public void aFileThatIsNotSQLiteShowsAnErrorAndOneThatCannotBeReadAToast() throws Exception {
		File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		FileWriter w = new FileWriter(f);
		for(int i = 0; i < 40; i++)
			w.write("this is plain text and not a database\n");
		w.close();
		Activity a = open(f.getPath());
		TextView message = (TextView)a.findViewById(R.id.message);
		assertEquals(View.VISIBLE, message.getVisibility());
		// The text file opens to a visible error_nosqlite message and an empty tables view.
		assertEquals(a.getString(R.string.error_nosqlite), message.getText().toString());
		assertEquals("", texts(a.findViewById(R.id.tables)));

		Activity b = open(f.getPath() + ".missing");
		// A path with no file gives the cant_read toast and no tables view at all.
		assertEquals(b.getString(R.string.cant_read), toast());
		assertNull(b.findViewById(R.id.tables));

		// a file whose pages past the first are damaged shows the same error and is kept
		String damaged = db("create table t(a text)", "with recursive n(i) as (select 1 union all select i+1 from n where i < 40)"
			+ " insert into t select hex(zeroblob(3000)) from n");
		RandomAccessFile r = new RandomAccessFile(damaged, "rw");
		byte[] junk = new byte[(int)r.length() - 4096];
		Arrays.fill(junk, (byte)0xAB);
		// Every byte after the first 4096 becomes 0xAB, leaving the file's first 4096 bytes
		// intact.
		r.seek(4096);
		r.write(junk);
		r.close();
		TextView error = (TextView)open(damaged).findViewById(R.id.message);
		assertEquals(a.getString(R.string.error_nosqlite), error.getText().toString());
		// The damaged file still exists after the failed open.
		assertTrue(new File(damaged).exists());
	}

	@Test
	public void theMenuOpensTheTablesOfThisFileOrAnotherDatabase(){
		String path = db("create table t(a text)");
		Activity a = open(path);
		assertEquals("Tables,Another DB", menuTitles(a));
		menu(a, "Tables");
		Activity tables = next(a);
		assertEquals(path, tables.getIntent().getStringExtra("path"));
		// Tables opens MainActivity on this same path with no "cmd" extra.
		assertFalse(tables.getIntent().hasExtra("cmd"));
		assertNotNull(find(tables.findViewById(R.id.tables), "t"));

		menu(a, "Another DB");
		// Another DB leads to FileSelect.
		assertTrue(next(a) instanceof FileSelect);
	}
}
