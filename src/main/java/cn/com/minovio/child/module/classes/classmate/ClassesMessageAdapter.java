/*
 * Renders a chat list of JSON message nodes as text, image or voice rows. The list is shown in
 * reverse order of storage. The sender's own messages use right-side layouts and other senders'
 * messages use left-side layouts. The view type packs message type and side together, so a
 * recycled row always has the layout and ViewHolder fields its data needs. A time header appears
 * above the first row and above any row more than five minutes after the row shown above it. A
 * voice row plays a cached local file, downloading it first when absent.
 */
package cn.com.minovio.child.module.classes.classmate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uses the list, count, layout inflater and context supplied by AbstractAdapter.
 */
public class ClassesMessageAdapter extends AbstractAdapter {

    public ClassesMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions map to the list in reverse. With 5 items, position 0 reads element 4 and
        // position 4 reads element 0.
        JSONullableObject node = (JSONullableObject) getList().get(getCount() - position - 1);
        int type = node.getInt("type");
        int userId = node.getInt("userId");
        // Types 0, 1 and 2 map to 0, 2 and 4 for the authenticated user's own messages, and to 1,
        // 3 and 5 for others'.
        return (userId == Session.getInstance().getAuthedId()) ? type * 2 : type * 2 + 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal 3 message types times 2 sides, the range getItemViewType produces for types 0
        // to 2.
        return 6;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONullableObject node = (JSONullableObject) getList().get(getCount() - position - 1);
        final int userId = node.getInt("userId");
        final int type = node.getInt("type");
        final int userType = node.getInt("userType");
        boolean showTime;
        if (position == 0) {
            showTime = true;
        } else {
            // Index count minus position is the element for position minus 1, the row shown just
            // above this one.
            final JSONullableObject lastNode = (JSONullableObject) getList().get(getCount() - position);
            // 300000 ms is five minutes. Times 1,000,000 and 1,400,000 differ by 400,000, so the
            // header shows. A zero or negative difference hides it.
            showTime = node.getLong("time") - lastNode.getLong("time") > 300000;
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout is picked only when inflating. A recycled convertView always has the same
            // view type, so the cached holder already points at the right description view.
            switch (type) {
                case 0:
                    if (userId == Session.getInstance().getAuthedId()) {
                        convertView = super.getLayoutInflater().inflate(R.layout.list_message_text_right, null);
                    } else {
                        convertView = super.getLayoutInflater().inflate(R.layout.list_message_text_left, null);
                    }
                    viewHolder.descriptionText = (TextView)convertView.findViewById(R.id.message_description);
                    break;
                case 1:
                    if (userId == Session.getInstance().getAuthedId()) {
                        convertView = super.getLayoutInflater().inflate(R.layout.list_message_image_right, null);
                    } else {
                        convertView = super.getLayoutInflater().inflate(R.layout.list_message_image_left, null);
                    }
                    viewHolder.descriptionImage = (ImageView)convertView.findViewById(R.id.message_description);
                    break;
                case 2:
                    if (userId == Session.getInstance().getAuthedId()) {
                        convertView = super.getLayoutInflater().inflate(R.layout.list_message_voice_right, null);
                    } else {
                        convertView = super.getLayoutInflater().inflate(R.layout.list_message_voice_left, null);
                    }
                    viewHolder.descriptionButton = (Button)convertView.findViewById(R.id.message_description);
                    break;
            }
            viewHolder.image = (ImageView)convertView.findViewById(R.id.message_image);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.message_time);
            viewHolder.timeText = (TextView)convertView.findViewById(R.id.message_name);
            // the per-message time is hidden; the time group header is shown instead
            viewHolder.timeText.setVisibility(View.GONE);
            viewHolder.timeGroupText = (TextView)convertView.findViewById(R.id.message_time_group);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (showTime) {
            // Compares calendar-day strings of now and the message time. The same day shows only
            // HH:mm; any other day shows month, day and time.
            SimpleDateFormat todayDate = new SimpleDateFormat("yyyy-MM-dd");
            String todayStr = todayDate.format(new Date());
            String currentStr = DateUtils.format(node.getLong("time"), "yyyy-MM-dd");
            // same day: show only the time
            // different day: show date and time
            if (todayStr.equals(currentStr)) {
                viewHolder.timeGroupText.setText(DateUtils.format(node.getLong("time"), "HH:mm"));
            } else {
                viewHolder.timeGroupText.setText(DateUtils.format(node.getLong("time"), "MM月dd日 HH:mm"));
            }
            viewHolder.timeGroupText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeGroupText.setVisibility(View.GONE);
        }
        viewHolder.nameText.setText(node.getString("userName"));
        // Whole days since the epoch, so the value passed for the avatar stays the same through a
        // UTC day and changes at its end.
        long time = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        // userType 0 selects the teacher avatar folder; any other value selects parents.
        Helper.displayImage(viewHolder.image, userType == 0 ? "teacher" : "parents", userId, time);

