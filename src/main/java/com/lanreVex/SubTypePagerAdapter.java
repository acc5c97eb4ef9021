/*
 * Wheel adapter that shows a cursor of sub-type rows as pages of eight radio buttons. getItemView
 * copies one page of _NAME and _ID values into an ArrayHolder tagged on the buttons and re-checks
 * the remembered slot. Touch points map to slots through quadrantIndex for selectSlot and
 * setPressedSlot. A checked button reports its row id to the IdCallback, and the button array
 * always belongs to the page built last.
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

/**
 * 每页提供8个子类型单选按钮的适配器
 */
public final class SubTypePagerAdapter extends AbstractWheelAdapter implements CompoundButton.OnCheckedChangeListener {
    
    /**
     * Static and non-final, so it is shared by every instance; quadrantIndex and the eight button
     * ids assume the value 8.
     */
    static int itemsPerPage = 8;    
    
    private Cursor cursor;
    private int initialPage;
    private int currentPage;
    /**
     * selectedPage and selectedSlot together mark the one checked button across pages; currentPage
     * is the page built last.
     */
    private int selectedPage;
    private int selectedSlot;
    long parentId;
    /**
     * Null until getItemView runs, which the touch methods check before use.
     */
    private RadioButton[] subTypeButtons;
    
    private IdCallback selectionListener;

    public SubTypePagerAdapter(Context context, Cursor cursor, int initialPage, int selectedSlot, long parentId) {
        super(context);
        this.cursor = cursor;
        this.initialPage = initialPage;
        // The page first shown as selected is initialPage, and selectedSlot applies only to that page.
        this.selectedPage = initialPage;
        this.selectedSlot = selectedSlot;
        this.parentId = parentId;
    }

    @Override
    public final int getItemsCount() {
        // With parentId 0 and fewer than 16 rows, for example 10, there are 10/8+1 = 2 pages. With
        // 20 rows there are 20/8 = 2 pages, leaving rows 16 to 19 without a page. Any other
        // parentId gives count/8+1, so 16 rows yield 3 pages.
        if (parentId == 0) {
            if (cursor.getCount() < (itemsPerPage * 2)) {
                return (cursor.getCount() / itemsPerPage) + 1;
            } else {
                return (cursor.getCount() / itemsPerPage);
            }
        } else {
            return (cursor.getCount() / itemsPerPage) + 1;
        }
    }
    
    /**
     * Splits the area into four equal columns and two rows: slots 0 to 3 on top and 4 to 7 below,
     * left to right. With width 400 and height 200, the point 150,120 is in column 1 of the bottom
     * row, so it is slot 5. Points past the right or bottom edge fall into slot 3 or 7.
     */
    private static int quadrantIndex(float x, float y, float width, float height) {
        if (x < width / 4) {
            if (y < height / 2) {
                return 0;
            } else {
                return 4;
            }
        } else if (x < width / 2) {
            if (y < height / 2) {
                return 1;
            } else {
                return 5;
            }
        } else if (x < width * 3 / 4) {
            if (y < height / 2) {
                return 2;
            } else {
                return 6;
            }
        } else {
            if (y < height / 2) {
                return 3;
            } else {
                return 7;
            }
        }
    }

    @Override
    public final CharSequence getItem(int index) {
        return null;
    }

