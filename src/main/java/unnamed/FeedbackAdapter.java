/*
 * Shows feedback conversation messages from a cursor as four kinds of row: sent text, sent image,
 * received text and received image. Each row type is chosen from the message's type field.
 * bindView loads avatars and images, turns plain http/https addresses in text into clickable links
 * that open an in-app web view, and shows a date header when a message's day differs from the
 * previous message's. parseDate shares one lazily created formatter for the server's time strings.
 * refresh and releaseCursor manage the cursor's lifetime.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.HipuWebViewActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FeedbackAdapter extends CursorAdapter {

    private Activity activity;
    /**
     * Shared by every adapter instance. It is created on first use by parseDate under a class
     * lock.
     */
    private static volatile SimpleDateFormat dateFormat = null;

    private OnImageClickListener imageListener;

    public void setImageListener(OnImageClickListener listener) {
        this.imageListener = listener;
    }

    public FeedbackAdapter(Activity context, Cursor c) {
        super(context, c, false);
        activity = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        FeedbackMessage message = FeedbackMessageDao.readMessage(cursor);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view;
        // Types 0 to 3 map to sent text, sent image, received text and received image. Any other
        // value falls back to the received-text layout.
        switch (message.type) {
            case 0:
                view = inflater.inflate(R.layout.feedback_text_send_item, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.feedback_image_send_item, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.feedback_text_receive_item, parent, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.feedback_image_receive_item, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.feedback_text_receive_item, parent, false);
                break;
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FeedbackMessage message = FeedbackMessageDao.readMessage(cursor);

        YdNetworkImageView profileView = (YdNetworkImageView) view.findViewById(R.id.imv_profile);
        // The profile avatar is loaded for every row; weibo_icon is set as the default drawable.
        profileView.setImageUrl(message.profile, 3, true);
        profileView.setDefaultImageResId(R.drawable.weibo_icon);

        if (message.isMediaType()) {
            YdNetworkImageView imageView = (YdNetworkImageView) view.findViewById(R.id.imv_message);
            imageView.setImageUrl(message.image, 0, true);
            // Clicks are forwarded only while an image listener is set, and the clicked view
            // itself is passed along.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (imageListener != null) {
                        ImageView imageView = (ImageView) v;
                        imageListener.onImageClick(imageView);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            // Text rows go through linkifyText, so addresses become spans instead of plain text.
            TextView messageView = (TextView) view.findViewById(com.wellatro.ad.R.id.txv_message);
            linkifyText(messageView, message.text);
        }

        TextView timeView = (TextView) view.findViewById(R.id.txv_time);
        Date time = parseDate(message.date);
        // A date header is shown only where the day differs from the previous message; the first
        // row never shows one. If either time fails to parse, no header is shown.
        int pos = cursor.getPosition();
        if (pos > 0) {
            Date preTime = parseDate(getMessage(pos - 1).date);
            if (time == null || preTime == null) {
                timeView.setVisibility(View.GONE);
                return;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(time);
            Calendar last = Calendar.getInstance();
            last.setTime(preTime);
            if (c.get(Calendar.YEAR) == last.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == last.get(Calendar.DAY_OF_YEAR)) {
                timeView.setVisibility(View.GONE);
            } else {
                // The header reads year, month and day, then hour and minute, from the Calendar in
                // the device's default time zone. Month is zero-based in Calendar, hence the +1.
                timeView.setText(c.get(Calendar.YEAR) + "年"
                        + (c.get(Calendar.MONTH) + 1) + "月"
                        + c.get(Calendar.DAY_OF_MONTH) + "日 "
                        + c.get(Calendar.HOUR_OF_DAY) + ":"
                        + c.get(Calendar.MINUTE));
                timeView.setVisibility(View.VISIBLE);
            }
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int pos) {
        // The message type doubles as the view type, so the value must stay within 0 to
        // getViewTypeCount() - 1 for the framework to recycle rows correctly.
        return getMessage(pos).type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    public void refresh() {

        // Closes the current cursor before swapping in a fresh query of all messages.
        Cursor old = getCursor();
        if (old != null) {
            old.close();
        }

        changeCursor(FeedbackMessageDao.queryAll());
    }

    public FeedbackMessage getMessage(int pos) {
        // CursorAdapter.getItem moves the adapter's cursor to pos and returns it, so callers lose
        // the cursor's previous position.
        Cursor cursor = (Cursor) getItem(pos);
        return FeedbackMessageDao.readMessage(cursor);
    }

    public static Date parseDate(String dateString) {
        // Double-checked creation: the volatile field lets other threads see the finished
        // formatter without taking the lock.
        if (dateFormat == null) {
            synchronized (TimeFormatter.class) {
                if (dateFormat == null) {
                    // Strings such as "yyyy-MM-dd HH:mm:ss" are read in the PRC time zone. A null
                    // input returns null. Text that does not parse prints the stack trace and also
                    // returns null.
                    dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("PRC"));
                }
            }
        }
        Date date = null;
        try {
            date = dateString == null ? null : dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private void linkifyText(TextView textView, String text) {
        int start = 0;

        ArrayList<String> urls = new ArrayList<String>();
        while (start < text.length()) {
            start = text.indexOf("http://", start);
            if (start == -1) {
                break;
            }
            int end = start;
            while (end < text.length()) {
                char ch = text.charAt(end);
                if (ch == ' ' || ch > 0xff) {
                    //汉字不算
                    urls.add(text.substring(start, end));
                    break;
                }
                end++;
            }
            // Only a candidate that reaches the end of the text is added here. One ended by a
            // terminator was already added inside the loop.
            if (end == text.length()) {
                urls.add(text.substring(start, end));
            }
            start = end;
        }

        start = 0;
        while (start < text.length()) {
            start = text.indexOf("https://", start);
            if (start == -1) {
                break;
            }
            int end = start;
            while (end < text.length()) {
                char ch = text.charAt(end);
                if (ch == ' ' || ch > 0xff) {
                    //汉字不算
                    urls.add(text.substring(start, end));
                    break;
                }
                end++;
            }
            if (end == text.length()) {
                urls.add(text.substring(start, end));
            }
            start = end;
        }

        // Candidates that java.net.URL rejects are dropped. i is stepped back so the element
        // shifted into slot i is not skipped.
        for (int i = 0; i < urls.size(); i++) {
            try {
                String urlString = urls.get(i);
                new URL(urlString);
            } catch (MalformedURLException e) {
                urls.remove(i);
                i--;
            }
        }

        if (urls.isEmpty()) {
            textView.setText(text);
        } else {
            SpannableStringBuilder span = new SpannableStringBuilder(text);
            for (String urlString : urls) {
                // Each span is placed at the first occurrence of its address in the text.
                start = text.indexOf(urlString);
                UrlSpan urlSpan = new UrlSpan(urlString);
                span.setSpan(urlSpan, start, start + urlString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(span);
            // LinkMovementMethod is what makes ClickableSpan taps reach onClick; without it the
            // links would only be coloured.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @NBSInstrumented
    static class UrlSpan extends ClickableSpan {

        private String url;

        public UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            NBSEventTraceEngine.onClickEventEnter(widget, this);
            // Opens the address in HipuWebViewActivity, passed as the "url" extra, using the
            // tapped widget's context.
            Intent intent = new Intent(widget.getContext(), HipuWebViewActivity.class);
            intent.putExtra("url", url);
            widget.getContext().startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Link text is drawn in the link_text colour and underlined.
            ds.setColor(HipuApplication.getInstanceApplication().getResources().getColor(com.wellatro.ad.R.color.link_text));
            ds.setUnderlineText(true);
        }
    }

    public void releaseCursor() {

        // Closes the cursor but leaves it attached to the adapter, so it must not be drawn
        // afterwards.
        Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.close();
        }
    }


    public interface OnImageClickListener {
        public void onImageClick(ImageView imageView);
    }
}
