/*
 * Makes unique and primary exclusive within one line. Checking unique disables that line's primary
 * box, and unchecking re-enables it only if no line in the dialog has primary checked.
 */
package net.velraro.dbm;

import android.view.ViewGroup;
import android.widget.CompoundButton;

class RowBuilderUniqueListener implements CompoundButton.OnCheckedChangeListener
{
	final RowBuilder builder; 
	final ViewGroup row; 

	RowBuilderUniqueListener(RowBuilder r, ViewGroup v){
		builder = r;
		row = v;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		CompoundButton primary = (CompoundButton)row.findViewById(R.id.primary);
		if(isChecked){
			primary.setEnabled(false);
		}
		else{
			primary.setEnabled(true);
			// only one primary key column allowed
			for(int i = 0; i < builder.rows.getChildCount(); i++){
				if(((CompoundButton)builder.rows.getChildAt(i).findViewById(R.id.primary)).isChecked())
					primary.setEnabled(false);
			}
		}
	}
}
