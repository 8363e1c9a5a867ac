/*
 * Binds one row of a driver list: the constructor looks up the name and phone text views once, and
 * bindData writes a Driver's name and phone into them on each bind.
 */
package com.renvibex.akshitsehgal.bustracker.Holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvibex.akshitsehgal.bustracker.Models.Driver;
import com.renvibex.akshitsehgal.bustracker.R;

public class Holder extends RecyclerView.ViewHolder {

    private TextView name;
    private TextView mobileNo;

    public Holder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.item_name);
        mobileNo = itemView.findViewById(R.id.item_mobileno);

    }

    public void bindData(Driver d){
        name.setText(d.getName());
        mobileNo.setText(d.getPhone());

    }
}