        switch (type) {
            case 0:
                viewHolder.descriptionText.setText(node.getString("description"));
                break;
            case 1:
                // The URL is stored as the view's tag so the asynchronous callback can check the
                // row still shows this message.
                String bigImagePath = ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/chat/" + node.getLong("id") + ".jpg?" + 0L;
                viewHolder.descriptionImage.setTag(bigImagePath);
                ImageLoader.getInstance().loadImage(bigImagePath, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // By the time the bitmap arrives, the row may have been recycled for
                            // another message. The tag check stops an old image from landing in
                            // it.
                            if (viewHolder.descriptionImage != null && imageUri.equals(viewHolder.descriptionImage.getTag())) {
                                viewHolder.descriptionImage.setImageBitmap(loadedImage);
                            }
                        }
                    }
                );
                Helper.displayImage(viewHolder.descriptionImage, "chat", node.getLong("id"), 0L);
                long createTime = node.getLong("createTime");
                Long schoolId = node.getLong("schoolId");
                final List<String> picList = new ArrayList<String >();
                // The viewer URL uses the message's own schoolId and a time= query with
                // createTime, while the row URL uses the session's school id.
                picList.add(ChildApplication.education.getFileUrl() + "/" + schoolId + "/chat/" + node.getLong("id") + ".jpg?time=" + createTime);
                viewHolder.descriptionImage.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), ImageActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("urlList", (Serializable)picList);
                            intent.putExtra("index", 0);
                            getContext().startActivity(intent);
                        }
                    }
                );
                break;
            case 2:
                // The label is the length followed by a double-quote mark; voiceLength 5 shows 5".
                viewHolder.descriptionButton.setText(node.getLong("voiceLength") + "\"");
                viewHolder.descriptionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        URL url = null;
                        try {
                            // The audio URL joins the file URL, the session school id and the
                            // message id with an .amr extension.
                            url = new URL(ChildApplication.education.getFileUrl() + "/" + Session.getInstance().getSchoolId() + "/chat/" + node.getLong("id") + ".amr");
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        // The cached copy lives under Helper's chat path as id.amr; if it exists,
                        // it is played without any network request.
                        File file = new File(Helper.getPath("chat", node.getLong("id") + ".amr"));
                        if (file.exists()) {
                            play(getContext(), file);
                        } else {
                            // The download task saves to that same file, so the next tap plays
                            // from the cache.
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
        // Writes the full timestamp to timeText, which was hidden when the row was first inflated.
        viewHolder.timeText.setText(DateUtils.format(node.getLong("time"), "MM月dd日 HH:mm:ss"));
        return convertView;
    }

    /**
     * Each call creates a new MediaPlayer and starts it at once; the player is released when it
     * finishes. A file the player cannot open (create gives null) is not played.
     */
    private void play(Context context, File file) {
        final MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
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
     * Only the description field matching the row's type is filled; the other two stay null for
     * that holder.
     */
    class ViewHolder {
        public ImageView image;
        public TextView nameText;
        public TextView timeText;
        public TextView timeGroupText;
        public TextView descriptionText;
        public Button descriptionButton;
        public ImageView descriptionImage;
        public boolean from;
    }
}
