/*
 * Builds one ListView row for each String array in the backing list. Index 0 fills the title, 1
 * the description, 3 is an image address loaded by Glide with the launcher icon as placeholder,
 * and 4 fills the third text field. The row whose position equals trackPos gets the selected
 * background and white text. SetTrack only moves that mark, so it shows once rows are drawn again.
 * Each row's menu button opens a popup whose items pass the row position to the hosting PlanA's
 * favourite handler or to one of its two download handlers.
 */
package ru.z2.fm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class AdapterTrack extends BaseAdapter {
    private final PlanA context;
    private final List<String[]> DataArray;

    /**
     * Position of the highlighted row; it starts at the first row.
     */
    public int trackPos = 0;

    /**
     * The activity must be a PlanA, because the cast here throws otherwise. The list is kept as
     * the same object, and getCount reads its size on every call.
     */
    public AdapterTrack(Activity context, List<String[]> DataArray) {
        this.context=(PlanA) context;
        this.DataArray=DataArray;
    }

    @Override
    public int getCount() {
        return DataArray.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    public void SetTrack(int pos){
        trackPos = pos;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view argument is not used, so each
        // call returns a fresh view.
        @SuppressLint("ViewHolder") View rowView= context.getLayoutInflater().inflate(R.layout.rowtrack, null,true);

        final ImageView pop = rowView.findViewById(R.id.pop);
        // In radio mode the menu button is hidden, so the row offers no track menu.
        if(context.radio_flag){pop.setVisibility(View.GONE);}
        pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopup(pop,position);
            }
        });

        TextView radius = rowView.findViewById(R.id.radius);
        TextView txtTitle = rowView.findViewById(R.id.name);
        TextView txtDescription = rowView.findViewById(R.id.address);

        // Default colors are set first so that the selected-row branch below can replace them with
        // white.
        txtTitle.setTextColor(TempDB.adapter_text_color);
        txtDescription.setTextColor(TempDB.adapter_text_color);
        radius.setTextColor(TempDB.adapter_text_color);

        if(position == trackPos){
            rowView.setBackgroundColor(TempDB.adapter_selected_color);
            txtTitle.setTextColor(Color.WHITE);
            txtDescription.setTextColor(Color.WHITE);
            radius.setTextColor(Color.WHITE);
        }

        txtTitle.setText(DataArray.get(position)[0]);
        txtDescription.setText(DataArray.get(position)[1]);

        ImageView imageView = rowView.findViewById(R.id.img);
        Glide.with(context).load(DataArray.get(position)[3]).placeholder(R.mipmap.ic_launcher).into(imageView);

        radius.setText(DataArray.get(position)[4]);

        return rowView;
    }

    /**
     * Returns the on-screen child when pos is visible, otherwise asks the adapter to build a
     * detached row. Example: first visible position 10 with 5 children gives the range 10 to 14,
     * so pos 12 maps to child index 2, while pos 15 gets a newly built view.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Item 1 reads as remove or add-to-list depending on play_list_flag, but both versions call
     * onFavClick. Items 2 and 3 call the two download handlers, and returning true marks the click
     * as handled.
     */
    public void ShowPopup(ImageView popUp_btn, final int position) {
        PopupMenu popup = new PopupMenu(context, popUp_btn);
        if (context.play_list_flag){
            popup.getMenu().add(1, 1, Menu.NONE, R.string.del2);
        }else {
            popup.getMenu().add(1, 1, Menu.NONE, R.string.add_list1);
        }
        popup.getMenu().add(1, 2, Menu.NONE, R.string.dow_ua);
        popup.getMenu().add(1, 3, Menu.NONE, R.string.dow_ru);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        if(context instanceof PlanA){
                            context.onFavClick(position);
                        }
                        return true;
                    case 2:
                        if(context instanceof PlanA){
                            context.onDownloadClick(position);
                        }
                        return true;

                    case 3:
                        if(context instanceof PlanA){
                            context.onDownloadClick2(position);
                        }
                        return true;

                    default:
                        return onMenuItemClick(item);
                }
            }
        });
        popup.show();
    }
}
