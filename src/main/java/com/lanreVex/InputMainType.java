/*
 * Screen for adding or editing one OutgoMainType name on top of InputBasicItem, with the name
 * capped at 20 characters.
 */
package com.lanreVex;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrovan.data.OutgoMainType;

public class InputMainType extends InputBasicItem {
	@Override
	protected final InputFilter[] getNameFilters() {
		InputFilter nameFilters[] = new InputFilter[1];
		nameFilters[0] = new InputFilter.LengthFilter(20);
		return nameFilters;
	}

	private OutgoMainType mainType;

	@Override
	public void onCreate( Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_name);	
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		Intent it = getIntent();
		
			long typeId = it.getLongExtra("Record_Id", -1);
			
			deleteButton = (Button)findViewById(R.id.btnDelete);
			// A Record_Id above 0 loads that type for editing and shows delete; a missing extra
			// defaults to -1 and creates a new type. setItem must come before initViews, which
			// reads the item.
			if ( typeId > 0){
				tvTitle.setText(R.string.txtEditMainType);
				deleteButton.setVisibility(View.VISIBLE);
				mainType = OutgoMainType.findById(typeId);
			}
			else{
				mainType = new OutgoMainType(); 
				tvTitle.setText(R.string.txtAddMainType);
			}
			setItem(mainType);
			
			initViews();
		}
	}
