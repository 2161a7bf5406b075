/*
 * Adds one column-definition line to the create-table dialog and wires its primary and unique
 * checkboxes to two listeners that share this builder's container. A new line's primary box starts
 * disabled if any existing line already has primary checked.
 */
package net.velraro.dbm;

import android.view.ViewGroup;
import android.widget.CompoundButton;

class RowBuilder
{
	final MainActivity activity;
	final ViewGroup rows;
	RowBuilder(MainActivity a, ViewGroup v){
		activity = a;
		rows = v;
	}

	public void addRow(){
		final ViewGroup row = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.createtable_row, rows, false);
		((CompoundButton)row.findViewById(R.id.primary)).setOnCheckedChangeListener(new RowBuilderPrimaryListener(this, row));
		((CompoundButton)row.findViewById(R.id.unique)).setOnCheckedChangeListener(new RowBuilderUniqueListener(this, row));
		// only one primary key column allowed
		for(int i = 0; i < rows.getChildCount(); i++){
			ViewGroup other = (ViewGroup)rows.getChildAt(i);
			if(((CompoundButton)other.findViewById(R.id.primary)).isChecked()){
				((CompoundButton)row.findViewById(R.id.primary)).setEnabled(false);
				break;
			}
		}
		rows.addView(row);
	}

}
