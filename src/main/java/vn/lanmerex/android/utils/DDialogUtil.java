/*
 * Builds the app's dialogs with Android and Glide: a progress dialog the caller shows and cancels,
 * a two-button delete confirmation that reports the choice through onDialogListenerClick, an info
 * dialog filled from an ImageDetail, a one-button alert, and a preset CustomDialog.Builder. The
 * delete and info dialogs set immersive system UI flags on their window before show, so the
 * navigation bar stays hidden while they are open. No method keeps state between calls.
 */
package vn.lanmerex.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import uk.me.lewisdeane.ldialogs.CustomDialog;

import vn.lanmerex.escope.R;
import vn.lanmerex.escope.models.ImageDetail;

public class DDialogUtil {

    /**
     * Create Custom alert dialog When Loading
     */
    public static Dialog createProgressDialog(Context context, CharSequence title, CharSequence message,
                                              boolean canceledOnTouchOutside, boolean cancelable,
                                              DialogInterface.OnCancelListener cancelListener) {

        // Uses the dd_them_dialog style and the dialog_progress_layout view; the dialog is
        // returned unshown, so the caller must call show() and later dismiss or cancel it.
        final Dialog dialog = new Dialog(context, R.style.dd_them_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.dialog_progress_layout, null);
        TextView mMessageText = (TextView) v.findViewById(R.id.dd_dialog_message);
        TextView mTitleView = (TextView) v.findViewById(R.id.dd_dialog_title);
        // A null title hides the title view entirely rather than showing an empty line.
        if (title == null) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setText(title);
        }
        dialog.setContentView(v);
        mMessageText.setText(message);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        // The cancel listener fires only when the dialog is cancelled (by the back key, or by an
        // outside touch if allowed), not on a plain dismiss().
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /**
     * Callback for dialogDeleteImage; one of the two methods runs per button press, before the
     * dialog is dismissed.
     */
    public interface onDialogListenerClick {
        void onClickConfirm();

        void onClickCancel();
    }

    public static void dialogDeleteImage(String title, String message, final Context context, final onDialogListenerClick listen) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_image);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        Button tbConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        Button tbCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        tvTitle.setText(title);
        tvContent.setText(message);
        tbConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so an exception thrown from it would leave the
                // dialog on screen.
                listen.onClickConfirm();
                dialog.dismiss();
            }
        });
        tbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listen.onClickCancel();
                dialog.dismiss();
            }
        });
        // Outside touches are ignored, but the dialog stays cancelable by the back key, which
        // closes it without calling either listener method.
        dialog.setCanceledOnTouchOutside(false);
        // The flags are applied to the decor view before show() so the dialog opens in sticky
        // immersive mode without bringing the navigation bar back.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        dialog.show();
    }

    public static void showDialogInfo(ImageDetail data, Context context) {
        final Context mContext = context;
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info_image);
        TextView tvFileName = (TextView) dialog.findViewById(R.id.tv_filename);
        TextView tvFileSize = (TextView) dialog.findViewById(R.id.tv_filesize);
        TextView tvDate = (TextView) dialog.findViewById(R.id.tv_date);
        TextView tvPathFile = (TextView) dialog.findViewById(R.id.tv_path_file);
        TextView tvSaveWhere = (TextView) dialog.findViewById(R.id.tv_save_where);
        ImageView image = (ImageView) dialog.findViewById(R.id.img_infor);
        ImageView imgPlayCircle = (ImageView) dialog.findViewById(R.id.img_play_circle_info_image);
        String pathFile = data.getPathFile();

        tvFileName.setText(data.getNameFile());
        tvFileSize.setText(data.getSizeFile());
        tvPathFile.setText(pathFile);
        tvDate.setText(data.getDateCreate());
        boolean isEduscope = data.getIsEduScope();
        // For EduScope items, a path containing .mp4 shows the play icon and the placeholder
        // drawable; any other path is loaded straight into the image view and the play icon keeps
        // its layout visibility.
        if (isEduscope) {
            if (pathFile.contains(".mp4")) {
                imgPlayCircle.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.item_image_video_load).into(image);
            } else {
                Glide.with(mContext).load(pathFile).into(image);
            }
            tvSaveWhere.setText(ImageDetail.FILE_OF_EDUSCOPE);
        } else {
            // Device files match mp4 anywhere in the path; a match shows the play icon and, from
            // API 22 on, lets Glide decode a frame from the video file itself, otherwise the
            // placeholder drawable is used.
            if (pathFile.contains("mp4")) {
                imgPlayCircle.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Glide.with(mContext).load(pathFile).asBitmap().thumbnail(0.1f).error(R.drawable.item_image_video_load).into(image);
                } else {
                    Glide.with(mContext).load(R.drawable.item_image_video_load).asBitmap().thumbnail(0.1f).error(R.drawable.item_image_video_load).into(image);
                }
            } else {
                // Non-video device files hide the play icon and fall back to the placeholder
                // drawable if Glide cannot load the path.
                imgPlayCircle.setVisibility(View.GONE);
                Glide.with(mContext).load(pathFile).asBitmap().thumbnail(0.1f).error(R.drawable.item_image_video_load).into(image);
            }
            tvSaveWhere.setText(ImageDetail.FILE_OF_DEVICE);
        }
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        dialog.show();
    }

    /**
     * Show dialog alert Check Network is live
     */
    public static void alertDialogCheckNetwork(String title, Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(title);
        // The empty handler is enough, because AlertDialog dismisses itself when one of its
        // buttons is pressed.
        alertDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns an unbuilt builder preset with a light theme, title size 20, content size 15 and app
     * colours for text and both buttons; the caller adds listeners and builds it.
     */
    public static CustomDialog.Builder getBuilder(Context context, String title, String positiveText, String content, String negativeText) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context, title, positiveText);
        builder.content(content);
        builder.negativeText(negativeText);
        builder.darkTheme(false);
        builder.titleTextSize(20);
        builder.contentTextSize(15);

        builder.titleColor(context.getResources().getColor(R.color.color_text_normal));
        builder.contentColor(context.getResources().getColor(R.color.color_text_content_dialog));
        builder.positiveColor(context.getResources().getColor(R.color.color_dialog_button));
        builder.negativeColor(context.getResources().getColor(R.color.color_dialog_button));
        builder.positiveBackground(null);
        builder.rightToLeft(false);

        return builder;
    }
}
