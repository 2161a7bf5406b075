/*
 * Lists one directory of device storage and opens what the user picks. onCreate wires the list
 * field to a SimpleAdapter and then calls FileList. FileList refills that list from the directory
 * named by the "path" extra, or from the external storage root when there is no extra. Tapping a
 * directory starts another FileSelect on it. Tapping a file, or creating a database from the
 * options menu, starts MainActivity with the chosen path.
 */
package net.velraro.dbm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FileSelect extends Activity
{
	/**
	 * Shared rows behind the adapter, each a HashMap keyed "name", "dir", "file" and "path".
	 * FileList clears and refills this same object, so the adapter built in onCreate stays bound
	 * to it.
	 */
	ArrayList list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fileselect);
		getActionBar().setHomeButtonEnabled(true);

		{
			ListView lv = (ListView)findViewById(R.id.list);
			list = new ArrayList();
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.fileselect_list, new String[] {"name", "dir"}, new int[] {R.id.list_name, R.id.list_icon});
			adapter.setViewBinder(new SimpleAdapter.ViewBinder(){
				@Override
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					// The icon view receives the Boolean "dir" value. Returning true marks it
					// handled here, while returning false leaves the name text to the default
					// binding.
					if(view.getId() == R.id.list_icon){
						if((Boolean)data){
							((ImageView)view).setImageResource(R.drawable.ic_folder);
						}else{
							((ImageView)view).setImageResource(R.drawable.ic_blank);
						}
						return true;
					}
					return false;
				}
			});
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView parent, View view, int pos, long id) {
					HashMap map = (HashMap)list.get(pos);
					File file;
					// A new screen is pushed for each directory, including "..", so Back returns
					// to the previously listed directory.
					if((Boolean)map.get("dir")){
						file = (File)map.get("file");
						Intent intent = new Intent(FileSelect.this, FileSelect.class);
						intent.putExtra("path", file.getPath());
						startActivity(intent);
						// Both zero arguments turn off the transition animation, as in finish
						// below.
						FileSelect.this.overridePendingTransition(0, 0);
					}else{
						file = (File)map.get("file");
						Intent intent = new Intent(FileSelect.this, MainActivity.class);
						intent.putExtra("path", file.getPath());
						startActivity(intent);
						FileSelect.this.overridePendingTransition(0, 0);
					}
				}
			});
		}

		File path;
		if(getIntent().hasExtra("path")){
			path = new File(getIntent().getStringExtra("path"));
		}else{
			path = Environment.getExternalStorageDirectory();
		}
		FileList(path);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem createDb = menu.add(R.string.create_db);
		createDb.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.createdb_dialog, null);

				new AlertDialog.Builder(FileSelect.this)
				.setTitle(R.string.create_db)
				.setView(layout)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = ((TextView)layout.findViewById(R.id.name)).getText().toString();
						// An empty name is ignored without a message. A name with "/" is refused
						// because it would point into a subdirectory.
						if(name.isEmpty() == false){
							if(name.indexOf("/") != -1){
								Toast.makeText(FileSelect.this, R.string.cant_character, Toast.LENGTH_LONG).show();
							}else{
								// The header text is set by FileList, so the database goes into
								// the directory currently shown.
								String dir = ((TextView)findViewById(R.id.path)).getText().toString();

								String path = dir + "/" + name;
								try{
									// The file is created if it is absent and closed at once,
									// since only its path is handed to MainActivity. Any failure,
									// such as an unwritable directory, shows a toast and stays on
									// this screen.
									SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null, MainActivity.keepFile);
									db.close();

									Intent intent = new Intent(FileSelect.this, MainActivity.class);
									intent.putExtra("path", path);
									startActivity(intent);

									FileSelect.this.overridePendingTransition(0, 0);
								}catch(Exception e){
									Toast.makeText(FileSelect.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
				return true;
			}
		});
		return true;
	}

	public void FileList(File file){
		list.clear();
		String path = file.getPath();
		{
			TextView tv = (TextView)findViewById(R.id.path);
			tv.setText(path);
		}
		// A one-character path such as "/" has no parent, so no ".." row is added there.
		if(path.length() > 1){
			File dir = file.getParentFile();
			if(dir.canRead()){
				HashMap map = new HashMap();
				map.put("name", "..");
				map.put("path", file.getParent());
				map.put("dir", true);
				map.put("file", dir);
				list.add(map);
			}
		}
		File child[] = file.listFiles();
		// listFiles() returns null when the directory cannot be listed
		if(child == null){
			child = new File[0];
		}
		for(int i =0; i < child.length; i++){
			// Entries that are neither plain files nor directories, or that cannot be read, are
			// left out of the list.
			if(child[i].isFile() || child[i].isDirectory()){
				if(child[i].canRead()){
					HashMap map = new HashMap();
					map.put("name", child[i].getName());
					// At the root, joining with "/" would give "//name", so only one slash is
					// used.
					if(path.length() == 1){
						map.put("path", "/" + child[i].getName());
					}else{
						map.put("path", path + "/" + child[i].getName());
					}
					map.put("parent", path);
					map.put("dir", child[i].isDirectory());
					map.put("file", child[i]);
					list.add(map);
				}
			}
		}

		// sort
		Collections.sort(list, new Comparator<HashMap>(){
			@Override
			public int compare(HashMap item1, HashMap item2) {
				int result = 0;
				// Directories sort before files. Within the same kind, names use case-sensitive
				// String.compareTo, so "Zeta" precedes "alpha".
				if(!((Boolean)item1.get("dir")).equals(item2.get("dir"))){
					result = ((Boolean)item1.get("dir") ? -1 : 1);
				}else{
					result = ((String)item1.get("name")).compareTo((String)item2.get("name"));
				}
				return result;
			}
		});

		ListView lv = (ListView)findViewById(R.id.list);
		// The adapter is not notified, so the rows are redrawn directly, and the list scrolls back
		// to the top.
		lv.invalidateViews();
		lv.setSelection(0);
	}
}
