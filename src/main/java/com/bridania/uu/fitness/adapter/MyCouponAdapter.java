/*
 * Shows the user's coupons, each with amount, unit, title, validity date, a background and a
 * soon-to-expire badge. The amount's text size is chosen from its character count. The validity
 * date is parsed, reformatted and placed into a string template. The coupon's type string picks
 * gray styling for expired coupons, or colored styling plus the badge for the others. Row views
 * are cached in a holder tag, and text sizes and colors are set on every bind, so recycled rows
 * take on the current coupon's look.
 */
package com.bridania.uu.fitness.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.bean.CouponBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MyCouponAdapter extends BaseAdapter {

	private Context mContext;
	private List<CouponBean.Coupon> mCoupons;
	/**
	 * Type codes compared with coupon.type: "0" gets the gray expired styling, "1" the normal
	 * styling, and "2" the normal styling plus the badge.
	 */
	public static final String COUPON_TYPE_NOMARL = "1";
	public static final String COUPON_TYPE_SOON_UNVAILD = "2";
	public static final String COUPON_TYPE_UNVAILD = "0";
	private SimpleDateFormat mFormat;

	public MyCouponAdapter(Context context, List<CouponBean.Coupon> coupons) {
		mContext = context;
		mCoupons = coupons;
		// The same pattern is used both to parse and to print the validity date.
		mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	}

	@Override
	public int getCount() {
		return mCoupons.size();
	}

	@Override
	public Object getItem(int position) {
		return mCoupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_my_coupon, null);
			holder.my_coupon_monery = (TextView) convertView
					.findViewById(R.id.my_coupon_monery);
			holder.my_coupon_uint = (TextView) convertView
					.findViewById(R.id.my_coupon_uint);
			holder.my_coupon_title = (TextView) convertView
					.findViewById(R.id.my_coupon_title);
			holder.my_coupon_valid_time = (TextView) convertView
					.findViewById(R.id.my_coupon_valid_time);
			holder.my_coupon_soon_unviaild = (ImageView) convertView
					.findViewById(R.id.my_coupon_soon_unviaild);
			holder.my_coupon_bg = (ImageView) convertView
					.findViewById(R.id.my_coupon_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponBean.Coupon coupon = mCoupons.get(position);
		holder.my_coupon_monery.setText(coupon.amount);
		// 金额位数越多，字号越小
		switch (coupon.amount.length()) {
		// For example, "100" (3 chars) gets the middle size and "1000" the min size, while "50"
		// and "10000" fall to default and get the max size. The sizes are read from dimens and
		// applied as raw pixels.
		case 3:
			holder.my_coupon_monery.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.my_coupon_monery_middle_size));
			break;
		case 4:
			holder.my_coupon_monery.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.my_coupon_monery_min_size));
			break;
		default:
			holder.my_coupon_monery.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.my_coupon_monery_max_size));
			break;
		}
		holder.my_coupon_title.setText(coupon.title);
		// Parsing and formatting with the same pattern normalizes the date: a month or day without
		// a leading zero is padded. Any text after the day, such as a time of day, is dropped,
		// because parse need not consume the whole string.
		try {
			holder.my_coupon_valid_time.setText(String.format(mContext
					.getString(R.string.my_coupon_adapter_vaild_time_format),
					mFormat.format(mFormat.parse(coupon.validtime))));
		} catch (ParseException e) {
			// When parsing fails, the row shows no validity date, not a recycled row's.
			holder.my_coupon_valid_time.setText("");
			e.printStackTrace();
		}
		// Putting the constant first means a null type matches no code and the row gets the valid
		// styling.
		if (COUPON_TYPE_UNVAILD.equals(coupon.type)) {
			// Image level 0 for expired and 1 otherwise; the background drawable picks its look by
			// level.
			holder.my_coupon_bg.setImageLevel(0);
			holder.my_coupon_soon_unviaild.setVisibility(View.GONE);
			holder.my_coupon_monery.setTextColor(mContext.getResources()
					.getColor(R.color.course_appraise_gray_color));
			holder.my_coupon_uint.setTextColor(mContext.getResources().getColor(
					R.color.course_appraise_gray_color));
			holder.my_coupon_title.setTextColor(mContext.getResources()
					.getColor(R.color.course_appraise_gray_color));
			holder.my_coupon_valid_time.setTextColor(mContext.getResources()
					.getColor(R.color.course_appraise_gray_color));
		} else {
			holder.my_coupon_bg.setImageLevel(1);
			if (COUPON_TYPE_NOMARL.equals(coupon.type)) {
				holder.my_coupon_soon_unviaild.setVisibility(View.GONE);
			} else if (COUPON_TYPE_SOON_UNVAILD.equals(coupon.type)) {
				holder.my_coupon_soon_unviaild.setVisibility(View.VISIBLE);
			}
			holder.my_coupon_monery.setTextColor(mContext.getResources()
					.getColor(R.color.teacher_info_read));
			holder.my_coupon_uint.setTextColor(mContext.getResources().getColor(
					R.color.teacher_info_read));
			holder.my_coupon_title.setTextColor(mContext.getResources()
					.getColor(R.color.teacher_info_read));
			holder.my_coupon_valid_time.setTextColor(mContext.getResources()
					.getColor(R.color.bg_set_color_blue));
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView my_coupon_monery, my_coupon_uint, my_coupon_title,
				my_coupon_valid_time;
		public ImageView my_coupon_soon_unviaild, my_coupon_bg;
	}
}
