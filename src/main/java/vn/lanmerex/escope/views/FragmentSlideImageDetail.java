/*
 * Shows a swipeable pager of images and videos, which may be local files or http items, and lets
 * the user delete, share, inspect or download the item in focus. onCreateView picks the list. With
 * arguments, it uses the shared list from AppController and opens at the "position" argument.
 * Without arguments, it loads the local files and runs in streaming mode from page 0. The
 * page-scroll listener keeps positionFocus current and swaps which button row is visible, and
 * every button handler reads arrayUrl at positionFocus. Successful deletes shrink the list through
 * refreshViewPager and are reported to the host activity, which must implement both callback
 * interfaces.
 */
package vn.lanmerex.escope.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.lanmerex.android.utils.DDialogUtil;
import vn.lanmerex.android.utils.FileUtils;
import vn.lanmerex.android.utils.HackyViewPager;
import vn.lanmerex.android.utils.ShareContentUtil;
import vn.lanmerex.escope.R;
import vn.lanmerex.escope.adapter.ImageViewDetailAdapter;
import vn.lanmerex.escope.controller.HttpController;
import vn.lanmerex.escope.controller.LoadImageController;
import vn.lanmerex.escope.models.AppController;
import vn.lanmerex.escope.models.ImageDetail;
import vn.lanmerex.escope.models.response.DeleteImageResponse;

/**
 * Registered in onCreateView as the adapter's listener, so the adapter can call positionImage with
 * an index into arrayUrl.
 */
public class FragmentSlideImageDetail extends Fragment implements ImageViewDetailAdapter.ImageViewListener {

	private View rootView;
	private static final String ISLOCKED_ARG = "isLocked";
	/**
	 * Stays -1 unless arguments supply it. A value of 0 or more means gallery mode and a negative
	 * value means streaming, and removeCurrentFragment and positionImage branch on it. A bundle
	 * without the key still yields 0 from getInt, so any arguments bundle selects gallery mode.
	 */
	private int position = -1;
	HackyViewPager viewPager = null;
	private LoadImageController loadImageController;
	/**
	 * The list the pager shows and the one handed to the adapter; refreshViewPager removes entries
	 * from it in place.
	 */
	private ArrayList<ImageDetail> arrayUrl = new ArrayList<ImageDetail>();
	private ImageViewDetailAdapter adapter;
	/**
	 * Set only when position is negative; while true, onPageScrolled always shows the streaming
	 * button row.
	 */
	private boolean modeStreaming = false;
	Dialog remoteDialog;
	/**
	 * Index last reported by onPageScrolled, starting at 0; every delete, share, info and download
	 * handler acts on arrayUrl at this index.
	 */
	private int positionFocus;
	/**
	 * Becomes true after any successful delete and is passed to refreshGridView when the user goes
	 * back, so the host knows whether to reload.
	 */
	private boolean isRemoveItem = false;
	private boolean isUrl;
	private static final String TAG = FragmentSlideImageDetail.class.getSimpleName();
	private ProgressWheel progressBarWaitLoad;

	/**
	 * Lazily created single instance handed out by getInstance.
	 */
	private static FragmentSlideImageDetail instance = null;

	/**
	 * Returns the same object on every call after the first; arguments set on it are still read in
	 * onCreateView.
	 */
	public static FragmentSlideImageDetail getInstance() {
		if (instance == null) {
			instance = new FragmentSlideImageDetail();
		}
		return instance;
	}

	private RelativeLayout rlSlideImage, rlOptionImage, rlOptionImageStreaming;
	private ImageButton btBack, btnDelete, btnInfo, btnShare, btnDownLoadHttp, btnInfoHttp, btnDeleteHttp, btnDeleteStreaming, btnInfoStreaming,
			btnBackGallery;

	/**
	 * Both callbacks are the attached activity itself, cast in onAttach.
	 */
	OnDeleteItemGridView mCallback;
	OnBackGalleryListener mCallBackGallery;

	/**
	 * delete reports each delete dialog's outcome with the focused index, and refreshGridView
	 * tells the host on leaving whether anything was removed.
	 */
	public interface OnDeleteItemGridView {
		public void delete(boolean isDeleted, int position);

		public void refreshGridView(boolean isRemoved);
	}

