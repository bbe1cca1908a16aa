/*
 * Shows a full-screen, swipeable pager over the shared scan list, with one page per entry: a
 * zoomable photo and, when the entry has a video, a play icon that opens MyVideoPlayer. The page
 * change listener keeps currentposition and videoabspath for the page on screen. The delete
 * dialog, the share button and the play icon all read these two fields. Deleting removes the files
 * and the list entry, then rebuilds the adapter. Tapping a photo slides the top and bottom bars in
 * or out.
 */
package com.renberio.ultradronenew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberio.symasdcard.ScanAdapter;
import com.renberio.symasdcard.ScanImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图像查看器，在ViewPager中嵌套了可以拖动、伸缩的PhotoView, 实现图片的浏览
 */
public class ImagePagerActivity extends Activity {
	private HackyViewPager mPager;
	private ImagePagerAdapter mAdapter;

	private TextView indicator;//显示当前页码/总页数(1/10,2/10,..)
	private ImageView phototitle;//photo title
	private ImageView videotitle;//video title
	private TextView mtv;//当前显示的图片名
	private View mTopView;
	private View mBottomView;
	private ImageView hackdelete;
	public static final String FILENAME = "filename";
	private List<ScanImage> scanImageList = new ArrayList<ScanImage>();//适配器数据源
	private boolean modechose;//为true时按视频处理(删除提示、分享路径)

	public static final String VIDEO_OR_PHOTO = "modechose";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	private List<ShareItem> mListData;

	private View hackyview = null;
	private ImageView sharedimg;
	private LayoutInflater inflater;
	/**
	 * Holder of the page view last inflated by findHackyView; the call in onCreate makes it
	 * non-null before any pager callback reads it.
	 */
	private HackyHolder holder;
	private boolean firstScrolled;//标记是否滑动ViewPager

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		Log.e(ImageLoader.TAG, "------------------------>进入viewpager");

		mPager = findViewById(R.id.pager);
		indicator = findViewById(R.id.mindicator);
		mtv=findViewById(R.id.mtitleTv);
		hackdelete=findViewById(R.id.hackdelete);
		mTopView = findViewById(R.id.hackytitle);
		mBottomView = findViewById(R.id.hackybottom);
		findHackyView();
		
		// The activity keeps a reference to ScanAdapter's static list, not a copy, so removing an
		// entry here also removes it from that list.
		scanImageList = ScanAdapter.picList;
		firstScrolled = true;
		mAdapter = new ImagePagerAdapter(scanImageList);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(pageChangeListener);//设置监听事件

		// Without the extra the pager opens at index 0.
		int imageIndex = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		mPager.setCurrentItem(imageIndex);//直接滑动至哪张图片

		String filename=getIntent().getStringExtra(FILENAME);
		mtv.setText(filename);

		// Without the extra, modechose defaults to true, so delete prompts and sharing treat the
		// entries as videos.
		modechose=getIntent().getBooleanExtra(VIDEO_OR_PHOTO,true);

