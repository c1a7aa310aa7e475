/*
 * Binds NoteItem rows for both pages into the row_note layout, showing each note's text and a
 * display form of its stored date, colored by theme and note type. getView reuses recycled rows
 * through a ViewHolder kept in the view tag, so the two TextView lookups happen only when a row is
 * first inflated. pageNum is fixed per adapter and decides whether dates are shown; MyLoadTask
 * builds a new adapter on each reload.
 */
package com.md.notif;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.md.notif.Model.NoteItem;

import java.util.List;

//адаптер для списков
public class MyListViewAdapter extends ArrayAdapter<NoteItem> {
    private Context context;
    private LayoutInflater inflater;
    private int pageNum;
    private boolean isBlackTheme;

    MyListViewAdapter(Context context, List<NoteItem> list, int pageNum, boolean isBlackTheme) {
        super(context, R.layout.row_note, list);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.pageNum = pageNum;
        this.isBlackTheme = isBlackTheme;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NoteItem oneListItem = getItem(position);

        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // two text views are cached in a ViewHolder; a recycled row brings its holder back from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_note, null);
            viewHolder = new ViewHolder();
            viewHolder.tvText = convertView.findViewById(R.id.tv_text);
            viewHolder.tvDate = convertView.findViewById(R.id.tv_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvText.setText(oneListItem.getText());

        String date = Utils.dateToDisplay(context, oneListItem.getDate());
        viewHolder.tvDate.setText(date);
        //в зависимости от темы и от типа заметки расставляем цвет текста
        if (!isBlackTheme) {
            // Active and preset notes use the high-emphasis color of the current theme; any other
            // type, such as NOTE_TYPE_NOT_ACTIVE after a dismissal, uses the medium one. For
            // example, a dismissed note on the light theme gets colorDarkTextMed.
            if ((oneListItem.getType() == Consts.NOTE_TYPE_ACTIVE) || (oneListItem.getType() == Consts.NOTE_TYPE_PRESET)) {
                viewHolder.tvText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkTextHigh));
                viewHolder.tvDate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkTextHigh));
            } else {
                viewHolder.tvText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkTextMed));
                viewHolder.tvDate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkTextMed));
            }
        } else {
            if ((oneListItem.getType() == Consts.NOTE_TYPE_ACTIVE) || (oneListItem.getType() == Consts.NOTE_TYPE_PRESET)) {
                viewHolder.tvText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorLightTextHigh));
                viewHolder.tvDate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorLightTextHigh));
            } else {
                viewHolder.tvText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorLightTextMed));
                viewHolder.tvDate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorLightTextMed));
            }
        }
        // Preset rows hide the date. An adapter built for the recent page never takes this branch,
        // so its dates stay visible.
        if (pageNum == Consts.PAGE_PRESET) {
            viewHolder.tvDate.setVisibility(View.GONE);
        }
        convertView.setTag(viewHolder);

        return convertView;
    }

    //класс ViewHolder дает прирост производительности
    private class ViewHolder {
        /**
         * Cached lookups of the two text views of one row.
         */
        TextView tvText;
        TextView tvDate;
    }
}