	public interface OnBackGalleryListener {
		public void onBackGallery(boolean isBack);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The casts throw ClassCastException if the activity does not implement both interfaces.
		mCallback = (OnDeleteItemGridView) activity;
		mCallBackGallery = (OnBackGalleryListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_slide_image_detail, container, false);
		// get arguments of fragment
		Bundle bundle = getArguments();
		if (bundle != null) {
			position = bundle.getInt("position");
		}
		loadImageController = new LoadImageController(getActivity());
		if (bundle != null) {
			Log.w(TAG, "url + file");
			// A non-null bundle means the caller set up the shared list beforehand; a null bundle
			// falls back to scanning local files.
			arrayUrl = AppController.shareInstance().getArrayUrlLink();
		} else {
			Log.w(TAG, "only file");
			arrayUrl = loadImageController.getListFileLocal();
		}

		// get id view
		rlOptionImageStreaming = (RelativeLayout) rootView.findViewById(R.id.option_image_streaming);
		rlOptionImage = (RelativeLayout) rootView.findViewById(R.id.option_image);
		rlSlideImage = (RelativeLayout) rootView.findViewById(R.id.layout_image_detail);
		viewPager = (HackyViewPager) rootView.findViewById(R.id.view_pager);
		btBack = (ImageButton) rootView.findViewById(R.id.back_Activity);
		btnDelete = (ImageButton) rootView.findViewById(R.id.btn_delete);
		btnInfo = (ImageButton) rootView.findViewById(R.id.btn_infor);
		btnShare = (ImageButton) rootView.findViewById(R.id.btn_share);
		btnDownLoadHttp = (ImageButton) rootView.findViewById(R.id.btn_download_http);
		btnInfoHttp = (ImageButton) rootView.findViewById(R.id.btn_infor_http);
		btnDeleteHttp = (ImageButton) rootView.findViewById(R.id.btn_delete_http);
		btnInfoStreaming = (ImageButton) rootView.findViewById(R.id.btn_infor_streaning);
		btnDeleteStreaming = (ImageButton) rootView.findViewById(R.id.btn_delte_streaming);
		btnBackGallery = (ImageButton) rootView.findViewById(R.id.back_gallery);
		progressBarWaitLoad = (ProgressWheel) rootView.findViewById(R.id.progressBar_loadimg);

		// Hidden by default and shown only in streaming mode further down.
		btnBackGallery.setVisibility(View.GONE);
		adapter = new ImageViewDetailAdapter(getActivity(), arrayUrl);
		adapter.setListener(this);

		// Applies the parallax effect to the view with id img_display inside each page; false
		// keeps the normal page drawing order.
		viewPager.setPageTransformer(false, new ParallaxPagerTransformer(R.id.img_display));
		viewPager.setAdapter(adapter);

		// displaying selected image first
		if (position >= 0) {
			Log.w("position image = ", "" + position);
			viewPager.setCurrentItem(position);
		} else {
			// Example: no arguments leaves position at -1, so the screen opens in streaming mode
			// on page 0 with the back-to-gallery button visible.
			modeStreaming = true;
			btnBackGallery.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(0);

		}
		// Must run after the views are found and the adapter is set, because the listeners use
		// those fields.
		addListener();
		return rootView;
	}

