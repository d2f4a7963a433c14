/*
 * Shows a shipment's tracking steps as a list, pairing each address line with the time at the same
 * index of a second list. The first row is highlighted with its own icon, red text and a
 * repositioned line image. When there are no addresses, a single placeholder row shows a "no
 * logistics information" message.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsano.app.R;
import com.jalsano.app.utils.MeasureUtil;

import java.util.ArrayList;

public class ExpressAdapter extends BaseAdapter{
    private Context context;
    /**
     * Parallel to timeArray: getView reads both lists at the same index, so timeArray needs at
     * least as many entries as addressArray.
     */
    private ArrayList<String> addressArray;
    private ArrayList<String> timeArray;

    public ExpressAdapter(Context context, ArrayList<String> addressArray, ArrayList<String> timeArray) {
        this.context = context;
        this.addressArray = addressArray;
        this.timeArray = timeArray;

    }

    @Override
    public int getCount() {
        // Returns 1 for an empty list so the placeholder row can still be drawn.
        return addressArray.size() > 0 ?addressArray.size() : 1;
    }

    @Override
    public Object getItem(int i) {
        return addressArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A fresh row is inflated on every call, so the first-row styling and the placeholder's
        // hidden line image never carry over to another position.
        View view = LayoutInflater.from(context).inflate(R.layout.express_layout_item, null);
        ViewHolder holder = new ViewHolder();
        holder.expressItem = view.findViewById(R.id.express_item);
        holder.imageView =(ImageView) view.findViewById(R.id.express_icon);
        holder.backImg =(ImageView) view.findViewById(R.id.express_iconbckground);
        holder.expressAdress =(TextView) view.findViewById(R.id.express_adress);
        holder.expressTime =(TextView) view.findViewById(R.id.express_time);
        view.setTag(holder);
        if(i == 0) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.express_new_icon));
            // Gives the line image next to the first row a width of 1dp, full height and offsets
            // of 17dp left and 19dp top.
            FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(MeasureUtil.dip2px(context, 1), FrameLayout.LayoutParams.MATCH_PARENT);
            mParams.setMargins(MeasureUtil.dip2px(context, 17), MeasureUtil.dip2px(context, 19), 0, 0);
            holder.backImg.setLayoutParams(mParams);
            holder.expressAdress.setTextColor(context.getResources().getColor(R.color.textRed));
            holder.expressTime.setTextColor(context.getResources().getColor(R.color.textRed));
        } else {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.express_left_icon));
            holder.expressAdress.setTextColor(context.getResources().getColor(R.color.textBlack));
            holder.expressTime.setTextColor(context.getResources().getColor(R.color.textGray898b));
        }
        if (addressArray.size() > 0) {
            holder.expressAdress.setText(addressArray.get(i));
            holder.expressTime.setText(timeArray.get(i));
        } else {
            holder.expressAdress.setText("抱歉，暂时没有此订单的物流信息");
            holder.expressTime.setText("");
            // The placeholder hides the line image because there are no steps to connect.
            holder.backImg.setVisibility(View.GONE);
        }

        // Gives the last step 35dp of bottom padding. With an empty list the index to match is -1,
        // so the placeholder row at 0 gets none.
        if(i == addressArray.size() - 1) {
            holder.expressTime.setPadding(0,0,0, MeasureUtil.dip2px( 35));
        }
        return view;
    }

    class ViewHolder {
        View expressItem;
        ImageView backImg;
        ImageView imageView;
        TextView expressAdress;
        TextView expressTime;
    }
}
