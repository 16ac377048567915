/*
 * Keeps a list of recipients for a ListView in its own mList, and the overridden getItem,
 * getPosition, getCount, clear, remove and insert all use that list. addAll merges new recipients
 * through a HashSet, which drops duplicates but does not keep the earlier order. getView shows
 * number and group rows by toString and class name, and contact rows by name and phone number.
 * Each row's remove button deletes its entry and refreshes the list.
 */
package ng.cloudware.client.sms4all.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import ng.cloudware.client.sms4all.R;
import ng.cloudware.client.sms4all.data.Contact;
import ng.cloudware.client.sms4all.data.Group;
import ng.cloudware.client.sms4all.data.Recipient;

public class RecipientAdapter extends ArrayAdapter<Recipient>{
    /** {@link java.util.ArrayList} used as a backing store */
    private ArrayList<Recipient> mList = new ArrayList<>();
    /** id of layout used for view instantiation */
    private int resource;


    public RecipientAdapter(Context context, int resource) {
        super(context, resource);

        this.resource = resource;
    }

    /**
     * Follows ArrayList.get, so a position outside 0..getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    @Override public Recipient getItem(int position) {
        return mList.get(position);
    }

    @Override public int getPosition(Recipient item) {
        return mList.indexOf(item);
    }

    @Override public int getCount() {
        return mList.size();
    }

    /**
     * Unlike addAll, clear, remove and insert change mList without calling notifyDataSetChanged,
     * so the caller must refresh the view after them.
     */
    @Override public void clear(){
        mList.clear();
    }

    @Override public void remove(Recipient object){
        mList.remove(object);
    }

    @Override public void insert(Recipient object, int index){
        mList.add(index, object);
    }

    /**
     * Returns a copy, so a caller changing the returned list does not alter the adapter.
     */
    public ArrayList<Recipient> getItems(){
        return new ArrayList<>(mList);
    }


    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if(v == null){
            //populate new view
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }

        TextView name = (TextView) v.findViewById(R.id.text_name);
        TextView type = (TextView) v.findViewById(R.id.text_type);

        Recipient r = getItem(position);
        // Any Recipient that is not a Number, Group or Contact sets neither text view.
        if(r instanceof ng.cloudware.client.sms4all.data.Number || r instanceof Group){
            name.setText(r.toString());
            type.setText(r.getClass().getSimpleName());
        }else if (r instanceof Contact){
            name.setText(((Contact) r).getName());
            type.setText(((Contact) r).getNumber());
        }

        // A new listener is set each time the view is bound, so it removes the position of the
        // row's current binding. notifyDataSetChanged then redraws the rows so later positions
        // shift down by one.
        v.findViewById(R.id.button_remove).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mList.remove(position);
                notifyDataSetChanged();
            }
        });

        return v;
    }

    @Override public void addAll(Collection<? extends Recipient> collection) {
        // Example: mList [A, B] plus [B, C] gives the set {A, B, C}. mList is refilled in the
        // set's hash order, so B appears once but the old order is not kept.
        HashSet<Recipient> set = new HashSet<>(mList);
        mList.clear();

        set.addAll(collection);
        mList.addAll(set);
        notifyDataSetChanged();
    }

    @Override public void addAll(Recipient... items) {
        HashSet<Recipient> set = new HashSet<>(mList);
        mList.clear();

        Collections.addAll(set, items);
        mList.addAll(set);
        notifyDataSetChanged();
    }

}