    @Override
    public final View getItemView(int index, View cachedView) {
        View view = null;
        // Any index from 0 through getItemsCount() builds a view; other indexes return null.
        if ((index >= 0) && index <= getItemsCount()) {
            // 一页显示itemsPerPage个项目
            ArrayHolder tag = null;
            // If the page's first row is past the end of the cursor, no holder is made and every
            // slot is treated as empty.
            if (cursor != null && cursor.moveToPosition(index * itemsPerPage)) {
                ArrayHolder holder = new ArrayHolder(this);
                for (int i = 0; i < itemsPerPage; i++) {
                    // On a short page, for example 10 rows at index 1, only positions 8 and 9
                    // exist, so slots 2 to 7 stay unset.
                    if (cursor.moveToPosition(index * itemsPerPage + i)) {
                        holder.names[i] = cursor.getString(cursor.getColumnIndex("_NAME"));
                        holder.values[i] = cursor.getInt(cursor.getColumnIndex("_ID"));
                    }
                }
                tag = holder;
            }
            
            // A new view and button array are made on every call; cachedView is never reused.
            view = inflate(R.layout.list_item_choose_sub_type);
            subTypeButtons = new RadioButton[] { 
                  ((RadioButton) view.findViewById(R.id.rbChooseSubType1)),
                  ((RadioButton) view.findViewById(R.id.rbChooseSubType2)),
                  ((RadioButton) view.findViewById(R.id.rbChooseSubType3)),
                  ((RadioButton) view.findViewById(R.id.rbChooseSubType4)),
                  ((RadioButton) view.findViewById(R.id.rbChooseSubType5)),
                  ((RadioButton) view.findViewById(R.id.rbChooseSubType6)),
                  ((RadioButton) view.findViewById(R.id.rbChooseSubType7)),
                  ((RadioButton) view.findViewById(R.id.rbChooseSubType8))
              };
            // This runs before any listener is attached, so clearing the buttons fires no
            // selection.
            for (RadioButton button : subTypeButtons) {
                button.setChecked(false);
            }            
            
            currentPage = index;
            if (selectedSlot >= 0 && selectedSlot < itemsPerPage && currentPage == selectedPage) {
                subTypeButtons[selectedSlot].setChecked(true);
            }
            
            // Named slots get the holder tag and this adapter as listener. Empty slots get blank
            // text when parentId is 0, or otherwise an ellipsis and a ParentRecordCheckListener.
            for (int i = 0; i < itemsPerPage; i++) {
                if (tag != null && tag.names[i] != null && tag.names[i].length() > 0) {
                    subTypeButtons[i].setTag(tag);
                    subTypeButtons[i].setText(tag.names[i]);
                    subTypeButtons[i].setOnCheckedChangeListener(this);
                } else {
                    if (parentId == 0) {
                        subTypeButtons[i].setText("");
                    } else {
                        subTypeButtons[i].setText("…");
                        subTypeButtons[i].setOnCheckedChangeListener(new ParentRecordCheckListener(this));
                    }
                }
            }
        }                   
        return view;
    }
    
    public final void selectSlot(float x, float y, int width, int height) {
        if (subTypeButtons != null && subTypeButtons.length > 0) {
            int slot = quadrantIndex(x, y, width, height);
            for (RadioButton button : subTypeButtons) {
                button.setChecked(false);
            }
            // Remembering currentPage lets the choice survive a rebuild of that page. Checking the
            // slot fires any attached listener, which reports an id if the slot holds data.
            selectedPage = this.currentPage;
            selectedSlot = slot;
            subTypeButtons[slot].setChecked(true);
        }
    }

    /**
     * 清除所有按钮的按下状态；selected为true时按下x、y所在位置的项目
     */
    public final void setPressedSlot(float x, float y, boolean selected, int width, int height) {
        if (subTypeButtons != null && subTypeButtons.length > 0) {
            for (RadioButton button : subTypeButtons) {
                button.setPressed(false);
            }            
            
            // Pressed state is cleared on every call and never touches the selection fields.
            if (selected) {
                int slot = quadrantIndex(x, y, width, height);
                subTypeButtons[slot].setPressed(true);
            }
        }
    }

    @Override
    protected final void configureTextView(TextView textView) {
        if (textView != null) {
            textView.setGravity(Gravity.CENTER);
        }
    }

    public final void setSelectionListener(IdCallback listener) {
        this.selectionListener = listener;
    }

    public final void setPressedAt(boolean selected, int width, int height) {
        // The point 0,0 maps to slot 0, so passing true for selected presses the top-left button.
        setPressedSlot(0, 0, selected, width, height);
    }

    @Override
    public final int getInitialItem() {
        return initialPage;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a newly checked button reports. Its tag must be the page's ArrayHolder, and the
        // button id picks the index; for example, rbChooseSubType3 sends values[2].
        if (isChecked && selectionListener != null) {
            ArrayHolder holder = (ArrayHolder) buttonView.getTag();
            switch (buttonView.getId()) {
            case R.id.rbChooseSubType1:
                selectionListener.onIdSelected(holder.values[0]);
                break;
                
            case R.id.rbChooseSubType2:
                selectionListener.onIdSelected(holder.values[1]);
                break;
                
            case R.id.rbChooseSubType3:
                selectionListener.onIdSelected(holder.values[2]);
                break;
                
            case R.id.rbChooseSubType4:
                selectionListener.onIdSelected(holder.values[3]);
                break;
                
            case R.id.rbChooseSubType5:
                selectionListener.onIdSelected(holder.values[4]);
                break;
                
            case R.id.rbChooseSubType6:
                selectionListener.onIdSelected(holder.values[5]);
                break;
            
            case R.id.rbChooseSubType7:
                selectionListener.onIdSelected(holder.values[6]);
                break;
                
            case R.id.rbChooseSubType8:
                selectionListener.onIdSelected(holder.values[7]);
                break;
            }            
        }
    }

}
