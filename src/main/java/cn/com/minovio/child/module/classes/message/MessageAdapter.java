/*
 * Shows the chat messages with one user as list rows. There are three message kinds: text, image
 * and voice. Each kind has a left and a right layout, chosen by the "source" flag. Rows are read
 * from the list in reverse, so position 0 shows the last stored item. A time header appears when
 * more than five minutes pass between neighbouring messages. notifyDataSetChanged(userType,
 * userId) loads both avatars into two off-screen ImageViews, and every row copies its avatar
 * drawable from one of them. Voice messages are played from a local file, which is downloaded
 * first if it is not there.
 */
package cn.com.minovio.child.module.classes.message;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.module.classes.download.DownloadAsyncTask;
import cn.com.minovio.child.util.DateUtils;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends AbstractAdapter {
	/**
	 * Off-screen holder for the other user's avatar, loaded in notifyDataSetChanged; rows copy its
	 * drawable rather than loading the image themselves.
	 */
	private ImageView srcImage;
	/**
	 * Off-screen holder for the logged-in user's avatar, which rows flagged as source show.
	 */
	private ImageView targetImage;
	
	public MessageAdapter(Context context) {
		super(context);
		this.srcImage = new ImageView(context);
		this.targetImage = new ImageView(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Reverse index: with 10 items, position 0 reads item 9 and position 9 reads item 0.
		JSONullableObject object = (JSONullableObject) getList().get(getCount() - position - 1);
		int type = object.getInt("type");
		boolean source = object.getBoolean("source");
		// Packs kind and side into 0..5, which is why getViewTypeCount returns 6: text gives 0 or
		// 1, image 2 or 3, voice 4 or 5. For example, a voice message that is not source gives
		// 2*2+1 = 5.
		return source ? type * 2 : type * 2 + 1;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}
	
	public void notifyDataSetChanged(int userType, long userId) {
		// Whole days since the epoch, so the value passed as the update time changes at most once
		// a day.
		long updateTime = System.currentTimeMillis() / (1000 * 3600 * 24);
		Helper.displayImage(targetImage, Session.getInstance().isTeacher()? "teacher" : "parents", Session.getInstance().getAuthedId(), updateTime);
		// userType 0 loads a teacher avatar and any other value loads a parent avatar. This has to
		// run before rows can show avatars, because getView only copies these drawables.
		Helper.displayImage(srcImage, userType == 0 ? "teacher" : "parents", userId, updateTime);
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		final JSONullableObject object = (JSONullableObject) getList().get(getCount() - position - 1);
		boolean showTimeGroup;
		if (position == 0) {
			showTimeGroup = true;
		} else {
			// With reversed indexing, getCount()-position is the item shown just above this row.
			JSONullableObject objectLast = (JSONullableObject) getList().get(getCount() - position);
			// The gap is in milliseconds, and 5*60*1000 = 300000. Messages sent at 1000 and 400000
			// differ by 399000, so the later one gets a header.
			if (object.getLong("timeSend") - objectLast.getLong("timeSend") > 5 * 60 * 1000) {
				showTimeGroup = true;
			} else {
				showTimeGroup = false;
			}
		}
		
		
		ViewHolder holder;
		int type = object.getInt("type");
		boolean source = object.getBoolean("source");
		// Recycled views can be trusted to have the matching layout because getItemViewType
		// separates all six kind/side combinations.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case 0:
				if (source) {
					convertView = super.getLayoutInflater().inflate(R.layout.list_message_text_right, null);
				} else {
					convertView = super.getLayoutInflater().inflate(R.layout.list_message_text_left, null);
				}
				holder.descriptionText = (TextView) convertView.findViewById(R.id.message_description);
				break;
			case 1:
				if (source) {
					convertView = super.getLayoutInflater().inflate(R.layout.list_message_image_right, null);
				} else {
					convertView = super.getLayoutInflater().inflate(R.layout.list_message_image_left, null);
				}
				holder.descriptionImage = (ImageView) convertView.findViewById(R.id.message_description);
				break;
			case 2:
				if (source) {
					convertView = super.getLayoutInflater().inflate(R.layout.list_message_voice_right, null);
				} else {
					convertView = super.getLayoutInflater().inflate(R.layout.list_message_voice_left, null);
				}
				holder.descriptionButton = (Button) convertView.findViewById(R.id.message_description);
				break;
			}
			holder.image = (ImageView) convertView.findViewById(R.id.message_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.message_time);
			holder.timeText = (TextView) convertView.findViewById(R.id.message_name);
			// The per-message timestamp view is always hidden; the time header shows time instead.
			holder.timeText.setVisibility(View.GONE);
			holder.timeGroupText = (TextView) convertView.findViewById(R.id.message_time_group);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (showTimeGroup) {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			String str = sdf.format(date);
			String timeNow = DateUtils.format(object.getLong("timeSend"), "MM-dd");
			// Only month and day are compared with today. A message from today shows just "HH:mm",
			// and any other day adds the date.
			if (str.equals(timeNow)) {
				holder.timeGroupText.setText(DateUtils.format(object.getLong("timeSend"), "HH:mm"));
			} else {
				holder.timeGroupText.setText(DateUtils.format(object.getLong("timeSend"), "MM月dd日 HH:mm"));
			}
			holder.timeGroupText.setVisibility(View.VISIBLE);
		} else {
			holder.timeGroupText.setVisibility(View.GONE);
		}
		
		holder.nameText.setText(object.getString("userName"));
		if (source) {
			// Source rows show the logged-in user's avatar; all other rows show the other user's.
			holder.image.setImageDrawable(targetImage.getDrawable());
		} else {
			holder.image.setImageDrawable(srcImage.getDrawable());
		}
		
		switch (type) {
		case 0:
			holder.descriptionText.setText(object.getString("description"));
			break;
		case 1:
			Helper.displayImage(holder.descriptionImage, "message", object.getLong("id"), 0);
			
			final long createTime = object.getLong("createTime");
			final Long schoolId = object.getLong("schoolId");
			final List<String> picList = new ArrayList<String>();
			// The URL holds the file host, the school id, the message id and createTime as a
			// "time" query parameter.
			picList.add(ChildApplication.education.getFileUrl() + "/" + schoolId
					+ "/message/" + object.getLong("id") + ".jpg?time=" + createTime);

			holder.descriptionImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getContext(), ImageActivity.class);
					// A new task is requested because the adapter's context may not be an
					// Activity, and starting an activity from a non-activity context needs this
					// flag.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("urlList", (Serializable) picList);
					intent.putExtra("index", 0);
					getContext().startActivity(intent);
				}
			});
			break;
		case 2:
			// For example, a voiceLength of 12 shows as 12".
			holder.descriptionButton.setText(object.getLong("voiceLength") + "\"");
			holder.descriptionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					URL url = null;
					try {
						// The voice URL uses the session's school id, while the image URL uses the
						// message's own schoolId.
						url = new URL(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId()
								+ "/message/" + object.getLong("id") + ".amr");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					File file = new File(Helper.getPath("message", object.getLong("id") + ".amr"));
					// A cached copy is played straight away; otherwise the listener plays the file
					// once DownloadAsyncTask reports it as downloaded.
					if (file.exists()) {
						play(getContext(), file);
					} else {
						new DownloadAsyncTask(file, new DownloadAsyncTask.DownloadListener() {

							@Override
							public void downloaded(File file) {
								play(getContext(), file);
							}
						}).execute(url);
					}
				}
			});
			break;
		}
		holder.timeText.setText(DateUtils.format(object.getLong("timeSend"), "MM月dd日 HH:mm:ss"));
		return convertView;
	}

	/**
	 * Each call creates a new MediaPlayer for the file and starts it; the player is released when
	 * it finishes. A file the player cannot open (create gives null) is not played.
	 */
	private void play(Context context, File file) {
		MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}
	
	/**
	 * Views found once per inflated row and stored as its tag. Only the description field that
	 * matches the row's kind is set.
	 */
	class ViewHolder {
		public ImageView image;
		public TextView nameText;
		public TextView timeText;
		public boolean from;
		public TextView descriptionText;
		public Button descriptionButton;
		public ImageView descriptionImage;
		public TextView timeGroupText;
	}

}
