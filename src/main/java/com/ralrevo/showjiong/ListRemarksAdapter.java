/*
 * Builds remark rows for a ListView from MainActivity's lstRemarks, read afresh on every call, so
 * the given context must be that activity. Rows are recycled and every field is rewritten, with a
 * stock portrait shown when the remark has no user picture.
 */
package com.ralrevo.showjiong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevo.showjiong.commtypes.RemarkStruct;

public class ListRemarksAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context myContext = null;

	public ListRemarksAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		myContext = context;
	}

	@Override
	public int getCount() {
		MainActivity ma = (MainActivity)myContext;
		return ma.lstRemarks.size();
	}

	@Override
	public Object getItem(int pos) {

		MainActivity ma = (MainActivity)myContext;
		return ma.lstRemarks.get(pos);
	}

	@Override
	public long getItemId(int pos) {

		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup p) {

		if(v==null)
		{
			// A null view means there is no row to recycle; otherwise the passed row is reused and
			// its fields are overwritten below.
			v = mInflater.inflate(R.layout.remark_item, null);
		}
		
		MainActivity ma = (MainActivity)myContext;
		RemarkStruct remarkItem = ma.lstRemarks.get(pos);
		
		ImageView ivUser = (ImageView)v.findViewById(R.id.ivUser);
		if( remarkItem.userPicData != null )
		{
			Bitmap bmpUser = BitmapFactory.decodeByteArray(remarkItem.userPicData, 0, remarkItem.userPicData.length);
			ivUser.setImageBitmap(bmpUser);
		}
		else
		{
			ivUser.setImageResource(R.drawable.portrait);
		}
		
		TextView tvFloor = (TextView)v.findViewById(R.id.tvFloor);
		// The floor number is one-based from the row position, so position 0 shows "1 楼". It
		// follows list order, not any value stored in the remark.
		tvFloor.setText(String.format("%d 楼", pos+1));
		
		TextView tvUserName = (TextView)v.findViewById(R.id.tvUserName);
		tvUserName.setText(remarkItem.userName);
		
		TextView tvRemarkTime = (TextView)v.findViewById(R.id.tvRemarkTime);
		tvRemarkTime.setText(remarkItem.pubTime);
		
		TextView tvContent = (TextView)v.findViewById(R.id.tvContent);
		tvContent.setText(remarkItem.remarkContent);

		return v;
	}

}
