/*
 * Shows chat messages from a list of Bundle3 as rows. A message goes on the sent side when its
 * name equals the "msisdn" value in the app's shared preferences, and on the received side
 * otherwise. Sent rows show a profile image read from external storage, while received rows load
 * the logo URL through the shared image loader. Rows may play a slide-in animation; the
 * animationPending flag, set by notifyDataSetChanged and by getView itself, decides when the last
 * row skips it. Tapping either avatar opens a dialog showing that avatar's current image.
 */
package com.obbera.mobile.adapters2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.classes.AppConfig;
import com.obbera.model.Bundle3;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.mobile.VideoPlayerEXOWatchNow;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
	Animation animation;
	SharedPreferences preferences;
	/**
	 * Held by reference and replaced wholesale by setMessages; getView indexes it directly.
	 */
	ArrayList<Bundle3> messages = new ArrayList<Bundle3>();
	private boolean animationPending = false;
	LayoutInflater inflater;
	private Activity activity;

	public ChatAdapter(Activity activity, ArrayList<Bundle3> arrList) {
		this.activity = activity;

		this.messages = arrList;
		this.inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.preferences = this.activity.getSharedPreferences(
				AppConfig.preferencesName, Context.MODE_PRIVATE);
	}

	/**
	 * Swaps in the new list and refreshes; through the override at the end this also marks an
	 * animation as pending.
	 */
	public void setMessages(ArrayList<Bundle3> arr) {
		this.messages = arr;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		try {
			final ChatViewHolder vh = new ChatViewHolder();
			// Only a missing row is inflated; the holder is rebuilt on each call and never stored
			// on the view.
			if (vi == null) {
				vi = inflater.inflate(R.layout.activity_chat_row, null);
			}
			final Bundle3 ClChat = messages.get(position);

			vh.idText = (TextView) vi.findViewById(R.id.id);
			vh.receivedLayout = (LinearLayout) vi
					.findViewById(R.id.linearlayout_recieved);
			vh.receivedMessage = (TextView) vi.findViewById(R.id.msg_recieved);
			vh.receivedImage = (CircleImageView) vi
					.findViewById(R.id.user_image_recieved);
			vh.sentLayout = (LinearLayout) vi
					.findViewById(R.id.linearlayout_sent);
			vh.sentMessage = (TextView) vi.findViewById(R.id.msg_sent);
			vh.sentImage = (CircleImageView) vi
					.findViewById(R.id.user_image_sent);

			vh.idText.setText(ClChat.id);
			// A missing "msisdn" preference yields "", so only messages whose name is "" count as
			// sent; a null name never matches. Errors in this block, such as a failed image read,
			// are logged and the row is returned as set so far.
			try {
				// messages from the current user go to the sent side
				if (preferences.getString("msisdn", "").equals(ClChat.name)) {
					vh.receivedLayout.setVisibility(View.GONE);
					vh.sentLayout.setVisibility(View.VISIBLE);
					vh.sentMessage.setText(ClChat.url);

					// profile.jpg is read from the app's folder in external storage each time a
					// sent row is drawn; without that file a bundled drawable is used.
					File f1 = new File(Environment.getExternalStorageDirectory()
							+ "/" + AppConfig.appName + "/profile.jpg");
					if (f1.exists()) {
						FileInputStream streamIn1 = new FileInputStream(f1);
						Bitmap bitmap1 = BitmapFactory.decodeStream(streamIn1,
								null, null);
						streamIn1.close();
						vh.sentImage.setImageBitmap(bitmap1);

					} else {
						vh.sentImage.setImageResource(R.drawable.ppppp);
					}
				} else {
					vh.sentLayout.setVisibility(View.GONE);
					vh.receivedLayout.setVisibility(View.VISIBLE);
					vh.receivedMessage.setText(ClChat.url);
					// The image loader comes from a static field of MainActivity and the display
					// options from a static field of another activity.
					MainActivity.imageLoader.displayImage(ClChat.logo, vh.receivedImage,
							VideoPlayerEXOWatchNow.imageOptions);
				}

				// While the flag is pending, drawing the last position skips the animation and
				// clears the flag. Every other draw animates and sets the flag again, so after a
				// refresh or after any animated row the next draw of the last row stays still.
				if (position == getCount() - 1 && animationPending) {
					animationPending = false;
				} else {
					animation = AnimationUtils
							.loadAnimation(
									activity,
									position > getCount() - 1 ? R.anim.up_from_botton_chatlist
											: R.anim.down_from_top_chatlist);
					vi.startAnimation(animation);
					animationPending = true;
				}

				// Listeners are replaced on each bind. Each passes its own ImageView, so the popup
				// shows whatever drawable that view holds at click time.
				vh.receivedImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showPhotoPopup(vh.receivedImage);

					}
				});

				vh.sentImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showPhotoPopup(vh.sentImage);

					}
				});

			} catch (Exception ex) {
				Log.v("Exception chat adapter", "" + ex.getMessage());
			}
		} catch (Exception e) {
			Log.v("SearchAdapter", "" + e.getMessage());
		}

		return vi;
	}

	/**
	 * The dialog shows the tapped avatar's existing drawable rather than reloading it; clearing
	 * the window background leaves only the layout content drawn.
	 */
	private void showPhotoPopup(ImageView imageView) {
		final ImageView tempImageView = imageView;
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.photopopup_load_chat);

		ImageView image = (ImageView) dialog.findViewById(R.id.imageview);
		image.setImageDrawable(tempImageView.getDrawable());

		dialog.getWindow().setBackgroundDrawable(null);

		dialog.show();

	}

	public class ChatViewHolder {
		TextView idText;
		LinearLayout receivedLayout;
		TextView receivedMessage;
		CircleImageView receivedImage;
		LinearLayout sentLayout;
		TextView sentMessage;
		CircleImageView sentImage;

	}

	/**
	 * The flag is set after the observers are notified, so it is in place when the list redraws.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		this.animationPending = true;
	}
}
