/*
 * Working replacement for the appcompat flavour of the multi-choice adapter library, which no
 * registry serves: an ArrayAdapter whose rows are checked through an appcompat action mode.
 * A long press starts the mode and checks the row, a tap in the mode toggles a row, and ending
 * the mode clears the checks.
 */
package com.manuelpeinado.multichoiceadapter.extras.actionbarcompat;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class MultiChoiceArrayAdapter<T> extends ArrayAdapter<T>
        implements ActionMode.Callback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private final Set<Long> checked = new LinkedHashSet<>();
    private ActionMode actionMode;

    public MultiChoiceArrayAdapter(Bundle savedInstanceState, Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public abstract View getViewImpl(int position, View convertView, ViewGroup parent);

    public abstract String getActionModeTitle(int checkedCount);

    public void setAdapterView(ListView list) {
        list.setAdapter(this);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
    }

    /** Positions of the checked rows. */
    public Set<Long> getCheckedItems() {
        return new LinkedHashSet<>(checked);
    }

    public void finishActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode == null)
            actionMode = ((AppCompatActivity) getContext()).startSupportActionMode(this);
        if (!checked.contains((long) position))
            toggle(position);
        return true;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode != null)
            toggle(position);
    }

    private void toggle(long position) {
        if (!checked.remove(position))
            checked.add(position);
        if (checked.isEmpty()) {
            finishActionMode();
        } else {
            actionMode.setTitle(getActionModeTitle(checked.size()));
            notifyDataSetChanged();
        }
    }

    @Override public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        checked.clear();
        notifyDataSetChanged();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View v = getViewImpl(position, convertView, parent);
        v.setBackgroundColor(checked.contains((long) position) ? 0x5533B5E5 : Color.TRANSPARENT);
        return v;
    }
}
