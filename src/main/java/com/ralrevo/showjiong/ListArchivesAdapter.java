/*
 * Feeds a ListView with archive rows read on every call from the hosting MainActivity's
 * lstArchives, so the context passed in must be that activity. getView reuses recycled rows and
 * rewrites every field, and decodes the pictures from the archive's byte arrays each time a row is
 * shown.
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

import com.ralrevo.showjiong.commtypes.ArchiveStruct;

public class ListArchivesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context myContext = null;

	public ListArchivesAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		myContext = context;
	}

	@Override
	public int getCount() {
		// The count follows the live list, so the list view only sees a change once the adapter is
		// told that the data set changed.
		MainActivity ma = (MainActivity)myContext;
		return ma.lstArchives.size();
	}

	@Override
	public Object getItem(int pos) {

		MainActivity ma = (MainActivity)myContext;
		return ma.lstArchives.get(pos);
	}

	@Override
	public long getItemId(int pos) {

		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup p) {

		if(v==null)
		{
			// Inflation happens only when no view is passed in to recycle; a reused row keeps its
			// old content until the lines below overwrite it.
			v = mInflater.inflate(R.layout.listview_item, null);
		}
		
		MainActivity ma = (MainActivity)myContext;
		ArchiveStruct arcItem = ma.lstArchives.get(pos);
		
		ImageView ivUser = (ImageView)v.findViewById(R.id.ivUser);
		if( arcItem.userPicData != null )
		{
			Bitmap bmpUser = BitmapFactory.decodeByteArray(arcItem.userPicData, 0, arcItem.userPicData.length);
			ivUser.setImageBitmap(bmpUser);
		}
		else
		{
			// The stock portrait keeps a recycled row from showing the previous user's picture.
			ivUser.setImageResource(R.drawable.portrait);
		}
		
		ImageView ivContent = (ImageView)v.findViewById(R.id.ivContent);
		if( arcItem.arcPicData != null )
		{
			Bitmap bmpContent = BitmapFactory.decodeByteArray(arcItem.arcPicData, 0, arcItem.arcPicData.length);
			ivContent.setImageBitmap(bmpContent);
		}
		else
		{
			// Clearing the image matters for the same reason: a recycled row would otherwise keep
			// an earlier archive's picture.
			ivContent.setImageBitmap(null);
		}
		
		TextView tvUserName = (TextView)v.findViewById(R.id.tvUserName);
		tvUserName.setText(arcItem.userName);
		
		TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		tvTitle.setText(arcItem.arcTitle);
		
		TextView tvContent = (TextView)v.findViewById(R.id.tvContent);
		tvContent.setText(arcItem.arcContent);
		
		TextView tvRemarkNum = (TextView)v.findViewById(R.id.tvRemarkNum);
		tvRemarkNum.setText(String.valueOf(arcItem.clickNum));
		
		TextView tvPubTime = (TextView)v.findViewById(R.id.tvPubTime);
		tvPubTime.setText(arcItem.pubTime);

		return v;
	}

}
