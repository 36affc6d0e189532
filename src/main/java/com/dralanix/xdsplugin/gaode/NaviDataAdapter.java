/*
 * Shows place search tips in a RecyclerView, each row with the tip's name, address and
 * straight-line distance from the last location stored in ConstData.aMapLocation. setResBean
 * copies the tips of a new result into the adapter's own SearchPlaceResBean and refreshes the
 * whole list. Rows report taps by adapter position to the registered NaviListener. Binding and
 * updates catch exceptions and log them instead of throwing.
 */
package com.dralanix.xdsplugin.gaode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.data.gaode.SearchPlaceResBean;
import com.dralanix.xdsplugin.util.LogUtil;

import java.text.DecimalFormat;

public class NaviDataAdapter extends RecyclerView.Adapter<NaviDataAdapter.ViewHolder> {
    private static final String TAG = NaviDataAdapter.class.getSimpleName() + "_DEBUG";
    private NaviListener naviListener;

    public void setNaviListener(NaviListener naviListener) {
        this.naviListener = naviListener;
    }

    public interface NaviListener {
        void onClick(int position);
    }

    /**
     * The adapter owns this copy of the results. setResBean replaces its tips in place rather than
     * swapping the object, which lets the field stay final.
     */
    private final SearchPlaceResBean resBean;
    private final Context context;

    public NaviDataAdapter(Context context) {
        this.context = context;
        this.resBean = new SearchPlaceResBean();
    }

    @Override
    public NaviDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_place, parent, false);
        return new NaviDataAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NaviDataAdapter.ViewHolder holder, int position) {
        try {
            // The position is stored on the row view so that ViewHolder.onClick can read it back
            // later.
            holder.itemView.setTag(position);
            SearchPlaceResBean.Tip tip = resBean.getTips().get(position);
            holder.tv_placeName.setText(tip.getName());
            holder.tv_placeAddress.setText(tip.getAddress());
            // If no fix has been stored yet, this line throws and the exception is caught below.
            // The row then keeps its new name and address, but its distance text is left as it
            // was.
            LatLng start = new LatLng(ConstData.aMapLocation.getLatitude(),
                    ConstData.aMapLocation.getLongitude());
            // The location string puts longitude first: for "116.4,39.9", split[0] is the
            // longitude 116.4 and split[1] is the latitude 39.9.
            String[] split = tip.getLocation().split(",");
            LatLng stop = new LatLng(Double.parseDouble(split[1]),
                    Double.parseDouble(split[0]));
            float distance = AMapUtils.calculateLineDistance(start, stop);
            DecimalFormat df = new DecimalFormat("#.#");
            String str;
            // Shows at most one decimal place: 850.46 becomes 850.5m and 1234 becomes 1.2km.
            if (distance < 1000) {
                str = df.format(distance) + "m";
            } else {
                str = df.format(distance / 1000.0f) + "km";
            }
            holder.tv_placeDistance.setText(str);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return resBean.getTips().size();
    }

    /**
     * A null argument just empties the list. Otherwise the tips are copied into the adapter's own
     * list, so later changes to the passed bean's list do not reach the adapter.
     */
    public synchronized void setResBean(SearchPlaceResBean resBean) {
        try {
            this.resBean.getTips().clear();
            if (resBean != null) {
                this.resBean.getTips().addAll(resBean.getTips());
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected final View v;
        protected final TextView tv_placeName;
        protected final TextView tv_placeAddress;
        protected final TextView tv_placeDistance;
        protected final ViewGroup lay_placeDistance;
        protected final ViewGroup lay_placePosition;

        public ViewHolder(View view) {
            super(view);
            this.v = view;
            tv_placeName = view.findViewById(R.id.item_place_name);
            tv_placeAddress = view.findViewById(R.id.item_place_address);
            tv_placeDistance = view.findViewById(R.id.item_place_distan);
            lay_placeDistance = view.findViewById(R.id.item_place_distan_lin);
            lay_placePosition = view.findViewById(R.id.item_place_position_lin);
            // Only the content layout is clickable, and onClick also checks the id before acting.
            view.findViewById(R.id.lay_item_content).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.lay_item_content) {
                // Reads the position set in onBindViewHolder; taps are ignored when no listener is
                // set.
                int position = (int) v.getTag();
                if (naviListener != null) {
                    naviListener.onClick(position);
                }
            }
        }
    }
}