	private void setFullScreenActivity() {
		getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			hideSystemUI();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void hideSystemUI() {
		// Hides the status and navigation bars and lays content out behind them; the sticky
		// immersive flag lets the bars reappear briefly after an edge swipe.
		getActivity().getWindow().getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	/*
	 * convert List<File> to List<String>
	 */
	private List<String> getListFile() {

		List<String> listFileView = new ArrayList<String>();
		File file = new File("/sdcard/NHV-CAM/");
		File[] listFile = file.listFiles();

		for (int i = 0; i < listFile.length; i++) {
			listFileView.add(listFile[i].getAbsolutePath());
		}
		return listFileView;
	}

	private void addListener() {
		// onClick on whole screen
		rlSlideImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Every touch-down hides the system bars again; returning false lets the event carry on to
		// normal click handling.
		rlSlideImage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						hideSystemUI();
					}
					break;

				default:
					break;
				}
				return false;
			}
		});

		btnBackGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBackGallery.onBackGallery(true);
			}
		});

		// onClick delete button
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only for paths without "http" whose file exists; for anything else the
				// click does nothing.
				if (!arrayUrl.get(positionFocus).getPathFile().contains("http")) {
					File file = new File(arrayUrl.get(positionFocus).getPathFile());
					if (file.exists()) {
						alertDialogDeleteFileLocal(arrayUrl.get(positionFocus).getPathFile());
					}
				}
			}
		});

		// delete stream
		btnDeleteStreaming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same local-only check as the main delete button, used for the streaming row.
				if (!arrayUrl.get(positionFocus).getPathFile().contains("http")) {
					File file = new File(arrayUrl.get(positionFocus).getPathFile());
					if (file.exists()) {
						alertDialogDeleteFileLocal(arrayUrl.get(positionFocus).getPathFile());
					}
				}
			}
		});

		// onClick share
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked in order: any path containing ".mp4" is shared as a video file, then a
				// path containing "https" is shared as a URL, and anything else is shared as a
				// local image file.
				if (arrayUrl.get(positionFocus).getPathFile().contains(".mp4")) {
					File file = new File(arrayUrl.get(positionFocus).getPathFile());
					Uri uri = FileUtils.getUri(file);
					ShareContentUtil.shareVideo(uri, getActivity());
				} else if (arrayUrl.get(positionFocus).getPathFile().contains("https")) {
					String url = arrayUrl.get(positionFocus).getPathFile();
					ShareContentUtil.shareUrl(url, getActivity());
				} else {
					File file = new File(arrayUrl.get(positionFocus).getPathFile());
					Uri uri = FileUtils.getUri(file);
					ShareContentUtil.shareImage(uri, getActivity());
				}

			}
		});

		// onClick on back button
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an empty back stack the fragment removes itself; otherwise it pops the top
				// entry and, in gallery mode, shows the status bar again. Both branches report
				// isRemoveItem to the host.
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					mCallback.refreshGridView(isRemoveItem);
					Log.w(TAG, "remove fragment activity");
					removeCurrentFragment();
				} else {
					getFragmentManager().popBackStack();
					mCallback.refreshGridView(isRemoveItem);
					Log.w(TAG, "refresh activity");
					if (position >= 0) {
						((ActivityGallery) getActivity()).showStatusBar(true);
					}
				}
			}
		});

		// onClick on information button
		btnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three info buttons open the same dialog for the focused item; they differ
				// only in which row they sit in.
				DDialogUtil.showDialogInfo(arrayUrl.get(positionFocus), getActivity());
			}
		});

		btnInfoStreaming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DDialogUtil.showDialogInfo(arrayUrl.get(positionFocus), getActivity());
			}
		});

		// onClick information http
		btnInfoHttp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DDialogUtil.showDialogInfo(arrayUrl.get(positionFocus), getActivity());
			}
		});

		// delete file http
		btnDeleteHttp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the local delete, this does no path check and goes straight to the
				// confirm dialog and then the server delete.
				alertDialogDeleteFileEscope(arrayUrl.get(positionFocus).getPathFile());
			}
		});

		// onClick download file
		btnDownLoadHttp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog must be created before the request starts, because both callbacks
				// dismiss the dialog stored in remoteDialog.
				remoteDialogWait(true, getResources().getString(R.string.dialog_remote_waiting_download));
				String url = arrayUrl.get(positionFocus).getPathFile();
				// Both download callbacks dismiss the wait dialog before showing their toast, which
				// only a fragment still on screen shows; the returned file path is not used.
				HttpController.downloadImageAsync(url, new HttpController.RequestResult() {

					@Override
					public void onError(String error) {
						remoteDialogWait(false, "");
						if (isAdded()) {
							Toast.makeText(getActivity(), getResources().getString(R.string.save_file_failed), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onComplete(Object list, Object map) {
					}

					@Override
					public void onComplete(Object dataUrlFile) {

						remoteDialogWait(false, "");
						if (isAdded()) {
							Toast.makeText(getActivity(), getResources().getString(R.string.save_file_complete), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});

		// Focus is tracked in onPageScrolled rather than onPageSelected. The position passed is
		// the leftmost visible page, so mid-swipe it keeps the lower index until the next page
		// settles.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				positionFocus = position;

				// close this screen when no item is left
				if (arrayUrl.size() == 0) {
					// Reports a removal before closing, so the host grid reloads after the last
					// item is deleted.
					mCallback.refreshGridView(true);
					removeCurrentFragment();
				} else {
					if (modeStreaming) {
						rlOptionImage.setVisibility(View.GONE);
						btnInfoHttp.setVisibility(View.GONE);
						btnDownLoadHttp.setVisibility(View.GONE);
						btnDeleteHttp.setVisibility(View.GONE);
						rlOptionImageStreaming.setVisibility(View.VISIBLE);
					} else {
						if (arrayUrl.get(positionFocus).getPathFile().contains("http")) {
							btnInfoHttp.setVisibility(View.VISIBLE);
							btnDeleteHttp.setVisibility(View.VISIBLE);
							btnDownLoadHttp.setVisibility(View.VISIBLE);
							rlOptionImage.setVisibility(View.GONE);
						} else {
							btnDeleteHttp.setVisibility(View.GONE);
							btnInfoHttp.setVisibility(View.GONE);
							btnDownLoadHttp.setVisibility(View.GONE);
							rlOptionImage.setVisibility(View.VISIBLE);
						}
						rlOptionImageStreaming.setVisibility(View.GONE);
					}

					// Only video paths change the progress wheel: it is shown for a local mp4 and
					// hidden for an http one. Other items leave it as it was.
					if (arrayUrl.get(positionFocus).getPathFile().contains("mp4")) {
						if (arrayUrl.get(positionFocus).getPathFile().contains("http")) {
							progressBarWaitLoad.setVisibility(View.GONE);
						} else {
							progressBarWaitLoad.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * 
	 * @param message
	 *            Show string to Toast
	 */
	private void showToast(final String message) {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				});
			}
		};

		Thread stringToast = new Thread(runnable);
		stringToast.start();
	}

	/**
	 * 
	 * @param status
	 *            Show - Hide remoteDialog wait for progressDialog
	 */
	private void remoteDialogWait(boolean status, String title) {
		// true creates and shows a new dialog and stores it in remoteDialog; false dismisses the
		// stored one, so each false call needs an earlier true call.
		if (status) {
			remoteDialog = DDialogUtil.createProgressDialog(getActivity(), null, title, false, true, null);
			remoteDialog.show();
		} else {

			remoteDialog.dismiss();
		}
	}

	/**
	 * 
	 * @param pathFile
	 *            Show AlerDialog delete image
	 */
	private void alertDialogDeleteFileLocal(final String pathFile) {

		// On confirm the list and host are updated only if File.delete returns true; if the delete
		// fails, nothing is updated or reported. Cancel reports a false delete.
		DDialogUtil.dialogDeleteImage(getResources().getString(R.string.dialog_title_delete_image), pathFile, getActivity(),
				new DDialogUtil.onDialogListenerClick() {

					@Override
					public void onClickConfirm() {
						File file = new File(pathFile);
						if (file.delete()) {
							refreshViewPager();
							mCallback.delete(true, positionFocus);
							Toast.makeText(getActivity(), "Đã xóa", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onClickCancel() {
						mCallback.delete(false, positionFocus);
					}
				});
	}

	/**
	 * Server-side counterpart of the local delete: confirm starts deleteImageEscope, and cancel
	 * reports a false delete with the focused index.
	 */
	public void alertDialogDeleteFileEscope(final String pathFile) {
		DDialogUtil.dialogDeleteImage(getResources().getString(R.string.dialog_title_delete_image), pathFile, getActivity(),
				new DDialogUtil.onDialogListenerClick() {

					@Override
					public void onClickConfirm() {
						deleteImageEscope();
					}

					@Override
					public void onClickCancel() {
						// notify
						mCallback.delete(false, positionFocus);
					}
				});
	}

	/**
	 * delete image + thumbnail on ESCOPE
	 */
	private void deleteImageEscope() {
		// A new controller is created per delete, and the focused item is passed so both its image
		// and its thumbnail are removed. The catch covers only exceptions thrown while the request
		// is being started.
		HttpController mHttpController = new HttpController();
		try {

			mHttpController.deleteTwoFile(arrayUrl.get(positionFocus), new HttpController.RequestResult() {

				@Override
				public void onError(String error) {
					// Reports failure to the host every time, but shows the toast only while the
					// fragment is attached.
					mCallback.delete(false, positionFocus);
					if (isAdded()) {
						Toast.makeText(getActivity(), getString(R.string.status_delete_failed), Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onComplete(Object list, Object map) {
				}

				@Override
				public void onComplete(Object dataDeleteImage) {
					// The result is expected to hold two responses, the image and then its
					// thumbnail. The delete counts only when both statuses are 0, and the toast
					// always uses the first status. A failed request tells the host and shows the
					// failed status.
					ArrayList<DeleteImageResponse> listDelete = (ArrayList<DeleteImageResponse>) dataDeleteImage;
					String strMsg = "";
					// print status for delete image and thumbnail
					if (listDelete.get(0).getStatus() == 0 && listDelete.get(1).getStatus() == 0) {
						strMsg = listDelete.get(0).getStatusString(getActivity(), listDelete.get(0).getStatus());
						refreshViewPager();
						mCallback.delete(true, positionFocus);
					} else {
						strMsg = listDelete.get(0).getStatusString(getActivity(), listDelete.get(0).getStatus());
					}
					Toast.makeText(getActivity(), strMsg, Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the focused entry, then sets the adapter again so the pager drops and rebuilds its
	 * pages. Re-selecting the same index shows the item that slid into that slot. Example: with 5
	 * items and focus 4, the list drops to 4 and ViewPager clamps setCurrentItem(4) to page 3.
	 */
	private void refreshViewPager() {
		// Set first so a later back press tells the host to reload even if the rest of the refresh
		// changes focus.
		isRemoveItem = true;
		arrayUrl.remove(positionFocus);
		adapter.changeData(arrayUrl);
		adapter.notifyDataSetChanged();
		// Reassigning the adapter, not just notifying it, forces the pager to re-create every page
		// from the shrunken list.
		viewPager.setAdapter(adapter);
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem(positionFocus);
		Log.w(TAG, "refresh viewpager");
		Log.w(TAG, "refresh viewpager: " + arrayUrl.size());
	}

	/**
	 * 
	 * @param isDisable
	 *            Hide some views <Share> when view HTTP image
	 */
	private void disableShare(boolean isDisable) {
		if (isDisable) {
			btnInfoHttp.setVisibility(View.VISIBLE);
			btnDownLoadHttp.setVisibility(View.VISIBLE);
			btnDeleteHttp.setVisibility(View.VISIBLE);

			btnInfo.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
		} else {
			btnInfoHttp.setVisibility(View.GONE);
			btnDeleteHttp.setVisibility(View.GONE);
			btnDownLoadHttp.setVisibility(View.GONE);

			btnDelete.setVisibility(View.VISIBLE);
			btnInfo.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * close current fragment
	 */
	public void removeCurrentFragment() {
		// Gallery mode removes the fragment in container_fragment_grid_image and shows the status
		// bar, while streaming mode removes the one in frame_container. Both then pop the back
		// stack. The commit and the pop are queued and run in that order.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (position >= 0) {
			Log.w(TAG, "back gallery");

			Fragment fragment = getFragmentManager().findFragmentById(R.id.container_fragment_grid_image);
			if (fragment != null) {
				transaction.remove(fragment);
			}
			transaction.commit();
			FragmentManager fm = getFragmentManager();
			fm.popBackStack();
			((ActivityGallery) getActivity()).showStatusBar(true);
		} else {
			Log.w(TAG, "back Stream");
			Fragment fragment = getFragmentManager().findFragmentById(R.id.frame_container);
			if (fragment != null) {
				transaction.remove(fragment);
			}
			transaction.commit();
			FragmentManager fm = getFragmentManager();
			fm.popBackStack();
		}
	}

	@Override
	public void positionImage(int pos) {
		FragmentManager fm;
		Fragment fragment;
		show(true);

		if (arrayUrl.get(pos).getPathFile().contains(".mp4")) {
			fragment = new FragmentViewVideoRecord();
			Bundle args = new Bundle();
			args.putString("url", arrayUrl.get(pos).getPathFile());
			args.putInt("position", pos);

			// Gallery mode adds the video over container_fragment_grid_image with stream false;
			// streaming mode uses container_fragment_streaming with stream true.
			if (position >= 0) {
				args.putBoolean("stream", false);
				fragment.setArguments(args);
				fm = getFragmentManager();
				// Animations are set as enter, exit, pop-enter and pop-exit, so the video slides
				// in when added and slides out when popped, and the pager underneath does not
				// animate.
				fm.beginTransaction().setCustomAnimations(R.anim.slide_in_left_slow, 0, 0, R.anim.slide_out_left_slow)
						.add(R.id.container_fragment_grid_image, fragment).addToBackStack(null).commit();
			} else {
				args.putBoolean("stream", true);
				fragment.setArguments(args);
				fm = getFragmentManager();
				fm.beginTransaction().setCustomAnimations(R.anim.slide_in_left_slow, 0, 0, R.anim.slide_out_left_slow)
						.add(R.id.container_fragment_streaming, fragment).addToBackStack(null).commit();
			}
		}
	}

	public void show(boolean show) {
		FragmentSlideImageDetail fragment = new FragmentSlideImageDetail();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.hide(fragment);
		ft.commit();
	}
}
