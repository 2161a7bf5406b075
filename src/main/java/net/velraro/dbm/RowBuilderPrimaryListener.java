/*
 * Keeps at most one primary-key line in the create-table dialog. Checking a line's primary box
 * disables its own unique box and every other line's primary box; unchecking re-enables them,
 * except the primary box of lines whose unique box is checked.
 */
package net.velraro.dbm;

import android.view.ViewGroup;
import android.widget.CompoundButton;

class RowBuilderPrimaryListener implements CompoundButton.OnCheckedChangeListener
{
	final RowBuilder builder; 
	final ViewGroup row; 

	RowBuilderPrimaryListener(RowBuilder r, ViewGroup v){
		builder = r;
		row = v;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		CompoundButton unique = (CompoundButton)row.findViewById(R.id.unique);
		if(isChecked){
			unique.setEnabled(false);
		}
		else{
			unique.setEnabled(true);
		}
		// toggle primary checkboxes of the other rows
		for(int i = 0; i < builder.rows.getChildCount(); i++){
			CompoundButton check = (CompoundButton)builder.rows.getChildAt(i).findViewById(R.id.primary);
			if(check != buttonView){
				if(isChecked)
					check.setEnabled(false);
				else if(!((CompoundButton)builder.rows.getChildAt(i).findViewById(R.id.unique)).isChecked())
					check.setEnabled(true);
			}
		}
	}
}
