/*
 * Backs a grid of scanned images from a list held in a static field, showing each bitmap with a
 * check mark. Selection is kept in a separate list of positions stored as strings. The add, delete
 * and clear methods change these lists and call notifyDataSetChanged so the grid redraws.
 */
package com.renberio.ultradronenew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renberio.symasdcard.ScanImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片列表适配器
 */
public class LocalScanAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The field is static, so every adapter instance and any class using LocalScanAdapter.picList
	 * see the same list.
	 */
	public static List<ScanImage> picList = new ArrayList<ScanImage>();//适配器数据集合
	/**
	 * Selected positions as decimal strings, such as "3"; getView matches position+"" against
	 * them.
	 */
	private List<String> picNumber = new ArrayList<String>();
	private int screenHeight = 0;
	public boolean isDownloadStatus = false;


	public LocalScanAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public String getItem(int position) {
		return picList.get(position).getFileName();
	}

	public ScanImage getItemL(int position){
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addNumber(String position){
		picNumber.add(position);
		notifyDataSetChanged();
	}
	public void addPhoto(ScanImage scanImage){
		picList.add(scanImage);
		notifyDataSetChanged();
	}
	/**
	 * remove(Object) drops the first equal string, not the element at an index.
	 */
	public void delNumber(String position){
		picNumber.remove(position);
		notifyDataSetChanged();
	}
	public void clear(){
		picNumber.removeAll(picNumber);
		notifyDataSetChanged();
	}
	/**
	 * Entries are matched by equals. The selection is cleared afterwards because the remaining
	 * positions shift.
	 */
	public void deletePhoto(List<ScanImage> list){
		for (ScanImage scanImage :
				list) {
			if (picList.contains(scanImage)) {
				picList.remove(scanImage);
			}
		}
		picNumber.removeAll(picNumber);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.imagelayout, null);
			viewHolder.snapshotImage = convertView.findViewById(R.id.snapshot_image);
			viewHolder.checkImage = convertView.findViewById(R.id.check_image);

			screenHeight = lgUtil.getH(context);
			ViewGroup.LayoutParams layoutParams1 = viewHolder.snapshotImage.getLayoutParams();
			// The height is (h*0.65 - h*0.6/30)/2, about 0.315h: h=2000 gives (1300-40)/2=630. It
			// is set only when a row is inflated, and recycled rows keep it.
			layoutParams1.height = (int) ((screenHeight * 0.65 - screenHeight * 0.6 / 30) / 2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.snapshotImage.setImageBitmap(picList.get(position).getBitmap());
		viewHolder.checkImage.setImageResource(R.drawable.selecticon);//此为页面上选择按钮

		if(picNumber.contains(position+"")){
			viewHolder.checkImage.setVisibility(View.VISIBLE);
		}else{
			viewHolder.checkImage.setVisibility(View.GONE);
		}
		// Download status hides every check mark, whatever the selection.
		if(isDownloadStatus){
			viewHolder.checkImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class ViewHolder {
		public ImageView snapshotImage;
		public ImageView checkImage;
	}
}