		hackdelete.setOnClickListener(new DeleteListener());
	}

	class DeleteListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			AlertDialog.Builder dialog=new AlertDialog.Builder(ImagePagerActivity.this);
			if(modechose){
				dialog.setTitle("Are you sure to delete this video?");
			}else{
				dialog.setTitle("Are you sure to delete this picture?");
			}

			// Yes sits on the negative button and runs the deletion; No, the positive button, has
			// no listener and only closes the dialog.
			dialog.setNegativeButton("Yes",deletelistener);
			dialog.setPositiveButton("No",null);
			dialog.create().show();

		}
	}

	private DialogInterface.OnClickListener deletelistener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// currentposition is kept by pageChangeListener, so this is the page on screen when the
			// dialog was confirmed.
			ScanImage s=scanImageList.get(currentposition);
			// Both the photo and the video file of the entry are removed, each only when its path
			// is set and the file exists.
			if(s.getPhotoPath()!=null){
				File file=new File(s.getPhotoPath());
				if(file.exists()){
					file.delete();
				}
			}
			if(s.getVideoPath()!=null){
				File file=new File(s.getVideoPath());
				if(file.exists()){
					file.delete();
				}
			}
			//以上是从本地删除文件，下面刷新数据源使得能够显示最新的界面
			scanImageList.remove(currentposition);
			// Deleting the only remaining entry closes the viewer with the same slide-down
			// transition as the back button.
			if(scanImageList.size() == 0){
				finish();
				overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_down);
				return;
			}
			// A new adapter over the same list makes the pager drop its old pages and rebuild them
			// from the shortened list.
			mAdapter = new ImagePagerAdapter(scanImageList);
			mPager.setAdapter(mAdapter);
			// After the removal, currentposition indexes the entry that followed the deleted one:
			// with 5 entries, deleting index 2 leaves 4 and reopens index 2, the former index 3.
			// At index 0 or with one entry left no page is set, so firstScrolled is rearmed to
			// refresh the indicator on the next scroll callback.
			if(currentposition==0 || scanImageList.size()==1){//如果删除第一张图片，则viewpager可能还在第一张图片的位置不会出发监听事件，此时手动出发调用一次
				firstScrolled=true;
				mPager.setOnPageChangeListener(pageChangeListener);
			}else{
				//跳到当前的位置
				mPager.setCurrentItem(currentposition);
			}
		}
	};

	//HackyHolder持有两个控件，一个为PhotoView用来放photo   另一个为ImageView用来播放video
	private class HackyHolder {//viewpager的每个item
		public PhotoView photoView;
		public ImageView videoIcon;
	}

	//ImagePagerAdapter为viewpager的数据源适配器
	private class ImagePagerAdapter extends PagerAdapter {
		public List<ScanImage> fileList = new ArrayList<ScanImage>();

		public ImagePagerAdapter(List<ScanImage> fileList) {
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return fileList == null ? 0 : fileList.size();
		}

		/**
		 * 加载viewpager的实例
		 * 1、首先获取每个item中的HackyHolder和hackyview
		 * 2、获得item的数据、并设置到item中(给photoview设置资源、给videoview添加监听)
		 *
		 * position参数是当前ViewPager的位置
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each call inflates a fresh page view into the hackyview and holder fields, which
			// this method then fills, adds to the container and returns.
			findHackyView();//可得到hackyview和HackyHolder
			ScanImage scanImage=fileList.get(position);
			String photo=scanImage.getPhotoPath();
			String video=scanImage.getVideoPath();
			//把每item中的image和video赋上资源、相应的监听事件
			if(photo!=null){
				// The photo path is handed to the view as a URI; an entry with a null photo path
				// leaves the image empty.
				Uri uri=Uri.parse(photo);
				holder.photoView.setImageURI(uri);
			}
			// The play icon shows only for entries that have a video; its click reads
			// videoabspath, which the page change listener sets.
			if(video==null){
				holder.videoIcon.setVisibility(View.GONE);
			}else{
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.videoIcon.setOnClickListener(videoClickListener);
			}
			holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					showOrHide();
				}
			});
			System.out.println("viewadapter: instantiateItem("+position+")");
			// The returned view is also the page's key object, which isViewFromObject matches by
			// identity and destroyItem removes.
			container.addView(hackyview);
			return hackyview;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			System.out.println("viewadapter: destroyItem("+position+")");
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}

/******************************************************************************************/

	/**
	 * 监听ViewPager滑动事件
	 */
	private int currentposition;
	/**
	 * Both callbacks store the page in currentposition and its video path in videoabspath. They
	 * also write the indicator as position+1 over the count, so index 2 of 10 shows page 3 of 10.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (firstScrolled) { //只有第一次加载完毕后，才获取indicator进行设置
				// onPageScrolled fires many times during a swipe; clearing the flag first limits
				// this setup to the first call after onCreate or after a delete.
				firstScrolled = false;
				String text = getString(R.string.viewpager_indicator,
						position + 1, mPager.getAdapter().getCount());
				currentposition=position;
				indicator.setText(text);

				videoabspath=scanImageList.get(position).getVideoPath();
				System.out.println("onPageScrolled() = " + position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			String text = getString(R.string.viewpager_indicator,
					position + 1, mPager.getAdapter().getCount());
			currentposition=position;
			indicator.setText(text);

			// Null when the entry on screen has no video.
			videoabspath=scanImageList.get(currentposition).getVideoPath();

			String photoabspath=scanImageList.get(position).getPhotoPath();
			if(photoabspath!=null){
				// The name is the text after the last slash, so /sdcard/DCIM/a.jpg gives a.jpg; a
				// path with no slash is used whole, because lastIndexOf returns -1 and -1+1 is 0.
				String imagename=photoabspath.substring(photoabspath.lastIndexOf("/")+1);
				if(imagename!=null){
					mtv.setText(imagename);
				}
			}
			// This attaches the play listener to the icon held by holder, the page view inflated
			// last.
			if(videoabspath!=null){
				holder.videoIcon.setOnClickListener(videoClickListener);
			}
			System.out.println("onPageSelected() = " + position);
		}
	};

	/**
	 * Video path of the page on screen, or null; only the page change listener sets it, and the
	 * play icon and the share button read it.
	 */
	private String videoabspath;
	private View.OnClickListener videoClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent=new Intent(ImagePagerActivity.this, MyVideoPlayer.class);
			intent.putExtra(MyVideoPlayer.VIDEO_URL,videoabspath);
			startActivity(intent);
		}
	};


