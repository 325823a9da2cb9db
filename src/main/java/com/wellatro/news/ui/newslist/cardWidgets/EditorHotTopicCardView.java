/*
 * Shows an editor hot-topic card whose tap asks the host list to reload. setItemData stores the
 * item, host and data source and then sets the hint text. A tap marks an editor data source as
 * edited, puts the host into its loading state and sends a page report. The host is used without a
 * null check, so setItemData must run before a tap.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.report.protoc.Entity;

import unnamed.NewsItem;
import unnamed.UserActionReporter;
import unnamed.NewsListHost;
import unnamed.TopicCardData;
import unnamed.EditorDataSource;
import unnamed.DataSource;

@NBSInstrumented
public class EditorHotTopicCardView extends FrameLayout
  implements View.OnClickListener
{
  /**
   * Host list that the click puts into its loading state; it is set only by setItemData.
   */
  private NewsListHost callback;
  private TextView hintView;
  private DataSource listener;
  private TopicCardData topicData = null;

  public EditorHotTopicCardView(Context context)
  {
    super(context);
    setupLayout(context);
  }

  /**
   * This constructor inflates the layout like the others, so findViews finds the hint view.
   */
  public EditorHotTopicCardView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setupLayout(context);
  }

  public EditorHotTopicCardView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    setupLayout(context);
  }

  /**
   * Leaves the text from the layout or the previous bind in place when no hint text is given, and
   * does nothing when the header info is missing.
   */
  private void bindHint()
  {
    if ((this.topicData == null) || (this.topicData.headerInfo == null))
      return;
    if (!TextUtils.isEmpty(this.topicData.hintText))
      this.hintView.setText(this.topicData.hintText);
  }

  private void findViews()
  {
    this.hintView = ((TextView)findViewById(R.id.hint_text_view));
  }

  private void setupLayout(Context context)
  {
    // Inflating with this view as the root returns this view, so the whole card becomes clickable.
    LayoutInflater.from(context).inflate(R.layout.card_hotnews, this).setOnClickListener(this);
  }

  public void onClick(View view)
  {
	  NBSEventTraceEngine.onClickEventEnter(view, EditorHotTopicCardView.this);
	  // Only an editor data source has its edited flag set; any other source is left alone.
	  if (this.listener != null) {
		  if ((this.listener instanceof EditorDataSource))
			  ((EditorDataSource)this.listener).edited = true;
	  }
	  this.callback.setLoading(true);
	  UserActionReporter.reportEntityPage(17, 80, (Entity) null);
	  NBSEventTraceEngine.onClickEventExit();
  }

  public void setItemData(NewsItem item, NewsListHost host, DataSource dataSource)
  {
    // The cast requires a TopicCardData item and throws ClassCastException for any other type.
    this.topicData = ((TopicCardData)item);
    this.listener = dataSource;
    this.callback = host;
    findViews();
    bindHint();
  }
}
