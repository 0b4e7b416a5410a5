/*
 * Shows one remote media image at a time in a pager that starts on page 100 with a placeholder
 * icon. Swiping away from that page hides the pager, shows a loading dialog and starts a
 * MediaCtrlThread asking for the next or previous media. A broadcast with action
 * "recv_screenshot_complete" carries the image bytes, which ScreenShotBitmapTask decodes off the
 * main thread and puts as the only entry of the shared _imageList before resetting the pager.
 * EventBus events supply a file list and switch swiping on or off, and both registrations are
 * undone in onDestroyView.
 */
package com.hc.activity.ri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hc.activity.BaseFragment;
import com.hc.common.p2p.MediaCtrlThread;
import com.hc.domain.MediaFileInfo;
import com.hc.event.CtrlViewPagerEvent;
import com.hc.event.LocalFileListEvent;
import com.hc.iaparam.P2PCmd;
import com.hc.sleepmgr.R;
import com.hc.util.BitmapUtils;
import com.hc.util.FindView;
import com.hc.view.MyViewPager;
import com.hc.view.PhotoView;
import com.hc.view.PictInfo;
import com.wf.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MediaCtrlFragment extends BaseFragment {

	@FindView(R.id.viewPager)
	private MyViewPager viewPager;

	private ViewPageradapter pageradapter;

	/**
	 * Every page shows the entry at its position modulo the list size, so the list must not be
	 * empty when a page is built.
	 */
	private ArrayList<Bitmap> _imageList;

	/**
	 * Used as the modulus in instantiateItem, which recomputes it from _imageList before each use.
	 */
	private int _divisor = 0;

	private ArrayList<MediaFileInfo> _fileList;

	private FileReciver _myReciver;

	/**
	 * True only between registerBroadcast and onDestroyView.
	 */
	private boolean isRegistered = false;

	private NormalDialog _dialog = null;

	/**
	 * The page the pager is reset to, compared with the selected page to pick a direction:
	 * selecting 101 asks for the next media, 99 for the previous.
	 */
	private int startPos = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_browse_picture,
				container, false);
		initView(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initWidget has to run first because it creates _myReciver, which registerBroadcast
		// passes to registerReceiver.
		initWidget();
		registerBroadcast();
		listen();
	}

	private void registerBroadcast() {
		// Sticky registration delivers the last posted events at once, so a file list posted
		// before this fragment existed still arrives.
		EventBus.getDefault().registerSticky(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("photo_gallery");
		filter.addAction("recv_screenshot_complete");
		getActivity().registerReceiver(_myReciver, filter);
		isRegistered = true;

	}

	private void initWidget() {
		_dialog = new NormalDialog(getActivity());
		_myReciver = new FileReciver();
		pageradapter = new ViewPageradapter();
		// Swiping stays off until a CtrlViewPagerEvent turns it on.
		viewPager.setScrollble(false);
		_imageList = new ArrayList<Bitmap>();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 2;
		Bitmap bm = BitmapUtils.getBitmapById(getResources(),
				R.drawable.header_icon);
		// The placeholder keeps the list non-empty so the modulus in instantiateItem is never
		// zero.
		_imageList.add(bm);
		_divisor = _imageList.size();
		viewPager.setAdapter(pageradapter);
		// Starting at 100 leaves pages on both sides, so the first swipe can go either way and is
		// measured against startPos.
		viewPager.setCurrentItem(100);
	}

	private void listen() {
		viewPager.setOnPageChangeListener(pageListener);
	}

	public void onEventMainThread(LocalFileListEvent localFileListEvent) {
		if (_fileList != null) {
			_fileList.clear();
		}
		// Any earlier list is cleared first, then replaced by the event's list.
		_fileList = localFileListEvent.getLocalFileList();
	}

	public void onEventMainThread(CtrlViewPagerEvent ctrlViewPagerEvent) {
		viewPager.setScrollble(ctrlViewPagerEvent.getScrollble());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Released with the view, as onViewCreated registers again when the view is recreated.
		// Guards against unregistering a receiver that was never registered.
		if (isRegistered) {
			getActivity().unregisterReceiver(_myReciver);
		}
		isRegistered = false;
		EventBus.getDefault().unregister(this);
	}

	// Swiping past the start page asks the device for the next or previous media
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Every reset returns the pager to startPos, so a selection other than 100 is exactly
			// one swipe away from it.
			if (startPos < position) {
				// Hiding the pager blocks further swipes until onPostExecute shows it again.
				viewPager.setVisibility(View.GONE);
				_dialog.showLoadingDialog2();
				new MediaCtrlThread(getActivity(),
						P2PCmd.MediaCtrlReq.ShowNextMedia.class.getSimpleName())
						.start();
			} else if (startPos > position) {
				viewPager.setVisibility(View.GONE);
				_dialog.showLoadingDialog2();
				new MediaCtrlThread(getActivity(),
						P2PCmd.MediaCtrlReq.ShowPrevMedia.class.getSimpleName())
						.start();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private class ViewPageradapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A near-endless count means the pager never reaches an end from page 100; the real
			// content comes from the modulo below.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Recomputed here because the task may have replaced the list; with one image,
			// position 100 % 1 = 0, so every page shows that bitmap.
			_divisor = _imageList.size();
			PhotoView photoView = new PhotoView(getActivity());
			photoView.setImageBitmap(_imageList.get(position % _divisor));
			photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			photoView.enable();
			PictInfo info = photoView.getInfo();
			photoView.animaFrom(info);
			container.addView(photoView);
			return photoView;

		}
	}

	class ScreenShotBitmapTask extends AsyncTask<Intent, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Intent... params) {
			// Defaults to 0 when the extra is missing, which the check below turns into a null
			// result.
			int bitmapLen = params[0].getIntExtra("recv_screenshot_len", 0);
			byte[] bitmapByte = params[0].getByteArrayExtra("recv_screenshot");
			// Rejecting a length beyond the array keeps decoding within the bytes actually
			// received.
			if (bitmapByte == null || bitmapLen <= 0
					|| bitmapLen > bitmapByte.length) {
				return null;
			}
			return BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapLen);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The list is replaced only when decoding succeeded; otherwise the previous image stays.
			if (result != null) {
				_imageList.clear();
				_imageList.add(result);
				_divisor = 1;
			}
			// Runs even when decoding failed, so the loading dialog never stays up.
			_dialog.dismiss();
			viewPager.setVisibility(View.VISIBLE);
			// Setting the adapter again rebuilds the pages with the new image, and returning to
			// page 100 restores the reference for the next swipe.
			viewPager.setAdapter(pageradapter);
			viewPager.setCurrentItem(100);
		}
	}

	class FileReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the screenshot action starts work; "photo_gallery" broadcasts are received but
			// do nothing here.
			if (intent.getAction().equals("recv_screenshot_complete")) {
				// Decoding runs in an AsyncTask so the receiver returns quickly and the bitmap is
				// built off the main thread.
				new ScreenShotBitmapTask().execute(intent);
			}
		}
	}

}
