/*
 * Shows one recording in a VideoView and lets the user go back or delete it. onCreateView reads
 * the "url" and "position" arguments, starts playback and wires both buttons. The delete button
 * asks for confirmation, then deletes the local file directly or, for an http URL, asks the device
 * over HTTP to delete it. Every successful delete ends in onDeleted, which stops playback, tells
 * the host activity which page to drop and pops this fragment. The host must implement
 * OnDeleteItemViewPager, because onAttach casts it.
 */
package vn.lanmerex.escope.views;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;

import vn.lanmerex.android.utils.DDialogUtil;
import vn.lanmerex.escope.R;
import vn.lanmerex.escope.controller.HttpController;
import vn.lanmerex.escope.models.AppController;
import vn.lanmerex.escope.models.ImageDetail;
import vn.lanmerex.escope.models.response.DeleteImageResponse;

/**
 * Plays one video, a local path or an http URL from the device, with back and delete buttons.
 */
public class FragmentViewVideoRecord extends Fragment {

    /**
     * Implemented by the host activity so the pager can remove the deleted page; this fragment
     * calls deletePage with isDelete true and the position it was given.
     */
    public interface OnDeleteItemViewPager {
        void deletePage(boolean isDelete, int pos);
    }

    private OnDeleteItemViewPager mCallback;
    private VideoView videoView;
    /**
     * Path or URL from the "url" argument. Containing "http" anywhere selects the device branch,
     * both for playback and for deletion.
     */
    private String url;
    /**
     * Page index from the "position" argument, handed back unchanged through deletePage.
     */
    private int position;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement OnDeleteItemViewPager.
        mCallback = (OnDeleteItemViewPager) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_video_record, container, false);
        Bundle args = getArguments();
        // Arguments must be set before the fragment is shown; without a bundle, args is null and
        // this line throws.
        url = args.getString("url");
        position = args.getInt("position");
        videoView = (VideoView) rootView.findViewById(R.id.video_view_record);
        MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(url.contains("http") ? Uri.parse(url) : Uri.fromFile(new File(url)));
        videoView.start();

        rootView.findViewById(R.id.btn_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only pops the fragment; playback is stopped in onDestroyView when the view
                // is torn down.
                getFragmentManager().popBackStack();
            }
        });
        rootView.findViewById(R.id.btn_video_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        return rootView;
    }

    private void confirmDelete() {
        DDialogUtil.dialogDeleteImage(getString(R.string.video_record_delete_title), url, getActivity(),
                new DDialogUtil.onDialogListenerClick() {
                    @Override
                    public void onClickConfirm() {
                        // If File.delete returns false, only the failure toast is shown and the
                        // screen stays open.
                        if (url.contains("http")) {
                            deleteOnDevice();
                        } else if (new File(url).delete()) {
                            onDeleted();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.video_record_delete_failed), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
    }

    /**
     * Finds the entry in the shared AppController list whose path equals url; if no entry matches,
     * null is passed to deleteTwoFile.
     */
    private void deleteOnDevice() {
        ImageDetail detail = null;
        for (ImageDetail item : AppController.shareInstance().getArrayUrlLink()) {
            if (url.equals(item.getPathFile())) {
                detail = item;
                break;
            }
        }
        new HttpController().deleteTwoFile(detail, new HttpController.RequestResult() {
            @Override
            public void onComplete(Object object) {
                // The result is read as a list of at least two responses. Index 0's status picks
                // the toast text, and the page is removed only when both index 0 and index 1
                // report status 0.
                ArrayList<DeleteImageResponse> list = (ArrayList<DeleteImageResponse>) object;
                int status = list.get(0).getStatus();
                Toast.makeText(getActivity(), list.get(0).getStatusString(getActivity(), status), Toast.LENGTH_LONG).show();
                if (status == 0 && list.get(1).getStatus() == 0) {
                    onDeleted();
                }
            }

            @Override
            public void onComplete(Object listObject, Object mapObject) {
            }

            @Override
            public void onError(String error) {
                // On error only the message is shown; the video keeps playing and the page stays.
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Common end of both delete paths: playback stops before the host drops the page, then this
     * fragment leaves the back stack.
     */
    private void onDeleted() {
        videoView.stopPlayback();
        mCallback.deletePage(true, position);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        // Runs whenever the view goes away, whether by back, by delete or by the host, so playback
        // does not outlive the view.
        videoView.stopPlayback();
        super.onDestroyView();
    }
}
