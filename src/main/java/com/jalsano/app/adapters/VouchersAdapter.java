/*
 * Fills a ListView with voucher cards, showing each voucher's amount, name, spending-limit text
 * and date range. A single flag set through setVouchers switches the whole list between normal
 * colours and grey, so one adapter can show usable and unusable vouchers. Row views are reused
 * through a ViewHolder kept in each view's tag.
 */
package com.jalsano.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsano.app.R;
import com.jalsano.app.mvpmodels.Voucher;
import com.jalsano.app.widget.IhaveuTextView;

import java.util.ArrayList;

public class VouchersAdapter extends BaseAdapter{

	private ArrayList<Voucher> vouchers;
	private Context context;
	/**
	 * True draws rows in red and black, false draws every text in grey; it starts true until
	 * setVouchers changes it.
	 */
	private boolean isuse;

	public VouchersAdapter(ArrayList<Voucher> vouchers, Context _context) {
		this.vouchers = vouchers;
		context = _context;
		isuse = true;
	}

	/**
	 * 设置优惠券列表，整个是替换过程
	 *
	 * @param vouchers 数据
	 */
	public void setVouchers(ArrayList<Voucher> vouchers, boolean isuse) {
		this.vouchers = vouchers;
		this.notifyDataSetChanged();
		this.isuse = isuse;
	}

	@Override
	public int getCount() {
		return vouchers.size();
	}

	@Override
	public Object getItem(int i) {
		return vouchers.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the id, so ids are not stable across list replacements.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;

		// A row is inflated and its holder built only when the ListView has no recycled view to
		// offer; otherwise the holder comes back from the tag.
		if (view == null) {

			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.voucher_item, viewGroup,
					false);
			holder.money = (IhaveuTextView)view.findViewById(R.id.money);
			holder.moneyTitle = (IhaveuTextView)view.findViewById(R.id.money_title);
			holder.voucherName = (IhaveuTextView)view.findViewById(R.id.voucher_name);
			holder.voucherLimit = (IhaveuTextView)view.findViewById(R.id.voucher_limit);
			holder.voucherTime = (IhaveuTextView)view.findViewById(R.id.vouchers_time);
			holder.voucherTimeTitle = (IhaveuTextView)view.findViewById(R.id.vouchers_time_title);
			holder.voucherRemind = (IhaveuTextView)view.findViewById(R.id.voucher_remind);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Each branch sets the colour of every text field because a recycled row keeps the colours
		// of whatever it showed last.
		if (isuse){
			holder.money.setTextColor(view.getResources().getColor(R.color.textRed));
			holder.moneyTitle.setTextColor(view.getResources().getColor(R.color.textRed));
			holder.voucherName.setTextColor(view.getResources().getColor(R.color.text_black));
			holder.voucherLimit.setTextColor(view.getResources().getColor(R.color.text_black));
			holder.voucherRemind.setTextColor(view.getResources().getColor(R.color.text_black));
			holder.voucherTimeTitle.setTextColor(view.getResources().getColor(R.color.textGray898b));
			holder.voucherTime.setTextColor(view.getResources().getColor(R.color.textGray898b));
		}else{
			holder.money.setTextColor(view.getResources().getColor(R.color.priceGray));
			holder.moneyTitle.setTextColor(view.getResources().getColor(R.color.priceGray));
			holder.voucherName.setTextColor(view.getResources().getColor(R.color.priceGray));
			holder.voucherLimit.setTextColor(view.getResources().getColor(R.color.priceGray));
			holder.voucherTimeTitle.setTextColor(view.getResources().getColor(R.color.priceGray));
			holder.voucherTime.setTextColor(view.getResources().getColor(R.color.priceGray));
			holder.voucherRemind.setTextColor(view.getResources().getColor(R.color.priceGray));
		}

		holder.money.setText(vouchers.get(i).getEvent().getAmount()+"");
		holder.voucherName.setText(vouchers.get(i).getEvent().getName());
		// Builds the limit line from the event's limitation and amount.
		holder.voucherLimit.setText("单件商品满" + vouchers.get(i).getEvent().getLimitation() + "减" + vouchers.get(i).getEvent().getAmount());
		// Every dash in the start and end strings becomes a dot, and the two are joined with a
		// dash.
		holder.voucherTime.setText(vouchers.get(i).getEvent().getStartime().replace("-",".")
		+"-" + vouchers.get(i).getEvent().getEndtime().replace("-","."));
		return view;
	}
	class ViewHolder {
		public IhaveuTextView money;
		public IhaveuTextView moneyTitle;
		public IhaveuTextView voucherName;
		public IhaveuTextView voucherLimit;
		public IhaveuTextView voucherTime;
		public IhaveuTextView voucherTimeTitle;
		public IhaveuTextView voucherRemind;
	}
}
