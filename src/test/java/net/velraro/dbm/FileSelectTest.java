/*
 * Tests FileSelect's listing of Robolectric's external storage folder, moving into subfolders,
 * picking a file and creating a database. names() reads each list row's name and appends "/" when
 * its icon was created from ic_folder, so expected strings list "../" for the parent, then
 * folders, then files. Picking or creating a file starts MainActivity with the file's path in the
 * "path" extra.
 */
package net.velraro.dbm;

import static net.velraro.dbm.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSelectTest
{
	static String names(Activity fs){
		ListView lv = (ListView)fs.findViewById(R.id.list);
		String s = "";
		for(int i = 0; i < lv.getChildCount(); i++){
			// getCreatedFromResId gives the resource id the icon drawable came from, which marks
			// folders.
			int icon = shadowOf(((ImageView)lv.getChildAt(i).findViewById(R.id.list_icon)).getDrawable()).getCreatedFromResId();
			s += ((TextView)lv.getChildAt(i).findViewById(R.id.list_name)).getText() + (icon == R.drawable.ic_folder ? "/ " : " ");
		}
		// trim drops the space left after the last entry.
		return s.trim();
	}

	static Activity fileSelect(){
		return start(new Intent(RuntimeEnvironment.getApplication(), FileSelect.class));
	}

	@Test
	public void browsesFoldersFromExternalStorageAndOpensAFile() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "b_dir").mkdirs();
		new File(root, "A_dir/inner").mkdirs();
		new File(root, "z.db").createNewFile();
		new File(root, "c.txt").createNewFile();
		Activity fs = fileSelect();
		assertEquals(root.getPath(), ((TextView)fs.findViewById(R.id.path)).getText().toString());
		// c.txt is listed as well, so files are not filtered by extension.
		assertEquals("../ A_dir/ b_dir/ c.txt z.db", names(fs));

		shadowOf((ListView)fs.findViewById(R.id.list)).clickFirstItemContainingText("A_dir");
		// Because fs is not a MainActivity, Ui.next builds a new FileSelect for the folder instead
		// of relisting fs in place.
		Activity sub = next(fs);
		assertEquals(root.getPath() + "/A_dir", ((TextView)sub.findViewById(R.id.path)).getText().toString());
		assertEquals("../ inner/", names(sub));

		// The click goes to fs, the first listing, not to sub.
		shadowOf((ListView)fs.findViewById(R.id.list)).clickFirstItemContainingText("z.db");
		Activity main = next(fs);
		assertEquals(root.getPath() + "/z.db", main.getIntent().getStringExtra("path"));
	}

	@Test
	public void theRootHasNoParentEntry(){
		Activity fs = start(new Intent(RuntimeEnvironment.getApplication(), FileSelect.class).putExtra("path", "/"));
		// Listing "/" shows no ".." entry.
		assertFalse(names(fs).startsWith(".."));
	}

	@Test
	public void createsADatabaseInTheShownFolderAndOpensIt() throws Exception {
		Activity fs = fileSelect();
		menu(fs, "Create DB");
		((TextView)dialog().findViewById(R.id.name)).setText("new.db");
		ok();
		File created = new File(Environment.getExternalStorageDirectory(), "new.db");
		assertTrue(created.exists());
		Activity main = next(fs);
		assertEquals(created.getPath(), main.getIntent().getStringExtra("path"));
		// A new file opens as an Android SQLite database whose only table is android_metadata,
		// with 1 column and 1 row.
		assertEquals("android_metadata Columns 1 Rows 1 Browse Search Structure SQL Insert Explain", texts(main.findViewById(R.id.tables)));

		// the name of a file that is not a database gives an error and the file stays
		File text = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		FileWriter w = new FileWriter(text);
		// 40 lines of 30 characters each make 1200 bytes.
		w.write("plain text and not a database\n".repeat(40));
		w.close();
		menu(fs, "Create DB");
		((TextView)dialog().findViewById(R.id.name)).setText("notes.txt");
		ok();
		assertTrue(toast().startsWith("Error: "));
		// The length is still 1200, so the failed create did not overwrite or truncate the file.
		assertEquals(1200, text.length());
		noneStarted(fs);
	}

	@Test
	public void aNameWithASlashIsRefusedAndAnEmptyNameDoesNothing(){
		Activity fs = fileSelect();
		menu(fs, "Create DB");
		((TextView)dialog().findViewById(R.id.name)).setText("a/b.db");
		ok();
		// A name containing "/" is refused with the cant_character toast.
		assertEquals(fs.getString(R.string.cant_character), toast());
		noneStarted(fs);

		menu(fs, "Create DB");
		ok();
		noneStarted(fs);
		// The empty name added no second toast and started nothing, and no "a" folder was created
		// by the earlier name.
		assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "a").exists());
	}
}
