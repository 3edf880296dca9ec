/*
 * Runs the main screen, where five bottom icons swap a layout into one frame: a post list (newest
 * or top), a grid of tags with a paged list per tag, a form for publishing, and a page of help,
 * about and logout. Each web call starts a NetRequestThread with a method name and a parameter
 * map, and its result comes back as a Message to one of the Handlers here, which fills lstArchives
 * or lstRemarks and refreshes the adapters. Pictures are queued on three static PicDownloadThreads
 * as (list index, path) pairs and come back to handlers that store the bytes in the item at that
 * index, so every clear of a list also clears its download queue. Opening a post adds its detail
 * page as a second child of the frame over the hidden list, and the back key removes it.
 */
package com.ralrevo.showjiong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.ralrevo.showjiong.commtypes.ArchiveStruct;
import com.ralrevo.showjiong.commtypes.MarkStruct;
import com.ralrevo.showjiong.commtypes.PicDownStruct;
import com.ralrevo.showjiong.commtypes.RemarkStruct;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class MainActivity extends Activity {
	/**
	 * Static so they outlive any one instance of this activity; initBaseStructs creates each once
	 * and then points it at the current instance's handlers.
	 */
	public static PicDownloadThread pdArchivePicUserThread = null;
	public static PicDownloadThread pdRemarkPicUserThread = null;
	public static PicDownloadThread pdArchivePicThread = null;

	/**
	 * Starts as a raw post count from the server; archivesCountInMarkHandler turns it into a count
	 * of 20-post pages before the pager reads it.
	 */
	long totalPageNum = 0;
	/**
	 * Id of the post whose detail page is open, used for posting and loading remarks; -1 means
	 * none, and every tab switch resets it.
	 */
	long currentArcID = -1;

	// 操作区变量
	ImageView ivHome = null;
	ImageView ivTop = null;
	ImageView ivMark = null;
	ImageView ivDeliver = null;
	ImageView ivMore = null;

	// UI布局变量
	LayoutInflater mInflater = null;
	FrameLayout flFrameWork = null;
	View viewOfFrameWork = null;
	View lstHeader = null;

	ListView lstContent = null;
	ListView lstRemark = null;

	// 数据软件逻辑变量
	ListArchivesAdapter lvArchiveAdapter = null;
	ArrayList<ArchiveStruct> lstArchives = null;
	ListRemarksAdapter lvRemarkAdapter = null;
	ArrayList<RemarkStruct> lstRemarks = null;
	NetRequestThread deliverThread = null;
	NetRequestThread remarkThread = null;
	String curMarkName = "";
	
	ProgressDialog mProgressDialog = null;

	/**
	 * Order matters: the pager treats index 0 as the "go back four pages" button and index 4 as
	 * the "go forward four pages" button, with the three between only loading their page.
	 */
	int[] bottomBarList = { R.id.tvPageIndex1, R.id.tvPageIndex2, R.id.tvPageIndex3, R.id.tvPageIndex4, R.id.tvPageIndex5 };

	/**
	 * Chooses GetTopArchives over GetNewestArchives both for refresh and for "more" loads, so it
	 * must match the tab that is showing.
	 */
	boolean isCurrentTop = false;
	/**
	 * Set before a refresh request and cleared in archivesResultHandler only when a header exists;
	 * while set, refreshArchives sends no new request.
	 */
	boolean isRefreshingData = false;
	/**
	 * Set on a touch down while the list shows its first row, so that only a drag starting at the
	 * top can trigger a refresh on release.
	 */
	boolean shouldRefreshing = false;

	// 列表释放刷新相关变量
	float currentY;

	// 存放GIF控件变量
	GifView gvContent = null;

	// 列表点击事件
	AdapterView.OnItemClickListener archiveClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header and footer were added without a data object, so getItemAtPosition yields
			// null for them and the check below skips those rows.
			ArchiveStruct selectedArc = (ArchiveStruct) lstContent.getItemAtPosition(position);
			if (selectedArc != null) { // 防止点击到空白列表行
				ViewArchiveDetail(selectedArc);
			}
		}
	};

	View.OnClickListener listMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Joins the IDs of all posts shown so far, e.g. posts 7 and 9 give "7,9", so the
			// server returns the next 20 from the same list (top or newest) without repeating any.
			String strExcludedIDs = "";
			for (int i = 0; i < lstArchives.size(); i++) {
				strExcludedIDs += lstArchives.get(i).arcID;
				if (i < lstArchives.size() - 1) {
					strExcludedIDs += ",";
				}
			}
			// shouldClear is false so the new posts are appended and the picture indices already
			// queued stay valid.
			loadArchives(isCurrentTop, false, 20, strExcludedIDs);
		}
	};

	/**
	 * Sends the IDs of the remarks listed so far, so that the next ones are appended. Example:
	 * remarks 12, 15 and 20 give "12,15,20", and an empty list gives "", which loads the first.
	 */
	View.OnClickListener listRemarkMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String strExcludedIDs = "";
			for (int i = 0; i < lstRemarks.size(); i++) {
				strExcludedIDs += lstRemarks.get(i).remarkID;
				if (i < lstRemarks.size() - 1) {
					strExcludedIDs += ",";
				}
			}
			loadRemarksInArchive(currentArcID, 20, strExcludedIDs);
		}
	};

	View.OnClickListener tvMarkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Replaces the tag grid with the tag's list layout; this layout has no pull-to-refresh
			// header, only the list and the pager buttons.
			flFrameWork.removeAllViews();
			viewOfFrameWork = mInflater.inflate(R.layout.fw_list_mark, flFrameWork, true);
			lstContent = (ListView) viewOfFrameWork.findViewById(R.id.lv_Content);
			lstContent.setOnItemClickListener(archiveClickListener);

			// The tag was set to the tag's markName in initMark, while the visible text is its
			// showName.
			curMarkName = v.getTag().toString();
			// The count request and the first-page request run in parallel; the pager is wired
			// when the count arrives, and the list is filled when the page arrives.
			getTotalPageNum(curMarkName);
			loadArchivesInMark(curMarkName, 0, 20);
		}
	};

	View.OnClickListener onMenuItemClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every icon is reset to its normal image first, then the switch below marks only the
			// chosen one as pressed.
			ivHome.setImageResource(R.drawable.home_norm);
			ivTop.setImageResource(R.drawable.top_norm);
			ivMark.setImageResource(R.drawable.mark_norm);
			ivDeliver.setImageResource(R.drawable.deliver_norm);
			ivMore.setImageResource(R.drawable.more_norm);
			
			// The GIF view belongs to a detail page that is about to be removed, so it is switched
			// to COVER and the reference dropped before the frame is emptied.
			if(gvContent != null) {
				gvContent.setGifImageType(GifView.GifImageType.COVER);
				gvContent = null;
			}
			

			flFrameWork.removeAllViews();
			currentArcID = -1;
			switch (v.getId()) {
			case R.id.ivDeliver:
				ivDeliver.setImageResource(R.drawable.deliver_down);
				viewOfFrameWork = mInflater.inflate(R.layout.fw_deliver, flFrameWork, true);
				initDeliver();
				break;
			case R.id.ivTop:
				ivTop.setImageResource(R.drawable.top_down);
				isCurrentTop = true;
				viewOfFrameWork = mInflater.inflate(R.layout.fw_list, flFrameWork, true);

				// Refresh goes before initListView, so the request is already under way when the
				// header and footer are attached; the result handler sets the adapter.
				refreshArchives();
				initListView();
				break;
			case R.id.ivMark:
				ivMark.setImageResource(R.drawable.mark_down);
				isCurrentTop = false;
				viewOfFrameWork = mInflater.inflate(R.layout.fw_mark, flFrameWork, true);
				initMark();
				break;
			case R.id.ivMore:
				ivMore.setImageResource(R.drawable.more_down);
				viewOfFrameWork = mInflater.inflate(R.layout.fw_more, flFrameWork, true);
				initMorePage();
				break;
			case R.id.ivHome:
				ivHome.setImageResource(R.drawable.home_down);
				isCurrentTop = false;
				viewOfFrameWork = mInflater.inflate(R.layout.fw_list, flFrameWork, true);

				refreshArchives();
				initListView();
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener morePageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivLogout:
				// Blanking the stored name and password in the "login" preferences, then resetting
				// the static user to the guest state, before the login screen is opened and this
				// one finished.
				SharedPreferences setting = MainActivity.this.getSharedPreferences("login", MODE_PRIVATE);
				SharedPreferences.Editor editor = setting.edit();
				editor.putString("password", "");
				editor.putString("username", "");
				editor.commit();

				LoadingActivity.appUserID = -1;
				LoadingActivity.appUserName = "游客";

				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.ivAbout:
				// Inflated on top of the frame's first child, which is hidden; the back key
				// removes child 1 and shows child 0 again.
				viewOfFrameWork = mInflater.inflate(R.layout.fw_help_text, flFrameWork, true);
				flFrameWork.getChildAt(0).setVisibility(View.INVISIBLE);

				TextView tvAbout = (TextView) viewOfFrameWork.findViewById(R.id.tv_Help);
				tvAbout.setText("秀别人的囧，让别人无囧可秀！世界上最遥远的距离就是寻找快乐的你，看到了秀囧网，却没点击。每天秀囧一下，快乐原来可以这么简单！");
				break;
			case R.id.ivHelp:
				viewOfFrameWork = mInflater.inflate(R.layout.fw_help_text, flFrameWork, true);
				flFrameWork.getChildAt(0).setVisibility(View.INVISIBLE);

				TextView tvHelp = (TextView) viewOfFrameWork.findViewById(R.id.tv_Help);
				tvHelp.setText("1.  会员首次使用本软件时填写用户名密码登陆，以后启动本软件会自动以该账号登陆。如需换账号请到更多选项卡中点击退出当前账号即可。\n\n2.  为确保软件流畅度，在列表中我们不提供对GIF的动态播放，要看带有GIF图片的帖子请直接点击帖子进入详细页面有即可观看。\n");
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener ivRemarkDeliverClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the field from the detail page, since viewOfFrameWork was set to that page
			// when it was opened.
			EditText txtContent = (EditText) viewOfFrameWork.findViewById(R.id.edtContent);
			String strContent = txtContent.getText().toString().trim();
			// Length is counted in bytes of the platform charset, not in characters; in UTF-8
			// three Chinese characters give 9 bytes and are refused, four give 12 and are sent.
			if (strContent.getBytes().length < 10) {
				Toast.makeText(MainActivity.this, "回帖内容过短", Toast.LENGTH_SHORT).show();
			} else {
				remarkOnArchive(currentArcID, LoadingActivity.appUserID, strContent);
			}
		}
	};

	View.OnClickListener ivDeliverClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText txtTitle = (EditText) viewOfFrameWork.findViewById(R.id.edtTitle);
			String strTitle = txtTitle.getText().toString().trim();
			if (strTitle == null || strTitle.contentEquals("")) {
				Toast.makeText(MainActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
			} else {
				EditText txtContent = (EditText) viewOfFrameWork.findViewById(R.id.edtContent);
				String strContent = txtContent.getText().toString().trim();
				if (strContent == null || strContent.contentEquals("")) {
					Toast.makeText(MainActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The spinner holds MarkStruct items from LoadingActivity.appMarkArray; the ID
					// it yields is sent as the tag name.
					Spinner spMark = (Spinner) viewOfFrameWork.findViewById(R.id.spMark);
					if (spMark.getSelectedItem() == null) {
						Toast.makeText(MainActivity.this, "请选择标签", Toast.LENGTH_SHORT).show();
					} else {
						MarkStruct mark = (MarkStruct) spMark.getSelectedItem();
						String strMarkName = mark.GetID();
						deliverArchiveToMark(strMarkName, strTitle, strContent);
					}
				}
			}
		}
	};

	View.OnClickListener btnPageIndexClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button's label is the 1-based page number; the request below uses it minus one
			// as a 0-based page index.
			TextView tvCurPageIndex = (TextView) v;
			String strPageIndex = tvCurPageIndex.getText().toString();
			long pageIndex = Long.parseLong(strPageIndex);

			loadArchivesInMark(curMarkName, pageIndex - 1, 20);

			// Paging is done by shifting all five labels by 4, so the current page stays visible:
			// labels 5..9 become 1..5 when the first button (5) is pressed, and 1..5 become 5..9
			// when the last (5) is pressed.
			if (v.getId() == bottomBarList[0]) {
				// On page 1 the first button has nothing before it, so the labels are left alone.
				if (pageIndex > 1) {
					for (int i = 0; i < 5; i++) {
						TextView tvPageIndex = (TextView) flFrameWork.findViewById(bottomBarList[i]);
						tvPageIndex.setText(String.valueOf(Long.parseLong(tvPageIndex.getText().toString()) - 4));
						((FrameLayout) tvPageIndex.getParent()).setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (v.getId() == bottomBarList[1] ||
						v.getId() == bottomBarList[2] ||
						v.getId() == bottomBarList[3]) {
					
				} else {
					// If the last label is already the last page, there is nothing further to
					// show, so the labels are kept.
					if (pageIndex >= totalPageNum) {
						//do nothing
					} else {
						for (int i = 0; i < 5; i++) {
							TextView tvPageIndex = (TextView) flFrameWork.findViewById(bottomBarList[i]);
							// Reuses pageIndex for each new label; with 7 pages and labels 1..5,
							// pressing 5 makes 5,6,7,8,9 and hides 8 and 9 since they pass
							// totalPageNum.
							pageIndex = Long.parseLong(tvPageIndex.getText().toString()) + 4;
							tvPageIndex.setText(String.valueOf(pageIndex));

							if (pageIndex > totalPageNum) {
								((FrameLayout) tvPageIndex.getParent()).setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			}
		}
	};

	// 数据读取结果回调
	Handler archivesResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SoapObject sObj = (SoapObject) msg.obj;

			// A null result means the web call failed; the adapter and dialog steps below still
			// run so the list is shown and the dialog closed.
			if (sObj == null) {
				Toast.makeText(MainActivity.this, "Web服务调用失败！", Toast.LENGTH_LONG).show();
			} else {
				if (sObj.getPropertyCount() > 0) {
					for (int i = 0; i < sObj.getPropertyCount(); i++) {
						ArchiveStruct archive = new ArchiveStruct();
						SoapObject arcItem = (SoapObject) sObj.getProperty(i);

						// Each child of the result is one post, read by property name; the IDs and
						// click counts must parse as longs or the handler throws.
						archive.arcID = Long.parseLong(arcItem.getProperty("arcID").toString());
						archive.clickNum = Long.parseLong(arcItem.getProperty("clickNum").toString());
						archive.arcTitle = arcItem.getProperty("arcTitle").toString();
						// "anyType{}" is what the SOAP layer yields for an empty element, so it is
						// turned into an empty string for text fields and treated as "no picture"
						// for paths.
						if (archive.arcTitle.contentEquals("anyType{}")) {
							archive.arcTitle = "";
						}
						archive.arcContent = arcItem.getProperty("arcContent").toString();
						if (archive.arcContent.contentEquals("anyType{}")) {
							archive.arcContent = "";
						}
						archive.arcPicPath = arcItem.getProperty("arcPicPath").toString();
						archive.userName = arcItem.getProperty("userName").toString();
						archive.userPicPath = arcItem.getProperty("userPicPath").toString();
						archive.pubTime = arcItem.getProperty("pubTime").toString();

						lstArchives.add(archive);

						if (!archive.userPicPath.contentEquals("anyType{}")) {

							// The index is the post's position just after adding it, which the
							// picture handlers use to find the post again when its bytes arrive.
							PicDownStruct pds = new PicDownStruct(lstArchives.size() - 1, archive.userPicPath);
							pdArchivePicUserThread.AddItemToDownLoad(pds);
						}
						if (!archive.arcPicPath.contentEquals("anyType{}")) {
							PicDownStruct pds = new PicDownStruct(lstArchives.size() - 1, archive.arcPicPath);
							pdArchivePicThread.AddItemToDownLoad(pds);
						}
					}
				}
			}

			// The adapter is attached only on the first result for a newly inflated list; after
			// that a change notice is enough.
			if (lstContent.getAdapter() == null) {
				lstContent.setAdapter(lvArchiveAdapter);
			} else {
				lvArchiveAdapter.notifyDataSetChanged();
			}

			if (isRefreshingData) {
				if (lstHeader != null) {
					isRefreshingData = false;
					((TextView) lstHeader.findViewById(R.id.tvRefresh)).setText("下拉可以刷新");
					updateRefreshDate();

					// Position 0 is the pull-to-refresh header, so selecting 1 scrolls it out of
					// view once the refresh ends.
					lstContent.setSelection(1);
				}
			}
			
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// notify wakes one thread waiting on each download thread's monitor, if any, so queued
			// pictures are fetched once the list has been filled.
			synchronized (pdArchivePicUserThread) {
				pdArchivePicUserThread.notify();
			}
			synchronized (pdArchivePicThread) {
				pdArchivePicThread.notify();
			}
		}
	};

	Handler remarksResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SoapObject sObj = (SoapObject) msg.obj;

			if (sObj == null) {
				Toast.makeText(MainActivity.this, "Web服务调用失败！", Toast.LENGTH_LONG).show();
			} else {
				if (sObj.getPropertyCount() > 0) {
					// Same parsing as for posts: each child is one remark, and its picture is
					// queued with its index in lstRemarks.
					for (int i = 0; i < sObj.getPropertyCount(); i++) {
						RemarkStruct remark = new RemarkStruct();
						SoapObject remarkItem = (SoapObject) sObj.getProperty(i);

						remark.remarkID = Long.parseLong(remarkItem.getProperty("remarkID").toString());
						remark.userName = remarkItem.getProperty("userName").toString();
						remark.pubTime = remarkItem.getProperty("pubTime").toString();
						remark.remarkContent = remarkItem.getProperty("remarkContent").toString();
						if (remark.remarkContent.contentEquals("anyType{}")) {
							remark.remarkContent = "";
						}
						remark.userPicPath = remarkItem.getProperty("userPicPath").toString();

						lstRemarks.add(remark);

						if (!remark.userPicPath.contentEquals("anyType{}")) {
							PicDownStruct pds = new PicDownStruct(lstRemarks.size() - 1, remark.userPicPath);
							pdRemarkPicUserThread.AddItemToDownLoad(pds);
						}
					}
				}
			}
			if (lstRemark.getAdapter() == null) {
				lstRemark.setAdapter(lvRemarkAdapter);
			} else {
				lvRemarkAdapter.notifyDataSetChanged();
			}
			
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			synchronized (pdRemarkPicUserThread) {
				pdRemarkPicUserThread.notify();
			}
		}
	};
	
	Handler deliverResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strMessage = "";
			if (msg.obj == null) {
				strMessage = "Web服务调用失败！";
			} else {
				// Boolean.parseBoolean is true only for the text "true" in any case, so any other
				// reply counts as a failure.
				boolean bSuccess = Boolean.parseBoolean(msg.obj.toString());
				if (bSuccess) {
					strMessage = "发表成功";
					
					// A bare view with the home icon's id makes the menu listener switch to the
					// home tab, which reloads the newest posts so the new one shows.
					View v = new View(MainActivity.this);
					v.setId(R.id.ivHome);
					onMenuItemClicked.onClick(v);
				} else {
					strMessage = "发表失败";
				}
			}
			
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			Toast.makeText(MainActivity.this, strMessage, Toast.LENGTH_LONG).show();
		}
	};
	
	Handler remarkResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strMessage = "";
			if (msg.obj == null) {
				strMessage = "Web服务调用失败！";
			} else {
				boolean bSuccess = Boolean.parseBoolean(msg.obj.toString());
				if (bSuccess) {
					strMessage = "评论成功";
					EditText txtContent = (EditText) viewOfFrameWork.findViewById(R.id.edtContent);
					txtContent.setText("");
				} else {
					strMessage = "评论失败";
				}
			}
			
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			Toast.makeText(MainActivity.this, strMessage, Toast.LENGTH_LONG).show();
			
			// An empty exclusion list makes loadRemarksInArchive clear the remarks and reload the
			// first 20, so the new remark shows at its place.
			loadRemarksInArchive(currentArcID, 20, "");
			lvRemarkAdapter.notifyDataSetChanged();
		}
	};

	Handler archivesCountInMarkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ceiling division into 20-post pages: 45 posts give 3 pages, 40 give 2, and a null or
			// 0 result gives 0 pages.
			totalPageNum = (msg.obj == null ? 0 : Long.parseLong(msg.obj.toString()));
			if (totalPageNum % 20 != 0) {
				totalPageNum = totalPageNum / 20 + 1;
			} else {
				totalPageNum = totalPageNum / 20;
			}

			// The buttons are in the frame, under a post's page too; a tab left meanwhile has none.
			if (flFrameWork.findViewById(bottomBarList[0]) == null) {
				return;
			}
			
			// With fewer than 5 pages the extra buttons are hidden; with 3 pages, buttons 4 and 5
			// are hidden and only 1 to 3 get a listener below.
			if (totalPageNum < 5) {
				for (int i = (int) totalPageNum; i < 5; i++) {
					TextView tvPageIndex = (TextView) flFrameWork.findViewById(bottomBarList[i]);
					((FrameLayout) tvPageIndex.getParent()).setVisibility(View.INVISIBLE);
				}
			}
			
			int maxIndex = 5;
			if (totalPageNum < 5) {
				maxIndex = (int) totalPageNum;
			}
			
			for (int i = 0; i < maxIndex; i++) {
				TextView tvPageIndex = (TextView) flFrameWork.findViewById(bottomBarList[i]);
				tvPageIndex.setOnClickListener(btnPageIndexClickListener);
			}
		}
	};

	private Handler archiveUserPicDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Pictures can arrive after the list was cleared for a new load; an empty list stops
			// get(index) from being reached.
			if (lstArchives == null) {
				return;
			}
			if (lstArchives.size() == 0) {
				return;
			}
			byte[] imagedata = (byte[]) msg.obj;
			if (imagedata != null) {
				// The index was the post's position when its picture was queued, passed back in
				// the message's data under "index".
				int index = msg.getData().getInt("index");
				ArchiveStruct archive = lstArchives.get(index);
				archive.userPicData = imagedata;
				if (lvArchiveAdapter != null) {
					// A change notice is sent only while the list has an adapter, so a list
					// waiting for its first result is not touched.
					if (lstContent.getAdapter() != null) {
						lvArchiveAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	private Handler archivePicDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (lstArchives == null) {
				return;
			}
			if (lstArchives.size() == 0) {
				return;
			}
			byte[] imagedata = (byte[]) msg.obj;
			if (imagedata != null) {
				int index = msg.getData().getInt("index");
				ArchiveStruct archive = lstArchives.get(index);
				archive.arcPicData = imagedata;
				if (lvArchiveAdapter != null) {
					if (lstContent.getAdapter() != null) {
						lvArchiveAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	private Handler remarkUserPicDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Same pattern as the post pictures, for remark authors' pictures, indexed in
			// lstRemarks.
			if (lstRemarks == null) {
				return;
			}
			if (lstRemarks.size() == 0) {
				return;
			}
			byte[] imagedata = (byte[]) msg.obj;
			if (imagedata != null) {
				int index = msg.getData().getInt("index");
				RemarkStruct remark = lstRemarks.get(index);
				remark.userPicData = imagedata;
				if (lvRemarkAdapter != null) {
					if (lstRemark.getAdapter() != null) {
						lvRemarkAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		init();
	}

	@Override
	public void onDestroy() {
		// The whole process is ended here when LoadingActivity has marked the app as exiting,
		// which also stops the static download threads.
		if (LoadingActivity.isAppExit) {
			System.exit(0);
		}
		
		super.onDestroy();
	}

	AbsListView.OnScrollListener lstScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	View.OnTouchListener lstHeaderTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ListView lv = (ListView) v;

			// A refresh is armed only if the touch starts while the header row (position 0) is on
			// screen, and the start height is kept for the release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (lv.getFirstVisiblePosition() == 0) {
					shouldRefreshing = true;
					currentY = event.getY();
				} else {
					shouldRefreshing = false;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (shouldRefreshing) {
					// A drag of more than 10 pixels downward from the start triggers the refresh;
					// a shorter or upward move does nothing.
					if (event.getY() - currentY > 10) {
						((TextView) lv.findViewById(R.id.tvRefresh)).setText("正在刷新...");
						refreshArchives();
					}
				}
			}
			// Returning false lets the list carry on with its own scrolling and item clicks for
			// the same touch.
			return false;
		}
	};

	private void refreshArchives() {
		if (isRefreshingData == false) {
			isRefreshingData = true;
			loadArchives(isCurrentTop, true, 20, "");
		}
	}

	private void loadArchives(boolean isTop, boolean shouldClear, int requestCount, String strExcludedIDs) {
		if (shouldClear) {
			// Clearing the list makes the queued picture indices meaningless, so both download
			// queues are cleared with it.
			lstArchives.clear();
			lvArchiveAdapter.notifyDataSetChanged();
			pdArchivePicThread.ClearDownloadingItems();
			pdArchivePicUserThread.ClearDownloadingItems();
		}
		
		try {

			NetRequestThread nrThread = new NetRequestThread(archivesResultHandler);
			String strMethodName;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("requestCount", requestCount);
			params.put("strExcludedIDs", strExcludedIDs);
			if (isTop) {
				strMethodName = "GetTopArchives";
			} else {
				strMethodName = "GetNewestArchives";
			}

			nrThread.doStart(strMethodName, params);

			// One progress dialog is created lazily and shared by every request; each result
			// handler dismisses it, with only its message changing per request.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("数据请求中...");
				mProgressDialog.setIndeterminate(true);
			} else {
				mProgressDialog.setMessage("数据请求中...");
			}
			mProgressDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only asks for the post count of a tag; archivesCountInMarkHandler turns it into pages and
	 * wires the pager.
	 */
	private void getTotalPageNum(String markName) {
		try {
			NetRequestThread nrThread = new NetRequestThread(archivesCountInMarkHandler);
			String strMethodName;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("markName", markName);
			strMethodName = "GetArchivesCountInMark";

			nrThread.doStart(strMethodName, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Always replaces the list, since each pager page is shown alone; pageIndex is 0-based.
	 */
	private void loadArchivesInMark(String markName, long pageIndex, int countPerPage) {
		lstArchives.clear();
		lvArchiveAdapter.notifyDataSetChanged();
		pdArchivePicThread.ClearDownloadingItems();
		pdArchivePicUserThread.ClearDownloadingItems();
		try {
			NetRequestThread nrThread = new NetRequestThread(archivesResultHandler);
			String strMethodName;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("markName", markName);
			params.put("pageIndex", pageIndex);
			params.put("countPerPage", countPerPage);
			strMethodName = "GetArchivesInMark";

			nrThread.doStart(strMethodName, params);

			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("数据请求中...");
				mProgressDialog.setIndeterminate(true);
			} else {
				mProgressDialog.setMessage("数据请求中...");
			}
			mProgressDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void remarkOnArchive(long archiveID, long userID, String remarkContent) {
		try {
			// A new remark is sent only when no earlier remark request is still running, so a
			// second tap during a send is ignored.
			if (remarkThread == null || remarkThread.isAlive() == false) {
				remarkThread = new NetRequestThread(remarkResultHandler);
				String strMethodName;
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("archiveID", archiveID);
				params.put("userID", userID);
				params.put("remarkContent", remarkContent);
				strMethodName = "RemarkOnArchive";

				remarkThread.doStart(strMethodName, params);

				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(this);
					mProgressDialog.setMessage("评论中...");
					mProgressDialog.setIndeterminate(true);
				} else {
					mProgressDialog.setMessage("评论中...");
				}
				mProgressDialog.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void deliverArchiveToMark(String strMarkName, String strTitle, String strContent) {
		try {
			// As with remarks, a publish request starts only if the last one has finished.
			if (deliverThread == null || deliverThread.isAlive() == false) {
				deliverThread = new NetRequestThread(deliverResultHandler);
				String strMethodName;
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("markName", strMarkName);
				params.put("strTitle", strTitle);
				params.put("strContent", strContent);
				params.put("userID", LoadingActivity.appUserID);
				strMethodName = "PublishArchiveToMark";
				deliverThread.doStart(strMethodName, params);
				
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(this);
					mProgressDialog.setMessage("发表中...");
					mProgressDialog.setIndeterminate(true);
				} else {
					mProgressDialog.setMessage("发表中...");
				}
				mProgressDialog.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initBaseStructs() {
		if (lvArchiveAdapter == null) {
			lvArchiveAdapter = new ListArchivesAdapter(this);
		}
		if (lstArchives == null) {
			lstArchives = new ArrayList<ArchiveStruct>();
		}
		if (lvRemarkAdapter == null) {
			lvRemarkAdapter = new ListRemarksAdapter(this);
		}
		if (lstRemarks == null) {
			lstRemarks = new ArrayList<RemarkStruct>();
		}
		// The download threads are static, so each is started once per process and reused by later
		// instances of this activity, which hand them their own handlers.
		if (pdArchivePicUserThread == null) {
			pdArchivePicUserThread = new PicDownloadThread(archiveUserPicDownloadHandler);
			pdArchivePicUserThread.start();
		}
		if (pdArchivePicThread == null) {
			pdArchivePicThread = new PicDownloadThread(archivePicDownloadHandler);
			pdArchivePicThread.start();
		}
		if (pdRemarkPicUserThread == null) {
			pdRemarkPicUserThread = new PicDownloadThread(remarkUserPicDownloadHandler);
			pdRemarkPicUserThread.start();
		}
		// Reassigned on every creation so that pictures reach the handlers of the instance now
		// showing, even when the threads were made by an earlier one.
		pdArchivePicUserThread.handle = archiveUserPicDownloadHandler;
		pdArchivePicThread.handle = archivePicDownloadHandler;
		pdRemarkPicUserThread.handle = remarkUserPicDownloadHandler;
		mInflater = this.getLayoutInflater();

		flFrameWork = (FrameLayout) findViewById(R.id.fl_framework);
		// The frame starts with the post list layout, which init then fills through
		// refreshArchives and initListView.
		viewOfFrameWork = mInflater.inflate(R.layout.fw_list, flFrameWork, true);
		isCurrentTop = false;
	}

	private void updateRefreshDate() {
		TextView tvHello = (TextView) lstHeader.findViewById(R.id.txtHello);
		Calendar cal = Calendar.getInstance();
		// The hour is in 24-hour form, taken from the device's current time when the list is built
		// or a refresh ends.
		String curTime = "最后更新: " + cal.get(Calendar.HOUR_OF_DAY) + ": " + cal.get(Calendar.MINUTE);
		tvHello.setText("欢迎您," + LoadingActivity.appUserName + ". " + curTime);

	}

	private void initListView() {

		lstContent = (ListView) viewOfFrameWork.findViewById(R.id.lv_Content);
		lstContent.setOnItemClickListener(archiveClickListener);

		// A "more" row at the list's end; its click loads the next 20 posts after those shown.
		TextView tvFooter = new TextView(this);
		tvFooter.setGravity(Gravity.CENTER);
		tvFooter.setHeight(40);
		tvFooter.setText("更    多");
		tvFooter.setTextSize(20);
		tvFooter.setTextColor(Color.BLACK);
		tvFooter.setBackgroundResource(R.drawable.listview_bg);
		tvFooter.setOnClickListener(listMoreClickListener);

		lstContent.addFooterView(tvFooter);

		// The header carries the refresh text and greeting line, and being position 0 it is what
		// the touch listener and setSelection(1) rely on.
		lstHeader = mInflater.inflate(R.layout.fw_archive_top, null);
		lstContent.addHeaderView(lstHeader);

		lstHeader.setBackgroundColor(0xFFE8F1FF);

		lstContent.setOnTouchListener(lstHeaderTouchListener);

		updateRefreshDate();
	}

	private void loadRemarksInArchive(long arcID, int requestCount, String strExcludedIDs) {
		// An empty exclusion list means a fresh load of a post's remarks, so the list and its
		// picture queue are cleared; a non-empty one appends.
		if (strExcludedIDs.contentEquals("")) {
			lstRemarks.clear();
			pdRemarkPicUserThread.ClearDownloadingItems();
		}
		try {
			NetRequestThread nrThread = new NetRequestThread(remarksResultHandler);
			String strMethodName;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("archiveID", arcID);
			params.put("requestCount", requestCount);
			params.put("strExcludedIDs", strExcludedIDs);
			strMethodName = "GetRemarksOfArchive";

			nrThread.doStart(strMethodName, params);

			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("评论加载中...");
				mProgressDialog.setIndeterminate(true);
			} else {
				mProgressDialog.setMessage("评论加载中...");
			}
			mProgressDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void ViewArchiveDetail(ArchiveStruct selectedArc) {
		// Inflated without attaching, then added as the frame's second child so the list below
		// stays as child 0, hidden, and comes back on the back key.
		viewOfFrameWork = mInflater.inflate(R.layout.fw_archive_remark, flFrameWork, false);
		flFrameWork.getChildAt(0).setVisibility(View.INVISIBLE);
		flFrameWork.addView(viewOfFrameWork);

		View detailView = flFrameWork.getChildAt(1);

		String fileCode = "";
		// fill in any details dynamically here
		ImageView ivUser = (ImageView) detailView.findViewById(R.id.ivUser);
		if (selectedArc.userPicData != null) {
			Bitmap bm = BitmapFactory.decodeByteArray(selectedArc.userPicData, 0, selectedArc.userPicData.length);
			ivUser.setImageBitmap(bm);
		} else {
			ivUser.setImageResource(R.drawable.portrait);
		}

		ImageView ivContent = (ImageView) detailView.findViewById(R.id.ivContent);
		gvContent = (GifView) detailView.findViewById(R.id.gifContent);
		// Checks the file's type from its first two bytes: their decimal values are joined as
		// text, so bytes 71 and 73 give "7173", and only that case is sent to the GIF view.
		if (selectedArc.arcPicData != null) {
			fileCode += Integer.toString(selectedArc.arcPicData[0] & 0xFF);
			fileCode += Integer.toString(selectedArc.arcPicData[1] & 0xFF);
			int fileType = Integer.parseInt(fileCode);

			if (fileType == 7173) { // G:71 I:73
				gvContent.setGifImageType(GifView.GifImageType.WAIT_FINISH);

				gvContent.setGifImage(selectedArc.arcPicData);
				
				ivContent.setImageBitmap(null);
			} else {
				Bitmap bm = BitmapFactory.decodeByteArray(selectedArc.arcPicData, 0, selectedArc.arcPicData.length);
				ivContent.setImageBitmap(bm);
	
				// The GIF view is shrunk to zero size so only the static image takes room on the
				// page.
				gvContent.setShowDimension(0, 0);
			}
		} else { // 不包含图片的时候
			ivContent.setImageBitmap(null);
			gvContent.setShowDimension(0, 0);
		}

		TextView tvUserName = (TextView) detailView.findViewById(R.id.tvUserName);
		tvUserName.setText(selectedArc.userName);

		// Set to the post's author, the same as the name above it.
		TextView tvRemarkUserName = (TextView) detailView.findViewById(R.id.tvRemarkUserName);
		tvRemarkUserName.setText(selectedArc.userName);

		TextView tvTitle = (TextView) detailView.findViewById(R.id.tvTitle);
		tvTitle.setText(selectedArc.arcTitle);

		TextView tvContent = (TextView) detailView.findViewById(R.id.tvContent);
		tvContent.setText(selectedArc.arcContent);

		ImageView ivDeliver = (ImageView) detailView.findViewById(R.id.ivDeliver);
		ivDeliver.setOnClickListener(ivRemarkDeliverClickListener);

		lstRemark = (ListView) detailView.findViewById(R.id.lstRemark);

		TextView tvFooter = new TextView(this);
		tvFooter.setGravity(Gravity.CENTER);
		tvFooter.setHeight(40);
		tvFooter.setText("更    多");
		tvFooter.setTextSize(20);
		tvFooter.setTextColor(Color.BLACK);
		tvFooter.setBackgroundResource(R.drawable.listview_bg);
		tvFooter.setOnClickListener(listRemarkMoreClickListener);
		lstRemark.addFooterView(tvFooter);

		// Stored before loading so that posting a remark and the "more" row both address this
		// post.
		currentArcID = selectedArc.arcID;
		loadRemarksInArchive(selectedArc.arcID, 20, "");
	}

	private void initMark() {
		TableLayout tlMark = (TableLayout) viewOfFrameWork.findViewById(R.id.tableMarks);
		TableRow trMark = null;

		for (int i = 0; i < LoadingActivity.appMarkArray.size(); i++) {
			// Three tags per row: a new row starts at every index divisible by 3, so 7 tags give
			// rows of 3, 3 and 1.
			if (i % 3 == 0) {
				trMark = (TableRow) mInflater.inflate(R.layout.fw_mark_tr, tlMark, false);
				tlMark.addView(trMark);
			}

			TextView tvMark = (TextView) mInflater.inflate(R.layout.fw_mark_tv1, trMark, false);
			tvMark.setText(LoadingActivity.appMarkArray.get(i).showName);

			// Builds an opaque color by adding shifted parts that do not overlap: red and green
			// each 0 to 254, blue only 0 to 124.
			int alpha = 0xFF000000;
			int red = ((int) (Math.random() * 255)) << 16;
			int green = ((int) (Math.random() * 255)) << 8;
			int blue = ((int) (Math.random() * 125));
			int finalColor = alpha + red + green + blue;
			tvMark.setTextColor(finalColor);

			tvMark.setTag(LoadingActivity.appMarkArray.get(i).markName);

			tvMark.setOnClickListener(tvMarkClickListener);
			trMark.addView(tvMark);
			// A spacer view follows the first and second tag of each row, but not the third.
			if (i % 3 != 2) {
				TextView tvMark1 = (TextView) mInflater.inflate(R.layout.fw_mark_tv2, trMark, false);
				trMark.addView(tvMark1);

			}
		}
	}

	private void initDeliver() {
		ImageView ivDeliver = (ImageView) viewOfFrameWork.findViewById(R.id.ivDeliver);
		ivDeliver.setOnClickListener(ivDeliverClickListener);

		Spinner spMark = (Spinner) viewOfFrameWork.findViewById(R.id.spMark);
		// The spinner shows the same MarkStruct list the tag page uses, so the items' text comes
		// from that type's toString.
		ArrayAdapter<MarkStruct> adapter = new ArrayAdapter<MarkStruct>(this, 
																		android.R.layout.simple_spinner_item,
																		LoadingActivity.appMarkArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spMark.setAdapter(adapter);
	}

	private void initMorePage() {
		ImageView ivAbout = (ImageView) viewOfFrameWork.findViewById(R.id.ivAbout);
		ImageView ivHelp = (ImageView) viewOfFrameWork.findViewById(R.id.ivHelp);
		ImageView ivLogout = (ImageView) viewOfFrameWork.findViewById(R.id.ivLogout);

		ivAbout.setOnClickListener(morePageClickListener);
		ivHelp.setOnClickListener(morePageClickListener);
		ivLogout.setOnClickListener(morePageClickListener);
	}

	private void initMenu() {
		ivHome = (ImageView) findViewById(R.id.ivHome);
		ivTop = (ImageView) findViewById(R.id.ivTop);
		ivMark = (ImageView) findViewById(R.id.ivMark);
		ivDeliver = (ImageView) findViewById(R.id.ivDeliver);
		ivMore = (ImageView) findViewById(R.id.ivMore);

		ivHome.setOnClickListener(onMenuItemClicked);
		ivTop.setOnClickListener(onMenuItemClicked);
		ivMark.setOnClickListener(onMenuItemClicked);
		ivDeliver.setOnClickListener(onMenuItemClicked);
		ivMore.setOnClickListener(onMenuItemClicked);
	}

	private void init() {
		initBaseStructs();
		// Must follow initBaseStructs, which makes the lists, adapters, download threads and the
		// list layout that the request and initListView use.
		refreshArchives();
		initListView();
		initMenu();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean suc = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A second child in the frame is a detail, help or about page; back removes it and
			// shows the list or menu page under it instead of leaving.
			if (flFrameWork.getChildCount() > 1) {
				flFrameWork.removeViewAt(1);
				flFrameWork.getChildAt(0).setVisibility(View.VISIBLE);

				if(gvContent != null) {
					gvContent.setGifImageType(GifView.GifImageType.COVER);
					gvContent = null;
				}
			} else {
				// Only the first event of a held back key asks to exit, so key repeats do not call
				// it again.
				if (event.getRepeatCount() == 0) {
					LoadingActivity.ExitApplication(this);
				}
			}
			break;

		default:
			suc = super.onKeyDown(keyCode, event);
			break;
		}
		// True for the back key, since it is always handled here; other keys return what the base
		// class returns.
		return suc;

	}
}