/******************************************************************************************/

	//点击事件集合
	public void onHackyClick(View view){
		// Back closes the viewer with a slide-down transition. Share sends the video path in video
		// mode, otherwise the photo path of the current entry.
		switch (view.getId()) {
			case R.id.hackyback:
				this.finish();
				overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_down);
				break;
			case R.id.systemshared:
				shareMsg(ImagePagerActivity.this, null, null, null,
						modechose ?  videoabspath :scanImageList.get(currentposition).getPhotoPath());
				break;
		}
	}


	/**
	 * 分享到第三方软件
	 */
	public static void shareMsg(Context activity, String activityTitle, String msgTitle, String msgText, String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The text after the last dot, matched in any case ("clip.mp4", "clip.MP4", "a.JPG").
		String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
		File sendFile = new File(filePath);
		if (sendFile.exists() && sendFile.isFile()) {
			if ("jpg".equalsIgnoreCase(fileType) || "png".equalsIgnoreCase(fileType) || "bmp".equalsIgnoreCase(fileType)) {
				intent.setType("image/*");
			} else if ("mov".equalsIgnoreCase(fileType) || "MP4".equalsIgnoreCase(fileType) || "3gp".equalsIgnoreCase(fileType)) {
				intent.setType("video/*");
			}
			Uri u = Uri.fromFile(sendFile);
			intent.putExtra(Intent.EXTRA_STREAM, u);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// NEW_TASK lets the chooser start from any Context, not only from an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(Intent.createChooser(intent, activityTitle));
	}


	private void findHackyView() {
		// The page view is inflated without a parent because the pager adapter adds it to its
		// container itself; the holder is also stored as the view's tag.
		holder = new HackyHolder();
		inflater = LayoutInflater.from(this);
		hackyview = inflater.inflate(R.layout.image_detail_hackypagerview, null);
		holder.photoView = hackyview.findViewById(R.id.photoview);
		holder.videoIcon = hackyview.findViewById(R.id.hackyvideoicon);
		hackyview.setTag(holder);
	}

	/**
	 * 是否显示出所有的选项和分享项
	 */
	private void showOrHide() {
		// Hiding sets GONE only when the leave animation ends, so the bars stay drawn while they
		// slide out. Showing sets VISIBLE first so the entry animation can be seen. clearAnimation
		// stops any running animation before the new one starts.
		if(mTopView.getVisibility() == View.VISIBLE) {
			mTopView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(ImagePagerActivity.this, R.anim.option_leave_from_top);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mTopView.setVisibility(View.GONE);
				}
			});
			mTopView.startAnimation(animation);

			mBottomView.clearAnimation();
			Animation animation1 = AnimationUtils.loadAnimation(ImagePagerActivity.this, R.anim.option_leave_from_bottom);
			animation1.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mBottomView.setVisibility(View.GONE);
				}
			});
			mBottomView.startAnimation(animation1);

		}else {
			mTopView.setVisibility(View.VISIBLE);
			mTopView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(ImagePagerActivity.this, R.anim.option_entry_from_top);
			mTopView.startAnimation(animation);

			mBottomView.setVisibility(View.VISIBLE);
			mBottomView.clearAnimation();
			Animation animation1 = AnimationUtils.loadAnimation(ImagePagerActivity.this, R.anim.option_entry_from_bottom);
			mBottomView.startAnimation(animation1);
		}
	}

	/**
	 * A listener with empty callbacks, so that callers override only onAnimationEnd.
	 */
	private class AnimationImp implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("按下了back键   onBackPressed()");
		// Applied after the default back handling finishes the activity, giving the same
		// slide-down transition as the back view.
		overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_down);
	}

	private class ShareItem {
		String title;
		String activityName;
		String packageName;
		public ShareItem(String title, String activityName, String packageName) {
			this.title = title;
			this.activityName = activityName;
			this.packageName = packageName;
		}
	}
}
