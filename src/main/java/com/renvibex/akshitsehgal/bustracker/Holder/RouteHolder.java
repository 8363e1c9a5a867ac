/*
 * Binds one row of the list that RoutesList fills: the constructor finds the two text views once,
 * and each bindData call writes a Route's id and its driver into them.
 */
package com.renvibex.akshitsehgal.bustracker.Holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvibex.akshitsehgal.bustracker.Models.Route;
import com.renvibex.akshitsehgal.bustracker.R;

public class RouteHolder extends RecyclerView.ViewHolder {

    private TextView no;
    private TextView driverName;

    public RouteHolder(View itemView) {
        super(itemView);
        no = itemView.findViewById(R.id.item_route_no);
        driverName = itemView.findViewById(R.id.item_driverName);
    }

    public void bindData(Route r){
        String id= r.getId();
        no.setText(id);
        driverName.setText(r.getDriver());
    }
}
