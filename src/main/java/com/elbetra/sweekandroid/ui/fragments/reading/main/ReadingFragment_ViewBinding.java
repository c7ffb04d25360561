// Generated code from Butter Knife. Do not modify!
package com.elbetra.sweekandroid.ui.fragments.reading.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.activities.reading.observableScrollView.ObservableScrollView;
import eightbitlab.com.blurview.BlurView;
import java.lang.IllegalStateException;
import java.lang.Override;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Connects a ReadingFragment to the views of its layout. The constructor finds each required view
 * in source, casts it and assigns it to a fragment field. Nine of those views also get a click
 * listener that calls one handler method of the fragment. Those nine views are kept in this
 * object's fields, because unbind() needs them to detach the listeners that capture the fragment.
 * unbind() nulls every field the constructor set and may be called only once; a second call throws
 * IllegalStateException.
 */
public class ReadingFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; null after unbind(), which is how a repeated call is detected.
   */
  private ReadingFragment target;

  /**
   * Holds the view behind parentContainer so unbind() can detach its listener.
   */
  private View view7f0901fa;

  /**
   * This and the next three fields hold nlikesText, nshareText, nfollowText and ncommentsText, in
   * that order, for the same reason.
   */
  private View view7f090215;

  private View view7f090218;

  private View view7f090217;

  private View view7f090216;

  /**
   * This and the next three fields hold likesText, shareText, followText and commentsText, in that
   * order.
   */
  private View view7f090210;

  private View view7f090213;

  private View view7f090212;

  private View view7f090211;

  /**
   * Looks up all views in one pass. A missing id, or a view of another class, makes Butter Knife
   * throw here with the quoted description, so the layout and these ids must change together.
   * target is final because the listeners capture it.
   */
  @UiThread
  public ReadingFragment_ViewBinding(final ReadingFragment target, View source) {
    this.target = target;

    View view;
    // The outermost container is itself clickable: a tap that no clickable child consumes reaches
    // it and calls OnParentClick.
    view = Utils.findRequiredView(source, R.id.parentContainer, "field 'parentContainer' and method 'OnParentClick'");
    target.parentContainer = Utils.castView(view, R.id.parentContainer, "field 'parentContainer'", FrameLayout.class);
    view7f0901fa = view;
    // Debounced: clicks arriving before the main thread has finished handling an earlier one are
    // dropped, so a double tap calls the handler once. The same holds for every listener below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnParentClick();
      }
    });
    target.parentBlurLayout = Utils.findRequiredViewAsType(source, R.id.parentBlurLayout, "field 'parentBlurLayout'", FrameLayout.class);
    // The id scroll is bound to parentScrollView, which must be an ObservableScrollView.
    target.parentScrollView = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'parentScrollView'", ObservableScrollView.class);
    // chapter_content feeds chapterContentLayout; the id and field names differ.
    target.chapterContentLayout = Utils.findRequiredViewAsType(source, R.id.chapter_content, "field 'chapterContentLayout'", LinearLayout.class);
    target.storyTitleTextView = Utils.findRequiredViewAsType(source, R.id.storyTitleTextView, "field 'storyTitleTextView'", TextView.class);
    target.start_of_ch_shadow = Utils.findRequiredViewAsType(source, R.id.start_of_ch_shadow, "field 'start_of_ch_shadow'", ImageView.class);
    target.chapterTitleTextView = Utils.findRequiredViewAsType(source, R.id.chapterTitleTextView, "field 'chapterTitleTextView'", TextView.class);
    // No class is given, so the field is a plain View; the same holds for the other untyped
    // lookups below.
    target.chapterTitleSeparatorLine = Utils.findRequiredView(source, R.id.chapterTitleSeparatorLine, "field 'chapterTitleSeparatorLine'");
    // Two separate HtmlTextView fields are bound, one per id, and both ids must exist in the
    // layout.
    target.chapterContentTextView = Utils.findRequiredViewAsType(source, R.id.chapterContentTextView, "field 'chapterContentTextView'", HtmlTextView.class);
    target.chapterContentTextView2 = Utils.findRequiredViewAsType(source, R.id.chapterContentTextView2, "field 'chapterContentTextView2'", HtmlTextView.class);
    // The id blurLayout is bound to blurView, of the BlurView library's class, while
    // parentBlurLayout above is a plain FrameLayout.
    target.blurView = Utils.findRequiredViewAsType(source, R.id.blurLayout, "field 'blurView'", BlurView.class);
    target.end_of_chapter_tv = Utils.findRequiredViewAsType(source, R.id.end_of_chapter_tv, "field 'end_of_chapter_tv'", TextView.class);
    target.endOfChapterSeparatorColor = Utils.findRequiredView(source, R.id.endOfChapterSeparatorColor, "field 'endOfChapterSeparatorColor'");
    target.progressWindow = Utils.findRequiredViewAsType(source, R.id.progress_window, "field 'progressWindow'", RelativeLayout.class);
    target.nextChTitleTextView = Utils.findRequiredViewAsType(source, R.id.nextChTitleTextView, "field 'nextChTitleTextView'", TextView.class);
    target.nextChapterDetailsContainer = Utils.findRequiredViewAsType(source, R.id.nextChapterDetailsContainer, "field 'nextChapterDetailsContainer'", LinearLayout.class);
    target.nextChapterSeparatorView = Utils.findRequiredView(source, R.id.nextChapterSeparatorView, "field 'nextChapterSeparatorView'");
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.parentLayout, "field 'parentLayout'", LinearLayout.class);
    target.bottomChapterBar = Utils.findRequiredViewAsType(source, R.id.bottomChapterBar, "field 'bottomChapterBar'", LinearLayout.class);
    // bottomChapterBar and bottomChapterBarNightMode are both required, so both bars must be
    // present in the layout at the same time.
    target.bottomChapterBarNightMode = Utils.findRequiredViewAsType(source, R.id.bottomChapterBarNightMode, "field 'bottomChapterBarNightMode'", LinearLayout.class);
    // nlikes_text and likes_text are different views with different handlers: OnNLikesClick here
    // and OnLikesClick further down. The same split holds for share, follow and comments.
    view = Utils.findRequiredView(source, R.id.nlikes_text, "field 'nlikesText' and method 'OnNLikesClick'");
    target.nlikesText = Utils.castView(view, R.id.nlikes_text, "field 'nlikesText'", TextView.class);
    view7f090215 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnNLikesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nshare_text, "field 'nshareText' and method 'OnNShareClick'");
    target.nshareText = Utils.castView(view, R.id.nshare_text, "field 'nshareText'", TextView.class);
    view7f090218 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnNShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nfollow_text, "field 'nfollowText' and method 'OnNFollowClick'");
    target.nfollowText = Utils.castView(view, R.id.nfollow_text, "field 'nfollowText'", TextView.class);
    view7f090217 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnNFollowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ncomments_text, "field 'ncommentsText' and method 'OnNCommentsClick'");
    target.ncommentsText = Utils.castView(view, R.id.ncomments_text, "field 'ncommentsText'", TextView.class);
    view7f090216 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnNCommentsClick();
      }
    });
    // similar_stories_rv feeds similarStoriesRecyclerView and must be a RecyclerView.
    target.similarStoriesRecyclerView = Utils.findRequiredViewAsType(source, R.id.similar_stories_rv, "field 'similarStoriesRecyclerView'", RecyclerView.class);
    target.discoverSimilarStoriesTextView = Utils.findRequiredViewAsType(source, R.id.discoverSimilarStoriesTextView, "field 'discoverSimilarStoriesTextView'", TextView.class);
    target.continueReadingTextView = Utils.findRequiredViewAsType(source, R.id.continueReadingTextView, "field 'continueReadingTextView'", TextView.class);
    target.endOfStoryDetailsContainer = Utils.findRequiredViewAsType(source, R.id.endOfStoryDetailsContainer, "field 'endOfStoryDetailsContainer'", LinearLayout.class);
    target.endOfStorySeparatorView = Utils.findRequiredView(source, R.id.endOfStorySeparatorView, "field 'endOfStorySeparatorView'");
    target.finishedReadingTextView = Utils.findRequiredViewAsType(source, R.id.finishedReadingTextView, "field 'finishedReadingTextView'", TextView.class);
    // The ad view class comes from the Appodeal SDK; the layout must declare this exact class or
    // the cast fails.
    target.native_ad_view_content_stream = Utils.findRequiredViewAsType(source, R.id.native_ad_view_content_stream, "field 'native_ad_view_content_stream'", NativeAdViewContentStream.class);
    // Taps on likes_text call OnLikesClick, which is distinct from OnNLikesClick on nlikes_text.
    view = Utils.findRequiredView(source, R.id.likes_text, "field 'likesText' and method 'OnLikesClick'");
    target.likesText = Utils.castView(view, R.id.likes_text, "field 'likesText'", TextView.class);
    view7f090210 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnLikesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_text, "field 'shareText' and method 'OnShareClick'");
    target.shareText = Utils.castView(view, R.id.share_text, "field 'shareText'", TextView.class);
    view7f090213 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_text, "field 'followText' and method 'OnFollowClick'");
    target.followText = Utils.castView(view, R.id.follow_text, "field 'followText'", TextView.class);
    view7f090212 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnFollowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.comments_text, "field 'commentsText' and method 'OnCommentsClick'");
    target.commentsText = Utils.castView(view, R.id.comments_text, "field 'commentsText'", TextView.class);
    view7f090211 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnCommentsClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call hits the check above rather than clearing twice.
    this.target = null;

    // Every field the constructor assigned is nulled here; a new binding above needs a matching
    // line here.
    target.parentContainer = null;
    target.parentBlurLayout = null;
    target.parentScrollView = null;
    target.chapterContentLayout = null;
    target.storyTitleTextView = null;
    target.start_of_ch_shadow = null;
    target.chapterTitleTextView = null;
    target.chapterTitleSeparatorLine = null;
    target.chapterContentTextView = null;
    target.chapterContentTextView2 = null;
    target.blurView = null;
    target.end_of_chapter_tv = null;
    target.endOfChapterSeparatorColor = null;
    target.progressWindow = null;
    target.nextChTitleTextView = null;
    target.nextChapterDetailsContainer = null;
    target.nextChapterSeparatorView = null;
    target.parentLayout = null;
    target.bottomChapterBar = null;
    target.bottomChapterBarNightMode = null;
    target.nlikesText = null;
    target.nshareText = null;
    target.nfollowText = null;
    target.ncommentsText = null;
    target.similarStoriesRecyclerView = null;
    target.discoverSimilarStoriesTextView = null;
    target.continueReadingTextView = null;
    target.endOfStoryDetailsContainer = null;
    target.endOfStorySeparatorView = null;
    target.finishedReadingTextView = null;
    target.native_ad_view_content_stream = null;
    target.likesText = null;
    target.shareText = null;
    target.followText = null;
    target.commentsText = null;

    // The listeners capture target, so they are detached from the nine remembered views; left in
    // place, they would keep the fragment reachable from the view hierarchy. The holders are never
    // null here because the constructor sets all of them.
    view7f0901fa.setOnClickListener(null);
    view7f0901fa = null;
    view7f090215.setOnClickListener(null);
    view7f090215 = null;
    view7f090218.setOnClickListener(null);
    view7f090218 = null;
    view7f090217.setOnClickListener(null);
    view7f090217 = null;
    view7f090216.setOnClickListener(null);
    view7f090216 = null;
    view7f090210.setOnClickListener(null);
    view7f090210 = null;
    view7f090213.setOnClickListener(null);
    view7f090213 = null;
    view7f090212.setOnClickListener(null);
    view7f090212 = null;
    view7f090211.setOnClickListener(null);
    view7f090211 = null;
  }
}
