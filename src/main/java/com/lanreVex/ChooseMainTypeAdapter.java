/*
 * Feeds a wheel widget with pages of eight radio buttons, one per cursor row, and reports the
 * row's _ID when a cell is chosen. getItemView copies up to eight _NAME and _ID pairs into a
 * ChoiceHolder tagged on each named button, and it checks the remembered cell if the page is the
 * selected one. selectCell and setCellPressed map a touch point onto a 4x2 grid over the page
 * getItemView built last. onCheckedChanged turns a check into an onSelected call.
 */
package com.lanreVex;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanreVex.widget.AbstractWheelAdapter;

public final class ChooseMainTypeAdapter extends AbstractWheelAdapter implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * Buttons of the last page built; null until getItemView first runs, and while null the touch
	 * methods do nothing.
	 */
	private RadioButton[] radioButtons;
	private int initialPage;
	/**
	 * Together with selectedIndex, names the checked cell; a rebuilt page gets the check only when
	 * its index equals this.
	 */
	private int selectedPage;
	private int pageIndex;
	private int selectedIndex;
	/**
	 * While null, checks report nothing.
	 */
	private SelectionCallback itemSelectListener;
	private Cursor cursor;
	/**
	 * Cells per page. Must match the eight radio buttons inflated in getItemView and the 4x2 grid
	 * in selectCell and setCellPressed.
	 */
	static int cellsPerPage = 8;
	
	/**
	 * page is the page holding the current selection and index is the cell on that page. Both set
	 * which cell starts checked.
	 */
	public ChooseMainTypeAdapter(Context context, Cursor c, int page, int index)
	{
		super(context);
		
		cursor = c;
		initialPage = page;
		selectedPage = page;
		selectedIndex = index;
	}

	@Override
	public int getItemsCount() 
	{
		// Example: 20 rows give 20 / 8 = 2, plus 1, so 3 pages, the last holding rows 16 to 19.
		return cursor.getCount() / cellsPerPage + 1;
	}

	@Override
	public View getItemView(int index, View convertView) 
	{
		View view = null;
		
		if (index >=0 && index <= getItemsCount())
		{
			ChoiceHolder choiceHolder = null;
			
			// The holder exists only if the page's first row exists; slots for rows past the
			// cursor's end stay null.
			if (cursor != null && cursor.moveToPosition(cellsPerPage * index))
			{
				choiceHolder = new ChoiceHolder(this);
				
				for (int i = 0; i < cellsPerPage; i++)
				{
					if (cursor.moveToPosition(cellsPerPage * index + i))
					{
						choiceHolder.names[i] = cursor.getString(cursor.getColumnIndex("_NAME"));
						choiceHolder.ids[i] = cursor.getInt(cursor.getColumnIndex("_ID"));
					}
				}
			}
			
			// A new view is inflated on every call instead of reusing convertView, and
			// radioButtons now points at this page's buttons.
			view = inflate(R.layout.list_item_choose_main_type);
			radioButtons = new RadioButton[]
			{
					(RadioButton)view.findViewById(R.id.rbChooseMainType1),
					(RadioButton)view.findViewById(R.id.rbChooseMainType2),
					(RadioButton)view.findViewById(R.id.rbChooseMainType3),
					(RadioButton)view.findViewById(R.id.rbChooseMainType4),
					(RadioButton)view.findViewById(R.id.rbChooseMainType5),
					(RadioButton)view.findViewById(R.id.rbChooseMainType6),
					(RadioButton)view.findViewById(R.id.rbChooseMainType7),
					(RadioButton)view.findViewById(R.id.rbChooseMainType8)
			};
			
			for (RadioButton rb : radioButtons)
			{
				rb.setChecked(false);
				rb.setShadowLayer(0, 0, 0, R.color.list_shadow);
			}
			
			// selectCell stores this as selectedPage.
			pageIndex = index;
			// This runs before any listener is attached below, so restoring the check does not
			// call onSelected; an index outside 0 to 7 checks nothing.
			if (selectedIndex >=0 && selectedIndex < cellsPerPage && pageIndex == selectedPage)
			{
				radioButtons[selectedIndex].setChecked(true);
			}
			
			for (int i = 0; i < cellsPerPage; i++)
			{
				// Cells without a holder or a non-empty name show an ellipsis and get a
				// MainTypeCheckListener instead of this adapter.
				if (choiceHolder != null && choiceHolder.names[i] != null && choiceHolder.names[i].length() > 0)
				{
					radioButtons[i].setTag(choiceHolder);
					radioButtons[i].setText(choiceHolder.names[i]);
					radioButtons[i].setOnCheckedChangeListener(this);
				}
				else
				{
					radioButtons[i].setText("\u2026");
					radioButtons[i].setOnCheckedChangeListener(new MainTypeCheckListener(this));
				}
			}
			
		}
		return view;
	}

	@Override
	public CharSequence getItem(int index)
	{
		return null;
	}
	
	/**
	 * x picks one of four equal columns and y picks the top row (0 to 3) or the bottom row (4 to
	 * 7). Example: width 400, height 200, point (250, 150) falls in column 2 (200 to 300), bottom
	 * row, so cell 6. Clearing every check first leaves exactly one checked, and that check fires
	 * the button's listener.
	 */
	public void selectCell(float x, float y, int width, int height)
	{
		if(radioButtons != null && radioButtons.length > 0)
		{
			float threeQuarterWidth = 3 * (float)width / 4;
		    float halfWidth = (float)width / 2;
		    float quarterWidth = (float)width / 4;
		    float halfHeight = (float)height / 2;
		    
		    int index = 0;
		    
		    if (x < quarterWidth)
		    {
		    	index = (y < halfHeight) ? 0 : 4;
		    }
		    else if (x < halfWidth)
		    {
		    	index = (y < halfHeight) ? 1 : 5;
		    }
		    else if (x < threeQuarterWidth)
		    {
		    	index = (y < halfHeight) ? 2 : 6;
		    } 
		    else
		    {
		    	index = (y < halfHeight) ? 3 : 7;
			}
		    
		    for (RadioButton rb : radioButtons)
		    {
		    	rb.setChecked(false);
		    }
		    
		    // Recording the page lets the check come back when this page is rebuilt.
		    selectedPage = pageIndex;
		    selectedIndex = index;
		    radioButtons[index].setChecked(true);
		}
	}

	/**
	 * Uses the same grid as selectCell, but it only changes the pressed look and no selection
	 * state.
	 */
	public void setCellPressed(float x, float y, boolean selected, int width, int height)
	{
		if(radioButtons != null && radioButtons.length > 0)
		{
			for (RadioButton rb : radioButtons)
			{
				rb.setPressed(false);
			}
			
			if(selected)
			{
				float threeQuarterWidth = 3 * (float)width / 4;
			    float halfWidth = (float)width / 2;
			    float quarterWidth = (float)width / 4;
			    float halfHeight = (float)height / 2;
			    
			    int index = 0;
			    
			    if (x < quarterWidth)
			    {
			    	index = (y < halfHeight) ? 0 : 4;
			    }
			    else if (x < halfWidth)
			    {
			    	index = (y < halfHeight) ? 1 : 5;
			    }
			    else if (x < threeQuarterWidth)
			    {
			    	index = (y < halfHeight) ? 2 : 6;
			    } 
			    else
			    {
			    	index = (y < halfHeight) ? 3 : 7;
				}
			    
				radioButtons[index].setPressed(true);
				
			}		
		}
	}

	@Override
	public int getInitialItem() 
	{
		return initialPage;
	}
	
	@Override
	protected void configureTextView(TextView textView) 
	{
		if (textView != null)
		{
			textView.setGravity(Gravity.CENTER);
		}
	}

	public void setItemSelectListener(SelectionCallback callback) 
	{
		itemSelectListener = callback;
	}

	public void setCenterPressed(boolean pressed, int width, int height)
	{
		// Point (0, 0) lands in the first column and the top row, so cell 0 is the one pressed.
		setCellPressed(0, 0, pressed, width, height);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only checks are reported, not unchecks. The view id gives the slot in the holder's ids:
		// for example, rbChooseMainType3 reports ids[2].
		if (isChecked && itemSelectListener != null)
		{
			ChoiceHolder holder = (ChoiceHolder)buttonView.getTag();
			int id = buttonView.getId();
			
			switch (id)
			{
			case R.id.rbChooseMainType1:
				itemSelectListener.onSelected(holder.ids[0]);
				break;
				
			case R.id.rbChooseMainType2:
				itemSelectListener.onSelected(holder.ids[1]);
				break;
				
			case R.id.rbChooseMainType3:
				itemSelectListener.onSelected(holder.ids[2]);
				break;
				
			case R.id.rbChooseMainType4:
				itemSelectListener.onSelected(holder.ids[3]);
				break;
				
			case R.id.rbChooseMainType5:
				itemSelectListener.onSelected(holder.ids[4]);
				break;
				
			case R.id.rbChooseMainType6:
				itemSelectListener.onSelected(holder.ids[5]);
				break;
				
			case R.id.rbChooseMainType7:
				itemSelectListener.onSelected(holder.ids[6]);
				break;
				
			case R.id.rbChooseMainType8:
				itemSelectListener.onSelected(holder.ids[7]);
				break;
				
			default:
				break;
			}
		}
	}
}
