/*
 * Feeds a grid of scanned SD-card items to an Android adapter view, with each cell showing a
 * thumbnail, a file name and a transfer state bar. Items live in the static picList, which every
 * adapter instance shares and which is emptied whenever a new adapter is built. addFiles appends
 * items with unique file names and deleteFiles removes the given objects. Selections are kept
 * separately in picNumber as position strings, changed through addNumber, delNumber and clear, and
 * read back by getView and cancelFiles. Every mutating call ends with notifyDataSetChanged so the
 * grid redraws from the new state.
 */
package com.renberio.symasdcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.renberio.ultradronenew.MyApplication;
import com.renberio.ultradronenew.NewLibSdCardActivity;
import com.renberio.ultradronenew.R;
import com.renberio.ultradronenew.WifiStateReceiver;
import com.renberio.ultradronenew.lgUtil;

import java.util.ArrayList;
import java.util.List;

public class ScanAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Static, so every ScanAdapter, and any class reading ScanAdapter.picList, sees the same list.
	 */
	public static List<ScanImage> picList = new ArrayList<ScanImage>();
	private int screenHeight = 0;
	/**
	 * Selected grid positions stored as decimal strings, for example position 4 as "4"; they refer
	 * to positions, not items.
	 */
	private List<String> picNumber = new ArrayList<>();

	public ScanAdapter(Context context) {
		System.out.println("----new ReviewAdapter()----");
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// Clearing the shared static list here drops items added through any earlier adapter.
		picList.clear();
		picNumber.clear();
	}

	/**
	 * Skips the item when any existing entry has an equal file name, found by a linear scan; an
	 * entry with a null file name would make equals throw NullPointerException.
	 */
	public void addFiles(ScanImage scanImg) {
		for (int i = 0; i < picList.size(); i++) {
			if (picList.get(i).getFileName().equals(scanImg.getFileName())) {
				return;
			}
		}
		picList.add(scanImg);
		notifyDataSetChanged();
	}

	public void refreshadapter() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (picList == null) {
			return 0;
		} else {
			return picList.size();
		}
	}

	@Override
	public ScanImage getItem(int position) {
		return picList.get(position);
	}

	public void addNumber(String number) {
		picNumber.add(number);
		notifyDataSetChanged();
	}

	public void delNumber(String number) {
		// remove(Object) drops only the first equal string, so a position added twice stays
		// selected once.
		picNumber.remove(number);
		notifyDataSetChanged();
	}

	public void clear() {
		picNumber.clear();
		notifyDataSetChanged();
	}

	/**
	 * ScanImage does not override equals, so contains and remove match only the very same object
	 * instances, not items with the same path.
	 */
	public void deleteFiles(List<ScanImage> filedatas) {
		for (ScanImage scanImg : filedatas) {
			if (picList.contains(scanImg)) {
				picList.remove(scanImg);
			}
		}
		// Selections are cleared because removal shifts later items to lower positions, so the
		// stored position strings would point at other items.
		picNumber.clear();
		notifyDataSetChanged();
	}

	/**
	 * Parses each selected position back to an index and sets that item's mode to 1, which getView
	 * draws as an empty progress bar; a non-numeric entry throws NumberFormatException and a
	 * position past the list end throws IndexOutOfBoundsException.
	 */
	public void cancelFiles() {
		if (picNumber != null && picNumber.size() > 0) {
			for (String number : picNumber) {
				int position = Integer.parseInt(number);
				picList.get(position).setLoadmode(1);
			}
			picNumber.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScanHolder holder;
		// A view is inflated only when no recycled view is offered; lookups and sizing run once
		// per inflated view and are reused through the ScanHolder tag.
		if (convertView == null) {
			holder = new ScanHolder();
			convertView = inflater.inflate(R.layout.activity_sdscangrid, null);
			holder.bgimg =  convertView.findViewById(R.id.scan_bgimage);
			holder.bottomlayout =  convertView.findViewById(R.id.scan_bottom_layout);
			holder.bottomimg =  convertView.findViewById(R.id.sd_bottom_img);
			holder.bottompro =  convertView.findViewById(R.id.sd_bottom_progress);
			holder.downcompleted =  convertView.findViewById(R.id.sd_completed);
			holder.selecticon =  convertView.findViewById(R.id.sd_selecticon);
			holder.filename =  convertView.findViewById(R.id.sd_filesname);
			screenHeight = lgUtil.getH(context);
			ViewGroup.LayoutParams layoutParams = holder.bgimg.getLayoutParams();
			// Image height is half of 65% of the lgUtil.getH value, less a 1/50 gap; with 1000 px
			// this gives (650 - 20) / 2 = 315 px, and the bottom bar gets a sixth of that, 52 px.
			layoutParams.height = (int) ((screenHeight*0.65-screenHeight*0.6/30)/2);
			ViewGroup.LayoutParams layoutParams2 = holder.bottomlayout.getLayoutParams();
			layoutParams2.height = (int) ((screenHeight*0.65-screenHeight*0.6/30)/2/6);
			convertView.setTag(holder);
		} else {
			holder = (ScanHolder) convertView.getTag();
		}
		final ScanImage scanImg = getItem(position);
		// The thumbnail is loaded from the local photo path only when isJHWifi returns false.
		if (!WifiStateReceiver.isJHWifi(context)) {
			String localPhoto = ImageDownloader.Scheme.FILE.wrap(scanImg.getPhotoPath());
			NewLibSdCardActivity.imageLoader.displayImage(localPhoto, holder.bgimg, MyApplication.defaultOptions);
		}
		// Mode 3 shows a full bar with 100%, mode 1 an empty bar, mode 2 the live percentage with
		// the select icon always shown, and any other mode the plain bottom image tinted red when
		// selected.
		if (scanImg.getLoadmode()==3) {//完成下载
			holder.downcompleted.setVisibility(View.VISIBLE);
			holder.bottomimg.setVisibility(View.GONE);
			holder.bottompro.setVisibility(View.VISIBLE);
			holder.downcompleted.setText("100%");
			holder.bottompro.setProgress(100);
			if (picNumber.contains(position+"")) {
				holder.selecticon.setVisibility(View.VISIBLE);	
			}else {
				holder.selecticon.setVisibility(View.GONE);
			}
		}else if (scanImg.getLoadmode()==1) {
			holder.bottomimg.setVisibility(View.GONE);
			holder.bottompro.setVisibility(View.VISIBLE);
			holder.downcompleted.setVisibility(View.GONE);
			holder.selecticon.setVisibility(View.GONE);
			holder.bottompro.setProgress(0);
			if (picNumber.contains(position+"")) {
				holder.selecticon.setVisibility(View.VISIBLE);	
			}else {
				holder.selecticon.setVisibility(View.GONE);
			}
		}else if (scanImg.getLoadmode()==2) {//下载中
			holder.bottomimg.setVisibility(View.GONE);
			holder.bottompro.setVisibility(View.VISIBLE);
			holder.downcompleted.setVisibility(View.VISIBLE);
			holder.selecticon.setVisibility(View.VISIBLE);
			holder.bottompro.setProgress(scanImg.getLoadProgress());
			holder.downcompleted.setText(scanImg.getLoadProgress()+"%");
		}else{
			holder.bottomimg.setVisibility(View.VISIBLE);
			holder.bottompro.setVisibility(View.GONE);
			holder.downcompleted.setVisibility(View.GONE);
			if (picNumber.contains(position+"")) {
				holder.bottomimg.setBackgroundResource(R.color.red);
				holder.selecticon.setVisibility(View.VISIBLE);	
			}else {
				holder.bottomimg.setBackgroundResource(R.color.gridblack);
				holder.selecticon.setVisibility(View.GONE);
			}
		}

		holder.filename.setText(scanImg.getFileName());

		return convertView;
	}

	/**
	 * View references for one grid cell, stored as the inflated view's tag so recycled cells skip
	 * findViewById.
	 */
	public static class ScanHolder {
		public ImageView bgimg,bottomimg,selecticon;
		public RelativeLayout bottomlayout;
		public ProgressBar bottompro;
		public TextView downcompleted,filename;
	}

}
